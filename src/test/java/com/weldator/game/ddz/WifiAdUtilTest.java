/*
 * Exercises WifiAdUtil against a started app: a banner, an interstitial that shows its dialog once
 * loaded, a splash that fills a layout and closes its dialog on click or on failure, and a native
 * ad whose first result goes to a Lua callback.
 */
package com.weldator.game.ddz;

import static com.weldator.game.TestServer.luaCalls;
import static com.weldator.game.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weldator.game.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiAdUtilTest {
	private TestServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		activity = server.startApp();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void theInterstitialShowsItselfOnceReady() throws Exception {
		WifiAdUtil ads = new WifiAdUtil();
		assertNotNull(ads.getAdBanner(1, "banner"));
		assertNotNull(ads.getAdInterstital(2, "interstitial"));
		// The interstitial loads asynchronously, so the main looper runs until a dialog appears.
		waitFor("the interstitial", () -> ShadowDialog.getLatestDialog() != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(WifiAdUtil.adInterstital.isReady());
	}

	@Test
	public void theSplashDialogClosesOnClickAndOnFailure() throws Exception {
		Dialog dialog = new Dialog(activity);
		dialog.show();
		FrameLayout layout = new FrameLayout(activity);
		WifiAdUtil.getAdSplash(dialog, layout, "splash");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		TextView ad = (TextView) layout.getChildAt(0);
		// The splash text is the app name and the charge string on two lines, both taken from the
		// pay module's resources.
		assertEquals(activity.getString(com.weldator.pay.R.string.app_name) + "\n"
				+ activity.getString(com.weldator.pay.R.string.charge), ad.getText().toString());
		ad.performClick();
		assertFalse(dialog.isShowing());

		dialog.show();
		// An empty source id makes the splash fail, and the failure also dismisses the dialog.
		WifiAdUtil.getAdSplash(dialog, new FrameLayout(activity), "");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theFirstNativeAdGoesToLuaAndAFailureOnlyLogs() throws Exception {
		WifiAdUtil.getAdNative(3, "native", 9);
		// The payload names the source id and carries the request as an escaped string, which is
		// itself JSON holding the ad number 3.
		waitFor("the native ad", () -> luaCalls().contains(
				"callLuaFunctionWithString 9 {\"src_id\":\"native\",\"request\":\"{\\\"adnumTag\\\":3}\"}"));

		WifiAdUtil.getAdNative(3, "", 10);
		shadowOf(Looper.getMainLooper()).idle();
		// With an empty source id the native request fails and callback 10 is never called,
		// because the failure is only logged.
		assertFalse(luaCalls().toString().contains("callLuaFunctionWithString 10"));
	}
}
