/*
 * Stand-in for the Cocos2d-x engine's helper: it only keeps the listener the activity registers.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
	private static Cocos2dxHelperListener sCocos2dxHelperListener;

	public static void init(Cocos2dxHelperListener listener) {
		sCocos2dxHelperListener = listener;
	}

	public static Cocos2dxHelperListener getCocos2dxHelperListener() {
		return sCocos2dxHelperListener;
	}

	public interface Cocos2dxHelperListener {
		void runOnGLThread(Runnable runnable);
	}
}
