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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Crash handler that posts the stack trace and device fields to Constants.crashReportUrl, then
 * ends the process.
 */
public class MyCrashException implements Thread.UncaughtExceptionHandler {
	Context context = null;
	Thread.UncaughtExceptionHandler defaultHandler = null;

	public MyCrashException(Context paramContext) {
		this.context = paramContext;
	
		// Captures the default handler present at construction time, so constructing this after it
		// is installed would capture itself.
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Returns 200 only when the server answers HTTP 200. Any other status, or an I/O or protocol
	 * error, gives 0.
	 */
	public int postExceptionToServer(Throwable paramThrowable) {
		int i = 0;
		StringWriter localStringWriter = new StringWriter();
		PrintWriter localPrintWriter = new PrintWriter(localStringWriter);
		paramThrowable.printStackTrace(localPrintWriter);
		// Appends each cause's own full trace after the top-level one.
		for (Throwable localThrowable = paramThrowable.getCause(); localThrowable != null; localThrowable = localThrowable
				.getCause()) {
			localThrowable.printStackTrace(localPrintWriter);
		}
		localPrintWriter.close();
		String str1 = localStringWriter.toString();
		Log.i("iiiiiiiii", "iiiiiiiiiMyCrashException" + str1);
		
		String str2 =Constants.crashReportUrl;
		BasicHttpParams localBasicHttpParams = new BasicHttpParams();
		// Connect and read timeouts are 30000 ms each for one attempt.
		HttpConnectionParams.setConnectionTimeout(localBasicHttpParams, 30000);
		HttpConnectionParams.setSoTimeout(localBasicHttpParams, 30000);
		HttpClient localHttpClient = new DefaultHttpClient(localBasicHttpParams);
		HttpPost localHttpPost = new HttpPost(str2);
		try {
			List localList = new ArrayList();
			localList.add(new BasicNameValuePair("device_id", DeviceInfo.deviceId));
			localList.add(new BasicNameValuePair("packagename", DeviceInfo.packageName));
			localList.add(new BasicNameValuePair("device_mac", DeviceInfo.deviceMac));
			localList.add(new BasicNameValuePair("channel_id",
					""
							+ "ddz" ));
			
			localList.add(new BasicNameValuePair("device_code", DeviceInfo.deviceCode));
			localList.add(new BasicNameValuePair("device_version", DeviceInfo.deviceVersion));
			localList.add(new BasicNameValuePair("device_model", DeviceInfo.deviceModel));
			localList.add(new BasicNameValuePair("device_release", DeviceInfo.deviceRelease));
			// The same trace text is sent in both app_crash_reason and msg.
			localList.add(new BasicNameValuePair("app_crash_reason", "" + str1));
			localList.add(new BasicNameValuePair("msg", "" + str1));
			// Only connectionType "2" is counted as wifi; every other value is counted as sim.
			if (DeviceInfo.connectionType.equals("2"))
				localList.add(new BasicNameValuePair("device_wifi_count", "1"));
			else
				localList.add(new BasicNameValuePair("device_sim_count", "1"));
			// If encoding fails, the request is still sent, with no form body.
			localHttpPost.setEntity(new UrlEncodedFormEntity(localList, "utf-8"));
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			localUnsupportedEncodingException.printStackTrace();
		}
		HttpResponse localHttpResponse = null;
		try {
			localHttpResponse = localHttpClient.execute(localHttpPost);
		} catch (ClientProtocolException localClientProtocolException) {
			localClientProtocolException.printStackTrace();
		} catch (IOException localIOException) {
			localIOException.printStackTrace();
		}
		if ((localHttpResponse != null) && (200 == localHttpResponse.getStatusLine().getStatusCode()))
			i = 200;
		localHttpClient.getConnectionManager().shutdown();
		return i;
	}

	@Override
	public void uncaughtException(final Thread paramThread, final Throwable paramThrowable) {
		// Only a null throwable goes to the previous handler; every non-null one is reported here.
		if ((paramThrowable == null) && (this.defaultHandler != null)) {
			this.defaultHandler.uncaughtException(paramThread, paramThrowable);
		} else {
			// The post runs on a fresh thread, so the crashed thread returns at once.
			new Thread(new Runnable() {
				public void run() {
					// try up to three times, a second apart, until the report is accepted; then
					// kill the process
					int tries = 0;
					while (true) {
						if (MyCrashException.this.postExceptionToServer(paramThrowable) != 0 || ++tries == 3)
							break;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Reached after a 200 response or the third failed try.
					Process.killProcess(Process.myPid());
					System.exit(1);
				}
			}) .start();
		}
	}
}
