/*
 * Keeps the percentage field a number from 0 to 100 as it is typed. Empty text becomes "0" and a
 * leading zero is stripped. Any three-character text other than "100" is reverted to the text held
 * before the edit.
 */
package com.altanex.screenfilter;

import android.text.Editable;
import android.text.TextWatcher;

class BrightnessTextWatcher implements TextWatcher {

    /**
     * Field text captured before each change, used to undo a rejected edit.
     */
    String lastText;
    final SettingsActivity settingsActivity;

    BrightnessTextWatcher(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            // setText runs this watcher again; the new text "0" matches no branch, so it stops
            // there.
            settingsActivity.filterPercentEdit.setText("0");
            settingsActivity.filterPercentEdit.setSelection(settingsActivity.filterPercentEdit.getText().length());
        } else if (s.length() > 1 && s.toString().startsWith("0")) {
            // For example, "05" becomes "5", and "00" becomes "0".
            settingsActivity.filterPercentEdit.setText(s.toString().substring(1));
            settingsActivity.filterPercentEdit.setSelection(settingsActivity.filterPercentEdit.getText().length());
        } else if (s.length() == 3 && !s.toString().equals("100")) {
            settingsActivity.filterPercentEdit.setText(lastText);
            settingsActivity.filterPercentEdit.setSelection(settingsActivity.filterPercentEdit.getText().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
