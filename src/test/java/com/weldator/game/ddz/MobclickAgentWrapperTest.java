/*
 * Checks that a Umeng event is recorded only while Resource.umengMode is on, by reading the SDK's
 * local SQLite store after forcing a pause.
 */
package com.weldator.game.ddz;

import static com.weldator.game.TestServer.waitFor;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.platform.app.InstrumentationRegistry;

import com.weldator.game.TestServer;
import com.weldator.game.resource.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobclickAgentWrapperTest {

	/** The event ids that Umeng has stored with this label. */
	private static String stored(MainActivity activity, String label) {
		// The database is missing until the SDK first saves; returning "" lets the polling loop
		// keep waiting instead of failing.
		if (!activity.getDatabasePath("ua.db").exists()) {
			return "";
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("ua.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		StringBuilder ids = new StringBuilder();
		// Matches rows whose stored text contains the label in quotes and appends each row's event
		// id.
		try (Cursor cursor = db.rawQuery("select __e from __et where __s like ?", new String[] {"%\"" + label + "\"%"})) {
			while (cursor.moveToNext()) {
				ids.append(cursor.getString(0));
			}
		}
		db.close();
		return ids.toString();
	}

	@Test
	public void eventsReachUmengUnderTheirNumberOnlyInUmengMode() throws Exception {
		TestServer server = new TestServer();
		MainActivity activity = server.startApp();
		try {
			Resource.umengMode = false;
			MainActivity.umengOnEvent("login_conversion", "while_off");
			MobclickAgentWrapper.reportError(activity, "ddz", "an error");
		} finally {
			// umengMode is static, so it is restored even if one of the calls throws.
			Resource.umengMode = true;
		}
		MainActivity.umengOnEvent("login_conversion", "while_on");
		// Umeng stores what it has got when the activity pauses
		waitFor("Umeng to store the event", () -> {
			// Each poll pauses and resumes the activity, since the SDK writes on pause; a single
			// row for the label yields the id 0122.
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
			return stored(activity, "while_on").equals("0122");
		});
		assertEquals("", stored(activity, "while_off"));
		server.stop();
	}
}
