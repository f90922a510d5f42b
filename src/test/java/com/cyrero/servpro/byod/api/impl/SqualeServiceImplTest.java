/*
 * Drives SqualeServiceImpl end to end. Each test gets a service from SqualeServiceFactory with a
 * Recorder as the callback, and triggers configuration, registration, call control or
 * subscription. It then checks the stack information and call events that the Recorder collected,
 * and the lines returned by nativeLog(). Events arrive asynchronously, so every check waits for an
 * exact event count before reading the last event. setUp and tearDown create and destroy the
 * service around each test and reset TestSupport, so the counts start fresh.
 */
package com.cyrero.servpro.byod.api.impl;

import static com.torvitec.proserv.guest.TestSupport.nativeLog;
import static com.torvitec.proserv.guest.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.cyrero.servpro.byod.api.CallEventType;
import com.cyrero.servpro.byod.api.CallReleasedCause;
import com.cyrero.servpro.byod.api.CallState;
import com.cyrero.servpro.byod.api.IEventCallCreatedModified;
import com.cyrero.servpro.byod.api.IEventCallRemoved;
import com.cyrero.servpro.byod.api.IEventInfo;
import com.cyrero.servpro.byod.api.ISqualeConfiguration;
import com.cyrero.servpro.byod.api.ISqualeNotifyCallback;
import com.cyrero.servpro.byod.api.SqualeServiceFactory;
import com.cyrero.servpro.byod.api.StackOriginState;
import com.cyrero.servpro.byod.api.StackOriginValue;
import com.cyrero.servpro.byod.api.StackSource;
import com.torvitec.proserv.guest.TestSupport;
import com.torvitec.proserv.guest.TestSupport.Recorder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SqualeServiceImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();
    private SqualeServiceImpl service;

    @Before
    public void setUp() throws Exception {
        service = (SqualeServiceImpl) SqualeServiceFactory.createSqualeService(context, recorder);
        // The service reports one stack information event at start, with source rtp and state
        // inserv, as the first test asserts. Waiting for it keeps it out of each test's own
        // events, and the Android log is then cleared.
        waitFor(() -> recorder.infos.size() == 1);
        ShadowLog.reset();
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        TestSupport.reset();
    }

    /**
     * count is 1-based and includes the startup event. The wait needs exactly that many events, so
     * an extra or missing event breaks the wait rather than shifting which event is returned.
     */
    private IEventInfo lastInfo(int count) throws Exception {
        waitFor(() -> recorder.infos.size() == count);
        return recorder.infos.get(count - 1);
    }

    private void configure(boolean disableEncoding) {
        ISqualeConfiguration configuration = service.createConfiguration();
        configuration.setCfgUserName("alice");
        configuration.setCfgUserDomain("sip.example");
        configuration.setCfgSBCAddress("sbc.example");
        // disable-encoding decides whether the user name reaches the stack as given or as its MD5
        // hex digest.
        configuration.setCfgParameter("disable-encoding", Boolean.toString(disableEncoding));
        configuration.applyConfiguration();
    }

    @Test
    public void factoryUsesTheExternalFilesFolderAndTheGivenPaths() throws Exception {
        // Default run: the service from setUp wrote ua.cnf into the app's external files folder.
        File folder = context.getExternalFilesDir(null);
        assertTrue(new File(folder, "ua.cnf").isFile());
        assertEquals(StackSource.SS_RTP, recorder.infos.get(0).getSource());
        assertEquals(StackOriginState.SOS_INSERV, recorder.infos.get(0).getOriginState());
        service.destroy();

        File other = new File(context.getFilesDir(), "other");
        other.mkdirs();
        // Second run, with a different folder and log path. The file name is set back to null in
        // finally, so later tests use the default again.
        SqualeServiceFactory.setCfgFilePath(other.getPath(), "test");
        SqualeServiceFactory.setLogFilePath("/logs");
        SqualeServiceFactory.setCfgFileName("log4cxx.xml");
        try {
            service = (SqualeServiceImpl) SqualeServiceFactory.createSqualeService(context, recorder);
        } finally {
            SqualeServiceFactory.setCfgFileName(null);
        }
        // With setCfgFileName given, the ua.cnf written to the other folder holds the same bytes
        // as log4cxx.xml in the external files folder.
        assertEquals(new String(Files.readAllBytes(new File(folder, "log4cxx.xml").toPath())),
                new String(Files.readAllBytes(new File(other, "ua.cnf").toPath())));
        assertTrue(nativeLog().contains("LogFilePath=/logs"));
    }

    @Test
    public void applyConfigurationHandsNativeTheEncodedNameAndTheFixedSettings() {
        configure(false);
        List<String> log = nativeLog();
        // With encoding on, UserName carries Utils.encodeMD5 of the name, checked here against its
        // fixed 32-character hex value.
        assertTrue(log.contains("UserName=" + Utils.encodeMD5("alice")));
        assertEquals("6384e2b2184bcbf58eccf10ca7a6563c", Utils.encodeMD5("alice"));
        // Besides the user's domain and SBC address, the stack gets settings that configure never
        // sets: TLS, keep-alives, IP TOS 184, no ringing tone and the collector name, followed by
        // SetApplyConfig().
        for (String setting : new String[] {"UserDomain=sip.example", "SBCAddress=sbc.example", "SBCProtocol=tls",
                "KeepAlive=true", "OptionsKeepAliveEnabled=true", "OptionsKeepAliveDelay=40", "SipIPTos=184", "RtpIPTos=184",
                "NoPlayRingingTone=true", "CollectorName=mgs_android@mgs_server.com", "SetApplyConfig()"}) {
            assertTrue(setting, log.contains(setting));
        }
        // A display name that was never set is left out rather than passed as null.
        assertFalse(log.contains("DisplayName=null"));

        configure(true);
        assertTrue(nativeLog().contains("UserName=alice"));
    }

    @Test
    public void registrationIsDeliveredAsStackInformation() throws Exception {
        // Before any configuration, registration fails and is reported as registernok.
        service.registerUser();
        IEventInfo info = lastInfo(2);
        assertEquals(StackOriginState.SOS_REGISTER_NOK, info.getOriginState());

        configure(false);
        service.registerUser();
        // Count 3: the startup event, the failed registration, then this one.
        info = lastInfo(3);
        assertEquals(StackSource.SS_SIP, info.getSource());
        assertEquals(StackOriginValue.SOV_STACK, info.getOriginValue());
        assertEquals(StackOriginState.SOS_REGISTER_OK, info.getOriginState());

        service.unregisterUser();
        assertEquals(StackOriginState.SOS_UNREGISTER_OK, lastInfo(4).getOriginState());
    }

    @Test
    public void certificateIsBypassedOnlyOnRegisterNok906() throws Exception {
        String[] events = {
            "<info source=\"sip\"><origin value=\"stack\" state=\"registernok\"/><reason comment=\"905\"/><certificate fingerprint=\"F1\"/></info>",
            "<info source=\"sip\"><origin value=\"stack\" state=\"registerok\"/><reason comment=\"906\"/><certificate fingerprint=\"F2\"/></info>",
            "<info source=\"sip\"><origin value=\"stack\" state=\"registernok\"/><reason comment=\"906\"/></info>",
            "<info source=\"sip\"><origin value=\"stack\" state=\"registernok\"/><reason comment=\"906\"/><certificate fingerprint=\"F4\"/></info>",
        };
        // Sent before bypass is enabled, so this registernok event with comment 906 and a
        // fingerprint must not trigger a bypass.
        service.currentCallback.onSipphoneInformation(events[3].replace("F4", "F0"));
        lastInfo(2);
        ISqualeConfiguration configuration = service.createConfiguration();
        configuration.enableCertificateBypass(true);
        configuration.applyConfiguration();
        // Only the fourth event meets all three conditions: state registernok, comment 906 and a
        // fingerprint. The others each miss one, so only F4 is bypassed.
        for (String event : events) {
            service.currentCallback.onSipphoneInformation(event);
        }
        // Six infos: the startup event, the F0 event and these four; applying the configuration
        // adds none.
        lastInfo(6);
        // With bypass switched off again, the F5 event must not trigger a bypass either, so
        // exactly one BypassCertificate line results.
        service.setEnableCertificateBypass(false);
        service.currentCallback.onSipphoneInformation(events[3].replace("F4", "F5"));
        lastInfo(7);

        List<String> log = nativeLog();
        assertTrue(log.contains("BypassCertificate(always, F4)"));
        assertEquals(1, log.stream().filter(line -> line.startsWith("BypassCertificate")).count());
    }

    /**
     * Waits for exactly count call events, checks the last one's type and casts it to the event
     * interface the caller names.
     */
    private <T> T lastCall(Class<T> type, CallEventType eventType, int count) throws Exception {
        waitFor(() -> recorder.calls.size() == count);
        assertEquals(eventType, recorder.calls.get(count - 1).getCallEventType());
        return type.cast(recorder.calls.get(count - 1));
    }

    @Test
    public void callControlIsDeliveredAsCallEvents() throws Exception {
        configure(false);
        service.makeCallAudio("100");
        IEventCallCreatedModified created = lastCall(IEventCallCreatedModified.class, CallEventType.CET_CREATED, 1);
        String callId = created.getCallId();
        assertEquals(CallState.CS_RINGING_OUTGOING, created.getCallState());
        assertEquals("100", created.getParticipantNumber());
        // The login name is the configured alice, not the encoded name the stack received.
        assertEquals("alice", created.getLoginName());

        service.takeCallAudio(callId);
        assertEquals(CallState.CS_ACTIVE, lastCall(IEventCallCreatedModified.class, CallEventType.CET_MODIFIED, 2).getCallState());
        service.holdCall(callId);
        assertEquals(CallState.CS_HELD, lastCall(IEventCallCreatedModified.class, CallEventType.CET_MODIFIED, 3).getCallState());
        service.sendDtmf(callId, "5");
        service.muteAudioCall(callId, true);
        service.muteMicro(true);
        service.loudSpeaker(true);
        List<String> log = nativeLog();
        assertTrue(log.contains("SendDtmf(" + callId + ", 5)"));
        assertTrue(log.contains("MuteAudioCall(" + callId + ", true)"));
        assertTrue(log.contains("MuteMicro=true"));
        assertTrue(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // A refer ends the call with CRC_TRANSFERRED and an empty reason, not a null one.
        service.referCall(callId, "200");
        IEventCallRemoved removed = lastCall(IEventCallRemoved.class, CallEventType.CET_REMOVED, 4);
        assertEquals(callId, removed.getCallId());
        assertEquals(CallReleasedCause.CRC_TRANSFERRED, removed.getCause());
        assertEquals("", removed.getReason());

        service.makeCallAudio("300");
        String second = lastCall(IEventCallCreatedModified.class, CallEventType.CET_CREATED, 5).getCallId();
        service.rejectCall(second);
        assertEquals(CallReleasedCause.CRC_CLEARED, lastCall(IEventCallRemoved.class, CallEventType.CET_REMOVED, 6).getCause());
        // Clearing the call that was already rejected adds no event: the next calls are events 7
        // and 8.
        service.clearCall(second);
        service.makeCallAudio("400");
        service.makeCallAudio("500");
        String third = lastCall(IEventCallCreatedModified.class, CallEventType.CET_CREATED, 8).getCallId();
        service.clearCall(third);
        assertEquals(third, lastCall(IEventCallRemoved.class, CallEventType.CET_REMOVED, 9).getCallId());
        service.clearAllCalls();
        // clearAllCalls removes the remaining call, the one made to 400, so its id differs from
        // third.
        assertNotEquals(third, lastCall(IEventCallRemoved.class, CallEventType.CET_REMOVED, 10).getCallId());
        // The pause lets any late event arrive; a count of exactly 10 shows that no call produced
        // an extra removal.
        Thread.sleep(100);
        assertEquals(10, recorder.calls.size());
    }

    @Test
    public void subscriptionNotifiesOnTheConsumerThread() throws Exception {
        final List<String> notified = new CopyOnWriteArrayList<String>();
        ISqualeNotifyCallback callback = new ISqualeNotifyCallback() {
            @Override
            public void onEventNotify(String event, String state, String accept, String notification) {
                // Records the four arguments together with the name of the thread that delivered
                // them.
                notified.add(event + "|" + state + "|" + accept + "|" + notification + "|" + Thread.currentThread().getName());
            }
        };
        service.subscribePackage("presence", "1", "", "application/pidf+xml", callback, "key");
        waitFor(() -> notified.size() == 1);
        // The first notification has state active and an empty notification body, and the thread
        // name after it differs from the test thread.
        assertTrue(notified.get(0).startsWith("presence|active|application/pidf+xml||"));
        assertNotEquals(Thread.currentThread().getName(), notified.get(0).split("\\|")[4]);

        // A second subscribe with the same package and key does not reach the stack again, and a
        // second unsubscribe is ignored too, so each native line appears only once.
        service.subscribePackage("presence", "1", "", "application/pidf+xml", callback, "key");
        service.unsubscribePackage("presence", "key");
        service.unsubscribePackage("presence", "key");
        List<String> log = nativeLog();
        assertEquals(1, Collections.frequency(log, "SubscribePackage(presence, 1, , application/pidf+xml)"));
        assertEquals(1, Collections.frequency(log, "UnsubscribePackage(presence)"));
    }

    @Test
    public void destroyEndsTheServiceAndTheFactoryMakesANewOne() throws Exception {
        Thread consumer = service.thEventConsumer;
        // While the service is alive, the factory returns the same instance, and that instance
        // keeps its consumer thread.
        assertSame(service, SqualeServiceFactory.createSqualeService(context, recorder));
        assertSame(consumer, service.thEventConsumer);
        // setBypassCertificate reaches the stack as BypassCertificate(always, F9).
        service.setBypassCertificate("always", "F9");
        assertTrue(nativeLog().contains("BypassCertificate(always, F9)"));
        SqualeServiceImpl first = service;
        first.destroy();
        assertTrue(nativeLog().contains("DeleteInstance()"));
        // After destroy, which deletes the native instance and clears the old service's running
        // flag, the factory builds a new instance.
        service = (SqualeServiceImpl) SqualeServiceFactory.createSqualeService(context, recorder);
        assertNotSame(first, service);
        assertFalse(first.running);
    }
}
