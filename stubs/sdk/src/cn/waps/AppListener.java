// Stand-in for the WAPS ad SDK's AppListener: callbacks that callers override.
package cn.waps;

public class AppListener {
	/** Called when a pop-up ad was asked for but there is no ad to show. */
	public void onPopNoData() {
	}
}
