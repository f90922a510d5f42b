/*
 * Checks that SqualeService holds a wake lock tagged "SqualeService" while started. A second start
 * reuses that lock rather than taking another, and destroying the service releases it.
 */
package com.torvitec.proserv.guest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class SqualeServiceTest {

    @Test
    public void startedServiceHoldsAPartialWakeLockUntilDestroyed() {
        // Start flags 0 and start id 1; the wake lock must exist as soon as the first start
        // returns.
        ServiceController<SqualeService> controller = Robolectric.buildService(SqualeService.class).create().startCommand(0, 1);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertEquals("SqualeService", org.robolectric.Shadows.shadowOf(wakeLock).getTag());
        assertEquals("1.0", controller.get().getVersionName());

        controller.startCommand(0, 2);
        // getLatestWakeLock still gives the same object, so the second start made no new lock.
        assertEquals(wakeLock, ShadowPowerManager.getLatestWakeLock());

        controller.destroy();
        assertFalse(wakeLock.isHeld());
    }
}
