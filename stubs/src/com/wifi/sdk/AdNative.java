/* Stand-in for the wifi ad SDK: a native ad answers a JSON array of one ad made from its request. */
package com.wifi.sdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdNative {

	public AdNative(Context context, final String srcId, final AdNativeListenser listener, final String request) {
		final String failure = ADUtils.failure(srcId);
		ADUtils.post(new Runnable() {
			public void run() {
				if (failure != null) {
					listener.onAdFailed(failure);
					return;
				}
				try {
					JSONObject ad = new JSONObject().put("src_id", srcId).put("request", request);
					listener.onAdReady(new JSONArray().put(ad).toString());
				} catch (JSONException e) {
					listener.onAdFailed(e.toString());
				}
			}
		});
	}
}
