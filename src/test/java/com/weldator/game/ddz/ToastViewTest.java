/*
 * Shows a toast through ToastView with a null second argument, then checks that the view with id
 * text inside the toast's custom view holds the message.
 */
package com.weldator.game.ddz;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.weldator.game.ddz.platform.appstyle.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastViewTest {

	@Test
	public void theToastShowsTheMessageInItsLayout() {
		ToastView.ToastShow(RuntimeEnvironment.getApplication(), null, "金币不足");
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals("金币不足", text.getText().toString());
	}
}
