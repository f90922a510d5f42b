/*
 * Registers audio listeners and reads or changes the audio settings: permission for echo
 * cancellation, Bluetooth and loudspeaker status, and microphone gain, either set directly or
 * stepped up and down.
 */
package com.cyrero.squale.api;

/**
 * Management of the audio listeners, routing and microphone.
 */
public interface ISqualeAudioManager {
    void addAudioListener(ISqualeAudioListener callback);
    void removeAudioListener(ISqualeAudioListener callback);
    void removeAllAudioListener();
    void displayAudioListener();
    void getAudioInfo();
    boolean isAecAllowed();
    void setAecAllowed(boolean allowed);
    boolean isBluetoothEnabled();
    boolean isLoudSpeakerEnabled();
    void setMicrophoneVolume(int gain);
    void increaseMicrophoneVolume();
    void decreaseMicrophoneVolume();
}
