/*
 * Connects the billing manager to the preferences screen. When a purchase is reported, the screen
 * enables its pro entries and then rebuilds its options menu, which drops the upgrade item.
 */
package helpers;

import com.altanex.activities.PreferencesActivity;

import components.BillingManager;

/**
 * Unlocks the preference screen when the billing manager reports a purchase, and drops the
 * upgrade menu item.
 */
public class PreferenceBillingListener implements BillingManager.PurchaseListener {
	public final PreferencesActivity activity;

	public PreferenceBillingListener(PreferencesActivity activity) {this.activity = activity;}

	@Override
	public final void onPurchased() {
		activity.updatePreferencesForPro(true);
		activity.invalidateOptionsMenu();
	}
}
