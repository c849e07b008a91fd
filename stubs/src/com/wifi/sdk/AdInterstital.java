/* Stand-in for the wifi ad SDK: an interstitial is ready, and shown in a plain dialog when asked. */
package com.wifi.sdk;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class AdInterstital {
	private final Context context;
	private final String srcId;
	private final AdInterstitalListener listener;
	private boolean ready = false;

	public AdInterstital(Context adContext, String adSrcId, AdInterstitalListener adListener, String request) {
		context = adContext;
		srcId = adSrcId;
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
			Dialog dialog = new Dialog(context);
			TextView text = new TextView(context);
			text.setText("ad " + srcId);
			dialog.setContentView(text);
			dialog.show();
			listener.onAdShow();
		}
	}
}
