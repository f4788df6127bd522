/*
 * Saves the brightness checkbox state as BRIGHTNESS_STATE, then broadcasts windowParamsIntent;
 * commit() writes synchronously, so any receiver reading the preference sees the new value.
 */
package com.altanex.screenfilter;

import android.view.View;

class BrightnessCheckListener implements View.OnClickListener {

    final SettingsActivity activity;

    BrightnessCheckListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.prefsEditor.putBoolean("BRIGHTNESS_STATE", activity.brightnessCheckBox.isChecked()).commit();
        activity.sendBroadcast(activity.windowParamsIntent);
    }

}
