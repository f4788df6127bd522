/*
 * Saves the status bar checkbox under "STATUSBAR_STATE" and broadcasts windowParamsIntent; the
 * commit comes first, so receivers see the new value.
 */
package com.altanex.screenfilter;

import android.view.View;

class StatusBarStateListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    StatusBarStateListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View view) {
        settingsActivity.prefsEditor.putBoolean("STATUSBAR_STATE",
                settingsActivity.statusbarCheckBox.isChecked()).commit();
        settingsActivity.sendBroadcast(settingsActivity.windowParamsIntent);
    }
}
