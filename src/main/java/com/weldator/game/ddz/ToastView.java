/*
 * Shows a short toast whose view is the inflated toastview layout with the given text in its text
 * view; each call builds a new Toast and keeps it in the static field, replacing the previous
 * reference.
 */
package com.weldator.game.ddz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.weldator.game.ddz.platform.appstyle.R;

public class ToastView {
	private static Toast toast = null;

	/**
	 * Toast 吐司消息对话框显示
	 * 
	 * @param context
	 * @param root
	 * @param tvString
	 *            显示的消息
	 * 
	 */
	public static void ToastShow(Context context, ViewGroup root, String tvString) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View lay = inflater.inflate(R.layout.toastview, null);
		TextView txt = (TextView) lay.findViewById(R.id.text);
		txt.setText(tvString);
		toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(lay);
		toast.show();
	}
}
