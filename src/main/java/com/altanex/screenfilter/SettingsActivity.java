/*
 * Settings screen for the screen filter. onCreate loads state from two SharedPreferences stores,
 * builds the controls and attaches listener objects that receive this activity, so they share its
 * fields, its editor and its prebuilt broadcast intents. The color, root-brightness and
 * custom-color dialogs are built on first use, cached in fields, and rebuilt after something sets
 * them to null. Pro features depend on the PRO flag, which a billing purchase or restore sets, or
 * on the TRY_PRO trial flag, which onCreate expires and onDestroy cleans up. The billing service
 * is bound in onCreate and onRestart and unbound in onStop, and the receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package com.altanex.screenfilter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.vending.billing.IInAppBillingService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SettingsActivity extends Activity 
				implements AdapterView.OnItemSelectedListener{
	
	/**
	 * filterPrefs ("FILTER_PREFS") holds filter, color, pro and trial state. defaultPrefs holds
	 * theme, root and scheduler settings.
	 */
	SharedPreferences filterPrefs, defaultPrefs;
	/**
	 * One editor is shared by every method and listener. Most puts commit at once, but onDestroy
	 * queues several removes on it before a single commit.
	 */
	SharedPreferences.Editor prefsEditor;
	/**
	 * Null until connected. purchasePro and restorePurchase treat null as no connection and show
	 * an error toast.
	 */
	IInAppBillingService billingService;
	ServiceConnection serviceConnection;
	BrightnessEditText filterPercentEdit;
	EditText maxBrightnessEditText;
	CheckBox colorCheckBox, statusbarCheckBox, brightnessCheckBox,
					blackoutCheckBox, capacitiveCheckBox;
	ToggleButton filterToggle;
	SeekBar filterSeekBar;
	AlertDialog rootDialog, colorDialog, customColorDialog, maxBrightnessDialog, proDialog;
	Spinner leftSpinner, rightSpinner, extraSpinner;
	
	Intent overlayServiceIntent;
	Intent preference_intent;
	Intent brightnessIntent;
	Intent tempBrightnessIntent;
	Intent rebuildButtonsIntent;
	Intent windowParamsIntent;
	Intent opacityIntent;
	Intent set20Intent;
	Intent ping_intent;
	
	TextView rootBrightnessText, maxBrightnessText, colorStrengthText;
	SeekBar rootSeekBar, opacitySeekBar;
	CheckBox lockCheckBox;
	/**
	 * Opened once when the root dialog is first built, and stays null if su cannot be started. The
	 * process is destroyed in onDestroy.
	 */
	DataOutputStream suOutput;
	Process process;
	int filterValue;
	int brightnessLevel, opacityValue, colorStrength;
	/**
	 * Shared HSV buffer that showCustomColorDialog fills and passes to the color picker by
	 * reference.
	 */
	float[] myHsv = new float[3];
	Drawable menuIcon;
	boolean addingNewColor;
	/**
	 * selectedColor holds the 1-based SELECTED_COLOR value, while selectedColorIndex is used
	 * directly as a colorList index.
	 */
	int selectedColor, selectedColorIndex;
	ColorListAdapter colorAdapter;
	ColorPicker customColorPicker;
	/**
	 * Color strings for Color.parseColor, loaded from and written back to the semicolon-joined
	 * COLORS preference.
	 */
	ArrayList<String> colorList = new ArrayList<String>(32);
	/**
	 * Registered in onCreate and unregistered in onDestroy. These calls must stay paired, because
	 * unregisterReceiver throws for a receiver that is not registered.
	 */
	private BroadcastReceiver broadcastReceiver = new SettingsReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		// Before Lollipop, the action bar gets a dark gray background and no home icon.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.DKGRAY)); }
		
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		filterPrefs = getSharedPreferences("FILTER_PREFS", MODE_PRIVATE);
		prefsEditor = filterPrefs.edit();
		
		bindBillingService();
		buildProDialog();
		
		// A bought license always takes precedence over a trial, so any leftover trial flag is
		// cleared.
		if (filterPrefs.getBoolean("PRO", false)){
			prefsEditor.putBoolean("TRY_PRO", false).commit();
		}
		// Counts activity creations. The trial offer appears only on exactly the 45th, and only if
		// nothing was bought and no trial start time was ever stored, so it is offered at most
		// once.
		int temp_count = filterPrefs.getInt("T_COUNT", 0) + 1;
		prefsEditor.putInt("T_COUNT", temp_count).commit();
		if (temp_count == 45 && !filterPrefs.getBoolean("PRO", false)
			&& filterPrefs.getLong("T_TIME", 0) == 0){
			showTryProDialog();
		}
		
		// The expiry check here only sets CLEAR. The reset runs in onDestroy, so trial features
		// stay usable for the rest of this session.
		if (filterPrefs.getBoolean("TRY_PRO", false)){
			long start_time = filterPrefs.getLong("T_TIME", 0);
			long current_time = System.currentTimeMillis();
			// the trial lasts seven days
			if (current_time - start_time > 604800000){
				//remove "TRY_PRO = true" as well as reverting
				//back to default settings in scheduler and UI
				prefsEditor.putBoolean("CLEAR", true).commit();
				showTryProEndedDialog();
			}
		}
		
		if (!filterPrefs.getBoolean("WELCOME_SHOWN", false)){
			AlertDialog.Builder welcomeBuilder = new AlertDialog.Builder(this);
			welcomeBuilder.setTitle(getString(R.string.welcome_title));
			welcomeBuilder.setMessage(getString(R.string.welcome));
			welcomeBuilder.setPositiveButton(R.string.ok, null);
			welcomeBuilder.create().show();
			prefsEditor.putBoolean("WELCOME_SHOWN", true).commit();
		}
		
		// Restores the custom color list. saveColors writes an empty list as ";", and split turns
		// that back into no entries because Java's split drops trailing empty strings.
		String[] colors = filterPrefs.getString("COLORS", "").split(";");
		for (int i = 0; i < colors.length; i++){
			colorList.add(colors[i]);
		}
		
		filterToggle = (ToggleButton)findViewById(R.id.filterToggle);
		filterSeekBar = (SeekBar)findViewById(R.id.filterSeekBar);
		filterPercentEdit = (BrightnessEditText)findViewById(R.id.filterPercent);
		colorCheckBox = (CheckBox)findViewById(R.id.colorCheckBox);
		statusbarCheckBox = (CheckBox)findViewById(R.id.statusbarCheckBox);
		brightnessCheckBox = (CheckBox)findViewById(R.id.brightnessCheckBox);
		blackoutCheckBox = (CheckBox)findViewById(R.id.blackoutCheckBox);
		capacitiveCheckBox = (CheckBox) findViewById(R.id.capacitiveCheckBox);
		
		// The default theme depends on the platform: holo is assumed on Lollipop and later, so
		// older devices get the legacy skin unless the user chose otherwise.
		boolean holoTheme = defaultPrefs.getBoolean("HOLO_THEME", 
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		if (!holoTheme){
			applyLegacyTheme();
		}
		
		// Users without pro or a trial get the pro tag on locked features through
		// updateProTitles(true).
		if (filterPrefs.getBoolean("PRO", false)
			|| filterPrefs.getBoolean("TRY_PRO", false)){
			setTitle(getString(R.string.app_name_pro));
		} else {
			updateProTitles(true);
		}
		
		// The stored FILTER_VALUE is divided by 255 to get the percentage shown. The default 12750
		// gives 50, which fits the 0..100 range the seek bar gets below.
		filterPercentEdit.setText(Integer.toString(filterPrefs.getInt("FILTER_VALUE", 12750)/255));
		filterPercentEdit.setOnClickListener(new EditTextSelectListener(this));
		filterPercentEdit.setOnEditorActionListener(new BrightnessEditorActionListener(this));
		filterPercentEdit.setOnEditTextImeBackListener(new BrightnessFocusLostHandler(this));
		filterPercentEdit.addTextChangedListener(new BrightnessTextWatcher(this));
		colorCheckBox.setChecked(filterPrefs.getBoolean("COLOR_STATE", false));
		statusbarCheckBox.setChecked(filterPrefs.getBoolean("STATUSBAR_STATE", false));
		brightnessCheckBox.setChecked(filterPrefs.getBoolean("BRIGHTNESS_STATE", false));
		blackoutCheckBox.setChecked(filterPrefs.getBoolean("BLACKOUT_STATE", false));
		capacitiveCheckBox.setChecked(filterPrefs.getBoolean("CAPACITIVE_STATE", false));
		
		leftSpinner = (Spinner) findViewById(R.id.left_spinner);
		rightSpinner = (Spinner) findViewById(R.id.right_spinner);
		extraSpinner = (Spinner) findViewById(R.id.extra_spinner);
		// These defaults (1, 0, 19) must match those in onItemSelected, which restores the same
		// stored choices for users without pro.
		leftSpinner.setSelection(filterPrefs.getInt("LEFT_SPINNER_CHOICE", 1));
		rightSpinner.setSelection(filterPrefs.getInt("RIGHT_SPINNER_CHOICE", 0));
		extraSpinner.setSelection(filterPrefs.getInt("EXTRA_SPINNER_CHOICE", 19));
		leftSpinner.setOnItemSelectedListener(this);
		rightSpinner.setOnItemSelectedListener(this);
		extraSpinner.setOnItemSelectedListener(this);
		
		// Built once and reused by the listeners and lifecycle methods. Apart from the service
		// intent and the preferences intent, each carries only a darker.* broadcast action.
		overlayServiceIntent = new Intent(SettingsActivity.this, OverlayService.class);
		preference_intent = new Intent(SettingsActivity.this, Preferences.class);
		brightnessIntent = new Intent("darker.UPDATE_BRIGHTNESS");
		tempBrightnessIntent = new Intent("darker.UPDATE_TEMP_BRIGHTNESS");
		rebuildButtonsIntent = new Intent("darker.REBUILD_BUTTONS");
		windowParamsIntent = new Intent("darker.UPDATE_WINDOW_PARAMS");
        opacityIntent = new Intent("darker.UPDATE_OPACITY");
        set20Intent = new Intent("darker.SET_20");
        ping_intent = new Intent("darker.PING_SERVICE");
		
		IntentFilter intentFilter = new IntentFilter("darker.SERVICE_STARTED");
		intentFilter.addAction("darker.SERVICE_STOPPED");
		intentFilter.addAction("darker.TOGGLE_COLOR");
		registerReceiver(broadcastReceiver, intentFilter);
		
		// Each listener object receives this activity and works through its fields, such as
		// filterSeekBar, filterPrefs and the intents above.
		filterToggle.setOnClickListener(new ServiceToggleListener(this));
		filterSeekBar.setMax(100);
		filterSeekBar.setProgress(filterPrefs.getInt("FILTER_VALUE", 12750)/255);
		filterSeekBar.setOnSeekBarChangeListener(new BrightnessSeekBarListener(this));
		
		colorCheckBox.setOnClickListener(new ColorStateListener(this));
		statusbarCheckBox.setOnClickListener(new StatusBarStateListener(this));
		brightnessCheckBox.setOnClickListener(new BrightnessCheckListener(this));
		
		blackoutCheckBox.setOnClickListener(new BlackoutClickListener(this));
		capacitiveCheckBox.setOnClickListener(new CapacitiveClickListener(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		MenuItem color_settings = menu.findItem(R.id.color_settings);
		MenuItem root_settings = menu.findItem(R.id.root_settings);
		// The root menu entry is visible only when the ROOT preference is true.
		if (!defaultPrefs.getBoolean("ROOT", false)){
			root_settings.setVisible(false);
		}
		
		// The color icon is tinted with the selected color using SRC_IN, which keeps the icon's
		// shape and replaces its color. SELECTED_COLOR is 1-based, so the default 10 reads
		// colorList index 9.
		menuIcon = getResources().getDrawable(R.drawable.color);
		menuIcon.setColorFilter(Color.parseColor(colorList.get(
			filterPrefs.getInt("SELECTED_COLOR", 10) - 1)), PorterDuff.Mode.SRC_IN);
		color_settings.setIcon(menuIcon);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case R.id.color_settings:
				showColorDialog();
				return true;
			case R.id.root_settings:
				showRootDialog();
				return true;
			case R.id.scheduler_settings:
				// Request code 1 marks the scheduler preferences, and onActivityResult handles its
				// result codes.
				this.startActivityForResult(preference_intent, 1);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Builds the root brightness dialog once and caches it. Later calls only re-read the current
	 * brightness before showing it.
	 */
	public void showRootDialog(){
		if (rootDialog == null){
			AlertDialog.Builder adb = new AlertDialog.Builder(SettingsActivity.this);
			
			adb.setTitle(getString(R.string.root_title));
			LayoutInflater adbInflater = getLayoutInflater();
			View customView = adbInflater.inflate(R.layout.root_layout, null);
			adb.setView(customView);
			
			maxBrightnessText = (TextView) customView.findViewById(R.id.maxBrightnessLevel);
			rootBrightnessText = (TextView) customView.findViewById(R.id.rootBrightness);
			rootSeekBar = (SeekBar) customView.findViewById(R.id.rootSeekBar);
			// The seek bar range comes from MAX_BRIGHTNESS (default 255), and the same number is
			// shown after a slash, for example "/255".
			rootSeekBar.setMax(filterPrefs.getInt("MAX_BRIGHTNESS", 255));
			maxBrightnessText.setText("/" + Integer.toString(filterPrefs.getInt("MAX_BRIGHTNESS", 255)));
			lockCheckBox = (CheckBox) customView.findViewById(R.id.lockCheckBox);
			lockCheckBox.setChecked(filterPrefs.getBoolean("LOCK_STATE", true));
			
			boolean holoTheme = defaultPrefs.getBoolean("HOLO_THEME", false);
			if (!holoTheme){
				rootSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_progress));
				rootSeekBar.setThumb(getResources().getDrawable(R.drawable.scrubber_control_selector));
				lockCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.btn_check));
			}
			
			// This must come after the views above are assigned, because readRootBrightness writes
			// into rootSeekBar and rootBrightnessText.
			readRootBrightness();
			
			adb.setOnKeyListener(new VolumeKeyListener(this));
			
			try {
				// One su shell is started per dialog build and its input stream is kept in
				// suOutput. If su cannot run, the exception is swallowed and suOutput stays null.
				process = Runtime.getRuntime().exec("su");
				suOutput = new DataOutputStream(process.getOutputStream());
			} catch (Exception e){}
		
			rootSeekBar.setOnSeekBarChangeListener(new RootSeekBarListener(this));
			lockCheckBox.setOnClickListener(new LockClickListener(this));
			maxBrightnessText.setOnClickListener(new MaxBrightnessClickListener(this));
			
			// Close only dismisses, so the cached dialog keeps its views and listeners for the
			// next show.
			adb.setPositiveButton(R.string.close, null);
			rootDialog = adb.create();
		} else {
			readRootBrightness();
		}
		rootDialog.show();
	}
	
	/**
	 * Opens the cached custom color dialog, either to add a color (add is true) or to edit the
	 * colorList entry at selectedColorIndex.
	 */
	public void showCustomColorDialog(boolean add){
		addingNewColor = add;
		if (customColorDialog == null){
			AlertDialog.Builder adb = new AlertDialog.Builder(SettingsActivity.this);
			
			LayoutInflater adbInflater = getLayoutInflater();
			View customView = adbInflater.inflate(R.layout.custom_color_picker, null);
			customColorPicker = (ColorPicker) customView.findViewById(R.id.customColorPicker);
			
			// The title is fixed when the dialog is built. updateProTitles(false) drops the cached
			// dialog, so a later build gets the title without the pro tag.
			if (filterPrefs.getBoolean("PRO", false)
				|| filterPrefs.getBoolean("TRY_PRO", false)){
				adb.setTitle(getString(R.string.custom_color_title));
			} else {
				adb.setTitle(getString(R.string.custom_color_title) + getString(R.string.pro_tag));
			}
			adb.setView(customView);
			
			adb.setPositiveButton(R.string.ok, new ColorAddConfirmListener(this));
			adb.setNeutralButton(R.string.delete, new ColorRemoveConfirmListener(this));
			adb.setNegativeButton(R.string.cancel, new DismissDialogListener(this));
			customColorDialog = adb.create();
		}
		// The HSV buffer is reset on every show: white for a new color, otherwise the current
		// value of the selected entry.
		if (addingNewColor){
			Color.colorToHSV(Color.parseColor("#ffffffff"), myHsv);
		}
		else {
			Color.colorToHSV(Color.parseColor(colorList.get(selectedColorIndex)), myHsv);
		}
		customColorPicker.hsv = myHsv;
		customColorDialog.show();
		// getButton returns the buttons only after show(), so this must follow it. Delete is
		// enabled only when editing an existing color while more than one color remains, so this
		// dialog can never empty the list.
		if (!addingNewColor && colorList.size() != 1){
			customColorDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
		} else {
			customColorDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
		}
	}
	
	/**
	 * With disable true, pro-only features are marked with the pro tag. With false, the tags are
	 * removed and the cached custom color dialog is dropped so it is rebuilt with an untagged
	 * title.
	 */
	public void updateProTitles(boolean disable){
		TextView button = (TextView) findViewById(R.id.customNotificationButtons);
		if (disable){
			setTitle(getString(R.string.app_name));
			blackoutCheckBox.setText(getString(R.string.checkbox_blackout) + getString(R.string.pro_tag));
			button.setText(getString(R.string.custom_notification_buttons) + getString(R.string.pro_tag));
		} else {
			setTitle(getString(R.string.app_name_pro));
			blackoutCheckBox.setText(getString(R.string.checkbox_blackout));
			button.setText(getString(R.string.custom_notification_buttons));
			customColorDialog = null;
		}
	}
	
	/**
	 * Runs cat on the path stored in MY_DIR and parses the first line as an integer. On any
	 * failure brightnessLevel becomes -1 and the views keep their old values.
	 */
	public void readRootBrightness(){
		try {
			Process cat = Runtime.getRuntime().exec("cat " + defaultPrefs.getString("MY_DIR", ""));
			BufferedReader br = new BufferedReader(
							new InputStreamReader(cat.getInputStream()), 100);
			brightnessLevel = Integer.parseInt(br.readLine());
			cat.destroy();
			
			rootSeekBar.setProgress(brightnessLevel);
			rootBrightnessText.setText(Integer.toString(brightnessLevel));
			
		} catch (Exception e){
			brightnessLevel = -1;
		}
	}
	
	/**
	 * Builds the color dialog once. Opacity, strength and the selected color are read from
	 * preferences only at build time, and later shows reuse the cached dialog.
	 */
	public void showColorDialog(){
		if (colorDialog == null){
			AlertDialog.Builder adb = new AlertDialog.Builder(SettingsActivity.this);
			
			LayoutInflater adbInflater = getLayoutInflater();
			View customView = adbInflater.inflate(R.layout.color_picker, null);
			adb.setTitle(getString(R.string.color_title));
			adb.setView(customView);
			colorStrengthText = (TextView) customView.findViewById(R.id.colorStrength);
			opacityValue = filterPrefs.getInt("OPACITY_VALUE", 4);
			// The strength shown is the stored opacity plus one: the 0..9 seek range appears as
			// 1..10, and the default 4 appears as 5.
			colorStrength = opacityValue + 1;
			colorStrengthText.setText(getString(R.string.color_strength) 
									+ ": " + colorStrength);
			opacitySeekBar = (SeekBar) customView.findViewById(R.id.opacitySeekBar);
			GridView colorGridView = (GridView) customView.findViewById(R.id.colorsGridView);
			selectedColor = filterPrefs.getInt("SELECTED_COLOR", 10);
			colorAdapter = new ColorListAdapter(this);
			colorGridView.setAdapter(colorAdapter);
			colorGridView.setOnItemClickListener(new ColorItemClickListener(this));
			colorGridView.setOnItemLongClickListener(new ColorItemLongClickListener(this));
			
			boolean holoTheme = defaultPrefs.getBoolean("HOLO_THEME", false);
			if (!holoTheme){
				opacitySeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_progress));
				opacitySeekBar.setThumb(getResources().getDrawable(R.drawable.scrubber_control_selector));
			}
			
			// The maximum of 9 must match the +1 offset used for colorStrength above.
			opacitySeekBar.setMax(9);
			opacitySeekBar.setProgress(filterPrefs.getInt("OPACITY_VALUE", 4));
			opacitySeekBar.setOnSeekBarChangeListener(new OpacitySeekBarListener(this));

			adb.setPositiveButton(R.string.add, new DialogOkListener(this));
			adb.setNegativeButton(R.string.close, null);
			colorDialog = adb.create();
		}
		colorDialog.show();
	}
	
	/**
	 * Joins colorList with semicolons. For example, ["#ff0000", "#00ff00"] becomes
	 * "#ff0000;#00ff00", and an empty list is written as ";".
	 */
	public void saveColors(){
		String colors;
		if (colorList.isEmpty()){
			colors = ";";
		} else {
			colors = colorList.get(0);
			for (int i = 1; i < colorList.size(); i++){
				colors += ";" + colorList.get(i);
			}
		}
		prefsEditor.putString("COLORS", colors).commit();
	}
	
	public void showQuickTip(){
		AlertDialog.Builder adb = new AlertDialog
						.Builder(SettingsActivity.this);
		adb.setTitle(getString(R.string.quicktip_title));
		adb.setMessage(getString(R.string.quicktip));
		adb.setPositiveButton(R.string.ok, null);
		adb.create().show();
	}
	
	/**
	 * Shown at most once from onCreate. TrialUnlockListener handles the OK button.
	 */
	public void showTryProDialog(){
		AlertDialog.Builder adb = new AlertDialog
							.Builder(SettingsActivity.this);
		adb.setTitle(getString(R.string.try_pro_title));
		adb.setMessage(getString(R.string.try_pro));
		adb.setPositiveButton(R.string.ok, new TrialUnlockListener(this));
		adb.setNegativeButton(R.string.cancel, null);
		adb.create().show();
	}
	
	/**
	 * Shown in the session where the trial is found to have expired. Separately from these
	 * buttons, onDestroy reverts settings through the CLEAR flag unless PRO is set by then.
	 */
	public void showTryProEndedDialog(){
		AlertDialog.Builder adb = new AlertDialog
							.Builder(SettingsActivity.this);
		adb.setTitle(getString(R.string.try_pro_ended_title));
		adb.setMessage(getString(R.string.try_pro_ended));
		adb.setPositiveButton(R.string.go_pro, new ProDialogCancelListener(this));
		adb.setNegativeButton(R.string.revert, new TrialEndListener(this));
		adb.create().show();
	}
	
	/**
	 * Requests a buy intent for the proupgrade item with billing API version 3. Response code 7 is
	 * handled like a valid license and sets PRO at once. Otherwise the returned PendingIntent is
	 * launched with request code 1001, which onActivityResult handles. Any exception leaves the
	 * state unchanged with no message.
	 */
	public void purchasePro(){
        if (billingService != null){
            try {
                Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(),
                        "proupgrade", "inapp", "payload");
                final int resultCode = buyIntentBundle.getInt("RESPONSE_CODE");
                if (resultCode == 7){
                    prefsEditor.putBoolean("PRO", true).commit();
                    updateProTitles(false);
                    Toast.makeText(this, getString(R.string.license_valid),
                            			Toast.LENGTH_SHORT).show();
                } else {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                    							1001, new Intent(), 0, 0, 0);
                }
            } catch (Exception e){}
		} else {
            Toast.makeText(this, getString(R.string.connection_error),
                            			Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent intent){
		// Request code 1 comes from the scheduler preferences: result 10 or 2 restarts this
		// activity by finishing and relaunching its own intent, and 5 applies the legacy skin in
		// place. Request code 1001 is the purchase flow, where -1 is Activity.RESULT_OK.
		switch (requestCode){
			case 1:
				if (resultCode == 10 || resultCode == 2){
					intent = getIntent();
					finish();
		       		startActivity(intent);
				}
				if (resultCode == 5){
					applyLegacyTheme();
				}
				break;
			case 1001:
				
				if (resultCode == -1){
					prefsEditor.putBoolean("PRO", true).commit();
					updateProTitles(false);
					Toast.makeText(this, getString(R.string.thanks),
                            			Toast.LENGTH_SHORT).show();
				} else if (resultCode == 7){
					prefsEditor.putBoolean("PRO", true).commit();
					updateProTitles(false);
					Toast.makeText(this, getString(R.string.license_valid),
							Toast.LENGTH_SHORT).show();
				}
                break;
		}
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		// Together with onCreate, this pairs with unbindService in onStop, so the billing service
		// is bound again whenever the activity comes back from the stopped state.
		bindBillingService();
	}
	
	public void bindBillingService(){
		// billingService is cleared and a fresh connection object is made on each bind, so onStop
		// always unbinds the latest connection.
		billingService = null;
		serviceConnection = new BillingServiceConnection(this);
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The bind intent names the com.android.vending package, because Android does not accept
		// implicit service intents from Lollipop on.
		serviceIntent.setPackage("com.android.vending");
		this.bindService(serviceIntent, serviceConnection,
						Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Asks billing for the owned in-app items. Only RESPONSE_CODE 0 is accepted, and PRO is set if
	 * proupgrade is in the list. If getPurchases throws, purchases stays null and nothing changes.
	 */
	public void restorePurchase(){
		Bundle purchases = null;
		if (billingService != null){
			try {
				purchases = billingService.getPurchases(3, getPackageName(), "inapp", null);
			} catch (Exception e){}
			if (purchases != null && purchases.getInt("RESPONSE_CODE") == 0){
				ArrayList<String> ownedSkus = purchases
						.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				if (!ownedSkus.isEmpty()){
					for (String sku : ownedSkus){
						if (sku.equals("proupgrade")){
							prefsEditor.putBoolean("PRO", true).commit();
							updateProTitles(false);
						}
					}
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.connection_error),
                            			Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Built once from onCreate, so onItemSelected can check isShowing and avoid stacking copies of
	 * the dialog.
	 */
	public void buildProDialog(){
		AlertDialog.Builder adb = new AlertDialog
					.Builder(SettingsActivity.this);
		adb.setTitle(getString(R.string.pro_title));
		adb.setMessage(getString(R.string.pro));
		adb.setPositiveButton(R.string.go_pro, new DismissAndRefreshListener(this));
		adb.setNegativeButton(R.string.close, null);
		proDialog = adb.create();
	}
	
	/**
	 * Swaps the standard widgets for the app's own drawables and drops the cached dialogs so they
	 * are rebuilt with the legacy drawables on their next show. The views from onCreate must
	 * already be bound.
	 */
	public void applyLegacyTheme(){
		filterToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_toggle_holo_dark));
		filterSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.scrubber_progress));
		filterSeekBar.setThumb(getResources().getDrawable(R.drawable.scrubber_control_selector));
		colorCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.btn_check));
		statusbarCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.btn_check));
		brightnessCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.btn_check));
		blackoutCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.btn_check));
		capacitiveCheckBox.setButtonDrawable(getResources().getDrawable(R.drawable.btn_check));
		rootDialog = null;
		colorDialog = null;
		customColorDialog = null;
		maxBrightnessDialog = null;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		sendBroadcast(ping_intent);
		// The text field is resynced from the seek bar on every resume, which discards unconfirmed
		// typing. The cursor is then placed after the last digit.
		filterPercentEdit.setText(Integer.toString(filterSeekBar.getProgress()));
		filterPercentEdit.setSelection(filterPercentEdit.getText().length());
	}
	
	/**
	 * Without pro or a trial, any change is undone. The listener is removed while the stored
	 * choice is restored so that setSelection does not re-enter here, and it is put back at the
	 * end. The pro dialog appears only when the chosen position differs, so the first callback
	 * after layout, which reports the restored position, shows nothing.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id){
		if (!filterPrefs.getBoolean("PRO", false)
			&& !filterPrefs.getBoolean("TRY_PRO", false)){
			parent.setOnItemSelectedListener(null);
			int selection = 0;
			switch(parent.getId()){
				case R.id.left_spinner:
					selection = filterPrefs.getInt("LEFT_SPINNER_CHOICE", 1);
					break;
				case R.id.right_spinner:
					selection = filterPrefs.getInt("RIGHT_SPINNER_CHOICE", 0);
					break;
				case R.id.extra_spinner:
					selection = filterPrefs.getInt("EXTRA_SPINNER_CHOICE", 19);
					break;
			}
			((Spinner) parent).setSelection(selection, false);
			if (pos != selection){
				if (!proDialog.isShowing()){
					proDialog.show();
				}
			}
			parent.setOnItemSelectedListener(this);
		} else {
			// With pro or a trial, all three positions are saved rather than just the changed one,
			// and the rebuild broadcast follows.
			final int left = leftSpinner.getSelectedItemPosition();
			final int right = rightSpinner.getSelectedItemPosition();
			final int extra = extraSpinner.getSelectedItemPosition();
			prefsEditor.putInt("LEFT_SPINNER_CHOICE", left).commit();
			prefsEditor.putInt("RIGHT_SPINNER_CHOICE", right).commit();
			prefsEditor.putInt("EXTRA_SPINNER_CHOICE", extra).commit();
			sendBroadcast(rebuildButtonsIntent);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent){}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Volume keys are consumed here. When the toggle is unchecked, the filter moves by one
		// percent. In every case the overlay service is stopped and the toggle unchecked. Other
		// keys take the default path.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){
			if (!filterToggle.isChecked()){
				filterSeekBar.incrementProgressBy(1);
			}
			stopService(overlayServiceIntent);
			filterToggle.setChecked(false);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			if (!filterToggle.isChecked()){
				filterSeekBar.incrementProgressBy(-1);
			}
			stopService(overlayServiceIntent);
			filterToggle.setChecked(false);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public void onStop(){
		// serviceConnection is set in onCreate and never cleared, so this unbinds the connection
		// from the latest bind.
		if (serviceConnection != null){
			unbindService(serviceConnection);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy(){
		unregisterReceiver(broadcastReceiver);
		// Ends the su shell started by showRootDialog, if one was started.
		if (process != null){
			process.destroy();
		}
		// onCreate sets CLEAR when the trial has run out. TRY_PRO is always removed here. A buyer
		// keeps every setting, while everyone else loses the pro-only ones.
		if (filterPrefs.getBoolean("CLEAR", false)){
			prefsEditor.remove("TRY_PRO").commit();
			if (filterPrefs.getBoolean("PRO", false)){
				prefsEditor.remove("CLEAR").commit();
			} else {
				//remove settings
				prefsEditor.remove("CLEAR");
				prefsEditor.remove("BLACKOUT_STATE");
				prefsEditor.remove("LEFT_SPINNER_CHOICE");
				prefsEditor.remove("RIGHT_SPINNER_CHOICE");
				prefsEditor.remove("EXTRA_SPINNER_CHOICE");
				prefsEditor.remove("SELECTED_COLOR");
				prefsEditor.remove("COLORS_LOADED").commit();
				//remove scheduler settings
				SharedPreferences.Editor editor2 = defaultPrefs.edit();
				editor2.putBoolean("AUTO_ON", false);
				editor2.remove("START_TIME");
				editor2.putBoolean("AUTO_OFF", false);
				editor2.remove("STOP_TIME");
				editor2.putBoolean("START_AT_BOOT", false);
				editor2.putBoolean("NAVBAR", false);
				editor2.putBoolean("ROOT", false).commit();
				//cancel all pending alarms
				Intent start = new Intent(this, OverlayService.class);
				Intent stop = new Intent("darker.STOP");
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// AlarmManager.cancel removes alarms whose PendingIntent matches these: the same
				// target, action and request code 0.
				am.cancel(PendingIntent.getService(this, 0, start, 0));
				am.cancel(PendingIntent.getBroadcast(this, 0, stop, 0));
			}
		}
		super.onDestroy();
	}
}
