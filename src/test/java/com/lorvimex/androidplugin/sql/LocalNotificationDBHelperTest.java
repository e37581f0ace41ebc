/*
 * Exercises the SQLite helper that stores alarms. SQLTest's save, get, update, check and delete
 * steps are each followed by direct reads through a second helper on the same activity. The other
 * tests show that addAlarm with a request code already stored replaces that row, and that getAlarm
 * looks a row up by its own id.
 */
package com.lorvimex.androidplugin.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvimex.androidplugin.test.SQLTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationDBHelperTest {

	@Test
	public void sqlTestSavesGetsUpdatesAndDeletesByRequestCode() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		SQLTest sqlTest = new SQLTest(activity);
		LocalNotificationDBHelper db = new LocalNotificationDBHelper(activity);

		sqlTest.SaveSQL();
		AlarmData saved = db.getAlarmByRequestCode("100005");
		assertEquals("alarm_5", saved.getAlarmName());
		// Times are stored as strings of milliseconds. The saved row's target is about thirty
		// seconds after its start, so the span must fall from 30000 up to, but not including,
		// 31000; the message shows the span on failure.
		long span = Long.parseLong(saved.getTargetTime()) - Long.parseLong(saved.getStartTime());
		assertTrue("" + span, span >= 30000 && span < 31000);

		sqlTest.GetSQLByRequestCode("100005");
		sqlTest.GetUpdateSQLByRequestCode("100005");
		sqlTest.CheckSQL();
		// Read through a separate helper, so the update must be in the database itself.
		assertEquals("JustUpdated", db.getAlarmByRequestCode("100005").getAlarmName());

		sqlTest.DeleteSQLByRequestCode("100005");
		assertNull(db.getAlarmByRequestCode("100005"));
		// A count of 0 after this one delete shows SQLTest had saved only that row.
		assertEquals(0, db.getAlarmsCount());
	}

	@Test
	public void addAlarmReplacesOnlyTheRowWithTheSameRequestCode() {
		LocalNotificationDBHelper db = new LocalNotificationDBHelper(Robolectric.setupActivity(Activity.class));
		db.addAlarm(new AlarmData("first", "1", "0", "0", "10", "20"));
		db.addAlarm(new AlarmData("other", "2", "0", "0", "10", "20"));
		// Same request code "1" as the first row, with every other field changed.
		db.addAlarm(new AlarmData("again", "1", "1", "60", "30", "40"));

		// The row is replaced, not added: two rows remain.
		assertEquals(2, db.getAlarmsCount());
		assertEquals("again", db.getAlarmByRequestCode("1").getAlarmName());
		assertEquals("40", db.getAlarmByRequestCode("1").getTargetTime());
		assertEquals("other", db.getAlarmByRequestCode("2").getAlarmName());
	}

	@Test
	public void getAlarmReadsTheRowOfAnIdAndGivesNullForAMissingOne() {
		LocalNotificationDBHelper db = new LocalNotificationDBHelper(Robolectric.setupActivity(Activity.class));
		db.addAlarm(new AlarmData("first", "1", "0", "0", "10", "20"));
		// The id is taken from the stored row rather than assumed, since the database assigns it.
		assertEquals("first", db.getAlarm(db.getAlarmByRequestCode("1").getId()).getAlarmName());
		// No row has id 99.
		assertNull(db.getAlarm(99));
	}
}
