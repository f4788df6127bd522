/*
 * Dialog button handler that closes the current dialog and reopens the color list dialog, as the
 * color editor's other buttons also do.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    DismissDialogListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        settingsActivity.colorDialog.show();
    }
}
