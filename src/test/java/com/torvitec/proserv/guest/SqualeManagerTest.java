/*
 * Checks the SqualeManager singleton in several situations. An unknown device gets its settings
 * wiped and the service rebuilt. Empty settings never register. Calls are kept by callRef and
 * every callback is told of them. An incoming call wakes the app and brings it forward, and SIP
 * calls are refused during a GSM call. The log buffer is capped. nativeLog shows what SqualeNative
 * was handed, as name=value for settings and name(args) for actions. TestSupport.reset undoes the
 * static state after each test.
 */
package com.torvitec.proserv.guest;

import static com.torvitec.proserv.guest.TestSupport.callEvent;
import static com.torvitec.proserv.guest.TestSupport.created;
import static com.torvitec.proserv.guest.TestSupport.launch;
import static com.torvitec.proserv.guest.TestSupport.nativeLog;
import static com.torvitec.proserv.guest.TestSupport.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.cyrero.servpro.byod.api.CallEventType;
import com.cyrero.servpro.byod.api.IEventCall;
import com.cyrero.servpro.byod.api.ISqualeCallback;
import com.cyrero.servpro.byod.api.ISqualeService;
import com.torvitec.proserv.guest.TestSupport.Recorder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SqualeManagerTest {

    /**
     * Records each event and then throws. The counts in callsAreKeptByIdAndEachCallbackIsTold show
     * that this neither stops the callbacks after it nor the next events to itself.
     */
    static class Failing extends Recorder {
        @Override
        public void onCallEvent(IEventCall callEvent) {
            super.onCallEvent(callEvent);
            throw new IllegalStateException("listener failure");
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private void saveSettings() {
        SqualeConfiguration conf = new SqualeConfiguration();
        conf.setUserName("alice");
        conf.setDomain("sip.example");
        conf.saveConfiguration(context);
    }

    @Test
    public void unknownDeviceWipesTheSettingsAndRecreatesTheService() throws Exception {
        saveSettings();
        // GuestServer values are seeded so that the wipe can be seen on them too.
        context.getSharedPreferences("GuestServer", Context.MODE_PRIVATE).edit()
                .putString("SERVER", "guest.example").putString("ROOMNUMBER", "12").commit();
        final SqualeManager manager = SqualeManager.getInstance();
        // setDeviceExist(true) is not called, so the launch takes the unknown-device path.
        Robolectric.buildActivity(ByodPhone.class).setup();

        // GetInstance is logged once at launch and again when the service is built anew, so the
        // count of 2 marks the second instance.
        waitFor(() -> Collections.frequency(nativeLog(), "GetInstance()") == 2 && manager.getSqualeService() != null);
        // The old instance is deleted before the last GetInstance, that is, before the new one is
        // made.
        assertTrue(nativeLog().indexOf("DeleteInstance()") < nativeLog().lastIndexOf("GetInstance()"));

        assertEquals("", SqualeConfiguration.readConfiguration(context).getUserName());
        assertEquals("", SqualeConfiguration.readConfiguration(context).getDomain());
        // getString with a null default gives "" here, so the keys were overwritten with blanks,
        // not removed.
        assertEquals("", context.getSharedPreferences("GuestServer", Context.MODE_PRIVATE).getString("SERVER", null));
        assertEquals("", context.getSharedPreferences("GuestServer", Context.MODE_PRIVATE).getString("ROOMNUMBER", null));
        assertFalse(nativeLog().contains("RegisterUser()"));
    }

    @Test
    public void emptySettingsSkipRegistrationAndClearConfigBlanksTheLiveSettings() throws Exception {
        SqualeManager manager = SqualeManager.getInstance();
        manager.setDeviceExist(true);
        // launch returns only once the stack has reported a status, so any registration would
        // already be under way.
        launch();
        // Gives a registration that should not happen time to be logged before the check.
        Thread.sleep(100);
        assertFalse(nativeLog().contains("RegisterUser()"));

        // Clears the log so that the checks below see only what clearConfig sent.
        ShadowLog.reset();
        manager.clearConfig();

        List<String> log = nativeLog();
        // Settings are logged as name=value, so "UserDomain=" means an empty domain was pushed to
        // the stack.
        assertTrue(log.contains("UserDomain="));
        assertTrue(log.contains("DisplayName="));
        assertTrue(log.contains("SBCAddress="));
        assertTrue(log.contains("SetApplyConfig()"));
        assertFalse(log.contains("RegisterUser()"));
    }

    @Test
    public void callsAreKeptByIdAndEachCallbackIsTold() throws Exception {
        launch();
        final SqualeManager manager = SqualeManager.getInstance();
        final Failing failing = new Failing();
        final Recorder recorder = new Recorder();
        manager.addCallback(failing);
        manager.addCallback(recorder);
        ISqualeService service = manager.getSqualeService();

        service.makeCallAudio("100");
        waitFor(() -> recorder.calls.size() == 1);
        // callContexts has only the one new call, so its first key is that call's callRef.
        String first = manager.callContexts.keys().nextElement();
        assertEquals("100", manager.callContexts.get(first).participantNumber);
        assertEquals("RINGING_OUTGOING", manager.callContexts.get(first).callState);

        service.takeCallAudio(first);
        waitFor(() -> recorder.calls.size() == 2);
        // Taking the call turns it ACTIVE, and the manager then gives the same context object as
        // the active one, with no held call.
        assertSame(manager.callContexts.get(first), manager.getActiveCallContext());
        assertNull(manager.getHeldCallContext());

        service.holdCall(first);
        waitFor(() -> recorder.calls.size() == 3);
        assertSame(manager.callContexts.get(first), manager.getHeldCallContext());
        assertNull(manager.getActiveCallContext());

        // An event for callRef 99, which the manager does not know, is not added and does not
        // become the active call. It still reaches the callbacks, as the count of 5 below shows:
        // created, taken, held, this one, removed.
        manager.onCallEvent(callEvent("onCallModified", "99", "<telhdl:callData><tel:state>ACTIVE</tel:state></telhdl:callData>"));
        assertFalse(manager.callContexts.containsKey("99"));
        assertNull(manager.getActiveCallContext());

        service.clearCall(first);
        waitFor(() -> recorder.calls.size() == 5);
        assertTrue(manager.callContexts.isEmpty());
        // Failing threw on each of the 5 events and still got every one of them.
        assertEquals(5, failing.calls.size());
        assertEquals(CallEventType.CET_REMOVED, recorder.calls.get(4).getCallEventType());

        manager.removeCallback(failing);
        ArrayList<ISqualeCallback> shared = new ArrayList<ISqualeCallback>();
        // setCallback keeps the list it is given, so the addCallback after it lands in that same
        // list object.
        manager.setCallback(shared);
        manager.addCallback(recorder);
        assertEquals(1, shared.size());
    }

    @Test
    public void incomingCallBringsTheAppForwardAndRemovalClearsTheFlags() throws Exception {
        ByodPhone activity = launch();
        SqualeManager manager = SqualeManager.getInstance();
        // Clears the activities started so far, so that the next one read is the one the incoming
        // call starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The four window flags the activity must carry while a call rings in.
        int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

        manager.onCallEvent(created("7", "RINGING_INCOMING", "200"));
        // The start of the activity and the window flags are posted to the main looper and only
        // take effect once it runs.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ByodPhone.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
        // The wake lock was taken exactly once for the ringing call and has already been let go.
        assertEquals(1, shadowOf(manager.wakeLock).getTimesHeld());
        assertFalse(manager.wakeLock.isHeld());

        manager.onCallEvent(callEvent("onCallRemoved", "7", "<telhdl:cause>CLEARED</telhdl:cause><telhdl:reason/>"));
        ShadowLooper.idleMainLooper();
        // Removing the call takes all four flags off the window again.
        assertEquals(0, activity.getWindow().getAttributes().flags & flags);
    }

    @Test
    public void sipCallsRingingInDuringAGsmCallAreRejected() throws Exception {
        ByodPhone activity = launch();
        SqualeManager manager = SqualeManager.getInstance();
        Recorder recorder = new Recorder();
        manager.addCallback(recorder);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // Both a ringing and an off-hook GSM call count as busy. Idling the looper delivers the
        // state to the phone-state listener before the SIP call arrives.
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            shadowOf(telephony).setCallState(state);
            ShadowLooper.idleMainLooper();
            manager.onCallEvent(created("8", "RINGING_INCOMING", "300"));
            assertTrue(recorder.calls.isEmpty());
            assertFalse(manager.callContexts.containsKey("8"));
        }
        // One RejectCall(8) per busy state, and the call never reached a callback or callContexts.
        assertEquals(2, Collections.frequency(nativeLog(), "RejectCall(8)"));

        // Back to idle, the same callRef is accepted and told to callbacks, and no third reject is
        // sent.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
        manager.onCallEvent(created("8", "RINGING_INCOMING", "300"));
        assertEquals(1, recorder.calls.size());
        assertEquals(2, Collections.frequency(nativeLog(), "RejectCall(8)"));
    }

    @Test
    public void storedLogsKeepTheirSeparatorAndLoseTheOldestText() {
        // A fresh manager rather than the singleton, so the log buffer starts empty.
        SqualeManager manager = new SqualeManager();
        String separator = "---------------------------------------\n";
        manager.storeLogs("first");
        // Each stored entry is put after the separator line and given a trailing newline.
        assertEquals(separator + "first\n", manager.getLogsToDisplay());

        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 40000; i++) {
            big.append('x');
        }
        manager.storeLogs(big.toString());
        // The buffer is capped at 30001 characters and the oldest text goes first: the "first"
        // entry is dropped and the newest text still ends the buffer.
        assertEquals(30001, manager.getLogsToDisplay().length());
        assertFalse(manager.getLogsToDisplay().contains("first"));
        assertTrue(manager.getLogsToDisplay().endsWith("x\n"));
    }
}
