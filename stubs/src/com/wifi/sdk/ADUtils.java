/*
 * Stand-in for the wifi ad SDK (an ad service, not rebuilt here). initAD marks the SDK ready;
 * every ad answers on the main looper after its constructor returns, and fails when initAD
 * was not called or its src_id is empty.
 */
package com.wifi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ADUtils {
	private static boolean initialised = false;

	public static void initAD(String appId, String secret, String channelId, Context context) {
		initialised = true;
	}

	/** The reason an ad for this src_id can't be had, or null when it can. */
	static String failure(String srcId) {
		if (!initialised) {
			return "initAD was not called";
		}
		if (srcId == null || srcId.length() == 0) {
			return "empty src_id";
		}
		return null;
	}

	static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
