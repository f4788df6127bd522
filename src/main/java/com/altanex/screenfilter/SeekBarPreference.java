/*
 * Provides a dialog preference for a light-sensor threshold in lux. The dialog shows a seek bar
 * for the stored value next to a live sensor reading, and the summary shows the stored value.
 * Helper listener classes receive this instance, and saveThreshold is the static entry point for
 * persisting a new threshold.
 */
package com.altanex.screenfilter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference {

	/**
	 * A single listener instance is kept so onDialogClosed unregisters exactly what
	 * onBindDialogView registered.
	 */
	private SensorEventListener sensorListener = new LightSensorListener(this);
	Sensor lightSensor;
	SensorManager sensorManager;
	SeekBar thresholdSeekBar;
	TextView currentValueView, maxThresholdView, thresholdView;
	
    public SeekBarPreference(Context context) {
      this(context, null);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
      this(context, attrs,android.R.attr.dialogPreferenceStyle);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      setDialogLayoutResource(R.layout.threshold_layout);
      // With the positive text null, the dialog shows only the Close button.
      setPositiveButtonText(null);
      setNegativeButtonText(R.string.close);
    }

    public static void saveThreshold(SeekBarPreference seekBarPreference, int progress) {seekBarPreference.persistInt(progress);}

    @Override
    public CharSequence getSummary() {
        // 3 lux is the default when nothing is stored, matching the default used in
        // onBindDialogView.
        return String.valueOf(this.getPersistedInt(3)) + " lux";
    }

    @Override
    protected void onBindDialogView(View view) {
    	super.onBindDialogView(view);
    	thresholdSeekBar = (SeekBar) view.findViewById(R.id.thresholdSeekBar);
    	currentValueView = (TextView) view.findViewById(R.id.currentSensorValue);
    	thresholdView = (TextView) view.findViewById(R.id.thresholdValue);
    	maxThresholdView = (TextView) view.findViewById(R.id.maxThreshold);
    	maxThresholdView.setOnClickListener(new BrightnessInputClickListener(this));
		if (!PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("HOLO_THEME", false)) {
            thresholdSeekBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.scrubber_progress));
            thresholdSeekBar.setThumb(getContext().getResources().getDrawable(R.drawable.scrubber_control_selector));
		}
    	// Placeholder shown until the sensor listener delivers its first reading.
    	currentValueView.setText(getContext().getResources().getString(R.string.current_sensor_value) + ": - lux");
    	// The bar runs from 0 to MAX_THRESHOLD, while the threshold is progress plus one. With the
    	// default of 99, a stored 3 puts the thumb at 2 and the label reads /100.
    	thresholdSeekBar.setMax(getSharedPreferences().getInt("MAX_THRESHOLD", 99));
    	thresholdSeekBar.setProgress(getPersistedInt(3) - 1);
    	thresholdView.setText(Integer.toString(this.getPersistedInt(3)));
    	maxThresholdView.setText("/" + String.valueOf(getSharedPreferences().getInt("MAX_THRESHOLD", 99) + 1));
    	thresholdSeekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
    	// The sensor service and light sensor are looked up on the first opening and reused
    	// afterwards.
    	if (sensorManager == null) {
    		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        }
    	// The sampling period is in microseconds, which gives about two readings per second while
    	// the dialog is open.
    	sensorManager.registerListener(sensorListener, lightSensor, 500000);
    }
	
    @Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Unregistering on every close stops sensor events once the dialog is gone; the next bind
		// registers again.
		if (sensorManager != null) sensorManager.unregisterListener(sensorListener);
	}
}
