/*
 * Hosts the app's XML preference screen and reacts to edits of its keys while it is in the
 * foreground. onResume registers it as a change listener and onPause unregisters it, so edits made
 * while it is paused are not handled here. Pro or trial status, read from App.appPrefs, gates the
 * automation and root entries. Scheduling keys reschedule through Automator. The root and
 * light-sensor keys are checked against the device and switched back off with a toast when the
 * device cannot support them.
 */
package com.altanex.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.altanex.App;
import com.altanex.receivers.Automator;
import com.altanex.screenfilter.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import listeners.InsetsListener;
import listeners.DialogButtonListener;

import components.BillingManager;
import components.RootState;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public BillingManager billing;

	public AlarmManager alarmManager;

	/**
	 * Enables or disables the six gated entries together. When locked, the category, boot and root
	 * titles get the pro tag appended, while the time entries keep their titles and are only
	 * greyed out.
	 */
	public void updatePreferencesForPro(boolean isPro) {
		setTitle(isPro ? R.string.app_name_pro : R.string.app_name);
		findPreference("AUTO_ON").setEnabled(isPro);
		findPreference("START_TIME").setEnabled(isPro);
		findPreference("AUTO_OFF").setEnabled(isPro);
		findPreference("STOP_TIME").setEnabled(isPro);
		findPreference("START_AT_BOOT").setEnabled(isPro);
		findPreference("ROOT").setEnabled(isPro);
		if (isPro) {
			findPreference("AUTOMATION_CATEGORY").setTitle(R.string.preferences_auto_title);
			findPreference("START_AT_BOOT").setTitle(R.string.preferences_boot_enabled);
			findPreference("ROOT").setTitle(R.string.preferences_root);
		} else {
			findPreference("AUTOMATION_CATEGORY").setTitle(getString(R.string.preferences_auto_title) + getString(R.string.pro_tag));
			findPreference("START_AT_BOOT").setTitle(getString(R.string.preferences_boot_enabled) + getString(R.string.pro_tag));
			findPreference("ROOT").setTitle(getString(R.string.preferences_root) + getString(R.string.pro_tag));
		}
	}

	public void showAlarmPermissionDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.alarm_permission_title));
		dialogBuilder.setMessage(getString(R.string.alarm_permission_message));
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.ok, new DialogButtonListener(0, this));
		dialogBuilder.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Window-insets handling is installed only from the newest API level checked here; older
		// levels lay out without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			getListView().setOnApplyWindowInsetsListener(new InsetsListener(this, 0));
		}
		getListView().setVerticalScrollBarEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The billing client created here is released in onDestroy.
		billing = new BillingManager(this, new helpers.PreferenceBillingListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only a purchased PRO flag hides the upgrade menu, so a TRY_PRO trial user still gets the
		// upgrade item.
		if (App.appPrefs.getBoolean("PRO", false)) {
			return true;
		}
		getMenuInflater().inflate(R.menu.menu_preferences, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		billing.release();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.upgrade_settings:
				billing.launchUpgrade();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Trial users count as pro for enabling entries.
		updatePreferencesForPro(App.appPrefs.getBoolean("PRO", false) || App.appPrefs.getBoolean("TRY_PRO", false));
		// Scheduling for both directions reruns on every resume, so it reflects settings changed
		// while the screen was away.
		Automator.scheduleAutoOn(this);
		Automator.scheduleAutoOff(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		switch(key) {
			case "AUTO_ON":
			case "START_TIME":
				Automator.scheduleAutoOn(this);
				// The key change reschedules first. The permission dialog appears only when exact
				// alarms cannot be scheduled and auto-on is actually enabled, so turning it off
				// never prompts.
				if (!alarmManager.canScheduleExactAlarms() && App.defaultPrefs.getBoolean("AUTO_ON", false)) {
					showAlarmPermissionDialog();
				}
				break;
			case "AUTO_OFF":
			case "STOP_TIME":
				Automator.scheduleAutoOff(this);
				if (!alarmManager.canScheduleExactAlarms() && App.defaultPrefs.getBoolean("AUTO_OFF", false)) {
					showAlarmPermissionDialog();
				}
				break;
			case "PRIORITY":
			case "FORCE_COMPACT":
				// These keys only affect the notification, so a broadcast asks its receiver to
				// rebuild it.
				sendBroadcast(new Intent("darker.UPDATE_NOTIFICATION"));
				break;
			case "ROOT":
				if (sharedPreferences.getBoolean("ROOT", false)) {
					// Devices whose brand matches the string in this check skip the search and
					// fall through to the unsupported path.
					if (!Build.BRAND.equalsIgnoreCase("Xiaomi")) {
						// The first three known paths are tried in order. The first one that
						// exists is saved as MY_DIR and the handler returns, leaving ROOT on.
						for (int i = 0; i < 3; i++) {
							String path = RootState.paths[i];
							File f = new File(path);
							if (f.exists()) {
								App.defaultPrefs.edit().putString("MY_DIR", path).apply();
								return;
							}
						}
						try {
							File sysDir = new File("/sys");
							Set<String> traversedDirs = new HashSet<>();
							Stack<File> dirs = new Stack<>();
							dirs.push(sysDir);
							while (!dirs.isEmpty()) {
								File currentDir = dirs.pop();
								// Canonical paths are recorded so a directory reached again
								// through a symlink is skipped, which keeps the stack walk from
								// looping.
								if (!traversedDirs.add(currentDir.getCanonicalPath())) {
									continue;
								}
								// An unreadable directory lists as null and is skipped.
								File[] files = currentDir.listFiles();
								if (files == null) {
									continue;
								}
								for (File file : files) {
									// The walk is depth-first and stops at the first regular file
									// named brightness, in any letter case, storing its canonical
									// path. Order follows listFiles, so which match wins when
									// there are several is not fixed.
									if (file.isFile() && file.getName().equalsIgnoreCase("brightness")) {
										App.defaultPrefs.edit().putString("MY_DIR", file.getCanonicalPath()).apply();
										return;
									}
									if (file.isDirectory()) {
										dirs.push(file);
									}
								}
							}
						} catch(Exception ignored) {}
					}
					((CheckBoxPreference) findPreference("ROOT")).setChecked(false);
					// This is reached when nothing was found or the walk threw. Unchecking ROOT
					// saves false and re-enters this handler, which then does nothing because the
					// value is false.
					Toast.makeText(this, getString(R.string.unsupported), Toast.LENGTH_SHORT).show();
				}
				break;
			case "LIGHT":
				if (sharedPreferences.getBoolean("LIGHT", false)) {
					SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
					// Without a light sensor the box is unchecked, which re-enters this handler
					// with false and sends the configure broadcast. This pass breaks out so that
					// broadcast is not sent twice.
					if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
						((CheckBoxPreference) findPreference("LIGHT")).setChecked(false);
						Toast.makeText(this, getString(R.string.unsupported), Toast.LENGTH_SHORT).show();
						break;
					}
				}
				// It is sent when the option is turned off or a sensor exists, so sensor setup
				// follows the new value.
				sendBroadcast(new Intent("darker.CONFIGURE_LIGHT_SENSOR"));
				break;
		}
	}

}
