/*
 * Runs MyCrashException against a local TestServer set as Constants.crashReportUrl.
 * postExceptionToServer must send device fields and the full cause chain, and return a nonzero
 * status only for a 200 reply. uncaughtException must retry posting and then kill the process,
 * either after a success or after three failed tries. A no-op default handler and a
 * SecurityManager that blocks exit keep the test JVM alive.
 */
package com.lordelin.wifiadsdk;

import static com.weldator.game.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Process;

import com.weldator.game.TestServer;

import java.net.URLDecoder;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MyCrashExceptionTest {
	private TestServer server;
	private MyCrashException handler;
	/**
	 * Captured when the test object is built, so tearDown can restore the handler that was there
	 * before.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
	private final Exception crash = new RuntimeException("outer", new IllegalStateException("inner"));

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		// Points reports at the local server, and is set before the handler is constructed.
		Constants.crashReportUrl = server.url("/crash/");
		handler = new MyCrashException(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop();
		System.setSecurityManager(null);
		Thread.setDefaultUncaughtExceptionHandler(previous);
	}

	@Test
	public void theReportCarriesTheDeviceAndTheTraceAndOnly200Counts() throws Exception {
		server.answer("/crash/", 200, "ok");
		assertEquals(200, handler.postExceptionToServer(crash));
		// The body is form-encoded, so it is decoded before matching plain values.
		String body = URLDecoder.decode(server.bodies.get("/crash/"), "UTF-8");
		assertTrue(body, body.contains("&packagename=com.weldator.game.ddz.platform.appstyle&"));
		assertTrue(body, body.contains("&channel_id=ddz&"));
		assertTrue(body, body.contains("&device_model=" + Build.MODEL + "&"));
		assertTrue(body, body.contains("Caused by: java.lang.IllegalStateException: inner"));
		// The SIM count field is expected last in the body.
		assertTrue(body, body.endsWith("&device_sim_count=1"));

		server.answer("/crash/", 500, "busy");
		// A 500 reply gives 0. With the server stopped, the connection failure also gives 0 rather
		// than throwing.
		assertEquals(0, handler.postExceptionToServer(crash));
		server.stop();
		assertEquals(0, handler.postExceptionToServer(crash));
	}

	/** Runs the handler as Android would, keeping this JVM alive when it ends the process. */
	private void crash() {
		// The default handler is replaced with a no-op before the crash handler runs.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> { });
		// checkPermission allows everything, so only process exit is blocked, and it throws a
		// SecurityException instead.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		handler.uncaughtException(Thread.currentThread(), crash);
	}

	@Test
	public void anUncaughtExceptionIsPostedUntilAcceptedThenTheProcessEnds() throws Exception {
		server.answer("/crash/", 500, "busy");
		crash();
		// The first try gets 500 and the process must still be alive. Switching to 200 lets the
		// next try succeed, after which the process is killed, with two requests in all.
		waitFor("a try", () -> server.requests.size() >= 1);
		assertTrue(!ShadowProcess.wasKilled(Process.myPid()));
		server.answer("/crash/", 200, "ok");
		waitFor("the process to end", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(2, server.requests.size());
	}

	@Test
	public void aReportNeverAcceptedStillEndsTheProcessAfterThreeTries() throws Exception {
		server.answer("/crash/", 500, "busy");
		long start = System.currentTimeMillis();
		crash();
		waitFor("the process to end", () -> ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(3, server.requests.size());
		// Three tries spanning at least 2000 ms show the handler waits between tries, and a 500
		// every time still ends with the process killed.
		assertTrue(System.currentTimeMillis() - start >= 2000);
	}
}
