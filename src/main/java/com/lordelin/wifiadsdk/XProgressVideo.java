/*
 * Builds a vertical LinearLayout, centred in its parent, that shows a large spinner with a loading
 * message below it. Both constructors reach initView, so the view has the same content whether it
 * is created in code or from XML.
 */
package com.lordelin.wifiadsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class XProgressVideo extends LinearLayout {

	private Context context;

	public XProgressVideo(Context context) {
		this(context, null);
	}

	public XProgressVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// These params only take effect inside a RelativeLayout parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setGravity(Gravity.CENTER);
		setLayoutParams(layoutParams);
		setOrientation(VERTICAL);
		initView();
	}

	private void initView() {
		ProgressBar progressBar = new ProgressBar(this.context, null,android.R.attr.progressBarStyleLarge );
		// Adds 5 dp of padding on every side of the spinner.
		progressBar.setPadding(BaseTools.dp2px(this.context, 5.0F),BaseTools.dp2px(this.context, 5.0F), BaseTools.dp2px(this.context, 5.0F),BaseTools.dp2px(this.context, 5.0F));
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(progressBar);
		TextView textView = new TextView(this.context);
		textView.setText("努力加载中...");
		// Only the top padding is set, which gives a 5 dp gap below the spinner.
		textView.setPadding(BaseTools.dp2px(this.context, 0.0F),BaseTools.dp2px(this.context, 5.0F), BaseTools.dp2px(this.context, 0f), BaseTools.dp2px(this.context, 0f));
		// This sets the spinner's params a second time; the text view is added with LinearLayout's
		// default params.
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(textView);
	}
}
