/*
 * Captures mono 16-bit voice audio on a background thread into a two-chunk ring buffer and hands
 * fixed-size frames to a consumer. After initRecorder sizes the ring, startRecorder runs a thread
 * that calls fillRecordedBuffer in a loop to write gain-scaled chunks, while getRecordedBuffer
 * copies frames out and wraps at the ring end. The unread-sample count shared by both sides has
 * its own lock; fills and stopRecorder share the instance lock.
 */
package com.cyrero.squale.api.impl.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.cyrero.squale.api.impl.SqualeAudioManager;

import java.util.Arrays;

public class AudioRecorderLowLatencyImp implements IAudioRecorder {
    
	private volatile boolean isRecording = false;

	private AudioRecord recorder = null;
	
	int NB_CIRCULAR_BUFFER = 2;
	short [] audioBuffer = null;
	int minBufferSize = 0;
	/**
	 * Index of the chunk to fill next, 0 or 1; getBufferWriteIndex turns it into a sample offset.
	 */
	int bufferWriteIndex = 0;
	int frameSize;
	short [] frame = null;
	/**
	 * Sample offset of the next frame to copy out; unlike the write index it moves by frameSize,
	 * not by whole chunks.
	 */
	int bufferReadIndex = 0;
	int audioBufferSize;
	/**
	 * Samples written but not yet read; the fill thread adds a chunk and getRecordedBuffer
	 * subtracts a frame, both under availableDataLock.
	 */
	int availableDataLength = 0;
	private final Object availableDataLock = new Object();
	
	private int getBufferWriteIndex() {
		return bufferWriteIndex * minBufferSize;
	}
	
	private void increaseBufferWriteIndex() {
		bufferWriteIndex =  (bufferWriteIndex+1)% NB_CIRCULAR_BUFFER;
	}
	
	private int getBufferReadIndex() {
		return bufferReadIndex;
	}
	
	private void increaseBufferReadIndex() {
		bufferReadIndex = (bufferReadIndex +frameSize) % (audioBufferSize);
	}

	public void initRecorder(int sampleRateInHz, int framesize) {
		Log.d("Squale Interface", "AudioRecorderLowLatencyImp::initRecorder sampleRate="+sampleRateInHz+" framesize="+framesize);
		
		frameSize = framesize;
		frame = new short[frameSize];
		
		// The result serves both as the AudioRecord buffer size and as the number of samples per
		// ring chunk.
		minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, 
													 AudioFormat.CHANNEL_IN_MONO, 
													 AudioFormat.ENCODING_PCM_16BIT);
		
		// The ring is sized on the first call and again whenever the minimum buffer size changes.
		if (audioBuffer == null || audioBufferSize != minBufferSize * NB_CIRCULAR_BUFFER){
			audioBufferSize = minBufferSize * NB_CIRCULAR_BUFFER;
			audioBuffer = new short[audioBufferSize];
			Arrays.fill(audioBuffer, (short) 0);
		}
		
		
		try {
		recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
				                   sampleRateInHz, 
				                   AudioFormat.CHANNEL_IN_MONO,
				                   AudioFormat.ENCODING_PCM_16BIT, 
				                   minBufferSize);
		} catch (Exception e) {
			Log.e("Squale Interface", "[AudioRecorderLowLatencyImp::initRecorder] failed :" + e);
		}
		if (recorder != null && recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
			Log.e("Squale Interface", "[AudioRecorderLowLatencyImp::initRecorder] failed. STATE_UNINITIALIZED" );
			recorder.release();
			recorder = null;
		}
		
		// Reset so reading starts at the first chunk the fill thread writes.
		bufferWriteIndex = 0;
		bufferReadIndex = 0;
		availableDataLength = 0;
	}

	public void startRecorder() {
		Log.d("Squale Interface", "AudioRecorderLowLatencyImp::startRecorder");
		if (recorder != null) {
			recorder.startRecording();
			isRecording = true;
		}
		
		// The loop ends as soon as isRecording is false, so a thread started without a recorder
		// exits at once.
		Thread recorderThread = new Thread() {
			public void run() {
				while (isRecording){
					fillRecordedBuffer();
				}
			}
		};
		recorderThread.start();
	}

	public void stopRecorder() {
		Log.d("Squale Interface", "AudioRecorderLowLatencyImp::stopRecorder");
		if (recorder != null) {
			// Cleared before stopping so the recording loop and the fill loop both exit; the lock
			// waits for a fill in progress before the recorder goes.
			isRecording = false;
			synchronized (this) {
				recorder.stop();
				recorder.release();
				recorder = null;
			}
		}
	}
	
	private void applyGainOnRecordedBuffer() {
		int value, offset = getBufferWriteIndex();
		
		for (short i = 0; i < minBufferSize; i++) {
			// Left shift by GAIN_FOR_MIC multiplies by a power of two and the result is clamped,
			// so with a shift of one 20000 becomes 40000 and then 32767.
			value = audioBuffer[offset+i] << SqualeAudioManager.GAIN_FOR_MIC;
			if (value > Short.MAX_VALUE) {
				value = Short.MAX_VALUE;
			} else if (value < Short.MIN_VALUE) {
				value = Short.MIN_VALUE;
			}
			audioBuffer[offset+i] = (short) value;
		}
	}
	
	public synchronized void fillRecordedBuffer() {
		if (recorder != null && isRecording) {
			// Reads one chunk into the slot at the write index, looping because read may return
			// fewer samples than asked.
			int samplesRead, offset = 0, sizeToRead = minBufferSize;
			while ((sizeToRead > 0) && isRecording) {
				samplesRead = recorder.read(audioBuffer, getBufferWriteIndex() + offset, sizeToRead);
				if (samplesRead < 0) {
					// An error code: nothing was read, and the chunk is not published.
					Log.e("Squale Interface", "AudioRecorderLowLatencyImp::fillRecordedBuffer read failed :" + samplesRead);
					isRecording = false;
					return;
				}
				offset += samplesRead;
				sizeToRead -= samplesRead;
			} 
			applyGainOnRecordedBuffer();
			increaseBufferWriteIndex();

			synchronized (availableDataLock) {
				availableDataLength += minBufferSize;
			}
		}
	}

	public short[] getRecordedBuffer() {
		short[] result = null;
		if (recorder != null && isRecording) {
			int offset;
			boolean dataAvailable;
			synchronized (availableDataLock) {
				dataAvailable = (availableDataLength >= frameSize);
			} 
		 
			if (dataAvailable) {
				offset = getBufferReadIndex();
				// With a 1280-sample ring and 480-sample frames, reads start at 0, 480 and 960;
				// the third needs 1440 > 1280, so 320 samples come from the end, 160 from the
				// start, and the read index becomes 160.
				if(((offset + frameSize) <= audioBufferSize)) {
					System.arraycopy(audioBuffer, offset, frame, 0, frameSize);
				}
				else { // read data in the end and start of the buffer
					int size = audioBufferSize - offset;
					System.arraycopy(audioBuffer, offset, frame, 0, size); 
					System.arraycopy(audioBuffer, 0, frame,  size, frameSize- size);
				}
				increaseBufferReadIndex();

				synchronized (availableDataLock) {
					availableDataLength -= frameSize;	
				}
			} else {
			    Log.e("Squale Interface", "AudioRecorderLowLatencyImp::getRecordedBuffer NO DATA AVAILABLE");
				// On underrun the consumer still gets a full frame, but of silence, and the read
				// index does not move.
				Arrays.fill(frame, (short) 0);
			}
			// The same frame array is returned every call, so its contents are overwritten by the
			// next call.
			result = frame;
		}
		return result;
	}
	
	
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
