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
 * kept in a separate Bundle and attached only when a_4() builds.
 */
public class u implements a_2, b {
	private Notification.Builder a_3;
	
	private Bundle a_4;
    public u(Context context, Notification n, CharSequence contentTitle,
            CharSequence contentText, CharSequence contentInfo, RemoteViews tickerView,
            int number, PendingIntent contentIntent, PendingIntent fullScreenIntent,
            Bitmap largeIcon, int progressMax, int progress, boolean progressIndeterminate,
            boolean showWhen, boolean useChronometer, int priority, CharSequence subText, boolean localOnly,
            ArrayList<String> people, Bundle extras, String group, boolean groupSummary, String sortKey) {
    	a_3 = new Notification.Builder(context)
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
    	a_4 = new Bundle();
    	if (extras != null) {
    		a_4.putAll(extras);
    	}
    	// Null and empty lists store nothing, so EXTRA_PEOPLE is absent rather than an empty
    	// array.
    	if (people != null && !people.isEmpty()) {
    		a_4.putStringArray(Notification.EXTRA_PEOPLE, people.toArray(
    				new String[people.size()]));
    	}
    }

	@Override
	public Notification.Builder a() {
		return a_3;
	}
	
	public Notification a_4() {
		// setExtras replaces any extras set on the builder obtained from a(), so a_4 always wins
		// at build time.
		a_3.setExtras(a_4);
		return a_3.build();
	}

	@Override
	public void a(y action) {
		t.a(a_3, action);
	}
}
