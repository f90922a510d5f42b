/*
 * Callbacks for headset and audio-route changes: the boolean arguments carry the new on or off
 * state, and the methods without arguments report single headset actions.
 */
package com.cyrero.squale.api;

/**
 * Listener of the audio routing and headset events.
 */
public interface ISqualeAudioListener {
    void onWiredHeadsetConnected(boolean headsetConnected);
    void onBluetoothHeadsetActivated(boolean bluetoothHeadsetActivated);
    void onLoudspeakerActivated(boolean loudspeakerActivated);
    void onBluetoothHeadsetConnected(boolean bluetoothHeadsetConnected);
    void onHeadsetOnHookClicked();
    void onHeadsetOffHookClicked();
    void onHeadsetDeviceBehinWorn();
    void onHeadsetDeviceTakenOff();
    void onHeadsetDeviceMuted(boolean muted);
}
