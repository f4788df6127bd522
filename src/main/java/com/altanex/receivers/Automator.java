/*
 * Schedules the daily automatic start and stop of the filter as wake-up alarms, and reacts to boot
 * broadcasts. Each schedule method reads its on/off flag and stored hour and minute from
 * App.prefs. It then either sets an alarm for the next time that clock time comes round or cancels
 * its pending broadcast. onReceive, whatever action arrives, may start the filter after a boot and
 * then re-arms both alarms from the current preferences.
 */
package com.altanex.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.altanex.App;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Automator extends BroadcastReceiver {
	public static void scheduleAutoOn(Context context) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 here and 1 in scheduleAutoOff keep the two pending broadcasts distinct,
		// so cancelling one leaves the other alone.
		PendingIntent startIntent = PendingIntent.getBroadcast(context, 0, new Intent("darker.START_INTERNAL"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		if (App.prefs.getBoolean("AUTO_ON", false)) {
			Calendar startTime = Calendar.getInstance();
			startTime.set(Calendar.HOUR_OF_DAY, App.prefs.getInt("START_TIME.hour", 0));
			startTime.set(Calendar.MINUTE, App.prefs.getInt("START_TIME.minute", 0));
			startTime.set(Calendar.SECOND, 0);
			long startMillis = startTime.getTimeInMillis();

			// A time already passed today moves to tomorrow: stored 07:30 checked at 09:00 fires
			// tomorrow at 07:30, while checked at 07:00 it fires today.
			if (System.currentTimeMillis() > startMillis) startMillis += TimeUnit.DAYS.toMillis(1);
			// Without permission for exact alarms, an inexact alarm that may fire later is used.
			if (alarm.canScheduleExactAlarms()) alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startMillis, startIntent);
			else alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startMillis, startIntent);
		} else alarm.cancel(startIntent);
	}

	public static void scheduleAutoOff(Context context) {
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent stopIntent = PendingIntent.getBroadcast(context, 1, new Intent("darker.STOP"), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		if (App.prefs.getBoolean("AUTO_OFF", false)) {
			Calendar stopTime = Calendar.getInstance();
			stopTime.set(Calendar.HOUR_OF_DAY, App.prefs.getInt("STOP_TIME.hour", 0));
			stopTime.set(Calendar.MINUTE, App.prefs.getInt("STOP_TIME.minute", 0));
			stopTime.set(Calendar.SECOND, 0);
			long stopMillis = stopTime.getTimeInMillis();

			if (System.currentTimeMillis() > stopMillis) stopMillis += TimeUnit.DAYS.toMillis(1);
			if (alarm.canScheduleExactAlarms()) alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, stopMillis, stopIntent);
			else alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, stopMillis, stopIntent);
		} else alarm.cancel(stopIntent);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (intent.getAction()) {
			case "android.intent.action.QUICKBOOT_POWERON":
			case "com.htc.intent.action.QUICKBOOT_POWERON":
			case "android.intent.action.BOOT_COMPLETED":
				// The filter starts after any of the three boot actions only when START_AT_BOOT is
				// set.
				if (App.prefs.getBoolean("START_AT_BOOT", false)) context.sendBroadcast(new Intent("darker.START_INTERNAL"));
		}

		scheduleAutoOn(context);
		scheduleAutoOff(context);
	}
}
