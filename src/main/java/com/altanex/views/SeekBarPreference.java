/*
 * Dialog preference for a light-sensor threshold in lux, stored as an int with 3 as the fallback.
 * Binding the dialog fills its labels and slider from the stored value and MAX_THRESHOLD, then
 * registers LightSensorListener on the default light sensor. Closing the dialog unregisters it.
 * The dialog has only a Close button, and saveThreshold persists whatever value it is given.
 */
package com.altanex.views;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altanex.screenfilter.R;

import listeners.ClickListener;
import listeners.SeekBarListener;

import callbacks.LightSensorListener;

public class SeekBarPreference extends DialogPreference {
	public static final int DEFAULT_VALUE = 0;
	public final LightSensorListener lightListener;
	public final SensorManager sensorManager;
	public TextView currentValueView, maxLabel, thresholdValueView;
	public SeekBar slider;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.preference_threshold);
		setPositiveButtonText(null);
		setNegativeButtonText(R.string.close);
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		lightListener = new LightSensorListener(this);
	}

	public static void saveThreshold(SeekBarPreference seekBarPreference, int progress) {seekBarPreference.persistInt(progress);}
	@Override
	public final CharSequence getSummary() {return getPersistedInt(3) + " lux";}

	@Override
	public final void onBindDialogView(View view) {
		super.onBindDialogView(view);

		currentValueView = view.findViewById(R.id.currentSensorValue);
		currentValueView.append(": - lux");
		thresholdValueView = view.findViewById(R.id.thresholdValue);
		thresholdValueView.setText(String.valueOf(getPersistedInt(3)));
		maxLabel = view.findViewById(R.id.maxThreshold);
		// The slider runs 0 to MAX_THRESHOLD while the label shows MAX_THRESHOLD + 1, so progress
		// p stands for p + 1 lux; with the default 99 the label reads "/100" and a stored 3 puts
		// the slider at 2.
		maxLabel.setText("/" + (getSharedPreferences().getInt("MAX_THRESHOLD", 99) + 1));
		maxLabel.setOnClickListener(new ClickListener(7, this));
		slider = view.findViewById(R.id.thresholdSeekBar);
		slider.setMax(getSharedPreferences().getInt("MAX_THRESHOLD", 99));
		slider.setProgress(getPersistedInt(3) - 1);
		slider.setOnSeekBarChangeListener(new SeekBarListener(1, this));

		// Registered each time the dialog view is bound, at the fastest rate, and removed only in
		// onDialogClosed.
		sensorManager.registerListener(lightListener, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	public final void onDialogClosed(boolean positiveResult) {sensorManager.unregisterListener(lightListener);}
}
