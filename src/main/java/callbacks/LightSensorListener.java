/*
 * Writes each light reading into the given preference's currentValueView as the localised
 * current-value label, a colon, and the reading with " lux", for example the label followed by ":
 * 12 lux". Accuracy changes are ignored, so only new readings update the text.
 */
package callbacks;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.altanex.screenfilter.R;
import com.altanex.views.SeekBarPreference;

/**
 * Shows the live light reading in the threshold dialog while it is open.
 */
public class LightSensorListener implements SensorEventListener {
	public final SeekBarPreference preference;

	public LightSensorListener(SeekBarPreference preference) {this.preference = preference;}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		// The reading is cut to a whole number of lux.
		preference.currentValueView.setText(preference.getContext().getString(R.string.current_sensor_value) + ": " + (int) event.values[0] + " lux");
	}
}
