/*
 * Mirrors service state in SettingsActivity. SERVICE_STOPPED and SERVICE_STARTED switch the filter
 * toggle off or on; SERVICE_STARTED is also the reply OverlayReceiver sends to PING_SERVICE.
 * TOGGLE_COLOR flips the color checkbox, matching the COLOR_STATE flip OverlayReceiver makes for
 * the same action.
 */
package com.altanex.screenfilter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SettingsReceiver extends BroadcastReceiver {

    final SettingsActivity activity;

    SettingsReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("darker.SERVICE_STOPPED")) {
            activity.filterToggle.setChecked(false);
        } else if (intent.getAction().equals("darker.SERVICE_STARTED")) {
            activity.filterToggle.setChecked(true);
        } else if (intent.getAction().equals("darker.TOGGLE_COLOR")) {
            if (activity.colorCheckBox.isChecked()) {
                activity.colorCheckBox.setChecked(false);
            } else {
                activity.colorCheckBox.setChecked(true);
            }
        }
    }

}
