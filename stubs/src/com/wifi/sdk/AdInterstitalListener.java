/* Stand-in for the wifi ad SDK: interstitial callbacks. */
package com.wifi.sdk;

public interface AdInterstitalListener {
	void onAdReady();

	void onAdShow();

	void onAdClose();

	void onAdClick();

	void onAdFailed(String reason);
}
