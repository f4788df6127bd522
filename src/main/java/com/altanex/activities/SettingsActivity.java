/*
 * Main control screen for the screen filter: an on/off toggle, a 0–100 strength bar with an
 * editable percent field, feature checkboxes and three notification-button spinners, all loaded
 * from App.appPrefs in onCreate. Most widget events go to listener objects built with this
 * activity and an integer selector. State changes reach the overlay side as darker.* broadcasts.
 * onCreate also counts launches and runs a pro trial: it shows a trial offer on one launch count
 * and, after a week, sets CLEAR, which onDestroy uses to strip pro-only settings from users who
 * did not buy. The options menu opens the preferences screen, a reusable color picker and a root
 * brightness dialog.
 */
package com.altanex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import helpers.AccessibilityChecker;
import helpers.SpinnerReselectRunnable;

import com.altanex.App;
import com.altanex.receivers.Automator;
import com.altanex.screenfilter.R;
import com.altanex.services.OverlayAccessibilityService;
import com.altanex.views.BrightnessEditText;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

import listeners.InsetsListener;
import listeners.SpinnerPostRunnable;
import listeners.ImeBackListener;
import listeners.OverlayReceiver;
import listeners.DialogActionListener;
import listeners.TroubleshootingListener;
import listeners.SeekBarListener;
import listeners.EditorActionListener;
import listeners.ClickListener;
import listeners.FilterTextWatcher;

import components.BillingManager;
import components.ColorOptions;
import components.ColorAdapter;
import components.ColorClickListener;
import components.ColorLongClickListener;
import components.OpacitySeekBarListener;
import components.ColorDialogButtonListener;
import components.RootBrightnessClickListener;
import components.RootSeekBarListener;
import components.RootLockListener;
import components.RootKeyListener;
import components.RootState;

@SuppressWarnings("deprecation")
public class SettingsActivity extends Activity implements AdapterView.OnItemSelectedListener {

	/**
	 * It is created in onCreateOptionsMenu, so it stays null until the menu is built; the color
	 * menu action depends on that order.
	 */
	public ColorOptions colorOptions;

	public Drawable colorIcon;

	public BillingManager billing;

	public CheckBox colorCheckBox;

	public CheckBox statusbarCheckBox;

	public CheckBox brightnessCheckBox;

	public CheckBox blackoutCheckBox;

	public CheckBox capacitiveCheckBox;

	public Spinner leftSpinner;

	public Spinner rightSpinner;

	public Spinner extraSpinner;

	/**
	 * The dialog is kept so showProDialog can skip building another while one is still showing.
	 */
	public AlertDialog proDialog;

	public ToggleButton filterToggle;

	public SeekBar filterSeekBar;

	public BrightnessEditText filterPercent;

	/**
	 * The dialog is kept so onResume does not stack a second prompt on top of one already showing.
	 */
	public AlertDialog accessibilityDialog;

	/**
	 * These intents are created once in onCreate and reused for every broadcast of their action.
	 */
	public Intent brightnessIntent;

	public Intent tempBrightnessIntent;

	public Intent notificationIntent;

	public Intent windowParamsIntent;

	public Intent opacityIntent;

	/**
	 * Registered in onCreate for UI-state and color-toggle broadcasts and unregistered in
	 * onDestroy.
	 */
	public OverlayReceiver filterReceiver;

	public void showProDialog() {
		if (proDialog == null || !proDialog.isShowing()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.pro_title);
			dialogBuilder.setMessage(R.string.pro);
			dialogBuilder.setPositiveButton(R.string.go_pro, new DialogActionListener(this, 5));
			dialogBuilder.setNegativeButton(R.string.close, null);
			proDialog = dialogBuilder.create();
			proDialog.show();
		}
	}

	/**
	 * When isFree is true, the blackout and custom-button labels get the pro tag and the plain
	 * title is used. When false, the labels are plain and the pro title is restored.
	 */
	public void updateProLabels(boolean isFree) {
		TextView customNotificationButtons = findViewById(R.id.customNotificationButtons);
		if (isFree) {
			setTitle(getString(R.string.app_name));
			blackoutCheckBox.setText(getString(R.string.checkbox_blackout) + getString(R.string.pro_tag));
			customNotificationButtons.setText(getString(R.string.custom_notification_buttons) + getString(R.string.pro_tag));
		} else {
			setTitle(getString(R.string.app_name_pro));
			blackoutCheckBox.setText(getString(R.string.checkbox_blackout));
			customNotificationButtons.setText(getString(R.string.custom_notification_buttons));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			final View main = findViewById(R.id.main);
			main.setOnApplyWindowInsetsListener(new InsetsListener(main, 1));
		}
		// Defines widget variables and assigns intents
		brightnessIntent = new Intent("darker.UPDATE_BRIGHTNESS");
		tempBrightnessIntent = new Intent("darker.UPDATE_TEMP_BRIGHTNESS");
		notificationIntent = new Intent("darker.UPDATE_NOTIFICATION");
		windowParamsIntent = new Intent("darker.UPDATE_WINDOW_PARAMS");
		opacityIntent = new Intent("darker.UPDATE_OPACITY");
		filterToggle = findViewById(R.id.filterToggle);
		filterSeekBar = findViewById(R.id.filterSeekBar);
		filterPercent = findViewById(R.id.filterPercent);
		colorCheckBox = findViewById(R.id.colorCheckBox);
		statusbarCheckBox = findViewById(R.id.statusbarCheckBox);
		brightnessCheckBox = findViewById(R.id.brightnessCheckBox);
		blackoutCheckBox = findViewById(R.id.blackoutCheckBox);
		capacitiveCheckBox = findViewById(R.id.capacitiveCheckBox);
		leftSpinner = findViewById(R.id.left_spinner);
		rightSpinner = findViewById(R.id.right_spinner);
		extraSpinner = findViewById(R.id.extra_spinner);
		// Sets widget values, listeners, and listener intents
		filterToggle.setChecked(OverlayAccessibilityService.active != 0);
		filterToggle.setOnClickListener(new ClickListener(3, this));
		filterSeekBar.setMax(100);
		// FILTER_VALUE stores strength scaled by 255 per percent. The default 12750 gives 12750 /
		// 255 = 50, so the bar and the field both start at 50 of 100, and integer division drops
		// any remainder.
		filterSeekBar.setProgress(App.appPrefs.getInt("FILTER_VALUE", 12750) / 255);
		filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener(0, this));
		filterPercent.setText(Integer.toString(App.appPrefs.getInt("FILTER_VALUE", 12750) / 255));
		filterPercent.setOnClickListener(new ClickListener(4, this));
		filterPercent.setOnEditorActionListener(new EditorActionListener(this));
		filterPercent.setOnEditTextImeBackListener(new ImeBackListener(this));
		filterPercent.addTextChangedListener(new FilterTextWatcher(this));
		colorCheckBox.setChecked(App.appPrefs.getBoolean("COLOR_STATE", false));
		statusbarCheckBox.setChecked(App.appPrefs.getBoolean("STATUSBAR_STATE", false));
		brightnessCheckBox.setChecked(App.appPrefs.getBoolean("BRIGHTNESS_STATE", false));
		blackoutCheckBox.setChecked(App.appPrefs.getBoolean("BLACKOUT_STATE", false));
		capacitiveCheckBox.setChecked(App.appPrefs.getBoolean("CAPACITIVE_STATE", false));
		colorCheckBox.setOnClickListener(new ClickListener(5, this));
		statusbarCheckBox.setOnClickListener(new ClickListener(6, this));
		brightnessCheckBox.setOnClickListener(new ClickListener(0, this));
		blackoutCheckBox.setOnClickListener(new ClickListener(1, this));
		capacitiveCheckBox.setOnClickListener(new ClickListener(2, this));
		// Selections start from saved positions, with defaults 1, 0 and 19, and animate=false. The
		// posted runnables run on a later pass of the UI thread's message queue.
		leftSpinner.setSelection(App.appPrefs.getInt("LEFT_SPINNER_CHOICE", 1), false);
		rightSpinner.setSelection(App.appPrefs.getInt("RIGHT_SPINNER_CHOICE", 0), false);
		extraSpinner.setSelection(App.appPrefs.getInt("EXTRA_SPINNER_CHOICE", 19), false);
		leftSpinner.post(new SpinnerPostRunnable(this, 0));
		rightSpinner.post(new SpinnerPostRunnable(this, 1));
		extraSpinner.post(new SpinnerPostRunnable(this, 2));
		// Sets up billing client stuff
		billing = new BillingManager(this, new ImeBackListener(this));
		// A purchased PRO flag cancels any running trial flag.
		if (App.appPrefs.getBoolean("PRO", false)) {
			App.appPrefs.edit().putBoolean("TRY_PRO", false).apply();
		}
		// The counter grows on every creation. The trial offer appears only on the launch where it
		// equals exactly 45, and only for non-pro users whose T_TIME is still 0.
		App.appPrefs.edit().putInt("T_COUNT", App.appPrefs.getInt("T_COUNT", 0) + 1).apply();
		if (App.appPrefs.getInt("T_COUNT", 0) == 45 && !App.appPrefs.getBoolean("PRO", false) && App.appPrefs.getLong("T_TIME", 0) == 0) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.try_pro_title);
			dialogBuilder.setMessage(R.string.try_pro);
			dialogBuilder.setPositiveButton(R.string.ok, new DialogActionListener(this, 2));
			dialogBuilder.setNegativeButton(R.string.cancel, null);
			dialogBuilder.show();
		}
		// 1000*60*60*24*7 = 604,800,000 ms, which fits in an int. A trial older than seven days
		// from T_TIME sets CLEAR for onDestroy and offers to buy or revert.
		if (App.appPrefs.getBoolean("TRY_PRO", false) && System.currentTimeMillis() - App.appPrefs.getLong("T_TIME", 0) > (1000 * 60 * 60 * 24 * 7)) {
			App.appPrefs.edit().putBoolean("CLEAR", true).apply();
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.try_pro_ended_title);
			dialogBuilder.setMessage(R.string.try_pro_ended);
			dialogBuilder.setPositiveButton(R.string.go_pro, new DialogActionListener(this, 3));
			dialogBuilder.setNegativeButton(R.string.revert, new DialogActionListener(this, 4));
			dialogBuilder.show();
		}
		// Trial users also get the pro title here, but only a purchased PRO flag restores the
		// plain labels in onResume.
		if (App.appPrefs.getBoolean("PRO", false) || App.appPrefs.getBoolean("TRY_PRO", false)) {
			setTitle(getString(R.string.app_name_pro));
		} else {
			updateProLabels(true);
		}
		filterReceiver = new OverlayReceiver(this, 0);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("darker.UPDATE_UI_STATE");
		intentFilter.addAction("darker.TOGGLE_COLOR");
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
		registerReceiver(filterReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		// The troubleshooting button shows only for one manufacturer, matched without regard to
		// case, and only until HIDE_TROUBLESHOOTING is set.
		if (!App.appPrefs.getBoolean("HIDE_TROUBLESHOOTING", false) && "xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			Button troubleshootingButton = findViewById(R.id.troubleshooting_button);
			troubleshootingButton.setOnClickListener(new TroubleshootingListener(this, troubleshootingButton));
			troubleshootingButton.setVisibility(View.VISIBLE);
		}
		// Notification permission is asked for only from API 33, only while notifications are
		// disabled, and with request code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (!notificationManager.areNotificationsEnabled()) {
				requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
			}
		}
	}

	/**
	 * Fallback position for an adapter view whose id matches none of the three spinners.
	 */
	private static final int defaultChoice = 0;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_settings, menu);
		MenuItem colorMenuItem = menu.findItem(R.id.color_settings);
		MenuItem rootMenuItem = menu.findItem(R.id.root_settings);
		// The root entry is hidden unless ROOT is on, and PreferencesActivity turns ROOT back off
		// when it finds no brightness file.
		if (!App.defaultPrefs.getBoolean("ROOT", false)) {
			rootMenuItem.setVisible(false);
		}
		// Sets the color icon to the color of the selected color
		colorOptions = new ColorOptions(this);
		colorIcon = getResources().getDrawable(R.drawable.color);
		// SELECTED_COLOR is 1-based, so the default 10 picks index 9 of the color list. SRC_IN
		// tints the icon's shape with that color.
		colorIcon.setColorFilter(Color.parseColor(colorOptions.colors.get(App.appPrefs.getInt("SELECTED_COLOR", 10) - 1)), PorterDuff.Mode.SRC_IN);
		colorMenuItem.setIcon(colorIcon);
		return true;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(filterReceiver);
		// CLEAR marks an ended trial, and the trial flag is removed either way. For non-buyers,
		// the pro-only choices are also removed and automation, boot start and root are switched
		// off.
		if (App.appPrefs.getBoolean("CLEAR", false)) {
			App.appPrefs.edit().remove("TRY_PRO").apply();
			if (App.appPrefs.getBoolean("PRO", false)) {
				App.appPrefs.edit().remove("CLEAR").apply();
			} else {
				App.appPrefs.edit().remove("CLEAR").remove("BLACKOUT_STATE").remove("LEFT_SPINNER_CHOICE").remove("RIGHT_SPINNER_CHOICE").remove("EXTRA_SPINNER_CHOICE").remove("COLORS_LOADED").remove("SELECTED_COLOR").apply();
				App.defaultPrefs.edit().putBoolean("AUTO_ON", false).remove("START_TIME").putBoolean("AUTO_OFF", false).remove("STOP_TIME").putBoolean("START_AT_BOOT", false).putBoolean("ROOT", false).apply();
				// Rescheduling after the reset lets Automator see AUTO_ON and AUTO_OFF as false.
				Automator.scheduleAutoOn(this);
				Automator.scheduleAutoOff(this);
			}
		}
		billing.release();
		super.onDestroy();
	}

	@Override
	@SuppressWarnings("ResourceType")
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.settings:
				startActivity(new Intent(this, PreferencesActivity.class));
				return true;
			case R.id.color_settings: {
				ColorOptions options = colorOptions;
				// The listener is replaced on each open, while the dialog built below is kept in
				// options and shown again next time.
				options.listener = new ImeBackListener(this);
				// The color picker dialog is built once and reused
				if (options.dialog == null) {
					Context context = options.context;
					View colorView = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null);
					GridView colorsGrid = colorView.findViewById(R.id.colorsGridView);
					TextView colorStrengthText = colorView.findViewById(R.id.colorStrength);
					SeekBar opacityBar = colorView.findViewById(R.id.opacitySeekBar);
					colorsGrid.setAdapter(options.adapter = new ColorAdapter(options));
					colorsGrid.setOnItemClickListener(new ColorClickListener(options));
					colorsGrid.setOnItemLongClickListener(new ColorLongClickListener(options));
					// OPACITY_VALUE runs 0–9 on the bar and is shown one higher, so the default 4
					// reads as strength 5.
					int opacity = App.appPrefs.getInt("OPACITY_VALUE", 4);
					colorStrengthText.setText(context.getString(R.string.color_strength) + ": " + (opacity + 1));
					opacityBar.setMax(9);
					opacityBar.setProgress(opacity);
					opacityBar.setOnSeekBarChangeListener(new OpacitySeekBarListener(options, colorStrengthText));
					AlertDialog.Builder colorDialogBuilder = new AlertDialog.Builder(context);
					colorDialogBuilder.setTitle(context.getString(R.string.color_title));
					colorDialogBuilder.setView(colorView);
					colorDialogBuilder.setPositiveButton(R.string.add, new ColorDialogButtonListener(options, 0));
					colorDialogBuilder.setNegativeButton(R.string.close, null);
					options.dialog = colorDialogBuilder.create();
				}
				options.dialog.show();
				return true;
			}
			case R.id.root_settings:
				// A fresh RootState is shared by every listener of this dialog. Its brightness
				// stays -1 when the current value cannot be read.
				final RootState rootState = new RootState();
				rootState.brightness = -1;
				rootState.activity = this;
				View rootView = LayoutInflater.from(this).inflate(R.layout.dialog_root_brightness, null);
				final TextView rootBrightnessText = rootView.findViewById(R.id.rootBrightness);
				final TextView maxBrightnessText = rootView.findViewById(R.id.maxBrightnessLevel);
				final SeekBar rootBrightnessBar = rootView.findViewById(R.id.rootSeekBar);
				final CheckBox rootLockCheckBox = rootView.findViewById(R.id.lockCheckBox);
				try {
					// Runs cat on the MY_DIR path and parses the first line it prints. Any
					// failure, including no output or a non-numeric line, leaves -1.
					rootState.brightness = Integer.parseInt(new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec("cat " + App.defaultPrefs.getString("MY_DIR", "")).getInputStream()), 1024).readLine());
				} catch (Exception e) {
					rootState.brightness = -1;
				}
				rootBrightnessText.setText(String.valueOf(rootState.brightness));
				rootBrightnessBar.setProgress(rootState.brightness);
				DataOutputStream os = null;
				try {
					// A root shell is started each time the dialog opens. If that throws, os stays
					// null and the listeners below receive null.
					Process process = Runtime.getRuntime().exec("su");
					os = new DataOutputStream(process.getOutputStream());
				} catch (Exception e) {}
				maxBrightnessText.setText("/" + App.appPrefs.getInt("MAX_BRIGHTNESS", 255));
				maxBrightnessText.setOnClickListener(new RootBrightnessClickListener(rootState, rootBrightnessText, maxBrightnessText, rootBrightnessBar));
				// The bar's maximum comes from MAX_BRIGHTNESS, default 255, the same value shown
				// in the label.
				rootBrightnessBar.setMax(App.appPrefs.getInt("MAX_BRIGHTNESS", 255));
				rootBrightnessBar.setOnSeekBarChangeListener(new RootSeekBarListener(rootState, rootBrightnessBar, os, rootBrightnessText, rootLockCheckBox));
				// LOCK_STATE defaults to checked.
				rootLockCheckBox.setChecked(App.appPrefs.getBoolean("LOCK_STATE", true));
				rootLockCheckBox.setOnCheckedChangeListener(new RootLockListener(rootState, os));
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(R.string.root_title);
				dialogBuilder.setView(rootView);
				// The key listener gets the same state, shell stream, bar and checkbox as the
				// other listeners.
				dialogBuilder.setOnKeyListener(new RootKeyListener(rootState, os, rootBrightnessBar, rootLockCheckBox));
				dialogBuilder.setPositiveButton(R.string.close, null);
				dialogBuilder.show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	// Reverts spinner changes and shows pro dialog for non-pro users
	@Override
	public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
		// Trial users count as pro here, so only users with neither flag have their choice
		// reverted.
		if (!App.appPrefs.getBoolean("PRO", false) && !App.appPrefs.getBoolean("TRY_PRO", false)) {
			// The listener is detached so the programmatic reset below does not re-enter this
			// method.
			adapterView.setOnItemSelectedListener(null);
			int choice;
			switch(adapterView.getId()) {
				case R.id.left_spinner:
					choice = App.appPrefs.getInt("LEFT_SPINNER_CHOICE", 1);
					break;
				case R.id.right_spinner:
					choice = App.appPrefs.getInt("RIGHT_SPINNER_CHOICE", 0);
					break;
				case R.id.extra_spinner:
					choice = App.appPrefs.getInt("EXTRA_SPINNER_CHOICE", 19);
					break;
				default:
					choice = defaultChoice;
					break;
			}
			((Spinner) adapterView).setSelection(choice, false);
			// The pro dialog appears only when the user picked a different item than the saved
			// one. For example, saved 19 and picked 5 prompts, but a callback reporting 19 does
			// not.
			if (position != choice) {
				showProDialog();
			}
			// The runnable is queued on the spinner to run after this callback returns.
			adapterView.post(new SpinnerReselectRunnable(this, adapterView));
		} else {
			// All three positions are saved whichever spinner changed, then the notification is
			// asked to refresh.
			App.appPrefs.edit().putInt("LEFT_SPINNER_CHOICE", leftSpinner.getSelectedItemPosition()).apply();
			App.appPrefs.edit().putInt("RIGHT_SPINNER_CHOICE", rightSpinner.getSelectedItemPosition()).apply();
			App.appPrefs.edit().putInt("EXTRA_SPINNER_CHOICE", extraSpinner.getSelectedItemPosition()).apply();
			sendBroadcast(notificationIntent);
		}
	}

	@Override
	public void onNothingSelected(AdapterView adapterView) {}

	// Controls for volume buttons
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each volume key stops the filter by broadcast, unchecks the toggle and moves the
		// strength bar by one step. Returning true consumes the key, so the system volume does not
		// change.
		switch(keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				sendBroadcast(new Intent("darker.STOP"));
				filterToggle.setChecked(false);
				if (!filterToggle.isChecked()) {
					filterSeekBar.incrementProgressBy(-1);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				sendBroadcast(new Intent("darker.STOP"));
				filterToggle.setChecked(false);
				if (!filterToggle.isChecked()) {
					filterSeekBar.incrementProgressBy(1);
				}
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The field is refreshed from the bar, not from preferences, and the cursor is placed
		// after the last digit.
		filterPercent.setText(Integer.toString(filterSeekBar.getProgress()));
		filterPercent.setSelection(filterPercent.getText().length());
		if (App.appPrefs.getBoolean("PRO", false)) {
			setTitle(getString(R.string.app_name_pro));
			updateProLabels(false);
		}
		// While the accessibility service is off, a non-cancelable prompt appears on each resume
		// unless one is already showing.
		if (!AccessibilityChecker.isServiceEnabled(this)) {
			if (accessibilityDialog == null || !accessibilityDialog.isShowing()) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getString(R.string.enable_accessibility_title));
				dialogBuilder.setMessage(getString(R.string.enable_accessibility_message));
				dialogBuilder.setCancelable(false);
				dialogBuilder.setPositiveButton(R.string.agree, new DialogActionListener(this, 0));
				dialogBuilder.setNeutralButton(R.string.reject, new DialogActionListener(this, 1));
				accessibilityDialog = dialogBuilder.create();
				accessibilityDialog.show();
			}
		}
	}

}
