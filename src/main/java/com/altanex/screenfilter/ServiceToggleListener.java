/*
 * Starts OverlayService when the toggle is checked after a click and stops it otherwise.
 */
package com.altanex.screenfilter;

import android.view.View;

class ServiceToggleListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    ServiceToggleListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View view) {
        // A toggle has already changed its state when its click listener runs, so checked here
        // means the user just turned it on.
        if (settingsActivity.filterToggle.isChecked()) {
            settingsActivity.startService(settingsActivity.overlayServiceIntent);
        } else {
            settingsActivity.stopService(settingsActivity.overlayServiceIntent);
        }
    }
}
