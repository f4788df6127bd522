/*
 * A settings entry that lets the user pick a time of day in a TimePicker dialog and saves the hour
 * and minute as separate ints under the key plus ".hour" and ".minute". The shared calendar holds
 * the loaded time: getSummary fills it from preferences before formatting, and onDialogClosed
 * relies on that to build the persisted millisecond value. onCreateDialogView must run before
 * onBindDialogView, which fills the picker it creates.
 */
package com.altanex.views;

import static java.util.Calendar.HOUR_OF_DAY;
import static java.util.Calendar.MINUTE;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.altanex.screenfilter.R;

import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference {
    /**
     * Starts at the time of construction, so its hour and minute are the defaults until a time is
     * stored.
     */
    public final GregorianCalendar calendar = new GregorianCalendar();
    public TimePicker timePicker;

    public TimePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(R.string.set);
        setNegativeButtonText(R.string.cancel);
    }

    @Override
    public final CharSequence getSummary() {
        // Missing keys fall back to the calendar's own fields, leaving them unchanged.
        calendar.set(HOUR_OF_DAY, getSharedPreferences().getInt(getKey() + ".hour", calendar.get(HOUR_OF_DAY)));
        calendar.set(MINUTE, getSharedPreferences().getInt(getKey() + ".minute", calendar.get(MINUTE)));
        return DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis()));
    }

    @Override
    public final void onBindDialogView(final View view) {
        super.onBindDialogView(view);
        timePicker.setCurrentHour(getSharedPreferences().getInt(getKey() + ".hour", calendar.get(HOUR_OF_DAY)));
        timePicker.setCurrentMinute(getSharedPreferences().getInt(getKey() + ".minute", calendar.get(MINUTE)));
    }

    @Override
    public final View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        // Follows the device's 12- or 24-hour setting, the same one the summary format uses.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
        return timePicker;
    }

    @Override
    public final void onDialogClosed(final boolean positiveResult) {
        if (positiveResult) {
            final SharedPreferences.Editor editor = getEditor();
            editor.putInt(getKey() + ".hour", timePicker.getCurrentHour());
            editor.putInt(getKey() + ".minute", timePicker.getCurrentMinute());
            editor.apply();
            // getSummary() also loads the stored time into the calendar before it is persisted
            setSummary(getSummary());
            // Only hour and minute come from the picker; the date, seconds and milliseconds stay
            // as set when the calendar was created.
            persistLong(calendar.getTimeInMillis());
            notifyChanged();
        }
    }
}
