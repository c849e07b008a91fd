/*
 * Starts WebActivity with a url extra, whose content holds the CustomWebView, the progress bar and
 * a close button in that order. The tests check loading, progress-bar visibility, lifecycle
 * forwarding, closing, back-key navigation and the geolocation prompt.
 */
package com.lordelin.wifiadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	private static final String URL = "http://127.0.0.1/ad.html";

	private static ActivityController<WebActivity> start() {
		// setup() runs create, start and resume, so the page is already loading when each test
		// inspects it.
		return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", URL)).setup();
	}

	private static ViewGroup page(WebActivity activity) {
		// The activity's own layout is the first child of android.R.id.content, and the tests
		// index its children as 0 web view, 1 bar and 2 close button.
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void thePageLoadsUnderItsBarAndCloseButton() {
		ActivityController<WebActivity> controller = start();
		WebActivity activity = controller.get();
		CustomWebView web = (CustomWebView) page(activity).getChildAt(0);
		ProgressBar bar = (ProgressBar) page(activity).getChildAt(1);
		ImageButton close = (ImageButton) page(activity).getChildAt(2);
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertEquals(40, ((BitmapDrawable) close.getDrawable()).getBitmap().getWidth());
		// The chrome client must supply an XProgressVideo as the video loading view.
		assertTrue(shadowOf(web).getWebChromeClient().getVideoLoadingProgressView() instanceof XProgressVideo);

		// A progress report of 100 hides the bar, and the web view client's onPageStarted for the
		// next page shows it again.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1/next.html", null);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Pausing and resuming the activity must reach the web view's onPause and onResume.
		controller.pause();
		assertTrue(shadowOf(web).wasOnPauseCalled());
		controller.resume();
		assertTrue(shadowOf(web).wasOnResumeCalled());
		close.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesOnTheStartPageAndGoesBackElsewhere() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		WebActivity activity = start().get();
		// On the start page, back finishes the activity even though the web view reports it can go
		// back.
		shadowOf((CustomWebView) page(activity).getChildAt(0)).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());

		activity = start().get();
		CustomWebView web = (CustomWebView) page(activity).getChildAt(0);
		// After a second page loads, back calls goBack exactly once and keeps the activity open.
		web.loadUrl("http://127.0.0.1/next.html");
		shadowOf(web).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
		CustomWebView web = (CustomWebView) page(start().get()).getChildAt(0);
		List<Boolean> answers = new ArrayList<>();
		// The callback records each allow decision, and none is given until the user answers the
		// dialog.
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://ads.example",
				(origin, allow, retain) -> answers.add(allow));
		assertTrue(answers.isEmpty());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the work posted by the negative button finish, after which
		// the page has received a single false.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(false), answers);
	}
}
