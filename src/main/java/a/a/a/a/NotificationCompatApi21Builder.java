/*
 * Configures one platform Notification.Builder in the constructor from a template Notification and
 * the given values, and leaves room for actions through addAction before build. Unlike the API 20
 * builder it keeps no Bundle of its own. The caller's extras are set on the builder during the
 * chain, so anything later set as extras through getBuilder is not overwritten at build time.
 * People go in one by one after the chain.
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
 * Same builder setup as NotificationCompatApi20Builder, plus category, color, visibility and public
 * version. Extras go straight to the builder, and people are added with addPerson.
 */
public class NotificationCompatApi21Builder implements NotificationBuilderWithBuilderAccessor, NotificationBuilderWithActions {
	/**
	 * Created once in the constructor and shared with getBuilder, addAction and build.
	 */
	private Notification.Builder builder;
	
    public NotificationCompatApi21Builder(Context context, Notification n, CharSequence contentTitle,
            CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView,
            int number, PendingIntent contentIntent, PendingIntent fullScreenIntent,
            Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate,
            boolean showWhen, boolean useChronometer, int priority, CharSequence subText, boolean localOnly,
            String category, ArrayList<String> people, Bundle extras, int color, int visibility,
            Notification publicVersion, String group, boolean groupSummary, String sortKey) {
    	// Only four bits of n.flags are read: FLAG_ONGOING_EVENT, FLAG_ONLY_ALERT_ONCE,
    	// FLAG_AUTO_CANCEL and FLAG_HIGH_PRIORITY, the last one only for the full-screen intent.
    	// Other bits of n are not carried over.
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
            .setExtras(extras)
            .setGroup(group)
            .setGroupSummary(groupSummary)
            .setSortKey(sortKey)
            .setCategory(category)
            .setColor(color)
            .setVisibility(visibility)
            .setPublicVersion(publicVersion);
    	
    	// people must not be null here, or this loop throws NullPointerException. An empty list
    	// adds nobody.
    	for (String person : people) {
    		// Persons are added in list order, with duplicates passed on as given.
    		builder.addPerson(person);
    	}
    }

	@Override
	public Notification.Builder getBuilder() {
		return builder;
	}
	
	/**
	 * Builds directly, because extras were already set on the builder in the constructor.
	 */
	public Notification build() {
		return builder.build();
	}
	
	@Override
	public void addAction(NotificationCompatAction action) {
		// Actions use the same API 20 helper, so both builders add them through one code path.
		NotificationCompatApi20.addAction(builder, action);
	}
}
