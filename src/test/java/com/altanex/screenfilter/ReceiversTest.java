/*
 * Checks that the manifest registers the boot and time-change receivers, and that both re-arm the
 * daily start and stop alarms from the default preferences. The boot receiver also starts
 * OverlayService when START_AT_BOOT is set. assertDaily is shared with PreferencesTest.
 */
package com.altanex.screenfilter;

import static com.altanex.screenfilter.PreferencesTest.assertDaily;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	final AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

	/**
	 * Resolves which manifest receivers match a bare intent with the given action and returns
	 * their class names.
	 */
	List<String> receiversOf(String action) {
		List<String> names = new ArrayList<>();
		for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(new Intent(action), 0))
			names.add(info.activityInfo.name);
		return names;
	}

	@Test
	public void theManifestRegistersBothReceivers() {
		assertTrue(receiversOf(Intent.ACTION_BOOT_COMPLETED).contains(BootCompletedReceiver.class.getName()));
		assertTrue(receiversOf(Intent.ACTION_TIME_CHANGED).contains(UpdateAlarmsReceiver.class.getName()));
		assertTrue(receiversOf(Intent.ACTION_TIMEZONE_CHANGED).contains(UpdateAlarmsReceiver.class.getName()));
	}

	@Test
	public void bootArmsTheEnabledAlarmsAndStartsTheService() {
		// Start at 0:00 and stop at 23:59 are both enabled, along with start at boot.
		prefs.edit().putBoolean("AUTO_ON", true).putInt("START_TIME.hour", 0).putInt("START_TIME.minute", 0)
				.putBoolean("AUTO_OFF", true).putInt("STOP_TIME.hour", 23).putInt("STOP_TIME.minute", 59)
				.putBoolean("START_AT_BOOT", true).commit();
		new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(2, alarms.size());
		// The two alarms are told apart by kind: the start alarm's PendingIntent targets a service
		// and the stop alarm's does not.
		for (ScheduledAlarm alarm : alarms) {
			if (shadowOf(alarm.operation).isServiceIntent()) assertDaily(alarm, 0, 0);
			else assertDaily(alarm, 23, 59);
		}
		assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void timeChangeReArmsOnlyTheEnabledAlarms() {
		prefs.edit().putBoolean("AUTO_ON", true).putInt("START_TIME.hour", 6).putInt("START_TIME.minute", 30).commit();
		// A stale start alarm at time 0 is armed first. One alarm afterwards means the receiver
		// replaced it rather than adding a second, and AUTO_OFF being unset leaves no stop alarm.
		PendingIntent start = PendingIntent.getService(app, 0, new Intent(app, OverlayService.class), 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 0, AlarmManager.INTERVAL_DAY, start);
		new UpdateAlarmsReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertDaily(alarms.get(0), 6, 30);
		assertTrue(shadowOf(alarms.get(0).operation).isServiceIntent());
	}
}
