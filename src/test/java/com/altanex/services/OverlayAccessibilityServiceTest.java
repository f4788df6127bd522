/*
 * Drives the overlay service under Robolectric by broadcasting its action strings and idling the
 * main looper. It then reads back what the service exposes: the static active, darkness and
 * filterLevel fields, whether its overlay view is still attached to the window manager, that
 * view's background colour, and the notification posted under id 1. Preferences written before a
 * broadcast are what the service reads when it handles that broadcast, so the order of writes and
 * sends inside a test matters. The expected numbers put darkness on a 0 to 25500 scale, with
 * overlay alpha equal to darkness / 100.
 */
package com.altanex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import helpers.LightModeToggle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class OverlayAccessibilityServiceTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * FILTER_PREFS holds the filter's own keys (FILTER_VALUE, BLACKOUT_STATE, the colour and
	 * spinner choices). The default preferences hold PRIORITY, FORCE_COMPACT and the light-mode
	 * keys.
	 */
	final SharedPreferences filter = app.getSharedPreferences("FILTER_PREFS", 0), prefs = PreferenceManager.getDefaultSharedPreferences(app);
	final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	OverlayAccessibilityService service;

	@Before
	public void create() {
		// active is static and outlives a test, so it is zeroed before the service is set up;
		// otherwise a started or paused state left by an earlier test would carry over.
		OverlayAccessibilityService.active = 0;
		service = Robolectric.setupService(OverlayAccessibilityService.class);
	}

	void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Receivers run on the main looper, so idling it lets the service finish handling the
		// action before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The overlay counts as shown only while the shadow window manager still lists the view, so
	 * pausing or stopping must remove the view rather than hide it.
	 */
	boolean shown() {return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews().contains(service.overlayView);}

	int color() {return ((ColorDrawable) service.overlayView.getBackground()).getColor();}

	Notification note() {return notes.getNotification(1);}

	@Test
	public void toggleAndStartShowTheOverlayStopAndToggleRemoveIt() {
		// FILTER_VALUE 20000 gives darkness 25500 - 20000 = 5500, so the expected overlay alpha is
		// 5500 / 100 = 55.
		filter.edit().putInt("FILTER_VALUE", 20000).commit();
		send("darker.TOGGLE_OVERLAY");
		assertEquals(2, OverlayAccessibilityService.active);
		assertTrue(shown());
		assertEquals(Color.argb(55, 0, 0, 0), color());
		// Entry 0 is the test's own TOGGLE_OVERLAY broadcast, so entry 1 is the first broadcast
		// the service sends.
		assertEquals("darker.UPDATE_UI_STATE", shadowOf(app).getBroadcastIntents().get(1).getAction());
		assertEquals("notification_channel_high", note().getChannelId());
		// There is one channel per PRIORITY value used in the notification test; importance 1 is
		// NotificationManager.IMPORTANCE_MIN.
		assertEquals(4, notes.getNotificationChannels().size());
		assertEquals(1, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("notification_channel_min").getImportance());
		send("darker.TOGGLE_OVERLAY");
		assertEquals(0, OverlayAccessibilityService.active);
		assertFalse(shown());
		assertNull(note());
		send("darker.START_INTERNAL");
		assertTrue(shown());
		send("darker.STOP");
		assertFalse(shown());
		assertEquals(0, notes.size());
	}

	@Test
	public void stepsAndSetChangeTheLevelWithinTheirLimits() {
		send("darker.SET_40");
		assertNull("no notification while stopped", note());
		send("darker.START_INTERNAL");
		send("darker.SET_40");
		// Setting 40% gives darkness 25500 * 60 / 100 = 15300, and so alpha 153.
		assertEquals(15300, OverlayAccessibilityService.darkness);
		assertEquals(Color.argb(153, 0, 0, 0), color());
		assertEquals("Filter @ [40]%", note().extras.getString(Notification.EXTRA_TITLE));
		// Each DECREASE_10 adds 2550: 15300 goes to 17850, then 20400, and the third step is held
		// at 20400 while BLACKOUT_STATE is unset.
		for (int i = 0; i < 3; i++) send("darker.DECREASE_10");
		assertEquals(20400, OverlayAccessibilityService.darkness);
		filter.edit().putBoolean("BLACKOUT_STATE", true).commit();
		// With BLACKOUT_STATE set, the first step gives 20400 + 2550 = 22950, and the later steps
		// cap at 25500.
		for (int i = 0; i < 3; i++) send("darker.DECREASE_10");
		assertEquals(25500, OverlayAccessibilityService.darkness);
		send("darker.RESET");
		assertEquals(12750, OverlayAccessibilityService.darkness);
		assertEquals("Filter @ 50%", note().extras.getString(Notification.EXTRA_TITLE));
		// Starting from 12750, five steps of 2550 reach 0, and the sixth is clamped there.
		for (int i = 0; i < 6; i++) send("darker.INCREASE_10");
		assertEquals(0, OverlayAccessibilityService.darkness);
		filter.edit().putInt("FILTER_VALUE", 5100).commit();
		// UPDATE_BRIGHTNESS rereads FILTER_VALUE: 5100 gives 25500 - 5100 = 20400 for both
		// filterLevel and darkness.
		send("darker.UPDATE_BRIGHTNESS");
		assertEquals(20400, OverlayAccessibilityService.filterLevel);
		assertEquals(20400, OverlayAccessibilityService.darkness);
	}

	@Test
	public void pauseAndScreenOffTakeTheViewOffAndPauseBringsItBack() {
		send("darker.START_INTERNAL");
		// PAUSE sets active to 1 and removes the view, and the notification's second action then
		// reads Resume. A second PAUSE reattaches the view.
		send("darker.PAUSE");
		assertEquals(1, OverlayAccessibilityService.active);
		assertFalse(shown());
		assertEquals("Resume", note().actions[1].title.toString());
		send("darker.PAUSE");
		assertTrue(shown());
		// Screen-off keeps the view at the 50% level but removes it once SET_0 has been sent; the
		// two screen-off sends differ only in the level set before them.
		send(Intent.ACTION_SCREEN_OFF);
		assertTrue("a 50% filter stays", shown());
		send("darker.SET_0");
		send(Intent.ACTION_SCREEN_OFF);
		assertFalse(shown());
	}

	@Test
	public void colourActionsTintTheOverlay() {
		send("darker.START_INTERNAL");
		send("darker.TOGGLE_COLOR");
		assertTrue(filter.getBoolean("COLOR_STATE", false));
		// Colour 10 is #ffff5e00 at opacity prefix #40, blended at darkness 12750.
		service.tintColor = Color.parseColor("#40ff5e00");
		// The background is compared with the blend that computeColor makes from the tint set just
		// above, at the current darkness.
		assertEquals(service.computeColor(), color());
		app.sendBroadcast(new Intent("darker.SETCOLOR").putExtra("COLOR", 17));
		shadowOf(Looper.getMainLooper()).idle();
		// Colour 17 must leave SELECTED_COLOR alone; because the default read here is also 10, an
		// unwritten key passes too.
		assertEquals(10, filter.getInt("SELECTED_COLOR", 10));
		app.sendBroadcast(new Intent("darker.COLORSTRENGTH").putExtra("STRENGTH", 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, filter.getInt("OPACITY_VALUE", 4));
		send("darker.DISABLE_COLOR");
		// With the tint gone, the background is plain black at alpha 12750 / 100 = 127 after
		// integer division.
		assertEquals(Color.argb(127, 0, 0, 0), color());
	}

	@Test
	public void computeColorBlendsTintWithDarkness() {
		service.tintColor = Color.argb(128, 255, 0, 0);
		OverlayAccessibilityService.darkness = 12750;
		// Black at darkness / 25500 = 0.5 is laid over the tint. Alpha is 0.5 + 0.5 * 128/255 ≈
		// 0.75, which gives 192, and red is 255 * (128/255 * 0.5) / 0.75 ≈ 85.
		assertEquals(Color.argb(192, 85, 0, 0), service.computeColor());
		OverlayAccessibilityService.darkness = 0;
		// Zero darkness leaves the tint untouched, while full darkness gives opaque black whatever
		// the tint.
		assertEquals(service.tintColor, service.computeColor());
		OverlayAccessibilityService.darkness = 25500;
		assertEquals(Color.BLACK, service.computeColor());
	}

	@Test
	public void notificationFollowsSpinnersPriorityAndForceCompact() {
		// Spinner choices 0, 2 and 18 become the Pause, +5% and Color actions, in left, right,
		// extra order; the +5% action fires INCREASE_5.
		filter.edit().putInt("LEFT_SPINNER_CHOICE", 0).putInt("RIGHT_SPINNER_CHOICE", 2).putInt("EXTRA_SPINNER_CHOICE", 18).commit();
		send("darker.START_INTERNAL");
		Notification.Action[] actions = note().actions;
		assertEquals("Pause +5% Color", actions[0].title + " " + actions[1].title + " " + actions[2].title);
		assertEquals("darker.INCREASE_5", shadowOf(actions[1].actionIntent).getSavedIntent().getAction());
		// The PRIORITY strings 1, 0, -1 and -2 each select one of the four channels, and
		// UPDATE_NOTIFICATION reposts on the new one.
		String[][] channels = {{"1", "high"}, {"0", "default"}, {"-1", "low"}, {"-2", "min"}};
		for (String[] c : channels) {
			prefs.edit().putString("PRIORITY", c[0]).commit();
			send("darker.UPDATE_NOTIFICATION");
			assertEquals("notification_channel_" + c[1], note().getChannelId());
		}
		prefs.edit().putBoolean("FORCE_COMPACT", true).commit();
		send("darker.UPDATE_NOTIFICATION");
		// FORCE_COMPACT drops every action button.
		assertNull(note().actions);
	}

	@Test
	public void lightModePausesAboveThresholdAndResumesAtOrBelow() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		// With LIGHT on and THRESHOLD 10, a reading of 11 pauses the overlay, while a reading
		// equal to 10 resumes it.
		prefs.edit().putBoolean("LIGHT", true).putInt("THRESHOLD", 10).commit();
		send("darker.START_INTERNAL");
		// The sensor listener is the LightModeToggle held as overlayController.content, and STOP
		// must unregister that same object.
		LightModeToggle toggle = (LightModeToggle) service.overlayController.content;
		assertTrue(shadowOf(sensors).hasListener(toggle));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{11}).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, OverlayAccessibilityService.active);
		assertFalse(shown());
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{10}).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown());
		send("darker.STOP");
		assertFalse(shadowOf(sensors).hasListener(toggle));
	}
}
