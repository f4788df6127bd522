/*
 * Activity with no UI of its own. When the accessibility service is enabled and notifications are
 * allowed, it broadcasts darker.TOGGLE_OVERLAY; otherwise it opens SettingsActivity. It then
 * finishes at once.
 */
package com.altanex.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import helpers.AccessibilityChecker;

public class ToggleActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(null);
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (AccessibilityChecker.isServiceEnabled(this) && notificationManager.areNotificationsEnabled()) {
			sendBroadcast(new Intent("darker.TOGGLE_OVERLAY"));
		} else {
			startActivity(new Intent(this, SettingsActivity.class));
		}
		finish();
	}

}
