/*
 * Activity that shows the page named by the intent's "url" extra in a CustomWebView, with a
 * horizontal progress bar and a close button layered on top. onCreate reads the URL, calls
 * BaseTools.getDeviceInfo and then builds the views. Pause and resume reach the web view through
 * reflection. The close button finishes the activity, and Back either finishes it or steps back
 * through the page history.
 */
package com.lordelin.wifiadsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class WebActivity extends Activity implements View.OnClickListener {
	
	private CustomWebView webView;
	private ProgressBar progressBar;
	private String url;
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		
		webView = new CustomWebView(this);
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		ImageButton imageButton = new ImageButton(this);
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(BaseTools.dp2px(this, 40.0f),BaseTools.dp2px(this, 40.0f));
		// All four margins are zero, so the 40 dp button sits at the top-left corner over the
		// progress bar.
		buttonParams.setMargins(BaseTools.dp2px(this, 0f), BaseTools.dp2px(this, 0.0f),0,0);
		imageButton.setBackgroundColor(0);
		imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The button image is loaded by file name through BaseTools.stringBitmap.
		imageButton.setImageBitmap(BaseTools.stringBitmap(this, "web_delete.png"));
		imageButton.setLayoutParams(buttonParams);
		imageButton.setOnClickListener(this);
		
		//进度条
		progressBar = new ProgressBar(this, null,android.R.attr.progressBarStyleHorizontal );
		progressBar.setVisibility(View.VISIBLE);
		// The bar is match_parent wide and 8 dp tall.
		progressBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BaseTools.dp2px(this, 8.0f)));
		progressBar.setMax(100);
		
		// The bar is handed to the web view before loadUrl starts the load.
		webView.setProgressBar(progressBar);
		
		webView.loadUrl(url);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The 5 dp top margin starts the web view inside the 8 dp bar, so the bar covers its top 3
		// dp.
		layoutParams.setMargins(BaseTools.dp2px(this, 0.0f), BaseTools.dp2px(this, 5.0f), BaseTools.dp2px(this, 0.0f), BaseTools.dp2px(this, 0.0f));
		// RelativeLayout draws later children above earlier ones, so this order puts the bar and
		// button over the page.
		relativeLayout.addView(webView,layoutParams);
		relativeLayout.addView(progressBar);
		relativeLayout.addView(imageButton);
		setContentView(relativeLayout);
		
	}

	private void webViewPause() {
		try {
			// Finds a public no-argument onPause by reflection; any failure, such as
			// NoSuchMethodException, is printed and ignored.
			webView.getClass().getMethod("onPause").invoke(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void webViewResume() {
		try {
			webView.getClass().getMethod("onResume").invoke(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the intent has no "url" extra.
		url = getIntent().getStringExtra("url");
		BaseTools.getDeviceInfo(this);
		initWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back closes the activity on the start URL or when there is no
		// history; otherwise it goes back one page. A null getUrl() also goes back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((webView.getUrl() != null) && (webView.getUrl().equals(url) || !webView.canGoBack())) {
				finish();
			} else {
				webView.goBack();
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onPause() {
		// The web view is paused before the activity's own onPause and resumed before its
		// onResume.
		webViewPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		webViewResume();
		super.onResume();
	}
}
