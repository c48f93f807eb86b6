/*
 * Lays out children tagged with a name starting with "CheckBox" in a grid of three equal columns,
 * rows Setting.int50 high; other children keep their positions.
 */
package com.ralbetro.control;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.ralbetro.Setting;

public class CheckBoxGroup extends AbsoluteLayout {
	private Setting.Rect wndRect;
	private EventPool.OperateEventListener mic;
	private Context context;

	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		this.setLayoutParams(lp);
		wndRect = Setting.GetRect(lp);
		int i=-1, j = 0,pl=3,h=Setting.int50;
		int w = wndRect.width / 3;//均等分割
		for (int cnt = 0; cnt < this.getChildCount(); cnt++) {
			if (this.getChildAt(cnt).getTag() != null && this.getChildAt(cnt).getTag().toString().startsWith("CheckBox")) {
				i++;
				// i counts matching children and j resets every third, so the fifth match (i=4)
				// lands at left w, top h.
				if(i%pl==0)
					j=0;
				int tp = h * (i / pl);
				int lf=w * j;
				j++;
				this.getChildAt(cnt).setLayoutParams(Setting.CreateLayoutParams(lf, tp, w, Setting.int50));
			}
		}
	}

	public CheckBoxGroup(Context c, AbsoluteLayout.LayoutParams lp) {
		super(c);
		this.context = c;
		this.setLayoutParams(lp);
		wndRect = Setting.GetRect(lp);
	}

	public void setOnMenuItemClickListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}
}
