/*
 * Keeps a SeekBarPreference's threshold label, stored threshold and summary in step with its bar.
 */
package com.altanex.screenfilter;

import android.widget.SeekBar;

class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {

    final SeekBarPreference preference;

    SeekBarProgressListener(SeekBarPreference preference) {
        this.preference = preference;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // The bar is 0-based and the threshold 1-based: progress 0 shows and saves 1, and progress
        // 299 under a maximum of 299 set by InputOkListener shows 300.
        preference.thresholdView.setText(Integer.toString(value + 1));
        // Keep shared preferences up to date with the current value
        SeekBarPreference.saveThreshold(preference, value + 1);
        // Refresh the summary
        preference.setSummary(preference.getSummary());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
