/*
 * Checks that the packaged app shows its string app_name as label and plain android.app.Activity
 * as launcher. It also checks that every id in the listed resource classes, including the
 * notifications library's drawables, resolves under the com.calvivel.app package.
 */
package com.calvivel.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    @Test
    public void packagedAppHasItsLabelLauncherAndTheGivenIds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        assertEquals(app.getString(R.string.app_name), pm.getApplicationLabel(app.getApplicationInfo()).toString());
        assertEquals("android.app.Activity",
            pm.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        // The library's R.drawable is included because its ids must also resolve under the app
        // package to pass the check below.
        for (Class<?> type : new Class<?>[] {R.color.class, R.mipmap.class, R.string.class,
            com.calvivel.notifications.R.drawable.class}) {
            // R fields are static int ids, so getInt(null) reads them without an instance.
            for (Field id : type.getFields()) {
                assertEquals("com.calvivel.app:" + type.getSimpleName() + "/" + id.getName(),
                    app.getResources().getResourceName(id.getInt(null)));
            }
        }
    }
}
