package support.app.notification.compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import a.a.a.a.ap;
import a.a.a.a.w;
import a.a.a.a.y;

import java.util.ArrayList;

/**
 * Stand-in for the support library's notification builder, under this project's name. It collects
 * the fields it is given and builds through a.a.a.a.w.
 */
public class NotificationBuilder {

    private final Context context;
    private final ArrayList<Action> actions = new ArrayList<Action>();
    private final Notification notification = new Notification();
    private PendingIntent contentIntent;
    private CharSequence contentTitle;
    private CharSequence contentText;
    private int priority;

    public NotificationBuilder(Context context) {
        this.context = context;
        notification.when = System.currentTimeMillis();
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        contentIntent = intent;
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        contentText = text;
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        contentTitle = title;
        return this;
    }

    public NotificationBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public NotificationBuilder setWhen(long when) {
        notification.when = when;
        return this;
    }

    public NotificationBuilder setContent(RemoteViews views) {
        notification.contentView = views;
        return this;
    }

    public NotificationBuilder setSmallIcon(int icon) {
        notification.icon = icon;
        return this;
    }

    public NotificationBuilder addAction(int icon, CharSequence title, PendingIntent intent) {
        actions.add(new Action(icon, title, intent));
        return this;
    }

    public Notification build() {
        w builder = new w(context, notification, contentTitle, contentText, null, null, 0, contentIntent, null,
                null, 0, 0, false, true, false, priority, null, false, null, new ArrayList<String>(), new Bundle(),
                0, Notification.VISIBILITY_PRIVATE, null, null, false, null);
        for (Action action : actions)
            builder.a(action);
        return builder.a_4();
    }

    static class Action extends y {
        private final int icon;
        private final CharSequence title;
        private final PendingIntent intent;

        Action(int icon, CharSequence title, PendingIntent intent) {
            this.icon = icon;
            this.title = title;
            this.intent = intent;
        }

        @Override
        protected int a_4() {
            return icon;
        }

        @Override
        protected CharSequence a() {
            return title;
        }

        @Override
        protected PendingIntent a_5() {
            return intent;
        }

        @Override
        protected ap[] a_7() {
            return new ap[0];
        }

        @Override
        protected Bundle a_6() {
            return null;
        }
    }
}
