/*
 * Turns a template Notification plus explicitly passed values into a platform
 * Notification.Builder, all in the constructor. Callers may then add actions or reach the builder
 * through getBuilder, and finish with build. The merged extras and people wait in a private Bundle
 * until build hands it to the builder. Extras set on the builder in between are therefore lost.
 */
package a.a.a.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;

/**
 * Builds a platform Notification from an existing Notification plus explicit fields. Extras are
 * kept in a separate Bundle and attached only when build() runs.
 */
public class NotificationCompatApi20Builder implements NotificationBuilderWithBuilderAccessor, NotificationBuilderWithActions {
	/**
	 * Created once in the constructor and shared by getBuilder, addAction and build, so every
	 * change lands on the same builder.
	 */
	private Notification.Builder builder;
	
	private Bundle extras;
    public NotificationCompatApi20Builder(Context context, Notification n, CharSequence contentTitle,
            CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView,
            int number, PendingIntent contentIntent, PendingIntent fullScreenIntent,
            Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate,
            boolean showWhen, boolean useChronometer, int priority, CharSequence subText, boolean localOnly,
            ArrayList<String> people, Bundle extras, String group, boolean groupSummary, String sortKey) {
    	// n supplies when, the small icon and level, the content view, ticker text, sound,
    	// vibration, lights, defaults and the delete intent. Its flags become booleans bit by bit:
    	// with FLAG_AUTO_CANCEL set in n.flags, setAutoCancel gets true. Only FLAG_HIGH_PRIORITY
    	// decides whether the full-screen intent is high priority.
    	builder = new Notification.Builder(context)
        	.setWhen(n.when)
        	.setShowWhen(showWhen)
        	.setSmallIcon(n.icon, n.iconLevel)
        	.setContent(n.contentView)
        	.setTicker(n.tickerText, tickerView)
        	.setSound(n.sound, n.audioStreamType)
        	.setVibrate(n.vibrate)
        	.setLights(n.ledARGB, n.ledOnMS, n.ledOffMS)
        	.setOngoing((n.flags & Notification.FLAG_ONGOING_EVENT) != 0)
        	.setOnlyAlertOnce((n.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
        	.setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0)
        	.setDefaults(n.defaults)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSubText(subText)
            .setContentInfo(contentInfo)
            .setContentIntent(contentIntent)
            .setDeleteIntent(n.deleteIntent)
            .setFullScreenIntent(fullScreenIntent, (n.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
            .setLargeIcon(largeIcon)
            .setNumber(number)
            .setUsesChronometer(useChronometer)
            .setPriority(priority)
        	.setProgress(progressMax, progress, progressIndeterminate)
            .setLocalOnly(localOnly)
            .setGroup(group)
            .setGroupSummary(groupSummary)
            .setSortKey(sortKey);
    	
    	// Always a fresh Bundle. The caller's extras are copied in with putAll rather than
    	// attached, so the people array added below never lands in the caller's Bundle.
    	this.extras = new Bundle();
    	if (extras != null) {
    		this.extras.putAll(extras);
    	}
    	// Null and empty lists store nothing, so EXTRA_PEOPLE is absent rather than an empty
    	// array.
    	if (people != null && !people.isEmpty()) {
    		// The array is sized to the list, so toArray fills it in list order.
    		this.extras.putStringArray(Notification.EXTRA_PEOPLE, people.toArray(
    				new String[people.size()]));
    	}
    }

	@Override
	public Notification.Builder getBuilder() {
		return builder;
	}
	
	public Notification build() {
		// setExtras replaces any extras set on the builder obtained from getBuilder(), so extras
		// always wins at build time.
		builder.setExtras(extras);
		// Every call rebuilds from the builder's current state, so a later call also carries
		// actions added since the last one.
		return builder.build();
	}

	@Override
	public void addAction(NotificationCompatAction action) {
		// Actions go onto the builder at once, in call order, and only builds after the call
		// include them.
		NotificationCompatApi20.addAction(builder, action);
	}
}
