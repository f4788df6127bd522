/*
 * Robolectric tests of the Automator receiver, which arms one alarm for START_INTERNAL and one for
 * STOP from the AUTO_ON and AUTO_OFF flags and their hour and minute keys in the default
 * preferences. Tests set times relative to now with times(), then either send a broadcast or call
 * onReceive directly. They find the armed alarm through ShadowAlarmManager and check how far ahead
 * it fires and whether its window is exact. A boot broadcast also starts the overlay when
 * START_AT_BOOT is set.
 */
package com.altanex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AutomatorTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Alarms are read from this shadow. The exact-alarm permission is a static switch on
	 * ShadowAlarmManager and is set within each test that depends on it.
	 */
	final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	// Times of day `hours` from now; the alarm then comes that many hours (mod 24) ahead.
	void times(String key, int hours) {
		// Adding hours to the current calendar can cross midnight, and the stored hour and minute
		// drop the date either way. commit() writes synchronously, so a receiver that runs right
		// afterwards sees the keys.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, hours);
		prefs.edit().putBoolean(key.equals("START_TIME") ? "AUTO_ON" : "AUTO_OFF", true).putInt(key + ".hour", at.get(Calendar.HOUR_OF_DAY)).putInt(key + ".minute", at.get(Calendar.MINUTE)).commit();
	}

	// The service generation's receivers take the same broadcasts; its STOP alarm has request code 0.
	ScheduledAlarm alarm(String action) {
		// Matches on the pending intent's saved action and its request code. It returns null when
		// nothing matches, which the cancel test relies on.
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()) && shadowOf(a.operation).getRequestCode() == (action.endsWith("STOP") ? 1 : 0)) return a;
		}
		return null;
	}

	void assertHoursAhead(int hours, ScheduledAlarm a) {
		// Measured against now: expecting 2 hours means 7,200,000 ms, and anything within
		// 3,700,000 ms of that passes.
		long ahead = a.triggerAtTime - System.currentTimeMillis();
		// Seconds are cut to 0; a daylight-saving change may move it by an hour.
		assertTrue(ahead + " ms", Math.abs(ahead - hours * 3600000L) < 3700000L);
	}

	/**
	 * A START_TIME two hours ahead fires in about 2 hours, and a STOP_TIME two hours back fires in
	 * about 22. With exact alarms allowed, the STOP alarm gets an exact window.
	 */
	@Test
	public void bootStartsTheOverlayAndArmsBothAlarms() {
		prefs.edit().putBoolean("START_AT_BOOT", true).commit();
		times("START_TIME", 2);
		times("STOP_TIME", -2);
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().equals("darker.START_INTERNAL")));
		assertHoursAhead(2, alarm("darker.START_INTERNAL"));
		// A time already past today moves to tomorrow.
		assertHoursAhead(22, alarm("darker.STOP"));
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm("darker.STOP").getWindowLengthMs());
	}

	/**
	 * A start time of now arms an alarm for about now. Once it fires and the looper delivers it,
	 * the receiver arms the same action a full day later.
	 */
	@Test
	public void aFiredAlarmIsArmedAgainForTheNextDay() {
		times("START_TIME", 0);
		new Automator().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		alarms.fireAlarm(alarm("darker.START_INTERNAL"));
		shadowOf(Looper.getMainLooper()).idle();
		assertHoursAhead(24, alarm("darker.START_INTERNAL"));
	}

	/**
	 * A time-change broadcast does not start the overlay. Without the exact-alarm permission, the
	 * alarm is still armed, with a non-exact window. Turning AUTO_ON off and delivering any action
	 * cancels it.
	 */
	@Test
	public void anyBroadcastRearmsInexactOrCancels() {
		times("START_TIME", 5);
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> i.getAction().equals("darker.START_INTERNAL")));
		assertTrue(alarm("darker.START_INTERNAL").getWindowLengthMs() != ShadowAlarmManager.WINDOW_EXACT);
		prefs.edit().putBoolean("AUTO_ON", false).commit();
		// Even an unknown action makes the receiver rebuild its alarms from preferences, which
		// cancels the start alarm here.
		new Automator().onReceive(app, new Intent("any"));
		assertNull(alarm("darker.START_INTERNAL"));
	}
}
