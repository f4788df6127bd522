/*
 * Drives SettingsActivity the way a user reaches it, from the content intent of the running
 * OverlayService's notification. It covers six areas: filter level, option boxes, notification
 * button spinners, colours, the root brightness dialog, and the pro trial and purchase. The tests
 * share the FILTER_PREFS store, the default preferences, one service created on the first open(),
 * and the activity controller, so open() must run before v(), menu() or close(). The click and
 * menu helpers idle the main looper so posted work has run before the assertions. shown() and
 * sent() look at every dialog and broadcast since the test began.
 */
package com.altanex.screenfilter;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.os.*;
import android.preference.PreferenceManager;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.android.vending.billing.IInAppBillingService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("FILTER_PREFS", 0);
    SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Created once per test and kept across reopenings, so a second open() is the screen reopened
     * while the same filter runs; setting it to null makes the next open() build a fresh service.
     */
    OverlayService service;
    /**
     * Kept so close() can take the activity through pause, stop and destroy; a reverted trial
     * finishes clearing its settings only after that close.
     */
    ActivityController<SettingsActivity> screen;
    SettingsActivity act;

    @Before
    public void setUp() {
        // Keeps the welcome dialog out of every test except the one that removes this flag, so the
        // latest alert dialog is the one each test expects.
        prefs.edit().putBoolean("WELCOME_SHOWN", true).commit();
    }

    /** The filter runs and the screen opens from its notification's content intent. */
    void open() {
        if (service == null)
            service = Robolectric.buildService(OverlayService.class).create().get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The saved intent behind the notification's content PendingIntent starts the activity,
        // just as tapping the notification would.
        screen = Robolectric.buildActivity(SettingsActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        // Idles so the screen's ping to the service and its store bind are answered before the
        // activity is used.
        idle();
        act = screen.get();
    }

    void close() {
        screen.pause().stop().destroy();
    }

    /** Accepts the trial that the 45th start offers. */
    void openWithTrial() {
        // 44 makes the following open() the 45th start, which offers the trial, and the positive
        // button accepts it.
        prefs.edit().putInt("T_COUNT", 44).commit();
        open();
        click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T v(int id) {
        // The cast is unchecked: a view of another type fails with ClassCastException where the
        // result is assigned.
        return (T) act.findViewById(id);
    }

    static void click(AlertDialog dialog, int button) {
        click(dialog.getButton(button));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    void menu(int id) {
        shadowOf(act).clickMenuItem(id);
        idle();
    }

    int shown(int titleId) {
        int count = 0;
        // Counts every dialog shown so far in the test with a matching title, so an offer repeated
        // on a later open() raises the count.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (app.getString(titleId).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                count++;
        return count;
    }

    boolean sent(String action) {
        // Broadcasts are never cleared in this class, so this is true for any broadcast of the
        // action since the test began.
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if (action.equals(i.getAction()))
                return true;
        return false;
    }

    static PorterDuffColorFilter tint(int color) {
        // Builds the filter the menu icon is expected to carry for a given colour, to compare with
        // its getColorFilter().
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    // Job 1: filter

    @Test
    public void toggleStartsAndStopsTheFilter() {
        open();
        assertTrue(act.filterToggle.isChecked()); // the running service answered the ping
        click(v(R.id.filterToggle));
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(app).clearStartedServices(); // drops the billing bind
        click(v(R.id.filterToggle));
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Progress 60 stores 60 × 255 = 15300 and shows "60"; the service's target becomes 25500 −
     * 15300 = 10200, the remainder of the full 100 × 255 scale.
     */
    @Test
    public void barStoresPercentTimes255AndTellsTheService() {
        open();
        ((SeekBar) v(R.id.filterSeekBar)).setProgress(60);
        idle();
        assertEquals(15300, prefs.getInt("FILTER_VALUE", 0));
        assertEquals("60", ((TextView) v(R.id.filterPercent)).getText().toString());
        assertTrue(sent("darker.UPDATE_BRIGHTNESS"));
        assertEquals(25500 - 15300, service.filterTarget);
    }

    /**
     * Done applies 70 as 70 × 255 = 17850 and sends REBUILD_BUTTONS; Back with an unapplied 45
     * restores the last applied 70 and toasts that the change was discarded.
     */
    @Test
    public void percentFieldAppliesOnDoneAndDiscardsOnBack() {
        open();
        BrightnessEditText edit = v(R.id.filterPercent);
        edit.setText("70");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(70 * 255, prefs.getInt("FILTER_VALUE", 0));
        assertTrue(sent("darker.REBUILD_BUTTONS"));
        edit.setText("45");
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("70", edit.getText().toString());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.brightness_change_discarded)));
    }

    /**
     * Without blackout the bar's floor is 20: progress 5 is raised to 20 and 20 × 255 = 5100 is
     * stored.
     */
    @Test
    public void filterNeverGoesUnder20WithoutBlackout() {
        open();
        SeekBar bar = v(R.id.filterSeekBar);
        bar.setProgress(5);
        assertEquals(20, bar.getProgress());
        assertEquals(20 * 255, prefs.getInt("FILTER_VALUE", 0));
    }

    /**
     * The watcher rewrites the text as it changes. Empty becomes "0" and a leading zero is dropped
     * ("05" to "5"). An edit past 100, such as "25" to "250", is undone, while 100 itself is
     * accepted.
     */
    @Test
    public void textWatcherKeepsAValidNumber() {
        open();
        EditText edit = v(R.id.filterPercent);
        edit.setText("");
        assertEquals("0", edit.getText().toString());
        edit.setText("05");
        assertEquals("5", edit.getText().toString());
        edit.setText("25");
        edit.getText().append("0");
        assertEquals("25", edit.getText().toString());
        edit.setText("100");
        assertEquals("100", edit.getText().toString());
    }

    // Job 2: options

    @Test
    public void optionBoxesStoreTheirStateAndTellTheService() {
        // The colour box asks the service to update the temporary brightness, while the statusbar,
        // brightness and capacitive boxes ask it to update the window params.
        open();
        click(v(R.id.colorCheckBox));
        assertTrue(prefs.getBoolean("COLOR_STATE", false));
        assertTrue(sent("darker.UPDATE_TEMP_BRIGHTNESS"));
        click(v(R.id.statusbarCheckBox));
        click(v(R.id.brightnessCheckBox));
        click(v(R.id.capacitiveCheckBox));
        assertTrue(prefs.getBoolean("STATUSBAR_STATE", false));
        assertTrue(prefs.getBoolean("BRIGHTNESS_STATE", false));
        assertTrue(prefs.getBoolean("CAPACITIVE_STATE", false));
        assertTrue(sent("darker.UPDATE_WINDOW_PARAMS"));
    }


    /**
     * Without pro or trial, each pro option is refused and the pro dialog shown. Blackout stays
     * unchecked with no stored state. The left spinner falls back from 5 to 1 with no stored
     * choice. Saving a custom colour leaves COLORS unchanged.
     */
    @Test
    public void proOptionsAreRefusedWithoutProOrTrial() {
        open();
        CheckBox blackout = v(R.id.blackoutCheckBox);
        assertTrue(blackout.getText().toString().endsWith(app.getString(R.string.pro_tag)));
        click(blackout);
        assertFalse(blackout.isChecked());
        assertFalse(prefs.contains("BLACKOUT_STATE"));
        assertTrue(act.proDialog.isShowing());
        act.proDialog.dismiss();
        Spinner left = v(R.id.left_spinner);
        left.setSelection(5);
        idle();
        assertEquals(1, left.getSelectedItemPosition());
        assertFalse(prefs.contains("LEFT_SPINNER_CHOICE"));
        assertTrue(act.proDialog.isShowing());
        act.proDialog.dismiss();
        String colors = prefs.getString("COLORS", "");
        menu(R.id.color_settings);
        // The palette's positive button opens the custom colour dialog, whose positive button is
        // the save that gets refused.
        click(act.colorDialog, BUTTON_POSITIVE);
        click(act.customColorDialog, BUTTON_POSITIVE);
        assertEquals(colors, prefs.getString("COLORS", ""));
        assertTrue(act.proDialog.isShowing());
    }

    /**
     * With the trial, blackout lifts the floor, so 5 is stored as 5 × 255 = 1275. Unchecking it
     * raises the bar back to 20, sends SET_20 and shows the quick tip exactly once.
     */
    @Test
    public void blackoutWithTrialLiftsTheFloorAndRaisesTheBarTo20AfterIt() {
        openWithTrial();
        SeekBar bar = v(R.id.filterSeekBar);
        click(v(R.id.blackoutCheckBox));
        assertTrue(prefs.getBoolean("BLACKOUT_STATE", false));
        bar.setProgress(5);
        assertEquals(5 * 255, prefs.getInt("FILTER_VALUE", 0));
        click(v(R.id.blackoutCheckBox));
        assertFalse(prefs.getBoolean("BLACKOUT_STATE", true));
        assertEquals(20, bar.getProgress());
        assertTrue(sent("darker.SET_20"));
        assertEquals(1, shown(R.string.quicktip_title));
    }

    // Job 3: notification buttons


    @Test
    public void buttonSpinnersRebuildTheNotificationWithTrial() {
        // Without the trial, choice 5 would be refused as in the previous area; with it, the
        // rebuilt foreground notification's first action becomes decrease_10.
        openWithTrial();
        ((Spinner) v(R.id.left_spinner)).setSelection(5);
        idle();
        assertEquals(5, prefs.getInt("LEFT_SPINNER_CHOICE", 0));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.decrease_10), String.valueOf(n.actions[0].title));
    }

    // Job 4: colours

    @Test
    public void paletteSelectsColourAndStrength() {
        open();
        menu(R.id.color_settings);
        ((GridView) act.colorDialog.findViewById(R.id.colorsGridView)).performItemClick(null, 2, 2);
        // Grid position 2 is stored one-based as SELECTED_COLOR 3, and the menu icon takes on that
        // colour.
        assertEquals(3, prefs.getInt("SELECTED_COLOR", 0));
        assertTrue(sent("darker.UPDATE_TEMP_BRIGHTNESS"));
        assertEquals(tint(Color.parseColor("#ffe4d00a")), act.menuIcon.getColorFilter());
        ((SeekBar) act.colorDialog.findViewById(R.id.opacitySeekBar)).setProgress(7);
        // Opacity progress 7 is stored as 7 but labelled 8.
        assertEquals(7, prefs.getInt("OPACITY_VALUE", 0));
        assertEquals(app.getString(R.string.color_strength) + ": 8",
                ((TextView) act.colorDialog.findViewById(R.id.colorStrength)).getText().toString());
        assertTrue(sent("darker.UPDATE_OPACITY"));
    }


    @Test
    public void customColoursAreAddedEditedAndDeletedWithTrial() {
        openWithTrial();
        String colors = prefs.getString("COLORS", "");
        menu(R.id.color_settings);
        GridView grid = (GridView) act.colorDialog.findViewById(R.id.colorsGridView);
        // Positive on the palette opens the custom picker for a new colour; its neutral button,
        // which deletes, stays disabled since a new colour has nothing to delete.
        click(act.colorDialog, BUTTON_POSITIVE);
        ColorPicker picker = act.customColorPicker;
        assertFalse(act.customColorDialog.getButton(BUTTON_NEUTRAL).isEnabled());
        // a touch on the hue disc right of its centre picks hue 180 at some saturation
        int c = picker.getWidth() / 2;
        // c is half the picker's width, used as both x and y of the centre; the touch lands a
        // quarter of that to the right, on the centre's horizontal line.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c + c / 4, c, 0));
        float[] hsv = picker.hsv.clone();
        assertEquals(180f, hsv[0], 0.01f);
        click(act.customColorDialog, BUTTON_POSITIVE);
        // Saving appends ";#" plus the colour's lowercase ARGB hex to COLORS and returns to the
        // palette.
        assertEquals(colors + ";#" + Integer.toHexString(Color.HSVToColor(hsv)), prefs.getString("COLORS", ""));
        assertTrue(act.colorDialog.isShowing());

        // Position 16 is the colour just appended. A tap selects it, and a long press opens it in
        // the custom dialog, where saving blue replaces it in place as #ff0000ff and retints the
        // icon.
        grid.performItemClick(null, 16, 16);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 16, 16);
        picker.setColor(Color.BLUE);
        click(act.customColorDialog, BUTTON_POSITIVE);
        assertEquals(colors + ";#ff0000ff", prefs.getString("COLORS", ""));
        assertEquals(tint(Color.BLUE), act.menuIcon.getColorFilter());

        // deleting the selected last colour moves the selection onto the new last one
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 16, 16);
        click(act.customColorDialog, BUTTON_NEUTRAL);
        assertEquals(colors, prefs.getString("COLORS", ""));
        assertEquals(16, prefs.getInt("SELECTED_COLOR", 0));
        assertEquals(tint(Color.parseColor("#ffffbe87")), act.menuIcon.getColorFilter());
    }

    // Job 5: root brightness

    AlertDialog openRootDialog(String level) throws Exception {
        // Any earlier file is removed, then the level is written with a trailing newline; MY_DIR
        // points the screen at this file with ROOT on.
        File file = new File("target/brightness");
        Files.deleteIfExists(file.toPath());
        Files.write(file.toPath(), (level + "\n").getBytes());
        defaults.edit().putBoolean("ROOT", true).putString("MY_DIR", file.getAbsolutePath()).commit();
        open();
        menu(R.id.root_settings);
        return act.rootDialog;
    }

    /** Whether this machine gives a root shell; without one the screen's su commands go nowhere. */
    static boolean su() {
        try {
            // Counts as a root shell only if "su -c true" exits 0 within 5 s. A missing su throws
            // and gives false, and on a timeout the short-circuit skips exitValue.
            java.lang.Process p = new ProcessBuilder("su", "-c", "true").start();
            return p.waitFor(5, java.util.concurrent.TimeUnit.SECONDS) && p.exitValue() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The backlight file's level and mode, once the su shell has caught up with {@code want} (5 s at most). */
    static String backlight(String want) throws Exception {
        Path p = Paths.get("target/brightness");
        String got = "";
        // Reads once at once, then every 50 ms for up to 100 tries, until "level permissions"
        // starts with want. The last read is returned even without a match, so the caller's
        // assertion reports it.
        for (int i = 0; i < 100 && !got.startsWith(want); i++, Thread.sleep(50))
            got = new String(Files.readAllBytes(p)).trim() + " " + PosixFilePermissions.toString(Files.getPosixFilePermissions(p));
        return got;
    }

    @Test
    public void rootDialogReadsTheLevelAndMovesItWithVolumeKeys() throws Exception {
        // Probed before the dialog opens, so the expected file state can depend on whether su
        // commands take effect.
        boolean su = su();
        AlertDialog dialog = openRootDialog("80");
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.rootSeekBar);
        TextView level = (TextView) dialog.findViewById(R.id.rootBrightness);
        // The dialog reads 80 from the file, and each volume key moves bar and label by one: 80 to
        // 81, then to 79.
        assertEquals(80, bar.getProgress());
        assertEquals("80", level.getText().toString());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("81", level.getText().toString());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(79, bar.getProgress());
        assertEquals("79", level.getText().toString());
        String want = su ? "79 rw-r--r--" : "80"; // the keys' chmod 644 and echo reach the file
        assertTrue(backlight(want).startsWith(want));
        // The lock box starts checked; unchecking it stores LOCK_STATE false, and rechecking it
        // makes the file read-only again where su works.
        click(dialog.findViewById(R.id.lockCheckBox));
        assertFalse(prefs.getBoolean("LOCK_STATE", true));
        click(dialog.findViewById(R.id.lockCheckBox));
        want = su ? "79 r--r--r--" : "80";
        assertTrue(backlight(want).startsWith(want));
    }

    /**
     * Entries are clamped between the current level 80 and 255. 256 becomes 255, 79 becomes 80 and
     * 120 is kept. An empty entry keeps the previous 120, which the label and the bar's max then
     * show.
     */
    @Test
    public void maximumBrightnessStaysBetweenTheLevelAnd255() throws Exception {
        AlertDialog dialog = openRootDialog("80");
        TextView max = (TextView) dialog.findViewById(R.id.maxBrightnessLevel);
        assertEquals("/255", max.getText().toString());
        for (String[] in : new String[][] {{"256", "255"}, {"79", "80"}, {"120", "120"}, {"", "120"}}) {
            click(max);
            act.maxBrightnessEditText.setText(in[0]);
            click(act.maxBrightnessDialog, BUTTON_POSITIVE);
            // The entered text is the assertion message, naming the row that failed.
            assertEquals(in[0], Integer.parseInt(in[1]), prefs.getInt("MAX_BRIGHTNESS", 0));
        }
        assertEquals("/120", max.getText().toString());
        assertEquals(120, ((SeekBar) dialog.findViewById(R.id.rootSeekBar)).getMax());
    }

    // Job 6: pro

    @Test
    public void trialIsOfferedOnThe45thStartOnly() {
        // 43 makes the first open() the 44th start, with no offer, and the second the 45th, with
        // one. Accepting stores TRY_PRO and T_TIME at now and shows the pro title and toast. A
        // third open() offers nothing more, so the count stays 1.
        prefs.edit().putInt("T_COUNT", 43).commit();
        open();
        close();
        assertEquals(0, shown(R.string.try_pro_title));
        open();
        assertEquals(1, shown(R.string.try_pro_title));
        click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("TRY_PRO", false));
        assertTrue(System.currentTimeMillis() - prefs.getLong("T_TIME", 0) < 60000);
        assertEquals(app.getString(R.string.app_name_pro), act.getTitle().toString());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.pro_unlocked)));
        close();
        open();
        assertEquals(1, shown(R.string.try_pro_title));
    }

    @Test
    public void trialEndsAfterSevenDaysAndRevertsOnDestroy() {
        openWithTrial();
        close();
        // Six days after T_TIME the trial still runs, so no ended dialog appears.
        prefs.edit().putLong("T_TIME", System.currentTimeMillis() - 6 * 86400000L).commit();
        open();
        close();
        assertEquals(0, shown(R.string.try_pro_ended_title));

        // Pro-only state is planted before the eight-day mark: blackout, a selected custom colour
        // at 17, and both schedules, whose alarms the time-change receiver arms.
        prefs.edit().putLong("T_TIME", System.currentTimeMillis() - 8 * 86400000L)
                .putBoolean("BLACKOUT_STATE", true)
                .putString("COLORS", prefs.getString("COLORS", "") + ";#ff0000ff").putInt("SELECTED_COLOR", 17).commit();
        defaults.edit().putBoolean("AUTO_ON", true).putBoolean("AUTO_OFF", true).commit();
        new UpdateAlarmsReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
        open();
        assertEquals(1, shown(R.string.try_pro_ended_title));
        click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_NEGATIVE); // revert
        assertFalse(prefs.contains("TRY_PRO"));
        assertEquals(app.getString(R.string.app_name), act.getTitle().toString());
        close();
        // After close, blackout is gone, AUTO_ON is off and both alarms are cancelled; the plain
        // title already showed as soon as the button was pressed.
        assertFalse(prefs.contains("BLACKOUT_STATE"));
        assertFalse(defaults.getBoolean("AUTO_ON", true));
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        service = null; // the custom colour is gone with the trial: a new service and screen start on one that exists
        open();
    }

    /** The test's own store: it owns the upgrade and answers a buy with "already owned" (7). */
    static class PaidStore extends IInAppBillingService.Stub {
        @Override
        public Bundle getPurchases(int version, String pkg, String type, String token) {
            Bundle b = new Bundle();
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(Arrays.asList("proupgrade")));
            return b;
        }

        @Override
        public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 7);
            return b;
        }
    }

    /**
     * Routes the billing bind intent, matched by action and store package, to the given binder for
     * the next open().
     */
    void bindStore(IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Store"), binder);
    }

    /**
     * Blackout needs pro, so tapping it opens the pro dialog, and that dialog's positive button
     * starts the upgrade.
     */
    void goPro() {
        click(v(R.id.blackoutCheckBox));
        click(act.proDialog, BUTTON_POSITIVE);
    }

    /**
     * Three opens, each with a different store behind it: with none, a connection_error toast
     * appears; a bare binder leaves PRO unset; the paid store ends with PRO, license_valid and the
     * pro title.
     */
    @Test
    public void purchaseNeedsAStoreThatAnswersPaid() {
        open(); // no store bound
        goPro();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.connection_error)));
        close();
        bindStore(new Binder()); // not the test's own store: answers unpaid
        open();
        goPro();
        assertFalse(prefs.getBoolean("PRO", false));
        close();
        bindStore(new PaidStore());
        open();
        goPro();
        assertTrue(prefs.getBoolean("PRO", false));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.license_valid)));
        assertEquals(app.getString(R.string.app_name_pro), act.getTitle().toString());
    }

    /**
     * RESTORE_PRO is not set beforehand, so opening with the paid store restores PRO by itself and
     * then stores RESTORE_PRO as false.
     */
    @Test
    public void restoreOnFirstConnectionFindsTheOwnedUpgrade() {
        bindStore(new PaidStore());
        open();
        assertTrue(prefs.getBoolean("PRO", false));
        assertFalse(prefs.getBoolean("RESTORE_PRO", true));
    }

    /**
     * With WELCOME_SHOWN removed, two opens together show the welcome dialog only once.
     */
    @Test
    public void welcomeIsShownOnce() {
        prefs.edit().remove("WELCOME_SHOWN").commit();
        open();
        close();
        open();
        assertEquals(1, shown(R.string.welcome_title));
    }

    /**
     * The screen's receiver follows the service's broadcasts: SERVICE_STOPPED unchecks the toggle,
     * SERVICE_STARTED checks it again, and TOGGLE_COLOR checks the colour box and stores
     * COLOR_STATE.
     */
    @Test
    public void receiverMirrorsTheServiceInTheScreen() {
        open();
        app.sendBroadcast(new Intent("darker.SERVICE_STOPPED"));
        idle();
        assertFalse(act.filterToggle.isChecked());
        app.sendBroadcast(new Intent("darker.SERVICE_STARTED"));
        app.sendBroadcast(new Intent("darker.TOGGLE_COLOR"));
        idle();
        assertTrue(act.filterToggle.isChecked());
        assertTrue(((CheckBox) v(R.id.colorCheckBox)).isChecked());
        assertTrue(prefs.getBoolean("COLOR_STATE", false));
    }
}
