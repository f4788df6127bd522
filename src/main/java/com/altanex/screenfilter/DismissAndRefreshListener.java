/*
 * Dialog button handler that closes the dialog and then starts the pro purchase in
 * SettingsActivity.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;

class DismissAndRefreshListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;

    DismissAndRefreshListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        activity.purchasePro();
    }
}
