/*
 * Hosts the browser's main screen: a root RelativeLayout holds an AbsoluteLayout (al) for browser
 * windows, menus, the recommendation bar and the download bar, plus a floating top menu, a hidden
 * tag-list panel and an optional first-run help overlay. Each browser page is a BaseWindow paired
 * with a LabelBean stored in mLabelBean, and only the active window is attached to al at any time;
 * switchLabel swaps windows in and out while the label bar shows the selection. Recognised speech
 * flows from the recognizer dialog through onResults into voiceoperation, which drives the active
 * window or runs a search. AdjustPosition rebuilds the whole view tree after first layout and on
 * each orientation change, so view fields are re-fetched every time it runs.
 */
package com.ralbetro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebIconDatabase;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.ralbetro.bean.VoiceTagBean;
import com.ralbetro.constan.Constans;
import com.ralbetro.control.BaseWindow;
import com.ralbetro.control.CommonDialog;
import com.ralbetro.control.DownloadProcessBar;
import com.ralbetro.control.EventPool;
import com.ralbetro.control.NoSortHashtable;
import com.ralbetro.control.SuperWindow;
import com.ralbetro.control.TabPage;
import com.ralbetro.mobiletool.Execute;
import com.ralbetro.mobiletool.ToastUtils;
import com.ralbetro.util.PreferenceUtil;
import com.ralbetro.view.LabelBar;
import com.ralbetro.view.TopMenu;
import com.ralbetro.view.UCLabelBar;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BrowserMain extends Activity implements TopMenu.TopOperationCallBack, SynthesizerPlayerListener,
RecognizerDialogListener, View.OnClickListener
{
	/**
	 * Used as the log tag for the debug output in voiceoperation and getDefaultLabelBean.
	 */
	private final String TAG = BrowserMain.class.getSimpleName();
	/**
	 * Gates the Log calls; while true, every recognised phrase and every generated label key is
	 * logged.
	 */
	private final Boolean DEBUG = true;

	public static boolean hasShowFlashWnd = false;

	/**
	 * Container for browser windows, menu panels, the recommendation bar, the download bar and the
	 * label bar; most lookups in this class scan its children by tag.
	 */
	public AbsoluteLayout al;
	RelativeLayout root;
	/**
	 * The window whose page is currently shown; switchLabel and VisitUrlToLabel keep it in step
	 * with the selected label, and many callbacks dereference it without a null check.
	 */
	BaseWindow activeWindow;
	private boolean hasNewVersion = false;
	private boolean isAlertVersionTips = false;

	RelativeLayout topmenu;
	private TopMenu mTopMenu;
	public RelativeLayout taglistroot;
	public RelativeLayout uc_menu;

	public RelativeLayout helproot;
	TextView helptext;
	ImageView close;
	private ImageView topAdd;
	ImageView helpbg;
	public ImageView ucmenuicon;

	ImageView ok;
	/**
	 * Voice tags shown in the tag list; initorderlist guarantees it is non-null after onCreate,
	 * which getCount relies on.
	 */
	List<VoiceTagBean> orderlist;

	public RelativeLayout tagroot;

	VoiceTagAdapter mVoiceTagAdapter;

	Drawable titleMainBackground;

	/**
	 * 语音识别GUI
	 */
	private RecognizerDialog iatDialog;

	/**
	 * Maps each label's wndName to its LabelBean; removeLabel and getLabelBean also read it by
	 * position, so they depend on the order in which labels were put.
	 */
	private NoSortHashtable mLabelBean = new NoSortHashtable();
	private LabelControl mLabelBar;
	
	private LinearLayout appRecommendBar;

	/**
	 * Time of the last back press that reached closeLabel with a single label open; starts at 0,
	 * so the first such press only shows the hint.
	 */
	private long lastBackTime;
	/**
	 * 是否为IE风格
	 */
	private Boolean isIEStyle = false;

	private Context mContext;

	/**
	 * Step of the first-run help overlay, advanced 1 to 2 to 3 by the ok button in onClick.
	 */
	private int help_index = 1;

	/**
	 * Static, so it survives activity recreation; starting at -1 makes the first landscape or
	 * portrait configuration change always trigger a relayout.
	 */
	private static int screendirection = -1;

	// 高度的计算
	final static int IE_TAG_DIALOG_HEIGHT = Setting.Ratio(360);
	/**
	 * Both dialog heights are derived once, when the class is loaded, from the same Setting.Ratio
	 * value.
	 */
	final static int UC_TAG_DIALOG_HEIGHT = Setting.Ratio(360);
	
	private boolean is_first = false;

	/**
	 * 本次语音识别结果是否已处理
	 */
	private boolean isGetWord = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The flag is stored as the string "true"; any other value, including the default, sends
		// the user to FlashWindow first.
		boolean hasLoadFlashWindow = Setting.GetConfig(this, "HasLoadFlashWindow", "false").equals("true");
		if (!hasLoadFlashWindow)
		{
			// super.onCreate must run even on the branch that finishes at once, or the framework
			// rejects the activity.
			super.onCreate(savedInstanceState);
			Intent intent = new Intent();
			intent.setClass(BrowserMain.this, FlashWindow.class);
			startActivity(intent);
			finish();
		} else
		{
			super.onCreate(savedInstanceState);
			// Global settings are initialised only while Setting.int10 is still 0, so a second
			// instance reuses the values already computed.
			if (Setting.int10 == 0)
			{
				Setting.InitSettingPara(this);
			}
			mContext = this;
			
			is_first = PreferenceUtil.isFirst(BrowserMain.this);

			// The home page is the default target; a data URI in the launching intent replaces it,
			// so an external link opens directly in the first tab.
			String address = Setting.GetUrl(this, "browser_home.aspx");
			Intent intent = getIntent();
			Uri m_data = intent.getData();
			if (m_data != null)
			{
				address = m_data.toString();
			}
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			// The theme is chosen before any content view is set, which is when setTheme still
			// takes effect.
			setTheme(Setting.IsUseCustomBack ? android.R.style.Theme_Black_NoTitleBar_Fullscreen
					: android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen);
			// 设置图标数据库路径
			try
			{
				// Favicon storage lives under the cache directory; a failure to open it is ignored
				// so the browser still starts.
				WebIconDatabase.getInstance().open(
						Setting.getDirs(getCacheDir().getAbsolutePath() + "/icons/"));
			} catch (Exception e)
			{
			}
			root = new RelativeLayout(this);
			RelativeLayout.LayoutParams rootparams = new RelativeLayout.LayoutParams(Setting.ScreenWidth, Setting.ScreenHeight);
			root.setLayoutParams(rootparams);
			al = new AbsoluteLayout(this);
			// Posting to al defers the relayout until the first layout pass, when screen metrics
			// and the status bar height can be measured.
			al.post(new Runnable()
			{
				public void run()
				{
					// AdjustPosition discards and rebuilds the views created below, so the setup
					// here only has to last until the first frame.
					AdjustPosition();

					//10秒后加载app应用推荐广告
					adHandler.postDelayed(runnableAdShow, 10000);

					// 版本检查
					Setting.checkVersion(BrowserMain.this, 4, false, false);
				}
			});
			AbsoluteLayout.LayoutParams alparams = new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.WindowHeight, 0, 0);
			al.setLayoutParams(alparams);
			root.addView(al);

			// 以下为top
			RelativeLayout.LayoutParams topparams = new RelativeLayout.LayoutParams(100, 500);
			topparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			topparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			topparams.rightMargin = 10;
			topparams.bottomMargin = 20;

			final TopMenu t = new TopMenu(this);
			t.setOperationCallBack(this);
			mTopMenu = t;
			taglistroot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tag_list, null);
			RelativeLayout.LayoutParams tagparams = new RelativeLayout.LayoutParams(Setting.ScreenWidth,
					Setting.WindowHeight);
			tagparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			root.addView(t, topparams);
			root.addView(taglistroot, tagparams);
			// The tag list starts hidden and is toggled by switchConfigTab, the menu key and the
			// close buttons.
			taglistroot.setVisibility(View.INVISIBLE);
			setContentView(root);

			// The list must be filled before the adapter is created, because the adapter reads
			// orderlist.size() directly.
			initorderlist();

			close = (ImageView) findViewById(R.id.topclose);
			close.setOnClickListener(this);
			topAdd = (ImageView) findViewById(R.id.topadd);
			topAdd.setOnClickListener(this);
			mVoiceTagAdapter = new VoiceTagAdapter(BrowserMain.this);
			((ListView) findViewById(R.id.orderlist)).setAdapter(mVoiceTagAdapter);

			// The label bar must exist before VisitUrlToLabel, which adds the first tab to it.
			initLabelBar(measureLabelBar());
			VisitUrlToLabel(this, address);
			// Added last so the label bar sits above the first browser window inside al.
			al.addView(mLabelBar.getLabelBarView());

			AdControl.init(this);
		}
	}

	/**
	 * Drops the old list and reloads all voice tags from Setting, substituting an empty list when
	 * none are stored so the adapter never sees null.
	 */
	private void initorderlist()
	{
		if (orderlist != null)
		{
			orderlist.clear();
			orderlist = null;
		}
		orderlist = Setting.getAllVoiceOrder(this);
		if (orderlist == null)
		{
			orderlist = new ArrayList<VoiceTagBean>();
		}
	}

	/**
	 * Called after every add, edit or delete so the tag list reflects storage;
	 * notifyDataSetChanged makes the ListView rebind against the new orderlist.
	 */
	private void reInitorderlist()
	{
		initorderlist();
		mVoiceTagAdapter.notifyDataSetChanged();
	}

	/**
	 * Hands the URL to updateFinish as message 0, so the download bar is built on the thread that
	 * owns that handler, whichever thread calls this.
	 */
	void download(String url)

	{
		Message message = new Message();
		message.what = 0;
		message.obj = url;
		updateFinish.sendMessage(message);
	}

	/**
	 * Removes every view whose tag starts with "MenuPanel_" from both al and root; matches are
	 * collected first and removed afterwards so removal does not shift the indices being scanned.
	 */
	public void CloseMenu()
	{
		if (al != null)
		{
			List<View> ids = new ArrayList<View>();
			for (int i = 0; i < al.getChildCount(); i++)
			{
				if (al.getChildAt(i).getTag() != null
						&& al.getChildAt(i).getTag().toString().startsWith("MenuPanel_"))
				{
					ids.add(al.getChildAt(i));
				}
			}
			for (View v : ids)
			{
				try
				{
					// A failed removal is ignored so the remaining panels are still closed.
					al.removeView(v);
				} catch (Exception e)
				{
				}
			}
			ids.clear();
			for (int i = 0; i < root.getChildCount(); i++)
			{
				if (root.getChildAt(i).getTag() != null
						&& root.getChildAt(i).getTag().toString().startsWith("MenuPanel_"))
				{
					ids.add(root.getChildAt(i));
				}
			}
			for (View v : ids)
			{
				try
				{
					root.removeView(v);
				} catch (Exception e)
				{
				}
			}
			ids.clear();
		}
	}

	/**
	 * Touching the desktop area only dismisses open menu panels.
	 */
	public void DesktopClick()
	{
		CloseMenu();
	}

	// 改变自定义背景中水平背景图和垂直背景图函数
	public void SetBackground(String fileName, boolean isVertical)
	{
		if (new File(fileName).exists())
		{
			if (isVertical)
			{
				Setting.DesktopVerticalBgImg = fileName;
				Setting.SetConfig(this, "DesktopVerticalBgImg", Setting.DesktopVerticalBgImg);
			} else
			{
				Setting.DesktopHorizontalBgImg = fileName;
				Setting.SetConfig(this, "DesktopHorizontalBgImg", Setting.DesktopHorizontalBgImg);
			}
			Setting.CopyDesktopBg(this, isVertical ? 1 : 2, true);
			Setting.ShowMessage(this, Setting.GetText(this, "SetBackgroundSuccess"));
		}
	}

	/**
	 * The window name gets a random six-character suffix and its tag becomes name plus "|" plus
	 * title, e.g. "Wnd_WindowsIE#…|Internet Explorer"; other lookups strip the part from "|"
	 * onward to compare names. A maximised window fills the screen, otherwise it is inset 50 px on
	 * each side.
	 */
	private BaseWindow CreateBaseWindow(String name, String title, Object para, boolean isMax)
	{
		String s = "Wnd_" + name + "#" + Setting.GenerateCheckCode(6);
		BaseWindow wnd;
		if (!IsWindowCreated(s))
		{
			if (Setting.IsShowMaxWnd)
			{
				wnd = new BaseWindow(this, s, title, para, new AbsoluteLayout.LayoutParams(
						Setting.ScreenWidth, Setting.ScreenHeight, 0, 0));
			} else
			{
				int padding = 50;
				wnd = new BaseWindow(this, s, title, para, new AbsoluteLayout.LayoutParams(
						Setting.ScreenWidth - 100, Setting.ScreenHeight - 100, padding, padding));
			}
			wnd.setTag(s + "|" + title);
			al.addView(wnd);
			// The new window is raised so it appears above windows already in al.
			wnd.bringToFront();
		} else
		{
			// An existing window is reused: ActiveWindow shows it, hides the other visible windows
			// and passes it the new parameter.
			wnd = ActiveWindow(s, para);
		}
		return wnd;
	}

	/**
	 * Measures the status bar only when no height is stored yet, then caches it in config and
	 * calls Setting.ReSet. It tries three sources in turn: the top of the visible frame, then
	 * display height minus visible bottom, then the real display height read by reflection minus
	 * visible bottom.
	 */
	private void GetStatusBarHeight()
	{
		int StatusBarHeight = Setting.parseInt(Setting.GetConfig(this, "StatusBarHeight", "0"));
		if (StatusBarHeight == 0)
		{
			Rect frame = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			// Under a fullscreen theme the visible frame can start at 0, which is why the
			// fallbacks exist.
			if (frame.top > 0)
			{
				Setting.StatusBarHeight = frame.top;
				Setting.SetConfig(this, "StatusBarHeight", Setting.StatusBarHeight);
				Setting.ReSet(this);
			} else
			{
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				// Example: a reported display height of 1280 with the visible frame ending at 1230
				// yields 50.
				int statusBarHeight = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
						.getHeight()
						- rect.bottom;
				if (statusBarHeight > 0)
				{
					Setting.StatusBarHeight = statusBarHeight;
					Setting.SetConfig(this, "StatusBarHeight", Setting.StatusBarHeight);
					Setting.ReSet(this);
				} else
				{
					try
					{
						Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
								.getDefaultDisplay();
						// getRealHeight is looked up by reflection; where it is missing the
						// exception is swallowed and the height stays unmeasured, to be tried
						// again on the next AdjustPosition.
						Class<?> c = Class.forName("android.view.Display");
						Method method = c.getMethod("getRealHeight");
						int height = (Integer) method.invoke(display);
						Rect rect1 = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(rect1);
						statusBarHeight = height - rect1.bottom;
						if (statusBarHeight > 0)
						{
							Setting.StatusBarHeight = statusBarHeight;
							Setting.SetConfig(this, "StatusBarHeight", Setting.StatusBarHeight);
							Setting.ReSet(this);
						}
					} catch (Exception e)
					{
					}
				}
			}
		}
	}

	/**
	 * Reactivates the named window, which also hides the others, then resizes it to full screen or
	 * to the screen minus 100 px placed at (50, 50); an unknown name does nothing.
	 */
	public void ResizeWindow(String name, boolean isMax)
	{
		BaseWindow wnd = ActiveWindow(name, "");
		if (wnd != null)
		{
			if (isMax)
			{
				wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.ScreenHeight, 0, 0));
			} else
			{
				int padding = 50;
				wnd.AdjustPosition(new AbsoluteLayout.LayoutParams(Setting.ScreenWidth - 100,
						Setting.ScreenHeight - 100, padding, padding));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
		// Only real landscape or portrait changes trigger a rebuild; other configuration changes
		// and repeats of the current orientation are ignored.
		if (orientation != screendirection)
		{
			if (orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				screendirection = orientation;
				AdjustPosition();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Pending ad show and hide callbacks are dropped so they cannot touch views after the
		// activity is gone.
		adHandler.removeCallbacks(runnableAdShow);
		handlerAdHide.removeCallbacks(runnableAdHide);
		super.onDestroy();
	}

	/**
	 * Re-measures the screen, then rebuilds root from scratch: al, a new top menu, a new hidden
	 * tag list and, on first launch, the help overlay. Every field pointing at inflated views is
	 * re-fetched and every listener re-attached. Any exception aborts the rest silently, leaving
	 * the layout partly rebuilt.
	 */
	private void AdjustPosition()
	{
		try
		{
			// Status bar and screen size must be updated before any of the sizes below are
			// computed from Setting.
			GetStatusBarHeight();
			Setting.GetRealScreenSize(this);
			Setting.GetScreenSizeInfo(this);
			int padding = Setting.int50;
			// Removing all views detaches the old tag list and help overlay; al itself is kept, so
			// the browser windows inside it survive.
			root.removeAllViews();
			root.addView(al, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.WindowHeight, 0, 0));
			inittopmenu();
			taglistroot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.tag_list, null);
			RelativeLayout.LayoutParams tagparams = new RelativeLayout.LayoutParams(Setting.ScreenWidth,
					Setting.WindowHeight);
			tagparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			root.addView(taglistroot, tagparams);
			taglistroot.setVisibility(View.INVISIBLE);

			if (is_first)
			{
				helproot = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.help, null);
				RelativeLayout.LayoutParams helprootparams = new RelativeLayout.LayoutParams(Setting.ScreenWidth, Setting.WindowHeight);
				root.addView(helproot, helprootparams);
			}
			// setContentView is needed again because root's children were replaced; findViewById
			// below searches this new tree.
			setContentView(root);

			close = (ImageView) findViewById(R.id.topclose);
			topAdd = (ImageView) findViewById(R.id.topadd);
			tagroot = (RelativeLayout) findViewById(R.id.tag_root);

			if (is_first)
			{
				ok = (ImageView) findViewById(R.id.ok);
				helptext = (TextView) findViewById(R.id.tipmessage);
				ok.setOnClickListener(this);

				helpbg = (ImageView) findViewById(R.id.helpbg);
				helpbg.setOnClickListener(this);
			}

			tagroot.setOnClickListener(this);

			close.setOnClickListener(this);
			topAdd.setOnClickListener(this);

			mVoiceTagAdapter = new VoiceTagAdapter(BrowserMain.this);
			((ListView) findViewById(R.id.orderlist)).setAdapter(mVoiceTagAdapter);

			LinearLayout file = (LinearLayout) findViewById(R.id.file);
			// Each of the four menu entries closes the tag list and opens the matching menu of the
			// active window.
			file.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					switchConfigTab();
					activeWindow.getWindowIE().ShowFileMenu();
				}
			});
			// The raw touch position is recorded on ACTION_DOWN so the menu opened by the
			// following click can be placed near the finger; returning false lets the click still
			// be delivered.
			file.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Setting.MouseX = (int) event.getRawX();
						Setting.MouseY = (int) event.getRawY();
					}
					return false;
				}
			});

			LinearLayout history = (LinearLayout) findViewById(R.id.history);
			history.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					switchConfigTab();
					activeWindow.getWindowIE().ShowHistoryMenu();
				}
			});
			history.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Setting.MouseX = (int) event.getRawX();
						Setting.MouseY = (int) event.getRawY();
					}
					return false;
				}
			});

			LinearLayout favorate = (LinearLayout) findViewById(R.id.favorate);
			favorate.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					switchConfigTab();
					activeWindow.getWindowIE().ShowFavorateMenu();
				}
			});
			favorate.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Setting.MouseX = (int) event.getRawX();
						Setting.MouseY = (int) event.getRawY();
					}
					return false;
				}
			});

			LinearLayout tool = (LinearLayout) findViewById(R.id.tool);
			tool.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					switchConfigTab();
					activeWindow.getWindowIE().ShowToolMenu();
				}
			});
			tool.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Setting.MouseX = (int) event.getRawX();
						Setting.MouseY = (int) event.getRawY();
					}
					return false;
				}
			});
			ImageView classic = (ImageView) findViewById(R.id.classic);
			// The button shows the style the user would switch to, not the current one.
			if (!Setting.IsIEStyle(mContext))
				classic.setImageResource(R.drawable.classic);
			else
				classic.setImageResource(R.drawable.simple);
			classic.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					new CommonDialog(BrowserMain.this).setTitle(Setting.GetText(BrowserMain.this, "Alarm"))
							.setMessage("您确定要切换到" + (Setting.IsIEStyle(BrowserMain.this) ? "简洁" : "经典") + "界面风格吗？")
							.setIconId(R.drawable.icon_question)
							.setPositiveButton(Setting.GetText(BrowserMain.this, "Confirm"), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// The style flag is flipped and the activity restarted with
									// its own intent, because the label bar type is chosen only
									// when it is first created.
									Setting.setIEStyle(BrowserMain.this, !Setting.IsIEStyle(BrowserMain.this));
									Intent intent = getIntent();
									finish();
									startActivity(intent);
								}
							}).setNegativeButton(Setting.GetText(BrowserMain.this, "Cancel"), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									setResult(RESULT_CANCELED);
									dialog.cancel();
									switchConfigTab();

								}
							}).show();
				}
			});

			// Re-fits every browser window to the new screen. A width equal to either screen
			// dimension counts as maximised, so a full-width portrait window stays full screen
			// after rotation: e.g. 720 wide on a portrait screen matches the new ScreenHeight of
			// 720 in landscape. Other windows are inset by int50 on each side.
			for (int i = 0; i < al.getChildCount(); i++)
			{
				if (al.getChildAt(i).getTag() != null
						&& al.getChildAt(i).getTag().toString().startsWith("Wnd_"))
				{
					BaseWindow c = (BaseWindow) al.getChildAt(i);
					Setting.Rect rt = Setting.GetRect(c);
					c.AdjustPosition(rt.width == Setting.ScreenWidth || rt.width == Setting.ScreenHeight ? new AbsoluteLayout.LayoutParams(
							Setting.ScreenWidth, Setting.ScreenHeight, 0, 0) : new AbsoluteLayout.LayoutParams(
							Setting.ScreenWidth - padding * 2, Setting.ScreenHeight - padding * 2, padding, padding));
				}
			}
			
			// The recommendation bar, if shown, is moved to the new bottom edge using the same
			// geometry as addAppRecommendBar.
			if (appRecommendBar != null)
			{
				int arbHeight = Setting.Ratio(100);
				appRecommendBar.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.ScreenWidth + Setting.int5, arbHeight,
						0 - Setting.int5, Setting.ScreenHeight
						- arbHeight));
				appRecommendBar.setVisibility(arbHeight == 0 ? View.GONE : View.VISIBLE);
				appRecommendBar.bringToFront();
			}
			// The label bar already exists at this point, so initLabelBar only repositions it;
			// bringing it to the front keeps it above the re-fitted windows.
			initLabelBar(measureLabelBar());
			mLabelBar.bringToFront();
			CloseMenu();
		} catch (Exception ex)
		{
		}
	}

	/**
	 * Together with runnableAdHide, removes the recommendation bar 15 seconds after
	 * addAppRecommendBar shows it.
	 */
	private Handler handlerAdHide = new Handler();
	private Runnable runnableAdHide = new Runnable()
	{
		@Override
		public void run()
		{
			if (appRecommendBar != null)
			{
				al.removeView(appRecommendBar);
				appRecommendBar = null;
			}
		}
	};

	/**
	 * Runs 10 seconds after the first layout via runnableAdShow. The bar spans the screen at the
	 * bottom, int5 px wider than the screen and shifted left by int5, so it overhangs the left
	 * edge; e.g. with Ratio(100) = 100 on a 1280-high screen it sits at y = 1180.
	 */
	private void addAppRecommendBar()
	{
		int arbHeight = Setting.Ratio(100);
		appRecommendBar = new LinearLayout(this);
		appRecommendBar.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		al.addView(appRecommendBar,
				new AbsoluteLayout.LayoutParams(Setting.ScreenWidth + Setting.int5, arbHeight, 0 - Setting.int5, Setting.ScreenHeight
						- arbHeight));
		// 插入界面广告
		AdControl.ShowInterAd(this, appRecommendBar);
		// A ratio of 0 would give a zero-height bar, so it is hidden instead.
		appRecommendBar.setVisibility(arbHeight == 0 ? View.GONE : View.VISIBLE);
		appRecommendBar.bringToFront();
		// The label bar is raised again so the ad does not cover it.
		mLabelBar.bringToFront();
		// 启动定时器
		handlerAdHide.postDelayed(runnableAdHide, 15000);
	}

	/**
	 * 初始化topmenu 避免代码重复
	 */
	private void inittopmenu() {
		RelativeLayout.LayoutParams topparams = new RelativeLayout.LayoutParams(540, 530);
		topparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topparams.rightMargin = 10;
		topparams.bottomMargin = 20;
		
		mTopMenu = new TopMenu(this);
		mTopMenu.setOperationCallBack(this);
		root.addView(mTopMenu, topparams);
	}

	/**
	 * True when some child of al has a tag exactly equal to Setting.GetWindowName(name).
	 */
	private boolean IsWindowCreated(String name)
	{
		boolean result = false;
		String s = Setting.GetWindowName(name);
		for (int i = 0; i < al.getChildCount(); i++)
		{
			if (al.getChildAt(i).getTag() != null && al.getChildAt(i).getTag().toString().equals(s))
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Removes every child of al whose tag, up to the first "|", equals
	 * Setting.GetWindowName(name). Browser windows whose tag starts with "Wnd_" first hide the
	 * soft keyboard and fire their close event.
	 */
	public void CloseWindow(String name)
	{
		String s = Setting.GetWindowName(name);
		String wndName;
		for (int i = 0; i < al.getChildCount(); i++)
		{
			if (al.getChildAt(i).getTag() != null)
			{
				wndName = al.getChildAt(i).getTag().toString();
				if (wndName.indexOf("|") != -1)
				{
					wndName = wndName.split("\\|")[0];
				}
				if (wndName.equals(s))
				{
					try
					{
						if (s.startsWith("Wnd_"))
						{
							showSoftInput(false);
							BaseWindow bw = (BaseWindow) al.getChildAt(i);
							bw.FireCloseWindows();
						}
						al.removeViewAt(i);
						// Stepping the index back after removal makes the loop inspect the child
						// that moved into this slot.
						i--;
					} catch (Exception ex)
					{
					}
				}
			}
		}
	}

	/**
	 * Acts on the view that currently has focus; with no focused view it does nothing.
	 */
	public void showSoftInput(boolean show)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		if (view != null)
		{
			if (show)
			{
				imm.showSoftInput(view, 0);
			} else
			{
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@SuppressWarnings("unused")
	private void CloseWindow(SuperWindow self, String name)
	{
		String s = Setting.GetWindowName(name);
		String wndName;
		for (int i = 0; i < al.getChildCount(); i++)
		{
			if (al.getChildAt(i).getTag() != null)
			{
				wndName = al.getChildAt(i).getTag().toString();
				if (wndName.indexOf("|") != -1)
				{
					wndName = wndName.split("\\|")[0];
				}
				if (wndName.equals(s))
				{
					try
					{
						self.FireCloseWindows();
						al.removeViewAt(i);
						i--;
					} catch (Exception ex)
					{
					}
				}
			}
		}
	}

	/**
	 * Walks every "Wnd_" child: the one whose name matches is shown and given para, and every
	 * other visible window is hidden. Returns the match, or null when none matches or showing it
	 * throws; windows after the match keep their visibility because the method returns at once.
	 */
	private BaseWindow ActiveWindow(String name, Object para)
	{
		String s = Setting.GetWindowName(name);
		String wndName;
		for (int i = 0; i < al.getChildCount(); i++)
		{
			if (al.getChildAt(i).getTag() != null)
			{
				wndName = al.getChildAt(i).getTag().toString();
				if (wndName.startsWith("Wnd_"))
				{
					if (wndName.indexOf("|") != -1)
					{
						wndName = wndName.split("\\|")[0];
					}
					BaseWindow c = (BaseWindow) al.getChildAt(i);
					if (wndName.equals(s))
					{
						try
						{
							c.ShowWindow(true);
							c.ProcessPara(para);
							return c;
						} catch (Exception ex)
						{
						}
					} else
					{
						if (c.getVisibility() == View.VISIBLE)
						{
							try
							{
								c.ShowWindow(false);
							} catch (Exception ex)
							{
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first child of al whose tag starts with name, or null. Browser window tags begin
	 * with "Wnd_", so a name such as "WindowsIE" matches only children whose tag begins with that
	 * text.
	 */
	public AbsoluteLayout GetWindow(String name)
	{
		String wndName;
		for (int i = 0; i < al.getChildCount(); i++)
		{
			if (al.getChildAt(i).getTag() != null)
			{
				wndName = al.getChildAt(i).getTag().toString();
				if (wndName.startsWith(name))
				{
					try
					{
						return (AbsoluteLayout) al.getChildAt(i);
					} catch (Exception ex)
					{
					}
				}
			}
		}
		return null;
	}

	public BaseWindow CreateBaseWindow(String name, String title, Object para)
	{
		return CreateBaseWindow(name, title, para, true);
	}

	/**
	 * Public entry always asks for a maximised window.
	 */
	public BaseWindow CreateWindow(String name, String title, Object para)
	{
		return CreateWindow(name, title, para, true);
	}

	/**
	 * Returns null without creating anything when GetWindow already finds a child for name;
	 * callers then look the window up themselves.
	 */
	private BaseWindow CreateWindow(String name, String title, Object para, boolean isMax)
	{
		if (GetWindow(name) != null)
			return null;
		else
			return CreateBaseWindow(name, title, para, isMax);
	}

	/**
	 * Opens url in a browser window without creating a label, unlike VisitUrlToLabel; errors are
	 * only printed.
	 */
	public void VisitUrl(Context context, String url)
	{
		try
		{
			activeWindow = CreateWindow("WindowsIE", "Internet Explorer", url);
			if (activeWindow == null)
				activeWindow = (BaseWindow) GetWindow("WindowsIE|Internet Explorer");
			if (activeWindow != null)
			{
				activeWindow.setVisibility(View.VISIBLE);
				activeWindow.ProcessPara(url);
			}

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 语音输入
	 */
	private void VoiceInput()
	{
		if (iatDialog == null)
		{
			iatDialog = new RecognizerDialog(this, "appid=YOUR_IFLYTEK_APPID");
			iatDialog.setListener(this);
		}
		isGetWord = false;
		showIatDialog();
	}

	/**
	 * Each show reapplies the engine and a 16 kHz sample rate before opening the dialog.
	 */
	public void showIatDialog()
	{
		String engine = "sms";
		iatDialog.setEngine(engine, "", null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		iatDialog.show();
	}

	@Override
	public void goHome()
	{
		activeWindow.getWindowIE().GoHome();
	}

	@Override
	public void VoiceControl()
	{
		VoiceInput();
	}

	@Override
	public void speakWeb()
	{
		if (activeWindow != null)
			activeWindow.getWindowIE().ReadAloud(true);
	}

	@Override
	public void stopspeak()
	{
		if (activeWindow != null)
			activeWindow.getWindowIE().StopRead();
	}

	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
	{
		if (!isGetWord)
		{
			isGetWord = true;
			StringBuilder builder = new StringBuilder();
			for (RecognizerResult recognizerResult : results)
			{
				builder.append(recognizerResult.text);
			}
			String res = builder.toString();
			res = res.replace("\r", "");
			res = res.replace("\n", "");
			if (activeWindow != null)
				voiceoperation(res);
		} else
		{
			return;
		}
	}

	/**
	 * Matches the phrase against fixed keywords in a set order and only the first hit acts, so a
	 * phrase containing both the GoForward and GoBack keywords only goes forward. The close
	 * keyword finishes the activity. Anything unmatched becomes a search: Chinese and ASCII commas
	 * and the Chinese full stop are turned into spaces, the text is URL-encoded and appended to
	 * Setting.AskRoot.
	 */
	private void voiceoperation(String res)
	{
		if (res.contains("前进"))
		{
			if (activeWindow != null)
				activeWindow.getWindowIE().GoForward();
		} else if (res.contains("后退"))
		{
			if (activeWindow != null)
				activeWindow.getWindowIE().GoBack();
		} else if (res.contains("收藏"))
		{
			if (activeWindow != null)
				activeWindow.getWindowIE().AddtoFavorate();
		} else if (res.contains("首页"))
		{
			if (activeWindow != null)
				activeWindow.getWindowIE().GoHome();
		} else if (res.contains("刷新"))
		{
			if (activeWindow != null)
				activeWindow.getWindowIE().RefreshIE();
		} else if (res.contains("主页"))
		{
			if (activeWindow != null)
				activeWindow.getWindowIE().SetHome();
		} else if (res.contains("关闭"))
		{
			finish();
		} else
		{
			String urlStr = res;
			String handleStr = res.replace("。", " ");
			handleStr = handleStr.replace("，", " ");
			handleStr = handleStr.replace(",", " ");
			urlStr = Setting.AskRoot + Setting.UrlEncode(handleStr);
			if (DEBUG)
			{
				Log.d(TAG, "-ask= " + urlStr + "-res=" + res + "-handleStr=" + handleStr);
			}
			// Unlike the keyword branches, this search path has no null check on activeWindow;
			// onResults only calls here when it is non-null.
			activeWindow.getWindowIE().VisitUrl(urlStr);
		}
	}

	/**
	 * The synthesizer player callbacks below need no handling here and are left empty.
	 */
	@Override
	public void onBufferPercent(int percent, int beginPos, int endPos)
	{

	}

	@Override
	public void onEnd(SpeechError speechError)
	{
	}

	@Override
	public void onPlayBegin()
	{

	}

	@Override
	public void onPlayPaused()
	{

	}

	@Override
	public void onPlayPercent(int percent, int beginPos, int endPos)
	{

	}

	@Override
	public void onPlayResumed()
	{

	}

	/**
	 * Top-menu callback that opens the active window's tool menu through showConfigTab.
	 */
	@Override
	public void edittab()
	{
		showConfigTab(true);
	}

	private void showConfigTab(boolean isShow)
	{
		activeWindow.getWindowIE().ShowToolMenu();
	}

	/**
	 * Toggles the tag list: hiding plays the slide-out animation, showing raises the panel above
	 * the other views in root.
	 */
	public void switchConfigTab()
	{
		if (taglistroot.getVisibility() == View.VISIBLE)
		{
			taglistroot.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			taglistroot.setVisibility(View.INVISIBLE);
		} else
		{
			taglistroot.setVisibility(View.VISIBLE);
			taglistroot.bringToFront();
		}
	}

	/**
	 * Dialog to add a voice tag: the name field is the spoken phrase and the site field the
	 * address, pre-filled with a default prefix. Empty input after trimming only shows a hint and
	 * leaves the dialog; valid input is stored and the list reloaded.
	 */
	private void showAddWebSiteDialogView(final Context context)
	{
		final CommonDialog builder = new CommonDialog(context);
		builder.setTitle(Setting.GetText(context, "AddTag"));

		View content = LayoutInflater.from(this).inflate(R.layout.tag_add, null);
		final EditText name = (EditText) content.findViewById(R.id.add_dialog_name);
		final EditText site = (EditText) content.findViewById(R.id.add_dialog_site);

		if (Setting.IsIEStyle(mContext))
			builder.setHeight(IE_TAG_DIALOG_HEIGHT);
		else
			builder.setHeight(UC_TAG_DIALOG_HEIGHT);
		builder.setView(content);

		site.setText(Setting.GetText(context, "DefHttpHead"));

		builder.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String voiceName = name.getText().toString().trim();
				String voiceOrder = site.getText().toString().trim();
				if (voiceName.length() < 1 || voiceOrder.length() < 1)
				{
					Setting.ShowHintMessage(mContext, Setting.GetText(mContext, "TagNull"));
				} else
				{
					SiteAddressBean siteAddress = new SiteAddressBean();
					siteAddress.mName = voiceName;
					siteAddress.mSiteAddress = voiceOrder;
					addWebSite(siteAddress);
					reInitorderlist();
				}
			}
		});
		builder.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.show();
	}

	/**
	 * Edit dialog pre-filled from the tapped row; confirming writes the same SiteAddressBean back
	 * through updateWebSite, keeping its id, then reloads the list.
	 */
	private void showEditWebSiteDialogView(final Context context, final SiteAddressBean siteAddress)
	{
		final CommonDialog builder = new CommonDialog(context);
		builder.setTitle(Setting.GetText(context, "EditTag"));

		View content = LayoutInflater.from(this).inflate(R.layout.tag_add, null);
		final EditText name = (EditText) content.findViewById(R.id.add_dialog_name);
		final EditText site = (EditText) content.findViewById(R.id.add_dialog_site);

		if (Setting.IsIEStyle(mContext))
			builder.setHeight(IE_TAG_DIALOG_HEIGHT);
		else
			builder.setHeight(UC_TAG_DIALOG_HEIGHT);
		builder.setView(content);

		name.setText(siteAddress.mName);
		site.setText(siteAddress.mSiteAddress);

		builder.setPositiveButton(Setting.GetText(context, "Edit"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String voiceName = name.getText().toString().trim();
				String voiceOrder = site.getText().toString().trim();
				if (voiceName.length() < 1 || voiceOrder.length() < 1)
				{
					Setting.ShowHintMessage(mContext, Setting.GetText(mContext, "TagNull"));
				} else
				{
					siteAddress.mName = voiceName;
					siteAddress.mSiteAddress = voiceOrder;
					updateWebSite(siteAddress);
					reInitorderlist();
				}
			}
		});
		builder.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.show();
	}

	/**
	 * Asks for confirmation, then deletes the tag by id and reloads the list.
	 */
	private void showDeleteWebSiteDialogView(Context context, final SiteAddressBean siteAddress)
	{
		final CommonDialog builder = new CommonDialog(context);
		builder.setTitle(Setting.GetText(context, "DeleteTag"));
		builder.setMessage(Setting.GetText(context, "TagDeleteHint"));

		builder.setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				deleteWebSite(siteAddress);
				reInitorderlist();
			}
		});
		builder.setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.show();
	}

	/**
	 * The id is not copied for a new tag, so VoiceTagBean keeps its default id and storage assigns
	 * the record.
	 */
	private void addWebSite(SiteAddressBean siteAddress)
	{
		Setting.addNewVoiceOrder(mContext, getVoiceTagBean(siteAddress, false));
	}

	private SiteAddressBean getSiteAddressBean(VoiceTagBean voiceTagBean)
	{
		SiteAddressBean siteAddressBean = new SiteAddressBean();
		siteAddressBean.mId = voiceTagBean.getId();
		siteAddressBean.mName = voiceTagBean.getVoice();
		siteAddressBean.mSiteAddress = voiceTagBean.getOrder();
		return siteAddressBean;
	}

	/**
	 * Converts the dialog model to a stored tag, always marking it as a user tag; isCopyId is true
	 * for update and delete so Setting can identify the existing record.
	 */
	private VoiceTagBean getVoiceTagBean(SiteAddressBean siteAddressBean, boolean isCopyId)
	{
		VoiceTagBean voiceTagBean = new VoiceTagBean();
		if (isCopyId)
		{
			voiceTagBean.setId(siteAddressBean.mId);
		}
		voiceTagBean.setVoice(siteAddressBean.mName);
		voiceTagBean.setOrder(siteAddressBean.mSiteAddress);
		voiceTagBean.setType(Constans.TYPE_USER);
		return voiceTagBean;
	}

	private void updateWebSite(SiteAddressBean siteAddress)
	{
		Setting.updateVoiceOrder(mContext, getVoiceTagBean(siteAddress, true));
	}

	private void deleteWebSite(SiteAddressBean siteAddress)
	{
		Setting.deleteVoiceOrder(mContext, getVoiceTagBean(siteAddress, true));
	}

	/**
	 * Binds orderlist rows; getItem and getItemId are not used for lookups, and row actions read
	 * orderlist by position instead.
	 */
	private class VoiceTagAdapter extends BaseAdapter
	{
		LayoutInflater layoutinflate;

		public VoiceTagAdapter(Context context)
		{
			layoutinflate = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return orderlist.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			VoiceHolder holder;

			// Views are recycled through the VoiceHolder stored in the row's tag, so findViewById
			// runs only when a row is first inflated.
			if (convertView == null)
			{
				convertView = layoutinflate.inflate(R.layout.tag_list_adapter, null);
				holder = new VoiceHolder();
				holder.voice = (TextView) convertView.findViewById(R.id.voice);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				holder.edit = (ImageView) convertView.findViewById(R.id.edit);
				holder.line = convertView.findViewById(R.id.line);

				convertView.setTag(holder);
			} else
			{
				holder = (VoiceHolder) convertView.getTag();
			}
			// The separator line is shown under every row except the last.
			if (position != orderlist.size() - 1)
			{
				holder.line.setVisibility(View.VISIBLE);
			} else
			{
				holder.line.setVisibility(View.GONE);
			}
			holder.voice.setText(orderlist.get(position).getVoice());

			// Listeners are replaced on every bind so a recycled row acts on its current position
			// rather than the one it was first built for.
			holder.delete.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					VoiceTagBean voiceTagBean = orderlist.get(position);
					SiteAddressBean siteAddress = getSiteAddressBean(voiceTagBean);

					showDeleteWebSiteDialogView(BrowserMain.this, siteAddress);
				}
			});

			holder.edit.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					VoiceTagBean voiceTagBean = orderlist.get(position);
					SiteAddressBean siteAddress = getSiteAddressBean(voiceTagBean);

					showEditWebSiteDialogView(BrowserMain.this, siteAddress);
				}
			});

			return convertView;
		}

		private class VoiceHolder
		{
			TextView voice;
			View line;
			ImageView delete;
			ImageView edit;
		}
	}

	/**
	 * Form model shared by the add, edit and delete dialogs; mId is meaningful only for tags
	 * loaded from storage.
	 */
	private class SiteAddressBean
	{
		private int mId;
		private String mName;
		private String mOtherName;
		private String mSiteAddress;
	}

	@Override
	public void onClick(View v)
	{
		// Any click first dismisses open menu panels.
		CloseMenu();

		// The id checks run in order, and the help-related fields used further down are set only
		// on first launch, so those branches are reached only when earlier ids do not match.
		if (v.getId() == close.getId())
		{
			if (taglistroot != null && taglistroot.getVisibility() == View.VISIBLE)
			{
				taglistroot.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				taglistroot.setVisibility(View.INVISIBLE);
			}

		} else if (v.getId() == topAdd.getId())
		{
			showAddWebSiteDialogView(this);
		} else if (v.getId() == taglistroot.getId())
		{
			if (taglistroot != null && taglistroot.getVisibility() == View.VISIBLE)
			{
				taglistroot.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				taglistroot.setVisibility(View.INVISIBLE);
			}
			// 点阴影关闭标签编辑
		} else if (v.getId() == tagroot.getId())
		{
			if (taglistroot != null && taglistroot.getVisibility() == View.VISIBLE)
			{
				taglistroot.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				taglistroot.setVisibility(View.INVISIBLE);
			}
		} else if (v.getId() == R.id.ok)
		{
			// The help text advances 1 to 2 to 3; on the third press the first-launch flag is
			// cleared and the overlay slides out, so AdjustPosition no longer adds it on later
			// runs.
			if (help_index == 1)
			{
				help_index++;
				helptext.setText(R.string.help2);
			} else if (help_index == 2)
			{
				help_index++;
				helptext.setText(R.string.help3);
			} else if (help_index == 3)
			{
				// 如果是第一次启动
				if (is_first)
				{
					PreferenceUtil.setFirst(BrowserMain.this, false);
				}
				helproot.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
				helproot.setVisibility(View.GONE);
			}
		} else if (v.getId() == helpbg.getId())
		{
		} else
		{
		}
	}

	/**
	 * Creates the label bar once, choosing LabelBar for IE style or UCLabelBar otherwise; the UC
	 * bar always spans the screen width at (0, 0). Later calls only reposition the existing bar,
	 * which is why switching style restarts the activity.
	 */
	private void initLabelBar(Setting.Rect rcLabel)
	{
		if (mLabelBar == null)
		{
			if (Setting.IsIEStyle(mContext))
				mLabelBar = new LabelBar(mContext,
						new AbsoluteLayout.LayoutParams(rcLabel.width, rcLabel.height,
								rcLabel.left, rcLabel.top));
			else
				mLabelBar = new UCLabelBar(mContext, new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, rcLabel.height, 0,
						0));
			mLabelBar.setOnAddButtonClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Adding a tab detaches the current window from al, since only the active
					// window is kept attached, then opens the home page in a new labelled window.
					if (verifyLabelAdd())
					{
						// 解除当前窗体与界面的引用
						al.removeView(activeWindow);
						// 新建页面窗口
						VisitUrlToLabel(mContext, Setting.GetUrl(BrowserMain.this, "browser_home.aspx"));
					}
				}
			});
			mLabelBar.setOnTabButtonClickListener(new EventPool().new OperateEventListener()
			{
				@Override
				public void Operate(EventPool.OperateEvent event)
				{
					// Tapping the already active tab does nothing; any other tab is switched to.
					LabelBean lb = (LabelBean) mLabelBean.get((String) event.getPara());
					if (lb.bw != activeWindow)
					{
						switchLabel((String) event.getPara());
					}
				}
			});
			mLabelBar.setOnCloseClickListener(new EventPool().new OperateEventListener()
			{
				@Override
				public void Operate(EventPool.OperateEvent event)
				{
					// Closing from the tab's close button skips the confirmation dialog that the
					// back key shows.
					closeLabel((String) event.getPara(), false);
				}
			});
			mLabelBar.setBrowserMain(this);
			mLabelBar.getLabelBarView().setFocusable(true);
			// Touching the label bar dismisses menus; returning false lets the bar still handle
			// the touch.
			mLabelBar.getLabelBarView().setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					DesktopClick();
					return false;
				}
			});
		} else
		{
			mLabelBar.AdjustPosition(new AbsoluteLayout.LayoutParams(Setting.IsIEStyle(this) ? rcLabel.width
					: Setting.ScreenWidth, rcLabel.height, Setting.IsIEStyle(this) ? rcLabel.left : 0, Setting.IsIEStyle(this) ? rcLabel.top
					: 0));
		}
	}

	/**
	 * A random six-character key gives the label name "tab_name_" plus key and its wndName
	 * "tab_tag_" plus key, with the default icon and title until the page reports its own.
	 */
	private LabelBean getDefaultLabelBean(BaseWindow bw)
	{
		String key = Setting.GenerateCheckCode(6);
		if (DEBUG)
		{
			Log.e(TAG, ("-GenerateCheckCode=" + key));
		}
		LabelBean lb = new LabelBean(bw, this.mLabelBar, "tab_name_" + key, "def_http_icon",
				Setting.GetText(mContext, "LabelDefTitle"), "tab_tag_" + key);
		return lb;
	}

	/**
	 * 重载系统的back键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// 拦截系统back键
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Only ACTION_DOWN is intercepted; the matching key-up events fall through to super.
			switch (event.getKeyCode())
			{
				// The menu key toggles the tag list instead of opening a system menu.
				case KeyEvent.KEYCODE_MENU:
					CloseMenu();
					switchConfigTab();
					return true;
				// Back hides the tag list if it is open; otherwise it navigates back in the page
				// history, and only when there is none does it close the current label with
				// confirmation.
				case KeyEvent.KEYCODE_BACK:
					CloseMenu();
					if (taglistroot.getVisibility() == View.VISIBLE)
					{
						// 退出编辑标签模式
						this.switchConfigTab();
					} else
					{
						if (!activeWindow.getWindowIE().GoBack())
						{
							this.closeLabel(this.getLabelBean(this.activeWindow).wndName, true);
						}
					}
					return true;
				// Home is consumed after closing menus.
				case KeyEvent.KEYCODE_HOME:
					CloseMenu();
					return true;
				default:
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void showExitDialog()
	{
		new CommonDialog(this).setTitle(Setting.GetText(this, "Alarm")).setMessage("您确定要现在退出魔伴浏览器吗？")
				.setIconId(R.drawable.icon_question).setPositiveButton(Setting.GetText(this, "Confirm"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						finish();
					}
				}).setNegativeButton(Setting.GetText(this, "Cancel"), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						setResult(RESULT_CANCELED);
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * With one label or fewer the label is never removed: a second back within two seconds
	 * finishes the activity. The elapsed seconds use integer division, so 1999 ms gives 1 and
	 * exits while 2500 ms gives 2 and only shows the hint. lastBackTime is updated on every call.
	 */
	private void closeLabel(final String wndName, boolean needShowConfirmDialog)
	{
		if (mLabelBean.size() <= 1)
		{
			if ((System.currentTimeMillis() - lastBackTime) / 1000 < 2)
			{
				finish();
			} else
			{
				ToastUtils.showToast(this, Toast.LENGTH_SHORT, getString(R.string.back_again), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 100);
			}
			lastBackTime = System.currentTimeMillis();
		} else if (needShowConfirmDialog)
		{
			new CommonDialog(this).setTitle(Setting.GetText(this, "Alarm")).setMessage(Setting.GetText(mContext, "CloseLabel"))
					.setIconId(R.drawable.icon_question)
					.setPositiveButton(Setting.GetText(this, "Confirm"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							removeLabel(wndName);
						}
					}).setNegativeButton(Setting.GetText(this, "Cancel"), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							setResult(RESULT_CANCELED);
							dialog.cancel();
						}
					}).show();
		} else
		{
			removeLabel(wndName);
		}
	}

	/**
	 * Closes the active window's label with confirmation; getLabelBean must find a label for
	 * activeWindow.
	 */
	public void close()
	{
		closeLabel(getLabelBean(activeWindow).wndName, true);
	}

	/**
	 * Computes where the label bar goes. For UC style both branches of IsShowMaxWnd give the same
	 * rect, int6 in from each side just below the title bar. For IE style it is right-aligned 8 px
	 * from the edge at IE_LABELBAR_TOP when windows are maximised, otherwise 50 px narrower and 20
	 * px shorter at (50, 50).
	 */
	private Setting.Rect measureLabelBar()
	{
		Setting.Rect rc = null;
		if (!Setting.IsIEStyle(mContext))
		{
			rc = Setting.IsShowMaxWnd ? Setting.GetRect(new AbsoluteLayout.LayoutParams(Setting.ScreenWidth - (Setting.int6 * 2),
					LabelBar.UC_LABELBAR_HEIGHT, Setting.int6, (Setting.TitleBarHeight))) : Setting
							.GetRect(new AbsoluteLayout.LayoutParams(Setting.ScreenWidth - (Setting.int6 * 2),
									LabelBar.UC_LABELBAR_HEIGHT, Setting.int6, Setting.TitleBarHeight));
		} else
		{
			int padding = 50;
			rc = Setting.IsShowMaxWnd ? Setting.GetRect(new AbsoluteLayout.LayoutParams(LabelBar.IE_LABELBAR_WIDTH,
					LabelBar.IE_LABELBAR_HEIGHT, Setting.ScreenWidth - LabelBar.IE_LABELBAR_WIDTH - 8,
					LabelBar.IE_LABELBAR_TOP)) : Setting.GetRect(new AbsoluteLayout.LayoutParams(LabelBar.IE_LABELBAR_WIDTH
							- padding, LabelBar.IE_LABELBAR_HEIGHT - 20,
							padding, padding));
		}
		return rc;
	}

	/**
	 * Caps the number of open labels at 15; at 15 or more a hint is shown and false returned.
	 */
	private boolean verifyLabelAdd()
	{
		boolean sign = true;
		if (mLabelBean.size() >= 15)
		{
			Setting.ShowMessage(mContext, Setting.GetText(mContext, "MaxHint"));
			sign = false;
		}
		return sign;
	}

	/**
	 * Swaps the shown window: the current one is detached from al and the selected label's window
	 * attached, so each window stays alive only through its LabelBean while hidden. The label bar
	 * highlights "TabButton_" plus the label name, the top menu's sound state is reset and the bar
	 * is raised above the new window.
	 */
	private void switchLabel(String wndName)
	{
		LabelBean lb = (LabelBean) mLabelBean.get(wndName);
		al.removeView(activeWindow);
		al.addView(lb.bw);
		activeWindow = lb.bw;
		mLabelBar.SwitchTo("TabButton_" + lb.Name);
		mTopMenu.switchsoundstate(true);
		this.showLabelBar(true);
		mLabelBar.bringToFront();
	}

	/**
	 * Picks the neighbour to show before removing: the previous label when closing the last one,
	 * otherwise the next. With labels A, B, C, closing C switches to B and closing A also switches
	 * to B. closeLabel calls this only with two or more labels, so index - 1 is valid when index
	 * is the last position.
	 */
	private void removeLabel(String wndName)
	{
		int size = mLabelBean.size();
		int index = mLabelBean.getIndex(wndName);
		String nextWndName;
		if (index >= 0)
		{
			if (index == size - 1)
			{
				nextWndName = ((LabelBean) mLabelBean.get(index - 1)).wndName;
				// The label is removed before switching so switchLabel detaches the closed window,
				// which is still activeWindow, from al.
				this.removeLabelItem((LabelBean) mLabelBean.get(wndName));
				switchLabel(nextWndName);
			} else
			{
				nextWndName = ((LabelBean) mLabelBean.get(index + 1)).wndName;
				this.removeLabelItem((LabelBean) mLabelBean.get(wndName));
				switchLabel(nextWndName);
			}
		}
	}

	public void showLabelBar(boolean isShow)
	{
		if (isShow)
		{
			mLabelBar.getLabelBarView().setVisibility(View.VISIBLE);
		} else
		{
			mLabelBar.getLabelBarView().setVisibility(View.GONE);
		}
		mLabelBar.getLabelBarView().bringToFront();
	}

	/**
	 * Linear search by window identity; returns null when no label owns bw.
	 */
	private LabelBean getLabelBean(BaseWindow bw)
	{
		LabelBean lb = null;
		for (int i = 0; i < mLabelBean.size(); i++)
		{
			LabelBean lbTemp = (LabelBean) mLabelBean.get(i);
			if (bw == lbTemp.bw)
			{
				lb = lbTemp;
				break;
			}
		}
		return lb;
	}

	/**
	 * Binds the label to its window first so the page can push title and icon updates, then
	 * records it under wndName and adds the tab.
	 */
	private void addLabelItem(LabelBean lb)
	{
		lb.bw.getWindowIE().bindLabelBean(lb);
		mLabelBean.put(lb.wndName, lb);
		mLabelBar.addTab(lb);
		mLabelBar.bringToFront();
	}

	private void removeLabelItem(LabelBean lb)
	{
		mLabelBean.remove(lb.wndName);
		mLabelBar.removeTab(lb);
	}

	/**
	 * Opens url in a new labelled window: the current window is detached first, the new one bound
	 * to this activity, loaded with url, registered as a label and made active. Errors are only
	 * printed, leaving no window attached.
	 */
	public void VisitUrlToLabel(Context context, String url)
	{
		al.removeView(activeWindow);
		try
		{
			activeWindow = CreateWindow("WindowsIE", "Internet Explorer", url);
			if (activeWindow == null)
				activeWindow = (BaseWindow) GetWindow("WindowsIE|Internet Explorer");
			if (activeWindow != null)
			{
				activeWindow.getWindowIE().bindBrowserMain(this);
				activeWindow.setVisibility(View.VISIBLE);
				activeWindow.ProcessPara(url);

				LabelBean lb = getDefaultLabelBean(activeWindow);
				this.addLabelItem(lb);
				this.switchLabel(lb.wndName);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Tab data that also carries its browser window and label bar so page title and icon changes
	 * reach the tab.
	 */
	public static class LabelBean extends TabPage.TabButtonData
	{

		public BaseWindow bw;
		public LabelControl lc;

		// lock is used in thread
		private static Object lock = new Object();

		public LabelBean(BaseWindow bw, LabelControl lc, String name, String iconName, String title, String wndName)
		{
			super(name, iconName, title, wndName);
			this.bw = bw;
			this.lc = lc;
		}

		public void setTitle(String title)
		{
			synchronized (lock)
			{
				this.lc.setLabelTitle(this, title);
			}
		}

		public void setIcon(Bitmap bitmap)
		{
			synchronized (lock)
			{
				this.lc.setLabelIcon(this, bitmap);
			}
		}
	}
	
	/**
	 * Message 0 carries a download URL: a full-workspace progress bar downloads it to
	 * MobileBrowser.apk in the cache directory and is added on top of al. Messages with another
	 * what or a null obj are ignored.
	 */
	private Handler updateFinish = new Handler()
	{

		public void dispatchMessage(Message msg)
		{
			if (msg.what == 0)
			{
				if (msg.obj != null)
				{
					File cacheDir = mContext.getCacheDir();
					String orgDescPath = cacheDir.getAbsolutePath() + "/" + "MobileBrowser.apk";
					DownloadProcessBar dpb = new DownloadProcessBar(BrowserMain.this, (String) msg.obj,
							orgDescPath,
							new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, Setting.WorkSpaceHeight,
									0, 0));
					dpb.setTag("DownloadProcessBar");
					dpb.setOnDownloadCompleteListener(new EventPool().new OperateEventListener()
					{
						public void Operate(EventPool.OperateEvent event)
						{
							// The completion parameter is either the downloaded file path or
							// "CloseEvent" when the bar was closed; the bar is closed in both
							// cases and installation runs only for a real path.
							final String apkPath = event.getPara().toString();
							CloseWindow("DownloadProcessBar");
							if (!apkPath.equals("CloseEvent"))
							{
								// 下载完成后，自动安装APK
								Execute.InstallAPK(BrowserMain.this, apkPath);
							}
						}
					});
					al.addView(dpb);
					dpb.bringToFront();
				}
			}
		};
	};

	
	/**
	 * Posts runnableAdShow 10 seconds after the first layout; onDestroy cancels it.
	 */
	private Handler adHandler = new Handler();

	private Runnable runnableAdShow = new Runnable()
	{
		@Override
		public void run()
		{
			addAppRecommendBar();
		}
	};

}
