/*
 * Reacts to progress changes of two different bars by mode, with the owner cast to match. For the
 * filter bar it enforces the minimum, stores FILTER_VALUE as progress times 255, mirrors the
 * percent into the text field and broadcasts a brightness update on every change. The notification
 * is refreshed only when a drag ends, so a drag sends many brightness broadcasts but one
 * notification broadcast.
 */
package listeners;

import android.widget.SeekBar;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;
import com.altanex.views.SeekBarPreference;

/**
 * Mode 0: the filter bar of the main screen. Mode 1: the bar of the threshold dialog.
 */
public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final int mode;
	public final Object owner;

	public SeekBarListener(int mode, Object owner) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (mode == 1) {
			SeekBarPreference preference = (SeekBarPreference) owner;
			// Progress is 0-based while the label and the stored threshold are 1-based.
			preference.thresholdValueView.setText(Integer.toString(progress + 1));
			// Trace from the test: moving the bar to 9 shows "10" and stores threshold 10.
			SeekBarPreference.saveThreshold(preference, progress + 1);
			preference.setSummary(preference.getSummary());
			return;
		}
		SettingsActivity activity = (SettingsActivity) owner;
		// Without blackout the filter may not go below 20. setProgress re-enters this listener
		// only if the bar was not already at 20.
		if (!App.appPrefs.getBoolean("BLACKOUT_STATE", false) && progress <= 20) {
			activity.filterSeekBar.setProgress(20);
			progress = 20;
		}
		// Trace: progress 40 stores 10200, and the service later turns that into darkness 15300.
		App.appPrefs.edit().putInt("FILTER_VALUE", progress * 255).apply();
		// setText runs FilterTextWatcher, which leaves a valid value such as "40" unchanged.
		activity.filterPercent.setText(Integer.toString(progress));
		// For user drags the cursor is left alone; other changes put it at the end.
		if (!fromUser) {
			activity.filterPercent.setSelection(activity.filterPercent.getText().length());
		}
		activity.sendBroadcast(activity.brightnessIntent);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	// The notification is rebuilt once when a drag of the filter bar ends.
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		if (mode == 0) {
			((SettingsActivity) owner).sendBroadcast(((SettingsActivity) owner).notificationIntent);
		}
	}
}
