// Stand-in for the WAPS ad SDK's AppConnect: an ad service that never has ads to show.
package cn.waps;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppConnect {
	private static AppConnect instance;

	private AppListener popAdNoDataListener;

	private AppConnect() {
	}

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null)
			instance = new AppConnect();
		return instance;
	}

	public void initUninstallAd(Context context) {
	}

	public void initAdInfo() {
	}

	public void initPopAd(Context context) {
	}

	public void setPopAdBack(boolean popAdBack) {
	}

	public void setPopAdNoDataListener(AppListener listener) {
		this.popAdNoDataListener = listener;
	}

	/** There is never ad data, so this only tells the no-data listener. */
	public void showPopAd(Context context) {
		if (popAdNoDataListener != null)
			popAdNoDataListener.onPopNoData();
	}

	/** Shows nothing. */
	public void showBannerAd(Context context, LinearLayout layout) {
	}

	public void close() {
	}

	public void showFeedback(Context context) {
	}

	public void showOffers(Context context) {
	}

	public List<AdInfo> getAdInfoList() {
		return new ArrayList<AdInfo>();
	}
}
