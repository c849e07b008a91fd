/*
 * The start under the host: Robolectric stands in for Android. It points the app at
 * -Dgame.server=HOST:PORT (game server, crash reports, and the HTTP proxy that avatar uploads
 * take), creates MainActivity as Android would, runs the main looper for -Dgame.seconds and
 * prints what the app shows: dialogs, toasts, started activities and services, notifications
 * and the Lua bridge calls. Lua's update and red-point callbacks are registered as ids 1 and 2.
 * Run: mvn -q test -Dtest=AppLauncher -Dgame.server=127.0.0.1:8000 -Dgame.seconds=5
 */
package com.weldator.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lordelin.wifiadsdk.Constants;
import com.weldator.game.ddz.MainActivity;
import com.weldator.game.ddz.platform.appstyle.R;
import com.weldator.game.resource.Resource;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		String server = System.getProperty("game.server", "127.0.0.1:8000");
		String[] hostPort = server.split(":");
		Resource.gServerUrl = hostPort[0];
		Resource.gServerUrlList[0] = hostPort[0];
		Resource.gServerPort = hostPort[1];
		Constants.crashReportUrl = "http://" + server + "/app/crash-report/";
		System.setProperty("http.proxyHost", hostPort[0]);
		System.setProperty("http.proxyPort", hostPort[1]);
		MainActivity.setmUpdateResCallback(1);
		MainActivity.setmShowMoreRedPointCallback(2);

		Robolectric.buildActivity(MainActivity.class).setup();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Dialog lastDialog = null;
		int toasts = 0;
		int bridgeCalls = 0;
		int notified = 0;
		long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("game.seconds", "5"));
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != lastDialog) {
				lastDialog = dialog;
				View content = dialog.getWindow().findViewById(R.id.umeng_update_content);
				System.out.println("[dialog] " + (content instanceof TextView ? ((TextView) content).getText() : dialog));
			}
			if (ShadowToast.shownToastCount() != toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("[toast] " + ShadowToast.getTextOfLatestToast()
						+ textIn(ShadowToast.getLatestToast().getView()));
			}
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				System.out.println("[activity] " + intent);
			}
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				System.out.println("[service] " + intent + " " + intent.getExtras());
			}
			List<Notification> all = shadowOf(notifications).getAllNotifications();
			if (all.size() != notified) {
				notified = all.size();
				for (Notification n : all) {
					System.out.println("[notification] " + n.extras.get(Notification.EXTRA_TITLE) + ": "
							+ n.extras.get(Notification.EXTRA_TEXT));
				}
			}
			List<ShadowLog.LogItem> bridge = ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge");
			for (; bridgeCalls < bridge.size(); bridgeCalls++) {
				System.out.println("[lua] " + bridge.get(bridgeCalls).msg);
			}
			Thread.sleep(100);
		}
	}

	private static String textIn(View view) {
		View text = view == null ? null : view.findViewById(R.id.text);
		return text instanceof TextView ? String.valueOf(((TextView) text).getText()) : "";
	}
}
