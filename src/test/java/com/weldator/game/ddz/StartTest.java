/*
 * Starts the app against a local server and checks the launch work: the update check request, Lua
 * callback 5 receiving the answer's resource object, the static activity references, the crash
 * handler, the device info and the avatar upload client.
 */
package com.weldator.game.ddz;

import static com.weldator.game.TestServer.luaCalls;
import static com.weldator.game.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lordelin.wifiadsdk.DeviceInfo;
import com.lordelin.wifiadsdk.MyCrashException;
import com.weldator.game.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startChecksForUpdateAndHandsTheResourcesToLua() throws Exception {
		// This answer is set before startApp, so it wins over the default no-update answer, which
		// startApp adds only when none is present.
		TestServer server = new TestServer().answer("/app/check-update/", 200,
				"[{\"version_type\": \"small\", \"is_need_update\": false, \"is_must_update\": false,"
						+ " \"resource\": {\"res_version\": \"11\"}}]");
		MainActivity.setmUpdateResCallback(5);
		MainActivity activity = server.startApp();

		waitFor("Lua to get the resources", () -> luaCalls().contains("callLuaFunctionWithString 5 {\"res_version\":\"11\"}"));
		// The update check is the first request; its query carries version 1, the default channel,
		// the package name and resource version 10.
		String request = server.requests.get(0);
		assertTrue(request, request.startsWith("GET /app/check-update/?version_no=1&channel=default_channel"
				+ "&pkgname=com.weldator.game.ddz.platform.appstyle&version_type=small&resource_version_no=10"));
		assertSame(activity, MainActivity.mContext);
		assertSame(activity, MainActivity.actInstance);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyCrashException);
		assertEquals(activity.getPackageName(), DeviceInfo.packageName);
		assertNotNull(ALiYunHead.writeclient);
		server.stop();
	}
}
