/*
 * Holds the browser's process-wide state in static fields, with the helpers that read and write
 * it. InitSettingPara must run first: it fills the screen sizes, the scaled design sizes and the
 * paths from the display and the shared preferences, and the derived heights, menu checks and URLs
 * depend on that order. GetConfig and SetConfig keep every setting as a string in one private
 * preferences file. The view helpers place children in an AbsoluteLayout at pixel positions, and
 * the voice order helpers open, use and close a local SQLite table on each call.
 */
package com.ralbetro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbetro.bean.VoiceTagBean;
import com.ralbetro.control.BaseWindow;
import com.ralbetro.control.CommonDialog;
import com.ralbetro.control.CustomCheckBox;
import com.ralbetro.control.TextEditView;
import com.ralbetro.control.WindowButton;
import com.ralbetro.mobiletool.ToastUtils;
import com.ralbetro.mobiletool.WebService;
import com.ralbetro.util.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Settings, sizes and helpers shared by the whole browser.
 */
public class Setting {
	// Screen sizes in pixels
	public static int ScreenWidth;
	public static int ScreenHeight;
	public static int StatusBarHeight;
	/**
	 * ScreenHeight less StatusBarHeight, kept up to date by ReSet.
	 */
	public static int WindowHeight;
	/**
	 * WindowHeight less AppBarHeight, kept up to date by ReSet.
	 */
	public static int WorkSpaceHeight;
	public static int AppBarHeight;
	public static int TitleBarHeight;
	// Where the last touch was, to place menus there
	public static int MouseX;
	public static int MouseY;

	// Design sizes scaled to this screen, 0 until InitSettingPara
	public static int int3, int4, int5, int6, int9, int10, int12, int15, int16, int18, int20, int24, int30, int40,
			int45, int50, int60, int70, int80, int100, int160, int300;

	public static boolean IsPlaySystemSound = true;
	public static boolean IsShowMaxWnd = true;
	/**
	 * Mirrors the IsUseCustomBack config key; CopyDesktopBg sets both together.
	 */
	public static boolean IsUseCustomBack;
	public static boolean IsAlarmHelp;
	/**
	 * True when the default locale's language is en; it picks the default voice speaker.
	 */
	public static boolean IsEnglish;

	/**
	 * Base URL of the web service pages, taken from the WebRoot config key or else the WebRoot
	 * string resource. GetUrl, AskRoot and the update download all prefix it.
	 */
	public static String WebRoot = "";
	public static String AskRoot = "";
	public static String SDCardDir = "";
	public static String DownloadDir = "";
	public static String CurrentAppPath = "";
	/**
	 * Path of the chosen vertical desktop picture; after CopyDesktopBg it names the copy in the
	 * app's own files.
	 */
	public static String DesktopVerticalBgImg = "";
	public static String DesktopHorizontalBgImg = "";

	// The layout was designed for a screen 720 pixels wide at 320 dpi
	private static final float DESIGN_WIDTH = 720f;

	/**
	 * Names of the checked menu items; setMenuStatus keeps one per group. A HashSet ignores
	 * duplicates, so adding a name that is already checked changes nothing.
	 */
	private static HashSet<String> CheckedMenus = new HashSet<String>();

	/**
	 * Edges of a view in its AbsoluteLayout, in pixels; right is left + width and bottom is top +
	 * height.
	 */
	public static class Rect {
		public int left;
		public int top;
		public int width;
		public int height;
		public int right;
		public int bottom;
	}

	public static void InitSettingPara(Context context) {
		// Reads the full screen size from the context, then scales each design size with Ratio. At
		// 1080 x 1920, int30 is 45, int6 is 9 and int3 rounds 4.5 up to 5, so TitleBarHeight is 9
		// + 45 + 5 = 59.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;

		int3 = Ratio(3);
		int4 = Ratio(4);
		int5 = Ratio(5);
		int6 = Ratio(6);
		int9 = Ratio(9);
		int10 = Ratio(10);
		int12 = Ratio(12);
		int15 = Ratio(15);
		int16 = Ratio(16);
		int18 = Ratio(18);
		int20 = Ratio(20);
		int24 = Ratio(24);
		int30 = Ratio(30);
		int40 = Ratio(40);
		int45 = Ratio(45);
		int50 = Ratio(50);
		int60 = Ratio(60);
		int70 = Ratio(70);
		int80 = Ratio(80);
		int100 = Ratio(100);
		int160 = Ratio(160);
		int300 = Ratio(300);
		TitleBarHeight = int6 + int30 + int3;
		// StatusBarHeight must be loaded before ReSet, which subtracts it; an unset or non-numeric
		// value counts as 0.
		StatusBarHeight = parseInt(GetConfig(context, "StatusBarHeight", "0"));
		ReSet(context);

		// IsEnglish must be known before the next lines, since it picks the default speaker.
		IsEnglish = Locale.getDefault().getLanguage().equals("en");
		CheckedMenus.clear();
		// The speaker is stored bare and checked as "voice_" plus its name, to match the menu
		// names.
		CheckedMenus.add("voice_" + GetConfig(context, "VoiceSpeaker", IsEnglish ? "mary" : "vixq"));
		CheckedMenus.add(GetConfig(context, "BgMusicSetting", "NoBgMusicSetting"));
		// Flags are kept as strings, and anything but "true" reads as false.
		IsAlarmHelp = GetConfig(context, "AlarmHelp", "false").equals("true");
		IsUseCustomBack = GetConfig(context, "IsUseCustomBack", "false").equals("true");
		DesktopVerticalBgImg = GetConfig(context, "DesktopVerticalBgImg", "");
		DesktopHorizontalBgImg = GetConfig(context, "DesktopHorizontalBgImg", "");

		// All app folders sit under the external storage root. DownloadDir is only created when
		// getDirs is called for it.
		SDCardDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		CurrentAppPath = SDCardDir + "ralbetro/";
		DownloadDir = CurrentAppPath + "Download/";
		// The stored value wins over the built-in resource. AskRoot is built from whichever value
		// was chosen, so it must come after.
		WebRoot = GetConfig(context, "WebRoot", context.getString(R.string.WebRoot));
		AskRoot = WebRoot + "ask.aspx?q=";
	}

	/**
	 * Works the heights out again, e.g. once the status bar is measured.
	 */
	public static void ReSet(Context context) {
		// AppBarHeight is taken as it stands at call time and is 0 until something sets it. Call
		// this again whenever that value or StatusBarHeight changes.
		WindowHeight = ScreenHeight - StatusBarHeight;
		WorkSpaceHeight = WindowHeight - AppBarHeight;
	}

	public static void GetRealScreenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Real metrics include the system bars, so the size can be larger than InitSettingPara's.
		// WindowHeight and WorkSpaceHeight keep their old values until ReSet runs.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
	}

	public static void GetScreenSizeInfo(Activity activity) {
		// Reloads the stored status bar height and works out the heights again.
		StatusBarHeight = parseInt(GetConfig(activity, "StatusBarHeight", "0"));
		ReSet(activity);
	}

	/**
	 * Scales a design size to this screen. It needs no activity, so static fields may use it.
	 */
	public static int Ratio(int size) {
		// Uses the system's metrics and the shorter side, so the scale is the same in either
		// orientation. At 1080 pixels, Ratio(30) = round(30 * 1080 / 720) = 45.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return Math.round(size * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH);
	}

	/**
	 * Scales a design text size (sp) to this screen.
	 */
	public static int RatioFont(int size) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Divides the shorter side by 360 dp of width. At 1080 pixels and density 3, RatioFont(30)
		// = round(30 * 1080 / (360 * 3)) = 30, so the size only grows on screens wider than 360
		// dp.
		return Math.round(size * Math.min(dm.widthPixels, dm.heightPixels) / (DESIGN_WIDTH / 2 * dm.density));
	}

	public static Rect GetRect(ViewGroup.LayoutParams params) {
		// The params must be AbsoluteLayout's, or the cast throws. For example, lp.x 10 with width
		// 100 gives right 110.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) params;
		Rect rc = new Rect();
		rc.left = lp.x;
		rc.top = lp.y;
		rc.width = lp.width;
		rc.height = lp.height;
		rc.right = lp.x + lp.width;
		rc.bottom = lp.y + lp.height;
		return rc;
	}

	public static Rect GetRect(View view) {
		return GetRect(view.getLayoutParams());
	}

	public static AbsoluteLayout.LayoutParams CreateLayoutParams(int x, int y, int width, int height) {
		// Reorders the arguments into AbsoluteLayout's width, height, x, y.
		return new AbsoluteLayout.LayoutParams(width, height, x, y);
	}

	public static ImageView AddImageView(Context context, ViewGroup parent, int resId, int x, int y, int width, int height) {
		ImageView img = new ImageView(context);
		// A resId of 0 leaves the view without an image, as AddBackgroundView relies on.
		if (resId != 0)
			img.setImageResource(resId);
		// FIT_XY stretches the image to the given box without keeping its aspect.
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		parent.addView(img, CreateLayoutParams(x, y, width, height));
		return img;
	}

	public static ImageButton AddImageButton(Context context, ViewGroup parent, int resId, int x, int y, int width,
			int height) {
		ImageButton btn = new ImageButton(context);
		if (resId != 0)
			btn.setImageResource(resId);
		parent.addView(btn, CreateLayoutParams(x, y, width, height));
		return btn;
	}

	/**
	 * A plain view in the given colour resource, behind the others.
	 */
	public static ImageView AddBackgroundView(Context context, ViewGroup parent, int colorId, int x, int y, int width,
			int height) {
		ImageView img = AddImageView(context, parent, 0, x, y, width, height);
		img.setBackgroundColor(context.getResources().getColor(colorId));
		return img;
	}

	public static TextView AddTextView(Context context, ViewGroup parent, String text, int x, int y, int width, int height) {
		TextView txt = new TextView(context);
		txt.setText(text);
		parent.addView(txt, CreateLayoutParams(x, y, width, height));
		return txt;
	}

	public static EditText AddEditText(Context context, ViewGroup parent, String text, int x, int y, int width, int height) {
		EditText edit = new EditText(context);
		edit.setText(text);
		parent.addView(edit, CreateLayoutParams(x, y, width, height));
		return edit;
	}

	public static TextEditView AddTextEditView(Context context, ViewGroup parent, String labelTitle, String text,
			String hint, int labelWidth, int x, int y, int width, int height) {
		TextEditView view = new TextEditView(context, labelTitle, text, hint, labelWidth,
				CreateLayoutParams(x, y, width, height));
		parent.addView(view);
		return view;
	}

	/**
	 * The box is tagged "CheckBox" + name, as CheckBoxGroup expects.
	 */
	public static CheckBox AddCheckBox(Context context, ViewGroup parent, String text, String name, int x, int y,
			int width, int height) {
		CustomCheckBox cb = new CustomCheckBox(context);
		cb.setText(text);
		cb.setTag("CheckBox" + name);
		parent.addView(cb, CreateLayoutParams(x, y, width, height));
		return cb;
	}

	/**
	 * The button takes the width its text needs.
	 */
	public static WindowButton AddWindowButton(Context context, ViewGroup parent, int icon, String text, int x, int y) {
		WindowButton btn = new WindowButton(context, icon, text, new AbsoluteLayout.LayoutParams(0, Ratio(52), x, y));
		parent.addView(btn);
		return btn;
	}

	public static int GetTextViewWidth(Context context, String text, int fontSize) {
		Paint paint = new Paint();
		// The size is in sp and is converted to pixels with this screen's metrics; the width is
		// rounded up so the text fits.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize,
				context.getResources().getDisplayMetrics()));
		return (int) Math.ceil(paint.measureText(text));
	}

	public static int GetDrawableId(Context context, String name) {
		// Returns 0 when no drawable has that name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static Bitmap readBitMap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * The picture whose path is stored under key when that file exists, else the named drawable;
	 * either scaled to width x height.
	 */
	public static Bitmap GetBitmapFromConfig(Context context, String key, String drawableName, int width, int height) {
		String path = GetConfig(context, key, "");
		// An empty or missing path falls back to the drawable. That drawable must exist, since the
		// decoded picture is scaled directly.
		Bitmap bmp = !path.equals("") && new File(path).exists() ? BitmapFactory.decodeFile(path)
				: readBitMap(context, GetDrawableId(context, drawableName));
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

	public static String GetConfig(Context context, String key, String defValue) {
		// A missing key returns defValue.
		return context.getSharedPreferences(PreferenceUtil.PREFERNAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void SetConfig(Context context, String key, String value) {
		// commit writes synchronously on the calling thread before it returns.
		context.getSharedPreferences(PreferenceUtil.PREFERNAME, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	public static void SetConfig(Context context, String key, int value) {
		// Numbers are stored as text; read them back with parseInt.
		SetConfig(context, key, String.valueOf(value));
	}

	public static void SetConfig(Context context, String key, boolean value) {
		// Stored as "true" or "false", which the readers compare with equals("true").
		SetConfig(context, key, String.valueOf(value));
	}

	public static boolean IsIEStyle(Context context) {
		// Defaults to true when it was never set.
		return GetConfig(context, "IsIEStyle", "true").equals("true");
	}

	public static void setIEStyle(Context context, boolean isIEStyle) {
		SetConfig(context, "IsIEStyle", isIEStyle);
	}

	/**
	 * Marks selected as the chosen item of the comma separated menu group.
	 */
	public static void setMenuStatus(String group, String selected) {
		// For example, with group "a,b,c" and selected "b", a, b and c are removed and then b is
		// added, so only b of that group stays checked.
		CheckedMenus.removeAll(Arrays.asList(group.split(",")));
		CheckedMenus.add(selected);
	}

	public static boolean IsMenuChecked(String menuName) {
		return CheckedMenus.contains(menuName);
	}

	public static String GetText(Context context, String name) {
		// name must name a string resource; otherwise the identifier is 0 and getString throws.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public static void ShowMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void ShowHintMessage(Context context, String message) {
		// A long, centred toast, where ShowMessage gives the short default one.
		ToastUtils.showToast(context, Toast.LENGTH_LONG, message, Gravity.CENTER, 0);
	}

	public static BrowserMain GetLauncher(Context context) {
		// Only works when context is the BrowserMain activity; any other context makes the cast
		// throw.
		return (BrowserMain) context;
	}

	/**
	 * The window's name without the "_Para_..." of a window's content or the "|title" of a frame.
	 */
	public static String GetWindowName(String name) {
		// For example, "Note_Para_5" gives "Note" and "Frame|Home" gives "Frame". "_Para_" is cut
		// first, so anything after it goes too, a "|" included.
		if (name.indexOf("_Para_") != -1)
			name = name.substring(0, name.indexOf("_Para_"));
		if (name.indexOf("|") != -1)
			name = name.substring(0, name.indexOf("|"));
		return name;
	}

	/**
	 * Builds className(Context, AbsoluteLayout.LayoutParams), or returns null when it can't.
	 */
	public static Object createWindowInstance(Context context, String className, AbsoluteLayout.LayoutParams lp) {
		// Any failure ends in null, whether a missing class, no such constructor or a constructor
		// that throws, so callers must check for it.
		try {
			return Class.forName(className).getConstructor(Context.class, AbsoluteLayout.LayoutParams.class)
					.newInstance(context, lp);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Closes the window that holds the button.
	 */
	public static void CloseWindowInButton(Context context, View button) {
		// Walks up the parents to the first BaseWindow and closes it by its tag, which must be
		// set. With no such parent, nothing happens.
		for (ViewParent p = button.getParent(); p instanceof View; p = p.getParent()) {
			if (p instanceof BaseWindow) {
				GetLauncher(context).CloseWindow(((View) p).getTag().toString());
				return;
			}
		}
	}

	/**
	 * The first length characters of s, with tail added when s was longer.
	 */
	public static String Substring(String s, int length, String tail) {
		// For example, ("abcdef", 3, "...") gives "abc...". A string of length characters or fewer
		// comes back unchanged.
		return s.length() > length ? s.substring(0, length) + tail : s;
	}

	public static String GenerateCheckCode(int length) {
		// Each character is picked at random from 36 lower-case letters and digits; length 0 gives
		// an empty string.
		String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
		Random random = new Random();
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < length; i++)
			code.append(chars.charAt(random.nextInt(chars.length())));
		return code.toString();
	}

	public static String GetYMD() {
		// Gives eight digits, year then month then day. Locale.US keeps them ASCII digits whatever
		// the device locale.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/**
	 * The extension of the file a URL names, with its dot (".jpg"), or "".
	 */
	public static String GetFileExtNameFromUrl(String url) {
		String name = url.split("[?#]")[0];
		name = name.substring(name.lastIndexOf("/") + 1);
		return name.lastIndexOf(".") == -1 ? "" : name.substring(name.lastIndexOf("."));
	}

	public static String UrlEncode(String s) {
		try {
			// Spaces become + and non-ASCII characters become UTF-8 percent escapes.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	public static String DealNull(Object s) {
		// Turns null into "" and anything else into its toString.
		return s == null ? "" : s.toString();
	}

	/**
	 * 0 when s is not a number.
	 */
	public static int parseInt(String s) {
		try {
			// Trims first, so " 12 " gives 12. Null, empty, non-numeric or out-of-range text all
			// give 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Makes the folder when missing.
	 */
	public static String getDirs(String path) {
		// Returns path unchanged so it can be used inline, as Download does with DownloadDir plus
		// a file name.
		new File(path).mkdirs();
		return path;
	}

	public static void saveMyBitmap(Bitmap bmp, String path) throws IOException {
		// Makes the parent folders, writes a JPEG at quality 90 and closes the stream even when
		// compress throws.
		new File(path).getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(path);
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Copies the chosen vertical (1) or horizontal (2) background into the app's own files and
	 * records whether it is the user's own picture.
	 */
	public static void CopyDesktopBg(Context context, int type, boolean isCustom) {
		// Type 1 is vertical; any other value is treated as horizontal.
		File dest = new File(context.getFilesDir(), type == 1 ? "DesktopVerticalBg.jpg" : "DesktopHorizontalBg.jpg");
		try {
			// Reads from the path the static field holds now, so that field must already name the
			// chosen picture.
			saveMyBitmap(BitmapFactory.decodeFile(type == 1 ? DesktopVerticalBgImg : DesktopHorizontalBgImg),
					dest.getAbsolutePath());
		} catch (IOException e) {
			// On failure nothing changes: the fields and the config keep the old picture.
			return;
		}
		// Only after the copy succeeds do the field and the config point at the copy.
		if (type == 1)
			DesktopVerticalBgImg = dest.getAbsolutePath();
		else
			DesktopHorizontalBgImg = dest.getAbsolutePath();
		SetConfig(context, type == 1 ? "DesktopVerticalBgImg" : "DesktopHorizontalBgImg", dest.getAbsolutePath());
		IsUseCustomBack = isCustom;
		SetConfig(context, "IsUseCustomBack", isCustom);
	}

	public static String GetPhoneNumber(Context context) {
		try {
			// Any exception, and a null number, give "".
			return DealNull(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetDeviceInfo(Context context) {
		// Uses ScreenWidth and ScreenHeight, which read 0 before InitSettingPara has run.
		return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", " + ScreenWidth + "x"
				+ ScreenHeight;
	}

	public static boolean isWifiConnected(Context context) {
		// The network info is null on devices without wifi, which counts as not connected.
		NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	public static boolean hasInstalled(Context context, String packageName) {
		try {
			// NameNotFoundException when the package is absent gives the false answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Plays CurrentAppPath + name + ".mp3", when the sound package has put it there.
	 */
	public static void playSound(Context context, String name) {
		// A missing file plays nothing, and MediaPlayer.create returns null when it can't open the
		// file.
		File sound = new File(CurrentAppPath + name + ".mp3");
		if (sound.exists()) {
			MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(sound));
			if (player != null)
				player.start();
		}
	}

	public static String GetUrl(Context context, String page) {
		// The context is not used; page is appended to WebRoot as it stands at call time.
		return WebRoot + page;
	}

	/**
	 * Asks the web service for the newest version off the main thread; a higher number than
	 * currentVersion offers the update. The flags ask for a message when there is no newer version
	 * or no answer.
	 */
	public static void checkVersion(final Context context, final int currentVersion, final boolean alarmNoNewVersion,
			final boolean alarmFailure) {
		// The network call runs on a new thread, and the answer is posted to the main looper
		// because dialogs and toasts must be shown there.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				final String version = new WebService().GetVersion();
				handler.post(new Runnable() {
					public void run() {
						// An empty answer counts as failure. Otherwise "12" against 11, for
						// example, offers the update, while a non-numeric answer parses to 0 and
						// so reads as no newer version.
						if (version.equals("")) {
							if (alarmFailure)
								ShowMessage(context, GetText(context, "CheckVersionFailure"));
						} else if (parseInt(version) > currentVersion) {
							new CommonDialog(context).setTitle(GetText(context, "Tips"))
									.setMessage(String.format(GetText(context, "NewVersionTips"), version))
									.setIconId(R.drawable.icon_question)
									.setPositiveButton(GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// The launcher fetches the package from WebRoot, so
											// context must be BrowserMain.
											GetLauncher(context).download(WebRoot + "MobileBrowser.apk");
										}
									}).setNegativeButton(GetText(context, "Cancel"), null).show();
						} else if (alarmNoNewVersion) {
							ShowMessage(context, GetText(context, "NoNewVersion"));
						}
					}
				});
			}
		}).start();
	}

	private static SQLiteDatabase OpenVoiceOrder(Context context) {
		// Each helper opens the database, makes the table if it is missing, and closes the
		// database again; the site column holds the bean's order.
		SQLiteDatabase db = context.openOrCreateDatabase("ralbetro.db", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS VoiceOrder (id INTEGER PRIMARY KEY AUTOINCREMENT, voice TEXT, site TEXT, type INTEGER)");
		return db;
	}

	public static List<VoiceTagBean> getAllVoiceOrder(Context context) {
		List<VoiceTagBean> list = new ArrayList<VoiceTagBean>();
		SQLiteDatabase db = OpenVoiceOrder(context);
		// Rows come back in id order, which is insert order since ids are AUTOINCREMENT. The
		// columns are read by position.
		Cursor cursor = db.rawQuery("SELECT id, voice, site, type FROM VoiceOrder ORDER BY id", null);
		while (cursor.moveToNext()) {
			VoiceTagBean bean = new VoiceTagBean();
			bean.setId(cursor.getInt(0));
			bean.setVoice(cursor.getString(1));
			bean.setOrder(cursor.getString(2));
			bean.setType(cursor.getInt(3));
			list.add(bean);
		}
		cursor.close();
		db.close();
		return list;
	}

	public static void addNewVoiceOrder(Context context, VoiceTagBean bean) {
		SQLiteDatabase db = OpenVoiceOrder(context);
		// The database assigns the id and it is not written back to the bean; reload with
		// getAllVoiceOrder to get it.
		db.execSQL("INSERT INTO VoiceOrder (voice, site, type) VALUES (?, ?, ?)",
				new Object[] { bean.getVoice(), bean.getOrder(), bean.getType() });
		db.close();
	}

	public static void updateVoiceOrder(Context context, VoiceTagBean bean) {
		SQLiteDatabase db = OpenVoiceOrder(context);
		// Matches on the bean's id; an id with no row changes nothing.
		db.execSQL("UPDATE VoiceOrder SET voice = ?, site = ?, type = ? WHERE id = ?",
				new Object[] { bean.getVoice(), bean.getOrder(), bean.getType(), bean.getId() });
		db.close();
	}

	public static void deleteVoiceOrder(Context context, VoiceTagBean bean) {
		SQLiteDatabase db = OpenVoiceOrder(context);
		db.execSQL("DELETE FROM VoiceOrder WHERE id = ?", new Object[] { bean.getId() });
		db.close();
	}
}
