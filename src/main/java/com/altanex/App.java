/*
 * Fills the static preference fields once in onCreate, before any component created by the app
 * reads them; until then they are null. Each pair of names holds one object, so a value written
 * through appPrefs is read back through overlayPrefs, and likewise for defaultPrefs and prefs.
 */
package com.altanex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The application. It opens the two preference files once for every screen, receiver and
 * service: FILTER_PREFS as appPrefs and overlayPrefs, the default preferences as defaultPrefs and
 * prefs.
 */
public class App extends Application {
	public static SharedPreferences appPrefs, overlayPrefs, defaultPrefs, prefs;

	@Override
	public final void onCreate() {
		super.onCreate();
		appPrefs = overlayPrefs = getSharedPreferences("FILTER_PREFS", Context.MODE_PRIVATE);
		defaultPrefs = prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}
}
