/*
 * When the percentage field loses focus holding a value that was never applied, puts the seek
 * bar's value back into the field and shows a toast saying the change was discarded.
 */
package com.altanex.screenfilter;

import android.widget.Toast;

class BrightnessFocusLostHandler implements OnBrightnessFocusLostListener {

    final SettingsActivity settingsActivity;

    BrightnessFocusLostHandler(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onFocusLost(BrightnessEditText view) {
        // Typed values reach the seek bar only through the Done action, so any mismatch here is an
        // edit that was never applied.
        if (!settingsActivity.filterPercentEdit.getText().toString().equals(
                Integer.toString(settingsActivity.filterSeekBar.getProgress()))) {
            settingsActivity.filterPercentEdit.setText(Integer.toString(settingsActivity.filterSeekBar.getProgress()));
            // The cursor goes to the end of the restored text.
            settingsActivity.filterPercentEdit.setSelection(settingsActivity.filterPercentEdit.getText().length());
            Toast.makeText(settingsActivity, settingsActivity.getString(R.string.brightness_change_discarded),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
