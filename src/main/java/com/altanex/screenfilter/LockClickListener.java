/*
 * Stores the lock checkbox state as LOCK_STATE. When brightnessLevel is not -1, it also writes a
 * chmod command to the suOutput shell stream for the path saved as MY_DIR: 444 makes the file
 * read-only when locked, and 644 makes it writable when unlocked.
 */
package com.altanex.screenfilter;

import android.view.View;
import android.widget.CheckBox;

class LockClickListener implements View.OnClickListener {

    final SettingsActivity activity;

    LockClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (((CheckBox) v).isChecked()) {
            activity.prefsEditor.putBoolean("LOCK_STATE", true).commit();
            if (activity.brightnessLevel != -1) {
                // Write and flush failures are swallowed, so the preference stays saved even if
                // the chmod never ran.
                try {
                    activity.suOutput.writeBytes("chmod 444 "
                            + activity.defaultPrefs.getString("MY_DIR", "") + "\n");
                    activity.suOutput.flush();
                } catch (Exception e) {
                }
            }
        } else {
            activity.prefsEditor.putBoolean("LOCK_STATE", false).commit();
            if (activity.brightnessLevel != -1) {
                try {
                    activity.suOutput.writeBytes("chmod 644 "
                            + activity.defaultPrefs.getString("MY_DIR", "") + "\n");
                    activity.suOutput.flush();
                } catch (Exception e) {
                }
            }
        }
    }

}
