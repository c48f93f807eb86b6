/*
 * Draws one tab of a tab strip in one of two forms. When the title is "qqflag", it shows a single
 * background with a centred 22-unit icon. Otherwise it shows a three-piece background with an
 * optional icon, a single-line title and a close image. AdjustPosition repeats the constructor's
 * geometry for a new size, and SetPressed swaps drawables between the normal and pressed sets by
 * name. Both methods pick the form by testing wndTitle again.
 */
package com.ralbetro.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbetro.R;
import com.ralbetro.Setting;

public class TabButton extends AbsoluteLayout{
	private Context context;
	//wndName和wndTitle是窗体的Name和Title，而非btnImg 
	public String wndName;
	public String wndTitle;
	private String btnImg;
	/**
	 * imgH sizes the optional icon and imgCloseH the close image; both are square.
	 */
	private int imgH = Setting.Ratio(20);
	private int imgCloseH = Setting.Ratio(15);
	//各器件分别是：左右中  缩览图，标题，关闭X
	private ImageView imgLeft;
	private ImageView imgRight;
	private ImageView imgMid;
	/**
	 * Static width of each end cap, shared by all tabs. The icon starts at half of it, and the
	 * close image ends half of it from the right edge.
	 */
	public static int labelW = Setting.Ratio(67);
	private ImageView btnIcon;
	private TextView btnText;
	
	public ImageView btnClose;
	
	public TabButton(Context context, String img, String title, String wndName, AbsoluteLayout.LayoutParams lp){
		super(context);
		this.context = context;
		
		setLayoutParams(lp);
		Setting.Rect rcWnd = Setting.GetRect(lp);
		
		this.wndName = wndName;
		wndTitle = title;
		
		btnImg = img;
		
		//绘制小程序icon和文本
		if(title.equals("qqflag"))
		{
			// In this form only imgMid and imgRight exist, and imgRight holds the icon rather than
			// a right cap.
			imgMid = Setting.AddImageView(context, this, Setting.GetDrawableId(context, "qqmaintab"), 0, 0, lp.width, lp.height);		
			imgRight = Setting.AddImageView(context, this, Setting.GetDrawableId(context, img),
				(lp.width - Setting.Ratio(22)) / 2,
				(lp.height - Setting.Ratio(22)) / 2,
				Setting.Ratio(22), Setting.Ratio(22));
		}
		else
		{
			imgLeft = Setting.AddImageView(context, this, R.drawable.ie_tab_normal_left, 0, 0, labelW, lp.height);			
			// The middle piece fills the space between the caps; e.g. a 200-wide tab with labelW
			// 67 gets a 66-wide middle at x 67 and the right cap at x 133.
			imgMid = Setting.AddImageView(context, this, R.drawable.ie_tab_normal_middle, labelW, 0, rcWnd.width - (labelW + labelW), lp.height);		
			imgRight = Setting.AddImageView(context, this, R.drawable.ie_tab_normal_right, rcWnd.width - labelW, 0, labelW, lp.height);			
			
			// Text starts at half a cap width, or just after the icon (its right edge plus int4)
			// when btnImg is non-empty.
			int txtLeft = labelW / 2;
			if (!btnImg.equals("")) {			
				btnIcon = Setting.AddImageView(context, this, Setting.GetDrawableId(context, btnImg), txtLeft, (lp.height - imgH) / 2, imgH, imgH);
				btnIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				btnIcon.setSoundEffectsEnabled(true);
				Setting.Rect rcBtn = Setting.GetRect(btnIcon);
				txtLeft = rcBtn.right + Setting.int4;
			}
			
			btnClose = Setting.AddImageView(context, this, Setting.GetDrawableId(context, 
				"close"), lp.width - imgCloseH - labelW/2, (lp.height - imgCloseH) / 2, imgCloseH, imgCloseH);			
			btnClose.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			Setting.Rect rcClose = Setting.GetRect(btnClose);
			
			
			// The close image is still visible here, so the text ends at its left edge. Once
			// SetPressed(false) hides it, AdjustPosition lets the text run to its right edge.
			btnText = Setting.AddTextView(context, this, title, txtLeft, 0, 
					(btnClose.getVisibility() == View.GONE ? rcClose.right : rcClose.left) - txtLeft, lp.height);
			btnText.setTextSize(Setting.RatioFont(11));
			btnText.setSingleLine();
			btnText.setEllipsize(TextUtils.TruncateAt.END);
			btnText.setTextColor(context.getResources().getColor(R.color.uc_tab_cur));			
		}
		
		
	}
	public void AdjustPosition(
			AbsoluteLayout.LayoutParams lp){
		setLayoutParams(lp);
		Setting.Rect rcWnd = Setting.GetRect(lp);
		// The qqflag form only repositions its background and icon, then returns, since it has no
		// caps, text or close image.
		if(wndTitle.equals("qqflag"))
		{
			imgMid.setLayoutParams(Setting.CreateLayoutParams(0, 0, lp.width, lp.height));
			imgRight.setLayoutParams(Setting.CreateLayoutParams((lp.width - Setting.Ratio(22)) / 2,
				(lp.height - Setting.Ratio(22)) / 2, Setting.Ratio(22), Setting.Ratio(22)));
			return;
		}
		imgLeft.setLayoutParams(Setting.CreateLayoutParams(0, 0, labelW, lp.height));
		imgMid.setLayoutParams(Setting.CreateLayoutParams(labelW, 0, rcWnd.width - (labelW + labelW), lp.height));
		imgRight.setLayoutParams(Setting.CreateLayoutParams(rcWnd.width - labelW, 0, labelW, lp.height));
		int txtLeft = labelW / 2;
		if (!btnImg.equals("")) {			
			btnIcon.setLayoutParams(Setting.CreateLayoutParams(txtLeft, (lp.height - imgH) / 2, imgH, imgH));
			Setting.Rect rcBtn = Setting.GetRect(btnIcon);
			txtLeft = rcBtn.right + Setting.int4;
		}
		btnClose.setLayoutParams(Setting.CreateLayoutParams(lp.width - imgCloseH - labelW/2, (lp.height - imgCloseH) / 2, imgCloseH, imgCloseH));
		
		Setting.Rect rcClose = Setting.GetRect(btnClose);
		int textEnd = btnClose.getVisibility() == View.GONE ? rcClose.right : rcClose.left;
		btnText.setLayoutParams(Setting.CreateLayoutParams(txtLeft, 0, textEnd - txtLeft, lp.height));
	}
	
	/**
	 * Pressed drawables are looked up by name. The qqflag form uses "qqmaintab_over" and the icon
	 * name plus "_over"; the other form uses uc_tab_pressed_left/_middle/_right instead of the
	 * ie_tab_normal pieces.
	 */
	public void SetPressed(boolean flag) {
		if(wndTitle.equals("qqflag"))
		{
			imgMid.setImageBitmap(Setting.readBitMap(context, 
				Setting.GetDrawableId(context, "qqmaintab" + (flag ? "_over" : ""))));
			imgRight.setImageBitmap(Setting.readBitMap(context,
				Setting.GetDrawableId(context, btnImg + (flag ? "_over" : ""))));
			
		}
		else
		{
			imgLeft.setImageBitmap(Setting.readBitMap(context, 
				Setting.GetDrawableId(context, (flag ? "uc_tab_pressed" : "ie_tab_normal") + "_left")));
			imgMid.setImageBitmap(Setting.readBitMap(context, 
				Setting.GetDrawableId(context, (flag ? "uc_tab_pressed" : "ie_tab_normal") + "_middle")));
			imgRight.setImageBitmap(Setting.readBitMap(context, 
				Setting.GetDrawableId(context, (flag ? "uc_tab_pressed" : "ie_tab_normal") + "_right")));
			
			btnText.setTextColor(flag ? context.getResources().getColor(R.color.uc_tab_cur) :  context.getResources().getColor(R.color.uc_tab_back));
			// AdjustPosition tests for GONE rather than INVISIBLE when deciding to widen the
			// title.
			btnClose.setVisibility(flag ? View.VISIBLE : View.GONE);
		}
	}
	
	public void setTitle(String title) {
		// Tabs in the qqflag form have no text view, so their title is left unchanged.
		if (btnText == null)
			return;
		wndTitle = title;
		btnText.setText(wndTitle);
	}
	public void setIcon(Bitmap bt) {
		// Nothing happens when the tab was built without an icon.
		if (btnIcon != null)
			btnIcon.setImageBitmap(bt);
	}
}
