/*
 * Handles view clicks by a fixed mode number, and in mode 7 it is also the OK handler of the
 * number dialog that it opens. The owner is cast by mode: a SeekBarPreference for 7 and the main
 * screen for every other mode, so a wrong pairing fails on the first click. The main-screen modes
 * copy a checkbox state into App.appPrefs and then broadcast one of the activity's prepared
 * intents. The dialog path needs the view click to run first, because that click fills input,
 * which the OK handler reads.
 */
package listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;
import com.altanex.screenfilter.R;
import com.altanex.views.SeekBarPreference;

/**
 * Click handling by mode. Modes 0 to 6 belong to the main screen: 0 brightness box, 1 blackout
 * box, 2 capacitive box, 3 filter toggle, 4 percent field, 5 colour box, 6 status bar box. Mode 7
 * is the maximum label of the threshold dialog, which asks for a new maximum; this object is also
 * that number dialog's OK listener.
 */
public class ClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	public final int mode;
	public final Object owner;
	/**
	 * Replaced each time the dialog opens, so OK always reads the field of the latest dialog.
	 */
	public EditText input;

	public ClickListener(int mode, Object owner) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		if (mode == 7) {
			SeekBarPreference preference = (SeekBarPreference) owner;
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(preference.getContext());
			dialogBuilder.setTitle(R.string.number_input_title);
			View numberInputView = LayoutInflater.from(preference.getContext()).inflate(R.layout.brightness_input, null);
			dialogBuilder.setView(numberInputView);
			input = numberInputView.findViewById(R.id.brightness_input_edittext);
			// Five characters at most, so the parsed value stays within int range.
			input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
			// Passing this object makes the two-argument onClick the OK handler. Cancel has no
			// listener and only closes the dialog.
			dialogBuilder.setPositiveButton(R.string.ok, this);
			dialogBuilder.setNegativeButton(R.string.cancel, null);
			dialogBuilder.show();
			return;
		}
		// Every stored state is written before the service is told, so it reads the new value.
		SettingsActivity activity = (SettingsActivity) owner;
		switch (mode) {
			case 0:
				App.appPrefs.edit().putBoolean("BRIGHTNESS_STATE", activity.brightnessCheckBox.isChecked()).apply();
				// Modes 0, 2 and 6 all send the same window-params intent. Mode 5 sends the
				// temporary-brightness intent instead.
				activity.sendBroadcast(activity.windowParamsIntent);
				break;
			case 1:
				// Blackout is pro-only: without PRO or TRY_PRO the box is unchecked again and the pro
				// dialog opens.
				if (!App.appPrefs.getBoolean("PRO", false) && !App.appPrefs.getBoolean("TRY_PRO", false)) {
					activity.blackoutCheckBox.setChecked(false);
					activity.showProDialog();
				} else {
					// This runs on both check and uncheck. A bar at 5 goes to 20 either way, and a
					// bar already at exactly 20 does not move, so no listener call follows.
					App.appPrefs.edit().putBoolean("BLACKOUT_STATE", activity.blackoutCheckBox.isChecked()).apply();
					// Raising the bar to 20 stores and sends the level through its listener.
					if (activity.filterSeekBar.getProgress() <= 20) {
						activity.filterSeekBar.setProgress(20);
					}
				}
				break;
			case 2:
				App.appPrefs.edit().putBoolean("CAPACITIVE_STATE", activity.capacitiveCheckBox.isChecked()).apply();
				activity.sendBroadcast(activity.windowParamsIntent);
				break;
			case 3:
				// The click has already flipped the toggle. The service answers with UPDATE_UI_STATE.
				activity.sendBroadcast(new Intent(activity.filterToggle.isChecked() ? "darker.START_INTERNAL" : "darker.STOP"));
				break;
			case 4:
				// A click on the percent field only moves the cursor to the end. The typed value
				// is applied later, on Done, by EditorActionListener.
				activity.filterPercent.setSelection(activity.filterPercent.getText().length());
				break;
			case 5:
				App.appPrefs.edit().putBoolean("COLOR_STATE", activity.colorCheckBox.isChecked()).apply();
				activity.sendBroadcast(activity.tempBrightnessIntent);
				break;
			case 6:
				App.appPrefs.edit().putBoolean("STATUSBAR_STATE", activity.statusbarCheckBox.isChecked()).apply();
				activity.sendBroadcast(activity.windowParamsIntent);
				break;
		}
	}

	// OK of the maximum threshold dialog
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String inputString = input.getText().toString();
		// Empty input changes nothing.
		if (!inputString.isEmpty()) {
			// Input is 1-based and stored 0-based: entering 100 stores MAX_THRESHOLD 99, sets the
			// bar's maximum to 99 and shows "/100". Values below 1 become 0. A lower maximum also
			// lowers the bar's progress, and so the stored threshold.
			int max = Math.max(Integer.parseInt(inputString) - 1, 0);
			SeekBarPreference preference = (SeekBarPreference) owner;
			// apply writes in the background, so the label and the bar are set from max directly
			// rather than read back.
			preference.getEditor().putInt("MAX_THRESHOLD", max).apply();
			preference.maxLabel.setText("/" + (max + 1));
			// Trace from the test: with the bar at 9, entering 5 gives max 4. The bar's progress
			// drops to 4, and its listener stores threshold 5.
			preference.slider.setMax(max);
		}
	}
}
