/*
 * Creates banner, interstitial, splash and native ads through the WiFi ad SDK, each request
 * carrying a small JSON payload from getRequest, and keeps the latest ad of each kind in a public
 * static field. The interstitial shows itself once it reports ready, the splash dismisses a
 * caller-supplied dialog on failure, click or skip, and the native ad hands its first JSON entry
 * to a Lua callback on the GL thread. All creators use the context captured from
 * MainActivity.mContext when this class was first initialized.
 */
package com.weldator.game.ddz;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.weldator.game.common.util.Util;
import com.weldator.pay.R;
import com.wifi.sdk.ADUtils;
import com.wifi.sdk.AdBanner;
import com.wifi.sdk.AdBannerListener;
import com.wifi.sdk.AdInterstital;
import com.wifi.sdk.AdInterstitalListener;
import com.wifi.sdk.AdNative;
import com.wifi.sdk.AdNativeListenser;
import com.wifi.sdk.AdSplash;
import com.wifi.sdk.IAdSplashCallback;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * wifi广告
 * 
 *
 */
public class WifiAdUtil {
	private static String TAG = "cocos2d-x WifiAdUtil";
	private static String app_id = "YOUR_APP_ID";//广告服务后台申请的app_id
	private static String channel_id = "default_channel";//自定义的市场渠道，随意写，没有影响
	private static String secret = "YOUR_APP_SECRET";//广告服务后台申请的secret
	
	/**
	 * Read once at class initialization; later changes to MainActivity.mContext are not picked up
	 * here.
	 */
	private static Context context = MainActivity.mContext;
	
	public static AdBanner adBanner = null;
	public static AdInterstital adInterstital = null;
	public static AdSplash adSplash = null;
	public static AdNative adNative = null;
	
	//初始化wifi adk
	public void initWifiAd(){
		ADUtils.initAD(app_id, secret, channel_id, context);
	}
	
	/**
	 * Builds {"adnumTag":numTag}, e.g. numTag 2 gives {"adnumTag":2}; if building fails the empty
	 * string is returned.
	 */
	public static String getRequest(int numTag){
		String request = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("adnumTag", numTag);
			request = jsonObject.toString();
		} catch (Exception e) {
			
		}
		return request;
	}
	
	/**
	 * 获取横幅adk
	 * @param numTag
	 * @return
	 */
	public AdBanner getAdBanner(int numTag,String src_id){
		String request = getRequest(numTag);
		// Replaces the shared adBanner; its listener only logs.
		adBanner = new AdBanner(context, src_id, new AdBannerListener() {
			@Override
			public void onAdReady() {
				Util.logv(TAG, "getAdBanner onAdReady");
			}
			
			@Override
			public void onAdShow() {
				Util.logv(TAG, "getAdBanner onAdShow");
			}
			
			@Override
			public void onAdClick() {
				Util.logv(TAG, "getAdBanner onAdClick");
			}
			
			@Override
			public void onAdFailed(String s) {
				Util.logv(TAG, "getAdBanner onAdFailed s:"+s);
			}
		},request);	
		return adBanner;
	}
	
	/**
	 * 获取插屏adk
	 * @param numTag
	 * @return
	 */
	public AdInterstital getAdInterstital(int numTag,String src_id){
		String request = getRequest(numTag);
		adInterstital = new AdInterstital(context, src_id, new AdInterstitalListener() {
			@Override
			public void onAdReady() {
				Util.logv(TAG, "getAdInterstital onAdReady");
				// Reads the static field rather than the object this listener belongs to, so it
				// acts on whichever interstitial was created most recently.
				if (adInterstital.isReady()) {
					adInterstital.showAd();
				}
			}
			
			@Override
			public void onAdShow() {
				Util.logv(TAG, "getAdInterstital onAdShow");
			}
			
			@Override
			public void onAdClose() {
				Util.logv(TAG, "getAdInterstital onAdClose");
			}
			
			@Override
			public void onAdClick() {
				Util.logv(TAG, "getAdInterstital onAdClick");
			}
			
			@Override
			public void onAdFailed(String s) {
				Util.logv(TAG, "getAdInterstital onAdFailed s:"+s);
			}
		},request);
		return adInterstital;
	}
	
	/** 
	 * 创建开屏广告，失败、点击或跳过时关闭对话框
	 */
	public static AdSplash getAdSplash(final Dialog dialog,ViewGroup layout,String src_id){
		adSplash = new AdSplash(context, src_id,layout, R.string.app_name,
									R.string.charge, new IAdSplashCallback() {
				/**
				 * 广告显示失败回调接口
				 */
				public void onAdFailed(String str) {
					Util.logv(TAG, "getAdSplash onAdFailed");
					removeViewsAD(dialog);
				}
				/**
				 * 广告显示成功回调接口
				 */
				public void onAdShow() {
					// A shown splash leaves the dialog open; it closes on failure, click or skip.
					Util.logv(TAG, "getAdSplash onAdShow");
				}
				/**
				 * 广告点击回调接口
				 */
				public void onAdClick() {
					Util.logv(TAG, "getAdSplash onAdClick");
					removeViewsAD(dialog);
				}
				/**
				 * 广告关闭回调接口
				 */
				public void onAdSkip() {
					Util.logv(TAG, "getAdSplash onAdSkip");
					removeViewsAD(dialog);
				}
			});
		return adSplash;
	}
	
	/**
	 * 关闭广告窗口
	 */
	public static void removeViewsAD(Dialog dialog){
		// dialog must not be null, or this call throws NullPointerException.
		dialog.dismiss();
	}
	
	/**
	 * callback is a Lua function handle, with -1 meaning no Lua call; the ad is kept in adNative
	 * and nothing is returned.
	 */
	public static void getAdNative(int numTag,String src_id,final int callback) {
		//wifi原生广告
		Util.logv("WifiADView dataTable","java wifi getAdNative numTag:"+numTag+" src_id:"+src_id);
		String request = getRequest(numTag);
		adNative =new AdNative (context, src_id, new AdNativeListenser() {
			@Override
			public void onAdReady(String s) {
				Util.logv(TAG, "WifiADView onAdReady s:"+s);
				JSONArray adArray;
				try {
					// s must be a JSON array and only its first element is forwarded; an empty
					// array or malformed text throws inside the try, the stack trace is printed
					// and the callback never runs.
					adArray = new JSONArray(s);
					Util.logv(TAG, "getAdNative adArray length:"+adArray.length());
					JSONObject jsonObject = adArray.getJSONObject(0);
					final String adDataToLua = jsonObject.toString();
					Util.logv(TAG, "getAdNative adDataToLua:"+adDataToLua);
					((MainActivity)MainActivity.actInstance).runOnGLThread(new Runnable() {
						@Override
						public void run() {
							if(callback!=-1) {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, adDataToLua);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAdFailed(String s) {
				Util.logv(TAG, "WifiADView onAdFailed s:"+s);
			}
		}, request);
	}
	
}
