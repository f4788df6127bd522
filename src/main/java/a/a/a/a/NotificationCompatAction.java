/*
 * Supplies the five values of one notification action through subclass getters. Both builders'
 * addAction hand an instance on to NotificationCompatApi20.addAction together with their platform
 * builder.
 */
package a.a.a.a;

import android.app.PendingIntent;
import android.os.Bundle;

/**
 * Action data passed to addAction(NotificationCompatAction) on the builders. Every value comes from
 * a subclass.
 */
public abstract class NotificationCompatAction {
	protected abstract int getIcon();

	protected abstract CharSequence getTitle();

	protected abstract PendingIntent getActionIntent();

	protected abstract RemoteInput[] getRemoteInputs();

	protected abstract Bundle getExtras();
}
