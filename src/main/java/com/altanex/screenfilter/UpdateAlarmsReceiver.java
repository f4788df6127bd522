/*
 * Reschedules the daily auto-on and auto-off alarms from preferences whenever this receiver gets a
 * broadcast. For each one that is enabled, it cancels the previous pending intent and sets the
 * next run at the stored hour and minute. If that time has already passed today, the first run
 * moves to tomorrow, and the alarm then repeats every day. The auto-on alarm starts
 * OverlayService, and the auto-off alarm sends a "darker.STOP" broadcast.
 */
package com.altanex.screenfilter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class UpdateAlarmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        if (prefs.getBoolean("AUTO_ON", false)) {
            Intent start = new Intent(context, OverlayService.class);
            PendingIntent startpi = PendingIntent.getService(context, 0, start, 0);
            // cancel matches an equal pending intent, with the same request code 0 and an equal
            // intent, so the old schedule is replaced rather than duplicated.
            am.cancel(startpi);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("START_TIME.hour", 0));
            calendar.set(Calendar.MINUTE, prefs.getInt("START_TIME.minute", 0));
            calendar.set(Calendar.SECOND, 0);
            // For example, at 22:00 with a start time of 07:30, today's 07:30 has passed, so the
            // first alarm is set for 07:30 tomorrow.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, startpi);
            // BootCompletedReceiver's logger records the time that was scheduled.
            BootCompletedReceiver.logAlarm(calendar.getTimeInMillis(), "auto-on updated to");
        }
        if (prefs.getBoolean("AUTO_OFF", false)) {
            Intent stop = new Intent("darker.STOP");
            PendingIntent stoppi = PendingIntent.getBroadcast(context, 0, stop, 0);
            // The stop alarm is a broadcast pending intent, so it is cancelled and matched
            // separately from the service intent above.
            am.cancel(stoppi);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt("STOP_TIME.hour", 0));
            calendar.set(Calendar.MINUTE, prefs.getInt("STOP_TIME.minute", 0));
            calendar.set(Calendar.SECOND, 0);
            // The same roll-forward as for auto-on: a stop time earlier than now moves to the next
            // day.
            if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, stoppi);
            BootCompletedReceiver.logAlarm(calendar.getTimeInMillis(), "auto-off updated to");
        }
    }
}
