/*
 * Connects the Preferences screen to the in-app billing service. On connect it stores the billing
 * interface and may restore purchases; on disconnect it sets billingService back to null.
 */
package com.altanex.screenfilter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PreferencesServiceConnection implements ServiceConnection {

    final Preferences preferences;

    PreferencesServiceConnection(Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        preferences.billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(service);
        if (preferences.filterPrefs.getBoolean("RESTORE_PRO", true)) {
            preferences.restorePurchases();
            // RESTORE_PRO defaults to true and is set false after the restore call, so later
            // connections skip it.
            preferences.filterEditor.putBoolean("RESTORE_PRO", false).commit();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName unused) {
        preferences.billingService = null;
    }

}
