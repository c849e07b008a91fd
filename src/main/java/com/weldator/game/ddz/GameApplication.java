package com.weldator.game.ddz;

import android.app.Application;

import com.lordelin.wifiadsdk.BaseTools;
import com.lordelin.wifiadsdk.MyCrashException;
import com.umeng.commonsdk.UMConfigure;
import com.weldator.game.resource.Resource;

import org.xutils.x;

public class GameApplication extends Application {
	// what the last update check said
	public static boolean mNeedUpdate = false;
	public static boolean mMustUpdate = false;
	public static boolean mIsShowUpgradeBox = true;

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);
		if (Resource.umengMode) {
			// app key and channel come from the manifest's UMENG_APPKEY and UMENG_CHANNEL
			UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
		}
		BaseTools.getDeviceInfo(this);
		Thread.setDefaultUncaughtExceptionHandler(new MyCrashException(this));
	}
}
