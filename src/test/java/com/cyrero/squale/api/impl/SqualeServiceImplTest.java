/*
 * Drives the singleton service implementation through Robolectric. setUp points the configuration
 * at a "squale" folder under the app files directory, registers one recording Listener and starts
 * the service, then waits for its first event and clears the list. Tests reach the private call,
 * audio and statistics managers by reflection and feed them call XML, broadcasts on the main
 * looper and a fake microphone source. They then check the listener's event strings, the audio
 * mode, wake locks and static gain fields. tearDown stops the service and resets the static state
 * that tests change.
 */
package com.cyrero.squale.api.impl;

import static com.torvitec.proserv.guest.TestSupport.nativeLog;
import static com.torvitec.proserv.guest.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;

import com.cyrero.squale.api.ISqualeAudioListener;
import com.cyrero.squale.api.ISqualeCallListener;
import com.cyrero.squale.api.ISqualeVoipStatListener;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SqualeServiceImplTest {

    /** Keeps every call and audio event, as method:argument. */
    static class Listener implements ISqualeCallListener, ISqualeAudioListener, ISqualeVoipStatListener {
        /**
         * Copy-on-write, because the service may add events from its own threads while the test
         * thread reads the list in waitFor and in assertions.
         */
        final List<String> events = new CopyOnWriteArrayList<String>();

        public void onCallEvent(String evt) { events.add("call:" + evt); }
        public void onSipphoneInformation(String evt) { events.add("info:" + evt); }
        public void onNetworkConnectivityChange(String networkType, boolean upDown) { events.add("network:" + networkType + ":" + upDown); }
        public void onWiredHeadsetConnected(boolean connected) { events.add("wired:" + connected); }
        public void onBluetoothHeadsetActivated(boolean activated) { events.add("btActivated:" + activated); }
        public void onLoudspeakerActivated(boolean activated) { events.add("loudspeaker:" + activated); }
        public void onBluetoothHeadsetConnected(boolean connected) { events.add("btConnected:" + connected); }
        public void onHeadsetOnHookClicked() { events.add("onHook"); }
        public void onHeadsetOffHookClicked() { events.add("offHook"); }
        public void onHeadsetDeviceBehinWorn() { events.add("worn"); }
        public void onHeadsetDeviceTakenOff() { events.add("takenOff"); }
        public void onHeadsetDeviceMuted(boolean muted) { events.add("muted:" + muted); }
        public void onStatEvent(String evt) { events.add("stat:" + evt); }
    }

    /**
     * JUnit creates a new test instance for every test, so these are built fresh each time; the
     * service singleton itself is shared until stop is called.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final File folder = new File(context.getFilesDir(), "squale");
    private final Listener listener = new Listener();
    private SqualeServiceImpl service;

    @Before
    public void setUp() throws Exception {
        // The folder must exist before start, which copies default configuration and sound files
        // into it.
        folder.mkdirs();
        service = (SqualeServiceImpl) SqualeServiceImpl.getInstance();
        service.setCfgFilePath(folder.getPath());
        // The call listener is added before start so that it hears the first event start produces;
        // setUp waits for that event and then clears it, so every test begins with an empty list.
        service.addCallListener(listener);
        service.start(context);
        service.addAudioListener(listener);
        waitFor(() -> !listener.events.isEmpty());
        listener.events.clear();
    }

    @After
    public void tearDown() throws Exception {
        service.stop();
        // These static values outlive a test; the microphone test changes the low-latency size and
        // the fake source, so both are put back here.
        SqualeAudioManager.LOW_LATENCY_BUFFER_SIZE_FOR_MIC = -1;
        ShadowAudioRecord.clearSource();
        com.torvitec.proserv.guest.TestSupport.reset();
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field field = SqualeServiceImpl.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(service);
    }

    /**
     * Builds a telephony event for call reference 9. A null state leaves out callData and a null
     * reason leaves out cause and reason; an empty reason still adds both, so
     * call("onCallRemoved", null, "") carries an empty reason element.
     */
    private static String call(String handler, String state, String reason) {
        return "<icsEvents><icsEvents:telephony><telhdl:" + handler + "><telhdl:callRef>9</telhdl:callRef>"
                + (state != null ? "<telhdl:callData><tel:state>" + state + "</tel:state></telhdl:callData>" : "")
                + (reason != null ? "<telhdl:cause>CLEARED</telhdl:cause><telhdl:reason>" + reason + "</telhdl:reason>" : "")
                + "</telhdl:" + handler + "></icsEvents:telephony></icsEvents>";
    }

    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        // sendBroadcast only queues delivery on the main looper; idling it runs the receivers
        // before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connectBluetoothHeadset() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
    }

    @Test
    public void startCopiesDefaultsWithoutOverwritingAndStopMakesAFreshInstance() throws Exception {
        File ua = new File(folder, "ua.cnf");
        File log4cxx = new File(folder, "log4cxx.xml");
        // All six files must exist after setUp's start, because start copies them into the folder.
        for (String name : new String[] {"ua.cnf", "ring.wav", "amusic.wav", "bip.wav", "CLASSIC3.wav", "log4cxx.xml"}) {
            assertTrue(name, new File(folder, name).isFile());
        }
        String shipped = new String(Files.readAllBytes(log4cxx.toPath()));
        Files.write(ua.toPath(), "edited".getBytes());
        Files.write(log4cxx.toPath(), "edited".getBytes());

        // stop drops the singleton, so getInstance must return a different object and a second
        // start must keep the edited ua.cnf.
        service.stop();
        assertNotSame(service, SqualeServiceImpl.getInstance());
        service = (SqualeServiceImpl) SqualeServiceImpl.getInstance();
        service.start(context);
        assertEquals("edited", new String(Files.readAllBytes(ua.toPath())));

        // After removeCfgFiles, the next start must write the shipped log4cxx.xml again.
        service.removeCfgFiles();
        assertFalse(ua.exists());
        assertFalse(log4cxx.exists());
        service.stop();
        listener.events.clear();
        service = (SqualeServiceImpl) SqualeServiceImpl.getInstance();
        service.addCallListener(listener);
        service.start(context);
        assertEquals(shipped, new String(Files.readAllBytes(log4cxx.toPath())));
        assertTrue(ua.isFile());

        // The fresh instance sends one event on start; once the listener is removed, registerUser
        // must not add a second.
        waitFor(() -> listener.events.size() == 1);
        service.removeCallListener(listener);
        service.registerUser();
        assertEquals(1, listener.events.size());
    }

    @Test
    public void callStatesSetTheAudioModeAndTheScreenWakeLock() throws Exception {
        SqualeCallManager callManager = field("squaleCallManager");
        // An incoming ringing call sets MODE_RINGTONE and acquires a wake lock tagged "Squale
        // Interface".
        callManager.onCallEvent(call("onCallCreated", "RINGING_INCOMING", null));
        assertEquals(AudioManager.MODE_RINGTONE, audioManager.getMode());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertEquals("Squale Interface", shadowOf(wakeLock).getTag());

        // Once the call is ACTIVE, the mode becomes MODE_IN_COMMUNICATION and the ringing lock is
        // released.
        callManager.onCallEvent(call("onCallModified", "ACTIVE", null));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertFalse(wakeLock.isHeld());

        // A removal with reason CallToReplace keeps the communication mode; the next removal, with
        // an empty reason, returns to MODE_NORMAL.
        callManager.onCallEvent(call("onCallRemoved", null, "CallToReplace"));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        callManager.onCallEvent(call("onCallRemoved", null, ""));
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        // Each of the four events reaches the listener as "call:" followed by the raw XML, so the
        // fourth entry is the last removal.
        assertEquals(4, listener.events.size());
        assertEquals("call:" + call("onCallRemoved", null, ""), listener.events.get(3));

        // Ringing again releases the earlier lock; a declined call ends like any other.
        callManager.onCallEvent(call("onCallCreated", "RINGING_INCOMING", null));
        // Captures the lock from the first ring; the second ringing event must release it and take
        // a new one, which is captured next.
        wakeLock = ShadowPowerManager.getLatestWakeLock();
        callManager.onCallEvent(call("onCallModified", "RINGING_INCOMING", null));
        assertFalse(wakeLock.isHeld());
        wakeLock = ShadowPowerManager.getLatestWakeLock();
        callManager.onCallEvent(call("onCallRemoved", null, "declined"));
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void failingCallListenerDoesNotStopTheOthers() throws Exception {
        // Only its network callback throws. Because it is registered ahead of the recorder, the
        // single event that follows shows that delivery goes on after the throw and that adding
        // the same listener twice delivers once.
        Listener failing = new Listener() {
            @Override
            public void onNetworkConnectivityChange(String networkType, boolean upDown) {
                throw new IllegalStateException("listener failure");
            }
        };
        service.removeCallListener(listener);
        service.addCallListener(failing);
        service.addCallListener(listener);
        service.addCallListener(listener);
        SqualeCallManager callManager = field("squaleCallManager");
        callManager.onNetworkConnectivityChange("WIFI", true);
        assertEquals(1, listener.events.size());
    }

    @Test
    public void bluetoothScoFollowsTheCallAndTheLoudspeaker() throws Exception {
        // Without a headset, loudspeaker calls only flip the reported state.
        service.loudSpeaker(true);
        assertTrue(service.isLoudSpeakerEnabled());
        service.loudSpeaker(false);
        assertFalse(service.isLoudSpeakerEnabled());

        connectBluetoothHeadset();
        SqualeAudioManager audio = field("squaleAudioManager");
        // With the headset profile connected, headsetWakeUp turns SCO on and the service reports
        // Bluetooth as enabled.
        audio.headsetWakeUp();
        assertTrue(audioManager.isBluetoothScoOn());
        assertTrue(service.isBluetoothEnabled());
        broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));

        // Turning the loudspeaker on takes audio off SCO, and turning it off puts audio back on
        // SCO; the event list below records each step in order.
        service.loudSpeaker(true);
        assertFalse(audioManager.isBluetoothScoOn());
        assertFalse(service.isBluetoothEnabled());
        service.loudSpeaker(false);
        assertTrue(audioManager.isBluetoothScoOn());

        audio.headsetRelease();
        assertFalse(audioManager.isBluetoothScoOn());
        assertEquals("[btConnected:true, loudspeaker:false, btActivated:true, loudspeaker:true, btActivated:false, "
                + "loudspeaker:false, loudspeaker:false, btActivated:true, btActivated:false]", listener.events.toString());
    }

    @Test
    public void headsetAndAudiohandsetBroadcastsReachTheAudioListeners() throws Exception {
        // A plug broadcast with state 1 is reported as wired:true.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals("[wired:true]", listener.events.toString());
        listener.events.clear();

        broadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED));
        SqualeCallManager callManager = field("squaleCallManager");
        callManager.onCallEvent(call("onCallCreated", "RINGING_INCOMING", null));
        // A ringing call alone does not turn SCO on here; that only happens after the headset
        // connection broadcast reports STATE_CONNECTED.
        assertFalse(audioManager.isBluetoothScoOn());
        broadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        assertTrue(audioManager.isBluetoothScoOn());
        // A BUTTON event with arguments 2 and 0 is reported as offHook, DON as worn and DOFF as
        // takenOff. UNKNOWN adds nothing, as the filtered list below shows.
        broadcast(vendorEvent("BUTTON", 2, 0));
        callManager.onCallEvent(call("onCallModified", "ACTIVE", null));
        broadcast(vendorEvent("DON"));
        broadcast(vendorEvent("DOFF"));
        broadcast(vendorEvent("UNKNOWN"));
        assertTrue(listener.events.toString(), listener.events.contains("offHook"));
        // Drops call, Bluetooth and loudspeaker events so that only the headset events remain for
        // the exact comparison.
        listener.events.removeIf(event -> event.startsWith("call:") || event.startsWith("bt") || event.startsWith("loudspeaker"));
        assertEquals("[offHook, worn, takenOff]", listener.events.toString());

        // A listener added on another thread while "worn" is told waits for the others to hear it.
        Listener late = new Listener();
        service.addAudioListener(new Listener() {
            @Override
            public void onHeadsetDeviceBehinWorn() {
                Thread adding = new Thread(() -> service.addAudioListener(late));
                adding.start();
                try {
                    // The join is bounded at 200 ms, so the test still ends if adding a listener
                    // from the other thread waits until this delivery has finished.
                    adding.join(200);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        broadcast(vendorEvent("DON"));

        // A media button intent without a key event must be handled without failing; the next one,
        // carrying a HEADSETHOOK key-up, must write the hook log line.
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON));
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        assertTrue(ShadowLog.getLogsForTag("Squale Interface").stream().anyMatch(item -> "Head Set Hook pressed".equals(item.msg)));
    }

    private static Intent vendorEvent(Object... args) {
        // The vendor action is sent with a company id category and passes its arguments as an
        // Object array extra.
        return new Intent("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")
                .addCategory("android.bluetooth.headset.intent.category.companyid.85")
                .putExtra("android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS", args);
    }

    @Test
    public void networkChangesReachTheListenersOnceTheConfigurationIsApplied() throws Exception {
        // Before setApplyConfig, connectivity broadcasts must reach no listener.
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(listener.events.isEmpty());

        service.setApplyConfig();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        shadowOf(wifi).setExtraInfo("guest-wifi");
        // mTypeName is set directly, so getTypeName returns "WIFI", the name the listener event
        // carries.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(wifi);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network, the service reports type NONE as down.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("[network:WIFI:true, network:NONE:false]", listener.events.toString());
        assertTrue(nativeLog().contains("OnWifiUp(guest-wifi)"));
        assertTrue(nativeLog().contains("OnDataNetworkChange(NONE, false, false)"));

        // stop must unregister every receiver, so a broadcast sent afterwards leaves the network
        // event count at 2.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        service.stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(2, listener.events.stream().filter(event -> event.startsWith("network:")).count());
    }

    @Test
    public void microphoneGainStaysWithinBoundsAndTheRecorderIsShared() throws Exception {
        // A gain of 3 is accepted, while 5 and -1 are rejected and leave it at 3.
        service.setMicrophoneVolume(3);
        service.setMicrophoneVolume(5);
        service.setMicrophoneVolume(-1);
        assertEquals(3, SqualeAudioManager.GAIN_FOR_MIC);
        // Two increases take 3 to 4 and then stay at 4, and five decreases end at 0, so the gain
        // stays between 0 and 4.
        service.increaseMicrophoneVolume();
        service.increaseMicrophoneVolume();
        assertEquals(4, SqualeAudioManager.GAIN_FOR_MIC);
        for (int i = 0; i < 5; i++) {
            service.decreaseMicrophoneVolume();
        }
        assertEquals(0, SqualeAudioManager.GAIN_FOR_MIC);
        service.setMicrophoneVolume(1);
        assertTrue(service.muteMicro(true));
        service.setAecAllowed(false);
        assertFalse(service.isAecAllowed());

        // The microphone gives 1000 in every sample, up to samplesLeft samples, or an error below 0.
        int[] samplesLeft = {Integer.MAX_VALUE};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (samplesLeft[0] < 0) {
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                int count = Math.min(size, samplesLeft[0]);
                Arrays.fill(data, offset, offset + count, (short) 1000);
                samplesLeft[0] -= count;
                if (count == 0) {
                    // Parks for 1 ms when no samples are left, so the recording thread does not
                    // spin on empty reads.
                    LockSupport.parkNanos(1000000);
                }
                return count;
            }
        });
        SqualeAudioManager audio = field("squaleAudioManager");
        // Keys 1 and 2 share one recorder that gives frames of 320 samples.
        audio.initRecorder(16000, 320, 1);
        audio.startRecorder(1);
        audio.initRecorder(16000, 320, 2);
        audio.startRecorder(2);
        // Gain 2 turns each 1000 from the source into 4000, and gain 0 leaves 1000. Key 2 gets
        // back the same array that key 1 read.
        service.setMicrophoneVolume(2);
        short[] buffer = audio.getRecordedBuffer(1);
        assertEquals(320, buffer.length);
        assertSamples(4000, buffer);
        service.setMicrophoneVolume(0);
        assertSame(buffer, audio.getRecordedBuffer(2));
        assertSamples(1000, buffer);
        // Stopping key 1 keeps the recorder for key 2; stopping the last key makes
        // getRecordedBuffer return null.
        audio.stopRecorder(1);
        assertNotNull(audio.getRecordedBuffer(2));
        audio.stopRecorder(2);
        assertNull(audio.getRecordedBuffer(2));

        // The low-latency recorder, as LowLatencyAudio17 selects it; the microphone fills one chunk.
        SqualeAudioManager.LOW_LATENCY_BUFFER_SIZE_FOR_MIC = AudioRecord.getMinBufferSize(16000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The source supplies exactly one low-latency buffer of samples and then returns 0 from
        // every read.
        samplesLeft[0] = SqualeAudioManager.LOW_LATENCY_BUFFER_SIZE_FOR_MIC;
        service.setMicrophoneVolume(2);
        audio.initRecorder(16000, 320, 3);
        audio.startRecorder(3);
        short[][] frame = new short[1][];
        // The returned frame starts as zeros until data arrives, so the test waits for a non-zero
        // first sample.
        waitFor(() -> (frame[0] = audio.getRecordedBuffer(3))[0] != 0);
        assertSamples(4000, frame[0]);
        audio.stopRecorder(3);

        // A recorder stopped by force while a key remains is built again; a read error ends the
        // recording, and stopping the service releases the recorder.
        audio.initRecorder(16000, 320, 4);
        audio.forceStopRecorder();
        audio.initRecorder(16000, 320, 5);
        audio.startRecorder(5);
        assertNotNull(audio.getRecordedBuffer(5));
        // A negative count makes reads return ERROR_INVALID_OPERATION, which ends the recording,
        // so the buffer for key 5 becomes null.
        samplesLeft[0] = -1;
        waitFor(() -> audio.getRecordedBuffer(5) == null);
        samplesLeft[0] = Integer.MAX_VALUE;
        // With the source restored, the same key can be started again.
        audio.startRecorder(5);
        assertNotNull(audio.getRecordedBuffer(5));
        service.stop();
        assertNull(audio.getRecordedBuffer(5));
    }

    /**
     * Fails on the first sample that differs from the expected value.
     */
    private static void assertSamples(int expected, short[] frame) {
        for (short sample : frame) {
            assertEquals(expected, sample);
        }
    }

    @Test
    public void voipStatisticsReachTheStatListeners() throws Exception {
        service.addVoipStatListener(listener);
        SqualeVoipStatManager statManager = field("squaleVoipStatManager");
        // The first statistic reaches the listener; the second, sent after removal, does not.
        statManager.onStatEvent("<stat/>");
        service.removeVoipStatListener(listener);
        statManager.onStatEvent("<stat2/>");
        assertEquals("[stat:<stat/>]", listener.events.toString());
    }
}
