/*
 * Reads the device's output sample rate and frames per buffer from AudioManager and, for each
 * low-latency flag that is set, passes the values on to SqualeNative. The microphone values are
 * also copied into SqualeAudioManager's static fields. The flags must be set before init runs,
 * because it checks them only once.
 */
package com.cyrero.squale.api.impl;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.util.Log;

@TargetApi(17)
public class LowLatencyAudio17
{
    public static boolean useLowLatencyAudioForHP = false;
    public static boolean useLowLatencyAudioForMIC = false;
    /**
     * These stay 0 until init succeeds. If parsing fails partway, the fields already assigned keep
     * their new values and the rest keep their old ones.
     */
    public static int sampleRate = 0;
    public static int bufferSizeForHP = 0;
    public static int bufferSizeForMIC = 0;

    public static void init(AudioManager audioManager)
    {
        try
        {
            if (useLowLatencyAudioForHP || useLowLatencyAudioForMIC)
            {
                String s = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                String b = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

                // getProperty can return null. parseInt then throws, and the catch below only logs
                // it.
                sampleRate = Integer.parseInt(s);
                bufferSizeForHP = Integer.parseInt(b);
                // This is the minimum recording buffer in bytes for mono 16-bit PCM at the output
                // rate. It is computed even when only the playback flag is set.
                bufferSizeForMIC = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if (useLowLatencyAudioForHP)
                {
                    SqualeNative.setLowLatencyParamForHpAndroid(sampleRate, bufferSizeForHP);
                    Log.d("Squale Interface", "LowLatencyAudio17::init sampleRateForHP=" + sampleRate + " bufferSizeForHP=" + bufferSizeForHP);
                }
                if (useLowLatencyAudioForMIC)
                {
                    Log.d("Squale Interface", "LowLatencyAudio17::init  sampleRateForMIC=" + sampleRate + " bufferSizeForMIC=" + bufferSizeForMIC);
                    SqualeAudioManager.SAMPLE_RATE_FOR_MIC = sampleRate;
                    SqualeAudioManager.LOW_LATENCY_BUFFER_SIZE_FOR_MIC = bufferSizeForMIC;
                    SqualeNative.setLowLatencyParamForMicAndroid(bufferSizeForMIC);
                }
            }
            else
            {
                Log.d("Squale Interface", "LowLatencyAudio17::init  Low Latency Audio Playback NOT USED");
            }
        }
        catch(Exception e)
        {
            Log.e("Squale Interface", "ERROR getting low latency audio parameters: " + e.getMessage());
        }
    }
}
