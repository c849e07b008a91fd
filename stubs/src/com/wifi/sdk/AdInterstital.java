/* Stand-in for the wifi ad SDK: an interstitial is ready, and shown when asked. */
package com.wifi.sdk;

import android.content.Context;

public class AdInterstital {
	private final AdInterstitalListener listener;
	private boolean ready = false;

	public AdInterstital(Context context, String srcId, AdInterstitalListener adListener, String request) {
		listener = adListener;
		final String failure = ADUtils.failure(srcId);
		ADUtils.post(new Runnable() {
			public void run() {
				if (failure != null) {
					listener.onAdFailed(failure);
					return;
				}
				ready = true;
				listener.onAdReady();
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		if (ready) {
			listener.onAdShow();
		}
	}
}
