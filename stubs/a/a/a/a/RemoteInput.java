package a.a.a.a;

/**
 * Stand-in for the support library's remote input, the element type of
 * NotificationCompatAction.getRemoteInputs().
 */
public class RemoteInput {
}
