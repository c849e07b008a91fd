/*
 * Drives DownloadService by delivering intents straight to onStartCommand, with a local TestServer
 * serving APK bodies and recording requests. The tests cover a page-started download with a
 * progress notification and install, and pause, resume and cancel from notification buttons. They
 * also cover retries that end in a failure notice, completion and install reports, and rapid
 * progress callbacks through a replaced xUtils HttpManager. Downloads run on background threads,
 * so checks poll with waitFor instead of asserting at once.
 */
package com.lordelin.wifiadsdk;

import static com.weldator.game.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.weldator.game.TestServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private TestServer server;
	private ServiceController<DownloadService> service;

	@Before
	public void setUp() throws Exception {
		// POST requests get 200 "ok" by default, which the completion and installation reports
		// rely on. Each test adds its own path-specific answers.
		server = new TestServer().answer("POST", 200, "ok");
		service = Robolectric.buildService(DownloadService.class).create();
	}

	@After
	public void tearDown() {
		server.stop();
		// The finished or partial APK is deleted so the next test starts without it.
		new File("/sdcard/game.apk").delete();
	}

	/** Delivers an intent to the service, as Android does for startService. */
	private void send(Intent intent) {
		// The intent is handled synchronously on the test thread, with flags 0 and start id 1.
		service.get().onStartCommand(intent, 0, 1);
	}

	/**
	 * Builds a notification button intent, with the button id under intent_buttonid_tag and the
	 * task id under ID.
	 */
	private Intent button(String action, int buttonId, int taskId) {
		return new Intent(app, DownloadService.class).setAction(action)
				.putExtra("intent_buttonid_tag", buttonId).putExtra("ID", taskId);
	}

	/** What the one download notification shows. */
	private String shown(String extra) {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the first posted notification is read, which assumes there is a single download
		// notification. String.valueOf turns a missing extra into "null".
		return String.valueOf(shadowOf(notifications).getAllNotifications().get(0).extras.get(extra));
	}

	/** Delivers the install request the service sends itself, and returns the installer it starts. */
	private Intent installer() throws InterruptedException {
		Intent[] started = new Intent[1];
		// The service asks for installation by starting itself with install_application, so that
		// intent must be redelivered before the installer activity appears.
		waitFor("the install request", () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
		assertEquals("install_application", started[0].getAction());
		send(started[0]);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return install;
	}

	@Test
	public void aPageDownloadFetchesTheApkWithProgressThenInstalls() throws Exception {
		// The blockDelay slows the transfer so that a notification with nonzero progress can be
		// seen before completion.
		server.answer("/game.apk", 200, new byte[40000]).blockDelay = 100;
		// Simulates a download link clicked in the web view. The listener starts the service
		// rather than downloading itself, which the next started service shows.
		new CustomWebView.MyDownLoadListener(new CustomWebView(app))
				.onDownloadStart(server.url("/game.apk"), "agent", "", "application/octet-stream", 40000);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals("notification_download_start", start.getAction());
		send(start);

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor("a progress notification", () -> shadowOf(notifications).getAllNotifications().stream().anyMatch(
				n -> "game.apk".equals(String.valueOf(n.extras.get(Notification.EXTRA_TITLE)))
						&& n.extras.getInt(Notification.EXTRA_PROGRESS) > 0));
		// The APK lands in /sdcard, named after the URL's last path segment, with all 40000 bytes
		// written.
		assertEquals(Uri.fromFile(new File("/sdcard/game.apk")), installer().getData());
		assertEquals(40000, new File("/sdcard/game.apk").length());
	}

	@Test
	public void aRunningDownloadPausesResumesAndCancels() throws Exception {
		// A 400000-byte body at the same delay leaves time to pause and resume mid-transfer.
		server.answer("/game.apk", 200, new byte[400000]).blockDelay = 100;
		Intent start = new Intent(app, DownloadService.class).setAction("notification_download_start")
				.putExtra("url", server.url("/game.apk"));
		send(start);
		assertEquals("game.apk", shown(Notification.EXTRA_TITLE));
		// Waits until a task exists and is downloading, so the pause acts on a running transfer.
		waitFor("the download", () -> !service.get().taskManager.getMap().isEmpty()
				&& service.get().taskManager.getMap().values().iterator().next().downloading);
		DownLoadTaskInfo task = service.get().taskManager.getMap().values().iterator().next();

		// Starting the same URL again must not create a second task; the service only shows a
		// toast.
		send(start);
		assertEquals("该任务正在下载中", ShadowToast.getTextOfLatestToast());
		// The play button toggles the task. Pressing it while the task is downloading pauses it.
		send(button("notification_download_play", 214355, task.taskId));
		assertEquals("暂停下载", ShadowToast.getTextOfLatestToast());
		// A pause leaves downloading false and finished true, and the notification text matches
		// the pause toast.
		waitFor("the pause", () -> !task.downloading && task.finished);
		assertEquals("暂停下载", shown(Notification.EXTRA_TEXT));
		// Pressing play again on the paused task resumes it.
		send(button("notification_download_play", 214355, task.taskId));
		waitFor("the download to go on", () -> task.downloading);

		// Cancel returns the task to ready and removes both the APK and its .tmp partial file.
		send(button("notification_download_cancel", 218993, task.taskId));
		waitFor("the cancel", () -> task.ready);
		assertFalse(new File("/sdcard/game.apk").exists());
		assertFalse(new File("/sdcard/game.apk.tmp").exists());
	}

	@Test
	public void aFailingDownloadRetriesThenAsksForATry() throws Exception {
		// No answer is registered for /missing.apk, so every try fails.
		send(new Intent(app, DownloadService.class).setAction("notification_download_start")
				.putExtra("url", server.url("/missing.apk")));
		waitFor("the failure", () -> "下载失败，请点击重试".equals(ShadowToast.getTextOfLatestToast()));
		// At least ten requests reach the server before the failure toast, so the service retries
		// before giving up.
		assertTrue(server.requests.size() >= 10);
		assertEquals("下载失败，请点击重试", shown(Notification.EXTRA_TEXT));
	}

	@Test
	public void aReportedDownloadPostsCompletionAndInstallationOnce() throws Exception {
		server.answer("/game.apk", 200, new byte[1000]);
		// Besides the APK URL and package name, the UpdateInfo carries the /completed and
		// /installed report URLs checked below.
		UpdateInfo info = new UpdateInfo(server.url("/game.apk"), server.url("/completed"), "icon",
				server.url("/installed"), "com.other.game", "Other game");
		Intent start = new Intent(app, DownloadService.class).setAction("notification_jsdownload_start")
				.putExtra("info", info).putExtra("url", server.url("/game.apk"));
		// A fileName that climbs out of the download folder is rejected, and no task is created.
		send(new Intent(start).putExtra("fileName", "../game.apk"));
		assertTrue(service.get().taskManager.getMap().isEmpty());

		// The rejected try used a copy of start, so putExtra here changes start itself for the
		// first time.
		send(start.putExtra("fileName", "game.apk"));
		installer();
		waitFor("the completion report", () -> server.requests.contains("POST /completed"));
		// Simulates the system reporting that com.other.game was installed; only then is
		// /installed posted.
		DownLoadNotificationTask.UpdateInstallCompelete("com.other.game");
		waitFor("the installation report", () -> server.requests.contains("POST /installed"));
		// After both reports the pending-update map is empty, so neither report can be sent a
		// second time.
		assertTrue(DownLoadNotificationTask.getUpdateMap().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void progressReportsWithinOneMillisecondKeepTheDownloadGoing() throws Exception {
		HttpManager http = x.http();
		List<Callback.ProgressCallback<File>> callbacks = new CopyOnWriteArrayList<>();
		// A dynamic proxy replaces the HttpManager so no real transfer happens. Each call records
		// its second argument, the progress callback, and returns null.
		x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {HttpManager.class}, (proxy, method, args) -> {
					callbacks.add((Callback.ProgressCallback<File>) args[1]);
					return null;
				}));
		try {
			send(new Intent(app, DownloadService.class).setAction("notification_download_start")
					.putExtra("url", server.url("/game.apk")));
			waitFor("the download", () -> !callbacks.isEmpty());
			// with no notification to draw, the reports follow each other within a millisecond
			DownLoadTaskInfo task = service.get().taskManager.getMap().values().iterator().next();
			task.notificationShown = false;
			// Reports 1 to 100 of 100 arrive in a tight loop, and the task must end at 100 instead
			// of dropping closely spaced reports.
			for (int current = 1; current <= 100; current++) {
				callbacks.get(0).onLoading(100, current, false);
			}
			assertEquals(100, task.progress);
		} finally {
			// Restored in finally, so later tests get the real manager even if an assertion fails.
			x.Ext.setHttpManager(http);
		}
	}
}
