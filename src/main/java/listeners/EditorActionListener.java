/*
 * Handles the percent field's editor actions. On Done it moves the filter bar to the typed number
 * and asks for a notification refresh. Other actions pass through untouched.
 */
package listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.altanex.activities.SettingsActivity;

/**
 * A typed percentage is applied only on Done. The filter bar's listener then keeps it at 20 or
 * above, stores it and tells the service.
 */
public class EditorActionListener implements TextView.OnEditorActionListener {
	public final SettingsActivity activity;

	public EditorActionListener(SettingsActivity activity) {this.activity = activity;}

	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			activity.filterSeekBar.setProgress(Integer.parseInt(activity.filterPercent.getText().toString()));
			// The notification intent is sent here because a setProgress from code produces no
			// touch-stop event, and the touch stop is where a drag normally refreshes it.
			activity.sendBroadcast(activity.notificationIntent);
		}
		// False lets the default Done handling close the keyboard.
		return false;
	}
}
