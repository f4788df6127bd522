/*
 * Robolectric test of MainActivity as a launcher toggle. It starts OverlayService when the
 * ActivityManager shadow lists no running services, stops the service when that list contains it,
 * and finishes at once in both cases.
 */
package com.altanex.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchStartsServiceWhenNotRunningStopsItWhenRunningAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        // create() alone triggers the start or stop and the finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, OverlayService.class);
        // The service is reported as running through the ActivityManager shadow's service list,
        // which the next activity consults when it is created.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // No start is queued in the running case, so the launch only stops the service.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(activity.isFinishing());
    }
}
