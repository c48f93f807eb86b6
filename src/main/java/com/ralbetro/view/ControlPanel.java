/*
 * Builds a browser-style address bar on an AbsoluteLayout from a back button, a second navigation
 * button, a search box drawn from cap, middle and close images, a site icon, a URL text field and
 * a go button. init creates the children and places each one from the rectangle of a child placed
 * before it. AdjustPosition applies the same geometry to the existing children for new bounds.
 * Each child is vertically centred in the panel, except the text field, which spans the full
 * height.
 */
package com.ralbetro.view;

import static com.ralbetro.Setting.AddImageView;
import static com.ralbetro.Setting.AddTextEditView;
import static com.ralbetro.Setting.CreateLayoutParams;
import static com.ralbetro.Setting.GetRect;
import static com.ralbetro.Setting.GetText;
import static com.ralbetro.Setting.Ratio;
import static com.ralbetro.Setting.RatioFont;
import static com.ralbetro.Setting.int24;
import static com.ralbetro.Setting.int3;
import static com.ralbetro.Setting.int4;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.ralbetro.R;
import com.ralbetro.Setting.Rect;
import com.ralbetro.control.ImageButtonEx;
import com.ralbetro.control.TextEditView;

public class ControlPanel extends AbsoluteLayout {
	public Context context;

	public ImageButtonEx btnBack;
	public ImageButtonEx btnPre;
	public ImageButtonEx btnGo;
	public TextEditView txtUrl = null;
	public ImageView imgWebIcon;
	public ImageView imgInputLeft;
	public ImageView imgInputMid;
	private ImageView imgInputRight;
	public ImageView imgClose;
	public Rect rcBack;
	public Rect rcWnd;
	public LayoutParams lp;
	
	/**
	 * this.lp must be assigned before init runs, because init derives every child position from
	 * it.
	 */
	public ControlPanel(Context context, LayoutParams lp) {
		super(context);
		this.context = context;
		this.lp = lp;

		super.setLayoutParams(lp);
		init();
	}

	/**
	 * Repeats the formulas in init for the existing children, so any layout rule changed in one
	 * method must be changed in the other.
	 */
	public void AdjustPosition(LayoutParams lp) {
		super.setLayoutParams(lp);

		rcWnd = GetRect(lp);
		// Vertical centring example: with a panel 50 high and Ratio(36) giving 36, the top is (50
		// - 36) / 2 = 7.
		btnBack.setLayoutParams(new AbsoluteLayout.LayoutParams(Ratio(30), Ratio(36), 0, (rcWnd.height - Ratio(36)) / 2));
		rcBack = GetRect(btnBack);
		btnPre.setLayoutParams(new AbsoluteLayout.LayoutParams(Ratio(30), Ratio(36), rcBack.right, (rcWnd.height - Ratio(36)) / 2));
		Rect rcPre = GetRect(btnPre);

		imgInputLeft.setLayoutParams(CreateLayoutParams(rcPre.right + int3, (rcWnd.height - Ratio(36)) / 2, Ratio(28), Ratio(36)));

		Rect rcInputLeft = GetRect(imgInputLeft);
		int iconWidth = int24;
		imgWebIcon.setLayoutParams(CreateLayoutParams(rcInputLeft.left + Ratio(3), (rcWnd.height - iconWidth) / 2, iconWidth, iconWidth));
		Rect rcIcon = GetRect(imgWebIcon);

		// The go button is anchored int3 in from rcWnd.right, and the middle image and close icon
		// are placed relative to it, so it must be positioned before them.
		btnGo.setLayoutParams(new AbsoluteLayout.LayoutParams(Ratio(39), Ratio(36), rcWnd.right - Ratio(39) - int3, (rcWnd.height - Ratio(36)) / 2));

		Rect rcBtnGo = GetRect(btnGo);
		// The middle image stretches from the left cap's right edge to the go button's left edge,
		// filling whatever width remains.
		imgInputMid.setLayoutParams(CreateLayoutParams(rcInputLeft.right, (rcWnd.height - Ratio(36)) / 2, rcBtnGo.left - rcInputLeft.right, Ratio(36)));

		int iconClose = Ratio(22);
		imgClose.setLayoutParams(CreateLayoutParams(rcBtnGo.left - int3 - iconClose, (rcWnd.height - iconClose) / 2, iconClose, iconClose));

		Rect rcClose = GetRect(imgClose);
		// Places the text field between the icon and the close image with an int4 gap on each
		// side. If the icon ended at 60, the close image started at 260 and int4 were 4, the field
		// would start at 64 and be 260 - 60 - 8 = 192 wide.
		txtUrl.setLayoutParams(CreateLayoutParams(rcIcon.right + int4, 0, rcClose.left - rcIcon.right - int4 * 2, lp.height));

		// bringToFront moves a child to the end of the drawing order, so after these calls the
		// text field draws above the icon, and the icon above the go button and all images.
		btnGo.bringToFront();
		imgWebIcon.bringToFront();
		txtUrl.bringToFront();
	}

	/**
	 * Children are created in a fixed order, and each GetRect reads a child just placed so the
	 * next position can build on its edges. Reordering the steps would make a later position read
	 * a child that does not exist yet.
	 */
	protected void init() {
		this.setBackgroundColor(context.getResources().getColor(R.color.titile_bg));

		rcWnd = GetRect(lp);
		btnBack = new ImageButtonEx(context, "ieback", new AbsoluteLayout.LayoutParams(Ratio(30), Ratio(36), 0, (rcWnd.height - Ratio(36)) / 2));
		addView(btnBack);

		rcBack = GetRect(btnBack);

		btnPre = new ImageButtonEx(context, "iepre", new AbsoluteLayout.LayoutParams(Ratio(30), Ratio(36), rcBack.right, (rcWnd.height - Ratio(36)) / 2));
		addView(btnPre);

		Rect rcPre = GetRect(btnPre);

		imgInputLeft = AddImageView(context, this, R.drawable.ie_search_left, rcPre.right + int3, (rcWnd.height - Ratio(36)) / 2, Ratio(28), Ratio(36));

		Rect rcInputLeft = GetRect(imgInputLeft);

		int iconWidth = int24;
		imgWebIcon = AddImageView(context, this, R.drawable.def_http_icon, rcInputLeft.left + Ratio(3), (rcWnd.height - iconWidth) / 2, iconWidth, iconWidth);
		Rect rcIcon = GetRect(imgWebIcon);

		btnGo = new ImageButtonEx(context, "ie_search_button", new AbsoluteLayout.LayoutParams(Ratio(39), Ratio(36), rcWnd.right - Ratio(39) - int3, (rcWnd.height - Ratio(36)) / 2));
		addView(btnGo);

		Rect rcBtnGo = GetRect(btnGo);
		imgInputMid = AddImageView(context, this, R.drawable.ie_search_center, rcInputLeft.right, (rcWnd.height - Ratio(36)) / 2, rcBtnGo.left - rcInputLeft.right, Ratio(36));

		int iconClose = Ratio(22);
		imgClose = AddImageView(context, this, R.drawable.ie_search_close, rcBtnGo.left - int3 - iconClose, (rcWnd.height - iconClose) / 2, iconClose, iconClose);

		Rect rcClose = GetRect(imgClose);
		txtUrl = AddTextEditView(context, this, "", "", GetText(context, "UrlHint"), 0, rcIcon.right + int4, 0, rcClose.left - rcIcon.right - int4 * 2, lp.height);

		txtUrl.GetEditText().setTextColor(Color.BLACK); 
		txtUrl.GetEditText().setTextSize(RatioFont(13));
		txtUrl.GetEditText().setGravity(Gravity.CENTER_VERTICAL);
		// This padding of 5 is not passed through Ratio, unlike the other sizes in this class.
		txtUrl.GetEditText().setPadding(5, 0, 0, 0);
		txtUrl.GetEditText().setSingleLine();
		// Removing the EditText's own background lets the search-box images behind it show through
		// as the field's frame.
		txtUrl.GetEditText().setBackgroundDrawable(null);

		btnGo.bringToFront();
		imgWebIcon.bringToFront();
		txtUrl.bringToFront();
	}
}
