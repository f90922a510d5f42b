/*
 * Owns one HeadsetReceiver and the two intent filters that route wired-headset, Bluetooth ACL,
 * headset-profile, A2DP, adapter and SCO broadcasts to it. init must run first: it stores the
 * Context and builds the receiver and filters, and until then registerReceiver and
 * unregisterReceiver do nothing because context is null. The isRegistered flag keeps registration
 * and unregistration paired, so a repeated call on either side is ignored instead of registering
 * twice or unregistering a receiver that is not registered.
 */
package com.cyrero.squale.api.receivers;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.util.Log;

import com.cyrero.squale.api.impl.SqualeAudioManager;
import com.cyrero.squale.api.impl.SqualeServiceImpl;

/**
 * Manages the Headset Receiver
 * Physical Headset and Bluetooth Headset events
 * Android only
 */
public class HeadsetManager implements IReceiverManager {

    private Context context;
    private IntentFilter headsetFilter;
    private IntentFilter headsetFilter2;
    private HeadsetReceiver headsetReceiver;
    /**
     * True from a successful registerReceiver until the next unregisterReceiver; both methods are
     * synchronized, so the check and the update of this flag happen together.
     */
    private boolean isRegistered = false;
    private SqualeAudioManager squaleAudioManager;
    private SqualeServiceImpl squaleService;

    public HeadsetManager(SqualeServiceImpl service, SqualeAudioManager audioManager) {
        squaleAudioManager = audioManager;
        squaleService = service;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        isRegistered = false;
        headsetReceiver = new HeadsetReceiver(squaleService, squaleAudioManager);
        headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        headsetFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        headsetFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        headsetFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);


        headsetFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        headsetFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        headsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

        // A2DP and adapter actions go into a second filter, and both filters are later registered
        // against the same receiver instance.
        headsetFilter2 = new IntentFilter(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        headsetFilter2.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        headsetFilter2.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        headsetFilter2.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    public synchronized void registerReceiver() {
        if (context != null && isRegistered == false) {
            context.registerReceiver(headsetReceiver, headsetFilter);
            // Both registrations use the same receiver object, so the single
            // Context.unregisterReceiver call below removes it for both filters at once.
            context.registerReceiver(headsetReceiver, headsetFilter2);

            isRegistered = true;
            Log.d("Squale Interface", "[HeadsetManager:registerReceiver]");
        }
    }

    @Override
    public synchronized void unregisterReceiver() {
        if (context != null && isRegistered) {
            context.unregisterReceiver(headsetReceiver);
            isRegistered = false;
            Log.d("Squale Interface", "[HeadsetManager:unregisterReceiver]");
        }
    }
}
