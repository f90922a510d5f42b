/*
 * Turns headset and Bluetooth broadcasts into calls on SqualeAudioManager, logging through
 * SqualeServiceImpl.print along the way. Every intent is first dumped, action and each extra, to
 * the audio-handset log section, and then one branch is chosen by comparing the action string.
 * Wired plug events set the wired-headset flag. ACL link changes set the Bluetooth headset state,
 * headset and A2DP profile connection changes update the profile, and SCO audio updates pass the
 * new state on. Audio-becoming-noisy, headset audio-state and A2DP playing-state actions are only
 * logged.
 */
package com.cyrero.squale.api.receivers;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.cyrero.squale.api.impl.SqualeAudioManager;
import com.cyrero.squale.api.impl.SqualeServiceImpl;
import com.cyrero.squale.api.utils.LogUtils;

import java.util.Iterator;
import java.util.Set;

/**
 * Handles Physical and Bluetooth Headsets events : plug state, Bluetooth connection, profile and SCO audio states
 * Android's Broadcast Receiver associated with {@link com.cyrero.squale.api.receivers.HeadsetManager}
 * Android only
 */
public class HeadsetReceiver extends BroadcastReceiver {

    private SqualeAudioManager squaleAudioManager;
    private SqualeServiceImpl squaleService;
    private static final String TAG = "Squale " + HeadsetReceiver.class.getSimpleName();

    public HeadsetReceiver(SqualeServiceImpl service, SqualeAudioManager audioManager) {
        squaleAudioManager = audioManager;
        squaleService = service;
    }

    @Override
    synchronized public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_DEBUG, "--------HeadsetReceiver:onReceive-------------------------");
        squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_DEBUG, "intent:" + intent.toString());
        squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_DEBUG, "action:" + action.toString());

        // Extras are read only for tracing; each value comes back from extras.get as an Object,
        // and its string form goes to the log.
        Bundle extras = intent.getExtras();
        if (extras != null) {

            Set<String> keys = extras.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_DEBUG, "[HeadsetReceiver:onReceive] : key [" + key + "]: " + extras.get(key));
            }
        } else {
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_DEBUG, "[HeadsetReceiver:onReceive] : no extras");
        }
        squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_DEBUG, "---------------------------------");

        if (Intent.ACTION_HEADSET_PLUG.equals(action)) {

            // The plug broadcast puts 0 for unplugged and 1 for plugged in "state". If the extra
            // is absent, the default of -1 reaches the default case, which only logs and leaves
            // the wired-headset flag unchanged.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                case 0:
                    squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_DEBUG, "[HeadsetReceiver:onReceive] Headset is unplugged");

                    squaleAudioManager.setWiredHeadsetOn(false);
                    break;
                case 1:
                    squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_DEBUG, "[HeadsetReceiver:onReceive] Headset is plugged");
                    squaleAudioManager.setWiredHeadsetOn(true);
                    break;
                default:
                    squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_AUDIOHANDSET, LogUtils.LOG_DEBUG, "[HeadsetReceiver:onReceive] Headset in undefined state");
            }

        }
        //Headset
        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, "[HeadsetReceiver:onReceive] Bluetooth Headset is unplugged");
            // The device extra is not read here, so an ACL link ending for any Bluetooth device is
            // passed on as STATE_DISCONNECTED.
            squaleAudioManager.changeBluetoothHeadsetState(BluetoothHeadset.STATE_DISCONNECTED);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, "[HeadsetReceiver:onReceive] Bluetooth Headset is plugged");
            // Likewise, any ACL link coming up maps to STATE_CONNECTED; the profile-level
            // connection is reported separately through the connection-state branches below.
            squaleAudioManager.changeBluetoothHeadsetState(BluetoothHeadset.STATE_CONNECTED);
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, "ACTION_AUDIO_BECOMING_NOISY");
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            // STATE_AUDIO_DISCONNECTED is the fallback when the extra is missing; the value is
            // only turned into text for the log.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, "ACTION_AUDIO_STATE_CHANGED : " + squaleAudioManager.getAudioStateString(state));
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // A missing state extra falls back to disconnected, and the device extra is null when
            // absent; both are handed to updateBluetoothHeadsetProfile as they are.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
            BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, "ACTION_CONNECTION_STATE_CHANGED :" + squaleAudioManager.getConnexionStateString(state));
            // Passing BluetoothProfile.HEADSET, and A2DP in the next branch, lets the same update
            // method tell the two profiles apart.
            squaleAudioManager.updateBluetoothHeadsetProfile(state, remoteDevice, BluetoothProfile.HEADSET);
        } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
            BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, "A2DP ACTION_CONNECTION_STATE_CHANGED :" + squaleAudioManager.getConnexionStateString(state));
            squaleAudioManager.updateBluetoothHeadsetProfile(state, remoteDevice, BluetoothProfile.A2DP);
        } else if (BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED.equals(action)) {
            // Playing-state changes are logged only; nothing is forwarded to SqualeAudioManager.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, "A2DP ACTION_PLAYING_STATE_CHANGED : " + squaleAudioManager.getA2dpAudioPlayingStateString(state));
        }
        //Bluetooth
        else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // Both SCO extras default to -1 when absent. That value reaches getSCOStateString for
            // the log and, for the new state, updateScoAudioState.
            final int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            final int oldState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, "[HeadsetReceiver:onReceive] ACTION_SCO_AUDIO_STATE_UPDATED oldState=" + squaleAudioManager.getSCOStateString(oldState) + " newState=" + squaleAudioManager.getSCOStateString(newState));

            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, " ****** OLD BLUETOOTH STATE " + squaleAudioManager.getSCOStateString(oldState) + "********");
            squaleService.print(LogUtils.SECTION_ANDROID_SQUALE_BT, LogUtils.LOG_DEBUG, " ****** NEW BLUETOOTH STATE " + squaleAudioManager.getSCOStateString(newState) + "********");
            // Only the new SCO state is forwarded; the previous state is used for logging alone.
            squaleAudioManager.updateScoAudioState(newState);

        }
    }
}
