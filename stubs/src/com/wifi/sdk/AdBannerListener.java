/* Stand-in for the wifi ad SDK: banner callbacks. */
package com.wifi.sdk;

public interface AdBannerListener {
	void onAdReady();

	void onAdShow();

	void onAdClick();

	void onAdFailed(String reason);
}
