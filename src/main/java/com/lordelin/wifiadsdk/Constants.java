package com.lordelin.wifiadsdk;

public class Constants {
	// where MyCrashException posts its reports
	public static String crashReportUrl = "http://crash.adhost.example/app/crash-report/";
}
