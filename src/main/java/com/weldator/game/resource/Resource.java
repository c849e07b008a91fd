/*
 * Holds process-wide configuration as public static fields: server hosts and ports, request path
 * fragments that get joined to those hosts, local storage directory fragments, key names and
 * logging switches. Most fields are not final, so other code can reassign them at runtime. Static
 * initializers run in textual order, so derived fields such as gServerUrl, gServerUrlList and the
 * push URLs take the values of earlier fields at class load and do not follow later reassignments.
 */
package com.weldator.game.resource;

public class Resource {
	public static final boolean print_log  = false;
	public static boolean print_log_for_share  = false;
	public static boolean umengMode = true;

	public static boolean debugMode = false;
	public static int versionHC = 0;
	public static boolean print_mem  = false;
	// user setting {{
	public static String version_type = "small";

	public static String normalServerURL = "lb.gamehost.example";
	public static String testServerURL = "test.gamehost.example";
	public static String normalLoginServerUrl = "account.gamehost.example";

	/**
	 * Copies normalServerURL once at class load; reassigning normalServerURL later leaves this
	 * value unchanged.
	 */
	public static String gServerUrl = normalServerURL;

	public static String reportedUrl = "http://event.gamehost.example:8000";


	public static int IMISTEST = 0;
	static{
		// This block runs after the fields declared above it are initialized, so gServerUrl
		// already holds its value when it is compared with testServerURL.
		if(gServerUrl.equals(testServerURL)){
			IMISTEST = 0;
		}
	}
	/**
	 * The first entry is whatever gServerUrl held at initialization; final fixes only the array
	 * reference, and its elements can still be replaced.
	 */
	public static final  String[] gServerUrlList = {gServerUrl,"lb1.gamehost.example"};
	public static String[] gServerPortList = {"8000", "8080","8888","8000","8888","8000"};

	public static boolean Zim_ISENABLE = true;
	public static int APPID = 1002;
	public static String gFeatureID = "36";
	public static String sDefaultResourceNum = "10";

	public static String gServerPort = "8000";
	public static String gChatServerPort = "6543";

	/**
	 * These fragments end in "version_no=" so a caller appends the version number directly; they
	 * are relative paths joined to a host and port.
	 */
	public static String gCheckUpdateUrl = "/app/check-update/?version_no=";
	public static String gCheckResUpdateUrl = "/res/check-update/?version_no=";

	public static String gDownloadUrl = "http://gamehost.example/ddz/";
	public static String gInviteUrl = "http://url.cn/ZRlI46";

	// }} user setting


	public static String NULL_STRING = "";

	public static String BRODCASET_STR_CATEGORY = "brodcast_Category";

	public static String STR_MNT_SDCARD = "/mnt/sdcard/";

	public static String STR_APPS_FILES = "/kugame/files/";

	public static String STR_APPS_PATH = "/kugame/apps/";

	public static String STR_RES_PATH = "/kugame/res/";

	public static String STR_CACHE_PATH = "/kugame/cache/";

	public static String STR_CACHE_VIDEO_PATH = "/kugame/video/";

	public static String STR_CACHE_MUSIC_PATH = "/kugame/music/";

	public static String STR_DATA_PATH = "/data/data/";

	public static String STR_WELDATOR_APPS = "/files/";

	public static String STR_POST_WIFIDHID = "/player/update-wifi-dhid/";

	public static String STR_SDCARD2_PATH = "/mnt/sdcard2";

	public static String strTypeApk = ".apk";

	public static int padding = 7;

	public static String name = "name";
	public static String icon = "icon";
	public static String url = "url";
	public static String id = "id";
	public static String size = "size";

	public static boolean LOG = false;

	public static String WIFI_SIGN_PARAMS = "/xpay/create_wifi_order/";

	public static String WIFI_REPORT = "report.php?";
	public static String STR_SERVER_URL = "http://info.adhost.example/ac/";
	// wifi导流的路径
	public static String STR_WIFI_ADXSSP_REQUEST = "/wifi/ads/settlement/";

	/********** push *********/
	public static String PushServerUrl = "http://push.pushhost.example:9001/push";
	/**
	 * Built by concatenation at class load, so a later change to PushServerUrl does not update
	 * this URL or pushlog_url.
	 */
	public static String pushApp_url = PushServerUrl + "/pull/";
	public static String pushlog_url = PushServerUrl + "/upload-event/";

	public static String event_type = "event_type";//事件上传参数
	public static String downloaded = "downloaded";//事件上传参数
	public static String installed = "installed";//事件上传参数
	public static String appName = "竖屏斗地主";
	/********** push *********/
}
