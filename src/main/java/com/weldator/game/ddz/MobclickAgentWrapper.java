/*
 * Gates calls into the Umeng analytics SDK on the Resource.umengMode flag, so callers can report
 * pause and resume, pages, events and errors without checking whether analytics is enabled. The
 * flag is read on every call, not cached, so changing it takes effect immediately. When the flag
 * is off, the two error reporters fall back to local logging.
 */
package com.weldator.game.ddz;

import android.content.Context;

import com.weldator.game.common.util.Util;
import com.weldator.game.resource.Resource;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MobclickAgentWrapper {
	public static void onPause(Context context) {
		if (Resource.umengMode) {
			MobclickAgent.onPause(context);
		}
	}

	public static void onResume(Context context) {
		if (Resource.umengMode) {
			MobclickAgent.onResume(context);
		}
	}

	public static void openActivityDurationTrack(boolean track) {
		if (Resource.umengMode) {
			MobclickAgent.openActivityDurationTrack(track);
		}
	}

	public static void onPageStart(String pageTag) {
		if (Resource.umengMode) {
			MobclickAgent.onPageStart(pageTag);
		}
	}

	public static void onPageEnd(String pageTag) {
		if (Resource.umengMode) {
			MobclickAgent.onPageEnd(pageTag);
		}
	}

	public static void onEvent(Context context, String eventId) {
		if (Resource.umengMode) {
			MobclickAgent.onEvent(context, eventId);
		}
	}

	public static void onEvent(Context context, String eventId,
			String eventName) {
		if (Resource.umengMode) {
			MobclickAgent.onEvent(context, eventId, eventName);
		}
	}

	public static void onEventBegin(Context context, String key) {
		if (Resource.umengMode) {
		}
	}

	public static void onEventEnd(Context context, String key) {
		if (Resource.umengMode) {
		}
	}

	/**
	 * The duration goes out as the event's label string, e.g. 1500 is sent as "1500", and is also
	 * logged under tag "cx".
	 */
	public static void onEventDuration(Context context, String event, long duration) {
		if (Resource.umengMode) {
			MobclickAgent.onEvent(context, event, String.valueOf(duration));
			Util.logd("cx", "event = " + event + ", duration = " + duration + "");
		}
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		if (Resource.umengMode) {
		}
	}

	/**
	 * dataTable serves only as the local log tag when analytics is off; it is not sent to Umeng.
	 */
	public static void reportError(Context context, String dataTable, String errorLog) {
		if (Resource.umengMode) {
			MobclickAgent.reportError(context, errorLog);
		} else {
			Util.loge(dataTable, errorLog);
		}
	}

	/**
	 * With analytics off the throwable is printed to standard error instead of being reported.
	 */
	public static void reportError(Context context, Throwable e) {
		if (Resource.umengMode) {
			MobclickAgent.reportError(context, e);
		} else {
			e.printStackTrace();
		}
	}

	/**
	 * Switches the Umeng SDK's own logging, not the app's Util logging.
	 */
	public static void setDebugMode(boolean mode) {
		if (Resource.umengMode) {
			UMConfigure.setLogEnabled(mode);
		}
	}

	public static void onKillProcess(Context context) {
		if (Resource.umengMode) {
			MobclickAgent.onKillProcess(context);
		}
	}

}
