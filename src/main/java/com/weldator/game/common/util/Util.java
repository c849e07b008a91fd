/*
 * Shared static helpers for the game. They cover log wrappers gated on Resource.print_log, an HTTP
 * GET that sends the login cookies through the system proxy, external-storage paths, recursive
 * deletion, manifest channel lookup and a Wi-Fi check. gToken and gSession are global state:
 * whatever sets them after login affects every later getDataFromServer call.
 */
package com.weldator.game.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.weldator.game.resource.Resource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class Util {
	// login cookies, sent with every request to the game server
	public static String gToken = "";
	/**
	 * Null means no session, and getDataFromServer then sends gToken alone.
	 */
	public static String gSession = null;

	/**
	 * The four log helpers drop the message when print_log is false, but any string concatenation
	 * at the call site still runs.
	 */
	public static void logd(String tag, String msg) {
		if (Resource.print_log) {
			Log.d(tag, msg);
		}
	}

	public static void logi(String tag, String msg) {
		if (Resource.print_log) {
			Log.i(tag, msg);
		}
	}

	public static void loge(String tag, String msg) {
		if (Resource.print_log) {
			Log.e(tag, msg);
		}
	}

	public static void logv(String tag, String msg) {
		if (Resource.print_log) {
			Log.v(tag, msg);
		}
	}

	/**
	 * GET with the login cookies; the body on HTTP 200, else null. With isbreak only the first
	 * block read is returned.
	 */
	public static byte[] getDataFromServer(String destUrl, boolean isbreak) {
		HttpURLConnection conn = null;
		try {
			Proxy proxy = returnNetProxy();
			URL url = new URL(destUrl);
			// A configured system proxy is used when returnNetProxy finds one; otherwise the
			// connection is direct.
			conn = (HttpURLConnection) (proxy != null ? url.openConnection(proxy) : url.openConnection());
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// For example, with gToken "T=2" and gSession "S=1" the header is "T=2; S=1". With no
			// session it is gToken alone, which starts as an empty string.
			conn.setRequestProperty("Cookie", gSession != null ? gToken + "; " + gSession : gToken);
			// Any status other than 200, including 204 or 206, yields null rather than an empty
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				logd("util", "getDataFromServer " + destUrl + " code:" + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int size;
			// Because a read may return fewer bytes than the buffer holds, isbreak returns at most
			// 8192 bytes and often fewer.
			while ((size = in.read(buf)) != -1) {
				out.write(buf, 0, size);
				if (isbreak) {
					break;
				}
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			// Bad URLs, timeouts after 20 s to connect or read, and I/O errors all return null
			// here. Callers therefore cannot tell a failure from a non-200 reply.
			e.printStackTrace();
			return null;
		} finally {
			// Disconnect runs on every path, including the early null return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String getAppsPath() {
		// STR_APPS_PATH is appended directly to a path without a trailing separator, so it must
		// begin with one.
		return Environment.getExternalStorageDirectory().getPath() + Resource.STR_APPS_PATH;
	}

	/**
	 * Children are deleted depth-first before the folder itself, because File.delete fails on a
	 * non-empty directory. A plain file has no listing and is deleted directly. A missing path
	 * lists as null and its delete is a no-op.
	 */
	public static void delFolder(String folderPath) {
		File folder = new File(folderPath);
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				delFolder(file.getPath());
			}
		}
		folder.delete();
	}

	public static String getChannelName(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// This is the same UMENG_CHANNEL lookup as BaseTools.getDeviceInfo, and it is null
			// when the app has no meta-data.
			return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The system's HTTP proxy, or null when there is none. */
	@SuppressWarnings("deprecation")
	public static Proxy returnNetProxy() {
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		// Without a proxy the platform reports a null host or a port of -1, and either means a
		// direct connection.
		if (host == null || port <= 0) {
			return null;
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
	}

	public static boolean isConnectedWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// The active network must be both connected and of Wi-Fi type; a network that is still
		// connecting gives false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
