/*
 * Dialog button handler that starts the pro purchase in SettingsActivity without dismissing the
 * dialog itself.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;

class ProDialogCancelListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    ProDialogCancelListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        settingsActivity.purchasePro();
    }
}
