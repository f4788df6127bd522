/*
 * Carries a main-screen reference for callers that take the OnImeBackListener or PurchaseListener
 * type. Its only behaviour is the purchase callback, which refreshes the pro labels with false,
 * the same as starting a trial does.
 */
package listeners;

import com.altanex.activities.SettingsActivity;

import callbacks.OnImeBackListener;

import components.BillingManager;

/**
 * Holds the main screen for those that reach it through this object: views.BrightnessEditText on
 * back, the colour dialog's listeners through ColorOptions.listener, and the billing manager,
 * which reports a purchase here.
 */
public class ImeBackListener implements OnImeBackListener, BillingManager.PurchaseListener {
	public final SettingsActivity activity;

	public ImeBackListener(SettingsActivity activity) {this.activity = activity;}

	@Override
	public final void onPurchased() {activity.updateProLabels(false);}
}
