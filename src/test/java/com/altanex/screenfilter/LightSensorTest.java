/*
 * Robolectric tests of how OverlayService uses the light sensor. start() turns LIGHT on, with or
 * without AVERAGE, and creates the service; read() feeds one lux value to the registered listeners
 * and checks the overlay's visibility; wait() advances the main looper's clock. Readings above 3
 * lux hide the overlay and readings of 3 or less show it. With averaging on, the mean of the last
 * ten readings decides until five seconds pass with no new reading.
 */
package com.altanex.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class LightSensorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    // The platform hands a listener one SensorEvent per sensor and refills it for each reading.
    private final SensorEvent event = SensorEventBuilder.newBuilder()
            .setSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT)).setValues(new float[]{0}).build();
    private OverlayService service;

    private void start(boolean average) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LIGHT", true).putBoolean("AVERAGE", average).commit();
        // create() alone is enough for the listener to be registered, because readings are sent
        // right afterwards.
        service = Robolectric.buildService(OverlayService.class).create().get();
    }

    private void read(float lux, int expectedVisibility) {
        // The lux value goes into values[0], the slot where a light sensor reports it.
        event.values[0] = lux;
        sensors.sendSensorEventToListeners(event);
        assertEquals("after " + lux + " lux", expectedVisibility, service.overlayView.getVisibility());
    }

    private void wait(int seconds, int expectedVisibility) {
        // idleFor advances the paused looper's clock and runs the tasks that fall due on the way,
        // including the delayed switch to the raw reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertEquals(expectedVisibility, service.overlayView.getVisibility());
    }

    /**
     * Without averaging, 4 lux is above the threshold and hides the overlay, while 3 is not above
     * it and shows it again.
     */
    @Test
    public void readingAboveThresholdHidesAndAtThresholdShows() {
        start(false);
        read(4, View.GONE);
        read(3, View.VISIBLE);
    }

    @Test
    public void averageOfTenReadingsDecidesThenRawReadingAfterFiveQuietSeconds() {
        start(true);
        read(2, View.VISIBLE); // fills the window: average 2
        read(14, View.VISIBLE); // nine 2s and 14: average 3
        read(20, View.GONE); // eight 2s, 14, 20: average 5
        wait(3, View.GONE);
        read(0, View.GONE); // average 4; restarts the 5 s quiet time
        wait(3, View.GONE);
        wait(2, View.VISIBLE); // quiet for 5 s: the raw 0 decides
    }
}
