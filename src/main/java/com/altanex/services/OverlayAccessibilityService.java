/*
 * Shows a full-screen dimming or tinted overlay as an accessibility window and drives it through
 * broadcasts. onCreate builds the notification controllers, the overlay view and its window
 * parameters, and registers an OverlayReceiver for the darker.* actions and screen-off.
 * startOverlay needs those fields and derives the overlay colour from App.overlayPrefs;
 * updateColor then recolours the drawable startOverlay created. stopOverlay detaches the view and
 * clears notification 1. The static active value is 2 while shown and 0 after a stop, and the
 * quick-settings tile reads it.
 */
package com.altanex.services;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RemoteViews;

import com.altanex.App;
import com.altanex.screenfilter.R;

import listeners.OverlayReceiver;

import components.ColorOptions;
import helpers.LightModeToggle;
import helpers.NotificationController;

public class OverlayAccessibilityService extends AccessibilityService {
	public NotificationController notifications, overlayController;
	public WindowManager.LayoutParams layoutParams;
	public OverlayReceiver screenReceiver;
	public ColorOptions colorOptions;
	public ColorDrawable overlayColor;
	public WindowManager windowManager;
	public View overlayView;
	public int tintColor;

	/**
	 * darkness and filterLevel are shared statics set together in startOverlay; darkness / 100 is
	 * the black overlay's alpha on the 0 to 255 scale.
	 */
	public static int active = 0, darkness, filterLevel;

	public static void startOverlay(OverlayAccessibilityService service) {
		active = 2;

		try {
			// FILTER_VALUE is inverted against 25500; the default 12750 gives darkness 12750 and a
			// black alpha of 127.
			darkness = filterLevel = 25500 - App.overlayPrefs.getInt("FILTER_VALUE", 12750);
			// The opacity prefix chosen by OPACITY_VALUE is joined to the selected colour string
			// minus its first three characters, then parsed; SELECTED_COLOR is 1-based, hence the
			// minus one.
			service.tintColor = Color.parseColor(ColorOptions.OPACITY_PREFIXES[App.overlayPrefs.getInt("OPACITY_VALUE", 4)] + service.colorOptions.colors.get(App.overlayPrefs.getInt("SELECTED_COLOR", 10) - 1).substring(3));
			// With COLOR_STATE off the overlay is plain black at the darkness alpha, otherwise the
			// blended tint from computeColor.
			service.overlayColor = App.overlayPrefs.getBoolean("COLOR_STATE", false) ? new ColorDrawable(service.computeColor()) : new ColorDrawable(Color.argb(darkness / 100, 0, 0, 0));
			service.overlayView.setBackgroundDrawable(service.overlayColor);
		} catch (Exception ignored) {}
		// The view is added even if the colour setup failed; adding an already attached view
		// throws and is ignored, so a repeat call while shown still refreshes the colour and
		// notification.
		try {
			service.windowManager.addView(service.overlayView, service.layoutParams);
		} catch (Exception ignored) {}

		// Tells other components to refresh their on/off display, then shows the notification and
		// applies the stored light mode.
		service.sendBroadcast(new Intent("darker.UPDATE_UI_STATE"));
		service.notifications.show();
		service.overlayController.setLightMode(App.prefs.getBoolean("LIGHT", false));
	}

	public static void updateColor(OverlayAccessibilityService service) {
		try {
			// Recolours the existing overlayColor drawable in place, so the attached view updates
			// without being re-added; before the first startOverlay the drawable is null and the
			// exception is swallowed.
			if (App.overlayPrefs.getBoolean("COLOR_STATE", false)) {
				service.tintColor = Color.parseColor(ColorOptions.OPACITY_PREFIXES[App.overlayPrefs.getInt("OPACITY_VALUE", 4)] + service.colorOptions.colors.get(App.overlayPrefs.getInt("SELECTED_COLOR", 10) - 1).substring(3));
				service.overlayColor.setColor(service.computeColor());
			} else service.overlayColor.setColor(Color.argb(darkness / 100, 0, 0, 0));
		} catch (Exception ignored) {}
	}

	// Blends the tint color with the current dim level
	public final int computeColor() {
		int alpha = Color.alpha(tintColor),
				red = Color.red(tintColor),
				green = Color.green(tintColor),
				blue = Color.blue(tintColor);

		// Worked example: tint alpha 128, red 255, darkness 12750 gives filterStrength 128,
		// outputAlpha 255 - 127*128/255 = 192, outputRed 255*128*128/(192*255) = 85, so argb(192,
		// 85, 0, 0).
		int filterStrength = 255 - darkness / 100;
		// Higher darkness lowers filterStrength and pushes outputAlpha toward 255; at
		// filterStrength 0 the result is opaque black.
		int outputAlpha = 255 - (255 - alpha) * filterStrength / 255;
		int alphaRatio = outputAlpha * 255;
		// When outputAlpha is 0 (tint alpha 0 with darkness below 100) these divisions throw
		// ArithmeticException, which the callers' try blocks absorb.
		int outputRed = red * alpha * filterStrength / alphaRatio;
		int outputGreen = green * alpha * filterStrength / alphaRatio;
		int outputBlue = blue * alpha * filterStrength / alphaRatio;

		return Color.argb(outputAlpha, outputRed, outputGreen, outputBlue);
	}

	public final void stopOverlay() {
		// Cleared before the UI_STATE broadcast so listeners see the overlay as off.
		active = 0;
		try {
			// removeView throws when the view is not attached, as on a second stop; that is
			// ignored.
			windowManager.removeView(overlayView);
		} catch (Exception ignored) {}

		sendBroadcast(new Intent("darker.UPDATE_UI_STATE"));
		try {
			notifications.notificationManager.cancel(1);
		} catch (Exception ignored) {}
		overlayController.setLightMode(false);
	}

	@Override
	public final void onAccessibilityEvent(AccessibilityEvent event) {}

	@Override
	public final void onCreate() {
		super.onCreate();

		// This controller carries the compact RemoteViews notification; its channels and views are
		// set inside a try, so a failure there still assigns it to notifications.
		NotificationController notificationController = new NotificationController();
		notificationController.service = this;
		try {
			notificationController.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			String[] priorities = getResources().getStringArray(R.array.priority_preference_items);
			// The string array needs at least four items.
			notificationController.createChannel("notification_channel_high", NotificationManager.IMPORTANCE_HIGH, priorities[0]);
			notificationController.createChannel("notification_channel_default", NotificationManager.IMPORTANCE_DEFAULT, priorities[1]);
			notificationController.createChannel("notification_channel_low", NotificationManager.IMPORTANCE_LOW, priorities[2]);
			notificationController.createChannel("notification_channel_min", NotificationManager.IMPORTANCE_MIN, priorities[3]);
			RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_compact);
			notificationController.content = views;
			views.setTextViewText(R.id.notificationSummary, getString(R.string.tap_to_configure));
			views.setInt(R.id.leftBtn, "setColorFilter", -9211021);
			views.setInt(R.id.rightBtn, "setColorFilter", -9211021);
			views.setInt(R.id.extraBtn, "setColorFilter", -9211021);
		} catch (Exception ignored) {}
		notifications = notificationController;
		colorOptions = new ColorOptions(this);
		// A second controller, holding a LightModeToggle, through which startOverlay and
		// stopOverlay switch light mode.
		NotificationController lightController = new NotificationController();
		lightController.content = new LightModeToggle(lightController);
		lightController.service = this;
		overlayController = lightController;
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		overlayView = new View(this);

		// A square 1.5 times the longer screen side, centred and allowed past screen limits,
		// covers the display in either orientation; 1080 by 2400 gives 3600 by 3600.
		int size = (int) (Math.max(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels) * 1.5);
		// Not focusable and not touchable, so input goes through to the windows below.
		layoutParams = new WindowManager.LayoutParams(
				size,
				size,
				WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				PixelFormat.TRANSLUCENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.windowAnimations = android.R.style.Animation_Toast;

		// darker.UPDATE_WINDOW_PARAMS reads these preferences again.
		if (App.overlayPrefs.getBoolean("BRIGHTNESS_STATE", false)) layoutParams.screenBrightness = 0.04f;
		if (App.overlayPrefs.getBoolean("CAPACITIVE_STATE", false)) layoutParams.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;

		IntentFilter intents = new IntentFilter();
		intents.addAction("darker.TOGGLE_OVERLAY");
		intents.addAction("darker.START_INTERNAL");
		intents.addAction("darker.STOP");
		intents.addAction("darker.PAUSE");
		intents.addAction("darker.INCREASE_5");
		intents.addAction("darker.INCREASE_10");
		intents.addAction("darker.DECREASE_5");
		intents.addAction("darker.DECREASE_10");
		intents.addAction("darker.SET_0");
		intents.addAction("darker.SET_10");
		intents.addAction("darker.SET_20");
		intents.addAction("darker.SET_30");
		intents.addAction("darker.SET_40");
		intents.addAction("darker.SET_50");
		intents.addAction("darker.SET_60");
		intents.addAction("darker.SET_70");
		intents.addAction("darker.SET_80");
		intents.addAction("darker.SET_90");
		intents.addAction("darker.SET_100");
		intents.addAction("darker.RESET");
		intents.addAction("darker.TOGGLE_COLOR");
		intents.addAction("darker.ENABLE_COLOR");
		intents.addAction("darker.DISABLE_COLOR");
		intents.addAction("darker.SETCOLOR");
		intents.addAction("darker.COLORSTRENGTH");
		intents.addAction("darker.UPDATE_NOTIFICATION");
		intents.addAction("darker.UPDATE_WINDOW_PARAMS");
		intents.addAction("darker.UPDATE_BRIGHTNESS");
		intents.addAction("darker.UPDATE_TEMP_BRIGHTNESS");
		intents.addAction("darker.UPDATE_OPACITY");
		intents.addAction("darker.CONFIGURE_LIGHT_SENSOR");
		intents.addAction("darker.PAUSE_BY_SENSOR");
		intents.addAction("darker.RESUME_BY_SENSOR");
		intents.addAction(Intent.ACTION_SCREEN_OFF);
		// RECEIVER_NOT_EXPORTED keeps these actions to broadcasts from this app; the receiver is
		// unregistered in onDestroy.
		registerReceiver(screenReceiver = new OverlayReceiver(this, 1), intents, Context.RECEIVER_NOT_EXPORTED);

		try {
			// Clears notification 1 at creation, since the overlay is not active until
			// startOverlay runs.
			notifications.notificationManager.cancel(1);
		} catch (Exception ignored) {}
	}

	@Override
	public final void onInterrupt() {}

	@Override
	public final void onDestroy() {
		// Unregistered first so no further broadcast reaches the service during stopOverlay.
		unregisterReceiver(screenReceiver);

		stopOverlay();
		super.onDestroy();
	}
}
