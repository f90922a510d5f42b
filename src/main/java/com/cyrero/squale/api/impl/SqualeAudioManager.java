/*
 * Manages call audio for the Squale service on top of the platform AudioManager. It sets audio
 * modes and audio focus, and moves the voice path between Bluetooth SCO, the loudspeaker and a
 * wired headset. It also shares one microphone recorder and its echo canceller among several
 * callers, each identified by an integer key. Bluetooth profile, SCO, focus and wired-headset
 * events update shared flags, and setBluetoothSCOOn and enableLoudSpeaker read and change those
 * flags. The private notify methods for Bluetooth activation, Bluetooth connection and loudspeaker
 * each set their flag and then inform the registered listeners, so that flag and its event change
 * together. The recorder key table and the active sample rate and frame size decide whether
 * initRecorder reuses or rebuilds the recorder.
 */
package com.cyrero.squale.api.impl;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.media.AudioManager;
import android.util.Log;

import com.cyrero.squale.api.ISqualeAudioListener;
import com.cyrero.squale.api.ISqualeAudioManager;
import com.cyrero.squale.api.impl.aec.EchoCancellerService15;
import com.cyrero.squale.api.impl.aec.EchoCancellerService16;
import com.cyrero.squale.api.impl.aec.IEchoCanceller;
import com.cyrero.squale.api.impl.aec.IEchoCancellerService;
import com.cyrero.squale.api.impl.audio.AudioRecorderLowLatencyImp;
import com.cyrero.squale.api.impl.audio.AudioRecorderSimpleImp;
import com.cyrero.squale.api.impl.audio.IAudioRecorder;
import com.cyrero.squale.api.impl.audiohandset.SqualeAudiohandsetManager;
import com.cyrero.squale.api.listeners.SqualeAudioListener;
import com.cyrero.squale.api.utils.LogUtils;
import com.cyrero.squale.api.utils.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class is dedicated to manage bluetooth headset.
 * 
 *
 */
public class SqualeAudioManager implements ISqualeAudioManager {
    private static final String TAG = SqualeAudioManager.class.getSimpleName();
    /**
     * Static and public, so every instance shares it. This class passes it to the native side only
     * once, in the constructor, so a later change does not reach native code through this class.
     */
    public static int SAMPLE_RATE_FOR_MIC = 16000;
    /**
     * Read at each initRecorder call. -1 selects the simple recorder and any other value selects
     * the low-latency recorder, so the choice can change between recorders without a new manager.
     */
    public static int LOW_LATENCY_BUFFER_SIZE_FOR_MIC = -1;
    /**
     * The gain range is inclusive at both ends. setMicrophoneVolume, increaseMicrophoneVolume and
     * decreaseMicrophoneVolume keep GAIN_FOR_MIC between 0 and 4.
     */
    public static final int MIN_GAIN_FOR_MIC = 0;
    public static final int MAX_GAIN_FOR_MIC = 4;
    /**
     * Static and mutable, so a gain change made through one instance is seen by every instance and
     * by any code that reads this field.
     */
    public static int GAIN_FOR_MIC = 1;

    /**
     * The single recorder shared by all keys. It is null whenever no capture is set up:
     * initRecorder assigns it and forceStopRecorder clears it.
     */
    private IAudioRecorder audioRecorder;
    /** instance of AudioManager **/
    private AudioManager audioManager = null;
    /**
     * getDefaultAdapter returns null on devices without Bluetooth, and stop also nulls this field.
     * headsetWakeUp treats a null adapter as a disconnected headset profile.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    /** true means BT headset is activated, false speaker **/
    private boolean isBluetoothHeadsetActivated = false;
    /** true means a BT headset is connected, false no BT headset is connected **/
    private boolean isBluetoothHeadsetConnected = false;
    /** true means BT SCO is connected, false not connected **/
    private boolean isBluetoothSCOAlreadyConnected = false;

    /**
     * Written only by notifyLoudspeakerActivated. When it is true, an SCO disconnect reported to
     * updateScoAudioState turns the loudspeaker on.
     */
    private boolean setLoudspeakerOnWhenScoDisconnected = false;
    // indicate if a call is running
    private boolean isCallRunning = false;
    /**
     * One listener set for the life of the manager. stop empties it, but the object itself is kept
     * and can take new listeners afterwards.
     */
    private SqualeAudioListener callbacks = new SqualeAudioListener();

    /**
     * Sample rate and frame size of the recorder now held. Both are 0 when none is active, so any
     * real request differs from them.
     */
    private int activeRecorderFrameSize = 0;
    private int activeRecorderSampleRate = 0;
    /**
     * Gets one entry per initRecorder call. Keys are not unique, so a key registered twice needs
     * two stopRecorder calls before it leaves the table.
     */
    private volatile List<Integer> audioRecorderTable = new ArrayList<Integer>();

    // For echo cancelation
    private boolean aecAllowed = true;
    /**
     * Bound to the current recorder's session. It is null when the service is unavailable or no
     * recorder exists.
     */
    private IEchoCanceller echoCanceler = null;
    /**
     * Chosen once in the constructor by API level and never replaced.
     */
    private IEchoCancellerService echoCancellerService;

    // bluetooth headset status
    private int headsetProfileConnexionStatus = 0;
    /**
     * Last reported connection state per profile. updateBluetoothHeadsetProfile writes it, and the
     * constructor and stop reset it. While the A2DP value is STATE_CONNECTING, a headset
     * connection does not start SCO.
     */
    private int a2dpProfileConnexionStatus = 0;

    private SqualeServiceImpl squaleServiceImpl = null;

    /**
     * Created at the end of the constructor with a reference back to this manager.
     * getSqualeAudiohandsetManager exposes it.
     */
    protected SqualeAudiohandsetManager squaleAudiohandsetManager = null;

    /**
     * The constructor instantiates AudioManager With Squale service.
     * 
     * @param audioManager AudioManager to be used by SQUALE
     * @param squaleServiceImpl the squale service
     */
    public SqualeAudioManager(AudioManager audioManager, SqualeServiceImpl squaleServiceImpl) {
        this.audioManager = audioManager;
        this.squaleServiceImpl = squaleServiceImpl;

        // The adapter may be null here. Only headsetWakeUp reads it, and it checks for null.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Picks the echo canceller service by API level: the 16 variant from Jelly Bean on, the 15
        // variant below it. initRecorder and isAecNeeded later ask this service whether AEC is
        // available.
        if (Utils.isApiCompatible(android.os.Build.VERSION_CODES.JELLY_BEAN)) {
            echoCancellerService = new EchoCancellerService16();
        } else {
            echoCancellerService = new EchoCancellerService15();
        }
        // The low-latency helper is initialised only from API 17 on. Older devices skip it
        // entirely.
        if (Utils.isApiCompatible(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            LowLatencyAudio17.init(audioManager);
        }
        // give information to squale native
        SqualeNative.setSampleRateForMicAndroid(SAMPLE_RATE_FOR_MIC);

        // Both profile states start as disconnected, so the A2DP guard in
        // updateBluetoothHeadsetProfile does not block the first headset connection.
        headsetProfileConnexionStatus = BluetoothProfile.STATE_DISCONNECTED;
        a2dpProfileConnexionStatus = BluetoothProfile.STATE_DISCONNECTED;

        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_INFO,
                "[SqualeAudioManager:SqualeAudioManager]");

        // Built last, after every field is set, because it receives this manager as a constructor
        // argument.
        squaleAudiohandsetManager = new SqualeAudiohandsetManager(squaleServiceImpl, this);
    }

    /*
     * one way to stop the manager
     */
    public void stop() {
        // Order matters here. The flags are cleared through the notify methods while listeners are
        // still registered, so each listener receives the false events before removeAllListener
        // empties the set.
        isCallRunning = false;
        notifyBluetoothHeadsetActivated(false);
        notifyBluetoothHeadsetConnected(false);
        headsetProfileConnexionStatus = BluetoothProfile.STATE_DISCONNECTED;
        a2dpProfileConnexionStatus = BluetoothProfile.STATE_DISCONNECTED;
        callbacks.removeAllListener();
        // The recorder and its canceller are released and the keys cleared. The next initRecorder
        // then takes the empty-table path and builds a new recorder.
        forceStopRecorder();
        removeAllRecorder();
        if (null != bluetoothAdapter) {
            bluetoothAdapter = null;
        }
    }

    /**
     * Returns the current operating mode of the audio device.
     * 
     * @return the mode.
     */
    protected int getCurrentAudioMode() {
        // Returns whatever mode the platform reports, including MODE_INVALID. stopBluetoothSco(),
        // getAudioInfo, dumpAudioManager and the mode logs all use it.
        int mode = audioManager.getMode();
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "[SqualeAudioManager:getCurrentAudioMode] current audio mode : " + mode);
        return mode;
    }

    /** Sets the audio mode to MODE_RINGTONE or MODE_IN_COMMUNICATION */
    public void setAudioModeRinging() {
        int mode;
        // With a Bluetooth headset marked connected, the ringing phase already uses
        // MODE_IN_COMMUNICATION. Otherwise it uses MODE_RINGTONE. The flag is the one set by
        // notifyBluetoothHeadsetConnected, not a live platform query.
        if (isBluetoothHeadsetConnected) {
            mode = AudioManager.MODE_IN_COMMUNICATION;
        } else {
            mode = AudioManager.MODE_RINGTONE;
        }
        audioManager.setMode(mode);
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "[SqualeAudioManager:setAudioModeRinging] audio mode : " + getCurrentAudioMode()
                        + " in_comm: " + AudioManager.MODE_IN_COMMUNICATION + " ring:"
                        + AudioManager.MODE_RINGTONE);
        // Focus is requested on the ring stream with the shared afChangeListener. A denied request
        // is only logged, and the mode set above stays in place.
        int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_RING,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "AudioManager.AUDIOFOCUS_REQUEST_GRANTED for ringing");
        } else {
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "AudioManager.AUDIOFOCUS REQUEST DENIED for ringing");
        }
    }

    /** Sets the audio mode to MODE_IN_COMMUNICATION */
    public void setAudioModeActive() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "[SqualeAudioManager:setAudioModeActive] audio mode : " + getCurrentAudioMode());
        // Focus is requested on the voice-call stream with the same listener. A later
        // AUDIOFOCUS_GAIN callback can then bring SCO back when a Bluetooth headset is connected
        // and a call runs.
        int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "AudioManager.AUDIOFOCUS_REQUEST_GRANTED for voice");
        } else {
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "AudioManager.AUDIOFOCUS REQUEST DENIED");
        }
    }

    /**
     * Sets the audio mode to MODE_NORMAL
     */
    public void setAudioModeNormal() {
        audioManager.setMode(AudioManager.MODE_NORMAL);
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "EventCall end received  set the audio manager to mode MODE_NORMAL");
        // abandonAudioFocus takes the same listener object that was passed to requestAudioFocus.
        // That releases the focus taken by setAudioModeRinging or setAudioModeActive.
        audioManager.abandonAudioFocus(afChangeListener);
    }

    /**
     * The audio recorder initialisation
     * 
     * @param sampleRateInHz
     * @param framesize
     * @param recorderKey
     */
    public void initRecorder(int sampleRateInHz, int framesize, int recorderKey) {
        squaleServiceImpl
                .print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                        "[SqualeAudioManager:initRecorder] LOW_LATENCY_BUFFER_SIZE_FOR_MIC : "
                                + LOW_LATENCY_BUFFER_SIZE_FOR_MIC + " recorderKey:" + recorderKey
                                + " sampleRateInHz:" + sampleRateInHz + " framesize:" + framesize);
        // The size is read before the key is added, so nbRecorder counts only earlier users. A
        // value of 0, or no recorder left, means this caller builds the recorder.
        int nbRecorder = audioRecorderTable.size();
        audioRecorderTable.add(recorderKey);
        if (nbRecorder > 0) {
            // Example: keys [3] with a recorder running at 16000 Hz and frame 320.
            // initRecorder(16000, 320, 4) adds 4 and returns here. initRecorder(8000, 160, 4)
            // stops the old recorder and canceller and falls through to build a new one. If
            // earlier keys exist but the recorder is null, both conditions fail and a new recorder
            // is also built.
            if ((null != audioRecorder)
                    && ((sampleRateInHz != activeRecorderSampleRate) || (framesize != activeRecorderFrameSize))) {
                // new recorder is needed
                forceStopRecorder();
            } else if (null != audioRecorder) {
                displayAudioRecorderTable();
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                        "[SqualeAudioManager:initRecorder]" + " audioRecorder already initialized : "
                                + audioRecorder);
                return;
            }
        }

        // choose the adapted recorder to use
        if (LOW_LATENCY_BUFFER_SIZE_FOR_MIC == -1) {
            // original recorder
            audioRecorder = new AudioRecorderSimpleImp();
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:initRecorder] new audio recorder : " + audioRecorder);
        } else {
            // low latency recorder
            audioRecorder = new AudioRecorderLowLatencyImp();
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:initRecorder] new audio recorder low latency : "
                            + audioRecorder);
        }
        if (null != audioRecorder) {
            // The recorder is initialised before the rate and frame size are stored. Later
            // initRecorder calls compare against these two fields to decide reuse.
            audioRecorder.initRecorder(sampleRateInHz, framesize);
            activeRecorderSampleRate = sampleRateInHz;
            activeRecorderFrameSize = framesize;

            // Create the echoCanceler
            if (echoCancellerService.isAvailable()) {
                // The canceller is attached to the recorder's audio session id, so it can only be
                // created after initRecorder above. Its enabled state comes from isAecNeeded,
                // which reflects the Bluetooth and wired-headset routing at this moment.
                int id = audioRecorder.getAudioSessionId();
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                        "initRecorder AEC is available session id =" + id);
                echoCanceler = echoCancellerService.createEchoCanceller(id);
                enableAEC(echoCanceler, isAecNeeded());
            } else {
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                        "[SqualeAudioManager:initRecorder] echoCancellerService AEC not available : ");
            }
        }
    }

    /**
     * the audio recorder starting
     * 
     * @param recorderKey
     */
    public void startRecorder(int recorderKey) {
        // The key is used only in the log. One shared recorder is started for all keys. A second
        // start while it is recording, or a call with no recorder, changes nothing.
        if ((null != audioRecorder) && (!audioRecorder.isRecording())) {
            // start only if the recorder is not already started
            audioRecorder.startRecorder();
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:startRecorder] start audio recorder. recorderKey:"
                            + recorderKey + " recorder:" + audioRecorder);
        } else {
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:startRecorder] audio recorder already started:"
                            + audioRecorder);
        }
    }

    /**
     * the audio recorder stopping
     * 
     * @param recorderKey
     */
    public void stopRecorder(int recorderKey) {
        // The count is read before this key is removed, so 1 means this caller is the last user.
        // Example: keys [5, 7]. stopRecorder(5) leaves the recorder running and the table [7].
        // stopRecorder(7) sees 1, force-stops and leaves the table empty. The decision rests on
        // the count alone, not on whether this key is present.
        int nbRecorder = audioRecorderTable.size();
        displayAudioRecorderTable();
        if (nbRecorder <= 1) {
            // no other recorder, we can stop it
            forceStopRecorder();
        } else {
            squaleServiceImpl
                    .print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                            "[SqualeAudioManager:stopRecorder] one audio recorder still running:"
                                    + audioRecorder + " nbrecorder :" + nbRecorder
                                    + " recorderKey:" + recorderKey);
        }
        if (audioRecorderTable.contains(recorderKey)) {
            // The Integer cast selects List.remove(Object). A plain int would call remove(int
            // index) and drop whatever entry sits at that position.
            audioRecorderTable.remove((Integer) recorderKey);
        }
    }

    /**
     * the audio recorder stopping whatever the recorder number
     */
    public void forceStopRecorder() {
        // if stopping, stop the recorder
        if (null != audioRecorder) {
            // The canceller is tied to the recorder's session, so it is released and nulled here.
            // The next initRecorder creates a fresh one for the new session.
            if (null != echoCanceler) {
                echoCanceler.release();
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                        "[SqualeAudioManager:forceStopRecorder] echoCanceler released forced");
                echoCanceler = null;
            }
            audioRecorder.stopRecorder();
            // Zeroing the rate and frame size marks that no recorder is active. Any later
            // initRecorder request then differs from them.
            activeRecorderSampleRate = 0;
            activeRecorderFrameSize = 0;
            squaleServiceImpl
                    .print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                            "[SqualeAudioManager:forceStopRecorder] stop audioRecorder stopped and removed forced . recorder:"
                                    + audioRecorder);
            // With the recorder nulled, startRecorder does nothing, getRecordedBuffer returns
            // null, and initRecorder builds a new recorder. The key table is left untouched here.
            audioRecorder = null;
        }
    }

    /**
     * retrieve a recorded buffer filled by the recorder.
     * 
     * @return a recorded buffer filled by the recorder
     */
    public synchronized short[] getRecordedBuffer(int recorderKey) {
        // Synchronized on this manager. The key is not used, because every caller reads from the
        // same recorder. The result is null when no recorder exists, for example after
        // forceStopRecorder, so callers must accept null.
        short[] recordedBuffer;
        Date dateb = new Date();

        if (null != audioRecorder) {
            recordedBuffer = audioRecorder.getRecordedBuffer();
        } else {
            recordedBuffer = null;
            Date datee = new Date();
            long t = datee.getTime() - dateb.getTime();
            if (t > 1000) {
                squaleServiceImpl
                        .print(LogUtils.SECTION_ANDROID_SQUALE_LOG,
                                LogUtils.LOG_INFO,
                                "[SqualeAudioManager:getRecordedBuffer] DELTA JAVA RECORDER BUFFER SUP 1SEC !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            }
        }
        return recordedBuffer;
    }

    /**
     * Logs each registered key in table order, duplicates included. Both initRecorder and
     * stopRecorder call it.
     */
    public void displayAudioRecorderTable() {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                "[SqualeAudioManager:displayAudioRecorderTable]");
        for (int recorderKey : audioRecorderTable) {
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:displayAudioRecorderTable] recorderKey: " + recorderKey);
        }
    }

    /**
     * Clears only the keys. It does not stop or release the recorder or the canceller.
     */
    public void removeAllRecorder() {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                "[SqualeAudioManager:removeAllRecorder]");
        audioRecorderTable.clear();
    }

    /**
     * AEC is wanted only for the built-in earpiece or speaker path. That means AEC is allowed, the
     * service is available, Bluetooth is not activated and no wired headset is plugged in.
     * Example: allowed and available but Bluetooth activated gives false.
     */
    private boolean isAecNeeded() {
        boolean aecNeeded;
        if ((aecAllowed) && (echoCancellerService.isAvailable())) {
            aecNeeded = (!isBluetoothHeadsetActivated && !audioManager.isWiredHeadsetOn());
        } else {
            aecNeeded = false;
        }
        return aecNeeded;
    }

    /**
     * Enabling/Disabling AEC (global)
     * 
     * @param echoCanceler the echo canceller to update
     * @param enable
     */
    public void enableAEC(IEchoCanceller echoCanceler, boolean enable) {
        // aecAllowed acts as a global veto over the requested value. A null canceller, when the
        // service is unavailable or the recorder is stopped, is skipped after the log.
        boolean aecEnabled = (aecAllowed && enable);
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "enableAEC(" + enable + ") && aecAllowed(" + aecAllowed + ") => " + aecEnabled);
        if (echoCanceler != null) {
            echoCanceler.setEnabled(aecEnabled);
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "enableAEC=" + aecEnabled);
        }
    }

    @Override
    public boolean isAecAllowed() {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "isAecAllowed=" + aecAllowed);
        return aecAllowed;
    }

    @Override
    public void setAecAllowed(boolean allowed) {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "setAecAllowed=" + allowed);
        aecAllowed = allowed;
    }

    /**
     * Notify that BT SCO status changes.
     * 
     * @param state connected or not.
     */
    public void updateScoAudioState(int state) {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_INFO,
                "[SqualeAudioManager:updateScoAudioState]" + " BT SCO changed status=" + state
                        + ",isBluetoothHeadsetActivated=" + isBluetoothHeadsetActivated
                        + ",isBluetoothScoOn=" + audioManager.isBluetoothScoOn()
                        + ",isBluetoothHeadsetConnected=" + isBluetoothHeadsetConnected
                        + " isBluetoothSCOAlreadyConnected=" + isBluetoothSCOAlreadyConnected);

        // CONNECTING counts as connected, so the flag goes true as soon as SCO setup starts.
        // SCO_AUDIO_STATE_ERROR and other values match no branch and leave all state unchanged.
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED
                || state == AudioManager.SCO_AUDIO_STATE_CONNECTING) {
            isBluetoothSCOAlreadyConnected = true;
            squaleServiceImpl
                    .print(LogUtils.SECTION_ANDROID_SQUALE_BT,
                            LogUtils.LOG_INFO,
                            "[SqualeAudioManager:updateScoAudioState] SCO_AUDIO_STATE_CONNECTED :isBluetoothSCOAlreadyConnected="
                                    + isBluetoothSCOAlreadyConnected);
        } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            isBluetoothSCOAlreadyConnected = false;
            squaleServiceImpl
                    .print(LogUtils.SECTION_ANDROID_SQUALE_BT,
                            LogUtils.LOG_INFO,
                            "[SqualeAudioManager:updateScoAudioState] SCO_AUDIO_STATE_DISCONNECTED : isBluetoothSCOAlreadyConnected=false, isBluetoothHeadsetConnected=false, isBluetoothHeadsetActivated=false");

            // The flag is set true only by enableLoudSpeaker just before it turns SCO off. It is
            // cleared by setBluetoothSCOOn(true) and by enableLoudSpeaker(false). So only a
            // disconnect that follows a switch to the speaker turns the speaker on.
            if (setLoudspeakerOnWhenScoDisconnected) {
                audioManager.setSpeakerphoneOn(true);
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_INFO,
                        "[SqualeAudioManager:updateScoAudioState] louspeaker activated : "
                                + audioManager.isSpeakerphoneOn());
             } else {
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_INFO,
                        "[SqualeAudioManager:updateScoAudioState] do NOT activate louspeaker");
            }
            // Bluetooth activation is cleared on every SCO disconnect. A later
            // setBluetoothSCOOn(true) therefore differs from the flag and is not skipped.
            notifyBluetoothHeadsetActivated(false);

        }
    }

    public void setWiredHeadsetOn(boolean wiredHeadsetConnected) {
        // A wired headset disallows AEC and unplugging allows it again. The steps run in this
        // order: AEC flag, listeners, then speaker off when plugged. enableLoudSpeaker(false)
        // recomputes aecAllowed itself, and with a Bluetooth headset connected but not active it
        // also starts SCO.
        setAecAllowed(!wiredHeadsetConnected);
        notifyWiredHeadsetConnected(wiredHeadsetConnected);

        if (wiredHeadsetConnected) {
            // disable loud speaker
            enableLoudSpeaker(false);
        }

        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_INFO,
                "[SqualeAudioManager:setWiredHeadsetOn] "
                        + "Call notifyWiredHeadsetConnected with wiredHeadsetConnected="
                        + wiredHeadsetConnected);
        Log.v(TAG, "[SqualeAudioManager:setWiredHeadsetOn] audiomanager "
                + audioManager.toString());

    }

    public synchronized void setBluetoothSCOOn(boolean enable) {

        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_INFO,
                "[SqualeAudioManager:setBluetoothSCOOn]"
                        + " isBluetoothSCOAlreadyConnected="
                        + isBluetoothSCOAlreadyConnected + " and on=" + enable);

        // The guard compares with isBluetoothHeadsetActivated, not with
        // isBluetoothSCOAlreadyConnected. A request equal to the current activation returns here
        // whatever the SCO link state is.
        if (enable == isBluetoothHeadsetActivated) {
            // Do nothing BT SCO is already enable
            squaleServiceImpl
                    .print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                            "[SqualeAudioManager:setBluetoothSCOOn]"
                                    + " BluetoothSCO is AlreadyConnected or ongoing AND BluetoothHeadset is Activated -> nothing to do.");
        } else {
            if (enable) {
                squaleServiceImpl
                        .print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                                "[SqualeAudioManager:setBluetoothSCOOn]"
                                        + " setBluetoothSCOOn BT SCO on >>>");
                // startBluetoothSco turns the speakerphone off. Clearing the loudspeaker flag then
                // keeps a later SCO disconnect from switching the speaker back on.
                startBluetoothSco();
                notifyLoudspeakerActivated(false);
            } else {
                // remember that SCO is down
                squaleServiceImpl
                        .print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                                "[SqualeAudioManager:setBluetoothSCOOn]"
                                        + " setBluetoothSCOOn BT SCO off >>>");
                // Off path: SCO routing is turned off and the link stopped. Then
                // stopBluetoothSco() keeps the current mode, turns the speakerphone on and stops
                // SCO once more.
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                stopBluetoothSco();
            }
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:setBluetoothSCOOn]"
                            + " isBluetoothHeadsetActivated changed from "
                            + isBluetoothHeadsetActivated + " to " + enable);
            // The activation flag and its listener event change only after the platform calls, and
            // only when the request differed from the flag.
            notifyBluetoothHeadsetActivated(enable);
        }
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                "[SqualeAudioManager:setBluetoothSCOOn]" + " on=" + enable
                        + ",isBluetoothHeadsetActivated=" + isBluetoothHeadsetActivated
                        + ",isBluetoothScoOn=" + audioManager.isBluetoothScoOn()
                        + " isBluetoothSCOAlreadyConnected:" + isBluetoothSCOAlreadyConnected);
    }

    @Override
    public boolean isBluetoothEnabled() {
        // Reports activation, meaning SCO routing was requested, not the headset connection.
        // isBluetoothHeadsetConnected reports the connection.
        return isBluetoothHeadsetActivated;
    }

    /**
     * Returns the flag (true or false) indicating whether the speaker of the device is currently on.
     * 
     * @return true means is on, false means off
     */
    @Override
    public boolean isLoudSpeakerEnabled() {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                "[SqualeAudioManager:isLoudSpeakerEnabled] isLoudSpeakerEnabled="
                        + audioManager.isSpeakerphoneOn());
        // No cached speaker flag is kept. The platform is queried on each call.
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Enable or disable the loud speaker.
     * 
     * @param enable 'on' flag
     */
    public void enableLoudSpeaker(boolean enable) {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                "[SqualeAudioManager:enableLoudSpeaker] " + "enableLoudSpeaker=" + enable
                        + ",isSpeakerphoneOn=" + audioManager.isSpeakerphoneOn()
                        + ",isBluetoothHeadsetConnected=" + isBluetoothHeadsetConnected);

        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "[SqualeAudioManager:enableLoudSpeaker] " + "enableLoudSpeaker=" + enable
                        + ",isSpeakerphoneOn=" + audioManager.isSpeakerphoneOn()
                        + ",isBluetoothHeadsetConnected=" + isBluetoothHeadsetConnected);

        Date DateLS1 = new Date();
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "[SqualeAudioManager:enableLoudSpeaker] BEFORE _ANDROID"
                        + new Timestamp(DateLS1.getTime()));
        // The platform speakerphone changes first, before any Bluetooth handling. The two
        // timestamps around the call only bracket it in the log.
        audioManager.setSpeakerphoneOn(enable);
        Date DateLS2 = new Date();
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "[SqualeAudioManager:enableLoudSpeaker] AFTER _ANDROID"
                        + new Timestamp(DateLS2.getTime()));
        // && binds before ||, so this is enable || (!btConnected && !wired). Example: enable true
        // always allows AEC. Enable false with Bluetooth connected disallows it. Enable false with
        // no headset of either kind allows it.
        setAecAllowed(enable || !isBluetoothHeadsetConnected && !audioManager.isWiredHeadsetOn());

        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                "[SqualeAudioManager:enableLoudSpeaker]" + " enableLoudSpeaker=" + enable
                        + " isBluetoothHeadsetConnected=" + isBluetoothHeadsetConnected
                        + " isBluetoothScoOn:" + audioManager.isBluetoothScoOn()
                        + " isBluetoothSCOAlreadyConnected:" + isBluetoothSCOAlreadyConnected);
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "[SqualeAudioManager:enableLoudSpeaker]" + " enableLoudSpeaker=" + enable
                        + " isBluetoothHeadsetConnected=" + isBluetoothHeadsetConnected
                        + " isBluetoothScoOn:" + audioManager.isBluetoothScoOn()
                        + " isBluetoothSCOAlreadyConnected:" + isBluetoothSCOAlreadyConnected);

        // Bluetooth switching happens only while a Bluetooth headset is marked connected. The two
        // branches below exclude each other: one needs enable and the other needs !enable.
        if (isBluetoothHeadsetConnected) {
            if (enable && isBluetoothSCOAlreadyConnected) {
                // The loudspeaker flag is set before SCO goes off. The SCO disconnect reported
                // later to updateScoAudioState then turns the speaker on again.
                notifyLoudspeakerActivated(true);
                // disable BT (previously enabled)
                setBluetoothSCOOn(false);

                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,
                        LogUtils.LOG_DEBUG,
                        "[SqualeAudioManager:enableLoudSpeaker]" + " BT SCO off >>>");
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                        "[SqualeAudioManager:enableLoudSpeaker]" + " BT SCO off >>>");

            }
            // Turning the speaker off with the headset connected but not active moves audio back
            // to Bluetooth. If Bluetooth is already active, nothing more happens.
            if (!enable && !isBluetoothHeadsetActivated) {
                notifyLoudspeakerActivated(false);
                // enable BT
                setBluetoothSCOOn(true);

                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG,
                        LogUtils.LOG_DEBUG,
                        "[SqualeAudioManager:enableLoudSpeaker]" + " BT SCO on >>>");
                squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                        "[SqualeAudioManager:enableLoudSpeaker]" + " BT SCO on >>>");

            }
        } else {
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:enableLoudSpeaker]" + " ");
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                    "[SqualeAudioManager:enableLoudSpeaker]" + " isBluetoothHeadsetConnected = FALSE");
        }
    }

    /** Retrieve the DText according to the state of Bluetooth SCO */
    public String getSCOStateString(int state) {
        // Maps an SCO audio state to display text. Any state not listed returns the empty string.
        String strMessage = "";
        switch (state) {
        case AudioManager.SCO_AUDIO_STATE_ERROR:
            strMessage = " BlueTooth SCO ERROR !!!!  \t";
            break;
        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
            strMessage = " BlueTooth SCO CONNECTED \t";
            break;
        case AudioManager.SCO_AUDIO_STATE_CONNECTING:
            strMessage = " BlueTooth SCO CONNECTING \t";
            break;
        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
            strMessage = " BlueTooth SCO DISCONNECTED \t";
            break;
        }
        return strMessage;
    }

    /** Retrieve the DText according to the connection state for the headset profile or A2DP */
    public String getConnexionStateString(int state) {
        // Maps a profile connection state to a tagged text. Unlisted values return the empty
        // string.
        String stateString = "";
        switch (state) {
        case BluetoothProfile.STATE_CONNECTED:
            stateString = "[SqualeAudioManager:getConnexionStateString] STATE_CONNECTED";
            break;
        case BluetoothProfile.STATE_CONNECTING:
            stateString = "[SqualeAudioManager:getConnexionStateString] STATE_CONNECTING";
            break;
        case BluetoothProfile.STATE_DISCONNECTED:
            stateString = "[SqualeAudioManager:getConnexionStateString] STATE_DISCONNECTED";
            break;
        case BluetoothProfile.STATE_DISCONNECTING:
            stateString = "[SqualeAudioManager:getConnexionStateString] STATE_DISCONNECTING";
            break;
        }
        return stateString;
    }

    /** Retrieve the DText according to the connection state for A2DP headset profile */
    public String getA2dpAudioPlayingStateString(int state) {
        // Only the two A2DP playing states have text. Any other value returns the empty string.
        String stateString = "";
        switch (state) {
        case BluetoothA2dp.STATE_PLAYING:
            stateString = "[SqualeAudioManager:getA2dpAudioPlayingStateString] STATE_PLAYING";
            break;
        case BluetoothA2dp.STATE_NOT_PLAYING:
            stateString = "[SqualeAudioManager:getA2dpAudioPlayingStateString] STATE_NOT_PLAYING";
            break;
        }
        return stateString;
    }

    /** Retrieve the DText according to the audio state for the headset profile */
    public String getAudioStateString(int state) {
        // Only the three headset audio states have text. Any other value returns the empty string.
        String stateString = "";
        switch (state) {
        case BluetoothHeadset.STATE_AUDIO_CONNECTED:
            stateString = "[SqualeAudioManager:getAudioStateString] STATE_AUDIO_CONNECTED";
            break;
        case BluetoothHeadset.STATE_AUDIO_CONNECTING:
            stateString = "[SqualeAudioManager:getAudioStateString] STATE_AUDIO_CONNECTING";
            break;
        case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
            stateString = "[SqualeAudioManager:getAudioStateString] STATE_AUDIO_DISCONNECTED";
            break;
        }
        return stateString;
    }

    /** initialize audio manager to be in "ring" mode */
    public void headsetWakeUp() {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                "[SqualeAudioManager:headsetWakeUp] debut");
        // isCallRunning is set before the profile check. A headset that connects later can then
        // still start SCO through updateBluetoothHeadsetProfile or the focus listener.
        isCallRunning = true;
        int profile = BluetoothProfile.STATE_DISCONNECTED;
        if (bluetoothAdapter != null) {
            profile = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        }
        boolean c1 = (profile == BluetoothProfile.STATE_CONNECTING);
        boolean c2 = (profile == BluetoothProfile.STATE_CONNECTED);
        // neither connecting nor connected
        if (c1 == c2) {
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:headsetWakeUp] do nothing!");
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:headsetWakeUp] fin");
        } else {
            // The connected flag and its event come first, then SCO activation, so listeners see
            // the connection before the activation.
            notifyBluetoothHeadsetConnected(true);
            setBluetoothSCOOn(true);
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:headsetWakeUp]" + " audioManager.isBluetoothA2dpOn : "
                            + Boolean.toString(audioManager.isBluetoothA2dpOn()));
            String strProfile = "";
            if (profile == BluetoothProfile.HEADSET) {
                strProfile = "BluetoothProfile.HEADSET";
            }
            if (profile == BluetoothProfile.A2DP) {
                strProfile = "BluetoothProfile.A2DP";
            }
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:headsetWakeUp] profile:" + strProfile);
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                    "[SqualeAudioManager:headsetWakeUp] fin");
        }
    }

    /** release headset */
    public void headsetRelease() {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                "[SqualeAudioManager:headsetRelease] debut");
        // SCO is turned off before the call flag is cleared. Once the flag is cleared, later
        // profile and focus events no longer start SCO.
        setBluetoothSCOOn(false);
        isCallRunning = false;
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                "[SqualeAudioManager:headsetRelease] fin");
    }

    /**
     * Notify that bluetooth headset changes profiles.
     * 
     * @param state the connection state
     * @param device the bluetooth device
     * @param btProfile the bluetooth profile
     */
    public void updateBluetoothHeadsetProfile(int state, BluetoothDevice device, int btProfile) {

        Log.d(TAG,
                "[SqualeAudioManager:updateBluetoothHeadsetProfile]"
                        + " isBluetoothHeadsetConnected:" + isBluetoothHeadsetConnected
                        + " isBluetoothSCOAlreadyConnected:" + isBluetoothSCOAlreadyConnected
                        + " isBluetoothHeadsetActivated:" + isBluetoothHeadsetActivated);

        // Only HEADSET and A2DP states are stored. Other profiles leave both fields unchanged but
        // still pass through the state switch below.
        switch (btProfile) {
        case BluetoothProfile.HEADSET:
            headsetProfileConnexionStatus = state;
            break;
        case BluetoothProfile.A2DP:
            a2dpProfileConnexionStatus = state;
            break;
        }

        squaleServiceImpl
                .print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                        "[SqualeAudioManager:updateBluetoothHeadsetProfile] profile connexion state. headsetProfileConnexionStatus:"
                                + headsetProfileConnexionStatus + " a2dpProfileConnexionStatus:"
                                + a2dpProfileConnexionStatus);
        // Only STATE_CONNECTED acts, and this method never changes isBluetoothHeadsetConnected.
        // Example: a headset CONNECTED event during a call while A2DP is CONNECTING does nothing.
        // A later A2DP CONNECTED event then finds A2DP not connecting, the headset connected and a
        // call running, and starts SCO.
        switch (state) {
        case BluetoothProfile.STATE_CONNECTED:
            squaleServiceImpl
                    .print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                            "[SqualeAudioManager:updateBluetoothHeadsetProfile] STATE_CONNECTED");
            // if BT A2DP is connecting, don't try to connect SCO
            if (a2dpProfileConnexionStatus != BluetoothProfile.STATE_CONNECTING) {
                if (headsetProfileConnexionStatus == BluetoothProfile.STATE_CONNECTED) {
                    if (isCallRunning) {
                        squaleServiceImpl
                                .print(LogUtils.SECTION_ANDROID_SQUALE_BT,
                                        LogUtils.LOG_DEBUG,
                                        "[SqualeAudioManager:updateBluetoothHeadsetProfile] STATE_CONNECTED + call running");
                        // When headset connects, if call is running, activate bluetooth
                        setBluetoothSCOOn(true);
                    }

                }
            }
            break;
        case BluetoothProfile.STATE_DISCONNECTED:
            squaleServiceImpl
                    .print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                            "[SqualeAudioManager:updateBluetoothHeadsetProfile] STATE_DISCONNECTED");
            break;
        case BluetoothProfile.STATE_DISCONNECTING:
            squaleServiceImpl
                    .print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                            "[SqualeAudioManager:updateBluetoothHeadsetProfile] STATE_DISCONNECTING");
            break;
        case BluetoothProfile.STATE_CONNECTING:
            squaleServiceImpl
                    .print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                            "[SqualeAudioManager:updateBluetoothHeadsetProfile] STATE_CONNECTING");
            break;
        }
    }

    /**
     * Returns the same instance that stop empties. Listeners added through it receive every event
     * sent by the notify methods.
     */
    public SqualeAudioListener getListeners() {
        return callbacks;
    }

    @Override
    public synchronized void addAudioListener(ISqualeAudioListener callback) {
        // Synchronized on this manager, like the notify methods, so adding or removing a listener
        // cannot interleave with an event they are sending.
        getListeners().addListener(callback);
    }

    @Override
    public synchronized void removeAudioListener(ISqualeAudioListener callback) {
        getListeners().removeListener(callback);
    }

    @Override
    public synchronized void removeAllAudioListener() {
        getListeners().removeAllListener();
    }

    @Override
    public synchronized void displayAudioListener() {
        getListeners().displayListener();
    }

    /**
     * Only forwards the event. No wired-headset flag is kept, and the platform isWiredHeadsetOn is
     * read wherever it is needed.
     */
    private synchronized void notifyWiredHeadsetConnected(boolean headsetConnected) {
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                "[SqualeAudioManager:notifyWiredHeadsetConnected]"
                        + " Send event onWiredHeadsetConnected to app with headsetConnected="
                        + headsetConnected);
        callbacks.notifyListenerOnWiredHeadsetConnected(headsetConnected);
    }

    /**
     * The log text is built before the assignment, so it prints the previous value. The flag is
     * written before listeners run, so a listener calling isBluetoothEnabled sees the new value.
     */
    private synchronized void notifyBluetoothHeadsetActivated(boolean bluetoothHeadsetActivated) {
        squaleServiceImpl
                .print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                        "[SqualeAudioManager:notifyBluetoothHeadsetActivated]"
                                + " Send event onBluetoothHeadsetActivated to app with isBluetoothHeadsetActivated="
                                + isBluetoothHeadsetActivated);
        isBluetoothHeadsetActivated = bluetoothHeadsetActivated;
        callbacks.notifyListenerOnBluetoothHeadsetActivated(bluetoothHeadsetActivated);
    }

    /**
     * Besides informing listeners, this method is the only writer of
     * setLoudspeakerOnWhenScoDisconnected.
     */
    private synchronized void notifyLoudspeakerActivated(boolean loudspeakerActivated) {
        squaleServiceImpl
                .print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                        "[SqualeAudioManager:notifyLoudspeakerActivated]"
                                + " Send event onLoudspeakerActivated to app with loudspeakerActivated="
                                + loudspeakerActivated);

        setLoudspeakerOnWhenScoDisconnected = loudspeakerActivated;
        callbacks.notifyListenerOnLoudspeakerActivated(loudspeakerActivated);
    }

    /**
     * The only writer of isBluetoothHeadsetConnected. setAudioModeRinging, enableLoudSpeaker and
     * the focus listener all read that flag.
     */
    private synchronized void notifyBluetoothHeadsetConnected(boolean bluetoothHeadsetConnected) {
        squaleServiceImpl
                .print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_INFO,
                        "[SqualeAudioManager:notifyBluetoothHeadsetConnected]"
                                + " Send event notifyBluetoothHeadsetConnected to app with isBluetoothHeadsetConnected="
                                + isBluetoothHeadsetConnected);
        isBluetoothHeadsetConnected = bluetoothHeadsetConnected;
        callbacks.notifyListenerOnBluetoothHeadsetConnected(bluetoothHeadsetConnected);
    }

    /**
     * true sends the on-hook event and false the off-hook event. No audio routing or mode changes
     * here.
     */
    public synchronized void notifyHookStateChanged(boolean onHook) {
        // notify when hook off hook through
        // hook switch detection
        if (onHook) {
            callbacks.notifyListenerOnHookStateChanged();
            Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,
                    SqualeAudioManager.class.getSimpleName()
                            + "[SqualeAudioManager:notifyHookStateChanged]"
                            + " Send event notifyHookStateChange to app ON_HOOK");
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,
                    LogUtils.LOG_INFO,
                    "[SqualeAudioManager:notifyHookStateChanged]"
                            + " Send event notifyHookStateChange to app ON_HOOK");

        } else {
            callbacks.notifyListenerOffHookStateChanged();
            Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,
                    SqualeAudioManager.class.getSimpleName()
                            + "[SqualeAudioManager:notifyHookStateChanged]"
                            + " Send event notifyHookStateChange to app OFF_HOOK");
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,
                    LogUtils.LOG_INFO,
                    "[SqualeAudioManager:notifyHookStateChanged]"
                            + " Send event notifyHookStateChange to app OFF_HOOK");

        }
    }

    /**
     * true sends the worn event and false the taken-off event. Only listeners are affected.
     */
    public synchronized void notifyDeviceOnBoard(boolean onWorn) {
        if (onWorn) {
            callbacks.notifyListenerDeviceBehinWorn();
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,
                    LogUtils.LOG_INFO,
                    "[SqualeAudioManager:notifyDeviceBehinWorn] "
                            + "Send event notifyDeviceBehinWorn to app with onWorn pressed =" + onWorn);
        } else {
            callbacks.notifyListenerDevicetakenOff();
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,
                    LogUtils.LOG_INFO,
                    "[SqualeAudioManager:notifyDeviceBehinWorn] "
                            + "Send event notifyDeviceBehinWorn to app with onWorn pressed =" + onWorn);
        }
    }

    /**
     * Forwards the mute event only, and setMicrophoneMute changes the platform mute separately.
     * Unlike the other notify methods, it is not synchronized.
     */
    public void notifyMicrophoneMute(boolean mute) {
        callbacks.notifyListenerMicrophone(mute);
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET,
                SqualeAudioManager.class.getSimpleName()
                        + "[SqualeAudioManager:notifyMicrophoneMute]"
                        + " Send event notifyMicrophoneMuted to app " + mute);
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_INFO,
                "[SqualeAudioManager:notifyMicrophoneMute]"
                        + " Send event notifyMicrophoneMuted to app " + mute);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.cyrero.squale.api.ISqualeAudioManager#setMicrophoneVolume()
     */
    @Override
    public void setMicrophoneVolume(int gain) {
        // Out-of-range values are ignored without error. Example: 5 leaves the gain as it was,
        // while 0 and 4 are accepted.
        if ((gain >= MIN_GAIN_FOR_MIC) && (gain <= MAX_GAIN_FOR_MIC)) {
            GAIN_FOR_MIC = gain;
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "setMicrophoneVolume gain=" + GAIN_FOR_MIC);
        }
    }

    @Override
    public void increaseMicrophoneVolume() {
        // The gain stops at MAX_GAIN_FOR_MIC. At 4, this call does nothing.
        if (GAIN_FOR_MIC < MAX_GAIN_FOR_MIC) {
            // Example: from 3, one call gives 4, and further calls leave it at 4.
            GAIN_FOR_MIC++;
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "increaseMicrophoneVolume gain=" + GAIN_FOR_MIC);
        }
    }

    @Override
    public void decreaseMicrophoneVolume() {
        // Floor at MIN_GAIN_FOR_MIC: at 0, the call changes nothing.
        if (GAIN_FOR_MIC > MIN_GAIN_FOR_MIC) {
            GAIN_FOR_MIC--;
            squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                    "decreaseMicrophoneVolume gain=" + GAIN_FOR_MIC);
        }
    }

    @Override
    public void getAudioInfo() {

        // Read-only diagnostics written through Log.v rather than the service print channel.
        // Nothing is logged when audioManager is null.
        if (audioManager != null) {
            Log.v(TAG, "--------------audio info----------------------");
            // get device setting
            Log.v(TAG, "Sound system volume "
                    + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) + "/"
                            + String.valueOf(audioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_SYSTEM))));

            Log.v(TAG, "Sound music volume "
                    + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "/"
                            + String.valueOf(audioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC))));

            Log.v(TAG, "Sound alarm volume "
                    + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_ALARM) + "/"
                            + String.valueOf(audioManager
                                    .getStreamMaxVolume(AudioManager.STREAM_ALARM))));

            Log.v(TAG,
                    "Sound ring volume "
                            + String.valueOf(audioManager
                                    .getStreamVolume(AudioManager.STREAM_RING) + "/"
                                            + String.valueOf(audioManager
                                                    .getStreamMaxVolume(AudioManager.STREAM_RING))));

            Log.v(TAG,
                    "Sound voice call volume "
                            + String.valueOf(audioManager
                                    .getStreamVolume(AudioManager.STREAM_VOICE_CALL) + "/"
                                            + String.valueOf(audioManager
                                                    .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL))));

            Log.v(TAG,
                    "Sound notification volume "
                            + String.valueOf(audioManager
                                    .getStreamVolume(AudioManager.STREAM_NOTIFICATION) + "/"
                                            + String.valueOf(audioManager
                                                    .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION))));

            Log.v(TAG,
                    "Sound DTMF volume "
                            + String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_DTMF)
                                    + "/"
                                    + String.valueOf(audioManager
                                            .getStreamMaxVolume(AudioManager.STREAM_DTMF))));

            // Known modes are named in the log. Any other mode value logs nothing.
            int audioStatus = getCurrentAudioMode();
            switch (audioStatus) {
            case AudioManager.MODE_IN_CALL:
                Log.v(TAG, "Audio mode In call");
                break;
            case AudioManager.MODE_IN_COMMUNICATION:
                Log.v(TAG, "Audio mode In communication");
                break;
            case AudioManager.MODE_RINGTONE:
                Log.v(TAG, "Audio mode Ringtone");
                break;

            case AudioManager.MODE_INVALID:
                Log.v(TAG, "Audio mode Invalid");
                break;
            case AudioManager.MODE_NORMAL:
                Log.v(TAG, "Audio mode Normal");
                break;
            default:
                break;
            }

            Log.v(TAG, "Wired headsets " + String.valueOf(audioManager.isWiredHeadsetOn()));

            Log.v(TAG, "Bluetooth Sco " + String.valueOf(audioManager.isBluetoothScoOn()));

            Log.v(TAG,
                    "Bluetooth Sco available off call "
                            + String.valueOf(audioManager.isBluetoothScoAvailableOffCall()));

            Log.v(TAG, "Microphone muted " + String.valueOf(audioManager.isMicrophoneMute()));

            Log.v(TAG, "Music active " + String.valueOf(audioManager.isMusicActive()));

            Log.v(TAG, "Speaker phone " + String.valueOf(audioManager.isSpeakerphoneOn()));

            Log.v(TAG, "Bluetooth A2dp speaker " + String.valueOf(audioManager.isBluetoothA2dpOn()));
            Log.v(TAG, "--------------end audio info----------------------");

            // True when the speakerphone is on, or when music plays with no wired headset.
            // Example: speakerphone off, no wired headset and music active gives true.
            boolean isHPOn = ((audioManager.isSpeakerphoneOn()) || (!audioManager.isWiredHeadsetOn() && audioManager
                    .isMusicActive()));
            Log.v(TAG, "is HP on : " + isHPOn);
            // internal states
            Log.v(TAG, "SqualeAudioManager->isBluetoothHeadsetConnected "
                    + String.valueOf(isBluetoothHeadsetConnected));
            Log.v(TAG, "SqualeAudioManager->isBluetoothHeadsetActivated "
                    + String.valueOf(isBluetoothHeadsetActivated));
            Log.v(TAG, "SqualeAudioManager->isBluetoothSCOAlreadyConnected "
                    + String.valueOf(isBluetoothSCOAlreadyConnected));
            Log.v(TAG, "SqualeAudioManager->setLoudspeakerOnWhenScoDisconnected "
                    + String.valueOf(setLoudspeakerOnWhenScoDisconnected));
            Log.v(TAG, "SqualeAudioManager->aecAllowed " + String.valueOf(aecAllowed));
            // Shows the same decision initRecorder would apply to a new canceller right now.
            Log.v(TAG, "SqualeAudioManager->isAecNeeded " + String.valueOf(isAecNeeded()));
            Log.v(TAG, "SqualeAudioManager->isHPOn " + String.valueOf(isHPOn));
            Log.v(TAG, "--------------end audio info----------------------");
        }
    }

    /**
     * Shared by every focus request and by the abandon call. Only AUDIOFOCUS_GAIN acts: with a
     * Bluetooth headset connected and a call running, it asks for SCO, which setBluetoothSCOOn
     * skips if Bluetooth is already activated. Transient loss and loss are only logged, and any
     * other value reaches only the final log.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new
            AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange
                            == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        Log.d(TAG, "*************************");
                        Log.d(TAG, "*AUDIOFOCUS_LOSS_TRANSIENT*");
                        Log.d(TAG, "*************************");
                    } else if (focusChange
                            == AudioManager.AUDIOFOCUS_GAIN) {
                        Log.d(TAG, "*************************");
                        Log.d(TAG, "******AUDIOFOCUS_GAIN****");
                        Log.d(TAG, "*************************");

                        Log.d(TAG, "[SqualeAudioManager:afChangeListener]" +
                                "****** isBluetoothHeadsetConnected= " + isBluetoothHeadsetConnected + " isScoOn " + audioManager.isBluetoothScoOn());
                        if (isBluetoothHeadsetConnected && isCallRunning) {
                            squaleServiceImpl
                                    .print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG,
                                            "[SqualeAudioManager:afChangeListener] STATE_CONNECTED + call running");
                            setBluetoothSCOOn(true);
                        }
                    } else if (focusChange
                            == AudioManager.AUDIOFOCUS_LOSS) {
                        Log.d(TAG, "*************************");
                        Log.d(TAG, "******AUDIOFOCUS_LOSS****");
                        Log.d(TAG, "*************************");
                    }
                    squaleServiceImpl
                            .print(LogUtils.SECTION_ANDROID_SQUALE_LOG, LogUtils.LOG_DEBUG,
                                    "[SqualeAudioManager:afChangeListener] focusChange : "
                                            + focusChange);
                }
            };

    /**
     * STATE_CONNECTED sets only the connected flag and does not start SCO. STATE_DISCONNECTED
     * clears connection and then activation. Other values only log. SCO then waits for
     * headsetWakeUp, updateBluetoothHeadsetProfile, focus gain or enableLoudSpeaker(false).
     */
    public void changeBluetoothHeadsetState(int onChangeAction) {

        switch (onChangeAction) {
        case BluetoothProfile.STATE_CONNECTED:
            Log.d(TAG,
                    "[SqualeAudioManager:changeBluetoothHeadsetState] onChangeAction=STATE_CONNECTED");
            notifyBluetoothHeadsetConnected(true);
            break;
        case BluetoothProfile.STATE_DISCONNECTED:
            Log.d(TAG,
                    "[SqualeAudioManager:changeBluetoothHeadsetState] onChangeAction=STATE_DISCONNECTED");
            notifyBluetoothHeadsetConnected(false);
            notifyBluetoothHeadsetActivated(false);
            break;
        }
        Log.d(TAG,
                "[SqualeAudioManager:changeBluetoothHeadsetState] Set isBluetoothHeadsetConnected="
                        + isBluetoothHeadsetConnected + ", isBluetoothHeadsetActivated="
                        + isBluetoothHeadsetActivated);

    }

    /**
     * Gives access to the handset manager built in the constructor. It is never null after
     * construction.
     */
    public SqualeAudiohandsetManager getSqualeAudiohandsetManager() {
        return squaleAudiohandsetManager;
    }

    /**
     * The connection flag set through notifyBluetoothHeadsetConnected, not a live platform query.
     */
    public boolean isBluetoothHeadsetConnected() {
        return isBluetoothHeadsetConnected;
    }

    public void startBluetoothSco() {
        // Routes the call to Bluetooth in this order: SCO routing on, communication mode,
        // speakerphone off, then the SCO link start. The platform brings the link up
        // asynchronously, and isBluetoothHeadsetActivated is left for setBluetoothSCOOn to change.
        audioManager.setBluetoothScoOn(true);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        audioManager.setSpeakerphoneOn(false);
        audioManager.startBluetoothSco();
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_INFO,
                "[SqualeAudioManager:startBluetoothSco]" +
                        " setBluetoothScoOn true - AudioManager.MODE_IN_COMMUNICATION");
    }

    public void stopBluetoothSco(int previousMode,
                                 int previousVoiceCallVolume) {
        // Restores the given mode, turns the speakerphone on and stops the SCO link. It does not
        // call setBluetoothScoOn(false) or change isBluetoothHeadsetActivated.
        audioManager.setMode(previousMode);
        audioManager.getStreamVolume(previousVoiceCallVolume);
        audioManager.setSpeakerphoneOn(true);
        audioManager.stopBluetoothSco();
        squaleServiceImpl.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_INFO,
                "[SqualeAudioManager:stopBluetoothSco]" + " in mode: " + previousMode);
    }

    /**
     * Stop the sco link.
     * 
     * @param previousMode The previous audio mode.
     */
    public void stopBluetoothSco(int previousMode) {
        // Delegates with the voice-call stream constant as the second argument.
        stopBluetoothSco(previousMode, AudioManager.STREAM_VOICE_CALL);
    }

    /** stop the sco link to the current mode. */
    public void stopBluetoothSco() {
        // Passing the current mode leaves the mode as it is, while SCO is still stopped and the
        // speakerphone turned on.
        stopBluetoothSco(getCurrentAudioMode());
    }

    /** Dump audio info */
    public void dumpAudioManager() {

        // Read-only snapshot of platform audio state, logged under the handset section with
        // SqualeAudiohandsetManager's simple name as the prefix.
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()
                + "->SqualeAudioManger.dumpAudioManager(...): ========BEGIN DUMP AUDIOMANAGER ");
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()
                + "-> dumpAudioManager(...): getMode => " + getCurrentAudioMode());
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()
                + "-> dumpAudioManager(...): isBluetoothA2dpOn => " + audioManager.isBluetoothA2dpOn());
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()
                + "-> dumpAudioManager(...): isBluetoothScoAvailableOffCall => "
                + audioManager.isBluetoothScoAvailableOffCall());
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()
                + "-> dumpAudioManager(...): isBluetoothScoOn => " + audioManager.isBluetoothScoOn());
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()
                + "-> dumpAudioManager(...): isMicrophoneMute => " + audioManager.isMicrophoneMute());
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()
                + "-> dumpAudioManager(...): isMusicActive => " + audioManager.isMusicActive());
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()
                + "-> dumpAudioManager(...): isSpeakerphoneOn => " + audioManager.isSpeakerphoneOn());
        Log.v(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, SqualeAudiohandsetManager.class.getSimpleName()
                + "->SqualeAudioManger.dumpAudioManager(...): ========END DUMP AUDIOMANAGER ");
    }

    public boolean isMicrophoneMute() {
        // Reads the platform mute state directly. No mute flag is cached in this class.
        return audioManager.isMicrophoneMute();
    }

    public void setMicrophoneMute(boolean onOff) {
        // Changes the platform mute only. Listeners are told through notifyMicrophoneMute, which
        // is a separate call.
        audioManager.setMicrophoneMute(onOff);
    }
}
