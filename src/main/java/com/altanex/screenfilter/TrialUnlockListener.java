/*
 * Starts a pro trial: it records the start time in "T_TIME", sets "TRY_PRO", refreshes the pro
 * titles and shows a toast.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;
import android.widget.Toast;

class TrialUnlockListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    TrialUnlockListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // No commit here; the single commit on the next line writes both values together.
        settingsActivity.prefsEditor.putLong("T_TIME", System.currentTimeMillis());
        settingsActivity.prefsEditor.putBoolean("TRY_PRO", true).commit();
        settingsActivity.updateProTitles(false);
        Toast.makeText(settingsActivity, settingsActivity.getString(R.string.pro_unlocked),
                Toast.LENGTH_SHORT).show();
    }
}
