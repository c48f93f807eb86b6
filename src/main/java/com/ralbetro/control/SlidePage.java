/*
 * Shows one full-size slide of an intro sequence: the given drawable is scaled to fit on a green
 * background. A start button is added only on the slide2 image; it saves HasLoadFlashWindow as
 * "true", finishes the hosting FlashWindow and starts BrowserMain.
 */
package com.ralbetro.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ralbetro.BrowserMain;
import com.ralbetro.FlashWindow;
import com.ralbetro.R;
import com.ralbetro.Setting;

public class SlidePage extends AbsoluteLayout {
	public SlidePage(final Context context, AbsoluteLayout.LayoutParams lp, int pbSlide) {
		super(context);
		setLayoutParams(lp);
		
		setBackgroundColor(Color.parseColor("#72b937"));
		
		ImageView img = Setting.AddImageView(context, this, pbSlide, 0, 0, lp.width, lp.height);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		//第二页给出开始按钮
		if (pbSlide == R.drawable.slide2){
			ImageButtonEx btn = new ImageButtonEx(context, "slide_btn", new AbsoluteLayout.LayoutParams(Setting.Ratio(144), Setting.int30,  
					lp.width - Setting.int160, 
					lp.height - Setting.int50));
			btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//已经按过一次开始按钮，下次不再显示新手导航
					Setting.SetConfig(context, "HasLoadFlashWindow", "true");
					
					((FlashWindow) context).finish();
					// The cast above requires the context to be a FlashWindow. REORDER_TO_FRONT
					// brings an already running BrowserMain to the front instead of stacking a new
					// one.
					Intent intent = new Intent(context, BrowserMain.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					context.startActivity(intent);
				}
			});
			addView(btn);
		} 
	}
	/**
	 * Only moves or resizes the slide; the image and button keep the geometry computed from the
	 * original lp.
	 */
	public void AdjustPosition(
			AbsoluteLayout.LayoutParams lp){
		setLayoutParams(lp);		
	}
}
