/*
 * Starts the service through Robolectric with notification settings passed as intent extras, and
 * checks that it goes to the foreground with the default icon. It then switches the icon through
 * the implementation singleton's register and unregister calls, reading the posted notification
 * back from the NotificationManager shadow. Last, it checks that destroy removes the notification,
 * releases the wake lock and clears the static notification instance.
 */
package com.cyrero.squale.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.cyrero.squale.api.impl.SqualeServiceImpl;
import com.torvitec.proserv.guest.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SqualeServiceTest {

    @After
    public void tearDown() throws Exception {
        // Runs after each test, so state that TestSupport keeps does not carry from this test into
        // the next.
        TestSupport.reset();
    }

    @Test
    public void foregroundNotificationSwapsItsIconAndIsClearedOnDestroy() {
        Context context = RuntimeEnvironment.getApplication();
        SqualeNotificationSettings settings = new SqualeNotificationSettings();
        settings.setNotificationId(7);
        settings.setNotificationTitle("Guest");
        settings.setNotificationText("ready");
        settings.setNotificationIconDefault(android.R.drawable.sym_def_app_icon);
        settings.setNotificationIconRegistered(android.R.drawable.presence_online);
        settings.setNotificationIconUnRegistered(android.R.drawable.presence_offline);
        // The settings travel only as intent extras, so whatever the service shows must come from
        // reading this bundle when it starts.
        Intent intent = new Intent(context, SqualeService.class).putExtras(settings.getBundle());

        // Calls startCommand with flags 0 and start id 1 after create, because the foreground
        // notification is only checked once a start command has run.
        ServiceController<SqualeService> controller = Robolectric.buildService(SqualeService.class, intent).create().startCommand(0, 1);
        Notification foreground = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals(7, shadowOf(controller.get()).getLastForegroundNotificationId());
        assertEquals("Guest", foreground.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(android.R.drawable.sym_def_app_icon, foreground.getSmallIcon().getResId());
        // Keeps the wake lock taken during start, so the test can later check that destroy
        // releases it.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The register and unregister calls on the singleton repost notification id 7, so the new
        // icons are read from the NotificationManager shadow rather than from the foreground
        // record.
        SqualeServiceImpl.getInstance().registerNotification();
        assertEquals(android.R.drawable.presence_online, shadowOf(notificationManager).getNotification(7).getSmallIcon().getResId());
        SqualeServiceImpl.getInstance().unregisterNotification();
        assertEquals(android.R.drawable.presence_offline, shadowOf(notificationManager).getNotification(7).getSmallIcon().getResId());

        // After destroy, id 7 must be gone, the lock released and the static instance null; all
        // three are checked.
        controller.destroy();
        assertNull(shadowOf(notificationManager).getNotification(7));
        assertFalse(wakeLock.isHeld());
        assertNull(SqualeService.getNotificationInstance());
    }
}
