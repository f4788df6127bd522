/*
 * A dialog button listener that acts only in mode 0, whatever button was pressed. Any other mode
 * leaves the click without effect.
 */
package listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.altanex.activities.PreferencesActivity;

/**
 * Mode 0: OK of the alarm permission dialog opens the screen where this app may be allowed exact
 * alarms.
 */
public class DialogButtonListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final PreferencesActivity activity;

	public DialogButtonListener(int mode, PreferencesActivity activity) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (mode == 0) {
			// The package URI points the system screen at this app only. The test checks that the
			// started intent has this action.
			activity.startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + activity.getPackageName())));
		}
	}
}
