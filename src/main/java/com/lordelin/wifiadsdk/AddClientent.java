/*
 * A WebViewClient that resets the given progress bar to zero and shows it at the start of each
 * page load, so a bar hidden after the last page appears again for the next one. The bar may be
 * null, and then only the default handling runs.
 */
package com.lordelin.wifiadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * CustomWebView's client: shows the progress bar, when there is one, while a page loads.
 */
public class AddClientent extends WebViewClient {

    Context context;

    ProgressBar pb;

    public AddClientent(Context context, ProgressBar pb) {
        this.context = context;
        this.pb = pb;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (pb != null) {
            pb.setProgress(0);
            pb.setVisibility(View.VISIBLE);
        }
        super.onPageStarted(view, url, favicon);
    }
}
