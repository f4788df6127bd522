/*
 * Callers fill service, notificationManager and content before calling show or setLightMode. show
 * rebuilds the whole filter notification on each call from the preferences and the service's
 * static active, darkness and filterLevel, and posts it under the same id, so it can be called
 * after any change. setLightMode registers or unregisters content on the light sensor. content is
 * cast to whichever type the called method needs.
 */
package helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.RemoteViews;

import com.altanex.App;
import com.altanex.activities.SettingsActivity;
import com.altanex.screenfilter.R;
import com.altanex.services.OverlayAccessibilityService;

/**
 * Two uses, as the service sets them up. With content the notification's RemoteViews: the
 * filter's notification (id 1). With content a LightModeToggle: light mode, which registers it
 * on the light sensor.
 */
public class NotificationController {
	// Spinner choices 1 to 18; 0 is pause/resume and 19 no button.
	private static final String[] BUTTON_ACTIONS = {"darker.STOP", "darker.INCREASE_5", "darker.INCREASE_10", "darker.DECREASE_5", "darker.DECREASE_10", "darker.SET_0", "darker.SET_10", "darker.SET_20", "darker.SET_30", "darker.SET_40", "darker.SET_50", "darker.SET_60", "darker.SET_70", "darker.SET_80", "darker.SET_90", "darker.SET_100", "darker.RESET", "darker.TOGGLE_COLOR"};
	/**
	 * The four tables are indexed by spinner choice minus one, so they must stay the same length
	 * and order as BUTTON_ACTIONS.
	 */
	private static final int[] BUTTON_ICONS = {R.drawable.stop_white, R.drawable.increase_white, R.drawable.increase_white, R.drawable.decrease_white, R.drawable.decrease_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.set_white, R.drawable.reset_white, R.drawable.togglecolor_white};
	private static final int[] BUTTON_SMALL_ICONS = {R.drawable.stopsmall_white, R.drawable.increasesmall_white, R.drawable.increasesmall_white, R.drawable.decreasesmall_white, R.drawable.decreasesmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.setsmall_white, R.drawable.resetsmall_white, R.drawable.togglecolorsmall_white};
	private static final int[] BUTTON_LABELS = {R.string.stop, R.string.increase_5, R.string.increase_10, R.string.decrease_5, R.string.decrease_10, R.string.set_to_0, R.string.set_to_10, R.string.set_to_20, R.string.set_to_30, R.string.set_to_40, R.string.set_to_50, R.string.set_to_60, R.string.set_to_70, R.string.set_to_80, R.string.set_to_90, R.string.set_to_100, R.string.reset, R.string.color};
	/**
	 * The compact view's three button slots, in the same order as the choices array in show: left,
	 * right, extra.
	 */
	private static final int[] BUTTON_VIEWS = {R.id.leftBtn, R.id.rightBtn, R.id.extraBtn};

	public OverlayAccessibilityService service;
	public NotificationManager notificationManager;
	/**
	 * Holds a RemoteViews or a SensorEventListener; the wrong type throws ClassCastException where
	 * show or setLightMode casts it.
	 */
	public Object content;

	/**
	 * show picks one of four fixed channel ids, so those channels have to be created through this
	 * before it posts.
	 */
	public void createChannel(String id, int importance, CharSequence name) {notificationManager.createNotificationChannel(new NotificationChannel(id, name, importance));}

	public void show() {
		RemoteViews views = (RemoteViews) content;
		// Only active 2 counts as running; any other value gives the paused icons and the resume
		// button.
		boolean running = OverlayAccessibilityService.active == 2;
		// PRIORITY holds the old notification priorities: 1 high, 0 default, -1 low, -2 min. Unset,
		// it reads as the highest.
		String channel;
		// For example "-1" selects the low channel. Unset, Integer.MAX_VALUE matches no case and,
		// like "1", falls to the high channel.
		switch (Integer.parseInt(App.prefs.getString("PRIORITY", "2147483647"))) {
			case Notification.PRIORITY_DEFAULT: channel = "notification_channel_default"; break;
			case Notification.PRIORITY_LOW: channel = "notification_channel_low"; break;
			case Notification.PRIORITY_MIN: channel = "notification_channel_min"; break;
			default: channel = "notification_channel_high";
		}
		Notification.Builder builder = new Notification.Builder(service, channel);
		// Tapping the body of the notification opens SettingsActivity.
		builder.setContentIntent(PendingIntent.getActivity(service, 0, new Intent(service, SettingsActivity.class), PendingIntent.FLAG_IMMUTABLE));
		builder.setContentText(service.getString(R.string.tap_to_configure));
		builder.setWhen(0);
		builder.setOngoing(true);
		builder.setContent(views);
		// The title shows FILTER_VALUE in percent, or in brackets the level a step or SET_ gave.
		String value = OverlayAccessibilityService.darkness == OverlayAccessibilityService.filterLevel ? String.valueOf(App.overlayPrefs.getInt("FILTER_VALUE", 12750) / 255) : "[" + (25500 - OverlayAccessibilityService.darkness) / 255 + "]";
		// With FILTER_VALUE at its default 12750 the title reads 50%. When darkness differs from
		// filterLevel, darkness 20400 gives (25500 - 20400) / 255 = [20]%.
		String title = service.getString(R.string.app_name_short) + " @ " + value + "%";
		builder.setContentTitle(title);
		views.setTextViewText(R.id.appName, title);
		builder.setSmallIcon(running ? R.drawable.small_icon_white : R.drawable.paused_icon_white);
		views.setImageViewResource(R.id.appIcon, running ? R.drawable.tiny_icon_white : R.drawable.tiny_paused_icon_white);
		// Unset, left is choice 1 (stop), right is 0 (pause or resume) and extra is 19 (hidden),
		// so small stays false.
		int[] choices = {App.overlayPrefs.getInt("LEFT_SPINNER_CHOICE", 1), App.overlayPrefs.getInt("RIGHT_SPINNER_CHOICE", 0), App.overlayPrefs.getInt("EXTRA_SPINNER_CHOICE", 19)};
		// Small action icons when all three buttons are in use. FORCE_COMPACT leaves the actions out,
		// so only the compact view's buttons remain.
		boolean small = choices[0] != 19 && choices[1] != 19 && choices[2] != 19;
		boolean actions = !App.prefs.getBoolean("FORCE_COMPACT", false);
		for (int i = 0; i < 3; i++) {
			// Choice 19 hides the slot and adds no action for it.
			if (choices[i] == 19) {
				views.setViewVisibility(BUTTON_VIEWS[i], View.GONE);
				continue;
			}
			String action;
			int icon, smallIcon, label;
			// Choice 0 follows the running state: pause while running and resume otherwise, both
			// sending darker.PAUSE.
			if (choices[i] == 0) {
				action = "darker.PAUSE";
				icon = running ? R.drawable.pause_white : R.drawable.resume_white;
				smallIcon = running ? R.drawable.pausesmall_white : R.drawable.resumesmall_white;
				label = running ? R.string.pause : R.string.resume;
			} else {
				// Choice 3, for example, reads index 2: darker.INCREASE_10 with the increase icons
				// and its label.
				action = BUTTON_ACTIONS[choices[i] - 1];
				icon = BUTTON_ICONS[choices[i] - 1];
				smallIcon = BUTTON_SMALL_ICONS[choices[i] - 1];
				label = BUTTON_LABELS[choices[i] - 1];
			}
			// Request code 0 is used for every button, but the intents differ in action, so each
			// still gets its own PendingIntent.
			PendingIntent intent = PendingIntent.getBroadcast(service, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
			if (actions) builder.addAction(small ? smallIcon : icon, service.getString(label), intent);
			views.setViewVisibility(BUTTON_VIEWS[i], View.VISIBLE);
			// The slot always shows the small icon, whatever small says.
			views.setImageViewResource(BUTTON_VIEWS[i], smallIcon);
			views.setOnClickPendingIntent(BUTTON_VIEWS[i], intent);
		}
		// The id is 1 every time, so each call replaces the shown notification.
		notificationManager.notify(1, builder.build());
	}

	// Readings arrive once a second while light mode is on.
	public void setLightMode(boolean on) {
		SensorManager sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
		// 1000000 microseconds is the requested rate, which the system treats as a hint.
		// Unregistering removes content from every sensor.
		if (on) sensorManager.registerListener((SensorEventListener) content, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), 1000000);
		else sensorManager.unregisterListener((SensorEventListener) content);
	}
}
