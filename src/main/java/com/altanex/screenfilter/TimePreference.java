/*
 * Preference that picks an hour and minute in a TimePicker dialog and stores them as two ints
 * under its key plus ".hour" and ".minute". The summary is formatted from those ints in the
 * device's time format. When a value is missing, the calendar's own field is used instead.
 * onCreateDialogView must run before onBindDialogView, because binding fills the picker that
 * creation builds.
 */
package com.altanex.screenfilter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference {

	/**
	 * Shared calendar; each getSummary call writes the stored hour and minute into it.
	 */
	Calendar calendar;
	TimePicker picker;
	
	public TimePreference(Context context) {
		this(context, null);
	}
	
	public TimePreference(Context context, AttributeSet attrs){
		this(context, attrs, android.R.attr.dialogPreferenceStyle);
	}
	
	public TimePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPositiveButtonText(R.string.set);
		setNegativeButtonText(R.string.cancel);
		calendar = new GregorianCalendar();
	}
		
	@Override
	public CharSequence getSummary() {
		// The calendar is created in the constructor, so without stored values the summary shows
		// the creation time or the last values set here.
		calendar.set(Calendar.HOUR_OF_DAY, getSharedPreferences().getInt(getKey() + ".hour", calendar.get(Calendar.HOUR_OF_DAY)));
		calendar.set(Calendar.MINUTE, getSharedPreferences().getInt(getKey() + ".minute", calendar.get(Calendar.MINUTE)));
		return DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis()));
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// The picker opens on the stored time, or on the calendar's current fields when nothing is
		// stored.
		picker.setCurrentHour(getSharedPreferences().getInt(getKey() + ".hour", calendar.get(Calendar.HOUR_OF_DAY)));
		picker.setCurrentMinute(getSharedPreferences().getInt(getKey() + ".minute", calendar.get(Calendar.MINUTE)));
	}
	
	@Override
	protected View onCreateDialogView() {
		picker = new TimePicker(getContext());
		// The picker uses 24-hour mode when the system setting does.
		picker.setIs24HourView(DateFormat.is24HourFormat(getContext()));
		return picker;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		if (positiveResult) {
			SharedPreferences.Editor preferenceEditor = getEditor();
			preferenceEditor.putInt(getKey() + ".hour", picker.getCurrentHour());
			preferenceEditor.putInt(getKey() + ".minute", picker.getCurrentMinute());
			preferenceEditor.commit();
			// getSummary runs after the commit, so it reads the new ints and moves the calendar to
			// them before persistLong reads it.
			setSummary(getSummary());
			// The persisted long has the chosen hour and minute; the date and seconds are whatever
			// the calendar already held.
			persistLong(calendar.getTimeInMillis());
			notifyChanged();
		}
	}
	
}
