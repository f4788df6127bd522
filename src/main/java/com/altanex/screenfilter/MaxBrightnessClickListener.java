package com.altanex.screenfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Asks for the maximum root brightness in a dialog. The dialog is built once and reused.
 */
class MaxBrightnessClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    MaxBrightnessClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Create dialog
        if (activity.maxBrightnessDialog == null) {
            // maxBrightnessEditText is assigned only on this first build, and both button listeners read
            // it later.
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(activity);
            adBuilder.setTitle(activity.getString(R.string.number_input_title));
            // Inflate the XML and set the view
            View numberInputView = activity.getLayoutInflater().inflate(R.layout.brightness_input, null);
            adBuilder.setView(numberInputView);
            // Keep a reference to the EditText
            activity.maxBrightnessEditText = (EditText) numberInputView.findViewById(R.id.brightness_input_edittext);
            final InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Set up action buttons
            adBuilder.setPositiveButton(R.string.ok, new MaxBrightnessOkListener(this, inputManager));
            // Cancel button
            adBuilder.setNegativeButton(R.string.cancel, new MaxBrightnessCancelListener(this, inputManager));
            activity.maxBrightnessDialog = adBuilder.create();
        }
        // Change hint before showing dialog
        activity.maxBrightnessEditText.setHint(activity.rootBrightnessText.getText().toString() + " - 255");
        // Show input dialog
        activity.maxBrightnessDialog.show();
    }

}
