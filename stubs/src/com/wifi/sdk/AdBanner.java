/* Stand-in for the wifi ad SDK: a banner is ready, then shown. */
package com.wifi.sdk;

import android.content.Context;

public class AdBanner {

	public AdBanner(Context context, String srcId, final AdBannerListener listener, String request) {
		final String failure = ADUtils.failure(srcId);
		ADUtils.post(new Runnable() {
			public void run() {
				if (failure != null) {
					listener.onAdFailed(failure);
					return;
				}
				listener.onAdReady();
				listener.onAdShow();
			}
		});
	}
}
