/*
 * Handles the broadcasts the overlay service listens for by comparing the intent action, in order,
 * against a chain of names. Most branches change service.currentValue or a color preference, then
 * call updateOverlayColor and usually showNotification. Other branches toggle the light sensor or
 * installer check, restart the service, or re-layout the overlay windows. Everything is read and
 * written directly on the service's fields and preferences.
 */
package com.altanex.screenfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class OverlayReceiver extends BroadcastReceiver {

    final OverlayService service;

    OverlayReceiver(OverlayService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Answering a ping with SERVICE_STARTED lets SettingsReceiver switch the filter toggle on
        // when the service is already running.
        if (intent.getAction().equals("darker.PING_SERVICE")) {
            service.sendBroadcast(new Intent("darker.SERVICE_STARTED"));
        } else if (intent.getAction().equals("darker.STOP")) {
            // Closes system dialogs, such as an open notification shade, before the service stops
            // itself.
            service.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            service.stopSelf();
        } else if (intent.getAction().equals("darker.PAUSE")) {
            // PAUSE toggles: a GONE overlay is shown, and any other visibility hides it.
            if (service.overlayView.getVisibility() == View.GONE) {
                service.showOverlay(true, true);
            } else {
                service.hideOverlay(true,true);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            // Hide overlay when device is asleep/screen off
            if ((service.filterPrefs.getInt("FILTER_VALUE", 12750) < 255
                    || service.currentValue > (22523 + 2722))
                    // Only if the overlay is actually visible
                    && service.overlayView.getVisibility() == View.VISIBLE) {
                // Reached only when the overlay is visible and either FILTER_VALUE is under 255 or
                // currentValue exceeds 25245. At a currentValue of 25500, for instance, the
                // overlay and any navbar view are set GONE and the stop notification is shown.
                service.overlayView.setVisibility(View.GONE);
                if (service.navbarView != null) {
                    service.navbarView.setVisibility(View.GONE);
                }
                service.showStopNotification();
            }
            // Disable the light sensor and app check
            service.setLightSensorEnabled(false);
            service.setAppCheckEnabled(false);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Re-enable the light sensor and app check if enabled
            if (service.defaultPrefs.getBoolean("LIGHT",false)) {
                service.setLightSensorEnabled(true);
            }
            if (service.defaultPrefs.getBoolean("APK",false)) {
                service.setAppCheckEnabled(true);
            }
        } else if (intent.getAction().equals("darker.INCREASE_5")) {
            // INCREASE steps lower currentValue by 1275 (5 × 255) or 2550 (10 × 255) and clamp at
            // 0; from 1000, INCREASE_5 gives 0 rather than -275.
            service.currentValue = service.currentValue - 1275;
            if (service.currentValue < 0) {
                service.currentValue = 0;
            }
            service.updateOverlayColor();
            service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
            service.showNotification();
        } else if (intent.getAction().equals("darker.INCREASE_10")) {
            service.currentValue = service.currentValue - 2550;
            if (service.currentValue < 0) {
                service.currentValue = 0;
            }
            service.updateOverlayColor();
            service.showNotification();
        } else if (intent.getAction().equals("darker.DECREASE_5")) {
            // DECREASE steps raise currentValue by the same amounts. The cap is 25500 (25245 +
            // 255) while BLACKOUT_STATE is set and 20400 (20145 + 255) otherwise; from 20000
            // without blackout, DECREASE_5 gives 20400, not 21275.
            service.currentValue = service.currentValue + 1275;
            if (service.filterPrefs.getBoolean("BLACKOUT_STATE", false)) {
                if (service.currentValue > 25245 + 255) {
                    service.currentValue = 25245 + 255;
                }
            } else {
                if (service.currentValue > 20145 + 255) {
                    service.currentValue = 20145 + 255;
                }
            }
            service.updateOverlayColor();
            service.showNotification();
        } else if (intent.getAction().equals("darker.DECREASE_10")) {
            service.currentValue = service.currentValue + 2550;
            if (service.filterPrefs.getBoolean("BLACKOUT_STATE", false)) {
                if (service.currentValue > 25245 + 255) {
                    service.currentValue = 25245 + 255;
                }
            } else {
                if (service.currentValue > 20145 +255) {
                    service.currentValue = 20145 +255;
                }
            }
            service.updateOverlayColor();
            service.showNotification();
        } else if (intent.getAction().contains("SET_")) {
            try {
                // For an action such as darker.SET_20, the text from index 11 (past the 11
                // characters of darker.SET_) is a level n, mapped to 25500 - n × 255, which gives
                // 20400 here. A non-numeric suffix leaves currentValue unchanged, though the color
                // and notification are still refreshed.
                service.currentValue = 25245 + 255 - Integer.parseInt(intent.getAction().substring(11)) * 255;
            } catch (Exception e) {
            }
            service.updateOverlayColor();
            service.showNotification();
        } else if (intent.getAction().equals("darker.RESET")) {
            // Returns currentValue to filterTarget, the base level that the UPDATE_BRIGHTNESS
            // branch also sets.
            service.currentValue = service.filterTarget;
            service.updateOverlayColor();
            service.showNotification();
        } else if (intent.getAction().equals("darker.REBUILD_BUTTONS")) {
            service.showNotification();
        } else if (intent.getAction().equals("darker.UPDATE_WINDOW_PARAMS")) {
            // Recomputes the window parameters, then re-applies them to the overlay and, when
            // present, the navbar view; changed LayoutParams reach an attached view only through
            // updateViewLayout.
            service.updateWindowParams();
            // Update the main view
            service.windowManager.updateViewLayout(service.overlayView, service.overlayParams);
            // And the navbar view, if it exists
            if (service.navbarView != null) {
                service.windowManager.updateViewLayout(service.navbarView, service.navbarParams);
            }
        } else if (intent.getAction().equals("darker.UPDATE_BRIGHTNESS")) {
            // filterTarget is 25500 minus FILTER_VALUE, so the default 12750 gives 12750 and a
            // FILTER_VALUE of 255 gives 25245; currentValue jumps straight to it.
            service.filterTarget = 25245 + 255 - service.filterPrefs.getInt("FILTER_VALUE", 12750);
            service.currentValue = service.filterTarget;
            service.updateOverlayColor();
        } else if (intent.getAction().equals("darker.UPDATE_TEMP_BRIGHTNESS")) {
            service.updateOverlayColor();
        } else if (intent.getAction().equals("darker.UPDATE_OPACITY")) {
            // Colors are reloaded before recoloring, as in the COLORSTRENGTH branch.
            service.loadColors();
            service.updateOverlayColor();
        } else if (intent.getAction().equals("darker.TOGGLE_COLOR")) {
            // Flips COLOR_STATE; SettingsReceiver handles the same action by flipping
            // colorCheckBox.
            if (service.filterPrefs.getBoolean("COLOR_STATE", false)) {
                service.prefsEditor.putBoolean("COLOR_STATE", false).commit();
            } else {
                service.prefsEditor.putBoolean("COLOR_STATE", true).commit();
            }
            service.updateOverlayColor();
        } else if (intent.getAction().equals("darker.RESTART_SERVICE")) {
            // Asks the service to stop, then starts it again with a fresh intent.
            Intent startIntent = new Intent(service, OverlayService.class);
            service.stopSelf();
            service.startService(startIntent);
        } else if (intent.getAction().equals("darker.CONFIGURE_LIGHT_SENSOR")) {
            // Both reconfigure branches pass the stored LIGHT or APK flag, which defaults to
            // false, so a missing preference turns the feature off.
            service.setLightSensorEnabled(service.defaultPrefs.getBoolean("LIGHT", false));
        } else if (intent.getAction().equals("darker.DETECT_APK_INSTALL")) {
            service.setAppCheckEnabled(service.defaultPrefs.getBoolean("APK", false));
        } else if (intent.getAction().equals("darker.ENABLE_COLOR")) {
            service.prefsEditor.putBoolean("COLOR_STATE", true).commit();
            service.updateOverlayColor();
        } else if (intent.getAction().equals("darker.DISABLE_COLOR")) {
            service.prefsEditor.putBoolean("COLOR_STATE", false).commit();
            service.updateOverlayColor();
        } else if (intent.getAction().equals("darker.SETCOLOR")) {
            // COLOR must lie in 1..colorList.size(). An absent extra reads as 1 and selects the
            // first color, and out-of-range values are ignored.
            if (intent.getIntExtra("COLOR", 1) >= 1 && intent.getIntExtra("COLOR", 1) <= service.colorList.size()) {
                service.prefsEditor.putInt("SELECTED_COLOR", intent.getIntExtra("COLOR", 1)).commit();
                service.updateOverlayColor();
            }
        } else if (intent.getAction().equals("darker.COLORSTRENGTH")) {
            // STRENGTH must be 1 to 10 and is stored 0-based, so 10 becomes OPACITY_VALUE 9; an
            // absent extra reads as 5 and stores 4.
            if (intent.getIntExtra("STRENGTH",5) >= 1 && intent.getIntExtra("STRENGTH", 5) <= 10) {
                service.prefsEditor.putInt("OPACITY_VALUE", intent.getIntExtra("STRENGTH",5) - 1).commit();
                service.loadColors();
                service.updateOverlayColor();
            }
        }
    }

}
