/*
 * Cancel button handler for the max-brightness dialog: it hides the keyboard, dismisses the dialog
 * and clears maxBrightnessEditText. MaxBrightnessClickListener builds that dialog once and reuses
 * it, so clearing the text keeps the old entry from showing the next time it opens.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class MaxBrightnessCancelListener implements DialogInterface.OnClickListener {

    final MaxBrightnessClickListener owner;
    private final InputMethodManager inputManager;

    MaxBrightnessCancelListener(MaxBrightnessClickListener owner, InputMethodManager inputManager) {
        this.owner = owner;
        this.inputManager = inputManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        inputManager.hideSoftInputFromWindow(owner.activity.maxBrightnessEditText.getWindowToken(), 0);
        dialog.dismiss();
        owner.activity.maxBrightnessEditText.setText("");
    }

}
