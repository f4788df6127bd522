/*
 * Ends the pro trial by removing "TRY_PRO" and asking SettingsActivity to refresh its pro titles,
 * passing true.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;

class TrialEndListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    TrialEndListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        settingsActivity.prefsEditor.remove("TRY_PRO").commit();
        settingsActivity.updateProTitles(true);
    }
}
