package com.cyrero.squale.api.impl.audio;

/**
 * The microphone recorder that the native stack reads.
 */
public interface IAudioRecorder {
	void initRecorder(int sampleRateInHz, int framesize);
	void startRecorder();
	void stopRecorder();
	short[] getRecordedBuffer();
	int getAudioSessionId();
	boolean isRecording();
}
