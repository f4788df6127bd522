/*
 * Keeps the filter value, its stored preference and the percentage field in step with the seek
 * bar, broadcasting brightness on every change and a button rebuild when a drag ends.
 */
package com.altanex.screenfilter;

import android.widget.SeekBar;

class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final SettingsActivity settingsActivity;

    BrightnessSeekBarListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without blackout mode the filter may not go below 20
        if (!settingsActivity.filterPrefs.getBoolean("BLACKOUT_STATE", false) && progress <= 20) {
            // setProgress calls back into this listener with 20, and the local value is clamped as
            // well so this call also stores 20.
            settingsActivity.filterSeekBar.setProgress(20);
            progress = 20;
        }
        // The stored value is the percentage times 255; for example, 50 gives 12750.
        settingsActivity.filterValue = progress * 255;
        settingsActivity.prefsEditor.putInt("FILTER_VALUE", settingsActivity.filterValue).commit();
        settingsActivity.filterPercentEdit.setText(Integer.toString(progress));
        if (!fromUser) {
            // The cursor is moved to the end only for programmatic changes, such as the one made
            // by the Done action.
            settingsActivity.filterPercentEdit.setSelection(settingsActivity.filterPercentEdit.getText().length());
        }
        settingsActivity.sendBroadcast(settingsActivity.brightnessIntent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The rebuild is sent once when the drag ends, not on every step.
        settingsActivity.sendBroadcast(settingsActivity.rebuildButtonsIntent);
    }
}
