/*
 * Fills DeviceInfo through BaseTools.getDeviceInfo using a shadowed telephony ID and checks the
 * JSON from DeviceInfo.toJson. It then sets deviceId directly to check which IDs the JSON replaces
 * with zeros.
 */
package com.lordelin.wifiadsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	@Test
	public void theJsonDescribesTheDeviceAndAMalformedIdBecomesZeros() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("8675309ab");
		BaseTools.getDeviceInfo(app);
		JSONObject json = new JSONObject(DeviceInfo.toJson());
		assertEquals("8675309ab", json.getString("ci"));
		assertEquals(Build.MODEL, json.getString("cm"));
		// The test environment's active network is not Wi-Fi, so the type is "mobile" and
		// connectionType is "1".
		assertEquals("mobile", json.getString("nt"));
		assertEquals(Build.VERSION.SDK_INT, json.getInt("al"));
		// The channel and app name come from the test app's manifest meta-data and label.
		assertEquals("default_channel", json.getString("from"));
		assertEquals("竖屏斗地主", json.getString("apn"));
		assertEquals("1", DeviceInfo.connectionType);

		// Both of these IDs are expected to come out as fifteen zeros, whereas "8675309ab" above
		// passed through unchanged.
		DeviceInfo.deviceId = "8675-309";
		assertEquals("000000000000000", new JSONObject(DeviceInfo.toJson()).getString("ci"));
		DeviceInfo.deviceId = "86000000";
		assertEquals("000000000000000", new JSONObject(DeviceInfo.toJson()).getString("ci"));
	}
}
