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

import java.lang.reflect.Method;

/**
 * Full-screen page for the "url" intent extra, with a close button drawn over it.
 */
public class WebActivity extends Activity implements View.OnClickListener {
	
	private CustomWebView webView;
	private ProgressBar progressBar;
	private String url;
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		
		webView = new CustomWebView(this);
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		ImageButton imageButton = new ImageButton(this);
		// The close button is 40x40 dp at the top-left with zero margins. It is added last so it
		// draws above the page and the bar.
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(BaseTools.dp2px(this, 40.0f),BaseTools.dp2px(this, 40.0f));
		layoutParams1.setMargins(BaseTools.dp2px(this, 0f), BaseTools.dp2px(this, 0.0f),0,0);
		imageButton.setBackgroundColor(0);
		imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageButton.setImageBitmap(BaseTools.stringBitmap(this, "web_delete.png"));
		imageButton.setLayoutParams(layoutParams1);
		imageButton.setOnClickListener(this);
		
		//进度条
		progressBar = new ProgressBar(this, null,android.R.attr.progressBarStyleHorizontal );
		progressBar.setVisibility(View.VISIBLE);
		// The bar is match_parent wide (-1) and 8 dp tall.
		progressBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, BaseTools.dp2px(this, 8.0f)));
		progressBar.setMax(100);
		
		webView.setProgressBar(progressBar);
		
		webView.loadUrl(url);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		// The page starts 5 dp down. The progress bar, added after it, draws over that strip.
		layoutParams.setMargins(BaseTools.dp2px(this, 0.0f), BaseTools.dp2px(this, 5.0f), BaseTools.dp2px(this, 0.0f), BaseTools.dp2px(this, 0.0f));
		relativeLayout.addView(webView,layoutParams);
		relativeLayout.addView(progressBar);
		relativeLayout.addView(imageButton);
		setContentView(relativeLayout);
		
	}

	/**
	 * onPause is found by reflection. Any failure is only logged.
	 */
	private void webViewPause() {
		try {
			Method localMethod = webView.getClass().getMethod("onPause");
			Object[] arrayOfObject = new Object[0];
			localMethod.invoke(webView, arrayOfObject);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	private void webViewResume() {
		try {
			Method localMethod = webView.getClass().getMethod("onResume");
			Object[] arrayOfObject = new Object[0];
			localMethod.invoke(webView, arrayOfObject);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	@Override
	public void onClick(View paramView) {
		finish();
	}

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		// The url is loaded as given and later compared in onKeyDown to decide whether Back closes
		// the activity.
		url = getIntent().getStringExtra("url");
		BaseTools.getDeviceInfo(this);
		initWebView();
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean bool = true;
		// Key 4 is KEYCODE_BACK. It closes the activity on the start URL or when there is no
		// history; otherwise it goes back one page. A null getUrl() also goes back.
		if (paramInt == 4) {
			if ((webView.getUrl() != null) && (webView.getUrl().equals(url) || !webView.canGoBack())) {
				finish();
			} else {
				webView.goBack();
			}
		} else {
			bool = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return bool;
	}

	@Override
	public void onPause() {
		// The web view is paused before super.onPause(), and resumed before super.onResume().
		webViewPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		webViewResume();
		super.onResume();
	}
}
