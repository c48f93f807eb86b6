/*
 * A full-panel chooser of a folder and a file name. The constructor builds the tips line, the
 * current folder line, a scrolling list of subfolders, the name field and the OK and Cancel
 * buttons, places them with AdjustPosition, and then opens the folder stored under configName, or
 * Setting.SDCardDir when none is stored. Tapping a folder entry calls ShowDir again, which
 * rebuilds the list in place and updates curDir. OK stores curDir and fires the joined path;
 * Cancel fires "CloseEvent". Both go only to the listener set last through
 * setOnSelectedDirListener.
 */
package com.ralbetro.control;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralbetro.R;
import com.ralbetro.Setting;

import java.io.File;
import java.util.Arrays;

/**
 * Chooser of a folder and a file name. Fires the chosen full path, or "CloseEvent" on Cancel; the
 * folder is remembered in config under configName.
 */
public class SelectDir extends AbsoluteLayout {
	public enum SelectMode {
		DirFile
	}

	private Context context;
	private String configName;
	private String curDir;
	private EventPool.OperateEventListener mic;
	private TextView txtTips;
	private TextView txtDir;
	private ScrollView sv;
	private LinearLayout dirList;
	private EditText txtFileName;
	private WindowButton btnOk;
	private WindowButton btnCancel;

	public SelectDir(final Context context, final String configName, String tips, String defaultFileName, SelectMode mode,
			LayoutParams lp) {
		super(context);
		this.context = context;
		this.configName = configName;
		setBackgroundColor(Color.WHITE);
		// Taps on the page below are held while the chooser shows.
		setClickable(true);

		// Views start at zero size. AdjustPosition gives each its real place once all of them
		// exist, and it can be called again with new bounds.
		txtTips = Setting.AddTextView(context, this, tips, 0, 0, 0, 0);
		txtTips.setTextColor(Color.BLACK);
		txtTips.setTextSize(Setting.RatioFont(16));
		txtTips.setGravity(Gravity.CENTER_VERTICAL);
		txtDir = Setting.AddTextView(context, this, "", 0, 0, 0, 0);
		txtDir.setTextColor(Color.DKGRAY);
		txtDir.setSingleLine();
		txtDir.setGravity(Gravity.CENTER_VERTICAL);
		sv = new ScrollView(context);
		dirList = new LinearLayout(context);
		dirList.setOrientation(LinearLayout.VERTICAL);
		sv.addView(dirList);
		addView(sv);
		txtFileName = Setting.AddEditText(context, this, defaultFileName, 0, 0, 0, 0);
		txtFileName.setSingleLine();
		txtFileName.setTextColor(Color.BLACK);

		btnOk = Setting.AddWindowButton(context, this, R.drawable.btn_login, Setting.GetText(context, "Confirm"), 0, 0);
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Setting.SetConfig(context, configName, curDir);
				// curDir always ends in "/", so the name is appended directly: folder
				// "/sdcard/pics/" and name " page.jpg " give "/sdcard/pics/page.jpg". An empty
				// name fires the folder path alone.
				Fire(curDir + txtFileName.getText().toString().trim());
			}
		});
		btnCancel = Setting.AddWindowButton(context, this, R.drawable.btn_close, Setting.GetText(context, "Cancel"), 0, 0);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Fire("CloseEvent");
			}
		});

		AdjustPosition(lp);
		ShowDir(Setting.GetConfig(context, configName, Setting.SDCardDir));
	}

	public void AdjustPosition(LayoutParams lp) {
		setLayoutParams(lp);
		int pad = Setting.int10;
		// Lays out from the bottom up. The buttons sit Ratio(52) + pad above the bottom and the
		// name field sits int50 + pad above them. The folder list takes the height left between
		// int100 and the name field, less pad.
		int btnTop = lp.height - Setting.Ratio(52) - pad;
		int nameTop = btnTop - Setting.int50 - pad;
		txtTips.setLayoutParams(Setting.CreateLayoutParams(pad, 0, lp.width - pad * 2, Setting.int50));
		txtDir.setLayoutParams(Setting.CreateLayoutParams(pad, Setting.int50, lp.width - pad * 2, Setting.int40));
		sv.setLayoutParams(Setting.CreateLayoutParams(pad, Setting.int100, lp.width - pad * 2, nameTop - Setting.int100 - pad));
		txtFileName.setLayoutParams(Setting.CreateLayoutParams(pad, nameTop, lp.width - pad * 2, Setting.int50));
		Setting.Rect rcOk = Setting.GetRect(btnOk);
		Setting.Rect rcCancel = Setting.GetRect(btnCancel);
		// Centres the two buttons as a pair with pad between them. At width 400, with buttons 120
		// and 100 wide and pad 10, left = (400 - 120 - 100 - 10) / 2 = 85, and Cancel starts at 85
		// + 120 + 10 = 215.
		int left = (lp.width - rcOk.width - rcCancel.width - pad) / 2;
		btnOk.setLayoutParams(new LayoutParams(rcOk.width, rcOk.height, left, btnTop));
		btnCancel.setLayoutParams(new LayoutParams(rcCancel.width, rcCancel.height, left + rcOk.width + pad, btnTop));
	}

	/**
	 * Lists the folders in dir, after ".." for its parent; a tap opens one.
	 */
	private void ShowDir(String dir) {
		// The trailing slash is needed both for the OK path concatenation and for the folder line;
		// the root "/" is kept as it is.
		curDir = dir.endsWith("/") ? dir : dir + "/";
		txtDir.setText(curDir);
		dirList.removeAllViews();
		File parent = new File(curDir).getParentFile();
		// The filesystem root has no parent, so its list has no ".." entry.
		if (parent != null)
			AddDirItem("..", parent.getAbsolutePath());
		// listFiles returns null for a path that is not a folder or cannot be read; the list then
		// holds only "..".
		File[] dirs = new File(curDir).listFiles();
		if (dirs != null) {
			// File orders by abstract path name, so folders appear in lexicographic order; on
			// Android's Unix file system this is case-sensitive.
			Arrays.sort(dirs);
			for (File f : dirs) {
				if (f.isDirectory())
					AddDirItem(f.getName(), f.getAbsolutePath());
			}
		}
	}

	private void AddDirItem(String name, final String path) {
		TextView item = new TextView(context);
		// Folders show in brackets, as "[pics]"; only the parent entry is left bare.
		item.setText(name.equals("..") ? name : "[" + name + "]");
		item.setTextColor(Color.BLACK);
		item.setTextSize(Setting.RatioFont(16));
		item.setPadding(Setting.int10, Setting.int10, Setting.int10, Setting.int10);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDir(path);
			}
		});
		dirList.addView(item);
	}

	private void Fire(String para) {
		// A fresh manager is built for each result and holds only the current listener; with no
		// listener set, the result goes nowhere.
		EventPool.OperateManager manager = new EventPool().new OperateManager();
		manager.addOperateListener(mic);
		manager.fireOperate(para);
	}

	public void setOnSelectedDirListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}
}
