/*
 * Lets the volume keys step rootSeekBar while the dialog is shown. Each press makes the MY_DIR
 * file writable and moves the bar by one, staying between 1 and its maximum. Each release re-locks
 * the file with chmod 444 when the lock checkbox is ticked, the same pattern RootSeekBarListener
 * follows for touch.
 */
package com.altanex.screenfilter;

import android.content.DialogInterface;
import android.view.KeyEvent;

class VolumeKeyListener implements DialogInterface.OnKeyListener {

    final SettingsActivity activity;

    VolumeKeyListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean keyHandled;
        // Before the bar moves, the MY_DIR file is made writable (644). When brightnessLevel is -1,
        // no shell command is written.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (activity.brightnessLevel != -1) {
                try {
                    activity.suOutput
                            .writeBytes("chmod 644 "
                                    + activity.defaultPrefs.getString("MY_DIR", "")
                                    + "\n");
                    activity.suOutput.flush();
                } catch (Exception e) {
                }
            }
            // At the maximum the press is still consumed but the bar stays put; moving it fires
            // the bar's change callback with the new progress.
            if (activity.rootSeekBar.getProgress() < activity.rootSeekBar.getMax()) {
                activity.rootSeekBar.incrementProgressBy(1);
            }
            keyHandled = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (activity.brightnessLevel != -1) {
                try {
                    activity.suOutput
                            .writeBytes("chmod 644 "
                                    + activity.defaultPrefs.getString("MY_DIR", "")
                                    + "\n");
                    activity.suOutput.flush();
                } catch (Exception e) {
                }
            }
            // The floor is 1, matching RootSeekBarListener, so a press at 1 leaves the bar
            // unchanged.
            if (activity.rootSeekBar.getProgress() > 1) {
                activity.rootSeekBar.incrementProgressBy(-1);
            }
            keyHandled = true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && event.getAction() == KeyEvent.ACTION_UP) {
            if (activity.brightnessLevel != -1) {
                if (activity.lockCheckBox.isChecked()) {
                    try {
                        activity.suOutput.writeBytes("chmod 444 "
                                + activity.defaultPrefs.getString("MY_DIR", "")
                                + "\n");
                        activity.suOutput.flush();
                    } catch (Exception e) {
                    }
                }
            }
            keyHandled = true;
        } else {
            // Other keys return false so the dialog handles them normally; returning true for
            // volume keys keeps them from changing the volume.
            keyHandled = false;
        }
        return keyHandled;
    }

}
