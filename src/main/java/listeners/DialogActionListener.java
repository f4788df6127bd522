/*
 * Runs one fixed action per dialog button, chosen when the listener is built. The which argument
 * is ignored, so it does not matter which button slot the listener is attached to. The trial
 * actions edit App.appPrefs first and then refresh the screen's pro labels, passing false after an
 * unlock and true after a revert.
 */
package listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;
import com.altanex.screenfilter.R;

/**
 * Buttons of the main screen's dialogs: 0 agree and 1 reject of the accessibility dialog, 2 start
 * of the trial offer, 3 go pro and 4 revert of the trial end dialog, 5 go pro of the pro dialog.
 */
public class DialogActionListener implements DialogInterface.OnClickListener {
	public final SettingsActivity activity;
	public final int action;

	public DialogActionListener(SettingsActivity activity, int action) {
		this.activity = activity;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
			case 0:
				// Agree only opens the system accessibility settings, and the user enables the
				// service there.
				activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
				break;
			case 1:
				// Without the service the screen has nothing to drive, so it closes. The dialog
				// returns on the next resume.
				activity.finish();
				break;
			case 2:
				// The start time and TRY_PRO go out in one write.
				App.appPrefs.edit().putLong("T_TIME", System.currentTimeMillis()).putBoolean("TRY_PRO", true).apply();
				activity.updateProLabels(false);
				Toast.makeText(activity, activity.getString(R.string.pro_unlocked), Toast.LENGTH_SHORT).show();
				break;
			case 3:
			case 5:
				// The trial-end and pro dialogs share the store flow. A finished purchase comes
				// back through the billing listener (ImeBackListener), not through this class.
				activity.billing.launchUpgrade();
				break;
			case 4:
				// Ends the trial. T_TIME stays, so the offer does not return.
				App.appPrefs.edit().remove("TRY_PRO").apply();
				activity.updateProLabels(true);
				break;
		}
	}
}
