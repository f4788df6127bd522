/*
 * Stores the in-app billing service in SettingsActivity when the binding connects and, on the
 * first connection only, asks the activity to restore a purchase.
 */
package com.altanex.screenfilter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class BillingServiceConnection implements ServiceConnection {

    final SettingsActivity settingsActivity;

    BillingServiceConnection(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        settingsActivity.billingService = com.android.vending.billing.IInAppBillingService.Stub.asInterface(iBinder);
        // "RESTORE_PRO" defaults to true, so the restore runs once and the flag is then written
        // false so later connections skip it.
        if (settingsActivity.filterPrefs.getBoolean("RESTORE_PRO", true)) {
            settingsActivity.restorePurchase();
            settingsActivity.prefsEditor.putBoolean("RESTORE_PRO", false).commit();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // Clearing the field leaves no reference to a dead binder.
        settingsActivity.billingService = null;
    }
}
