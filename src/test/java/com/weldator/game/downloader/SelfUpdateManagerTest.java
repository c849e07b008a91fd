/*
 * Runs the self-update flow end to end. Each test scripts the update check answer on a TestServer,
 * starts the app, and then watches the update dialog, the downloaded APK file, the installer
 * intent, the toasts and the strings handed to Lua callback 5 (resources) and callback 6 (red
 * point). Update dialogs are picked out of all shown dialogs by their content view, and tearDown
 * puts back the statics a test changes.
 */
package com.weldator.game.downloader;

import static com.weldator.game.TestServer.luaCalls;
import static com.weldator.game.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldator.game.TestServer;
import com.weldator.game.common.util.Util;
import com.weldator.game.ddz.GameApplication;
import com.weldator.game.ddz.JsonUtils;
import com.weldator.game.ddz.MainActivity;
import com.weldator.game.ddz.platform.appstyle.R;
import com.weldator.game.resource.Resource;
import com.weldator.game.view.ProgressWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateManagerTest {
	private static final String CHECK = "/app/check-update/";
	/**
	 * %s takes the resource value: "[]" reaches Lua as an empty string, and an object reaches Lua
	 * as compact JSON.
	 */
	private static final String NO_UPDATE = "[{\"version_type\": \"small\", \"is_need_update\": false,"
			+ " \"is_must_update\": false, \"resource\": %s}]";
	private TestServer server;
	private String apk;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		MainActivity.setmUpdateResCallback(5);
		MainActivity.setmShowMoreRedPointCallback(6);
		// The download target is the apps folder plus the package name and version 2.0. It is
		// deleted first because an APK already there changes the flow, as
		// aWholeApkAlreadyThereIsOfferedAtOnce shows.
		apk = Util.getAppsPath() + "com.weldator.game.ddz.platform.appstyle2.0.apk";
		new File(apk).delete();
	}

	@After
	public void tearDown() {
		server.stop();
		// These statics outlive the test: the maintenance flag, the upgrade box switch, and
		// fallback server 1, which one test points at a second local server.
		MainActivity.isDisplayMaintenancePage = false;
		GameApplication.mIsShowUpgradeBox = true;
		Resource.gServerUrlList[1] = "lb1.gamehost.example";
		Resource.gServerPortList[1] = "8080";
	}

	private String update(boolean mustUpdate, boolean allowBackground) {
		// Builds an answer that needs an update, with the download URL on this server, version
		// 2.0, size 3M and memo fixes, all of which the dialog shows.
		return "[{\"version_type\": \"small\", \"is_need_update\": true, \"download_url\": \"" + server.url("/ddz.apk")
				+ "\", \"is_must_update\": " + mustUpdate + ", \"is_allow_dl_bk\": " + allowBackground
				+ ", \"resource\": [], \"version\": \"2.0\", \"size\": \"3M\", \"memo\": \"fixes\"}]";
	}

	private static Dialog updateDialog(int layoutsBefore) throws InterruptedException {
		// Shown dialogs accumulate within a test, so after n earlier update dialogs the new one
		// sits at index n; a test that starts the app twice passes 1 the second time.
		waitFor("the update dialog", () -> updateDialogs().size() > layoutsBefore);
		return updateDialogs().get(layoutsBefore);
	}

	private static ArrayList<Dialog> updateDialogs() {
		ArrayList<Dialog> dialogs = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Filtering by the update content view keeps other dialogs out of the count.
			if (dialog.getWindow().findViewById(R.id.umeng_update_content) != null) {
				dialogs.add(dialog);
			}
		}
		return dialogs;
	}

	private static String content(Dialog dialog) {
		return ((TextView) dialog.getWindow().findViewById(R.id.umeng_update_content)).getText().toString();
	}

	private static Intent installer(MainActivity activity) throws InterruptedException {
		Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it polled, because getNextStartedActivity
		// removes each intent it returns.
		waitFor("the installer", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		return started[0];
	}

	private static void putOnWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network allows the background download when the answer sets
		// is_allow_dl_bk.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void noUpdateWithoutResourcesHandsLuaAnEmptyString() throws Exception {
		server.answer(CHECK, 200, String.format(NO_UPDATE, "[]")).startApp();
		// A resource of [] ends up as callback 5 with nothing after the id.
		waitFor("Lua to get \"\"", () -> luaCalls().contains("callLuaFunctionWithString 5 "));
	}

	@Test
	public void dialogOkDownloadsTheApkAndStartsTheInstaller() throws Exception {
		server.answer("/ddz.apk", 200, new byte[20000]).answer(CHECK, 200, update(false, false));
		MainActivity activity = server.startApp();
		Dialog dialog = updateDialog(0);
		assertEquals("最新版本：2.0\n新版本大小：3M\n更新内容:\nfixes", content(dialog));
		dialog.getWindow().findViewById(R.id.umeng_update_id_ok).performClick();

		Intent install = installer(activity);
		assertEquals(Uri.fromFile(new File(apk)), install.getData());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// All 20000 bytes arrive, sent in blocks of 8192, 8192 and 3616.
		assertEquals(20000, new File(apk).length());
		assertTrue(new File(Util.getAppsPath() + "needupdate").exists());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog is the latest one shown, and it reads 100% once the download ends.
		assertEquals("更新下载中..(100%)", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
		assertTrue(MainActivity.mIsUpdateInstalling);
	}

	@Test
	public void cancelHandsOverToLuaAndMustUpdateHidesCancel() throws Exception {
		server.answer(CHECK, 200, update(false, false)).startApp();
		View cancel = updateDialog(0).getWindow().findViewById(R.id.umeng_update_id_cancel);
		assertEquals(View.VISIBLE, cancel.getVisibility());
		cancel.performClick();
		waitFor("Lua to get \"\"", () -> luaCalls().contains("callLuaFunctionWithString 5 "));

		// The second start shows a second dialog, hence index 1, and must-update hides its cancel
		// button.
		server.answer(CHECK, 200, update(true, false)).startApp();
		assertEquals(View.GONE, updateDialog(1).getWindow().findViewById(R.id.umeng_update_id_cancel).getVisibility());
	}

	@Test
	public void failedDownloadToastsAndHandsLuaNothing() throws Exception {
		// No answer is set for /ddz.apk, so the download gets a 404.
		server.answer(CHECK, 200, update(false, false)).startApp();
		updateDialog(0).getWindow().findViewById(R.id.umeng_update_id_ok).performClick();
		waitFor("the failure toast", () -> "下载失败,请稍候重试！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("Lua to get \"\"", () -> luaCalls().contains("callLuaFunctionWithString 5 "));
	}

	@Test
	public void onWifiTheApkDownloadsSilentlyThenInstallIsOffered() throws Exception {
		putOnWifi();
		server.answer("/ddz.apk", 200, new byte[5000]).answer(CHECK, 200, update(false, true));
		MainActivity activity = server.startApp();
		Dialog dialog = updateDialog(0);
		// With Wi-Fi on and background download allowed, the APK is fetched before the dialog
		// appears, and the dialog then offers install; by that point Lua has already got the
		// resources and a true red point.
		assertTrue(content(dialog).startsWith("新版本已为您免数据流量下载完成，请立即安装。\n\n最新版本：2.0"));
		assertEquals(5000, new File(apk).length());
		assertTrue(luaCalls().contains("callLuaFunctionWithString 5 "));
		assertTrue(luaCalls().contains("callLuaFunctionWithString 6 true"));
		dialog.getWindow().findViewById(R.id.umeng_update_id_ok).performClick();
		assertEquals(Uri.fromFile(new File(apk)), installer(activity).getData());
	}

	@Test
	public void aWholeApkAlreadyThereIsOfferedAtOnce() throws Exception {
		new File(apk).getParentFile().mkdirs();
		// Copies the build's packaged resources, a zip file, to the APK path. The dialog then
		// offers install at once, and only the check request is made, with no download.
		Files.copy(Paths.get("target/resources.ap_"), Paths.get(apk), StandardCopyOption.REPLACE_EXISTING);
		server.answer(CHECK, 200, update(false, false)).startApp();
		assertTrue(content(updateDialog(0)).startsWith("新版本已为您免数据流量下载完成"));
		assertEquals(1, server.requests.size());
	}

	@Test
	public void aBadAnswerTriesTheNextServerAndAllFailingHandsLuaNothing() throws Exception {
		TestServer second = new TestServer().answer(CHECK, 200, String.format(NO_UPDATE, "{\"res_version\": \"12\"}"));
		// Fallback server 1 is a second local server. The first server answers with HTML, which is
		// not JSON, so the check moves on and the second server's resources reach Lua.
		Resource.gServerUrlList[1] = "localhost";
		Resource.gServerPortList[1] = String.valueOf(second.port());
		server.answer(CHECK, 200, "<html>busy</html>").startApp();
		waitFor("the second server's resources", () -> luaCalls().contains("callLuaFunctionWithString 5 {\"res_version\":\"12\"}"));
		assertTrue(second.requests.get(0).contains("resource_version_no=10"));

		// Now both servers answer badly, so Lua gets an empty string after the second server's
		// second request.
		second.answer(CHECK, 200, "busy");
		server.startApp();
		waitFor("Lua to get \"\"", () -> luaCalls().contains("callLuaFunctionWithString 5 "));
		assertEquals(2, second.requests.size());
		second.stop();
	}

	@Test
	public void theMaintenanceHeaderShowsItsPageAndNoOtherServerIsAsked() throws Exception {
		// An empty body with the maintenance header makes the app open the URL in a
		// ProgressWebView added last to the content view, and no other server is asked.
		server.answer(CHECK, 200, "", "DDZ-MAINTAIN-URL", "http://127.0.0.1/maintain.html");
		MainActivity activity = server.startApp();
		waitFor("Lua to get \"\"", () -> luaCalls().contains("callLuaFunctionWithString 5 "));
		ViewGroup content = activity.findViewById(android.R.id.content);
		ProgressWebView page = (ProgressWebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("http://127.0.0.1/maintain.html", shadowOf(page).getLastLoadedUrl());
		assertEquals(1, server.requests.size());
	}

	@Test
	public void aConfigOfAnotherVersionTypeDeletesTheLocalAssets() throws Exception {
		File app = new File("/data/data/com.weldator.game.ddz.platform.appstyle");
		File assets = new File(app, "files/assets");
		assets.mkdirs();
		try {
			// The local config sets resource version 25, version type big and feature id 40. The
			// check sends 25, the feature id becomes 40, and because the answer's type is small
			// the assets folder is removed.
			Files.write(new File(assets, "config.txt").toPath(),
					"resource_version_no=<25>\nversion_type=<big>\nfeature_id=<40>\n".getBytes());
			server.answer(CHECK, 200, String.format(NO_UPDATE, "[]")).startApp();
			waitFor("the check", () -> server.requests.size() == 1);
			assertTrue(server.requests.get(0).contains("&resource_version_no=25&"));
			assertEquals("40", Resource.gFeatureID);
			assertFalse(assets.exists());
		} finally {
			// Deletes the app data folder and puts the feature id back to 36 for later tests.
			Util.delFolder(app.getPath());
			Resource.gFeatureID = "36";
		}
	}

	@Test
	public void fromLuaTheBoxAlwaysShowsAndLuaGetsNoResources() throws Exception {
		server.answer(CHECK, 200, update(false, false).replace("\"resource\"", "\"is_show_upgrade_box\": false, \"resource\""));
		MainActivity activity = server.startApp();
		// With is_show_upgrade_box false, the start shows no dialog and only reports a false red
		// point.
		waitFor("the red point", () -> luaCalls().contains("callLuaFunctionWithString 6 false"));
		assertTrue(updateDialogs().isEmpty());

		// Called with true, the check shows the dialog despite the flag and does not call callback
		// 5.
		new SelfUpdateManager(activity).startUpateThread(true);
		updateDialog(0);
		assertFalse(luaCalls().toString().contains("callLuaFunctionWithString 5"));
	}

	@Test
	public void jsonUtilsReadsArraysObjectsAndNothingElse() {
		// A top-level array is returned under the key fakelist; text that is not JSON gives an
		// empty map, and a JSON null gives null.
		HashMap<String, Object> array = new JsonUtils().fromJson("[{\"a\": true, \"b\": [1, {\"c\": \"d\"}]}]");
		HashMap<?, ?> first = (HashMap<?, ?>) ((ArrayList<?>) array.get("fakelist")).get(0);
		assertEquals(Boolean.TRUE, first.get("a"));
		assertEquals("d", ((HashMap<?, ?>) ((ArrayList<?>) first.get("b")).get(1)).get("c"));
		assertEquals("v", new JsonUtils().fromJson("{\"k\": \"v\"}").get("k"));
		assertTrue(new JsonUtils().fromJson("not json").isEmpty());
		assertNull(new JsonUtils().fromJson("{\"k\": null}").get("k"));
	}
}
