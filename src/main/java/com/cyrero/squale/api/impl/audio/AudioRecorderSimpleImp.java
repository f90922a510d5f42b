/*
 * Records mono 16-bit voice audio synchronously: each getRecordedBuffer call blocks on one
 * AudioRecord read of a frame and applies mic gain in place. initRecorder must run before
 * startRecorder, and stopRecorder waits on the instance lock for a read in progress.
 */
package com.cyrero.squale.api.impl.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.cyrero.squale.api.impl.SqualeAudioManager;

public class AudioRecorderSimpleImp implements IAudioRecorder {
    
	private volatile boolean isRecording = false;

	private AudioRecord recorder = null;
	
	short [] frame = null;
	/**
	 * Replaced by the framesize passed to initRecorder.
	 */
	int frameSize = 480; 

	public void initRecorder(int sampleRateInHz, int framesize) {
		Log.d("Squale Interface", "AudioRecorderSimpleImp::initRecorder sampleRate="+sampleRateInHz+" framesize="+framesize);
		frameSize = framesize;
		frame = new short[frameSize];
		int minbuffsize = AudioRecord.getMinBufferSize(sampleRateInHz, 
													 AudioFormat.CHANNEL_IN_MONO, 
													 AudioFormat.ENCODING_PCM_16BIT);
		
		try {
		recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
				                   sampleRateInHz, 
				                   AudioFormat.CHANNEL_IN_MONO,
				                   AudioFormat.ENCODING_PCM_16BIT, 
				                   minbuffsize);
		} catch (Exception e) {
			Log.e("Squale Interface", "[AudioRecorderSimpleImp::initRecorder] failed :" + e);
		}
		if (recorder != null && recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
			Log.e("Squale Interface", "[AudioRecorderSimpleImp::initRecorder] failed. STATE_UNINITIALIZED" );
			recorder.release();
			recorder = null;
		}
	}

	public void startRecorder() {
		Log.d("Squale Interface", "AudioRecorderSimpleImp::startRecorder");
		if (recorder != null) {
			recorder.startRecording();
			isRecording = true;
		}
	}

	public void stopRecorder() {
		Log.d("Squale Interface", "AudioRecorderSimpleImp::stopRecorder");
		if (recorder != null) {
			isRecording = false;
			// Waits for a read in progress before the recorder goes.
			synchronized (this) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		}
	}
	
	private void applyGainOnRecordedBuffer() {
		int value;
		// Each sample is shifted left by GAIN_FOR_MIC and clamped to the short range, so a shift
		// of one turns -20000 into -40000 and then -32768.
		for (short i = 0; i < frameSize; i++) {
			value = frame[i] << SqualeAudioManager.GAIN_FOR_MIC;
			if (value > Short.MAX_VALUE) {
				value = Short.MAX_VALUE;
			} else if (value < Short.MIN_VALUE) {
				value = Short.MIN_VALUE;
			}
			frame[i] = (short) value;
		}
	}	
	
	/**
	 * Returns null when not recording; otherwise the same frame array each time, overwritten by
	 * the next call.
	 */
	public synchronized short[] getRecordedBuffer() {
		short[] result = null;
		if (recorder != null && isRecording) {
			recorder.read(frame, 0, frameSize);
			// Checked again because stopRecorder may have cleared the flag during the blocking read.
			if (isRecording) {
				applyGainOnRecordedBuffer();
				result = frame;
			}
		}
		return result;
	}
	
	
	/**
	 * Returns 0 while no recorder exists: before init, after a failed init or after stop.
	 */
	public int getAudioSessionId() {
		int audioSessionId = 0;
		if (recorder != null) {
			audioSessionId = recorder.getAudioSessionId();
		}
		return audioSessionId;
	}

	public boolean isRecording() {
		return isRecording;
	}
}
