/*
 * OK button handler that opens the custom color dialog by calling showCustomColorDialog(true),
 * where the long-press path passes false.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;

    DialogOkListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.showCustomColorDialog(true);
    }

}
