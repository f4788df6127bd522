/*
 * Drives the file at the path saved as MY_DIR from rootSeekBar. Touching the bar makes the file
 * writable with chmod 644, and each change echoes the value into it through suOutput. Releasing
 * the bar re-locks the file with chmod 444 if the lock checkbox is ticked, matching
 * LockClickListener.
 */
package com.altanex.screenfilter;

import android.widget.SeekBar;

class RootSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final SettingsActivity activity;

    RootSeekBarListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress never drops below 1: a move to 0 snaps the bar back to 1 and writes 1 instead.
        if (progress < 1) {
            activity.rootSeekBar.setProgress(1);
            progress = 1;
        }
        // With brightnessLevel at -1 no shell command is written, but the text label still
        // updates; write failures are ignored.
        if (activity.brightnessLevel != -1) {
            try {
                activity.suOutput
                        .writeBytes("echo " + progress + " > "
                                + activity.defaultPrefs.getString("MY_DIR", "")
                                + "\n");
                activity.suOutput.flush();
            } catch (Exception e) {
            }
        }
        activity.rootBrightnessText.setText(Integer.toString(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (activity.brightnessLevel != -1) {
            try {
                activity.suOutput.writeBytes("chmod 644 "
                        + activity.defaultPrefs.getString("MY_DIR", "") + "\n");
                activity.suOutput.flush();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.brightnessLevel != -1) {
            if (activity.lockCheckBox.isChecked()) {
                try {
                    activity.suOutput.writeBytes("chmod 444 "
                            + activity.defaultPrefs.getString("MY_DIR", "") + "\n");
                    activity.suOutput.flush();
                } catch (Exception e) {
                }
            }
        }
    }

}
