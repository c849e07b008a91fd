/*
 * Hosts the Cocos2d-x game. onCreate stores itself in the static mContext and actInstance, starts
 * analytics, ads and a background self-update check, and the static methods use those references
 * to reach resources and threads. Lua registers callback ids through the setters. handleUpdateRes
 * then delivers update results to Lua on the GL thread, and displayFullScreenWebView overlays a
 * page on the UI thread. Calling these static methods before onCreate runs finds null references.
 */
package com.weldator.game.ddz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.weldator.game.common.util.Util;
import com.weldator.game.downloader.SelfUpdateManager;
import com.weldator.game.resource.Resource;
import com.weldator.game.view.ProgressWebView;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity {
	private static final String TAG = "cocos2d-x debug: MainActivity";

	public static Context mContext = null;
	public static Activity actInstance = null;
	public static String mServerUrl = "http://" + Resource.gServerUrl + ":" + Resource.gServerPort;
	public static String mAddFriendServerUrl = mServerUrl + "/friend/friend-request/";
	public static String mOtherVersionUrl = null;
	public static boolean isDisplayMaintenancePage = false;
	public static boolean mIsUpdateInstalling = false;
	// the platform's download service; not on this device, so progress comes from DownloadEntity
	public static DownloadManager mDowmloadManager = null;

	// Lua function ids, registered by Lua
	private static int mUpdateResCallback = -1;
	private static int mShowMoreRedPointCallback = -1;
	private static AnalysticUtils mAnalysticUtils = new AnalysticUtils();

	public interface DownloadManager {
		Bundle getDownloadItemInfo(String packageName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		actInstance = this;
		try {
			// This is set before anything can call umengOnEvent, which reads jsnevent.
			mAnalysticUtils.setJsnevent(new JSONObject());
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgentWrapper.openActivityDurationTrack(false);
		ALiYunHead.initAliOS(this);
		new WifiAdUtil().initWifiAd();
		new SelfUpdateManager(this).startUpateThread(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgentWrapper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgentWrapper.onPause(this);
	}

	/**
	 * Stores the Lua function id. While it is -1, handleUpdateRes drops its result.
	 */
	public static void setmUpdateResCallback(int callback) {
		mUpdateResCallback = callback;
	}

	public static void setmShowMoreRedPointCallback(int callback) {
		mShowMoreRedPointCallback = callback;
	}

	public static int getShowMoreRedPointCallback() {
		return mShowMoreRedPointCallback;
	}

	private static DisplayMetrics getDisplayMetrics() {
		return mContext.getResources().getDisplayMetrics();
	}

	public static int getDisplayWidth() {
		return getDisplayMetrics().widthPixels;
	}

	public static int getNewDisplayHeight() {
		return getDisplayMetrics().heightPixels;
	}

	/** Sends the event under the number AnalysticUtils gives its name. */
	public static void umengOnEvent(String eventName, String label) {
		// optString returns "" for a name with no entry, so an unknown event is still sent, with
		// an empty id.
		String eventId = mAnalysticUtils.jsnevent.optString(eventName);
		Util.logd(TAG, "umengOnEvent " + eventName + "=" + eventId + " " + label);
		MobclickAgentWrapper.onEvent(mContext, eventId, label);
	}

	/** Hands the update check's resource map to Lua as JSON, "" when there is none. */
	public static void handleUpdateRes(HashMap<String, Object> resources) {
		// The JSON is built on the calling thread and captured as a finished string; a null map
		// sends "". Lua runs on the Cocos2d-x GL thread, so the call is posted there rather than
		// made here.
		final String json = resources == null ? "" : new JSONObject(resources).toString();
		((Cocos2dxActivity) actInstance).runOnGLThread(new Runnable() {
			public void run() {
				// The callback id is read when the runnable runs, not when it is posted.
				if (mUpdateResCallback != -1) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mUpdateResCallback, json);
				}
			}
		});
	}

	/** Covers the game with a web page, e.g. the server's maintenance notice. */
	public static void displayFullScreenWebView(final String url) {
		// The flag is set at once, before the UI thread has added the page, so callers checking it
		// already see true.
		isDisplayMaintenancePage = true;
		actInstance.runOnUiThread(new Runnable() {
			public void run() {
				ProgressWebView webView = new ProgressWebView(actInstance);
				webView.loadUrl(url);
				// The page is added over the game and fills the window, and each call adds another
				// page.
				actInstance.addContentView(webView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		});
	}
}
