/*
 * Saves the color checkbox under "COLOR_STATE" on each click and then broadcasts
 * tempBrightnessIntent; the commit comes first, so receivers reading preferences see the new
 * value.
 */
package com.altanex.screenfilter;

import android.view.View;

class ColorStateListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    ColorStateListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(View view) {
        settingsActivity.prefsEditor.putBoolean(
                "COLOR_STATE", settingsActivity.colorCheckBox.isChecked()).commit();
        settingsActivity.sendBroadcast(settingsActivity.tempBrightnessIntent);
    }
}
