/*
 * Drives the route notification and the HTTP client from the command line under Robolectric and
 * prints what each call produces, with system properties as inputs. It opens the app's launcher
 * activity and grants notification permission. It then calls RouteNotification.show once per
 * comma-separated progress value and dumps every posted notification's id, ongoing flag and main
 * extras. Last, it cancels the notification and, only when "url" is set, runs
 * CalvivelHttpClient.get once and prints the Result fields.
 */
package com.calvivel;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.calvivel.net.CalvivelHttpClient;
import com.calvivel.notifications.RouteNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Does the engine's part as host and prints what happens; see the README. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        Context app = RuntimeEnvironment.getApplication();
        // The activity comes from the package's launch intent, so it is the app's own launcher
        // entry, which AppShellTest pins to android.app.Activity.
        Activity activity = Robolectric.buildActivity(Activity.class,
            app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Without this grant show returns false and nothing is posted, as RouteNotificationTest
        // shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        // With -Dprogress=3,7 show runs twice; the second post replaces the first under the same
        // id, so "posted" stays 1. A value that is not an integer makes parseInt throw and ends
        // the run.
        for (String progress : System.getProperty("progress", "0").split(",")) {
            System.out.println("show " + progress + ": " + RouteNotification.show(activity, "Active route",
                System.getProperty("title", "Route"), System.getProperty("text", "On the way"),
                System.getProperty("big", "Follow the route"), System.getProperty("stats", "0 km"),
                Integer.parseInt(progress), Integer.getInteger("max", 10)) + ", posted " + nm.getActiveNotifications().length);
            // The notification is read back from the manager, so the printout shows what was
            // actually posted, including clamped progress values.
            for (StatusBarNotification posted : nm.getActiveNotifications()) {
                String line = "  id " + posted.getId() + ", ongoing " + posted.isOngoing();
                for (String key : new String[] {Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT,
                    Notification.EXTRA_SUB_TEXT, Notification.EXTRA_PROGRESS, Notification.EXTRA_PROGRESS_MAX}) {
                    line += ", " + key + " " + posted.getNotification().extras.get(key);
                }
                System.out.println(line);
            }
        }
        RouteNotification.cancel(activity);
        // Expected to print 0 once cancel has removed the route notification.
        System.out.println("after cancel: " + nm.getActiveNotifications().length);
        // The HTTP part is optional and runs only when a url property is given.
        if (System.getProperty("url") == null) return;
        CalvivelHttpClient.Result result = CalvivelHttpClient.get(System.getProperty("url"), System.getProperty("accept"),
            System.getProperty("userAgent"), Integer.getInteger("timeout", 0));
        // Body and bodyBase64 are printed back to back because the client tests show one of the
        // two is empty for any reply.
        System.out.println("code " + result.code + ", bytes " + result.bytes + ", transport " + result.transport
            + ", error " + result.error + "\n" + result.body + result.bodyBase64);
    }
}
