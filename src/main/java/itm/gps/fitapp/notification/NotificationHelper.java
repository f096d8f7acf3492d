/*
 * Builds ongoing notifications for two modes, watch and tracking, through one shared builder. Each
 * mode has its own id, used as the notify and cancel id and as the request code of the
 * notification's PendingIntent. The watch notification is posted here, while the tracking
 * notification is only built and returned, so the caller must post it under
 * TRACKING_NOTIFICATION_ID for clearTrackingNotification to remove it.
 */
package itm.gps.fitapp.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import itm.gps.R;

public class NotificationHelper {

    /**
     * The ids differ so the two notifications can be shown and cancelled independently, and so
     * their PendingIntents stay distinct even when both open the same activity class.
     */
    private static final int TRACKING_NOTIFICATION_ID = 7609;
    private static final int WATCH_NOTIFICATION_ID = 7610;

    /**
     * Generalized notification creation function
     */
    private static Notification createNotification(Context context, Class activityClass, String textTicker, String textTitle, String textContent, int id) {

        // Set the description of the notification and its behavior on click
        Intent notificationIntent = new Intent(context, activityClass);
        // With CLEAR_TOP and SINGLE_TOP, a tap returns to a running instance of the activity,
        // closing any activities above it, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The id is the request code, so two notifications for the same activity class still get
        // separate PendingIntents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id,
                notificationIntent, 0);
        // Set notification and its properties
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.notification_icon).setTicker(textTicker)
                .setWhen(System.currentTimeMillis()).setContentTitle(textTitle)
                .setContentText(textContent).setContentIntent(contentIntent).build();
        // Assigning the field replaces any flags the builder set; the notification survives the
        // user's clear-all and stays until cancelled by id.
        notification.flags = Notification.FLAG_NO_CLEAR
                | Notification.FLAG_ONGOING_EVENT;

        return notification;
    }

    /**
     * Builds and shows the notification for the passive watch mode.
     */
    public static void createWatchNotification(Context context, Class activityClass) {

        // Posted here under its id; only createTrackingNotification returns its notification to
        // the caller.
        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(WATCH_NOTIFICATION_ID, createNotification(
                context,
                activityClass,
                context.getString(R.string.notification_watch_started),
                context.getString(R.string.app_name),
                context.getString(R.string.notification_watch_active),
                WATCH_NOTIFICATION_ID));
    }

    /**
     * Removes only what createWatchNotification posted under WATCH_NOTIFICATION_ID.
     */
    public static void clearWatchNotification(Context context) {
        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(WATCH_NOTIFICATION_ID);
    }

    /**
     * Builds the notification that is shown while location tracking is active.
     */
    public static Notification createTrackingNotification(Context context, Class activityClass) {

        // Nothing is posted here; the caller decides how to show it.
        return createNotification(
                context,
                activityClass,
                context.getString(R.string.notification_activity_started),
                context.getString(R.string.app_name),
                context.getString(R.string.notification_activity_background),
                TRACKING_NOTIFICATION_ID);
    }

    /**
     * Has an effect only if the caller posted the tracking notification under
     * TRACKING_NOTIFICATION_ID.
     */
    public static void clearTrackingNotification(Context context) {
        ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(TRACKING_NOTIFICATION_ID);
    }
}
