/*
 * Registered on the light sensor by NotificationController.setLightMode. Each reading is compared
 * with THRESHOLD from the default preferences, and the pause or resume broadcast goes out through
 * the controller's service. active 2 is read as shown and 1 as paused, so other states get no
 * broadcast.
 */
package helpers;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.altanex.App;
import com.altanex.services.OverlayAccessibilityService;

/**
 * Light mode: above THRESHOLD (default 3) lux a shown overlay is paused, at or below it an overlay
 * paused this way is shown again. Only a change of state sends a broadcast.
 */
public class LightModeToggle implements SensorEventListener {
	public final NotificationController controller;

	public LightModeToggle(NotificationController controller) {this.controller = controller;}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * With THRESHOLD 3, a reading of 3.9 counts as 3 and can resume, while 4.0 pauses.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		// The reading is cut to a whole number of lux.
		if ((int) event.values[0] > App.prefs.getInt("THRESHOLD", 3)) {
			if (OverlayAccessibilityService.active == 2) controller.service.sendBroadcast(new Intent("darker.PAUSE_BY_SENSOR"));
		} else if (OverlayAccessibilityService.active == 1) {
			controller.service.sendBroadcast(new Intent("darker.RESUME_BY_SENSOR"));
		}
	}
}
