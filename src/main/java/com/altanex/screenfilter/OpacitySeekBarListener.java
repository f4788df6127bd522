/*
 * Tracks the color strength bar: each change stores the 0-based progress as OPACITY_VALUE, shows
 * it as a 1-based strength and broadcasts opacityIntent.
 */
package com.altanex.screenfilter;

import android.widget.SeekBar;

class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final SettingsActivity activity;

    OpacitySeekBarListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.opacitySeekBar.setProgress(progress);
        activity.opacityValue = activity.opacitySeekBar.getProgress();
        activity.prefsEditor.putInt("OPACITY_VALUE", activity.opacityValue).commit();
        // Progress 4 shows as strength 5; the COLORSTRENGTH branch of OverlayReceiver applies the
        // reverse, storing STRENGTH minus 1.
        activity.colorStrength = activity.opacityValue + 1;
        activity.colorStrengthText.setText(activity.getString(R.string.color_strength) + ": "
                + activity.colorStrength);
        activity.sendBroadcast(activity.opacityIntent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
