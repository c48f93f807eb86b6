/*
 * Shows a full-screen, two-page swipeable intro on a green background, sized from Setting's screen
 * width and height. Setting is initialised first if needed. When the scroll layout reports the end
 * page with a true parameter, the HasLoadFlashWindow config flag is saved, this activity finishes,
 * and BrowserMain is started or reordered to the front.
 */
package com.ralbetro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;

import com.ralbetro.control.EventPool;
import com.ralbetro.control.ScrollLayout;
import com.ralbetro.control.SlidePage;

/**
 * 启动利用窗口
 */
public class FlashWindow extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//可以完全全屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		
		// InitSettingPara runs only while Setting.int10 is still zero, before the screen sizes are
		// read below.
		if (Setting.int10 == 0) {
	         Setting.InitSettingPara(this);
	    }
		ScrollLayout mScrollLayout = new ScrollLayout(this,null);
		mScrollLayout.setLoopMode(false);
		mScrollLayout.setBackgroundColor(Color.parseColor("#72b937"));
		
		this.setContentView(mScrollLayout,new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.ScreenHeight,0,0));
		mScrollLayout.bringToFront();
		
		mScrollLayout.addView(new SlidePage(this, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth,Setting.ScreenHeight, 0, 0),R.drawable.slide1));
		mScrollLayout.addView(new SlidePage(this, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth,Setting.ScreenHeight, 0, 0),R.drawable.slide2));
		
		// 滑到最后一页时进入浏览器主界面
		mScrollLayout.setOnSwichToEndPage(new EventPool().new OperateEventListener(){
			@Override
			public void Operate(EventPool.OperateEvent event) {
				// The parameter is parsed from its text, so only a case-insensitive "true" opens
				// the browser; anything else leaves the intro open.
				boolean bPara = Boolean.parseBoolean(event.getPara().toString());
				if(bPara)
				{
					// finish() only schedules teardown, so the intent below still starts normally.
					Setting.SetConfig(FlashWindow.this, "HasLoadFlashWindow", "true");
					finish();
					Intent intent = new Intent(FlashWindow.this, BrowserMain.class);
				    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    startActivity(intent);
				}
			}
		});
	}
	
	
}
