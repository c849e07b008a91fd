package com.lordelin.wifiadsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Centered large spinner with a loading label beneath it, built into this LinearLayout itself.
 */
public class XProgressVideo extends LinearLayout {

	private Context context;
	private LinearLayout container;

	public XProgressVideo(Context paramContext) {
		this(paramContext, null);
	}

	public XProgressVideo(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
		// -2 is WRAP_CONTENT and rule 13 is CENTER_IN_PARENT. These params only take effect inside
		// a RelativeLayout parent.
		RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		localLayoutParams.addRule(13);
		this.container = this;
		// Gravity 17 is CENTER and orientation 1 is VERTICAL.
		this.container.setGravity(17);
		this.container.setLayoutParams(localLayoutParams);
		this.container.setOrientation(1);
		initVIew();
	}

	private void initVIew() {
		ProgressBar progressBar = new ProgressBar(this.context, null,android.R.attr.progressBarStyleLarge );
		progressBar.setPadding(BaseTools.dp2px(this.context, 5.0F),BaseTools.dp2px(this.context, 5.0F), BaseTools.dp2px(this.context, 5.0F),BaseTools.dp2px(this.context, 5.0F));
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		this.container.addView(progressBar);
		TextView localTextView = new TextView(this.context);
		localTextView.setText("努力加载中...");
		localTextView.setPadding(BaseTools.dp2px(this.context, 0.0F),BaseTools.dp2px(this.context, 5.0F), BaseTools.dp2px(this.context, 0f), BaseTools.dp2px(this.context, 0f));
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		this.container.addView(localTextView);
	}
}
