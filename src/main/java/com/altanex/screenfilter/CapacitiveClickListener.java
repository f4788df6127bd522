/*
 * Saves the capacitive checkbox state as CAPACITIVE_STATE, then broadcasts windowParamsIntent, the
 * same path BrightnessCheckListener uses; the synchronous commit() comes first.
 */
package com.altanex.screenfilter;

import android.view.View;

class CapacitiveClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    CapacitiveClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.prefsEditor.putBoolean("CAPACITIVE_STATE", activity.capacitiveCheckBox.isChecked()).commit();
        activity.sendBroadcast(activity.windowParamsIntent);
    }

}
