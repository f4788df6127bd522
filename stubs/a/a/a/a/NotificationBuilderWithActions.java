package a.a.a.a;

/** Stand-in for part of the support library's notification builder: takes one action. */
public interface NotificationBuilderWithActions {
	void addAction(NotificationCompatAction action);
}
