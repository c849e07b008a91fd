/*
 * Static helpers for layout and startup: dp to pixel conversion, asset bitmap loading, and
 * getDeviceInfo, which gathers telephony, network, package and Wi-Fi details into DeviceInfo's
 * constructor and static fields. Each lookup that can fail is caught on its own, so one missing
 * value leaves the rest filled. getDeviceInfo needs a Context that can reach the telephony,
 * connectivity, package and Wi-Fi services.
 */
package com.lordelin.wifiadsdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class BaseTools {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 7 dp at density
        // 1.5 is 10.5, plus 0.5 is 11.0, giving 11 where plain truncation would give 10.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The bitmap of an asset, or null when it can't be read.
     */
    public static Bitmap stringBitmap(Context context, String name) {
        try {
            // The stream is closed only when open succeeds. decodeStream returns null for data it
            // cannot decode, so an asset that exists but is not an image also yields null.
            InputStream in = context.getAssets().open(name);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills DeviceInfo from this device.
     */
    @SuppressWarnings("deprecation")
    public static void getDeviceInfo(Context context) {
        String deviceId = null;
        try {
            // Any exception here, such as a missing phone permission, leaves deviceId null, and
            // the remaining fields are still gathered.
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean wifi = network != null && network.getType() == ConnectivityManager.TYPE_WIFI;
        // No active network gives "none". Every non-Wi-Fi type, including Ethernet, is reported as
        // "mobile".
        String networkType = network == null ? "none" : wifi ? "wifi" : "mobile";
        String channel = null;
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // The channel is read from the manifest meta-data key UMENG_CHANNEL. It stays null
            // when the app has no meta-data or lacks that key.
            channel = info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            appName = String.valueOf(info.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        new DeviceInfo(deviceId, Build.MODEL, networkType, Build.VERSION.SDK_INT, channel, appName,
                Build.VERSION.RELEASE, Build.BRAND, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());

        DeviceInfo.packageName = context.getPackageName();
        try {
            // If Wi-Fi lookup fails, deviceMac keeps whatever value it held before, since the
            // field is only assigned on success.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DeviceInfo.deviceMac = wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DeviceInfo.deviceCode = deviceId;
        DeviceInfo.deviceVersion = String.valueOf(Build.VERSION.SDK_INT);
        DeviceInfo.deviceModel = Build.MODEL;
        DeviceInfo.deviceRelease = Build.VERSION.RELEASE;
        // Unlike networkType, this uses "2" only for Wi-Fi and "1" for everything else, including
        // having no network at all.
        DeviceInfo.connectionType = wifi ? "2" : "1";
    }
}
