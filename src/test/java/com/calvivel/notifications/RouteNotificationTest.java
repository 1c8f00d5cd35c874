/*
 * Tests RouteNotification against Robolectric's notification manager, with a fresh activity and
 * manager per test instance. The first test covers a full cycle: post, check the content and
 * channel, repost with a zero max, then cancel. The second test covers each condition under which
 * show returns false without posting.
 */
package com.calvivel.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteNotificationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NotificationManager nm = activity.getSystemService(NotificationManager.class);

    /**
     * Fixed texts are used, so only the progress values vary between calls.
     */
    private boolean show(int progress, int max) {
        return RouteNotification.show(activity, "Route", "To the bridge", "2 km left", "Turn left", "12 min", progress, max);
    }

    @Test
    public void showPostsOneOngoingClampedNotificationThatOpensTheApp() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A progress of 12 against max 10 is posted as 10 of 10, as the asserts below check.
        assertTrue(show(12, 10));
        // The notification is looked up under the fixed id 777.
        Notification posted = shadowOf(nm).getNotification(777);
        Bundle extras = posted.extras;
        assertEquals("To the bridge", extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 km left", extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Turn left", extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("12 min", extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(10, extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(10, extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The channel is created with low importance, no sound and no vibration, so updates do not
        // interrupt the user.
        NotificationChannel channel = nm.getNotificationChannel(posted.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
        // Tapping the notification opens this activity. CLEAR_TOP and SINGLE_TOP together reuse a
        // running instance instead of stacking a new one.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(activity.getComponentName(), tap.getComponent());
        // Masking checks that both flags are set while allowing other flags.
        int reuse = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(reuse, tap.getFlags() & reuse);

        // A max of 0 is posted as max 1 with progress 0, not 5 clamped to 1, and it replaces the
        // earlier post under the same id.
        assertTrue(show(5, 0));
        assertEquals(1, shadowOf(nm).size());
        extras = shadowOf(nm).getNotification(777).extras;
        assertEquals(0, extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(1, extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // After cancel the manager holds no notifications.
        RouteNotification.cancel(activity);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void showRefusesWhenPostingIsNotPossible() {
        // A null context returns false instead of throwing.
        assertFalse(RouteNotification.show(null, "Route", "t", "x", "b", "s", 1, 2));
        // Permission has not been granted yet, so show fails, but the next line shows the channel
        // was still created.
        assertFalse(show(1, 2));
        assertEquals(NotificationManager.IMPORTANCE_LOW, nm.getNotificationChannel("calvivel.active_route").getImportance());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With notifications disabled for the app, show returns false even though permission is
        // granted.
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(show(1, 2));
        shadowOf(nm).setNotificationsEnabled(true);
        // A channel lowered to IMPORTANCE_NONE also blocks posting.
        nm.getNotificationChannel("calvivel.active_route").setImportance(NotificationManager.IMPORTANCE_NONE);
        assertFalse(show(1, 2));
    }
}
