/*
 * Draws a centred row of page dots, red for the current page and green for the rest. Tapping a dot
 * fires its index as a string to the listener set with setOnClickPositionListener. switchToPage
 * redraws every dot so that only the given page is red.
 */
package com.ralbetro.control;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbetro.R;
import com.ralbetro.Setting;

public class PostionShower extends AbsoluteLayout {
	private EventPool.OperateEventListener mic;
	private ImageView[] img;
	private int curPage = 0;
	private int pageCount;
	private Context context;
	
	public PostionShower(Context context, AbsoluteLayout.LayoutParams lp, int pageCount) {
		super(context);
		this.context = context;
		setLayoutParams(lp);
		
		this.pageCount = pageCount;
		img = new ImageView[pageCount];
		
		LinearLayout line = new LinearLayout(context);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		line.setGravity(Gravity.CENTER);
		
		for (int i = 0; i < pageCount; i++ ) {
			img[i] = new ImageView(context);
			// The tag holds the dot's index and is read back as the fired value, e.g. "2" for the
			// third dot.
			img[i].setTag(i);
			img[i].setImageBitmap(Setting.readBitMap(context, curPage == i ? R.drawable.reddot : R.drawable.greendot));
			img[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EventPool pool = new EventPool();
					EventPool.OperateManager micPos = pool.new OperateManager();
					micPos.addOperateListener(mic);
					micPos.fireOperate(v.getTag().toString());
				}
			});
			line.addView(img[i]);
		}
		addView(line);
	}

	public void setOnClickPositionListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}
	public void switchToPage(int pageIndex) {
		// There is no range check here: an index outside 0..pageCount-1 leaves every dot green.
		curPage = pageIndex;
		for (int i = 0; i < pageCount; i++) {
			img[i].setImageBitmap(Setting.readBitMap(context, curPage == i ? R.drawable.reddot : R.drawable.greendot));
		}
	}
}
