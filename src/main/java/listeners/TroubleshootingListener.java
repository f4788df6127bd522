/*
 * On click it stores a flag that keeps the troubleshooting button hidden, hides the button at once
 * and opens this app's details page in system settings.
 */
package listeners;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;

/**
 * Opens this app's system settings page, where Xiaomi devices keep the autostart and background
 * permissions the service needs, and hides the button for good.
 */
public class TroubleshootingListener implements View.OnClickListener {
	public final SettingsActivity activity;
	public final Button button;

	public TroubleshootingListener(SettingsActivity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	@Override
	public final void onClick(View view) {
		// The flag is written first and then the button is hidden for this screen. The stored flag
		// is what keeps the button hidden later.
		App.appPrefs.edit().putBoolean("HIDE_TROUBLESHOOTING", true).apply();
		button.setVisibility(View.GONE);
		activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
	}
}
