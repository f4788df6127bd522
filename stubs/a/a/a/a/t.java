package a.a.a.a;

import android.app.Notification;

/** Stand-in for the support library's helper that adds an action to a platform builder. */
public class t {
	public static void a(Notification.Builder builder, y action) {
		Notification.Action.Builder actionBuilder = new Notification.Action.Builder(action.a_4(), action.a(), action.a_5());
		if (action.a_6() != null)
			actionBuilder.addExtras(action.a_6());
		builder.addAction(actionBuilder.build());
	}
}
