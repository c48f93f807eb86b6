/*
 * Shows a dimmed panel with the file name, a progress bar, a percent label and a Cancel button,
 * and starts Download.Save on its own thread in the constructor. Progress messages and the final
 * result both arrive on the main looper. Fire passes only the first result to the listener set by
 * setOnDownloadCompleteListener.
 */
package com.ralbetro.control;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbetro.R;
import com.ralbetro.Setting;

import java.io.IOException;

/**
 * Shows the progress of a download into destPath, with a button to cancel it. Fires destPath when
 * the file is complete, "CloseEvent" when it was cancelled or failed.
 */
public class DownloadProcessBar extends AbsoluteLayout {
	private EventPool.OperateEventListener mic;
	private ProgressBar progressBar;
	private TextView txtPercent;
	private WindowButton btnCancel;
	private Thread thread;
	private boolean hasFired = false;

	/**
	 * Receives Save's progress messages, with the percent done in arg1, on the main thread so it
	 * may touch the views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progressBar.setProgress(msg.arg1);
			txtPercent.setText(msg.arg1 + "%");
		}
	};

	public DownloadProcessBar(Context context, final String url, final String destPath, LayoutParams lp) {
		super(context);
		setLayoutParams(lp);
		setBackgroundColor(Color.argb(200, 0, 0, 0));
		// Taps on the page below are held while the bar shows.
		setClickable(true);

		// Centres a block about int100 high. At lp.height 600 and int100 150, top is 225; the bar
		// sits int30 below it and the button int60 below it.
		int top = (lp.height - Setting.int100) / 2;
		TextView txtName = Setting.AddTextView(context, this, url.substring(url.lastIndexOf("/") + 1), Setting.int20, top, lp.width - Setting.int40, Setting.int30);
		txtName.setTextColor(Color.WHITE);
		txtName.setSingleLine();
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		addView(progressBar, Setting.CreateLayoutParams(Setting.int20, top + Setting.int30, lp.width - Setting.int100, Setting.int20));
		txtPercent = Setting.AddTextView(context, this, "0%", lp.width - Setting.int70, top + Setting.int30, Setting.int50, Setting.int20);
		txtPercent.setTextColor(Color.WHITE);
		txtPercent.setGravity(Gravity.CENTER);
		btnCancel = Setting.AddWindowButton(context, this, R.drawable.btn_close, Setting.GetText(context, "Cancel"), 0, top + Setting.int60);
		Setting.Rect rcCancel = Setting.GetRect(btnCancel);
		// The button is first added at x 0, then placed again, centred, once its width can be read
		// from its layout params.
		btnCancel.setLayoutParams(new LayoutParams(rcCancel.width, rcCancel.height, (lp.width - rcCancel.width) / 2, rcCancel.top));
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fires CloseEvent at once. The thread sees the interrupt at its next chunk,
				// deletes the file and posts CloseEvent again, which Fire drops.
				thread.interrupt();
				Fire("CloseEvent");
			}
		});

		thread = new Thread(new Runnable() {
			public void run() {
				String result = destPath;
				try {
					Download.Save(url, destPath, handler);
				} catch (IOException e) {
					result = "CloseEvent";
				}
				final String para = result;
				handler.post(new Runnable() {
					public void run() {
						Fire(para);
					}
				});
			}
		});
		thread.start();
	}

	private void Fire(String para) {
		// Cancel and the end of the download may both come; only the first is passed on.
		if (hasFired)
			return;
		// Both callers run on the main thread, so the flag needs no locking.
		hasFired = true;
		EventPool.OperateManager manager = new EventPool().new OperateManager();
		manager.addOperateListener(mic);
		manager.fireOperate(para);
	}

	public void setOnDownloadCompleteListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}
}
