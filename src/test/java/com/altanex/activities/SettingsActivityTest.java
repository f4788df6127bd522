/*
 * Robolectric tests drive the settings screen from start to finish: each test builds a
 * SettingsActivity, acts on its widgets, dialogs and menu items, and checks the results in
 * App.appPrefs, App.defaultPrefs, the broadcasts recorded on the application, toasts and started
 * activities. Dialogs are found through ShadowDialog's list of shown dialogs, and every click
 * helper idles the main looper afterwards so that posted work and broadcasts finish before an
 * assertion runs. Pro-only features are checked twice, first with no pro and then after
 * acceptTrial. acceptTrial starts a second screen, yet the first one sees the trial, so pro state
 * is read when a widget is used. The Store class answers the billing bind only after bind() is
 * called.
 */
package com.altanex.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altanex.App;
import com.altanex.screenfilter.R;
import com.altanex.services.OverlayAccessibilityService;
import com.altanex.views.ColorPicker;
import com.android.vending.billing.IInAppBillingService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/** The test's own store: owns nothing, and answers a purchase with buyCode (7: already owned). */
	public static class Store extends IInAppBillingService.Unpaid {
		/**
		 * The default code 3 makes a purchase grant nothing. goProGrantsOnlyWhatTheStoreReports
		 * later sets it to 7 on the same bound instance, so the next purchase attempt gets the new
		 * answer.
		 */
		public int buyCode = 3;

		/**
		 * The bundle carries only RESPONSE_CODE and the arguments are ignored, so the outcome
		 * depends on buyCode alone.
		 */
		@Override
		public Bundle getBuyIntent(int v, String p, String s, String t, String d) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", buyCode);
			return b;
		}

		/**
		 * Registers this object as the binder that Robolectric hands back when the application
		 * binds to the vending billing intent. The action and package must match what the screen
		 * sends. Screens started before this call get no service, which is how
		 * goProGrantsOnlyWhatTheStoreReports reaches its connection error.
		 */
		public void bind() {
			Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), this);
		}
	}

	/**
	 * All shadows and broadcast records hang off this one application, so sent() sees broadcasts
	 * from every screen and service that a test creates.
	 */
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * OverlayAccessibilityService.active is static, and filterToggleBarAndPercentField sets it to
	 * 2. Resetting it before each test means every test starts from the service-off value.
	 */
	@Before
	public void setUp() {OverlayAccessibilityService.active = 0;}

	/**
	 * setup() runs create, start, postCreate, resume and visible in that order, so any dialog the
	 * screen opens while starting is already showing when this returns.
	 */
	SettingsActivity start() {return Robolectric.buildActivity(SettingsActivity.class).setup().get();}

	/**
	 * Runs every task queued on the paused main looper. Broadcasts and posted UI updates are
	 * delivered only at this point.
	 */
	static void idle() {shadowOf(Looper.getMainLooper()).idle();}

	/** The trial as a user gets it: accepted when the screen offers it on its 45th start. */
	void acceptTrial() {
		// With the stored count at 44, this start is the 45th and shows the offer, which the
		// positive button accepts. The screen started here stays open next to any screen the
		// caller already holds.
		App.appPrefs.edit().putInt("T_COUNT", 44).apply();
		start();
		click(dialog(R.string.try_pro_title), AlertDialog.BUTTON_POSITIVE);
	}

	static String text(TextView view) {return view.getText().toString();}

	/**
	 * Idles first so that queued broadcasts are recorded. It then searches every broadcast sent
	 * since the test began, not only new ones, so an action sent earlier in the same test still
	 * counts.
	 */
	boolean sent(String action) {
		idle();
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/**
	 * Matches on title text and showing state, so dismissed dialogs and dialogs with other titles
	 * are skipped. Every shown dialog is cast to AlertDialog before its title is read. It returns
	 * null when nothing matches, which tests use to prove that an offer or consent dialog did not
	 * appear.
	 */
	static AlertDialog dialog(int title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && RuntimeEnvironment.getApplication().getString(title).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return (AlertDialog) d;
		}
		return null;
	}

	/**
	 * Clicks the button view so that the dialog's own listener and dismissal run, then idles so
	 * anything they post or broadcast lands before the caller asserts.
	 */
	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	/**
	 * The toggle sends START_INTERNAL and then STOP. The screen re-reads
	 * OverlayAccessibilityService.active when it receives UPDATE_UI_STATE. Values from both the
	 * bar and the field are stored in FILTER_VALUE as percent times 255.
	 */
	@Test
	public void filterToggleBarAndPercentField() {
		SettingsActivity a = start();
		a.filterToggle.performClick();
		assertTrue(sent("darker.START_INTERNAL"));
		a.filterToggle.performClick();
		assertTrue(sent("darker.STOP"));
		// After the second click turned the toggle off, only the static value together with the
		// refresh broadcast checks it again.
		OverlayAccessibilityService.active = 2;
		app.sendBroadcast(new Intent("darker.UPDATE_UI_STATE"));
		idle();
		assertTrue(a.filterToggle.isChecked());

		// Progress 5 is below the floor of 20 that holds without blackout, so 20 × 255 = 5100 is
		// stored and UPDATE_BRIGHTNESS is sent.
		a.filterSeekBar.setProgress(5);
		assertEquals(20 * 255, App.appPrefs.getInt("FILTER_VALUE", 0));
		assertTrue(sent("darker.UPDATE_BRIGHTNESS"));
		a.filterPercent.setText("35");
		// Typed text is stored only on the done action, so 35 gives 35 × 255 = 8925.
		a.filterPercent.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(35 * 255, App.appPrefs.getInt("FILTER_VALUE", 0));
		a.filterPercent.setText("60");
		// Pressing back before done discards the typed 60: the field returns to the stored 35 and
		// a toast reports the discard.
		a.filterPercent.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("35", text(a.filterPercent));
		assertEquals(a.getString(R.string.brightness_change_discarded), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The field rewrites its own text as it changes. Empty becomes 0 and a leading zero is
	 * dropped. An edit that would go past 100 is refused (25 with a 0 appended would be 250), so
	 * the field keeps 25, while 100 itself is accepted.
	 */
	@Test
	public void percentFieldStaysAValidNumber() {
		SettingsActivity a = start();
		a.filterPercent.setText("");
		assertEquals("0", text(a.filterPercent));
		a.filterPercent.setText("05");
		assertEquals("5", text(a.filterPercent));
		a.filterPercent.setText("25");
		a.filterPercent.append("0");
		assertEquals("25", text(a.filterPercent));
		a.filterPercent.setText("100");
		assertEquals("100", text(a.filterPercent));
	}

	/**
	 * A real service is set up and sent START_INTERNAL so that its overlay window exists. Each
	 * checkbox click is then checked both in App.appPrefs and in that window's layout params.
	 */
	@Test
	public void optionBoxesStoreAndTellTheRunningFilter() {
		OverlayAccessibilityService service = Robolectric.setupService(OverlayAccessibilityService.class);
		app.sendBroadcast(new Intent("darker.START_INTERNAL"));
		SettingsActivity a = start();
		a.colorCheckBox.performClick();
		assertTrue(App.appPrefs.getBoolean("COLOR_STATE", false) && sent("darker.UPDATE_TEMP_BRIGHTNESS"));
		a.statusbarCheckBox.performClick();
		a.brightnessCheckBox.performClick();
		a.capacitiveCheckBox.performClick();
		assertTrue(App.appPrefs.getBoolean("STATUSBAR_STATE", false) && App.appPrefs.getBoolean("BRIGHTNESS_STATE", false) && App.appPrefs.getBoolean("CAPACITIVE_STATE", false));
		idle();
		// The params object is read once and asserted again after the boxes are cleared, so the
		// test relies on the service changing this same instance in place.
		WindowManager.LayoutParams window = (WindowManager.LayoutParams) service.overlayView.getLayoutParams();
		// With brightness and capacitive on, screen brightness is 0.04 and button brightness is 0.
		// The floats are compared through their string forms.
		assertEquals("0.04 0.0", window.screenBrightness + " " + window.buttonBrightness);
		a.brightnessCheckBox.performClick();
		a.capacitiveCheckBox.performClick();
		idle();
		// -1 is the no-override value of WindowManager.LayoutParams for both fields, so clearing
		// the boxes hands brightness back to the system.
		assertEquals("-1.0 -1.0", window.screenBrightness + " " + window.buttonBrightness);
		// TOGGLE_COLOR sent from outside the screen still flips the state the box shows.
		app.sendBroadcast(new Intent("darker.TOGGLE_COLOR"));
		idle();
		assertFalse(a.colorCheckBox.isChecked());
	}

	/**
	 * Without pro or trial, the click is undone, nothing is stored and the pro dialog opens. After
	 * acceptTrial, the same screen accepts blackout and stores progress 5 as 5 × 255 = 1275.
	 * Turning blackout off again pushes the bar back up to 20.
	 */
	@Test
	public void blackoutIsProOnlyAndLiftsTheTwentyFloor() {
		SettingsActivity a = start();
		a.blackoutCheckBox.performClick();
		assertFalse(a.blackoutCheckBox.isChecked() || App.appPrefs.contains("BLACKOUT_STATE"));
		assertTrue(a.proDialog.isShowing());

		acceptTrial();
		a.blackoutCheckBox.performClick();
		a.filterSeekBar.setProgress(5);
		assertEquals(5 * 255, App.appPrefs.getInt("FILTER_VALUE", 0));
		a.blackoutCheckBox.performClick();
		assertEquals(20, a.filterSeekBar.getProgress());
	}

	/**
	 * The activity is the listener for its own spinners. Without pro or trial, a pro-only choice
	 * sends the spinner back to position 1, stores nothing and opens the pro dialog. With a trial,
	 * the choice is stored and UPDATE_NOTIFICATION is sent.
	 */
	@Test
	public void notificationSpinnersNeedProOrTrial() {
		SettingsActivity a = start();
		assertSame(a, a.leftSpinner.getOnItemSelectedListener());
		// The two-argument form reaches the listener through the spinner's own selection notice.
		a.leftSpinner.setSelection(5, false);
		idle();
		assertEquals(1, a.leftSpinner.getSelectedItemPosition());
		assertTrue(a.proDialog.isShowing() && !App.appPrefs.contains("LEFT_SPINNER_CHOICE"));

		acceptTrial();
		a.rightSpinner.setSelection(7, false);
		assertTrue(sent("darker.UPDATE_NOTIFICATION"));
		assertEquals(7, App.appPrefs.getInt("RIGHT_SPINNER_CHOICE", 0));
	}

	/**
	 * Grid positions are 0-based but SELECTED_COLOR is 1-based, so position 2 stores 3. Adding or
	 * editing a custom colour needs pro or a trial.
	 */
	@Test
	public void colourPaletteSelectsAndEditsCustomColours() {
		SettingsActivity a = start();
		shadowOf(a).clickMenuItem(R.id.color_settings);
		AlertDialog palette = a.colorOptions.dialog;
		shadowOf(a).clickMenuItem(R.id.color_settings);
		// The second menu click must reuse the first dialog rather than build a new one.
		assertSame(palette, a.colorOptions.dialog);
		GridView grid = palette.findViewById(R.id.colorsGridView);
		grid.performItemClick(null, 2, 2);
		assertEquals(3, App.appPrefs.getInt("SELECTED_COLOR", 0));
		assertTrue(sent("darker.UPDATE_TEMP_BRIGHTNESS"));
		// The colour icon is tinted with SRC_IN using the colour at index 2 of the list.
		assertEquals(new PorterDuffColorFilter(Color.parseColor(a.colorOptions.colors.get(2)), PorterDuff.Mode.SRC_IN), a.colorIcon.getColorFilter());
		((SeekBar) palette.findViewById(R.id.opacitySeekBar)).setProgress(7);
		// The strength label shows one more than the stored opacity: progress 7 is stored as 7 and
		// displayed as 8.
		assertEquals(7, App.appPrefs.getInt("OPACITY_VALUE", 0));
		assertTrue(text(palette.findViewById(R.id.colorStrength)).endsWith(": 8"));
		// This is the list size before any custom colour is added, and also the 0-based index that
		// the next added colour takes.
		int count = a.colorOptions.colors.size();

		// Without pro or trial the picker's OK stores nothing and the pro dialog opens.
		click(palette, AlertDialog.BUTTON_POSITIVE);
		// The palette's positive button opens a colour picker, found as the latest alert dialog.
		// The picker's positive button is the one that tries to add a colour.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.proDialog.isShowing() && a.colorOptions.colors.size() == count);

		acceptTrial();
		// With the trial active, the same two clicks append white to the end of the list.
		click(palette, AlertDialog.BUTTON_POSITIVE);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("#ffffffff", a.colorOptions.colors.get(count));
		// Long-clicking a colour opens the picker to edit that colour in place.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ColorPicker wheel = (ColorPicker) shadowOf(picker).getView();
		// A second size keeps no ring from the first.
		wheel.layout(0, 0, 400, 400);
		wheel.layout(0, 0, 200, 200);
		RectF ring = new RectF();
		// computeBounds with exact set measures the path itself, so a right edge at or past 200
		// could only come from the 400-pixel layout.
		wheel.fillPath.computeBounds(ring, true);
		assertTrue(ring.right < 200);
		wheel.setColor(0xffff0000);
		click(picker, AlertDialog.BUTTON_POSITIVE);
		// Editing position 0 replaces the first entry. COLORS is stored as one ';'-separated
		// string, so red comes first, followed by the separator.
		assertTrue(App.appPrefs.getString("COLORS", "").startsWith("#ffff0000;"));
		assertTrue(sent("darker.UPDATE_OPACITY"));

		// Deleting the selected last colour moves the selection onto the new last one.
		grid.performItemClick(null, count, count);
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, count, count);
		// Position count holds the added white colour, selected as count + 1. The neutral button
		// of its long-click dialog deletes it.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(count, App.appPrefs.getInt("SELECTED_COLOR", 0));
		assertEquals(count, App.appPrefs.getString("COLORS", "").split(";").length);
	}

	/**
	 * With ROOT on, the root dialog reads the current level from the file that MY_DIR in
	 * App.defaultPrefs names. The file holds 180 followed by a newline, and both the label and the
	 * seek bar must show 180.
	 */
	@Test
	public void rootDialogReadsMyDirAndBoundsTheMaximum() throws Exception {
		Path file = Files.createDirectories(Path.of("target")).resolve("acc-brightness").toAbsolutePath();
		Files.writeString(file, "180\n");
		App.defaultPrefs.edit().putBoolean("ROOT", true).putString("MY_DIR", file.toString()).apply();
		SettingsActivity a = start();
		shadowOf(a).clickMenuItem(R.id.root_settings);
		AlertDialog root = ShadowAlertDialog.getLatestAlertDialog();
		TextView level = root.findViewById(R.id.rootBrightness), max = root.findViewById(R.id.maxBrightnessLevel);
		assertEquals("180", text(level));
		assertEquals(180, ((SeekBar) root.findViewById(R.id.rootSeekBar)).getProgress());
		// The maximum stays between the current level and 255.
		for (String input : new String[]{"300", "10"}) {
			// Each pass opens the number dialog from the maximum label. An input of 300 is cut
			// down to 255, and 10 is raised to the current level of 180.
			max.performClick();
			AlertDialog number = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) number.findViewById(R.id.brightness_input_edittext)).setText(input);
			click(number, AlertDialog.BUTTON_POSITIVE);
			assertEquals(input.equals("300") ? 255 : 180, App.appPrefs.getInt("MAX_BRIGHTNESS", 0));
		}
		// The label shows the stored maximum after a slash.
		assertEquals("/180", text(max));
		// Volume down, sent to the dialog, lowers the level by one, from 180 to 179.
		root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals("179", text(level));
		// The lock box stores its new state at once, and a single click leaves LOCK_STATE false.
		root.findViewById(R.id.lockCheckBox).performClick();
		assertFalse(App.appPrefs.getBoolean("LOCK_STATE", true));
	}

	/**
	 * T_COUNT at 44 makes this start the 45th. Accepting stores TRY_PRO and the start time T_TIME,
	 * and the title switches to the pro name at once. The next start, the 46th, offers nothing.
	 */
	@Test
	public void trialOfferOnTheFortyFifthStartOnly() {
		App.appPrefs.edit().putInt("T_COUNT", 44).apply();
		SettingsActivity a = start();
		click(dialog(R.string.try_pro_title), AlertDialog.BUTTON_POSITIVE);
		assertTrue(App.appPrefs.getBoolean("TRY_PRO", false) && App.appPrefs.getLong("T_TIME", 0) > 0);
		assertEquals(a.getString(R.string.app_name_pro), a.getTitle().toString());
		start();
		assertNull(dialog(R.string.try_pro_title));
	}

	/**
	 * T_TIME is moved eight days back, so this start finds the trial over and shows the ended
	 * dialog. Its negative button removes TRY_PRO and restores the plain title. Pro-only state set
	 * during the trial is cleared once the screen is destroyed.
	 */
	@Test
	public void expiredTrialRevertsOnDestroy() {
		acceptTrial();
		// Blackout and an extra custom colour are written as though they had been chosen during
		// the trial.
		App.appPrefs.edit().putLong("T_TIME", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).putBoolean("BLACKOUT_STATE", true)
				.putString("COLORS", App.appPrefs.getString("COLORS", "") + ";#ff0000ff").putInt("SELECTED_COLOR", 17).apply();
		// AUTO_ON lives in App.defaultPrefs, apart from the other keys, and the revert sets it to
		// false as well.
		App.defaultPrefs.edit().putBoolean("AUTO_ON", true).apply();
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		click(dialog(R.string.try_pro_ended_title), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(App.appPrefs.contains("TRY_PRO"));
		assertEquals(c.get().getString(R.string.app_name), c.get().getTitle().toString());
		// The revert is checked only after pause, stop and destroy have run in that order.
		c.pause().stop().destroy();
		assertFalse(App.appPrefs.contains("BLACKOUT_STATE") || App.appPrefs.contains("CLEAR") || App.defaultPrefs.getBoolean("AUTO_ON", true));
		// The custom colour is gone with the trial; the service and the screen start on a colour that exists.
		Robolectric.setupService(OverlayAccessibilityService.class);
		app.sendBroadcast(new Intent("darker.START_INTERNAL"));
		idle();
		// No assertion follows: the test passes if starting the service and the screen after the
		// revert throws nothing.
		start();
	}

	/**
	 * The buy button needs a bound billing service; with none, it only shows a connection-error
	 * toast. A screen started after Store.bind connects to the store, which stores PRO only for
	 * code 7 and relabels the blackout box with the plain string.
	 */
	@Test
	public void goProGrantsOnlyWhatTheStoreReports() {
		SettingsActivity a = start();
		a.showProDialog();
		click(a.proDialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());

		Store store = new Store();
		store.bind();
		// Only a screen started after bind() connects to the store.
		a = start();
		a.showProDialog();
		click(a.proDialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(App.appPrefs.getBoolean("PRO", false));
		// The same store object stays bound, so changing the field changes the next answer.
		store.buyCode = 7;
		a.showProDialog();
		click(a.proDialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(App.appPrefs.getBoolean("PRO", false));
		assertEquals(a.getString(R.string.checkbox_blackout), text(a.blackoutCheckBox));
	}

	/**
	 * With the service neither active nor listed as enabled, each start shows a consent dialog
	 * that cannot be cancelled. Its positive button opens the system accessibility settings, and
	 * its neutral button finishes the screen. Listing the service in
	 * ENABLED_ACCESSIBILITY_SERVICES is enough to stop the dialog from appearing.
	 */
	@Test
	public void accessibilityConsentWhileTheServiceIsOff() {
		SettingsActivity a = start();
		AlertDialog consent = dialog(R.string.enable_accessibility_title);
		assertFalse(shadowOf(consent).isCancelable());
		click(consent, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		a = start();
		click(dialog(R.string.enable_accessibility_title), AlertDialog.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
		// Earlier consent dialogs are still showing, so the shown-dialog list is cleared before
		// the next start is checked.
		ShadowDialog.reset();
		// flattenToString gives the package/class form in which this setting lists enabled
		// services.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, new ComponentName(app, OverlayAccessibilityService.class).flattenToString());
		start();
		assertNull(dialog(R.string.enable_accessibility_title));
	}

	/**
	 * Build.MANUFACTURER is a static field that every later test sees, so it is swapped by
	 * reflection and restored in finally even if an assertion fails. On Xiaomi the troubleshooting
	 * button shows. Clicking it hides the button and opens the app details settings, and the
	 * button stays hidden on the next start.
	 */
	@Test
	public void troubleshootingOnXiaomiUntilHidden() {
		String manufacturer = Build.MANUFACTURER;
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
		try {
			View button = start().findViewById(R.id.troubleshooting_button);
			assertEquals(View.VISIBLE, button.getVisibility());
			button.performClick();
			assertEquals(View.GONE, button.getVisibility());
			assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
			assertEquals(View.GONE, start().findViewById(R.id.troubleshooting_button).getVisibility());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
		}
	}

	/**
	 * With notifications enabled, no permission is requested. Once the shadow reports them
	 * disabled, a new start requests POST_NOTIFICATIONS. The main view takes the system bar insets
	 * as padding: 24 at the top and 48 at the bottom.
	 */
	@Test
	public void notificationPermissionAndInsets() {
		assertNull(shadowOf(start()).getLastRequestedPermission());
		shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
		SettingsActivity a = start();
		assertEquals(android.Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		View main = a.findViewById(R.id.main);
		main.dispatchApplyWindowInsets(new WindowInsets.Builder().setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
		assertEquals(24, main.getPaddingTop());
		assertEquals(48, main.getPaddingBottom());
	}
}
