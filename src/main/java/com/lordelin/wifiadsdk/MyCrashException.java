/*
 * Catches uncaught exceptions, turns the throwable and its cause chain into one text trace, and
 * posts it with device fields as a URL-encoded form to Constants.crashReportUrl before killing the
 * process. uncaughtException starts a new thread that calls postExceptionToServer up to three
 * times. postExceptionToServer returns 200 for an OK response and 0 for anything else. The handler
 * read in the constructor is used only for a null throwable.
 */
package com.lordelin.wifiadsdk;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class MyCrashException implements Thread.UncaughtExceptionHandler {
	Context context = null;
	Thread.UncaughtExceptionHandler defaultHandler = null;

	public MyCrashException(Context context) {
		this.context = context;
	
		// Read once at construction, so this is whichever default handler was installed at that
		// moment.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	public int postExceptionToServer(Throwable throwable) {
		int result = 0;
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		// Each cause's full trace is appended after the top-level trace, from the direct cause
		// outward.
		for (Throwable cause = throwable.getCause(); cause != null; cause = cause
				.getCause()) {
			cause.printStackTrace(printWriter);
		}
		printWriter.close();
		String trace = stringWriter.toString();
		Log.i("iiiiiiiii", "iiiiiiiiiMyCrashException" + trace);
		
		BasicHttpParams httpParams = new BasicHttpParams();
		// Each try may wait 30 s to connect and 30 s between reads, so a slow server can hold the
		// upload thread well past the two 1 s sleeps.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(Constants.crashReportUrl);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("device_id", DeviceInfo.deviceId));
			params.add(new BasicNameValuePair("packagename", DeviceInfo.packageName));
			params.add(new BasicNameValuePair("device_mac", DeviceInfo.deviceMac));
			// channel_id is a fixed literal, and the same trace is sent under both
			// app_crash_reason and msg.
			params.add(new BasicNameValuePair("channel_id", "ddz"));
			
			params.add(new BasicNameValuePair("device_code", DeviceInfo.deviceCode));
			params.add(new BasicNameValuePair("device_version", DeviceInfo.deviceVersion));
			params.add(new BasicNameValuePair("device_model", DeviceInfo.deviceModel));
			params.add(new BasicNameValuePair("device_release", DeviceInfo.deviceRelease));
			params.add(new BasicNameValuePair("app_crash_reason", trace));
			params.add(new BasicNameValuePair("msg", trace));
			// A connectionType of "2" adds device_wifi_count=1 and any other value adds
			// device_sim_count=1; a null connectionType throws here, on the upload thread.
			if (DeviceInfo.connectionType.equals("2"))
				params.add(new BasicNameValuePair("device_wifi_count", "1"));
			else
				params.add(new BasicNameValuePair("device_sim_count", "1"));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			// If utf-8 were rejected, the post would go out with no body.
			e.printStackTrace();
		}
		HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// result stays 0 after a network exception or any status other than 200, such as 500.
		if ((httpResponse != null) && (HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()))
			result = HttpStatus.SC_OK;
		// Each call builds its own client, so its connections are released here on every path.
		httpClient.getConnectionManager().shutdown();
		return result;
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable throwable) {
		// A non-null throwable always takes the upload path, so a real crash never reaches the
		// previous handler.
		if ((throwable == null) && (this.defaultHandler != null)) {
			this.defaultHandler.uncaughtException(thread, throwable);
		} else {
			new Thread(new Runnable() {
				public void run() {
					// try up to three times, a second apart, until the report is accepted; then
					// kill the process
					int tries = 0;
					while (true) {
						// A 200 breaks before tries is incremented; failures count tries to 1, 2
						// and 3, so there are at most two sleeps.
						if (MyCrashException.this.postExceptionToServer(throwable) != 0 || ++tries == 3)
							break;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Reached after a 200 response or the third failed try.
					Process.killProcess(Process.myPid());
					// Runs only if killProcess returns without ending the process.
					System.exit(1);
				}
			}) .start();
		}
	}
}
