/*
 * Callback interface with two no-argument methods, one for showing and one for hiding.
 */
package com.lordelin.wifiadsdk;

public interface OnDisplayListener {
	public void onShow();
	public void onHide();
}
