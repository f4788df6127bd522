/*
 * Robolectric tests of the broadcasts a created OverlayService handles. Each test sends an action
 * to the application and idles the main looper so the service's receiver runs. It then checks
 * currentValue, the overlay view, the foreground notification, the light sensor listener or the
 * stored preferences. Filter settings live in FILTER_PREFS and the sensor choice in the default
 * preferences. currentValue measures darkness from 0 to 25500 as (100 − percent) × 255, and the
 * expected overlay alpha is currentValue / 100 rounded down, so 12750 gives 127.
 */
package com.altanex.screenfilter;

import static com.altanex.screenfilter.OverlayServiceTest.assertActionIcons;
import static com.altanex.screenfilter.OverlayServiceTest.color;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences filterPrefs = app.getSharedPreferences("FILTER_PREFS", 0);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private OverlayService service;

    @Before
    public void createService() {
        service = Robolectric.buildService(OverlayService.class).create().get();
    }

    /**
     * Broadcasts are queued on the main looper, so idling here lets the service handle them before
     * the caller checks anything.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String action) {
        send(new Intent(action));
    }

    /**
     * Sets the level directly, bypassing FILTER_VALUE, so that each step action starts from a
     * known value.
     */
    private void sendLevel(String action, int from, int expected) {
        service.currentValue = from;
        send(action);
        assertEquals(action, expected, service.currentValue);
    }

    /**
     * Returns the last of all recorded broadcasts, including those the test sent itself, so a
     * reply is seen here only if it is sent after the action.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private String title() {
        return notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /**
     * True while the service's light listener is registered with the sensor manager.
     */
    private boolean sensorOn() {
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(service.sensorListener);
    }

    /**
     * PING is answered with SERVICE_STARTED. RESTART stops the service and starts a new one. STOP
     * ends with a CLOSE_SYSTEM_DIALOGS broadcast.
     */
    @Test
    public void pingStopAndRestart() {
        send("darker.PING_SERVICE");
        assertEquals("darker.SERVICE_STARTED", lastBroadcast());
        send("darker.RESTART_SERVICE");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        send("darker.STOP");
        assertEquals("android.intent.action.CLOSE_SYSTEM_DIALOGS", lastBroadcast());
    }

    /**
     * Each PAUSE flips the overlay between hidden and shown, and the notification's second action
     * swaps between resume and pause. A paused notification also uses the paused small icon.
     */
    @Test
    public void pauseTogglesOverlayAndNotification() {
        send("darker.PAUSE");
        assertEquals(View.GONE, service.overlayView.getVisibility());
        assertEquals(R.drawable.paused_icon_white, notification().icon);
        assertActionIcons(notification(), R.drawable.stop_white, R.drawable.resume_white);
        send("darker.PAUSE");
        assertEquals(View.VISIBLE, service.overlayView.getVisibility());
        assertActionIcons(notification(), R.drawable.stop_white, R.drawable.pause_white);
    }

    /**
     * LIGHT is read when CONFIGURE_LIGHT_SENSOR arrives. Screen off detaches the sensor listener
     * and screen on attaches it again, but only while LIGHT is on.
     */
    @Test
    public void screenOffOnAndLightSensorConfiguration() {
        prefs.edit().putBoolean("LIGHT", true).commit();
        send("darker.CONFIGURE_LIGHT_SENSOR");
        assertTrue(sensorOn());
        send(Intent.ACTION_SCREEN_OFF); // at 50% the overlay stays, the sensor stops
        assertEquals(View.VISIBLE, service.overlayView.getVisibility());
        assertFalse(sensorOn());
        send(Intent.ACTION_SCREEN_ON);
        assertTrue(sensorOn());
        prefs.edit().putBoolean("LIGHT", false).commit();
        send("darker.CONFIGURE_LIGHT_SENSOR");
        assertFalse(sensorOn());

        // At 0% the overlay hides, with the stop notification whatever the button choices
        filterPrefs.edit().putInt("FILTER_VALUE", 0).putInt("LEFT_SPINNER_CHOICE", 17).commit();
        send(Intent.ACTION_SCREEN_OFF);
        assertEquals(View.GONE, service.overlayView.getVisibility());
        assertActionIcons(notification(), R.drawable.stop_white, R.drawable.resume_white);
    }

    /**
     * Step actions move by 255 per percent. INCREASE_5 takes 1275 off 12750, giving 11475, and
     * INCREASE_10 from 1000 stops at 0. DECREASE steps stop at 20400 until BLACKOUT_STATE is on,
     * after which they can reach 25500. SET_n stores (100 − n) × 255, so SET_40 gives 15300, alpha
     * 153 and a title with the percent in brackets. RESET returns to 12750.
     */
    @Test
    public void stepsAreCappedAndSetParsesTheLevel() {
        sendLevel("darker.INCREASE_5", 12750, 11475);
        sendLevel("darker.INCREASE_10", 1000, 0);
        sendLevel("darker.DECREASE_5", 19500, 20400);
        sendLevel("darker.DECREASE_10", 12750, 15300);
        filterPrefs.edit().putBoolean("BLACKOUT_STATE", true).commit();
        // With blackout on, 19500 + 2550 = 22050 passes the old cap of 20400 and is kept.
        sendLevel("darker.DECREASE_10", 19500, 22050);
        sendLevel("darker.DECREASE_5", 25000, 25500);
        sendLevel("darker.SET_0", 12750, 25500);
        sendLevel("darker.SET_100", 12750, 0);
        sendLevel("darker.SET_40", 12750, 15300);
        assertEquals(Color.argb(153, 0, 0, 0), color(service));
        assertEquals(app.getString(R.string.app_name_short) + " @ [40]%", title());
        sendLevel("darker.RESET", 15300, 12750);
    }

    /**
     * FILTER_VALUE 5100 is 20%, so UPDATE_BRIGHTNESS sets both the target and the current level to
     * (100 − 20) × 255 = 20400, giving alpha 204. REBUILD_BUTTONS then titles the notification
     * with 20% and no brackets.
     */
    @Test
    public void brightnessButtonsAndWindowParams() {
        filterPrefs.edit().putInt("FILTER_VALUE", 5100).commit();
        // currentValue starts far from the target, showing that UPDATE_BRIGHTNESS jumps straight
        // to it.
        service.currentValue = 100;
        send("darker.UPDATE_BRIGHTNESS");
        assertEquals(20400, service.filterTarget);
        assertEquals(20400, service.currentValue);
        assertEquals(Color.argb(204, 0, 0, 0), color(service));
        send("darker.REBUILD_BUTTONS");
        assertEquals(app.getString(R.string.app_name_short) + " @ 20%", title());

        // UPDATE_WINDOW_PARAMS reads these two flags into the overlay's layout params, giving
        // screen brightness 0.04 and button brightness 0.
        filterPrefs.edit().putBoolean("BRIGHTNESS_STATE", true).putBoolean("CAPACITIVE_STATE", true).commit();
        send("darker.UPDATE_WINDOW_PARAMS");
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.overlayView.getLayoutParams();
        assertEquals(0.04f, params.screenBrightness, 0);
        assertEquals(0.0f, params.buttonBrightness, 0);
    }

    /**
     * TOGGLE, ENABLE and DISABLE switch between the plain black overlay and the colour overlay.
     * UPDATE_TEMP_BRIGHTNESS applies COLOR_STATE and SELECTED_COLOR values written directly to
     * FILTER_PREFS.
     */
    @Test
    public void colourActions() {
        int black = Color.argb(127, 0, 0, 0), orange = Color.argb(160, 51, 18, 0);
        send("darker.TOGGLE_COLOR");
        assertEquals(orange, color(service));
        send("darker.TOGGLE_COLOR");
        assertEquals(black, color(service));
        send("darker.ENABLE_COLOR");
        assertEquals(orange, color(service));
        send("darker.DISABLE_COLOR");
        assertEquals(black, color(service));
        filterPrefs.edit().putBoolean("COLOR_STATE", true).putInt("SELECTED_COLOR", 1).commit();
        send("darker.UPDATE_TEMP_BRIGHTNESS");
        assertEquals(Color.argb(160, 25, 23, 7), color(service));

        // SETCOLOR takes 1..colorList.size(), COLORSTRENGTH 1..10 (stored less one)
        for (int bad : new int[]{0, 17}) send(new Intent("darker.SETCOLOR").putExtra("COLOR", bad));
        // Out-of-range values are ignored, so SELECTED_COLOR stays 1 and OPACITY_VALUE stays as it
        // was; it is read with 4 as the default.
        for (int bad : new int[]{0, 11}) send(new Intent("darker.COLORSTRENGTH").putExtra("STRENGTH", bad));
        assertEquals(1, filterPrefs.getInt("SELECTED_COLOR", 0));
        assertEquals(4, filterPrefs.getInt("OPACITY_VALUE", 4));
        send(new Intent("darker.SETCOLOR").putExtra("COLOR", 16));
        assertEquals(16, filterPrefs.getInt("SELECTED_COLOR", 0));
        // A strength of 10, the top of the range, is stored as 9.
        send(new Intent("darker.COLORSTRENGTH").putExtra("STRENGTH", 10));
        assertEquals(9, filterPrefs.getInt("OPACITY_VALUE", 0));

        // COLORS now holds one custom colour, so the SETCOLOR bound shrinks to 1 and a request for
        // 2 is refused.
        filterPrefs.edit().putString("COLORS", "#ffffffff").putInt("SELECTED_COLOR", 1).commit();
        send("darker.UPDATE_OPACITY");
        assertEquals(Color.argb(192, 85, 85, 85), color(service));
        send(new Intent("darker.SETCOLOR").putExtra("COLOR", 2));
        assertEquals(1, filterPrefs.getInt("SELECTED_COLOR", 0));
    }
}
