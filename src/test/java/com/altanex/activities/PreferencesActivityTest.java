/*
 * Robolectric tests that build PreferencesActivity through its lifecycle and check it against the
 * shared App preferences, the shadowed alarm and sensor managers, broadcasts, toasts and dialogs.
 * start() gives a fresh resumed activity each time, and sent() searches every broadcast the
 * application has recorded so far. Billing goes through the Store helper of SettingsActivityTest,
 * and dialog buttons through that class's click helper. The test that changes static device state
 * puts it back in a finally block.
 */
package com.altanex.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Insets;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.WindowInsets;
import android.widget.EditText;

import com.altanex.App;
import com.altanex.screenfilter.R;
import com.altanex.views.SeekBarPreference;
import com.altanex.views.TimePreference;

import components.RootState;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() drives the activity through create, start, post-create, resume and visible, so
	 * listeners and menus are in place before a test touches it.
	 */
	PreferencesActivity start() {return Robolectric.buildActivity(PreferencesActivity.class).setup().get();}

	boolean sent(String action) {
		// Recorded broadcasts are kept across the test, so an earlier send can satisfy a later
		// check unless they are cleared, as the light check does.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void proOnlyEntriesFollowProAndTheUpgradeGoesThroughTheStore() {
		PreferencesActivity a = start();
		// Without PRO the pro-only entries start disabled, and ROOT carries the pro tag in its
		// title.
		assertFalse(a.findPreference("AUTO_ON").isEnabled() || a.findPreference("ROOT").isEnabled());
		assertTrue(a.findPreference("ROOT").getTitle().toString().endsWith(a.getString(R.string.pro_tag)));
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.upgrade_settings));
		shadowOf(a).clickMenuItem(R.id.upgrade_settings);
		// With no store bound, the upgrade ends in a connection-error toast and nothing unlocks.
		assertEquals(a.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

		// A purchase the store reports unlocks the open screen.
		SettingsActivityTest.Store store = new SettingsActivityTest.Store();
		store.buyCode = 7;
		// The store is bound before a new activity starts, so that activity's billing connects to
		// it.
		store.bind();
		a = start();
		assertFalse(a.findPreference("START_AT_BOOT").isEnabled());
		shadowOf(a).clickMenuItem(R.id.upgrade_settings);
		// The purchase reaches PreferenceBillingListener, which enables the entries. The store
		// path also sets PRO.
		assertTrue(App.appPrefs.getBoolean("PRO", false) && a.findPreference("START_AT_BOOT").isEnabled());
		// Once pro, the ROOT title is the plain string without the tag.
		assertEquals(a.getString(R.string.preferences_root), a.findPreference("ROOT").getTitle().toString());
		menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// The rebuilt menu no longer has the upgrade item.
		assertNull(menu.findItem(R.id.upgrade_settings));
	}

	@Test
	public void startTimeArmsTheAlarm() {
		// AUTO_ON is set before start, so auto start is already on when the time is chosen.
		App.defaultPrefs.edit().putBoolean("AUTO_ON", true).apply();
		PreferencesActivity a = start();
		TimePreference time = (TimePreference) a.findPreference("START_TIME");
		// The dialog view is created and bound directly instead of being shown. Closing with true
		// acts as OK and stores the picker's time.
		time.onBindDialogView(time.onCreateDialogView());
		time.timePicker.setHour(7);
		time.timePicker.setMinute(30);
		time.onDialogClosed(true);
		assertEquals(7, App.defaultPrefs.getInt("START_TIME.hour", 0));
		assertEquals(30, App.defaultPrefs.getInt("START_TIME.minute", 0));
		assertTrue(time.getSummary().toString().contains("7:30"));
		Calendar alarm = Calendar.getInstance();
		// Only the hour and minute are checked, not the day the alarm falls on.
		alarm.setTimeInMillis(shadowOf(a.alarmManager).getNextScheduledAlarm().triggerAtTime);
		assertEquals(7, alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, alarm.get(Calendar.MINUTE));
	}

	@Test
	public void alarmPermissionDialogOnlyWithoutExactAlarmsAndSwitchOn() {
		PreferencesActivity a = start();
		// Exact alarms are allowed when AUTO_ON turns on and revoked before the AUTO_OFF changes,
		// so only those changes could raise the dialog.
		ShadowAlarmManager.setCanScheduleExactAlarms(true);
		App.defaultPrefs.edit().putBoolean("AUTO_ON", true).apply();
		ShadowAlarmManager.setCanScheduleExactAlarms(false);
		App.defaultPrefs.edit().putBoolean("AUTO_OFF", false).apply();
		// Switching AUTO_OFF off shows no dialog, even without exact alarms.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		App.defaultPrefs.edit().putBoolean("AUTO_OFF", true).apply();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The permission dialog cannot be dismissed without a button.
		assertFalse(shadowOf(dialog).isCancelable());
		SettingsActivityTest.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(2, shadowOf(a.alarmManager).getScheduledAlarms().size());
	}

	@Test
	public void notificationLightAndRootPreferences() throws Exception {
		PreferencesActivity a = start();
		((ListPreference) a.findPreference("PRIORITY")).setValue("1");
		assertTrue(sent("darker.UPDATE_NOTIFICATION"));
		CheckBoxPreference light = (CheckBoxPreference) a.findPreference("LIGHT");
		light.setChecked(true);
		// Without a light sensor the box is unchecked again, with an unsupported toast.
		assertFalse(light.isChecked());
		assertEquals(a.getString(R.string.unsupported), ShadowToast.getTextOfLatestToast());
		shadowOf(a.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		// Cleared so the next check sees only the broadcast from the second, accepted attempt.
		shadowOf(app).clearBroadcastIntents();
		light.setChecked(true);
		assertTrue(light.isChecked() && sent("darker.CONFIGURE_LIGHT_SENSOR"));

		// ROOT stores the first known backlight file that exists, and is refused on Xiaomi.
		String[] known = RootState.paths.clone();
		String brand = Build.BRAND;
		RootState.paths[0] = "target/acc-none";
		RootState.paths[1] = "target/acc-pwm";
		RootState.paths[2] = "target/acc-led";
		new File("target").mkdirs();
		// acc-none is never created, so acc-pwm is the first existing path and the one stored.
		new File("target/acc-pwm").createNewFile();
		new File("target/acc-led").createNewFile();
		CheckBoxPreference root = (CheckBoxPreference) a.findPreference("ROOT");
		try {
			root.setChecked(true);
			assertEquals("target/acc-pwm", App.defaultPrefs.getString("MY_DIR", null));
			root.setChecked(false);
			App.defaultPrefs.edit().remove("MY_DIR").apply();
			// BRAND is changed by reflection. The finally block restores it and the paths so other
			// tests see the real values.
			ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
			root.setChecked(true);
			assertFalse(root.isChecked() || App.defaultPrefs.contains("MY_DIR"));
			assertEquals(app.getString(R.string.unsupported), ShadowToast.getTextOfLatestToast());
		} finally {
			System.arraycopy(known, 0, RootState.paths, 0, known.length);
			ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
		}
	}

	@Test
	public void thresholdDialogShowsLightStoresThresholdAndMaximum() {
		PreferencesActivity a = start();
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		SensorManager sensors = a.getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(sensor);
		SeekBarPreference threshold = (SeekBarPreference) a.findPreference("THRESHOLD");
		// The threshold layout is inflated and bound directly, and the sensor event sent next
		// reaches the bound dialog.
		threshold.onBindDialogView(LayoutInflater.from(a).inflate(R.layout.preference_threshold, null));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{123.7f}).build());
		// 123.7 lux is shown as 123, so the reading is cut off rather than rounded.
		assertEquals(a.getString(R.string.current_sensor_value) + ": 123 lux", threshold.currentValueView.getText().toString());
		// Progress 9 becomes threshold 10 through the 0-based to 1-based shift.
		threshold.slider.setProgress(9);
		assertEquals(10, App.defaultPrefs.getInt("THRESHOLD", 0));
		assertEquals("10", threshold.thresholdValueView.getText().toString());
		assertEquals("10 lux", threshold.getSummary().toString());

		threshold.maxLabel.performClick();
		AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) number.findViewById(R.id.brightness_input_edittext)).setText("5");
		SettingsActivityTest.click(number, AlertDialog.BUTTON_POSITIVE);
		assertEquals(4, App.defaultPrefs.getInt("MAX_THRESHOLD", 0));
		assertEquals("/5", threshold.maxLabel.getText().toString());
		assertEquals(4, threshold.slider.getMax());
		// The lowered maximum pulled progress from 9 down to 4.
		assertEquals(4, threshold.slider.getProgress());
	}

	@Test
	public void insetsPadTheList() {
		PreferencesActivity a = start();
		// Top 24 and bottom 48 must end up as the list's padding, which shows that mode 0 pads the
		// list view itself.
		a.getListView().dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
		assertEquals(24, a.getListView().getPaddingTop());
		assertEquals(48, a.getListView().getPaddingBottom());
	}
}
