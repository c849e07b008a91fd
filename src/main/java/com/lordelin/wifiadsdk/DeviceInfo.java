/*
 * Holds device and app details in static fields shared across the SDK and turns a subset of them
 * into a JSON string. The constructor overwrites the shared fields, so the last instance built
 * wins, and toJson reads whatever values are current at the time.
 */
package com.lordelin.wifiadsdk;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    public static String deviceId;

    //机型
    public static String model;

    //网络状态
    public static String networkType;

    //Android版本号
    public static int sdkVersion;

    //渠道号
    public static String channel;

    //APP名称
    public static String appName;

    //Android版本号
    public static String osVersion;

    //手机品牌
    public static String brand;

    //语言
    public static String language;

    //区域
    public static String region;

    public static String packageName;

    public static String deviceMac;

    public static String deviceCode;

    public static String deviceVersion;

    public static String deviceModel;

    public static String deviceRelease;

    //"2" on wifi
    public static String connectionType;

    /**
     * Sets only ten of the static fields; packageName, deviceMac, connectionType and the other
     * device fields keep their earlier values.
     */
    public DeviceInfo(String deviceId, String model, String networkType, int sdkVersion, String channel, String appName, String osVersion, String brand, String language, String region) {
        DeviceInfo.deviceId = deviceId;
        DeviceInfo.model = model;
        DeviceInfo.networkType = networkType;
        DeviceInfo.sdkVersion = sdkVersion;
        DeviceInfo.channel = channel;
        DeviceInfo.appName = appName;
        DeviceInfo.osVersion = osVersion;
        DeviceInfo.brand = brand;
        DeviceInfo.language = language;
        DeviceInfo.region = region;
    }

    /**
     * 把设备信息组装成json
     */
    public static String toJson() {
        // A null id, one containing six zeros in a row, or one with any non-alphanumeric character
        // (for example "ab-12") is replaced by fifteen zeros, and the replacement is written back
        // to the shared field.
        if (deviceId == null || deviceId.contains("000000") || !deviceId.matches("^[\\da-zA-Z]*$")) {
            deviceId = "000000000000000";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // Only six fields go into the JSON, under short keys; a JSONException is only printed,
            // so the returned string may lack the later keys.
            jsonObject.put("ci", deviceId);
            jsonObject.put("cm", model);
            jsonObject.put("nt", networkType);
            jsonObject.put("al", sdkVersion);
            jsonObject.put("from", channel);
            jsonObject.put("apn", appName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

}
