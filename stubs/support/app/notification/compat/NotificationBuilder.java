package support.app.notification.compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import a.a.a.a.NotificationCompatAction;
import a.a.a.a.NotificationCompatApi21Builder;
import a.a.a.a.RemoteInput;

import java.util.ArrayList;

/**
 * Stand-in for the support library's notification builder, under this project's name. It collects
 * the fields it is given and builds through a.a.a.a.NotificationCompatApi21Builder.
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
        // Only the notification's fields, the title, text, content intent and priority are taken
        // from setters. Every other argument is fixed (nulls, zeros, false flags, an empty people
        // list and extras, private visibility), so this builder cannot set them, unlike the
        // support library's.
        NotificationCompatApi21Builder builder = new NotificationCompatApi21Builder(context, notification,
                contentTitle, contentText, null, null, 0, contentIntent, null, null, 0, 0, false, true, false,
                priority, null, false, null, new ArrayList<String>(), new Bundle(), 0,
                Notification.VISIBILITY_PRIVATE, null, null, false, null);
        for (Action action : actions)
            builder.addAction(action);
        return builder.build();
    }

    static class Action extends NotificationCompatAction {
        private final int icon;
        private final CharSequence title;
        private final PendingIntent intent;

        Action(int icon, CharSequence title, PendingIntent intent) {
            this.icon = icon;
            this.title = title;
            this.intent = intent;
        }

        @Override
        protected int getIcon() {
            return icon;
        }

        @Override
        protected CharSequence getTitle() {
            return title;
        }

        @Override
        protected PendingIntent getActionIntent() {
            return intent;
        }

        @Override
        protected RemoteInput[] getRemoteInputs() {
            return new RemoteInput[0];
        }

        @Override
        protected Bundle getExtras() {
            // Always null here, so no extras reach the platform action; the support library's
            // action made from an icon, title and intent carries an empty Bundle.
            return null;
        }
    }
}
