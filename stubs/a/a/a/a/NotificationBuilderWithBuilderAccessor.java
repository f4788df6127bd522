package a.a.a.a;

import android.app.Notification;

/** Stand-in for part of the support library's notification builder: gives the platform builder. */
public interface NotificationBuilderWithBuilderAccessor {
	Notification.Builder getBuilder();
}
