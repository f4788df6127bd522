package a.a.a.a;

import android.app.Notification;

/** Stand-in for the support library's helper that adds an action to a platform builder. */
public class NotificationCompatApi20 {
	public static void addAction(Notification.Builder builder, NotificationCompatAction action) {
		// Remote inputs are never copied here, unlike the support library's helper, which adds
		// each one to the action.
		Notification.Action.Builder actionBuilder = new Notification.Action.Builder(action.getIcon(), action.getTitle(), action.getActionIntent());
		if (action.getExtras() != null)
			actionBuilder.addExtras(action.getExtras());
		builder.addAction(actionBuilder.build());
	}
}
