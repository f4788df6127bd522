/*
 * Turns ambient light sensor readings into overlay visibility for the owning service. It hides the
 * overlay when the light level is above the "THRESHOLD" preference (default 3) and shows it at or
 * below that level. With "AVERAGE" on, each reading enters a ten-sample sliding window kept on the
 * service, and a delayed re-check is rescheduled each time. Otherwise the raw reading is used and
 * the window is dropped. All state lives in fields of the service, which DelayedSensorRunnable
 * also reads and writes.
 */
package com.altanex.screenfilter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.view.View;

class AmbientLightListener implements SensorEventListener {

    /**
     * Owner of every piece of state used here: preferences, sample window, luxSum, handler,
     * runnable and overlay view.
     */
    final OverlayService overlayService;

    AmbientLightListener(OverlayService overlayService) {
        this.overlayService = overlayService;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (overlayService.defaultPrefs.getBoolean("AVERAGE", false)) {
            if (overlayService.sensorHandler != null) {
                // Cancelling the pending re-check means it fires only after five seconds pass with
                // no new reading.
                overlayService.sensorHandler.removeCallbacks(overlayService.sensorRunnable);
            }
            if (overlayService.sensorValues == null) {
                // The first averaged reading fills the whole window, so the first average equals
                // that reading instead of being pulled toward zero by empty slots.
                overlayService.sensorValues = new float[10];
                for (int i = 0; i < overlayService.sensorValues.length; i++) {
                    overlayService.sensorValues[i] = event.values[0];
                }
            }
            // Shift the window and append the newest reading
            for (int i = 0; i < overlayService.sensorValues.length - 1; i++) {
                overlayService.sensorValues[i] = overlayService.sensorValues[i + 1];
            }
            overlayService.sensorValues[overlayService.sensorValues.length - 1] = event.values[0];
            // luxSum is a scratch sum, reset to 0 after use; e.g. nine 4s and a new 14 sum to
            // 50 and average 5.
            for (int i = 0; i < overlayService.sensorValues.length; i++) {
                overlayService.luxSum += overlayService.sensorValues[i];
            }
            overlayService.luxAverage = overlayService.luxSum / overlayService.sensorValues.length;
            overlayService.luxSum = 0;
            overlayService.luxLevel = overlayService.luxAverage;
            if (overlayService.sensorHandler == null) {
                overlayService.sensorHandler = new Handler();
                // The handler and runnable are created only once, capturing this first event;
                // later readings repost the same runnable.
                overlayService.sensorRunnable = new DelayedSensorRunnable(this, event);
            }
            overlayService.sensorHandler.postDelayed(overlayService.sensorRunnable, 5000);
        } else {
            // Dropping the window makes a later switch back to averaging start fresh from its next
            // reading.
            overlayService.sensorValues = null;
            overlayService.luxLevel = (int) event.values[0];
        }

        if (overlayService.luxLevel > overlayService.defaultPrefs.getInt("THRESHOLD", 3)) {
            if (overlayService.overlayView.getVisibility() == View.VISIBLE) {
                overlayService.hideOverlay(false, true);
            }
        } else if (overlayService.luxLevel <= overlayService.defaultPrefs.getInt("THRESHOLD", 3)) {
            // While appCheckActive is set the overlay can still be hidden but is never shown from
            // here.
            if (overlayService.overlayView.getVisibility() == View.GONE && !overlayService.appCheckActive) {
                overlayService.showOverlay(false, true);
            }
        }
    }
}
