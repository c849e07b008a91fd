/*
 * Stand-in for the wifi ad SDK: a splash puts a plain view with the two given strings into
 * the layout and is shown; a tap on it is a click.
 */
package com.wifi.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdSplash {

	public AdSplash(final Context context, String srcId, final ViewGroup layout, final int titleId,
			final int textId, final IAdSplashCallback callback) {
		final String failure = ADUtils.failure(srcId);
		ADUtils.post(new Runnable() {
			public void run() {
				if (failure != null) {
					callback.onAdFailed(failure);
					return;
				}
				TextView view = new TextView(context);
				view.setText(context.getString(titleId) + "\n" + context.getString(textId));
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						callback.onAdClick();
					}
				});
				layout.addView(view);
				callback.onAdShow();
			}
		});
	}
}
