/*
 * Posts and removes one ongoing, low-importance navigation notification for an active route. show
 * and cancel share one channel and one notification ID, so repeated show calls update the
 * notification in place. show creates the channel first, then returns false without posting if a
 * missing permission, disabled app notifications or a blocked channel would hide it. Otherwise it
 * builds a notification that reopens the app's launcher activity when tapped. cancel removes it by
 * the same ID.
 */
package com.calvivel.notifications;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

public final class RouteNotification {
    private static final String CHANNEL = "calvivel.active_route";
    /**
     * Shared by show and cancel, and also used as the PendingIntent request code.
     */
    private static final int ID = 777;

    private RouteNotification() { }

    public static boolean show(Activity activity, String channelName, String title, String text, String big, String stats, int progress, int max) {
        if (activity == null) return false;
        NotificationManager nm =
            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created before any check, so it exists even when show returns false.
        NotificationChannel channel = new NotificationChannel(CHANNEL, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        nm.createNotificationChannel(channel);
        // Below Android 13 (TIRAMISU) no runtime permission is needed; from 13 on, show returns
        // false unless POST_NOTIFICATIONS is granted.
        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
            || activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)) return false;
        if (!nm.areNotificationsEnabled()) return false;
        NotificationChannel channelState = nm.getNotificationChannel(CHANNEL);
        // A user-disabled channel reports IMPORTANCE_NONE, and a post to it would be hidden.
        if (channelState != null && channelState.getImportance() == NotificationManager.IMPORTANCE_NONE) return false;
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(
            activity.getPackageName());
        if (launch == null) return false;
        // CLEAR_TOP with SINGLE_TOP brings an existing activity instance forward instead of
        // stacking a new one.
        launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(activity, ID, launch,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = activity.getResources().getIdentifier("calvivel_route_notification", "drawable",
            activity.getPackageName());
        // A missing icon throws instead of returning false like the other checks.
        if (icon == 0) throw new IllegalStateException("Missing Calvivel notification icon");
        // Progress is clamped: progress 150 with max 100 shows 100/100, and progress 5 with max 0
        // becomes max 1, progress 0.
        Notification.Builder notification = new Notification.Builder(activity, CHANNEL)
            .setSmallIcon(icon)
            .setColor(0xff2f9d8c)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(new Notification.BigTextStyle().bigText(big))
            .setSubText(stats)
            .setProgress(Math.max(1, max), Math.max(0, Math.min(progress, max)), false)
            .setCategory(Notification.CATEGORY_NAVIGATION)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setContentIntent(contentIntent)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setAutoCancel(false);
        // Reusing the fixed ID replaces any earlier route notification instead of adding a second
        // one.
        nm.notify(ID, notification.build());
        return true;
    }

    public static void cancel(Activity activity) {
        if (activity == null) return;
        NotificationManager nm =
            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(ID);
    }
}
