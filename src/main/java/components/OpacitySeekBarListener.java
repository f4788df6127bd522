/*
 * Runs on every progress change of the strength bar, whether made by the user or by code, and
 * reaches the activity through options.listener to broadcast opacityIntent. Touch start and end do
 * nothing, so a drag stores and broadcasts once per step.
 */
package components;

import android.widget.SeekBar;
import android.widget.TextView;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;
import com.altanex.screenfilter.R;

/**
 * The colour strength bar stores OPACITY_VALUE (0 to 9), shows it as 1 to 10 and tells the
 * service.
 */
public class OpacitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final ColorOptions options;
	public final TextView strengthText;

	public OpacitySeekBarListener(ColorOptions options, TextView strengthText) {
		this.options = options;
		this.strengthText = strengthText;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		SettingsActivity activity = options.listener.activity;
		App.appPrefs.edit().putInt("OPACITY_VALUE", progress).apply();
		// Progress 4, for example, shows 5.
		strengthText.setText(options.context.getString(R.string.color_strength) + ": " + (progress + 1));
		activity.sendBroadcast(activity.opacityIntent);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
