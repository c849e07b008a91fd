/* Stand-in for the wifi ad SDK: splash callbacks. */
package com.wifi.sdk;

public interface IAdSplashCallback {
	void onAdFailed(String reason);

	void onAdShow();

	void onAdClick();

	void onAdSkip();
}
