/*
 * Holds a main screen and one spinner. When run, it makes the screen that spinner's item-selected
 * listener and does nothing else, so whoever posts it decides when selections start to count.
 */
package helpers;

import android.widget.AdapterView;

import com.altanex.activities.SettingsActivity;

/**
 * Reattaches the main screen to a spinner after its stored choice was restored, so the restore
 * itself is not taken for a pick.
 */
public class SpinnerReselectRunnable implements Runnable {
	public final SettingsActivity activity;
	public final AdapterView adapterView;

	public SpinnerReselectRunnable(SettingsActivity activity, AdapterView adapterView) {
		this.activity = activity;
		this.adapterView = adapterView;
	}

	@Override
	public final void run() {adapterView.setOnItemSelectedListener(activity);}
}
