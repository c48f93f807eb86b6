/*
 * Shows a single-line labelled text field: a black caption on the left and a white EditText
 * filling the rest of the row. The constructor lays out both views, and AdjustPosition repeats the
 * geometry for new layout params. The remaining methods pass reads and writes through to the inner
 * EditText.
 */
package com.ralbetro.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbetro.R;
import com.ralbetro.Setting;

public class TextEditView extends AbsoluteLayout{
	private TextView label;
	private int labelWidth;
	private EditText text;
	private int pad;
	private int textWidth;
	/**
	 * A label width of 0 means the label is sized to its measured caption text.
	 */
	public  TextEditView (Context context,String labelTitle,String strText,String hint,int intLabelWidth,LayoutParams lp)
	{
		super(context);
		setLayoutParams(lp);		
		labelWidth = intLabelWidth;
		label = Setting.AddTextView(context,this, labelTitle, 0, 0, labelWidth,lp.height);
		label.setTextSize(Setting.RatioFont(14));
		label.setSingleLine();
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER_VERTICAL);
		if(labelWidth == 0){
			// Measures at font 16 although the label draws at 14, which leaves some slack after
			// the caption.
			textWidth = Setting.GetTextViewWidth(context, labelTitle, Setting.RatioFont(16));
			label.setLayoutParams(new LayoutParams(textWidth,lp.height,0,0));
			// After this, labelWidth holds the real width, so AdjustPosition reuses it.
			labelWidth = textWidth;
		}
		Setting.Rect rcLb = Setting.GetRect(label);
		
		pad = Setting.int10;
		// The field starts at the label's right edge, is inset by pad top and bottom, and keeps a
		// Setting.int5 margin on the right. With a row 300 wide and 60 high, an 80-wide label, pad
		// 10 and int5 at 5, the field is at (80,10) and is 215 by 40.
		text = Setting.AddEditText(context,this, strText, rcLb.right, pad, lp.width - rcLb.width - Setting.int5, rcLb.height - pad * 2);
		text.setHint(hint);
		text.setSingleLine();
		text.setTextSize(Setting.RatioFont(13));
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setPadding(Setting.int6, 0, 0, 0);
		text.setBackgroundResource(R.drawable.clearbg);
		text.setBackgroundColor(Color.WHITE);

        // Labels are positive here unless the argument was negative or the measured caption width
        // was 0, so the full-row branch is rare.
        if(labelWidth > 0){
			text.setLayoutParams(Setting.CreateLayoutParams(rcLb.right, pad, lp.width - rcLb.width - Setting.int5, rcLb.height - pad * 2));
		}else{
			text.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
		}
     }
	
	
	public void AdjustPosition(LayoutParams lp){
		setLayoutParams(lp);		
		// Keeps the label's width and takes only the new height.
		label.setLayoutParams(new LayoutParams(labelWidth == 0 ? textWidth :labelWidth,lp.height,0,0));
		Setting.Rect rcLb = Setting.GetRect(label);
		text.setLayoutParams(Setting.CreateLayoutParams(rcLb.right, pad, lp.width - rcLb.width - Setting.int5, rcLb.height - pad * 2));
	}
	
	public void SetText(String text){
		this.text.setText(text);
	}
	
	public void SetTextColor(int color){
		this.text.setTextColor(color);
	}
	
	public EditText GetEditText(){
		return this.text;
	}
	
	public String GetText(){
		return this.text.getText().toString();
	}
	
	public void SetEnable(boolean isEnable){
		this.text.setEnabled(isEnable);
	}
}
