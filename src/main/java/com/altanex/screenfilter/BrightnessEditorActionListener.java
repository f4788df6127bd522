/*
 * Applies the typed filter percentage when the keyboard's Done action fires, by moving the seek
 * bar and broadcasting a button rebuild.
 */
package com.altanex.screenfilter;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class BrightnessEditorActionListener implements TextView.OnEditorActionListener {

    final SettingsActivity settingsActivity;

    BrightnessEditorActionListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Setting the progress drives BrightnessSeekBarListener, which clamps, stores and
            // broadcasts the value.
            settingsActivity.filterSeekBar.setProgress(Integer.parseInt(
                    settingsActivity.filterPercentEdit.getText().toString()));
            settingsActivity.sendBroadcast(settingsActivity.rebuildButtonsIntent);
        }
        // Returning false leaves the default Done handling in place.
        return false;
    }
}
