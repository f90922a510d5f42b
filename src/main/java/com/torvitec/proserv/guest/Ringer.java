/*
 * Plays the default ringtone and a repeating vibration for an incoming call, chosen by the phone's
 * ringer mode, ring volume and vibrate setting. The tone is driven by a handler on its own
 * HandlerThread, which plays it and reposts a message to itself every 100 ms until a stop request
 * is seen. Vibration runs on a separate thread that loops until interrupted. ring, stopRing and
 * updateRingerMode lock the Ringer, so starting and stopping do not interleave.
 */
package com.torvitec.proserv.guest;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Ringer {

	Context context;
	Vibrator vibrator;
	/**
	 * Non-null while a vibration loop is running; the null checks before starting one keep a
	 * second loop from being created.
	 */
	VibratorThread vibratorThread;
	Uri customRingtoneUri;
	
	private RingWorkerHandler ringerWorker;
	
	/** Logger instance. */
	private static Logger logger;
	
	HandlerThread ringerThread;
	/* These set the vibration length and the pause delay after
     * vibrating the phone.
     */
    private static final int VIBRATE_LENGTH = 1000; // ms
    /**
     * Each cycle starts a 1000 ms vibration and then sleeps VIBRATE_LENGTH + PAUSE_LENGTH, so the
     * phone buzzes for 1000 ms and is still for 1000 ms.
     */
    private static final int PAUSE_LENGTH = 1000; // ms

	public Ringer(Context aContext) {
		context = aContext;
		logger = LoggerFactory.getLogger(Ringer.class);

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		
		ringerThread = new HandlerThread("RingerThread");
		ringerThread.start();
		ringerWorker = new RingWorkerHandler(ringerThread.getLooper());
	}

	public void ring(Context context) {
		Log.d("Ringer", "==> ring() called...");
		logger.debug("==> ring() called...");

		synchronized (this) {
			AudioManager audioManager =
					(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			Log.d("ByodPhonePlugin", "playRingtone notification: " + ringtoneUri.toString());
			Ringtone notification = RingtoneManager.getRingtone(context, ringtoneUri);		
			// setRingtone stops any previous tone and clears a pending stop request, so a new ring
			// undoes an earlier stopRing; this happens even when the phone is silent.
			ringerWorker.setRingtone(notification);
			
			int ringerMode = audioManager.getRingerMode();

			Log.d("Ringer", "--------ringerMode=" + ringerMode);
			logger.debug("--------ringerMode=" + ringerMode);
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				Log.d("Ringer", "skipping ring and vibrate because profile is Silent");
				logger.debug("skipping ring and vibrate because profile is Silent");
			} else {
				// Reads the system vibrate-when-ringing flag, using 0 when it is absent.
				int vibrateSetting = Settings.System.getInt(context.getContentResolver(), "vibrate_when_ringing", 0);
				Log.d("Ringer", "vibrateSetting=" + vibrateSetting);
				logger.debug("vibrateSetting=" + vibrateSetting);

				// Vibrate in vibrate mode always, and in normal mode only when the flag is 1; for
				// example normal mode with the flag at 0 gives tone only.
				if (vibratorThread == null
						&& ((vibrateSetting == 1 && ringerMode == AudioManager.RINGER_MODE_NORMAL)
						|| ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
					vibratorThread = new VibratorThread();
					Log.d("Ringer", "Starting vibrator...");
					logger.debug("Starting vibrator...");
					vibratorThread.start();
				}

				// The tone needs a mode other than vibrate and a non-zero ring stream volume.
				if (ringerMode != AudioManager.RINGER_MODE_VIBRATE
						&& audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {

					if (notification == null) {
						Log.d("Ringer", "No ringtone available - do not ring");
						logger.debug("No ringtone available - do not ring");
					} else {
						ringerWorker.startRinging(audioManager);
					}

				} else {
					Log.d("Ringer", "skipping ring because profile is Vibrate OR because volume is zero");
					logger.debug("skipping ring because profile is Vibrate OR because volume is zero");
				}
			}
		}
	}

	
	public boolean isRinging() {
		// True while the handler has a tone and no stop request, or while a vibrator thread
		// exists.
		return !ringerWorker.isStopped() || vibratorThread != null;
	}

	public void stopRing() {
		synchronized (this) {
			Log.d("Ringer", "==> stopRing() called...");
			logger.debug("==> stopRing() called...");

			stopVibrator();
			stopRinger();
		}
	}

	private void stopRinger() {
		ringerWorker.askStop();
	}

	private void stopVibrator() {
		if (vibratorThread != null) {
			vibratorThread.interrupt();
			try {
				// Waits at most 100 ms for the thread to end, then clears the field anyway so a
				// later ring can start a new loop.
				vibratorThread.join(100);
			} catch (InterruptedException e) {
			}
			vibratorThread = null;
		}
	}

	public void updateRingerMode() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		synchronized (this) {
			int ringerMode = audioManager.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
				stopRing();
			} else {
				// start vibratorThread due to change in ringer mode or vibrate setting
				int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);

				if (vibratorThread == null && (vibrateSetting == AudioManager.VIBRATE_SETTING_ON || ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
					vibratorThread = new VibratorThread();
					vibratorThread.start();
				}

				if (ringerMode != AudioManager.RINGER_MODE_VIBRATE
						&& audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
					ringerWorker.startRinging(audioManager);
				} else {
					stopRinger();
				}
			}
		}
	}

	/**
	 * Runs on ringerThread's looper; askedStopped and ringtone are read and written under this
	 * handler's monitor.
	 */
	private class RingWorkerHandler extends Handler {
		public static final int PROGRESS_RING = 0;

		private Boolean askedStopped;
		private Ringtone ringtone;
		AudioManager audioManager;

		public RingWorkerHandler(Looper looper) {
			super(looper);
			askedStopped = false;
			ringtone = null;

			audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);   
		}

		/**
		 * Sets the audio mode to ringtone before posting the first message, which starts the play
		 * loop; nothing is posted when no tone is set.
		 */
		public void startRinging(AudioManager audioManager) {
			if (ringtone != null) {
				Log.d("Ringer", "Starting ring with " + ringtone.getTitle(context));
				logger.debug("Starting ring with " + ringtone.getTitle(context));

				Message msg = ringerWorker.obtainMessage(PROGRESS_RING);
				msg.arg1 = PROGRESS_RING;
				audioManager.setMode(AudioManager.MODE_RINGTONE);
				ringerWorker.sendMessage(msg);
			}
		}

		public synchronized void setRingtone(Ringtone ringtone) {
			if (this.ringtone != null)
				this.ringtone.stop();
			this.ringtone = ringtone;
			askedStopped = false;
		}

		public synchronized void askStop() {
			askedStopped = true;
		}

		public synchronized boolean isStopped() {
			// The handler clears ringtone after stopping it, so a finished loop reads as stopped
			// even after setRingtone resets the flag.
			return askedStopped || (ringtone == null);
		}

		@Override
		public synchronized void handleMessage(Message msg) {

			// Once the tone has been cleared, further messages are dropped, which ends the loop.
			if (ringtone == null || msg.arg1 != PROGRESS_RING) {
				return;
			}

			synchronized (this) {
				if (askedStopped) {
					audioManager.getStreamVolume(AudioManager.STREAM_RING);
					ringtone.stop();
					ringtone = null;
					return;
				}
			}

			// Replays the tone whenever it has finished, so it repeats until stopped.
			if (!ringtone.isPlaying()) {
				ringtone.play();
			}

			Message msgBis = ringerWorker.obtainMessage(PROGRESS_RING);
			msgBis.arg1 = PROGRESS_RING;

			// Re-check every 100 ms whether a stop was requested
			ringerWorker.sendMessageDelayed(msgBis, 100L);

		}
	};

	private class VibratorThread extends Thread {
		@Override
		public void run() {
			try {
				while (true) {
					vibrator.vibrate(VIBRATE_LENGTH);
					// Interrupting the thread makes sleep throw, leaving the loop; finally then
					// cancels any vibration still running.
					Thread.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
				}
			} catch (InterruptedException e) {
				Log.e("Ringer", "Vibrator thread interrupt");
				logger.error("Vibrator thread interrupt");
			} finally {
				vibrator.cancel();
			}

			Log.d("Ringer", "Vibrator thread exiting");
			logger.error("Vibrator thread exiting");
		}
	}	
}
