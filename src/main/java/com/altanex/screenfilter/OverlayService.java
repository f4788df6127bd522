/*
 * Keeps a full-screen translucent view above other apps to dim and tint the display, and
 * optionally a second window that dims behind the navigation bar, while running as a foreground
 * service whose notification carries configurable action buttons. onCreate reads two preference
 * stores, builds the color and action tables, adds the windows, posts the notification and
 * registers an OverlayReceiver for the service's command actions. currentValue, filterTarget and
 * overlayArgb are the shared state: updateOverlayColor turns them into the overlay drawable's
 * color, and showNotification turns them into the title percentage. Showing and hiding go through
 * showOverlay and hideOverlay, which change view visibility before rebuilding the notification so
 * its icon and pause/resume button match.
 */
package com.altanex.screenfilter;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import support.app.notification.compat.NotificationBuilder;

import java.util.ArrayList;

public class OverlayService extends Service {

    View overlayView; // View overlaying the whole screen
    int overlaySize; // Width/Height of overlay view
    int currentValue; // Current dimming level out of 25500
    int filterTarget; // Target dimming level out of 25500
    ColorDrawable overlayColor; // The transparent background color/tint of the overlay
    /**
     * Packed ARGB of the chosen tint, built from an opacityLevels prefix joined to a colorList
     * entry; computeBlendedColor reads it.
     */
    int overlayArgb;
    WindowManager windowManager; // Reference to WIndowManager for adding/removing dim overlay
    WindowManager.LayoutParams overlayParams; // Layout parameters for dim overlay
    SharedPreferences filterPrefs; // Reference to SharedPreferences where color/opacity settings are saved
    SharedPreferences defaultPrefs; // Reference to default SharedPreferences where dim/auto app settings are saved
    Editor prefsEditor; // Reference to Editor to edit filterPrefs
    RemoteViews notificationViews;
    NotificationBuilder notificationBuilder;
    Notification notification;
    PendingIntent settingsIntent;
    /**
     * Broadcast actions indexed by spinner choice minus one; buttonIcons, buttonSmallIcons and
     * buttonLabels share these indices, so all four must keep the same order.
     */
    String[] buttonActions;
    /**
     * Two-hex-digit alpha prefixes indexed by the OPACITY_VALUE pref, so that value must stay
     * within 0..9.
     */
    String[] opacityLevels;
    PendingIntent[] buttonIntents = new PendingIntent[3];
    /**
     * Choice for each slot (left, right, extra): 0 is pause/resume, 1..18 select a buttonActions
     * entry, and 19 hides the slot.
     */
    int[] spinnerChoices = new int[3];
    int[] buttonViewIds;
    /**
     * Color strings from the COLORS pref, in stored order; SELECTED_COLOR is a 1-based index into
     * this list.
     */
    ArrayList colorList = new ArrayList(32);
    String pendingAction;
    int[] buttonIcons;
    int[] buttonSmallIcons;
    int[] buttonLabels;
    int buttonIndex;
    /**
     * True when none of the three slots is hidden; small action icons are then used.
     */
    boolean compactLayout;
    Handler sensorHandler;
    Runnable sensorRunnable;
    Sensor lightSensor;
    SensorManager sensorManager;
    /**
     * Passed both to registerListener and to unregisterListener, so the same instance must stay in
     * this field for detaching to work.
     */
    public SensorEventListener sensorListener = new AmbientLightListener(this);
    View navbarView;
    WindowManager.LayoutParams navbarParams;
    ActivityManager activityManager;
    BroadcastReceiver commandReceiver;
    Handler handler;
    Runnable appChecker;
    /**
     * Cleared when app checking is switched off.
     */
    boolean appCheckActive;
    int luxSum;
    int luxAverage;
    int luxLevel;
    float dimAmount;
    float[] sensorValues;

    //Start/Stop Light-Sensor
    void setLightSensorEnabled(final boolean enable) {
        // The manager and the light sensor are looked up once, on the first enable, and reused by
        // later calls.
        if (enable) {
            if (sensorManager == null) {
                sensorManager = (SensorManager) OverlayService.this.getSystemService(Context.SENSOR_SERVICE);
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            }
            // The third argument is the sampling period in microseconds, so readings are requested
            // about once a second.
            sensorManager.registerListener(sensorListener, lightSensor, 1000000);
        } else {
            // Disabling before any enable leaves sensorManager null, hence the check.
            if (sensorManager != null)
                sensorManager.unregisterListener(sensorListener);
            // Also drops any queued sensorRunnable so that a pending callback does not run after
            // the sensor is off.
            if (sensorHandler != null)
                sensorHandler.removeCallbacks(sensorRunnable);
        }
    }

    //Hide overlay, optionally stop light sensor and app check, and refresh the notification
    final void hideOverlay(final boolean sensor, final boolean apk) {
        // Visibility changes first because showNotification reads overlayView's visibility to
        // choose the paused icon and the resume button.
        overlayView.setVisibility(View.GONE);
        if (navbarView != null)
            navbarView.setVisibility(View.GONE);
        // The flags let a caller hide the overlay while leaving the sensor or the app check
        // running.
        if (sensor)
            setLightSensorEnabled(false);
        if (apk)
            setAppCheckEnabled(false);
        showNotification();
    }

    //Start/Stop App-Check
    final void setAppCheckEnabled(final boolean enable) {
        // App checking only happens below Lollipop; on newer releases both enabling and disabling
        // do nothing.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (enable) {
                // handler doubles as a first-use marker: activityManager, handler and the
                // InstallerWatcher are created together, once.
                if (handler == null) {
                    activityManager = (ActivityManager) OverlayService.this.getSystemService(ACTIVITY_SERVICE);
                    handler = new Handler();
                    appChecker = new InstallerWatcher(this);
                }
                // Runs the watcher immediately on the calling thread rather than posting it.
                appChecker.run();
            } else {
                // handler is null here if checking was never enabled, so removeCallbacks is
                // guarded.
                appCheckActive = false;
                if (handler != null)
                    handler.removeCallbacks(appChecker);
            }
        }
    }

    //Show overlay and notification icons
    final void showOverlay(final boolean light, final boolean apk) {
        overlayView.setVisibility(View.VISIBLE);
        if (navbarView != null)
            navbarView.setVisibility(View.VISIBLE);
        // The sensor and the app check restart only when the caller asks for them and the matching
        // LIGHT or APK pref is on.
        if (light && defaultPrefs.getBoolean("LIGHT", false))
            setLightSensorEnabled(true);
        if (apk && defaultPrefs.getBoolean("APK", false))
            setAppCheckEnabled(true);
        showNotification();
    }

    //Return the current overlay color blended with the dimming level to mimic an overlay
    public int computeBlendedColor(final int color) {
        final int alpha = Color.alpha(overlayArgb);
        final int red = Color.red(overlayArgb);
        final int green = Color.green(overlayArgb);
        final int blue = Color.blue(overlayArgb);

        // Composites the tint over a black layer of alpha d = currentValue / 100 (0..255): a = 255
        // - (255 - d)(255 - alpha)/255. Example with currentValue 12750 (d = 127) and alpha 100: a
        // = 255 - 128*155/255 = 255 - 77 = 178.
        final int a = 255 - (255 - currentValue / 100) * (255 - alpha) / 255; // New Alpha
        // Each channel is scaled by the tint's share of the result, alpha(255 - d)/(a*255), with
        // integer truncation; with red 200 in the example, r = 200*100*128/(178*255) = 56. The
        // products stay below 255^3, so int does not overflow.
        final int r = red * alpha * (255 - currentValue / 100) / (a * 255); // New Red
        final int g = green * alpha * (255 - currentValue / 100) / (a * 255); // New Green
        final int b = blue * alpha * (255 - currentValue / 100) / (a * 255); // New Blue
        return Color.argb(a, r, g, b);
    }

    //Update overlay color and navbar dimming to reflect colour/opacity state
    public void updateOverlayColor() {
        // In navbar mode the separate navbar window dims the screen through FLAG_DIM_BEHIND, so
        // the overlay carries only the raw tint or stays transparent.
        if (defaultPrefs.getBoolean("NAVBAR", false) && defaultPrefs.getBoolean("NAVBAR_BUTTONS", false) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Example: currentValue 12750 gives a dimAmount of 0.5.
            dimAmount = currentValue / 25500.0f;
            navbarParams.dimAmount = dimAmount;
            windowManager.updateViewLayout(navbarView, navbarParams);
            if (filterPrefs.getBoolean("COLOR_STATE", false)) {
                // Builds "#AARRGGBB" by joining the opacity prefix to the stored color minus its
                // first three characters; OPACITY_VALUE 4 with "#ff807425" gives "#40807425".
                // Because SELECTED_COLOR is 1-based, the default 10 reads colorList index 9.
                overlayArgb = Color.parseColor(opacityLevels[filterPrefs.getInt("OPACITY_VALUE", 4)] + colorList.get(filterPrefs.getInt("SELECTED_COLOR", 10) - 1).toString().substring(3));
                overlayColor.setColor(overlayArgb);
            } else
                overlayColor.setColor(Color.argb(0, 0, 0, 0));
        } else {
            // Without the navbar window the overlay does all the dimming itself, so the tint is
            // blended with the dim level.
            if (filterPrefs.getBoolean("COLOR_STATE", false)) {
                overlayArgb = Color.parseColor(opacityLevels[filterPrefs.getInt("OPACITY_VALUE", 4)] + colorList.get(filterPrefs.getInt("SELECTED_COLOR", 10) - 1).toString().substring(3));
                overlayColor.setColor(computeBlendedColor(overlayArgb)); // Blended Color
            } else
                overlayColor.setColor(Color.argb(currentValue / 100, 0, 0, 0)); // All Black
        }
    }

    //Build and show the foreground notification with its action buttons
    public void showNotification() {
        String notifTitle, value;
        // A new builder is made on each call so that actions from the previous notification are
        // not carried over; notificationViews, by contrast, is shared and changed in place.
        notificationBuilder = new NotificationBuilder(this);
        notificationBuilder.setContentIntent(settingsIntent);
        notificationBuilder.setContentText(getString(R.string.tap_to_configure));
        // PRIORITY is stored as a string; a non-numeric value throws NumberFormatException here.
        notificationBuilder.setPriority(Integer.parseInt(defaultPrefs.getString("PRIORITY", "2147483647")));
        notificationBuilder.setWhen(0);
        notificationBuilder.setContent(notificationViews);
        // When settled, the title shows the saved FILTER_VALUE as a percentage (default 12750 /
        // 255 = 50). During a transition it shows the live level in brackets, so currentValue 5100
        // gives "[80]".
        if (currentValue == filterTarget)
            value = String.valueOf(filterPrefs.getInt("FILTER_VALUE", 12750) / 255);
        else
            value = "[" + (25500 - currentValue) / 255 + "]";
        notifTitle = getString(R.string.app_name_short) + " @ " + value + "%";
        notificationBuilder.setContentTitle(notifTitle);
        notificationViews.setTextViewText(R.id.appName, notifTitle);
        // The paused state is read from overlayView's visibility, so callers must change
        // visibility before calling.
        if (overlayView.getVisibility() == View.GONE) {
            notificationBuilder.setSmallIcon(R.drawable.paused_icon_white);
            notificationViews.setImageViewResource(R.id.appIcon, android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? R.drawable.paused_icon_white : R.drawable.tiny_paused_icon_white);
        } else {
            notificationBuilder.setSmallIcon(R.drawable.small_icon_white);
            notificationViews.setImageViewResource(R.id.appIcon, android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? R.drawable.small_icon_white : R.drawable.tiny_icon_white);
        }
        // Defaults are stop on the left, pause/resume on the right, and a hidden extra slot.
        spinnerChoices[0] = filterPrefs.getInt("LEFT_SPINNER_CHOICE", 1);
        spinnerChoices[1] = filterPrefs.getInt("RIGHT_SPINNER_CHOICE", 0);
        spinnerChoices[2] = filterPrefs.getInt("EXTRA_SPINNER_CHOICE", 19);
        // Small action icons are used when all three buttons are in use
        compactLayout = spinnerChoices[0] != 19 && spinnerChoices[1] != 19 && spinnerChoices[2] != 19;
        // A choice above 19 or below 0 falls into the default branch and indexes outside
        // buttonActions, throwing ArrayIndexOutOfBoundsException.
        for (int i = 0; i < 3; i++) {
            switch (spinnerChoices[i]) {
                default:
                    buttonIndex = spinnerChoices[i] - 1;
                    pendingAction = buttonActions[buttonIndex];
                    // Every broadcast PendingIntent here uses request code 0; they stay distinct
                    // because their Intent actions differ.
                    buttonIntents[i] = PendingIntent.getBroadcast(OverlayService.this, 0, new Intent(pendingAction), 0);
                    // FORCE_COMPACT skips the builder actions, leaving only the buttons in the
                    // custom RemoteViews.
                    if (!defaultPrefs.getBoolean("FORCE_COMPACT", false))
                        if (compactLayout)
                            notificationBuilder.addAction(buttonSmallIcons[buttonIndex], getString(buttonLabels[buttonIndex]), buttonIntents[i]);
                        else
                            notificationBuilder.addAction(buttonIcons[buttonIndex], getString(buttonLabels[buttonIndex]), buttonIntents[i]);
                    notificationViews.setViewVisibility(buttonViewIds[i], View.VISIBLE);
                    notificationViews.setImageViewResource(buttonViewIds[i], buttonSmallIcons[buttonIndex]);
                    notificationViews.setOnClickPendingIntent(buttonViewIds[i], buttonIntents[i]);
                    break;
                case 0:
                    // Choice 0 always sends PAUSE; only its icon and label switch between pause
                    // and resume with the overlay's visibility.
                    pendingAction = "darker.PAUSE";
                    buttonIntents[i] = PendingIntent.getBroadcast(OverlayService.this, 0, new Intent(pendingAction), 0);
                    if (overlayView.getVisibility() == View.VISIBLE) {
                        if (!defaultPrefs.getBoolean("FORCE_COMPACT", false))
                            if (compactLayout)
                                notificationBuilder.addAction(R.drawable.pausesmall_white, getString(R.string.pause), buttonIntents[i]);
                            else
                                notificationBuilder.addAction(R.drawable.pause_white, getString(R.string.pause), buttonIntents[i]);
                        notificationViews.setViewVisibility(buttonViewIds[i], View.VISIBLE);
                        notificationViews.setImageViewResource(buttonViewIds[i], R.drawable.pausesmall_white);
                        notificationViews.setOnClickPendingIntent(buttonViewIds[i], buttonIntents[i]);
                    } else {
                        if (!defaultPrefs.getBoolean("FORCE_COMPACT", false))
                            if (compactLayout)
                                notificationBuilder.addAction(R.drawable.resumesmall_white, getString(R.string.resume), buttonIntents[i]);
                            else
                                notificationBuilder.addAction(R.drawable.resume_white, getString(R.string.resume), buttonIntents[i]);
                        notificationViews.setViewVisibility(buttonViewIds[i], View.VISIBLE);
                        notificationViews.setImageViewResource(buttonViewIds[i], R.drawable.resumesmall_white);
                        notificationViews.setOnClickPendingIntent(buttonViewIds[i], buttonIntents[i]);
                    }
                    break;
                case 19:
                    // A hidden slot keeps no intent and its view is removed from the layout.
                    pendingAction = null;
                    buttonIntents[i] = null;
                    notificationViews.setViewVisibility(buttonViewIds[i], View.GONE);
                    break;
            }
        }
        notification = notificationBuilder.build();
        // Reusing id 1 replaces the existing foreground notification instead of adding another.
        startForeground(1, notification);
    }

    //Show the paused notification with stop and resume buttons
    public void showStopNotification() {
        String notifTitle, value;
        notificationBuilder = new NotificationBuilder(this);
        notificationBuilder.setContentIntent(settingsIntent);
        notificationBuilder.setContentText(getString(R.string.tap_to_configure));
        notificationBuilder.setPriority(Integer.parseInt(defaultPrefs.getString("PRIORITY", "2147483647")));
        notificationBuilder.setWhen(0);
        notificationBuilder.setContent(notificationViews);
        // Resume sends the same PAUSE action that the pause/resume slot uses.
        PendingIntent stopIntent = PendingIntent.getBroadcast(OverlayService.this, 0, new Intent("darker.STOP"), 0);
        PendingIntent resumeIntent = PendingIntent.getBroadcast(OverlayService.this, 0, new Intent("darker.PAUSE"), 0);
        // The icon is always the paused one here, whatever the overlay's visibility.
        notificationBuilder.setSmallIcon(R.drawable.paused_icon_white);
        notificationViews.setImageViewResource(R.id.appIcon, android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP ? R.drawable.paused_icon_white : R.drawable.tiny_paused_icon_white);
        if (currentValue == filterTarget)
            value = String.valueOf(filterPrefs.getInt("FILTER_VALUE", 12750) / 255);
        else
            value = "[" + (25500 - currentValue) / 255 + "]";
        notifTitle = getString(R.string.app_name_short) + " @ " + value + "%";
        notificationBuilder.setContentTitle(notifTitle);
        notificationViews.setTextViewText(R.id.appName, notifTitle);
        // The layout is fixed: stop on the left, resume on the right and the extra slot hidden,
        // regardless of the spinner choices.
        if (!defaultPrefs.getBoolean("FORCE_COMPACT", false)) {
            notificationBuilder.addAction(R.drawable.stop_white, getString(R.string.stop), stopIntent);
            notificationBuilder.addAction(R.drawable.resume_white, getString(R.string.resume), resumeIntent);
        }
        notificationViews.setImageViewResource(R.id.leftBtn, R.drawable.stopsmall_white);
        notificationViews.setImageViewResource(R.id.rightBtn, R.drawable.resumesmall_white);
        notificationViews.setOnClickPendingIntent(R.id.leftBtn, stopIntent);
        notificationViews.setOnClickPendingIntent(R.id.rightBtn, resumeIntent);
        notificationViews.setViewVisibility(R.id.leftBtn, View.VISIBLE);
        notificationViews.setViewVisibility(R.id.rightBtn, View.VISIBLE);
        notificationViews.setViewVisibility(R.id.extraBtn, View.GONE);
        notification = notificationBuilder.build();
        startForeground(1, notification);
    }

    //Rebuild overlay window parameters
    public void updateWindowParams() {
        // Only builds overlayParams and adjusts navbarParams; the new values take effect when a
        // caller passes them to addView or updateViewLayout.
        if (!defaultPrefs.getBoolean("NAVBAR", false)) {
            overlayParams = new WindowManager.LayoutParams(overlaySize, overlaySize, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 0, PixelFormat.TRANSLUCENT);
        } else {
            // Navbar mode requests a window with no layout limits that cannot be touched or
            // focused; on KitKat and later the type goes back to TYPE_SYSTEM_OVERLAY while these
            // flags stay.
            overlayParams = new WindowManager.LayoutParams(overlaySize, overlaySize, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
                overlayParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
        // Centring the oversized square makes it overhang every screen edge equally.
        overlayParams.gravity = Gravity.CENTER;
        overlayParams.windowAnimations = android.R.style.Animation_Toast;
        // Unless STATUSBAR_STATE is set, the window is placed within the entire screen, ignoring
        // the decorations around its border.
        if (!filterPrefs.getBoolean("STATUSBAR_STATE", false))
            overlayParams.flags = overlayParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // With BRIGHTNESS_STATE both windows request a 0.04 backlight. Otherwise only navbarParams
        // is reset to -1, so the system brightness applies; overlayParams is freshly built and
        // already has its default.
        if (filterPrefs.getBoolean("BRIGHTNESS_STATE", false)) {
            overlayParams.screenBrightness = 0.04f;
            if (navbarParams != null)
                navbarParams.screenBrightness = 0.04f;
        } else {
            if (navbarParams != null)
                navbarParams.screenBrightness = -1.0f;
        }
        // CAPACITIVE_STATE asks for the hardware button backlight to be turned off.
        if (filterPrefs.getBoolean("CAPACITIVE_STATE", false))
            overlayParams.buttonBrightness = 0.0f;
    }

    //load hex colours from the saved preferences
    public void loadColors() {
        // Cleared first so that reloading after the pref changes does not append duplicates.
        colorList.clear();
        // Same default string that onCreate writes, so the list is filled even before COLORS has
        // been saved.
        final String[] stringArray = filterPrefs.getString("COLORS", "#ff807425;#ffba9c0e;#ffe4d00a;#ffbbe535;#ffb5c5c5;#ff66ccdd;#ff77ddbb;#ffb15222;#ffff4400;#ffff5e00;#ffff7900;#ffff890e;#ffff9b3d;#ffffa757;#ffffb475;#ffffbe87").split(";");
        for (int i = 0; i < stringArray.length; i++)
            colorList.add(stringArray[i]);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service reacts to the broadcast actions it registers for.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sent before any setup; onDestroy sends the matching SERVICE_STOPPED.
        sendBroadcast(new Intent("darker.SERVICE_STARTED"));
        // The longest display side times 1.2, so 1080x1920 gives 2304 and the square still covers
        // the screen after rotation.
        overlaySize = (int) (1.2 * Math.max(getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().widthPixels));
        filterPrefs = getSharedPreferences("FILTER_PREFS", Context.MODE_PRIVATE);
        prefsEditor = filterPrefs.edit();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Seeds COLORS once, guarded by COLORS_LOADED, so that later edits to the list are kept.
        if (!filterPrefs.getBoolean("COLORS_LOADED", false)) {
            prefsEditor.putString("COLORS", "#ff807425;#ffba9c0e;#ffe4d00a;#ffbbe535;#ffb5c5c5;#ff66ccdd;#ff77ddbb;#ffb15222;#ffff4400;#ffff5e00;#ffff7900;#ffff890e;#ffff9b3d;#ffffa757;#ffffb475;#ffffbe87");
            prefsEditor.putBoolean("COLORS_LOADED", true).commit();
        }
        // One-time migration: users who already had NAVBAR on get NAVBAR_BUTTONS on as well, and
        // the marker stops it from repeating.
        if (!defaultPrefs.getBoolean("NAVBAR_SETTINGS_UPDATED", false)) {
            if (defaultPrefs.getBoolean("NAVBAR", false))
                defaultPrefs.edit().putBoolean("NAVBAR_BUTTONS", true).commit();
            defaultPrefs.edit().putBoolean("NAVBAR_SETTINGS_UPDATED", true).commit();
        }
        //Default Actions 1-18
        buttonActions = new String[]{"darker.STOP", "darker.INCREASE_5", "darker.INCREASE_10", "darker.DECREASE_5", "darker.DECREASE_10", "darker.SET_0", "darker.SET_10", "darker.SET_20", "darker.SET_30", "darker.SET_40", "darker.SET_50", "darker.SET_60", "darker.SET_70", "darker.SET_80", "darker.SET_90", "darker.SET_100", "darker.RESET", "darker.TOGGLE_COLOR"};
        // These three arrays and buttonActions must keep the same order and a length of 18.
        buttonIcons = new int[]{R.drawable.stop_white, //Stop
                R.drawable.increase_white, R.drawable.increase_white, //Increase 5/10
                R.drawable.decrease_white, R.drawable.decrease_white, //Decrease 5/10
                R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, //Set Level 0-100
                R.drawable.reset_white, //Reset
                R.drawable.togglecolor_white}; //Color
        buttonSmallIcons = new int[]{R.drawable.stopsmall_white, //Stop
                R.drawable.increasesmall_white, R.drawable.increasesmall_white, //Increase 5/10
                R.drawable.decreasesmall_white, R.drawable.decreasesmall_white, //Decrease 5/10
                R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, //Set Level 0-100
                R.drawable.resetsmall_white, //Reset
                R.drawable.togglecolorsmall_white}; //Color
        buttonLabels = new int[]{R.string.stop, //Stop
                R.string.increase_5, R.string.increase_10, //Increase 5/10
                R.string.decrease_5, R.string.decrease_10, //Decrease 5/10
                R.string.set_to_0, R.string.set_to_10, R.string.set_to_20, R.string.set_to_30, R.string.set_to_40, R.string.set_to_50, R.string.set_to_60, R.string.set_to_70, R.string.set_to_80, R.string.set_to_90, R.string.set_to_100, //Set to 0-100
                R.string.reset, //Reset
                R.string.color}; //Color
        // The slot order left, right, extra matches the indices of spinnerChoices.
        buttonViewIds = new int[]{R.id.leftBtn, R.id.rightBtn, R.id.extraBtn};
        opacityLevels = new String[]{"#0D", "#1A", "#26", "#33", "#40", "#4D", "#59", "#66", "#73", "#80"};
        // Must run before overlayArgb is parsed below, because parsing reads colorList.
        loadColors();
        // FILTER_VALUE holds the brightness kept, so the dim level is its complement: the default
        // 12750 gives 12750, and 20400 gives 5100. currentValue starts at the target, with no
        // fade.
        filterTarget = 25500 - filterPrefs.getInt("FILTER_VALUE", 12750);
        currentValue = filterTarget;
        overlayArgb = Color.parseColor(opacityLevels[filterPrefs.getInt("OPACITY_VALUE", 4)] + colorList.get(filterPrefs.getInt("SELECTED_COLOR", 10) - 1).toString().substring(3));
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // navbarView exists only under this condition, and every later navbar use checks it for
        // null. Its zero-size window with FLAG_DIM_BEHIND draws nothing itself and only dims what
        // lies behind it.
        if (defaultPrefs.getBoolean("NAVBAR", false) && defaultPrefs.getBoolean("NAVBAR_BUTTONS", false) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            navbarView = new View(this);
            navbarParams = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
            dimAmount = currentValue / 25500.0f;
            navbarParams.dimAmount = dimAmount;
        }
        //Create Dim Overlay
        overlayView = new View(this);
        // Same split as updateOverlayColor, written inline because overlayColor does not exist
        // yet.
        if (defaultPrefs.getBoolean("NAVBAR", false) && defaultPrefs.getBoolean("NAVBAR_BUTTONS", false) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (filterPrefs.getBoolean("COLOR_STATE", false))
                overlayColor = new ColorDrawable(overlayArgb); // Initial Color
            else
                overlayColor = new ColorDrawable(Color.argb(0, 0, 0, 0));
        } else {
            if (filterPrefs.getBoolean("COLOR_STATE", false))
                overlayColor = new ColorDrawable(computeBlendedColor(overlayArgb)); // Initial Color
            else
                overlayColor = new ColorDrawable(Color.argb(currentValue / 100, 0, 0, 0));
        }
        // The view keeps this drawable, so later updateOverlayColor calls recolor it in place
        // through overlayColor.
        overlayView.setBackgroundDrawable(overlayColor);
        // overlayParams must exist before the addView below.
        updateWindowParams();
        windowManager.addView(overlayView, overlayParams); // Add Overlay View
        if (navbarView != null)
            windowManager.addView(navbarView, navbarParams); // Add Navbar View
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the settings screen.
        settingsIntent = PendingIntent.getActivity(this, 0, new Intent(this, SettingsActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationViews = new RemoteViews(getPackageName(), R.layout.compact_notif);
        notificationViews.setTextViewText(R.id.notificationSummary, getString(R.string.tap_to_configure));
        // Tapping the app icon in the custom layout sends PAUSE.
        notificationViews.setOnClickPendingIntent(R.id.appIcon, PendingIntent.getBroadcast(OverlayService.this, 0, new Intent("darker.PAUSE"), 0));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the three custom buttons are tinted grey.
            notificationViews.setInt(R.id.leftBtn, "setColorFilter", 0xFF737373);
            notificationViews.setInt(R.id.rightBtn, "setColorFilter", 0xFF737373);
            notificationViews.setInt(R.id.extraBtn, "setColorFilter", 0xFF737373);
        }
        // notificationViews and settingsIntent must be set up before this call, since
        // showNotification uses both.
        showNotification();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("darker.STOP");
        intentFilter.addAction("darker.PAUSE");
        intentFilter.addAction("darker.INCREASE_5");
        intentFilter.addAction("darker.INCREASE_10");
        intentFilter.addAction("darker.DECREASE_5");
        intentFilter.addAction("darker.DECREASE_10");
        intentFilter.addAction("darker.SET_0");
        intentFilter.addAction("darker.SET_10");
        intentFilter.addAction("darker.SET_20");
        intentFilter.addAction("darker.SET_30");
        intentFilter.addAction("darker.SET_40");
        intentFilter.addAction("darker.SET_50");
        intentFilter.addAction("darker.SET_60");
        intentFilter.addAction("darker.SET_70");
        intentFilter.addAction("darker.SET_80");
        intentFilter.addAction("darker.SET_90");
        intentFilter.addAction("darker.SET_100");
        intentFilter.addAction("darker.RESET");
        intentFilter.addAction("darker.TOGGLE_COLOR");
        intentFilter.addAction("darker.ENABLE_COLOR");
        intentFilter.addAction("darker.DISABLE_COLOR");
        intentFilter.addAction("darker.SETCOLOR");
        intentFilter.addAction("darker.COLORSTRENGTH");
        intentFilter.addAction("darker.REBUILD_BUTTONS");
        intentFilter.addAction("darker.UPDATE_WINDOW_PARAMS");
        intentFilter.addAction("darker.UPDATE_BRIGHTNESS");
        intentFilter.addAction("darker.UPDATE_TEMP_BRIGHTNESS");
        intentFilter.addAction("darker.UPDATE_OPACITY");
        intentFilter.addAction("darker.PING_SERVICE");
        intentFilter.addAction("darker.RESTART_SERVICE");
        intentFilter.addAction("darker.CONFIGURE_LIGHT_SENSOR");
        intentFilter.addAction("darker.DETECT_APK_INSTALL");
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered only after the windows and the notification exist, so commands arriving later
        // find them in place.
        commandReceiver = new OverlayReceiver(this);
        registerReceiver(commandReceiver, intentFilter);
        // Background features start last, once everything they act on exists.
        if (defaultPrefs.getBoolean("LIGHT", false))
            setLightSensorEnabled(true);
        if (defaultPrefs.getBoolean("APK", false))
            setAppCheckEnabled(true);
    }

    @Override
    public void onDestroy() {
        // Unregistered first so that no command reaches the service while its windows are being
        // removed.
        unregisterReceiver(commandReceiver);
        setLightSensorEnabled(false);
        setAppCheckEnabled(false);
        sendBroadcast(new Intent("darker.SERVICE_STOPPED"));
        // Each removeView pairs with an addView from onCreate; navbarView is non-null only if it
        // was added.
        if (navbarView != null)
            windowManager.removeView(navbarView);
        if (overlayView != null)
            windowManager.removeView(overlayView);
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it; it runs again only on a new
        // start request.
        return START_NOT_STICKY;
    }
}
