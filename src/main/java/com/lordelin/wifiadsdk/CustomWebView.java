/*
 * A WebView preset for ad pages. The constructors store the context and run initWedView. That
 * method turns on JavaScript, geolocation, DOM storage and script-opened windows, disables caching
 * and zoom, and installs the page, chrome and download clients. The chrome client asks the user
 * before sharing location and drives an optional progress bar that setProgressBar supplies after
 * construction. Any download the page starts is handed to DownloadService as a start intent
 * carrying only the URL.
 */
package com.lordelin.wifiadsdk;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class CustomWebView extends WebView {

    /**
     * Assigned before initWedView runs, because the page client, the video progress view and the
     * location dialog all use it.
     */
    Context context;

    ProgressBar pb;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initWedView();
    }

    /**
     * Being a static nested class it has no implicit outer instance, so it reaches the context
     * through the view it is given.
     */
    public static class MyDownLoadListener implements DownloadListener {

        final CustomWebView webView;

        public MyDownLoadListener(CustomWebView webView) {
            this.webView = webView;
        }

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long arg4) {
            // The action string must match the one DownloadService tests with endsWith; the
            // service derives the file name from the URL's last path segment, so only the URL is
            // passed.
            Intent intent = new Intent(webView.context, DownloadService.class);
            intent.putExtra("url", url);
            intent.setAction("notification_download_start");
            webView.context.startService(intent);

        }

    }

    /**
     * the settings of webView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWedView() {

        WebSettings mWebSettings = getSettings();

        mWebSettings.setJavaScriptEnabled(true);// we open the JavaScript
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);// set the js can open the new window
        mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        // sdkVersion is a static field of DeviceInfo; if nothing has set it yet it is 0 and this
        // call is skipped.
        if (DeviceInfo.sdkVersion > 11) {
            mWebSettings.setDisplayZoomControls(false);
        }

        // When reached from the constructor pb is still null here; setProgressBar installs a new
        // client holding the bar later.
        setWebViewClient(new AddClientent(context, pb));

        setWebChromeClient(new WebChromeClient() {

            XProgressVideo videoProgressView;

            @Override
            public View getVideoLoadingProgressView() {
                // Created on first request and reused for every later video.
                if (videoProgressView == null) {
                    videoProgressView = new XProgressVideo(context);
                }
                return videoProgressView;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // the page gets the location only when the user allows it
                DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button grants access; the final false means the choice
                        // is not retained, so the page is asked again next time.
                        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                    }
                };
                new AlertDialog.Builder(context).setMessage(origin + " 请求获取您的位置")
                        .setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            /*
             * the progress monitor
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The field is read on each call, so a bar set through setProgressBar after
                // construction is still updated; it is hidden once loading reaches 100.
                if (pb != null) {// update the progressBar
                    pb.setProgress(newProgress);
                    if (newProgress == 100) pb.setVisibility(GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

        setDownloadListener(new MyDownLoadListener(this));

    }

    /**
     * Replaces the page client because the one built in initWedView captured the bar as null.
     */
    public void setProgressBar(ProgressBar pb) {
        this.pb = pb;
        setWebViewClient(new AddClientent(context, pb));
    }
}
