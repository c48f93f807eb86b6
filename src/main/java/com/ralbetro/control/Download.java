/*
 * Starts a download on a new thread as soon as it is constructed, writing through Save, which
 * DownloadProcessBar also uses with a progress handler. The result is posted to the main looper
 * and passed to the listener set by setOnDownloadedListener. It fires from a later main-thread
 * message, so a listener set right after construction on the main thread is already in place.
 */
package com.ralbetro.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralbetro.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into Setting.DownloadDir in the background, then fires the saved file's path, or
 * "CloseEvent" when it failed, on the main thread.
 */
public class Download {
	private EventPool.OperateEventListener mic;

	/**
	 * An empty fileName keeps the name the URL gives the file.
	 */
	public Download(Context context, final String url, String fileName) {
		if (fileName.equals("")) {
			fileName = url.split("[?#]")[0];
			fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
		}
		final String descPath = Setting.getDirs(Setting.DownloadDir) + fileName;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String result = descPath;
				try {
					Save(url, descPath, null);
				} catch (IOException e) {
					result = "CloseEvent";
				}
				final String para = result;
				handler.post(new Runnable() {
					public void run() {
						EventPool.OperateManager manager = new EventPool().new OperateManager();
						manager.addOperateListener(mic);
						manager.fireOperate(para);
					}
				});
			}
		}).start();
	}

	public void setOnDownloadedListener(EventPool.OperateEventListener mic) {
		this.mic = mic;
	}

	/**
	 * Saves url into descPath, sending the percent done to progress (when given) as arg1. An
	 * interrupt stops it; a failed or stopped download leaves no file.
	 */
	static void Save(String url, String descPath, Handler progress) throws IOException {
		File file = new File(descPath);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 10 seconds to connect and 30 between reads; a timeout is an IOException and ends
		// the download.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			// -1 when the server sends no length, and then no progress is sent.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int done = 0, count;
				while ((count = in.read(buffer)) != -1) {
					// Checked once per chunk, and interrupted clears the flag. The
					// InterruptedIOException is caught below like any other failure.
					if (Thread.interrupted())
						throw new InterruptedIOException("Download cancelled");
					out.write(buffer, 0, count);
					done += count;
					if (progress != null && total > 0)
						progress.sendMessage(Message.obtain(progress, 0, done * 100 / total, 0));
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			// Also covers a bad response code, when no file has been made yet; the exception is
			// rethrown to the caller.
			file.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
	}
}
