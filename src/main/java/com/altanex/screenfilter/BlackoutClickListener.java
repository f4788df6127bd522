/*
 * Reacts to a tap on the blackout checkbox. Without the PRO or TRY_PRO flag the tap is reverted
 * and the upgrade dialog opened. Otherwise the checked state is saved as BLACKOUT_STATE, the
 * filter bar is lifted to at least 20, and a quick tip appears once.
 */
package com.altanex.screenfilter;

import android.view.View;

class BlackoutClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    BlackoutClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.filterPrefs.getBoolean("PRO", false)
                && !activity.filterPrefs.getBoolean("TRY_PRO", false)) {
            // The checkbox has already toggled itself when onClick runs, so it is forced back off
            // here.
            activity.blackoutCheckBox.setChecked(false);
            if (!activity.proDialog.isShowing()) {
                activity.proDialog.show();
            }
        } else {
            activity.prefsEditor.putBoolean("BLACKOUT_STATE", activity.blackoutCheckBox.isChecked()).commit();
            if (activity.filterSeekBar.getProgress() <= 20) {
                activity.filterSeekBar.setProgress(20);
                activity.sendBroadcast(activity.set20Intent);
            }
            if (!activity.filterPrefs.getBoolean("WARNING_SHOWN", false)) {
                activity.showQuickTip();
                activity.prefsEditor.putBoolean("WARNING_SHOWN", true).commit();
            }
        }
    }
    
}
