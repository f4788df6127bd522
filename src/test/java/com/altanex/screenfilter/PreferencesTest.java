/*
 * Drives the Preferences screen. It checks which pro-only entries are enabled, and how a bound
 * store, the license menu item and a purchase result set PRO in FILTER_PREFS. It checks how the
 * schedule boxes and time picker arm or cancel daily alarms, which broadcast or result code each
 * other key produces, and how the threshold dialog reads the light sensor and stores its bar. Pro
 * comes from a trial accepted through SettingsActivity, from a bound store, or from
 * onActivityResult. open() must route any store before the activity is built, because the screen
 * reaches for the store while it opens.
 */
package com.altanex.screenfilter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.*;
import android.preference.*;
import android.text.format.DateFormat;
import android.view.Menu;
import android.widget.*;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Schedule, root and other screen keys live in the default preferences, while the trial and
	 * PRO flags live in FILTER_PREFS.
	 */
	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	final SharedPreferences filterPrefs = app.getSharedPreferences("FILTER_PREFS", 0);

	/** A store that owns the upgrade: only this test's own binder answers paid. */
	static class PaidStore extends IInAppBillingService.Stub {
		/**
		 * Whatever the arguments, reports the upgrade as owned, so the screen sees an earlier
		 * purchase.
		 */
		public Bundle getPurchases(int api, String pkg, String type, String token) {
			Bundle owned = new Bundle();
			owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(List.of("proupgrade")));
			return owned;
		}
		/**
		 * Buying is never answered here; this store only serves the restore path through
		 * getPurchases.
		 */
		public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) { return null; }
	}

	Preferences open(IBinder store) {
		// Routes the billing bind intent, matched by action and store package, to the given
		// binder; with null nothing is routed, so the bind finds no service and the screen shows
		// connection_error.
		if (store != null) shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Store"), store);
		Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
		// Idles the main looper so the service connection and anything posted during setup have
		// run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The trial as a user gets it: accepted when the settings screen, opened while the filter runs, offers it on its 45th start. */
	void acceptTrial() {
		// A count of 44 makes the next settings start the 45th. WELCOME_SHOWN keeps the welcome
		// dialog from opening, so the latest alert dialog is the trial offer.
		filterPrefs.edit().putInt("T_COUNT", 44).putBoolean("WELCOME_SHOWN", true).commit();
		Robolectric.buildService(OverlayService.class).create();
		Robolectric.buildActivity(SettingsActivity.class).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Menu menu(Preferences activity) {
		// The PopupMenu supplies a Menu the activity can fill. Prepare runs after create so
		// per-state changes are reflected, such as the upgrade item being absent once PRO is set.
		Menu menu = new PopupMenu(activity, activity.getListView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	static void choose(Preferences activity, int item) { activity.onOptionsItemSelected(menu(activity).findItem(item)); }

	void assertToast(int text) { assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast()); }

	static CheckBoxPreference box(Preferences activity, String key) { return (CheckBoxPreference) activity.findPreference(key); }

	/** Opens a preference's dialog as a tap on its row does. */
	static AlertDialog openDialog(Preferences activity, String key) {
		// Walks the root adapter to find the row holding this preference and clicks that position,
		// which makes the DialogPreference build and show its dialog; a key with no row gets no
		// click.
		PreferenceScreen screen = activity.getPreferenceScreen();
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			if (rows.getItem(i) == activity.findPreference(key)) screen.onItemClick(null, null, i, 0);
		return (AlertDialog) ((DialogPreference) activity.findPreference(key)).getDialog();
	}

	static void pressOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that work posted by the click has run before the caller reads the stored value.
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** A daily wake-up alarm at hour:minute, the first such time from now on (tomorrow if passed). */
	static void assertDaily(ScheduledAlarm alarm, int hour, int minute) {
		long now = System.currentTimeMillis();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Hour and minute are compared unpadded, for example "7:5", and both sides are built the
		// same way.
		assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		// The trigger must lie in (now − 1 min, now + 1 day]: a time in the current minute may
		// already be a few seconds back, and anything else is at most one interval ahead. For
		// example, at 10:00 a 7:05 alarm lands tomorrow, 21 h 5 m ahead, and a 0:00 alarm set at
		// 0:00:30 may sit 30 s behind.
		assertTrue(alarm.getTriggerAtMs() > now - 60000 && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void withoutProTheProEntriesAreDisabledAndTaggedAndTheMenuFindsNoStore() {
		Preferences activity = open(null);
		assertFalse(activity.findPreference("AUTO_ON").isEnabled());
		assertFalse(activity.findPreference("ROOT").isEnabled());
		// A disabled pro entry gets the pro tag appended to its title.
		assertEquals(app.getString(R.string.preferences_root) + app.getString(R.string.pro_tag), activity.findPreference("ROOT").getTitle());
		assertToast(R.string.connection_error);
		// Clears the toast from opening, so the next assertion sees the one raised by the upgrade
		// item itself.
		ShadowToast.reset();
		choose(activity, R.id.upgrade_settings);
		assertToast(R.string.connection_error);
		// Without a store, the license item reports license_invalid rather than a connection
		// error.
		choose(activity, R.id.license_settings);
		assertToast(R.string.license_invalid);
	}

	@Test
	public void withTrialTheProEntriesAreEnabledAndPlain() {
		// The trial is accepted on the other screen, but the FILTER_PREFS flags it leaves enable
		// every pro entry here and switch the title to the pro name.
		acceptTrial();
		Preferences activity = open(null);
		assertTrue(activity.findPreference("ROOT").isEnabled());
		assertEquals(app.getString(R.string.preferences_root), activity.findPreference("ROOT").getTitle());
		assertEquals(app.getString(R.string.app_name_pro), activity.getTitle());
	}

	@Test
	public void unpaidStoreGrantsNothing() {
		// A bare Binder is no billing service, so neither the upgrade nor the license check finds
		// a purchase; license_invalid is the last toast and PRO stays unset.
		Preferences activity = open(new Binder());
		choose(activity, R.id.upgrade_settings);
		choose(activity, R.id.license_settings);
		assertToast(R.string.license_invalid);
		assertFalse(filterPrefs.getBoolean("PRO", false));
		assertFalse(activity.findPreference("ROOT").isEnabled());
	}

	@Test
	public void licenseItemRestoresThePurchaseOfAPaidStore() {
		// RESTORE_PRO false stops the screen from restoring on its own when it connects, so PRO
		// here can only come from the license item.
		filterPrefs.edit().putBoolean("RESTORE_PRO", false).commit();
		Preferences activity = open(new PaidStore());
		choose(activity, R.id.license_settings);
		assertTrue(filterPrefs.getBoolean("PRO", false));
		assertTrue(activity.findPreference("ROOT").isEnabled());
		assertToast(R.string.license_valid);
	}

	@Test
	public void purchaseResultStoresProWhereItIsRead() {
		Preferences activity = open(null);
		// Request code 1001 with RESULT_OK and no data intent is enough to grant PRO; the entries
		// enable at once and the upgrade item leaves the menu.
		activity.onActivityResult(1001, Activity.RESULT_OK, null);
		assertTrue(filterPrefs.getBoolean("PRO", false));
		assertTrue(activity.findPreference("ROOT").isEnabled());
		assertNull(menu(activity).findItem(R.id.upgrade_settings));
	}

	@Test
	public void autoOnAndStartTimeArmADailyServiceStart() {
		// The trial is needed because AUTO_ON is disabled without pro.
		acceptTrial();
		Preferences activity = open(null);
		box(activity, "AUTO_ON").setChecked(true);
		TimePreference start = (TimePreference) activity.findPreference("START_TIME");
		AlertDialog dialog = openDialog(activity, "START_TIME");
		start.picker.setHour(7);
		start.picker.setMinute(5);
		// OK stores the hour and minute under START_TIME.hour and START_TIME.minute and shows them
		// in the locale's time format. It leaves exactly one alarm, which starts OverlayService
		// daily at 7:05.
		pressOk(dialog);
		assertEquals(7, prefs.getInt("START_TIME.hour", -1));
		assertEquals(5, prefs.getInt("START_TIME.minute", -1));
		Calendar chosen = Calendar.getInstance();
		chosen.set(Calendar.HOUR_OF_DAY, 7);
		chosen.set(Calendar.MINUTE, 5);
		assertEquals(DateFormat.getTimeFormat(activity).format(chosen.getTime()), start.getSummary());
		assertEquals(1, alarms().size());
		assertDaily(alarms().get(0), 7, 5);
		assertEquals(OverlayService.class.getName(), shadowOf(alarms().get(0).operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void autoOffArmsADailyStopTomorrowForAPassedTime() {
		// Midnight has already passed today, except within its first minute, so the stop alarm
		// goes to tomorrow at 0:00; it carries the darker.STOP action instead of a service start.
		prefs.edit().putInt("STOP_TIME.hour", 0).putInt("STOP_TIME.minute", 0).commit();
		box(open(null), "AUTO_OFF").setChecked(true);
		assertEquals(1, alarms().size());
		assertDaily(alarms().get(0), 0, 0);
		assertEquals("darker.STOP", shadowOf(alarms().get(0).operation).getSavedIntent().getAction());
	}

	@Test
	public void turningTheSchedulesOffCancelsTheirAlarms() {
		Preferences activity = open(null);
		// Each box is turned on and then off; turning it off must cancel the alarm that turning it
		// on armed, leaving none.
		for (boolean on : new boolean[]{true, false}) {
			box(activity, "AUTO_ON").setChecked(on);
			box(activity, "AUTO_OFF").setChecked(on);
		}
		assertTrue(alarms().isEmpty());
	}

	@Test
	public void otherKeysTellTheServiceOrTheSettingsScreen() {
		Preferences activity = open(null);
		// Drops broadcasts sent while the screen opened, so only those caused by the changes below
		// are compared, in order.
		shadowOf(app).clearBroadcastIntents();
		// Some keys are written straight to the preferences rather than through a preference row
		// and still trigger their broadcast, so the screen reacts to the stored value changing.
		// FORCE_COMPACT rebuilds the buttons; NAVBAR, NAVBAR_BUTTONS and PRIORITY each restart the
		// service; APK asks for install detection.
		prefs.edit().putBoolean("FORCE_COMPACT", true).commit();
		box(activity, "NAVBAR").setChecked(true);
		box(activity, "NAVBAR_BUTTONS").setChecked(true);
		prefs.edit().putString("PRIORITY", "1").commit();
		prefs.edit().putBoolean("APK", true).commit();
		List<String> sent = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) sent.add(intent.getAction());
		assertEquals(List.of("darker.REBUILD_BUTTONS", "darker.RESTART_SERVICE", "darker.RESTART_SERVICE",
				"darker.RESTART_SERVICE", "darker.DETECT_APK_INSTALL"), sent);
		// HOLO_THEME sets the activity result: 10 when checked and 5 when unchecked.
		box(activity, "HOLO_THEME").setChecked(true);
		assertEquals(10, shadowOf(activity).getResultCode());
		box(activity, "HOLO_THEME").setChecked(false);
		assertEquals(5, shadowOf(activity).getResultCode());
	}

	@Test
	public void lightIsUncheckedWithoutASensorElseTheServiceIsTold() {
		Preferences activity = open(null);
		// With no light sensor registered, checking LIGHT is undone and the root_unsupported toast
		// appears; once a sensor is added, the check holds and the service is told to configure
		// the sensor.
		box(activity, "LIGHT").setChecked(true);
		assertFalse(box(activity, "LIGHT").isChecked());
		assertToast(R.string.root_unsupported);
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		shadowOf(app).clearBroadcastIntents();
		box(activity, "LIGHT").setChecked(true);
		assertTrue(box(activity, "LIGHT").isChecked());
		assertEquals("darker.CONFIGURE_LIGHT_SENSOR", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void rootKeepsAKnownBacklightFileElseIsUnchecked() {
		// Finds the first of three backlight files that exists on the machine running the test;
		// the assertions below hold whether one exists or none does.
		String known = null;
		for (String path : new String[]{"/sys/class/backlight/panel/brightness",
				"/sys/class/backlight/pwm-backlight/brightness", "/sys/class/leds/lcd-backlight/brightness"})
			if (known == null && new File(path).exists()) known = path;
		Preferences activity = open(null);
		box(activity, "ROOT").setChecked(true);
		// ROOT stays checked only when a file is known, and that path is stored as MY_DIR; result
		// code 2 is set either way.
		assertEquals(known != null, box(activity, "ROOT").isChecked());
		assertEquals(known, prefs.getString("MY_DIR", null));
		if (known == null) assertToast(R.string.root_unsupported);
		assertEquals(2, shadowOf(activity).getResultCode());
	}

	@Test
	public void thresholdDialogShowsTheLightAndStoresTheBarOneBased() {
		Preferences activity = open(null);
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before the dialog opens, so the dialog can register its listener on
		// it.
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		shadowOf(sensors).addSensor(light);
		SeekBarPreference threshold = (SeekBarPreference) activity.findPreference("THRESHOLD");
		AlertDialog dialog = openDialog(activity, "THRESHOLD");
		// A reading of 42.7 is shown as 42 lux, cut off rather than rounded.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{42.7f}).build());
		assertEquals(app.getString(R.string.current_sensor_value) + ": 42 lux", threshold.currentValueView.getText().toString());
		// Bar positions are stored one higher: progress 9 saves 10 and shows "10", and progress 0
		// saves 1.
		threshold.thresholdSeekBar.setProgress(9);
		assertEquals(10, prefs.getInt("THRESHOLD", -1));
		assertEquals("10", threshold.thresholdView.getText().toString());
		threshold.thresholdSeekBar.setProgress(0);
		assertEquals(1, prefs.getInt("THRESHOLD", -1));
		// Dismissing the dialog must unregister its sensor listener.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	static SeekBarPreference enterMaximum(SeekBarPreference threshold, String input) {
		// Tapping the maximum label opens a number dialog, which is then the latest dialog shown.
		threshold.maxThresholdView.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.brightness_input_edittext)).setText(input);
		pressOk(dialog);
		return threshold;
	}

	SeekBarPreference openThreshold() {
		Preferences activity = open(null);
		openDialog(activity, "THRESHOLD");
		return (SeekBarPreference) activity.findPreference("THRESHOLD");
	}

	@Test
	public void maximumLabelOpensTheNumberDialogThatSetsTheMaximum() {
		SeekBarPreference threshold = openThreshold();
		// With progress at 80, a maximum of 50 is stored as 49, one below the typed value. The
		// label reads "/50", the bar's max becomes 49, and the progress is pulled down from 80 to
		// 49.
		threshold.thresholdSeekBar.setProgress(80);
		enterMaximum(threshold, "50");
		assertEquals(49, prefs.getInt("MAX_THRESHOLD", -1));
		assertEquals("/50", threshold.maxThresholdView.getText().toString());
		assertEquals(49, threshold.thresholdSeekBar.getMax());
		assertEquals(49, threshold.thresholdSeekBar.getProgress());
	}

	@Test
	public void emptyMaximumChangesNothingAndBelowOneClampsToZero() {
		// Empty input changes nothing: MAX_THRESHOLD stays absent and the label keeps its default
		// "/100".
		SeekBarPreference threshold = enterMaximum(openThreshold(), "");
		assertFalse(prefs.contains("MAX_THRESHOLD"));
		assertEquals("/100", threshold.maxThresholdView.getText().toString());
		// "0" is stored as 0 and shown as "/1", so the label always reads one above the stored
		// maximum.
		enterMaximum(threshold, "0");
		assertEquals(0, prefs.getInt("MAX_THRESHOLD", -1));
		assertEquals("/1", threshold.maxThresholdView.getText().toString());
	}
}
