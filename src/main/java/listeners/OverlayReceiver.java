/*
 * Receives broadcast actions for two owners and acts by mode. In mode 0 it only mirrors overlay
 * state into the main screen's toggle and colour box. In mode 1 it drives
 * OverlayAccessibilityService through that class's static fields: active is 0 stopped, 1 paused
 * and 2 shown, darkness is the value the overlay is drawn with, and filterLevel is the value taken
 * from FILTER_VALUE. Settings actions store values in App.overlayPrefs and reapply colour whatever
 * the state. Level and pause actions need a running or paused overlay, and end by redrawing and
 * refreshing the notification.
 */
package listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;
import com.altanex.services.OverlayAccessibilityService;

import components.ColorOptions;

/**
 * Mode 1: the control broadcasts of OverlayAccessibilityService, owner the service. Mode 0: the
 * main screen's UPDATE_UI_STATE and TOGGLE_COLOR, owner the main screen. While paused, active is 1
 * and the view is off the window manager.
 */
public class OverlayReceiver extends BroadcastReceiver {
	public final Context owner;
	public final int mode;

	public OverlayReceiver(Context owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	// Takes the view off the screen and keeps the service on. The user's pause also stops light
	// mode, so only a resume by the user brings it back.
	private static void pause(OverlayAccessibilityService service, boolean byUser) {
		OverlayAccessibilityService.active = 1;
		try {
			service.windowManager.removeView(service.overlayView);
		} catch (Exception ignored) {}
		// Shown again so the notification reflects the new active value.
		service.notifications.show();
		if (byUser) service.overlayController.setLightMode(false);
	}

	// The view returns with the level it had, including any step made since the start.
	private static void resume(OverlayAccessibilityService service, boolean byUser) {
		OverlayAccessibilityService.active = 2;
		try {
			service.windowManager.addView(service.overlayView, service.layoutParams);
		} catch (Exception ignored) {}
		service.notifications.show();
		// A sensor resume leaves light mode as it is, because a sensor pause never turned it off.
		if (byUser) service.overlayController.setLightMode(App.prefs.getBoolean("LIGHT", false));
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (mode == 0) {
			SettingsActivity activity = (SettingsActivity) owner;
			if (action.equals("darker.UPDATE_UI_STATE")) {
				// A paused overlay, with active 1, also shows the toggle as checked.
				activity.filterToggle.setChecked(OverlayAccessibilityService.active != 0);
			} else if (action.equals("darker.TOGGLE_COLOR")) {
				// Follows the COLOR_STATE flip that the service makes on the same broadcast.
				activity.colorCheckBox.setChecked(!activity.colorCheckBox.isChecked());
			}
			return;
		}
		OverlayAccessibilityService service = (OverlayAccessibilityService) owner;
		switch (action) {
			case "darker.TOGGLE_OVERLAY":
				// A paused overlay counts as on, as on the tile, so a toggle stops it.
				if (OverlayAccessibilityService.active != 0) service.stopOverlay();
				else OverlayAccessibilityService.startOverlay(service);
				return;
			case "darker.START_INTERNAL":
				OverlayAccessibilityService.startOverlay(service);
				return;
			case "darker.STOP":
				service.stopOverlay();
				return;
			// The colour and level settings below are stored and applied whether or not the overlay
			// runs; startOverlay reads them again.
			case "darker.TOGGLE_COLOR":
				App.overlayPrefs.edit().putBoolean("COLOR_STATE", !App.overlayPrefs.getBoolean("COLOR_STATE", false)).commit();
				OverlayAccessibilityService.updateColor(service);
				return;
			case "darker.ENABLE_COLOR":
				App.overlayPrefs.edit().putBoolean("COLOR_STATE", true).commit();
				OverlayAccessibilityService.updateColor(service);
				return;
			case "darker.DISABLE_COLOR":
				App.overlayPrefs.edit().putBoolean("COLOR_STATE", false).commit();
				OverlayAccessibilityService.updateColor(service);
				return;
			case "darker.SETCOLOR":
				// COLOR is 1-based and must lie in 1..colors.size(); a missing extra gives 1.
				if (intent.getIntExtra("COLOR", 1) >= 1 && intent.getIntExtra("COLOR", 1) <= service.colorOptions.colors.size()) {
					// With four colours, COLOR 4 is stored, while COLOR 0 or 5 is dropped without
					// any change.
					App.overlayPrefs.edit().putInt("SELECTED_COLOR", intent.getIntExtra("COLOR", 1)).commit();
					OverlayAccessibilityService.updateColor(service);
				}
				return;
			case "darker.COLORSTRENGTH":
				// STRENGTH 1..10 is stored as OPACITY_VALUE 0..9; a missing extra gives 5.
				if (intent.getIntExtra("STRENGTH", 5) >= 1 && intent.getIntExtra("STRENGTH", 5) <= 10) {
					// STRENGTH 10 is stored as 9, and 0 or 11 change nothing.
					App.overlayPrefs.edit().putInt("OPACITY_VALUE", intent.getIntExtra("STRENGTH", 5) - 1).commit();
					OverlayAccessibilityService.updateColor(service);
				}
				return;
			case "darker.UPDATE_OPACITY":
				// Sent after the colour list or the opacity changed: the list is read again.
				service.colorOptions = new ColorOptions(service);
				OverlayAccessibilityService.updateColor(service);
				return;
			case "darker.UPDATE_BRIGHTNESS":
				// A new FILTER_VALUE drops any step made since the start.
				OverlayAccessibilityService.darkness = OverlayAccessibilityService.filterLevel = 25500 - App.overlayPrefs.getInt("FILTER_VALUE", 12750);
				OverlayAccessibilityService.updateColor(service);
				return;
			case "darker.UPDATE_TEMP_BRIGHTNESS":
				OverlayAccessibilityService.updateColor(service);
				return;
			case "darker.UPDATE_WINDOW_PARAMS":
				// Reads the two brightness boxes again (-1 is no override) and applies the params. It
				// throws while the view is not shown.
				service.layoutParams.screenBrightness = App.overlayPrefs.getBoolean("BRIGHTNESS_STATE", false) ? 0.04f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				service.layoutParams.buttonBrightness = App.overlayPrefs.getBoolean("CAPACITIVE_STATE", false)
						? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
				try {
					service.windowManager.updateViewLayout(service.overlayView, service.layoutParams);
				} catch (Exception ignored) {}
				return;
			case "darker.CONFIGURE_LIGHT_SENSOR":
				// Light mode is switched off while the overlay is stopped, so turning LIGHT on
				// only takes effect on a running or paused overlay.
				service.overlayController.setLightMode(OverlayAccessibilityService.active != 0 && App.prefs.getBoolean("LIGHT", false));
				return;
		}
		// The rest act on a running or paused overlay and refresh its notification, so a stopped
		// overlay shows none.
		if (OverlayAccessibilityService.active == 0) return;
		switch (action) {
			case "darker.PAUSE":
				// PAUSE is a toggle: a shown overlay pauses and a paused one resumes, both counted
				// as by the user, so light mode follows.
				if (OverlayAccessibilityService.active == 2) pause(service, true);
				else resume(service, true);
				return;
			case "darker.PAUSE_BY_SENSOR":
				// Sensor actions only move between 2 and 1: a sensor pause acts only when shown,
				// and a sensor resume only when paused.
				if (OverlayAccessibilityService.active == 2) pause(service, false);
				return;
			case "darker.RESUME_BY_SENSOR":
				if (OverlayAccessibilityService.active == 1) resume(service, false);
				return;
			case Intent.ACTION_SCREEN_OFF:
				// A nearly black overlay (over 25245) is taken off while the screen is off, so the
				// screen can be seen when it comes back on.
				if ((App.overlayPrefs.getInt("FILTER_VALUE", 12750) < 255 || OverlayAccessibilityService.darkness > 25245) && OverlayAccessibilityService.active == 2) {
					pause(service, true);
				}
				return;
			case "darker.INCREASE_5":
				// INCREASE lowers darkness by 5 or 10 percent, never below 0.
				OverlayAccessibilityService.darkness = Math.max(OverlayAccessibilityService.darkness - 1275, 0);
				break;
			case "darker.INCREASE_10":
				OverlayAccessibilityService.darkness = Math.max(OverlayAccessibilityService.darkness - 2550, 0);
				break;
			case "darker.DECREASE_5":
				// DECREASE raises it, up to 25500 with blackout on and 20400 without.
				OverlayAccessibilityService.darkness = Math.min(OverlayAccessibilityService.darkness + 1275, App.overlayPrefs.getBoolean("BLACKOUT_STATE", false) ? 25500 : 20400);
				break;
			case "darker.DECREASE_10":
				OverlayAccessibilityService.darkness = Math.min(OverlayAccessibilityService.darkness + 2550, App.overlayPrefs.getBoolean("BLACKOUT_STATE", false) ? 25500 : 20400);
				break;
			case "darker.RESET":
				// Goes back to the level from FILTER_VALUE and drops any steps made since.
				OverlayAccessibilityService.darkness = OverlayAccessibilityService.filterLevel;
				break;
			case "darker.UPDATE_NOTIFICATION":
				service.notifications.show();
				return;
			default:
				// SET_0..SET_100: "darker.SET_40" gives 25500 - 40 * 255 = 15300.
				OverlayAccessibilityService.darkness = 25500 - Integer.parseInt(action.substring(11)) * 255;
				break;
		}
		// Only the level actions reach these two calls, because every other case has returned.
		OverlayAccessibilityService.updateColor(service);
		service.notifications.show();
	}
}
