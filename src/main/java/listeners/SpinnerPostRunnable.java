/*
 * Picks one of three spinners by its which index and makes the main screen that spinner's
 * item-selected listener. Any which other than 0 or 1 selects the extra spinner.
 */
package listeners;

import com.altanex.activities.SettingsActivity;

/**
 * Posted after a spinner's stored choice is selected, so the main screen becomes its listener only
 * once that selection is done: 0 left, 1 right, 2 extra spinner.
 */
public class SpinnerPostRunnable implements Runnable {
	public final SettingsActivity activity;
	public final int which;

	public SpinnerPostRunnable(SettingsActivity activity, int which) {
		this.activity = activity;
		this.which = which;
	}

	@Override
	public final void run() {
		(which == 0 ? activity.leftSpinner : which == 1 ? activity.rightSpinner : activity.extraSpinner).setOnItemSelectedListener(activity);
	}
}
