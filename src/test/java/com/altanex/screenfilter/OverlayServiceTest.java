/*
 * Checks what OverlayService sets up when it is created: a single dim overlay view added to the
 * window manager and coloured from FILTER_PREFS, and a foreground notification whose action
 * buttons follow the stored spinner choices. Each test writes its preferences before building the
 * service, because the service reads them while it is created. The two static helpers read the
 * overlay colour and compare notification action icons in order.
 */
package com.altanex.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * FILTER_PREFS holds the filter state the service reads on creation; FORCE_COMPACT is read
     * from the default preferences instead, as the last test shows.
     */
    private final SharedPreferences filterPrefs = app.getSharedPreferences("FILTER_PREFS", 0);

    /**
     * Assumes the overlay background is a ColorDrawable; any other background fails here with a
     * ClassCastException.
     */
    static int color(OverlayService service) {
        return ((ColorDrawable) service.overlayView.getBackground()).getColor();
    }

    /**
     * A notification whose actions array is null counts as having zero actions, so calling this
     * with no icons asserts that no action buttons are present; icons are compared position by
     * position.
     */
    static void assertActionIcons(Notification n, int... icons) {
        assertEquals(icons.length, n.actions == null ? 0 : n.actions.length);
        for (int i = 0; i < icons.length; i++)
            assertEquals(icons[i], n.actions[i].icon);
    }

    @Test
    public void createAddsDimOverlayAndForegroundNotification() {
        OverlayService service = Robolectric.buildService(OverlayService.class).create().get();
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.windowManager);
        // The list must hold exactly the overlay view, so creating the service adds nothing else
        // to the window.
        assertEquals(Collections.singletonList(service.overlayView), windowManager.getViews());
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, ((WindowManager.LayoutParams) service.overlayView.getLayoutParams()).type);
        // FILTER_VALUE 12750 (50%): plain black at 12750 / 100 alpha
        assertEquals(Color.argb(127, 0, 0, 0), color(service));

        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The title is the short app name followed by the filter percent, which here comes from
        // the default FILTER_VALUE.
        assertEquals(app.getString(R.string.app_name_short) + " @ 50%", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.layout.compact_notif, n.contentView.getLayoutId());
        assertEquals(R.drawable.small_icon_white, n.icon);
        // Default choices: left 1 (stop), right 0 (pause), extra 19 (none)
        assertActionIcons(n, R.drawable.stop_white, R.drawable.pause_white);
        assertEquals(app.getString(R.string.stop), n.actions[0].title.toString());
    }

    /**
     * Only COLOR_STATE is stored, so the colour, its opacity and the dim level all come from the
     * service's defaults; the tint raises the overlay alpha above the plain black's 127.
     */
    @Test
    public void colourStateBlendsSelectedColourUnderTheDimLevel() {
        // Colour 10 (#ff5e00) at OPACITY_VALUE 4 (#40) under dim alpha 127
        filterPrefs.edit().putBoolean("COLOR_STATE", true).commit();
        assertEquals(Color.argb(160, 51, 18, 0), color(Robolectric.buildService(OverlayService.class).create().get()));
    }

    @Test
    public void threeButtonsUseSmallIconsAndForceCompactDropsActions() {
        // Choices 17, 0 and 18 fill all three slots, and with three buttons every icon switches to
        // its small variant, so pause becomes pausesmall_white rather than pause_white.
        filterPrefs.edit().putInt("LEFT_SPINNER_CHOICE", 17).putInt("RIGHT_SPINNER_CHOICE", 0).putInt("EXTRA_SPINNER_CHOICE", 18).commit();
        OverlayService service = Robolectric.buildService(OverlayService.class).create().get();
        assertActionIcons(shadowOf(service).getLastForegroundNotification(),
                R.drawable.resetsmall_white, R.drawable.pausesmall_white, R.drawable.togglecolorsmall_white);

        // showNotification rebuilds and reposts the notification; with FORCE_COMPACT set, the new
        // one carries no actions at all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("FORCE_COMPACT", true).commit();
        service.showNotification();
        assertActionIcons(shadowOf(service).getLastForegroundNotification());
    }
}
