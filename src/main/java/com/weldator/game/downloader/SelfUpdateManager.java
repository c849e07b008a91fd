/*
 * Checks a server for app and resource updates and drives the follow-up user interface. A
 * background thread reads resource_version_no, version_type and feature_id from a local config.txt
 * and deletes the local assets folder when version_type differs from Resource.version_type. It
 * then builds a check URL and hands it to checkUpdate, which fetches a JSON array on a second
 * thread, retrying through the next servers in Resource.gServerUrlList. It reads the entry
 * matching Resource.version_type and then does one of four things: passes the resource map to
 * MainActivity.handleUpdateRes, offers to install an APK already on disk, downloads silently over
 * Wi-Fi, or shows a dialog that downloads with a progress percentage. State is shared through
 * static fields of Resource, GameApplication, MainActivity, CheckPayActivityNew and Util.
 */
package com.weldator.game.downloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.weldator.game.common.util.SystemInfo;
import com.weldator.game.common.util.Util;
import com.weldator.game.ddz.CheckPayActivityNew;
import com.weldator.game.ddz.GameApplication;
import com.weldator.game.ddz.JsonUtils;
import com.weldator.game.ddz.MainActivity;
import com.weldator.game.ddz.platform.appstyle.R;
import com.weldator.game.resource.Resource;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SelfUpdateManager {
	private Context context;
	/**
	 * Size of each chunk read from the HTTP response body in getDataFromServer; with isbreak set,
	 * only one such chunk is returned.
	 */
	private static int BUFFER_SIZE = 8192;
	/**
	 * Created once in the constructor and reused by the download dialog path, whose listener
	 * rewrites its message with the current percentage and dismisses it on completion or failure.
	 */
	private ProgressDialog progressDialog;
	private static final String TAG = "cocos2d-x debug: SelfUpdateManager";

	/**
	 * The context must be an Activity for any branch that shows a dialog or starts a download,
	 * because checkUpdate casts it to Activity to reach runOnUiThread.
	 */
	public SelfUpdateManager(Context context) {
		super();
		this.context = context;
		initProgressDialog();
	}

	/**
	 * Runs the config read and URL build on a new thread, then calls checkUpdate, which starts one
	 * more thread for the network work. isFromLua is passed through unchanged to suppress
	 * handleUpdateRes callbacks and to force the update box to show.
	 */
	public void startUpateThread(final boolean isFromLua){
		Util.logd(TAG, "startUpdateThread");
		new Thread(new Runnable() {

			public void run() {
				String assetsPath = Util.getAppsPath();
				// Makes sure the apps directory exists before anything tries to read from or write
				// to it.
				new File(assetsPath).mkdirs();

				String configPath = Resource.STR_DATA_PATH
						+ MainActivity.mContext.getPackageName()
						+ Resource.STR_WELDATOR_APPS + "assets/" + "config.txt";
				File configFile = new File(configPath);

				Util.logd(TAG,"configPath:"+configPath);

				// Used as-is when config.txt is missing, unreadable or has no resource_version_no
				// line.
				String resourceVersion = Resource.sDefaultResourceNum;
				String version_type = null;

				InputStreamReader reader = null;
				try {
					String encoding = "UTF-8";
					if (configFile.isFile() && configFile.exists()) {

						reader = new InputStreamReader(
								new FileInputStream(configFile), encoding);
						BufferedReader bufferedReader = new BufferedReader(reader);
						String lineTxt = null;
						// Each line containing a key and a '<' takes the trimmed text between the
						// first '<' and the first '>', so "resource_version_no <12>" gives "12"; a
						// later matching line overwrites an earlier one. If a line has no '>'
						// after its '<', substring throws, and the empty catch ends parsing with
						// whatever was read so far.
						while ((lineTxt = bufferedReader.readLine()) != null) {
							if ((lineTxt.contains("resource_version_no"))
									&& (lineTxt.contains("<"))) {
								Util.logd(TAG,"lineTxt:"+lineTxt);
								resourceVersion = lineTxt.substring(
										lineTxt.indexOf("<") + 1,
										lineTxt.indexOf(">")).trim();
								Util.logd(TAG,"resourceVersion 111:"+resourceVersion+",");
							}

							if ((lineTxt.contains("version_type"))
									&& (lineTxt.contains("<"))) {
								Util.logd(TAG,"lineTxt:"+lineTxt);
								version_type = lineTxt.substring(
										lineTxt.indexOf("<") + 1,
										lineTxt.indexOf(">")).trim();
								Util.logd(TAG,"versionType 111:"+version_type+",");

							}
							if ((lineTxt.contains("feature_id"))
									&& (lineTxt.contains("<"))) {
								Util.logd(TAG,"feature_id:"+lineTxt);
								// Written straight into the global Resource.gFeatureID instead of
								// a local, so it is visible to other code as soon as it is parsed.
								Resource.gFeatureID = lineTxt.substring(lineTxt.indexOf("<") + 1,
										lineTxt.indexOf(">")).trim();
								Util.logd(TAG,"latest feature_id :"+Resource.gFeatureID);
							}
						}
						reader.close();

					}// 判断文件是否存在
				} catch (Exception e) {

				} finally {
					// The finally close covers the path where reading threw before the explicit
					// close above.
					try {
						if (reader != null)
							reader.close();
					} catch (IOException e) {
					}
				}

				// 001、version_type 不同时删除本地资源
				if (version_type != null
						&& !version_type.equalsIgnoreCase(Resource.version_type)) {
					// Removes the whole assets folder, including config.txt itself, so the next
					// run falls back to the defaults. The resourceVersion already read is still
					// sent in this run's URL.
					Util.logd(TAG,"version type different, delete resource");
					String delPath = Resource.STR_DATA_PATH
							+ MainActivity.mContext.getPackageName()
							+ Resource.STR_WELDATOR_APPS + "assets";
					Util.delFolder(delPath);
				}
				// The version code is appended directly after Resource.gCheckUpdateUrl with no
				// separator. The remaining values follow as named query parameters, and none of
				// them is URL-encoded.
				Util.logd(TAG,"resourceVersion:"+resourceVersion);
				// 002、build the check update url
				String urlControl = "http://"+Resource.gServerUrl+":"+Resource.gServerPort+Resource.gCheckUpdateUrl
						+ SystemInfo.getVersionCode(context)
						+ "&channel="
						+ Util.getChannelName(context)
						+ "&pkgname="
						+ context.getPackageName()
						+ "&version_type="
						+ Resource.version_type
						+ "&resource_version_no="
						+ resourceVersion
						+ "&app_id="
						+Resource.APPID ;

				// 003、Check update from server
				checkUpdate(urlControl,isFromLua);

			}
		}).start();
	}

	/**
	 * Leaves an empty "needupdate" file in the apps path. It deletes first because createNewFile
	 * does nothing when the file already exists, so this gives a freshly created file each time.
	 * It is called only after an APK install has been started from the download dialog.
	 */
	private void setUpdateDone() {
		File needUpdateFile = new File(Util.getAppsPath() + "needupdate"); // 删除配置文件已经更新完成
		needUpdateFile.delete();
		try {
			needUpdateFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("下载中..");
		progressDialog.setCancelable(false);
	}



	/**
	 * Reads the whole body (isbreak false) and returns null on any failure, including when the
	 * server signals maintenance.
	 */
	private byte[] loadXmlDataFromServer(String url, Context ctx) {
		Util.logd(TAG, "start loadXmlDataFromServer url is:"
				+ url);
		byte[] data = getDataFromServer(url,false);
		if (data == null) {
			Util.logd(TAG, "loadXmlDataFromServer fail,url is:"
					+ url);
		}
		Util.logd(TAG, "loadXmlDataFromServer end url is:" + url);
		return data;

	}
	
	/**
	 * Splits a Set-Cookie value on ';' and stores the first segment whose lowercase form starts
	 * with "sessionid" into Util.gSession, so "sessionid=abc; Path=/" stores "sessionid=abc".
	 * Segments after the first keep their leading space and so match only if the header has no
	 * space. A null value, or no match, leaves gSession unchanged.
	 */
	private static void parseSession(String cookie_value)
	{
	    if(cookie_value != null)
	    {
	        String[] cookies = cookie_value.split(";");
	        for(int i=0; i<cookies.length; i++)
	        {
	            String cookie = cookies[i];
	            if(cookie.toLowerCase().startsWith("sessionid"))
	            {
	                Util.gSession = cookie;
	                Util.logd("util", "gSession updated");
	                return;
	            }
	        }
	    }
	}
	
	/**
	 * Performs a GET and returns the response body bytes. It returns null on a non-200 code, on
	 * the maintenance header, or on any exception. With isbreak true it returns only the first
	 * read chunk, up to BUFFER_SIZE bytes. The connection is always disconnected in finally.
	 */
	private byte[] getDataFromServer(String destUrl,boolean isbreak) {

		int responseCode;
        System.out.println("real destUrl:" + destUrl);
		HttpURLConnection httpUrl = null;
		ByteArrayOutputStream out = null;
		byte[] buf = new byte[BUFFER_SIZE];
		int size = 0;
		try {
            // This is the static, process-wide redirect setting for HttpURLConnection, so it
            // affects every other connection too; the per-instance call below sets the same thing
            // for this one.
            HttpURLConnection.setFollowRedirects(true);
			URL url = new URL(destUrl);
            Proxy proxy = Util.returnNetProxy();
            if(proxy != null) {
                httpUrl = (HttpURLConnection) url
                        .openConnection(proxy);
            }
            else {
                httpUrl = (HttpURLConnection) url.openConnection();
            }

            httpUrl.setDoOutput(false);
            httpUrl.setDoInput(true);
            httpUrl.setRequestMethod("GET");
            httpUrl.setUseCaches(false);
            httpUrl.setInstanceFollowRedirects(true);
            // Each of connect and read may wait up to 20 seconds, so a dead server can block the
            // calling thread for about 40 seconds per attempt.
            httpUrl.setConnectTimeout(20000);
            httpUrl.setReadTimeout(20000);


            // The cookie always carries Util.gToken and adds the session cookie once parseSession
            // has captured one from an earlier 200 response.
            if(Util.gSession != null) {
                httpUrl.setRequestProperty("Cookie", Util.gToken + "; " + Util.gSession);
            } else {
                httpUrl.setRequestProperty("Cookie", Util.gToken);
            }

            httpUrl.setRequestProperty("Accept-Encoding", "gzip, deflate");
            httpUrl.setRequestProperty("Connection", "Keep-Alive");
            httpUrl.connect();
            responseCode = httpUrl.getResponseCode();

            // server is under maintenance: show the maintenance page
            String maintainUrl = httpUrl.getHeaderField("DDZ-MAINTAIN-URL");
            // Checked before the response code, so even a 200 response carrying this header
            // returns null after the maintenance page has been opened.
            if(maintainUrl != null) {
                MainActivity.displayFullScreenWebView(maintainUrl);
                return null;
            }

			if (responseCode == HttpURLConnection.HTTP_OK) {
                String sessionStr = httpUrl.getHeaderField("Set-Cookie");
                parseSession(sessionStr);
				BufferedInputStream bis;
				String contentEncoding = httpUrl.getHeaderField("Content-Encoding");
                // Only gzip is decoded, even though deflate is advertised in Accept-Encoding; any
                // other encoding is returned as raw bytes.
                if(contentEncoding != null && contentEncoding.indexOf("gzip") != -1) {
                    bis = new BufferedInputStream(new GZIPInputStream(httpUrl.getInputStream()));
                } else {
                    bis = new BufferedInputStream(httpUrl.getInputStream());
                }
                out = new ByteArrayOutputStream();
                while ((size = bis.read(buf)) != -1) {
                    out.write(buf, 0, size);
                    if(isbreak)
                    {
                    	break;
                    }
                }
				byte[] data = out.toByteArray();
				out.close();
				bis.close();
				return data;
			} else {

				Util.logd("cocos",
						"connectNewhost destUrl" + destUrl + "responeCode:"
								+ responseCode);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if(httpUrl != null)
				httpUrl.disconnect();
		}
		// Reached only after an exception has been caught.
		return null;
	}

	/**
	 * Resolves a host name through DNS and returns null when the host is unknown.
	 */
	private InetAddress getServerIP(String host) {
		InetAddress myServer = null;
		try {
			myServer = InetAddress.getByName(host);
		} catch (UnknownHostException ex) {
			ex.printStackTrace();
		}

		return myServer;

	}

	private void changeToRightIP(String destUrl) {
		int urlsize = Resource.gServerUrlList.length;
		for (int i = 0; i < urlsize; i++) {
			if (destUrl.contains(Resource.gServerUrlList[i])) {
				InetAddress ip = getServerIP(Resource.gServerUrlList[i]);
				if (ip != null) {
					String hostip = ip.toString();
					if (hostip != null && hostip.contains("/")) {
						hostip = hostip.substring(hostip.indexOf("/") + 1);
						resetServer(hostip);
					}
				}
				break;
			}
		}
	}

	/**
	 * Rewrites the global base URLs used by MainActivity and CheckPayActivityNew. Because the port
	 * is read from Resource.gServerPort, a caller changing servers must set the port before
	 * calling this.
	 */
	private void resetServer(String url) {
		Resource.gServerUrl = url;
		MainActivity.mServerUrl = "http://"+Resource.gServerUrl+":"+Resource.gServerPort;
		MainActivity.mAddFriendServerUrl = MainActivity.mServerUrl + "/friend/friend-request/";
		CheckPayActivityNew.mServerUrl = "http://"+Resource.gServerUrl+":"+Resource.gServerPort;
		CheckPayActivityNew.mGetYilianOrderUrl = CheckPayActivityNew.mServerUrl + "/xpay/create_payeco_order/";
		Util.logd("cocos", "resetServer url:" + url);
	}

	/**
	 * Fails over to the next server in gServerUrlList and re-fetches, recursing until a body looks
	 * like a JSON array. It returns null once the last listed host has been reached. The switch
	 * changes globals, so later requests also go to the new server. destUrl is expected to contain
	 * the current host followed by ":" and the current port.
	 */
	private String tryOtherServerAddress(String destUrl) {
		int urlsize = Resource.gServerUrlList.length;
		String preServerUrl = Resource.gServerUrl;
		String preServerPort = Resource.gServerPort;
		for (int i = 0; i < urlsize; i++) {
			// The first listed host that appears in destUrl decides the position, and the next
			// index supplies both the host and the port.
			if (destUrl.contains(Resource.gServerUrlList[i]) && i < urlsize - 1) {
				Resource.gServerPort = Resource.gServerPortList[(i + 1)];
				resetServer(Resource.gServerUrlList[(i + 1)]);
				break;
			}
			if (destUrl.contains(Resource.gServerUrlList[i]) && i == urlsize - 1) {
				System.out.println("重试所有url失败");
				return null;

			}
		}
		String url1 = destUrl.substring(0, destUrl.indexOf(preServerUrl));

		String url2 = destUrl.substring(destUrl.indexOf(preServerUrl)
				+ preServerUrl.length());
		Util.logd("chen222", "url1:" + url1);
		Util.logd("chen222", "url2:" + url2);
		destUrl = url1 + Resource.gServerUrl + ":" + Resource.gServerPort
				+ url2.substring(preServerPort.length() + 1);
		Util.logd("chen222", "destUrl:" + destUrl);
		String jsonStr = null;
		byte[] xmlData = loadXmlDataFromServer(destUrl, context);
		if (xmlData != null) {
			jsonStr = new String(xmlData);
			// Only text that starts with '[' and ends with ']' is accepted; anything else moves on
			// to the next server.
			if (!jsonStr.startsWith("[") || !jsonStr.endsWith("]")) {
				jsonStr = tryOtherServerAddress(destUrl);
			}
		} else {
			jsonStr = tryOtherServerAddress(destUrl);
		}
		return jsonStr;

	}
	/**
	 * 检查更新
	 * @param url
	 * @param isFromLua
	 */
	public void checkUpdate(final String url,final boolean isFromLua) {

		// Runs the check on a new thread. It fetches with failover, parses the matching entry into
		// a DownloadEntity and global flags, then branches by need, APK state, network and
		// must-update. Every failure that ends the check reaches
		// MainActivity.handleUpdateRes(null).
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						// Stays true unless the matching entry overrides it through
						// is_allow_dl_bk.
						Boolean isAllowDKBK = true;
						String jsonStr = null;
						String destUrl = url;

						MainActivity.umengOnEvent("login_conversion", "start_check_resupdate_new");
						byte[] xmlData = loadXmlDataFromServer(destUrl, context);
						if (xmlData != null) {
							 jsonStr = new String(xmlData);
							if (!jsonStr.startsWith("[") || !jsonStr.endsWith("]"))
							{
								 jsonStr = tryOtherServerAddress(destUrl);
							}
						}
						else
						{
							// While the maintenance page is displayed no other server is tried, so
							// jsonStr stays null and the null result is reported below.
							if(!MainActivity.isDisplayMaintenancePage)
							{
								 jsonStr = tryOtherServerAddress(destUrl);
							}
						}
						if (jsonStr == null) {
							 MainActivity.umengOnEvent("login_conversion", "check_resupdate_fail_json_null_fail");
							 MainActivity.handleUpdateRes(null);
							 return;
						}
						else {
							Util.logd(TAG,"checkUpdate return: " + jsonStr);
							JsonUtils ju = new JsonUtils();

							// Entries are read from the "fakelist" key of the parsed map. If that
							// key is missing, list is null, size() throws, and the outer catch
							// reports null.
							HashMap<String, Object> jsonInfo = ju.fromJson(jsonStr);
							if (jsonInfo.size() == 0) {

								Util.logd(TAG,"checkUpdate  EntityBase object null ");
								MainActivity.handleUpdateRes(null);
								return;
							}

							final DownloadEntity downloadEntity = new DownloadEntity();
							HashMap<String, Object> resources = null;
							ArrayList<Object> list = (ArrayList<Object>) jsonInfo.get("fakelist");
							int size = list.size();
							// Every entry whose version_type equals Resource.version_type fills
							// downloadEntity and the global flags, with the last match winning.
							// Non-matching entries only record their download_url in
							// MainActivity.mOtherVersionUrl and log an event. If no entry matches,
							// mNeedUpdate keeps whatever value it had before.
							for (int i = 0; i < size; i++) {
								HashMap<String, Object> map = (HashMap<String, Object>) list.get(i);
								if (Resource.version_type.equals(map.get("version_type"))) {
									Util.logd(TAG,"version is ok");
									GameApplication.mNeedUpdate = (Boolean) map.get("is_need_update");

									downloadEntity.url = (String) map.get("download_url");
									downloadEntity.packagename = context.getPackageName();
									downloadEntity.mustUpdate = (Boolean) map.get("is_must_update");
									GameApplication.mMustUpdate = downloadEntity.mustUpdate;
									if(map.get("is_show_upgrade_box")!=null){
										GameApplication.mIsShowUpgradeBox=(Boolean) map.get("is_show_upgrade_box");
									}
									// Guards against a value that is not a Boolean; in that case
									// isAllowDKBK keeps its previous value.
									try{
										isAllowDKBK = (Boolean) map.get("is_allow_dl_bk");
									}catch (Exception e) {
										e.printStackTrace();
									}
									
									// A resource value whose text is "[]" is treated as absent, so
									// resources stays null.
									if (map.get("resource") != null
											&& !map.get("resource").toString().equalsIgnoreCase("[]")) {
										resources = (HashMap<String, Object>) map.get("resource");
									}
									
									// Builds three lines of text: the new-version label with the
									// version, the size label with the size, and the
									// update-content label followed by ":" and the memo on its own
									// line.
									downloadEntity.info = context
											.getResources().getString(
													R.string.UMNewVersion)
											+ (String) map
													.get("version")
											+ '\n'
											+ context.getResources()
													.getString(
															R.string.UMTargetSize)
											+ (String) map.get("size") + '\n'
											+ context.getResources().getString(
													R.string.UMUpdateContent)
											+ ":\n" + (String) map.get("memo");
									Util.logd(TAG,"downloadEntity.info : "+downloadEntity.info);
									downloadEntity.version = (String) map
											.get("version");// version
			
								}//if
								else
								{
									Util.logd(TAG,"version is different");
									MainActivity.mOtherVersionUrl = (String) map.get("download_url");
									MainActivity.umengOnEvent("login_conversion",
											"check_resupdate_fail_version_diff_fail");
								}
							}
							final HashMap<String, Object> resourcesFinal = resources;
							// When no update is needed, the resources are handed over, but only
							// for calls that did not come from Lua. Otherwise the APK path is apps
							// path + package + version + APK suffix, and that path decides which
							// of the three branches below runs.
							if (!GameApplication.mNeedUpdate) {
								Util.logd(TAG,"checkUpdate  mNeedUpdate==false");
								if (!isFromLua)
									MainActivity.handleUpdateRes(resourcesFinal);
							} else {
								final String apkpath = Util.getAppsPath()
										+ downloadEntity.packagename
										+ downloadEntity.version
										+ Resource.strTypeApk;
								File file = new File(apkpath);

								if (file.exists()
										&& DownloadThread.getUninatllApkInfo(context, apkpath)) {
									// The APK is already on disk and
									// DownloadThread.getUninatllApkInfo accepts it, so only an
									// install prompt is offered.
									boolean isshow = IsShowVersionUpdateBox(isFromLua);

									if (isshow) {
										Activity act = (Activity) context;// 获取到context
										act.runOnUiThread(new Runnable() {
											public void run() {
												final AlertDialog myDialog = new AlertDialog.Builder((Activity) context)
														.create();
												myDialog.setCancelable(false);
												myDialog.show();
												myDialog.getWindow()
														.setContentView(
																R.layout.umeng_update_dialog_wifi);
												TextView info = (TextView) myDialog
														.getWindow()
														.findViewById(
																R.id.umeng_update_content); // 更新详细说明
												// The already-downloaded notice is prepended to
												// downloadEntity.info itself, so it accumulates if
												// this runnable runs again.
												downloadEntity.info = "新版本已为您免数据流量下载完成，请立即安装。\n\n"+downloadEntity.info;
												info.setText(downloadEntity.info);

												myDialog.getWindow()
														.findViewById(
																R.id.umeng_update_id_ok)
														.setOnClickListener(
																new View.OnClickListener() {
																	public void onClick(View v) {
																		// Starts installation without dismissing the dialog,
																		// so the dialog stays open behind the installer.
																		DownloadThread.installApp((Activity) context, apkpath);
																	}
																});

												myDialog.getWindow()
														.findViewById(
																R.id.umeng_update_id_cancel)
														.setOnClickListener(
																new View.OnClickListener() {
																	public void onClick(
																			View arg0) {
																		myDialog.dismiss();
																		if (!isFromLua)
																			MainActivity.handleUpdateRes(resourcesFinal);
																	}
																});
												// The dialog is not cancelable, so hiding the cancel
												// button leaves install as the only way out.
												if (downloadEntity.mustUpdate) {
													myDialog.getWindow()
														.findViewById(
																R.id.umeng_update_id_cancel)
														.setVisibility(View.GONE);
												}
											}// run
										});// context.runOnUiThread
									}// if
								} else {
									// 静默下载
									if (Util.isConnectedWifi(context)
											&& isAllowDKBK && !isFromLua
											&& !downloadEntity.mustUpdate) {

										Activity act = (Activity) context;
										act.runOnUiThread(new Runnable() {
											public void run() {
												Util.logd(TAG, "is wifi download direct");	
												// In the silent Wi-Fi path the resources are
												// reported first, so the game goes on while the APK
												// downloads in the background.
												if (!isFromLua)
													MainActivity
															.handleUpdateRes(resourcesFinal);
												// DownloadThread reports status changes through this
												// listener, and each one is re-posted to the UI
												// thread before any dialog work.
												downloadEntity.listener = new DownloadListener() {
													public void onDownloadedStatusChange(
															final DownloadEntity entity) {
														Activity act = (Activity) context;
														act.runOnUiThread(new Runnable() {
															public void run() {
																if (entity.getDownloadStatus() == DownloadEntity.STATUS_DOWNLOADING) {
																	Util.logd(TAG,"download progress");
																} else if (entity.getDownloadStatus() == DownloadEntity.STATUS_DONE) {
																	Util.logd(TAG,"download success");
																	if (IsShowVersionUpdateBox(isFromLua)) {
																		final AlertDialog myDialog = new AlertDialog.Builder((Activity) context).create();
																		myDialog.setCancelable(false);
																		myDialog.show();
																		myDialog.getWindow()
																				.setContentView(
																						R.layout.umeng_update_dialog_wifi);
																		TextView info = (TextView) myDialog
																				.getWindow()
																				.findViewById(
																						R.id.umeng_update_content); // 更新详细说明


																		downloadEntity.info = "新版本已为您免数据流量下载完成，请立即安装。\n\n"+downloadEntity.info;
																		info.setText(downloadEntity.info);

																		myDialog.getWindow()
																				.findViewById(
																						R.id.umeng_update_id_ok)
																				.setOnClickListener(
																						new View.OnClickListener() {
																							public void onClick(
																									View v) {
																								// The install path is rebuilt from the entity's
																								// getters rather than from apkpath; it resolves to
																								// the same form of path.
																								DownloadThread.installApp(
																										(Activity) context,
																										Util.getAppsPath()
																										+ entity.getPackagename()
																										+ entity.getVersion()
																										+ Resource.strTypeApk);
																							}
																						});

																		myDialog.getWindow()
																				.findViewById(
																						R.id.umeng_update_id_cancel)
																				.setOnClickListener(
																						new View.OnClickListener() {
																							public void onClick(
																									View arg0) {
																								myDialog.dismiss();
																							}
																						});
																		if (downloadEntity.mustUpdate) {
																			myDialog.getWindow()
																				.findViewById(
																						R.id.umeng_update_id_cancel)
																				.setVisibility(
																						View.GONE);
																		}
																	}
																} else if (entity.getDownloadStatus() == DownloadEntity.STATUS_FAILED) {
																	Util.logd(TAG,"download error");

																	if (!isFromLua)
																		MainActivity.handleUpdateRes(null);

																}
															}
														});
													}
												};

												// An existing file at the target path that
												// getUninatllApkInfo rejects is renamed with a
												// millisecond timestamp suffix and scheduled for
												// deletion on exit, so the target path no longer
												// holds it when the download starts.
												String pathTemp = Util.getAppsPath() + downloadEntity.packagename
														+ downloadEntity.version
														+ Resource.strTypeApk;
												File filetemp = new File(
														pathTemp);
												if (filetemp.exists()
														&& !DownloadThread.getUninatllApkInfo(
																context,
																pathTemp)) {
													File fileTo = new File(
															pathTemp
																	+ System.currentTimeMillis());
													filetemp.renameTo(fileTo);
													fileTo.deleteOnExit();

												}

												// The download runs on its own thread; the listener
												// above receives its progress and result.
												DownloadThread downloadThread = new DownloadThread(context, downloadEntity);
												Thread thread = new Thread(downloadThread);
												thread.start();
											}// run

										});// context.runOnUiThread


									

									} else {
										// This branch covers a must-update, mobile data, a
										// disallowed background download, or a call from Lua. The
										// user is asked before anything is downloaded.
										boolean isshow = IsShowVersionUpdateBox(isFromLua);

										if (isshow) {
											Activity act = (Activity) context;// 获取到context
											act.runOnUiThread(new Runnable() {
												public void run() {
													final AlertDialog myDialog = new AlertDialog.Builder(
															(Activity) context)
															.create();
													myDialog.setCancelable(false);
													myDialog.show();
													myDialog.getWindow()
															.setContentView(R.layout.umeng_update_dialog);

													TextView info = (TextView) myDialog.getWindow()
																	.findViewById(R.id.umeng_update_content); // 更新详细说明
													info.setText(downloadEntity.info);
													// A must-update hides cancel. Otherwise, when
													// resources are waiting and the call did not come
													// from Lua, the dialog is closed at once and the
													// resources are handled, and the early return skips
													// wiring the buttons. So an optional APK is offered
													// only when there are no resources to apply.
													if (downloadEntity.mustUpdate) {
														myDialog.getWindow().findViewById(R.id.umeng_update_id_cancel).setVisibility(View.GONE);
													}
													else if(!isFromLua&&resourcesFinal!=null&&resourcesFinal.size()!=0){
														myDialog.dismiss();
														MainActivity.handleUpdateRes(resourcesFinal);
														return;
													}

													myDialog.getWindow()
															.findViewById(R.id.umeng_update_id_cancel).setOnClickListener(
																	new View.OnClickListener() {
																		public void onClick(
																				View arg0) {
																			myDialog.dismiss();
																			if (!isFromLua)
																				MainActivity.handleUpdateRes(resourcesFinal);
																		}
																	});

													myDialog.getWindow()
															.findViewById(
																	R.id.umeng_update_id_ok)
															.setOnClickListener(
																	new View.OnClickListener() {
																		public void onClick(
																				View v) {
																			// Accepting closes the prompt, attaches a progress
																			// listener, clears any rejected file, starts the
																			// download and shows the shared progress dialog.
																			myDialog.dismiss();

																			downloadEntity.listener = new DownloadListener() {
																				public void onDownloadedStatusChange(
																						final DownloadEntity entity) {
																					Activity act = (Activity) context;
																					act.runOnUiThread(new Runnable() {
																						public void run() {
																							if (entity.getDownloadStatus() == DownloadEntity.STATUS_DOWNLOADING) {
																								int totalSize = 0;
																								int downloadedSize = 0;
																								int percent = 0;
																								// Sizes come from MainActivity's download manager,
																								// keyed by package name, when it exists, and
																								// otherwise from the entity. For example, 512 of
																								// 2048 bytes gives 512*100/2048 = 25 percent. A
																								// total of zero leaves the percentage at 0.
																								if (MainActivity.mDowmloadManager != null) {
																									Bundle bundle;
																									try {
																										bundle = MainActivity.mDowmloadManager
																												.getDownloadItemInfo(downloadEntity.packagename);
																										totalSize = bundle.getInt("filesize");
																										downloadedSize = bundle.getInt("downloadedsize");
																									} catch (Exception e) {
																										e.printStackTrace();
																									}

																								} else {
																									totalSize = entity.getTotalSize();
																									downloadedSize = entity.getDownloadedSize();
																								}
																								if (totalSize > 0)
																									percent = downloadedSize* 100/ totalSize;
																								if (progressDialog != null)
																									progressDialog.setMessage("更新下载中..("
																														+ percent
																														+ "%)");
																							} 
																							else if (entity.getDownloadStatus() == 105)
																							{
																								// nothing to do for this status
																							}
																							else if (entity.getDownloadStatus() == DownloadEntity.STATUS_DONE) {
																								// The installing flag is set before the install is
																								// launched. setUpdateDone then leaves the needupdate
																								// marker, and the progress dialog is closed.
																								MainActivity.mIsUpdateInstalling = true;
																								DownloadThread
																										.installApp(
																												(Activity) context,
																												Util.getAppsPath()
																														+ entity.getPackagename()
																														+ entity.getVersion()
																														+ Resource.strTypeApk);
																								setUpdateDone(); // 设置更新完成
																								if (progressDialog != null)
																									progressDialog.dismiss();
																							} else {
																								// Any status other than downloading, 105 or done is
																								// treated as a failure: a toast is shown, the
																								// progress dialog is closed, and null is reported
																								// unless the call came from Lua.
																								Util.logd(TAG,
																										"G net download error");
																								Activity act = (Activity) context;
																								act.runOnUiThread(new Runnable() {
																									public void run() {
																										Toast.makeText(
																												context,
																												"下载失败,"+"请稍候重试！",
																												Toast.LENGTH_LONG).show();
																									}
																								});
																								if (progressDialog != null)
																									progressDialog.dismiss();
																								if (!isFromLua)
																									MainActivity
																											.handleUpdateRes(null);
																							}
																						}
																					});

																				}
																			};

																			String pathTemp = Util.getAppsPath()+ downloadEntity.packagename
																					+ downloadEntity.version
																					+ Resource.strTypeApk;
																			File filetemp = new File(pathTemp);
																			if (filetemp.exists()
																					&& !DownloadThread.getUninatllApkInfo(
																							context,
																							pathTemp)) {
																				File fileTo = new File(
																						pathTemp
																								+ System.currentTimeMillis());
																				filetemp.renameTo(fileTo);
																				fileTo.deleteOnExit();

																			}

																			DownloadThread downloadThread = new DownloadThread(
																					context,
																					downloadEntity);
																			Thread thread = new Thread(
																					downloadThread);
																			thread.start();

																			// The progress dialog is shown after the thread has
																			// started, and only if it is not already visible.
																			if (!progressDialog.isShowing()) {
																				progressDialog.show();
																			}
																		}// onClick
																	});
												}// run
											});// context.runOnUiThread
										}// if
									}
								}
							}//else

						}

					} catch (Exception ex) {
						// Any exception during the check or parsing, such as a bad cast or a
						// missing key, ends in a null result, whether or not the call came from
						// Lua.
						MainActivity.handleUpdateRes(null);
					}

				}
			}).start();

		} catch (Exception ex) {

		}

	}
	/**
	 * Calls from Lua always show the box. Otherwise, if MainActivity has a registered callback
	 * (not -1), the flag is sent to that Lua function as the string "true" or "false" on the GL
	 * thread. The flag is then returned unchanged.
	 */
	public boolean IsShowVersionUpdateBox(boolean isFromLua){
		if(isFromLua){
			return true;
		}
		else{
			final int callback = MainActivity.getShowMoreRedPointCallback();
			if(callback != -1){
				Cocos2dxHelper.getCocos2dxHelperListener().runOnGLThread(new Runnable() {
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback,""+GameApplication.mIsShowUpgradeBox);
					}
				});
			}
			return GameApplication.mIsShowUpgradeBox;
		}
		
	}
}
