/*
 * Re-applies the threshold rule five seconds after the last averaged reading and shows or hides
 * the service's overlay. It uses the raw value of the event captured when the runnable was
 * created.
 */
package com.altanex.screenfilter;

import android.hardware.SensorEvent;
import android.view.View;

class DelayedSensorRunnable implements Runnable {

    /**
     * The event given by AmbientLightListener when the handler was first created; it is never
     * replaced.
     */
    private final SensorEvent event;
    final AmbientLightListener listener;

    DelayedSensorRunnable(AmbientLightListener listener, SensorEvent event) {
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        // This replaces the averaged luxLevel with the single raw reading from the captured event.
        listener.overlayService.luxLevel = (int) event.values[0];
        if (listener.overlayService.luxLevel > listener.overlayService.defaultPrefs.getInt("THRESHOLD", 3)) {
            if (listener.overlayService.overlayView.getVisibility() == View.VISIBLE) {
                listener.overlayService.hideOverlay(false, true);
            }
        } else if (listener.overlayService.luxLevel <= listener.overlayService.defaultPrefs.getInt("THRESHOLD", 3)) {
            if (listener.overlayService.overlayView.getVisibility() == View.GONE && !listener.overlayService.appCheckActive) {
                listener.overlayService.showOverlay(false, true);
            }
        }
    }
}
