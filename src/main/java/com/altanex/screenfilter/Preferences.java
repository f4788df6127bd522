/*
 * Runs the app's settings screen and reacts to changes in the default shared preferences in one of
 * three ways: it reschedules the daily start and stop alarms, broadcasts an action string to the
 * running filter, or sets a result code for the caller. Pro status lives in the separate
 * FILTER_PREFS file. onCreate reads it to lock or unlock the pro-only entries, and the billing
 * methods write it after a purchase or restore. The billing service is bound in onCreate and
 * onRestart and unbound in onStop, so billing calls only reach it between those points. The change
 * listener is active only between onResume and onPause.
 */
package com.altanex.screenfilter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	AlarmManager alarmManager;
	com.android.vending.billing.IInAppBillingService billingService;
	ServiceConnection billingConnection;
	/**
	 * Both are built once in onCreate and reused. cancel removes the alarm set with a matching
	 * intent, so rescheduling always clears the previous daily alarm first.
	 */
	PendingIntent overlayIntent, stopIntent;
	/**
	 * defaultPrefs holds the settings shown on this screen, while filterPrefs holds the PRO and
	 * TRY_PRO flags.
	 */
	SharedPreferences defaultPrefs, filterPrefs;
	SharedPreferences.Editor editor, filterEditor;
	/**
	 * Set by detectBacklightPath; null means none of the three known backlight files exists.
	 */
	String brightnessPath;

	/**
	 * Probes three sysfs brightness files in a fixed order, takes the first one that exists and
	 * saves it under MY_DIR. When none exists, only the field becomes null and MY_DIR keeps
	 * whatever it held before.
	 */
	public void detectBacklightPath() {
		File panel = new File("/sys/class/backlight/panel/brightness");
		File pwm = new File("/sys/class/backlight/pwm-backlight/brightness");
		File led = new File("/sys/class/leds/lcd-backlight/brightness");
		if (panel.exists()) {
			brightnessPath = "/sys/class/backlight/panel/brightness";
			editor.putString("MY_DIR", brightnessPath).commit();
		} else if (pwm.exists()) {
			brightnessPath = "/sys/class/backlight/pwm-backlight/brightness";
			editor.putString("MY_DIR", brightnessPath).commit();
		} else if (led.exists()) {
			brightnessPath = "/sys/class/leds/lcd-backlight/brightness";
			editor.putString("MY_DIR", brightnessPath).commit();
		} else {
			brightnessPath = null;
		}
	}

	/**
	 * Enables or disables the pro-only entries and strips or appends the pro tag on their titles.
	 * NAVBAR_BUTTONS is only retitled on KitKat and later, because onCreate removes that entry
	 * from the screen on older releases.
	 */
	public void setPreferencesEnabled(boolean enabled) {
		findPreference("AUTO_ON").setEnabled(enabled);
		findPreference("START_TIME").setEnabled(enabled);
		findPreference("AUTO_OFF").setEnabled(enabled);
		findPreference("STOP_TIME").setEnabled(enabled);
		findPreference("START_AT_BOOT").setEnabled(enabled);
		findPreference("NAVBAR").setEnabled(enabled);
		findPreference("ROOT").setEnabled(enabled);
	
		if (enabled) {
		setTitle(getString(R.string.app_name_pro));
		findPreference("SCHEDULER_CATEGORY").setTitle(getString(R.string.preferences_auto_title));
		findPreference("START_AT_BOOT").setTitle(getString(R.string.preferences_boot_enabled));
		findPreference("NAVBAR").setTitle(getString(R.string.preferences_navbar));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) findPreference("NAVBAR_BUTTONS").setTitle(getString(R.string.preferences_navbar_buttons));
		findPreference("ROOT").setTitle(getString(R.string.preferences_root));
		} else {
		findPreference("SCHEDULER_CATEGORY").setTitle(getString(R.string.preferences_auto_title) + getString(R.string.pro_tag));
		findPreference("START_AT_BOOT").setTitle(getString(R.string.preferences_boot_enabled) + getString(R.string.pro_tag));
		findPreference("NAVBAR").setTitle(getString(R.string.preferences_navbar) + getString(R.string.pro_tag));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) findPreference("NAVBAR_BUTTONS").setTitle(getString(R.string.preferences_navbar_buttons) + getString(R.string.pro_tag));
		findPreference("ROOT").setTitle(getString(R.string.preferences_root) + getString(R.string.pro_tag));
		}
		return;
	}

	/**
	 * Resets billingService to null, so the billing methods treat the service as unavailable until
	 * it is assigned again after binding.
	 */
	public void bindBillingService() {
		billingService = null;
		billingConnection = new PreferencesServiceConnection(this);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the intent to the store package makes the bind target only that package's
		// billing service.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, billingConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Asks the billing service (API version 3) for owned in-app items and sets PRO in FILTER_PREFS
	 * when proupgrade is among them. It does not touch the UI, so callers re-read the flag
	 * afterwards, as onOptionsItemSelected does.
	 */
	public void restorePurchases() {
		Bundle ownedItems = null;
		if (billingService != null) {
			try {
				ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
			} catch (Exception e) { }
		    if (ownedItems.getInt("RESPONSE_CODE") == 0) {
		    	ArrayList<String> items = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		        if (!items.isEmpty()) {
		        	// Every owned SKU is checked, and only proupgrade sets the flag; any other SKU
		        	// is ignored.
		        	for (String item : items) {
		        		if (item.equals("proupgrade")) {
		        			filterEditor.putBoolean("PRO", true).commit();
		        		}
		        	}
			    }
		    }
		} else {
			Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
		}
		return;
	}

	/**
	 * Requests a purchase intent for the proupgrade SKU. A response code of 7 grants PRO at once
	 * without opening the store. Any other code launches the store's purchase screen, and its
	 * outcome arrives in onActivityResult.
	 */
	public void buyUpgrade() {
		if (billingService != null) {
			try {
				Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), "proupgrade", "inapp", "sampledev");
				if (buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
					filterEditor.putBoolean("PRO", true).commit();
					Toast.makeText(this, getString(R.string.license_valid), Toast.LENGTH_SHORT).show();
				} else {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// Request code 1001 must match the check in onActivityResult, or the purchase
					// result is never handled.
					startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				}
			} catch (Exception e) { }
		} else {
			Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
		}
		return;
	}

	/**
	 * Handles only the purchase flow started by buyUpgrade. RESULT_OK and result code 7 both store
	 * PRO and unlock the pro entries immediately, differing only in the toast. Any other result,
	 * such as a cancel, leaves the flag untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1001 ) {
			if (resultCode == RESULT_OK) {
				filterEditor.putBoolean("PRO", true).commit();
				setPreferencesEnabled(true);
				Toast.makeText(Preferences.this, getString(R.string.thanks), Toast.LENGTH_SHORT).show();
			} else if (resultCode == 7) {
				filterEditor.putBoolean("PRO", true).commit();
				setPreferencesEnabled(true);
				Toast.makeText(Preferences.this, getString(R.string.license_valid), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Removes entries that do not apply to the running release: NAVBAR_BUTTONS is dropped before
	 * KitKat, and APK is dropped on Lollipop and later. Before Lollipop the action bar also loses
	 * its home icon and gets a dark gray background. The preferences, pending intents and alarm
	 * manager must exist before onResume registers the change listener, because that listener uses
	 * them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
		getListView().setVerticalScrollBarEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			CheckBoxPreference navSettings = (CheckBoxPreference) findPreference("NAVBAR_BUTTONS");
			PreferenceCategory otherSettings = (PreferenceCategory) findPreference("OTHER_CATEGORY");
			otherSettings.removePreference(navSettings);
		}
		} else {
			CheckBoxPreference apkInstall = (CheckBoxPreference) findPreference("APK");
			PreferenceCategory autoPause = (PreferenceCategory) findPreference("AUTO_PAUSE_CATEGORY");
			autoPause.removePreference(apkInstall);
		}
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = defaultPrefs.edit();
		overlayIntent = PendingIntent.getService(this, 0, new Intent(this, OverlayService.class), 0);
		stopIntent = PendingIntent.getBroadcast(this, 0, new Intent("darker.STOP"), 0);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		filterPrefs = getSharedPreferences("FILTER_PREFS", MODE_PRIVATE);
		filterEditor = filterPrefs.edit();
		// Either a bought licence or TRY_PRO counts as pro here, and then only the title changes.
		// Otherwise the pro entries are disabled and tagged.
		if (filterPrefs.getBoolean("PRO", false) || filterPrefs.getBoolean("TRY_PRO", false)) {
			setTitle(getString(R.string.app_name_pro));
		} else {
			setPreferencesEnabled(false);
		}
		bindBillingService();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.prefs_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case R.id.upgrade_settings:
			buyUpgrade();
    	    break;
    	// If PRO is not stored yet, this tries a restore and reads the flag straight afterwards,
    	// which works because restorePurchases writes it with a blocking commit.
    	case R.id.license_settings:
    		if (filterPrefs.getBoolean("PRO", false)) {
    			Toast.makeText(Preferences.this, getString(R.string.license_valid), Toast.LENGTH_SHORT).show();
    		} else {
    			restorePurchases();
    			if (filterPrefs.getBoolean("PRO", false)) {
        			Toast.makeText(Preferences.this, getString(R.string.license_valid), Toast.LENGTH_SHORT).show();
        			setPreferencesEnabled(true);
        		} else {
    			Toast.makeText(Preferences.this, getString(R.string.license_invalid), Toast.LENGTH_SHORT).show();
        		}
    		}
    		break;
    	// The action bar's up arrow behaves like the back button.
    	case android.R.id.home:
    		onBackPressed();
    		break;
    	default:
    		returnValue = super.onOptionsItemSelected(item);
    	    break;
		}
		return returnValue;
	}

	@Override
	protected void onPause() {
		// While the screen is paused, changes made elsewhere do not reschedule alarms or send
		// broadcasts from here; onResume registers the listener again.
		defaultPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Only a stored PRO hides the upgrade item, so TRY_PRO alone keeps it visible.
		if (filterPrefs.getBoolean("PRO", false)) {
			menu.removeItem(R.id.upgrade_settings);
		}
		return true;
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// onStop unbinds the billing service, so returning to the activity has to bind a fresh
		// connection.
		bindBillingService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		defaultPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Each key group maps to one side effect: rescheduling an alarm, a broadcast to the filter, or
	 * a result code for the activity that opened this screen (10 or 5 for the theme, 2 for root).
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("AUTO_ON") || key.equals("START_TIME")) {
			// Cancelling first means that turning AUTO_ON off leaves no alarm, and changing
			// START_TIME replaces the old alarm instead of adding a second one.
			alarmManager.cancel(overlayIntent);
			if (defaultPrefs.getBoolean("AUTO_ON", false)) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, defaultPrefs.getInt("START_TIME.hour", 0));
	        calendar.set(Calendar.MINUTE, defaultPrefs.getInt("START_TIME.minute", 0));
	        calendar.set(Calendar.SECOND, 0);
	        // Hour and minute are stored as separate keys and default to midnight. A time already
	        // past today moves to tomorrow: at 22:30 a start time of 21:00 first fires tomorrow at
	        // 21:00 and then daily, while 23:00 fires tonight.
	        if (calendar.getTimeInMillis() < System.currentTimeMillis())  calendar.add(Calendar.DAY_OF_YEAR, 1);
	        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, overlayIntent);
			}
		} else if (key.equals("AUTO_OFF") || key.equals("STOP_TIME")) {
			// Same scheme as the start alarm, using the STOP_TIME keys and the stop broadcast.
			alarmManager.cancel(stopIntent);
			if (defaultPrefs.getBoolean("AUTO_OFF", false)) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, defaultPrefs.getInt("STOP_TIME.hour", 0));
			calendar.set(Calendar.MINUTE, defaultPrefs.getInt("STOP_TIME.minute", 0));
		    calendar.set(Calendar.SECOND, 0);
		    if (calendar.getTimeInMillis() < System.currentTimeMillis())  calendar.add(Calendar.DAY_OF_YEAR, 1);
		    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, stopIntent);
			}
		} else if (key.equals("FORCE_COMPACT")) {
			sendBroadcast(new Intent("darker.REBUILD_BUTTONS"));
		} else if (key.equals("NAVBAR") || key.equals("NAVBAR_BUTTONS") || key.equals("PRIORITY")) {
			sendBroadcast(new Intent("darker.RESTART_SERVICE"));
		} else if (key.equals("HOLO_THEME")) {
			if (defaultPrefs.getBoolean("HOLO_THEME", false)) { setResult(10); } else { setResult(5); }
		} else if (key.equals("APK")) {
			sendBroadcast(new Intent("darker.DETECT_APK_INSTALL"));
		} else if (key.equals("LIGHT")) {
			SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
			// Enabling LIGHT without a light sensor unchecks the box again. That uncheck is itself
			// a change, so it re-enters this method with LIGHT false and reaches the broadcast
			// branch.
			if (defaultPrefs.getBoolean("LIGHT", false) && sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
				CheckBoxPreference autoBrightness = (CheckBoxPreference) findPreference("LIGHT");
				autoBrightness.setChecked(false);
				Toast.makeText(Preferences.this, getString(R.string.root_unsupported), Toast.LENGTH_SHORT).show();
			} else {
				sendBroadcast(new Intent("darker.CONFIGURE_LIGHT_SENSOR"));
			}
		} else if (key.equals("ROOT")) {
			// Turning ROOT on first requires a known backlight file. If none is found, or the
			// brand check matches, the box is unchecked and this call returns early; the uncheck
			// re-enters with ROOT off and sets result 2 there.
			if (defaultPrefs.getBoolean("ROOT", false)) {
				detectBacklightPath();
				if (brightnessPath == null || Build.BRAND.contains("iaomi")) {
					CheckBoxPreference root = (CheckBoxPreference) findPreference("ROOT");
					root.setChecked(false);
					Toast.makeText(Preferences.this, getString(R.string.root_unsupported), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			setResult(2);
		}
	}

	@Override
	public void onStop() {
		// Unbinds the connection made by bindBillingService. The field is not cleared, and
		// onRestart replaces it before the next onStop.
		if (billingConnection != null) unbindService(billingConnection);
		super.onStop();
	}
}
