/*
 * Runs one APK download on whichever thread executes it. The response is streamed to external
 * storage, and each chunk, the completion or a failure is reported through entity.setStatus, which
 * forwards snapshots to the entity's listener. The static helpers let callers check that a saved
 * file is a readable APK and hand it to the system installer.
 */
package com.weldator.game.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.weldator.game.common.util.Util;
import com.weldator.game.resource.Resource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the entity's APK to Util.getAppsPath() + package + version + ".apk".
 */
public class DownloadThread implements Runnable {
	private static final String TAG = "cocos2d-x debug: DownloadThread";
	private Context context;
	private DownloadEntity entity;

	public DownloadThread(Context context, DownloadEntity entity) {
		this.context = context;
		this.entity = entity;
	}

	public void run() {
		// Package and version are joined without a separator. For example, com.a.b with version 2
		// gives com.a.b2 followed by strTypeApk under the apps path.
		String path = Util.getAppsPath() + entity.packagename + entity.version + Resource.strTypeApk;
		HttpURLConnection conn = null;
		int downloaded = 0;
		try {
			// Unlike Util.getDataFromServer, this connection uses no proxy and sends no cookies.
			conn = (HttpURLConnection) new URL(entity.url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 reply is turned into an exception so that it takes the same failure
				// path as network errors.
				throw new java.io.IOException("response " + conn.getResponseCode());
			}
			// The length is -1 when the server sends none, and listeners then see a total of -1
			// alongside real downloaded counts.
			int total = conn.getContentLength();
			// This creates the apps directory if needed. FileOutputStream overwrites any existing
			// file at the path.
			new File(path).getParentFile().mkdirs();
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(path)) {
				byte[] buf = new byte[8192];
				int size;
				while ((size = in.read(buf)) != -1) {
					out.write(buf, 0, size);
					downloaded += size;
					// Progress is reported after every read, so a 40000-byte body read in chunks
					// of at most 8192 bytes gives at least five DOWNLOADING updates.
					entity.setStatus(DownloadEntity.STATUS_DOWNLOADING, total, downloaded);
				}
			}
			// This is reached only after both streams have closed, so the file is complete on disk
			// when DONE is reported.
			entity.setStatus(DownloadEntity.STATUS_DONE, total, downloaded);
		} catch (Exception e) {
			Util.loge(TAG, "download " + entity.url + " failed: " + e);
			// On failure the total is reported as 0 but the bytes already received are kept, and
			// the partial file stays on disk.
			entity.setStatus(DownloadEntity.STATUS_FAILED, 0, downloaded);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static void installApp(Activity activity, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/** True when the file is a whole APK that the package manager can read. */
	public static boolean getUninatllApkInfo(Context context, String path) {
		try {
			// A missing, truncated or non-APK file gives false, either through a null archive info
			// or through the caught exception.
			return context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES) != null;
		} catch (Exception e) {
			return false;
		}
	}
}
