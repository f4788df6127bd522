/*
 * Cancel button handler for the BrightnessInputClickListener dialog: it hides the soft keyboard,
 * closes the dialog and empties the field, leaving preferences untouched.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class InputCancelListener implements DialogInterface.OnClickListener {

    private final InputMethodManager inputManager;
    private final EditText editText;
    final BrightnessInputClickListener owner;

    InputCancelListener(BrightnessInputClickListener owner, InputMethodManager inputManager, EditText editText) {
        this.owner = owner;
        this.inputManager = inputManager;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Runs before dismiss(), while the field is still attached to the shown dialog and has a
        // window token.
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        dialog.dismiss();
        editText.setText("");
    }

}
