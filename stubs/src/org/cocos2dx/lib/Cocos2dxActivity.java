/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here).
 * It registers itself with Cocos2dxHelper; with no GL thread, runOnGLThread runs on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity implements Cocos2dxHelper.Cocos2dxHelperListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
	}

	@Override
	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
