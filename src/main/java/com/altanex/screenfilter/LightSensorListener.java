package com.altanex.screenfilter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class LightSensorListener implements SensorEventListener {

    final SeekBarPreference preference;

    LightSensorListener(SeekBarPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        /* Used to see current sensor values. Will update every time a light sensor
         * callback is received.
         */
        String prefix = preference.getContext().getResources()
                .getString(R.string.current_sensor_value);
        // The first sensor value is truncated to a whole number before it is shown in lux.
        preference.currentValueView.setText(prefix + ": " + (int) event.values[0] + " lux");
    }

}
