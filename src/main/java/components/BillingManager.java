/*
 * Binds the store's billing service as soon as it is constructed. On every connection it asks for
 * owned in-app items and grants PRO if proupgrade is among them. launchUpgrade uses the same bound
 * service to start a purchase. service is null until the connection arrives and again after it
 * drops, and release unbinds when the owning screen is done.
 */
package components;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.altanex.App;
import com.altanex.screenfilter.R;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Binds the store's billing service for one screen. PRO is stored only when the store reports the
 * "proupgrade" item as owned, and the listener is then told.
 */
public class BillingManager implements ServiceConnection {
	public interface PurchaseListener {
		void onPurchased();
	}

	public final Activity activity;
	public final PurchaseListener listener;
	/**
	 * Set from the binder on connect and cleared on disconnect; launchUpgrade shows the connection
	 * error and stops while it is null.
	 */
	public IInAppBillingService service;

	public BillingManager(Activity activity, PurchaseListener listener) {
		this.activity = activity;
		this.listener = listener;
		// setPackage limits the bind to the store's own package; Android 5.0 and later refuse
		// implicit service intents without it.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		activity.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The PRO flag is written with apply, so the in-memory value is set before the listener runs
	 * and the disk write follows in the background.
	 */
	public void grantPro() {
		App.appPrefs.edit().putBoolean("PRO", true).apply();
		listener.onPurchased();
	}

	public void launchUpgrade() {
		if (service == null) {
			Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Billing API version 3, item proupgrade of type inapp, and a fixed developer payload
			// string.
			Bundle buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(), "proupgrade", "inapp", "payload");
			// Response 7 means the item is already owned. Otherwise the store's purchase screen opens,
			// and the purchase is picked up by the next connection's query.
			if (buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
				grantPro();
				Toast.makeText(activity, activity.getString(R.string.license_valid), Toast.LENGTH_SHORT).show();
			} else {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Opens the store screen with request code 1001, so the result arrives in the
				// activity's onActivityResult. Any failure in this block, including a missing buy
				// intent, ends silently.
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
			}
		} catch (Exception e) {}
	}

	// Unbinding is needed whether or not the bind succeeded.
	public void release() {activity.unbindService(this);}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		service = IInAppBillingService.Stub.asInterface(binder);
		// Owned items are queried on every connection, so a purchase made in the store's screen is
		// stored the next time a screen binds.
		try {
			Bundle purchases = service.getPurchases(3, activity.getPackageName(), "inapp", null);
			// Any response other than 0 leaves PRO untouched.
			if (purchases.getInt("RESPONSE_CODE") == 0) {
				ArrayList<String> ownedSkus = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				// The stored-PRO check keeps the listener from firing again on every later
				// connection.
				if (ownedSkus.contains("proupgrade") && !App.appPrefs.getBoolean("PRO", false)) {
					grantPro();
				}
			}
		} catch (Exception e) {}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {service = null;}
}
