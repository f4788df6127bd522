/*
 * Schedules the overlay's daily on/off alarms and can start the overlay at once, all driven by
 * flags and times read from the default shared preferences. When AUTO_ON or AUTO_OFF is set,
 * onReceive builds a trigger time of today at the stored hour and minute, pushes it to tomorrow if
 * it has already passed, and registers a 24-hour repeating wake-up alarm. The start alarm launches
 * OverlayService, and the stop alarm sends a "darker.STOP" broadcast. logAlarm prints each
 * computed time to standard output for tracing.
 */
package com.altanex.screenfilter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import java.util.Calendar;

public class BootCompletedReceiver extends BroadcastReceiver {	
	/**
	 * The "hh" pattern is a 12-hour clock with no AM/PM field, so 13:05 and 01:05 print the same.
	 */
	public static void logAlarm(long date, String tag) {
		System.out.println("DARKER " + tag + " " + DateFormat.format("MM/dd/yyyy hh:mm:ss", date).toString());
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		//wake up the darker service at start_time and stop the darker service at stop_time
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// Missing flags read as false, so no alarm is set until enabled. Missing hour or minute
		// keys read as 0, which gives midnight.
		if (prefs.getBoolean("AUTO_ON", false)){
			Calendar startCal = Calendar.getInstance();
			startCal.set(Calendar.HOUR_OF_DAY, prefs.getInt("START_TIME.hour", 0));
			startCal.set(Calendar.MINUTE, prefs.getInt("START_TIME.minute", 0));
			// Only seconds are zeroed, so the trigger keeps the current millisecond offset.
			startCal.set(Calendar.SECOND, 0);
			logAlarm(startCal.getTimeInMillis(), "auto-on orig");
			
			// Example: at 22:00 with a stored 20:30, today's 20:30 has passed and becomes
			// tomorrow's 20:30, so the first trigger lies in the future.
			if (startCal.getTimeInMillis() < System.currentTimeMillis()) {
				startCal.add(Calendar.DAY_OF_YEAR, 1);
				logAlarm(startCal.getTimeInMillis(), "auto-on adj");
			}
			Intent startDarker = new Intent(context, OverlayService.class); 
		    // Request code 0 with an equal intent yields a matching PendingIntent on each run, so
		    // setRepeating replaces the earlier alarm instead of adding a second.
		    PendingIntent startIntent = PendingIntent.getService(context, 0, startDarker, 0);
		    am.setRepeating(AlarmManager.RTC_WAKEUP, startCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, startIntent); //repeat every 24 hours
		    logAlarm(startCal.getTimeInMillis(), "auto-on set for");
		}
		
		if (prefs.getBoolean("AUTO_OFF", false)) {
			Calendar stopCal = Calendar.getInstance();
			stopCal.set(Calendar.HOUR_OF_DAY, prefs.getInt("STOP_TIME.hour", 0));
			stopCal.set(Calendar.MINUTE, prefs.getInt("STOP_TIME.minute", 0));
			stopCal.set(Calendar.SECOND, 0);
			logAlarm(stopCal.getTimeInMillis(), "auto-off orig");
			
			if (stopCal.getTimeInMillis() < System.currentTimeMillis()) {
				stopCal.add(Calendar.DAY_OF_YEAR, 1);
				logAlarm(stopCal.getTimeInMillis(), "auto-off adj");
			}
			
	        // The stop is sent as an implicit broadcast to whatever receiver handles this action,
	        // not sent to the service directly.
	        Intent stopDarker = new Intent("darker.STOP"); 
		    PendingIntent stopIntent = PendingIntent.getBroadcast(context, 0, stopDarker, 0);
		    am.setRepeating(AlarmManager.RTC_WAKEUP, stopCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, stopIntent); //repeat every 24 hours
		    logAlarm(stopCal.getTimeInMillis(), "auto-off set for");
		}
		
		if (prefs.getBoolean("START_AT_BOOT", false)){
			Intent darkerService = new Intent(context, OverlayService.class);
			context.startService(darkerService);
		}
	}

}
