/*
 * Checks that launching ByodPhone with saved SIP settings on a known device wires up everything
 * the stack needs. The launch ties the activity to the SqualeManager singleton and binds the
 * service. It copies the stack's files to external storage and starts SqualeService. It then
 * follows the GSM call state and ends with the stack registered.
 */
package com.torvitec.proserv.guest;

import static com.torvitec.proserv.guest.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.cyrero.servpro.byod.api.StackOriginState;

import java.io.File;

import net.hockeyapp.android.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ByodPhoneTest {

    /**
     * reset destroys the service, drops the SqualeManager singleton, puts the GSM state back to
     * idle and clears the factory's folder flag, so the next test starts from nothing.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void startBindsTheManagerAndRegistersOnceTheStackIsInService() throws Exception {
        SqualeConfiguration conf = new SqualeConfiguration();
        conf.setUserName("alice");
        conf.setDomain("sip.example");
        conf.saveConfiguration(RuntimeEnvironment.getApplication());
        final SqualeManager manager = SqualeManager.getInstance();
        // Marks the device as known; on the unknown-device path the saved settings are wiped and
        // the user is never registered (see SqualeManagerTest).
        manager.setDeviceExist(true);

        ByodPhone activity = Robolectric.buildActivity(ByodPhone.class).setup().get();

        assertSame(activity, manager.getActivity());
        assertNotNull(manager.getSqualeService());
        // Each file the launch copies into the external files folder; the name is the assertion
        // message, so a failure says which one is missing.
        for (String name : new String[] {"ua.cnf", "ring.wav", "amusic.wav", "bip.wav", "CLASSIC3.wav", "log4cxx.xml"}) {
            assertTrue(name, new File(activity.getExternalFilesDir(null), name).isFile());
        }
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(SqualeService.class.getName(), started.getComponent().getClassName());
        assertEquals("1", Constants.APP_VERSION);

        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow tells the registered phone-state listeners, but only through the main looper,
        // so the idle below is needed before the static state can be read.
        shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TelephonyManager.CALL_STATE_OFFHOOK, SqualeManager.getGsmCallState());

        // waitFor polls for up to five seconds while idling the main looper. The status is null
        // until the stack reports itself in service from its own thread about 100 ms after
        // GetInstance. Registration only gives SOS_REGISTER_OK because both UserName and
        // UserDomain were saved above.
        waitFor(() -> manager.getStackStatus() != null
                && manager.getStackStatus().getOriginState() == StackOriginState.SOS_REGISTER_OK);
    }
}
