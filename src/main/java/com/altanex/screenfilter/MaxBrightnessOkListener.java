/*
 * OK button handler for the reused max-brightness dialog. It clamps the typed value between the
 * current root brightness and 255, stores it as MAX_BRIGHTNESS, shows it as /N and makes it
 * rootSeekBar's maximum.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class MaxBrightnessOkListener implements DialogInterface.OnClickListener {

    final MaxBrightnessClickListener owner;
    private final InputMethodManager inputManager;

    MaxBrightnessOkListener(MaxBrightnessClickListener owner, InputMethodManager inputManager) {
        this.owner = owner;
        this.inputManager = inputManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {
            inputManager.hideSoftInputFromWindow(owner.activity.maxBrightnessEditText.getWindowToken(), 0);
            // Example with rootBrightnessText at 40: typing 300 stores 255, typing 30 stores 40,
            // and typing 120 stores 120.
            if (Integer.parseInt(owner.activity.maxBrightnessEditText.getText().toString()) > 255) {
                owner.activity.prefsEditor.putInt("MAX_BRIGHTNESS", 255).commit();
            } else if (Integer.parseInt(owner.activity.maxBrightnessEditText.getText().toString()) < Integer
                    .parseInt(owner.activity.rootBrightnessText.getText().toString())) {
                owner.activity.prefsEditor.putInt("MAX_BRIGHTNESS", 
                        Integer.parseInt(owner.activity.rootBrightnessText.getText().toString())).commit();
            } else {
                owner.activity.prefsEditor.putInt("MAX_BRIGHTNESS", 
                        Integer.parseInt(owner.activity.maxBrightnessEditText.getText().toString())).commit();
            }
            owner.activity.maxBrightnessText.setText("/" + Integer
                    .toString(owner.activity.filterPrefs.getInt("MAX_BRIGHTNESS",255)));
            owner.activity.rootSeekBar.setMax(owner.activity.filterPrefs.getInt("MAX_BRIGHTNESS", 255));
        } catch (Exception e) {
            // Disregard
        }
        // An empty or non-numeric entry makes parseInt throw, so nothing is stored or redrawn. The
        // dialog is still dismissed and the field cleared, because these steps sit outside the
        // try.
        dialog.dismiss();
        owner.activity.maxBrightnessEditText.setText("");
    }

}
