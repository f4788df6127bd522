/*
 * OK button handler for the BrightnessInputClickListener dialog. It turns the typed number into a
 * new maximum for the owning preference's threshold bar, stores it as MAX_THRESHOLD and updates
 * the label. An empty field saves nothing.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class InputOkListener implements DialogInterface.OnClickListener {

    private final InputMethodManager inputManager;
    private final EditText editText;
    final BrightnessInputClickListener owner;

    InputOkListener(BrightnessInputClickListener owner, InputMethodManager inputManager, EditText editText) {
        this.owner = owner;
        this.inputManager = inputManager;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        // Parse the input value and set thresholds/current slider values
        String inputString = editText.getText().toString();
        if (!inputString.isEmpty()) {
            // The bar is 0-based while the user types a 1-based count: entering 300 stores 299,
            // shows /300 and makes 299 the bar maximum. An entry of 0 or a negative number clamps
            // to 0.
            int inputValue = Integer.parseInt(inputString) - 1;
            if (inputValue < 0) {
                inputValue = 0;
            }
            // Lowering the current progress first keeps it within the new maximum.
            if (owner.preference.thresholdSeekBar.getProgress() > inputValue) {
                owner.preference.thresholdSeekBar.setProgress(inputValue);
            }
            owner.preference.getEditor().putInt("MAX_THRESHOLD", inputValue).commit();
            owner.preference.maxThresholdView.setText("/" + (inputValue + 1));
            owner.preference.thresholdSeekBar.setMax(inputValue);
            dialog.dismiss();
            editText.setText("");
        }
    }

}
