/* Stand-in for the wifi ad SDK: native ad callbacks. */
package com.wifi.sdk;

public interface AdNativeListenser {
	void onAdReady(String ads);

	void onAdFailed(String reason);
}
