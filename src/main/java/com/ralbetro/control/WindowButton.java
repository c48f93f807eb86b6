/*
 * Draws a pill-shaped button with an icon and white caption on an absolute layout, or an
 * underlined link-style caption when the background is turned off. DrawButton sizes the button
 * from its text, stacks the images and the caption, and installs a touch handler for pressed
 * feedback. The text-only constructor draws nothing.
 */
package com.ralbetro.control;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.ralbetro.R;
import com.ralbetro.Setting;

public class WindowButton  extends AbsoluteLayout{
	private TextView txtBtn;
	private Context context;

	public WindowButton(Context con,int icon,String text,LayoutParams lp){
		super(con);
		context = con;
		
		// Draws with the background images.
		DrawButton(icon,text,lp,true);
	}
	
	public WindowButton(Context con,int icon,String text,boolean showBack,LayoutParams lp){
		super(con);
		context = con;
		
		DrawButton(icon,text,lp,showBack);
	}
	
	public WindowButton(Context con,String text,LayoutParams lp){
		super(con);
		context = con;
		
		
	}	
	
	private void DrawButton(int icon,String text,LayoutParams lp,boolean showBack){
	
		// Width is measured at raw size 13, while the caption later uses RatioFont(13).
		int intTextWidth = Setting.GetTextViewWidth(context, text, 13);
		int intHeight = Setting.Ratio(52);
		
		// This changes the caller's LayoutParams object: the width becomes the text width plus
		// room for the icon and margins.
		lp.width = intTextWidth + Setting.Ratio(40);
		setLayoutParams(lp);
		setPadding(0, 0, 0, 0);
		
		if(showBack){
			// Left cap, stretched middle and right cap; the caps are each Ratio(10) wide and the
			// middle fills the rest.
			Setting.AddImageView(context, this, R.drawable.button_bgleft, 0, 0, Setting.Ratio(10), intHeight);
			Setting.AddImageView(context, this, R.drawable.button_bgmiddle,Setting.Ratio(10), 0, lp.width - Setting.Ratio(10) * 2, intHeight);
			Setting.AddImageView(context, this, R.drawable.button_bgright,lp.width - Setting.Ratio(10), 0, Setting.Ratio(10), intHeight);
		}
		
		// The 16-square icon is centred in the height above the bottom int6 strip. If Ratio is
		// identity and int6 is 6, y = (52-6-16)/2 = 15.
		Setting.AddImageView(context, this, icon, Setting.Ratio(8), (intHeight - Setting.int6-Setting.Ratio(16))/2, Setting.Ratio(16), Setting.Ratio(16));
		
		// The caption width equals the measured text width, because 40 was added to the width
		// above.
		txtBtn = Setting.AddTextView(context, this, text, Setting.Ratio(26), 0, lp.width - Setting.Ratio(40), intHeight - Setting.int6);
		txtBtn.setTextColor(Color.WHITE);
		txtBtn.setTextSize(Setting.RatioFont(13));
		txtBtn.setGravity(Gravity.CENTER_VERTICAL);
		txtBtn.setSingleLine();
		
		if (!showBack) {
			txtBtn.setText(Html.fromHtml("<u>" + text + "</u>"));
		}
		
		this.setClickable(true);
		this.setFocusable(true);
		this.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Stores the raw screen coordinates of the press in shared static fields on
					// Setting.
					Setting.MouseX = (int) event.getRawX();
					Setting.MouseY = (int) event.getRawY();

					// The padding shift and the red text give pressed feedback, and ACTION_UP
					// undoes them.
					v.setPadding(2, 2, 2, 2);
					txtBtn.setTextColor(Color.RED);
					break;
				case MotionEvent.ACTION_UP:
					v.setPadding(0, 0, 0, 0);
					txtBtn.setTextColor(Color.WHITE);
					break;
				}
				// Returning false lets click listeners still receive the event.
				return false;
			}
		});
	}
	
	

}
