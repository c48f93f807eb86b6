/*
 * Builds a framed window around a content view whose class is chosen from the window name, with
 * border pieces, a title bar holding an icon, text and close, maximise and minimise buttons, a
 * content background and a black outline. The content is a SuperWindow made by
 * Setting.createWindowInstance. It is added directly when its class is in a fixed list of
 * self-scrolling windows, and otherwise wrapped in a LinearLayout inside a ScrollView. The
 * constructor places and layers every piece, then calls AdjustPosition, which recomputes positions
 * from new layout params: in IE style the content sits under the title bar, otherwise it covers
 * the whole window. Events raised by the content reach the listener set through
 * setOnDataPassListener, and for WindowsIE content ProcessPara loads the address while title
 * changes come back through change.
 */
package com.ralbetro.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralbetro.BrowserMain;
import com.ralbetro.R;
import com.ralbetro.Setting;
import com.ralbetro.WindowsIE;

import java.io.File;

public class BaseWindow extends AbsoluteLayout implements WindowsIE.TitleChangeListener {
	private BrowserMain context;
	private ImageButton windowBg, contentBg;
	/**
	 * Background bitmap shown in contentBg; SetBackground replaces and recycles it, and
	 * FireCloseWindows recycles it.
	 */
	private Bitmap bmp;
	private ImageView tl, tr, tm, bl, br, bm, left, right, tblank;
	private ImageView titleimg;
	private ImageView icon;
	private TextView txtTitle;
	private String Title;
	private ImageButtonEx closeBtn, maxBtn, minBtn;
	private TextView mBorder;
	private int pad, titleBarHeight;
	/**
	 * Parent view moved by the drag listener; it is taken from the touched view's parent on the
	 * first move and reused after that.
	 */
	private View vp;
	private boolean hasScrollWnd;
	private LinearLayout contentLayout;
	/**
	 * Receives content events through FireEvent; while it is null those events are dropped.
	 */
	private EventPool.OperateEventListener micData = null;
	public String Name;
	private SuperWindow wnd = null;
	private ScrollView sv = null;
	/**
	 * Last layout params applied; SetBackground sizes the bitmap from them.
	 */
	private AbsoluteLayout.LayoutParams lp;
	public Object para;

	/**
	 * A press records raw screen coordinates, and each move shifts vp by the change since the
	 * previous event before storing the new point, so moving from (100,50) to (110,45) moves vp 10
	 * right and 5 up. vp is only set on the first move, so a press before any move cannot raise
	 * it.
	 */
	private OnTouchListener movingEventListener = new OnTouchListener() {
		int x;
		int y;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int left, top;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = (int) event.getRawX();
				y = (int) event.getRawY();
				if (vp != null)
					vp.bringToFront();
				break;

			case MotionEvent.ACTION_MOVE:
				int nowX = (int) event.getRawX();
				int nowY = (int) event.getRawY();
				int movedX = nowX - x;
				int movedY = nowY - y;
				if (vp == null)
					vp = (View) v.getParent();
				left = vp.getLeft() + movedX;
				top = vp.getTop() + movedY;
				// 更新父控件的位置
				vp.setLayoutParams(new AbsoluteLayout.LayoutParams(vp.getWidth(), vp.getHeight(), left, top));
				x = (int) event.getRawX();
				y = (int) event.getRawY();
				break;

			case MotionEvent.ACTION_UP:
				break;
			}
			return true; // 返回true不会执行onclick事件
		}
	};

	public BaseWindow(BrowserMain parentContext, String name, String title, Object para,
			AbsoluteLayout.LayoutParams lp) {
		super(parentContext);
		this.para = para;
		setLayoutParams(lp);
		this.lp = lp;
		this.context = parentContext;
		titleBarHeight = Setting.TitleBarHeight;
		pad = Setting.int5;
		Name = name;
		Title = title;
		// Full-size frame background at the window origin, disabled so it performs no clicks; it
		// is only resized again in IE style.
		windowBg = Setting.AddImageButton(context, this, 0, 0, 0, lp.width, lp.height);
		windowBg.setEnabled(false);
		windowBg.setScaleType(ImageView.ScaleType.FIT_XY);
		windowBg.setPadding(0, 0, 0, 0);
		windowBg.setBackgroundColor(Color.TRANSPARENT);
		// Starts full size with a flat grey colour and is shrunk to the content rectangle later in
		// the constructor.
		contentBg = Setting.AddImageButton(context, this, 0, 0, 0, lp.width, lp.height);
		contentBg.setEnabled(false);
		contentBg.setBackgroundColor(Color.parseColor("#E7E7E7"));
		contentBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		contentBg.setPadding(0, 0, 0, 0);
		// name must have at least four characters; text after the fourth character up to any '#'
		// is the class name, e.g. "abcdMusicPlayer#2" gives "com.ralbetro.MusicPlayer".
		String wndClass = name.substring(4);
		if (wndClass.indexOf("#") != -1)
			wndClass = wndClass.substring(0, wndClass.indexOf("#"));
		String className = "com.ralbetro." + wndClass;
		// Initial content placement, replaced later: 1 pixel in from the left and just below the
		// title bar, so a 400x300 window with titleBarHeight 30 gives 398x269 at (1,30).
		wnd = (SuperWindow) Setting.createWindowInstance(context, className,
				new AbsoluteLayout.LayoutParams(lp.width - 2, lp.height - titleBarHeight - 1, 1, titleBarHeight));
		// If no instance comes back, the window keeps only its frame, Name gets no suffix and
		// every later wnd step is skipped.
		if (wnd != null) {
			wnd.hasSetBackground = hasSetBackground();
			// para must be non-null here because toString is called on it. A button para adds only
			// the marker, while a non-empty string adds itself, so para 42 turns abcdMusicPlayer
			// into abcdMusicPlayer_Para_42, which also becomes the content's tag.
			if (para instanceof ImageButtonEx) {
				Name += "_Para_";
			} else if (!para.toString().equals(""))
				Name += "_Para_" + para.toString();
			wnd.setTag(Name);
			// Content events are passed on unchanged through FireEvent to whatever listener this
			// window holds at that moment.
			wnd.setOnDataPassListener(new EventPool().new OperateEventListener() {
				@Override
				public void Operate(EventPool.OperateEvent operateEvent) {
					FireEvent(operateEvent.getPara());
				}
			});
			// Commas on both sides make this a whole-name match, so a class called Map would not
			// match MapNavigator.
			hasScrollWnd = ",WebQQWnd,MapNavigator,UserPreRegist,LanguageMaster,SettingDesktopBg,FindPass,AboutUs,SettingShortCut,CustomShortCut,FindFiles,SettingTheme,SettingCustomMenu,WindowsIE,RandomChat,MusicPlayer,TaskManager,InstalledApps,MyComputer,UnInstalledApps,SettingDesktopIcon,SettingStartMenuIcon,SettingSideBar,Usage,WeatherCity,"
					.indexOf("," + wndClass + ",") != -1;
			if (hasScrollWnd)// 带滚动条的自绘控件，需要直接填充视图，而不是嵌套到scrollview中
			{
				if (wnd != null)
					addView(wnd);
			} else {
				// Full width but wrapping height, so the ScrollView can scroll when the content is
				// taller than the visible area.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				contentLayout = new LinearLayout(context);
				sv = new ScrollView(context);
				contentLayout.addView(wnd, params);
				sv.addView(contentLayout);
				addView(sv, new AbsoluteLayout.LayoutParams(lp.width, lp.height - titleBarHeight, 0, titleBarHeight));
			}
		}
		int width = lp.width;
		int height = lp.height;
		// The frame is drawn as nine pieces: int9-square corners, edges stretched between them and
		// tblank filling the middle; with width 400 and int9 9, tm sits at x 9 with width 382.
		tl = Setting.AddImageView(context, this, R.drawable.tl, 0, 0, Setting.int9, Setting.int9);
		tr = Setting.AddImageView(context, this, R.drawable.tr, width - Setting.int9, 0, Setting.int9, Setting.int9);
		tm = Setting.AddImageView(context, this, R.drawable.tm, Setting.int9, 0, width - Setting.int9 * 2, Setting.int9);
		bl = Setting.AddImageView(context, this, R.drawable.bl, 0, height - Setting.int9, Setting.int9, Setting.int9);
		br = Setting.AddImageView(context, this, R.drawable.br, width - Setting.int9, height - Setting.int9, Setting.int9, Setting.int9);
		bm = Setting.AddImageView(context, this, R.drawable.bm, Setting.int9, height - Setting.int9, width - Setting.int9 * 2, Setting.int9);
		left = Setting.AddImageView(context, this, R.drawable.left, 0, Setting.int9, Setting.int9, height - Setting.int9 * 2);
		right = Setting.AddImageView(context, this, R.drawable.right, width - Setting.int9, Setting.int9, Setting.int9, height - Setting.int9 * 2);
		tblank = Setting.AddImageView(context, this, R.drawable.tblank, Setting.int9, Setting.int9, width - Setting.int9 * 2, height - Setting.int9 * 2);
		// Title strip inset by pad from the left, top and right, Setting.int100 high.
		titleimg = Setting.AddImageView(context, this, R.drawable.trans_black, pad, pad, width - pad * 2, Setting.int100);
		setClickable(true);
		setFocusable(true);

		icon = Setting.AddImageView(context, this, R.drawable.window_icon, Setting.int9 * 2, Setting.int15, Setting.int16, Setting.int16);
		// Underscores in the title are shown as hyphens; change later sets text without this
		// replacement.
		String s = Title.replace("_", "-");
		// Text starts right of the icon at 3*int9+int16 and is as wide as the whole window.
		txtTitle = Setting.AddTextView(context, this, s, Setting.int9 * 3 + Setting.int16, Setting.int6, width, Setting.int30);
		txtTitle.setGravity(Gravity.CENTER_VERTICAL);
		txtTitle.setTextSize(Setting.RatioFont(14));
		txtTitle.setTextColor(Color.WHITE);

		Setting.Rect rcTitle = Setting.GetRect(txtTitle);
		// 关闭按钮
		closeBtn = new ImageButtonEx(context, "btnclose", new AbsoluteLayout.LayoutParams(Setting.Ratio(46),
				Setting.Ratio(26), width - Setting.Ratio(46) - Setting.int9, Setting.int9));
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any failure in the sound or in closing the content is swallowed, so the
					// click never throws.
					if (Setting.IsPlaySystemSound)
						Setting.playSound(context, "startmenu");
					wnd.Close();
				} catch (Exception e) {
				}
			}
		});
		addView(closeBtn);
		// 加上最大化、最小化按钮
		Setting.Rect rcBtn = Setting.GetRect(closeBtn);
		// Maximise and minimise are chained leftward from the close button with its height and
		// top; width 400, unscaled Ratio and int9 9 put close at x 345, max at 319 and min at 292.
		maxBtn = new ImageButtonEx(context, "btnmax", new AbsoluteLayout.LayoutParams(Setting.Ratio(26), rcBtn.height,
				rcBtn.left - Setting.Ratio(26), rcBtn.top));
		addView(maxBtn);
		Setting.Rect rcMax = Setting.GetRect(maxBtn);
		minBtn = new ImageButtonEx(context, "btnmin", new AbsoluteLayout.LayoutParams(Setting.Ratio(27), rcBtn.height,
				rcMax.left - Setting.Ratio(27), rcBtn.top));
		addView(minBtn);
		// Outline view with a transparent fill, laid over the content rectangle.
		mBorder = new BorderTextView(context, null);
		mBorder.setBackgroundColor(Color.TRANSPARENT);
		// Content rectangle shared by mBorder, contentBg, sv and wnd; e.g. height 400, title
		// bottom 36, pad 5, int6 6, int3 3 gives 356 high at top 39. Keep all copies identical.
		addView(mBorder, new AbsoluteLayout.LayoutParams(width - pad * 2,
				height - rcTitle.bottom - pad - Setting.int6 + Setting.int3 , pad, rcTitle.bottom + Setting.int3 ));
		if (wnd != null)
			wnd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Setting.GetLauncher(context).DesktopClick();
					} catch (Exception ex) {
					}
				}
			});
		// Load the background before raising contentBg, then raise content, and mBorder last so
		// the border draws over everything.
		SetBackground();
		// contentBg shrinks from full window size to the content rectangle before being raised.
		contentBg.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad * 2,
				height - rcTitle.bottom - pad - Setting.int6 + Setting.int3 , pad, rcTitle.bottom + Setting.int3 ));
		contentBg.bringToFront();
		if (hasScrollWnd) {
			if (wnd != null) {
				wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(width - pad * 2,
						height - rcTitle.bottom - pad - Setting.int6 + Setting.int3 , pad, rcTitle.bottom + Setting.int3));
				wnd.bringToFront();
			}
		} else {
			if (sv != null) {
				sv.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad * 2,
						height - rcTitle.bottom - pad - Setting.int6 + Setting.int3 , pad, rcTitle.bottom + Setting.int3));
				sv.bringToFront();
			}
			// Inside the ScrollView the content sits at (0,0) of the LinearLayout and is 2 pixels
			// narrower than the scroll area.
			if (wnd != null)
				wnd.AdjustPosition(
						new AbsoluteLayout.LayoutParams(width - pad * 2 - 2, height - rcTitle.bottom - pad - Setting.int6 + Setting.int3, 0, 0));
		}
		mBorder.bringToFront();
		// Reapplies the same params through the shared layout path; outside IE style this makes
		// the content fill the whole window, overriding the rectangles set above.
		AdjustPosition(lp);
	}

	/**
	 * True only when the AppListBg setting is non-empty and names an existing file; the
	 * constructor copies the result to the content's hasSetBackground.
	 */
	public boolean hasSetBackground() {
		String bkColor = Setting.GetConfig(context, "AppListBg", "");
		return (!bkColor.equals("") && (new File(bkColor)).exists());
	}

	private void SetBackground() {
		// The previous bitmap is recycled before a new one sized to lp is loaded.
		if (bmp != null)
			bmp.recycle();
		bmp = Setting.GetBitmapFromConfig(this.context, "AppListBg", "wndbg", lp.width, lp.height);
		if (contentBg != null)
			this.contentBg.setImageBitmap(bmp);
	}

	/**
	 * In IE style every frame piece, button, outline and content view is recomputed from the new
	 * size; otherwise only the content moves, filling the window at (0,0), and the frame pieces
	 * keep their old places.
	 */
	public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
		setLayoutParams(lp);
		this.lp = lp;
		int width = lp.width;
		int height = lp.height;
		if (Setting.IsIEStyle(context)) {
			windowBg.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0));
			tl.setLayoutParams(Setting.CreateLayoutParams(0, 0, Setting.int9, Setting.int9));
			tr.setLayoutParams(Setting.CreateLayoutParams(width - Setting.int9, 0, Setting.int9, Setting.int9));
			tm.setLayoutParams(Setting.CreateLayoutParams(Setting.int9, 0, width - Setting.int9 * 2, Setting.int9));
			bl.setLayoutParams(Setting.CreateLayoutParams(0, height - Setting.int9, Setting.int9, Setting.int9));
			br.setLayoutParams(Setting.CreateLayoutParams(width - Setting.int9, height - Setting.int9, Setting.int9, Setting.int9));
			bm.setLayoutParams(Setting.CreateLayoutParams(Setting.int9, height - Setting.int9, width - Setting.int9 * 2, Setting.int9));
			left.setLayoutParams(Setting.CreateLayoutParams(0, Setting.int9, Setting.int9, height - Setting.int9 * 2));
			right.setLayoutParams(Setting.CreateLayoutParams(width - Setting.int9, Setting.int9, Setting.int9, height - Setting.int9 * 2));
			tblank.setLayoutParams(Setting.CreateLayoutParams(Setting.int9, Setting.int9, width - Setting.int9 * 2, height - Setting.int9 * 2));
			titleimg.setLayoutParams(Setting.CreateLayoutParams(pad, pad, width - pad * 2, Setting.int100));
			icon.setLayoutParams(Setting.CreateLayoutParams(Setting.int9 * 2, Setting.int15, Setting.int16, Setting.int16));
			// The title text's position is set only in the constructor, so the content top stays
			// fixed while its height follows the window.
			Setting.Rect rcTitle = Setting.GetRect(txtTitle);
			closeBtn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(46), Setting.Ratio(26),
					width - Setting.Ratio(46) - Setting.int9, Setting.int9));
			Setting.Rect rcBtn = Setting.GetRect(closeBtn);
			maxBtn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(26), rcBtn.height,
					rcBtn.left - Setting.Ratio(26), rcBtn.top));
			Setting.Rect rcMax = Setting.GetRect(maxBtn);
			minBtn.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.Ratio(27), rcBtn.height,
					rcMax.left - Setting.Ratio(27), rcBtn.top));
			mBorder.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad * 2,
					height - rcTitle.bottom - pad - Setting.int6 + Setting.int3 , pad, rcTitle.bottom + Setting.int3 ));
			contentBg.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad * 2,
					height - rcTitle.bottom - pad - Setting.int6 + Setting.int3 , pad, rcTitle.bottom + Setting.int3 ));
			if (hasScrollWnd) {
				if (wnd != null) {
					wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(width - pad * 2,
							height - rcTitle.bottom - pad - Setting.int6 + Setting.int3 , pad, rcTitle.bottom + Setting.int3));
					wnd.bringToFront();
				}
			} else {
				if (sv != null) {
					sv.setLayoutParams(new AbsoluteLayout.LayoutParams(width - pad * 2,
							height - rcTitle.bottom - pad - Setting.int6 + Setting.int3 , pad, rcTitle.bottom + Setting.int3));
					sv.bringToFront();
				}
				// Skip the relayout when wnd already has the target size.
				if (wnd != null && (Setting.GetRect(wnd).width != width - pad * 2 - 2
						|| Setting.GetRect(wnd).height != height - rcTitle.bottom - pad - Setting.int6 + Setting.int3))
					wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(width - pad * 2 - 2,
							height - rcTitle.bottom - pad - Setting.int6 + Setting.int3, 0, 0));
			}
		} else // 正常窗口
		{
			if (hasScrollWnd) {
				if (wnd != null) {
					// Self-scrolling content takes the whole window at the origin.
					wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
					wnd.bringToFront();
				}
			} else {
				if (sv != null) {
					sv.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
					sv.bringToFront();
				}
				if (wnd != null)
					wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(width, height, 0, 0));
			}
		}
	}

	/**
	 * A new manager holding only micData is built on each call, so the event goes to that single
	 * listener; nothing happens when none is set.
	 */
	private void FireEvent(Object para) {
		if (micData != null) {
			EventPool.OperateManager manager = new EventPool().new OperateManager();
			manager.addOperateListener(micData);
			manager.fireOperate(para);
		}
	}

	/**
	 * Replaces any previous listener; only one is kept.
	 */
	public void setOnDataPassListener(EventPool.OperateEventListener mic) {
		this.micData = mic;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The soft keyboard is hidden both when the window is attached and when it is detached;
		// launcher errors are ignored.
		try {
			Setting.GetLauncher(context).showSoftInput(false);
		} catch (Exception ex) {
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			Setting.GetLauncher(context).showSoftInput(false);
		} catch (Exception ex) {
		}
		super.onAttachedToWindow();
	}

	public void ProcessPara(Object para) // 部分带有Para参数的窗口加载时需要预处理
	{
		// Acts only on a non-blank para for a window whose Name contains WindowsIE; wnd must then
		// be a WindowsIE or the cast throws.
		if (para != null) {
			String res = para.toString().trim();
			if (!res.equals("")) {
				if (Name.indexOf("WindowsIE") != -1) // IE窗口
				{
					WindowsIE wi = (WindowsIE) wnd;
					// The listener is registered before loading, so title changes reported during
					// the load reach change.
					wi.setTitleChangeListener(this);
					wi.GotoUrl(res);
				}
			}
		}
	}

	public TextView gettitle() {
		return txtTitle;
	}

	/**
	 * Throws ClassCastException unless wnd is a WindowsIE.
	 */
	public WindowsIE getWindowIE() {
		return (WindowsIE) wnd;
	}

	@Override
	public void setVisibility(int visibility) {
		// Visibility is also pushed to the content view directly.
		super.setVisibility(visibility);
		if (wnd != null)
			wnd.setVisibility(visibility);
	}

	public void ShowWindow(boolean bShow) {
		// Hiding uses INVISIBLE, so the window keeps its place in the layout.
		setVisibility(bShow ? VISIBLE : INVISIBLE);
	}

	public void FireCloseWindows() {
		// The content is notified before the bitmap is recycled.
		if (wnd != null)
			wnd.FireCloseWindows();
		if (bmp != null)
			bmp.recycle();
	}

	public void FireSpecialOperate() {
		if (wnd != null)
			wnd.FireSpecialOperate();
	}

	@Override
	public void change(String title) {
		txtTitle.setText(title);
	}
}
