/*
 * Covers the ways the overlay is started from outside it: a quick-settings tile click that
 * launches ToggleActivity, that activity on its own, and TaskerService. ToggleActivity toggles the
 * running overlay service. When the accessibility setting does not list the service, or
 * notifications are off, it opens SettingsActivity instead.
 */
package com.altanex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import com.altanex.activities.SettingsActivity;
import com.altanex.activities.ToggleActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ToggleTileServiceTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void create() {
		OverlayAccessibilityService.active = 0;
		// Each test needs a live overlay service to receive the toggle broadcasts; active is
		// static, so it is zeroed first.
		Robolectric.setupService(OverlayAccessibilityService.class);
	}

	void enableAccessibility() {
		// The value is a colon-separated list in which the overlay entry comes second, so the
		// check must look past the first entry.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "other/.A:com.altanex.screenfilter/com.altanex.services.OverlayAccessibilityService");
	}

	/**
	 * Runs the intent the caller started through ToggleActivity and returns the next activity that
	 * ToggleActivity starts, or null when it starts none.
	 */
	Intent openToggle(Intent started) {
		assertEquals(ToggleActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(ToggleActivity.class, started).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void tileClickTogglesTheOverlayAndShowsItsState() {
		enableAccessibility();
		ToggleTileService tile = Robolectric.setupService(ToggleTileService.class);
		tile.onClick();
		assertNull(openToggle(shadowOf(app).getNextStartedActivity()));
		assertEquals(2, OverlayAccessibilityService.active);
		// Looper time is advanced by 100 ms before the tile state is read, so any delayed update
		// posted by the click has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
		tile.onClick();
		openToggle(shadowOf(app).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
	}

	@Test
	public void toggleOpensTheMainScreenWithoutServiceOrNotifications() {
		Intent toggle = new Intent(app, ToggleActivity.class);
		assertEquals(SettingsActivity.class.getName(), openToggle(toggle).getComponent().getClassName());
		enableAccessibility();
		shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
		// Even with accessibility enabled, disabled notifications send the user to
		// SettingsActivity and leave the overlay off.
		assertEquals(SettingsActivity.class.getName(), openToggle(toggle).getComponent().getClassName());
		assertEquals(0, OverlayAccessibilityService.active);
	}

	@Test
	public void taskerStartSendsStartInternalAndStops() {
		// Uses flags 0 and start id 1. After the looper idles, the overlay is active and the
		// service has stopped itself.
		ServiceController<TaskerService> tasker = Robolectric.buildService(TaskerService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(tasker.get()).isStoppedBySelf());
		assertEquals(2, OverlayAccessibilityService.active);
	}
}
