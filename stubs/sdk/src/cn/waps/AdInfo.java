// Stand-in for the WAPS ad SDK's AdInfo: one recommended app.
package cn.waps;

public class AdInfo {
	private final String adName;
	private final String adText;
	private final String adPackage;

	public AdInfo(String adName, String adText, String adPackage) {
		this.adName = adName;
		this.adText = adText;
		this.adPackage = adPackage;
	}

	public String getAdName() {
		return adName;
	}

	public String getAdText() {
		return adText;
	}

	public String getAdPackage() {
		return adPackage;
	}
}
