/*
 * Opens a number-entry dialog for a SeekBarPreference each time its view is clicked. A fresh
 * dialog and EditText are built on every click. Both buttons receive that EditText and the
 * InputMethodManager, so InputOkListener can apply the typed maximum and InputCancelListener can
 * close the keyboard.
 */
package com.altanex.screenfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class BrightnessInputClickListener implements View.OnClickListener {

    final SeekBarPreference preference;

    BrightnessInputClickListener(SeekBarPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onClick(View v) {
        // Prepare dialog when preference is clicked
        AlertDialog.Builder builder = new AlertDialog.Builder(preference.getContext());
        builder.setTitle(R.string.number_input_title);

        // Inflate the XML and set the view
        LayoutInflater inflater = LayoutInflater.from(preference.getContext());
        // Inflated with no parent because the AlertDialog attaches the view through setView.
        View numberInputView = inflater.inflate(R.layout.brightness_input, null);
        builder.setView(numberInputView);

        // Limit the input length and get the input method manager
        final EditText editText = (EditText) numberInputView.findViewById(R.id.brightness_input_edittext);
        // Five characters keep any all-digit entry at 99999 or less, well within int range for
        // Integer.parseInt in InputOkListener.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        final InputMethodManager inputManager = (InputMethodManager) preference
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Set up action buttons
        builder.setPositiveButton(R.string.ok, new InputOkListener(this, inputManager, editText));
        builder.setNegativeButton(R.string.cancel, new InputCancelListener(this, inputManager, editText));

        // Show the dialog
        builder.create().show();
    }

}
