/*
 * Checks that Ringer picks sound, vibration or nothing from the AudioManager ringer mode and the
 * vibrate_when_ringing setting. It also checks that stopRing and updateRingerMode stop it again.
 * Each test sets the mode through ringIn, which builds a fresh Ringer and starts it ringing.
 */
package com.torvitec.proserv.guest;

import static com.torvitec.proserv.guest.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    private Ringer ringIn(int ringerMode) {
        // Gives the default ringtone a 1000 ms length and no preparation delay; Robolectric's
        // media player rejects a data source that it has no media info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The ring volume of 5 is not zero, so normal mode really plays. MODE_NORMAL is set first
        // so that a switch to MODE_RINGTONE can be seen afterwards.
        audioManager.setRingerMode(ringerMode);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        Ringer ringer = new Ringer(context);
        ringer.ring(context);
        return ringer;
    }

    @Test
    public void normalModeRingsAndStopRingStopsIt() throws Exception {
        // With this set to 1, normal mode vibrates as well as ringing, which the waitFor below
        // depends on.
        Settings.System.putInt(context.getContentResolver(), "vibrate_when_ringing", 1);
        final Ringer ringer = ringIn(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(AudioManager.MODE_RINGTONE, audioManager.getMode());
        // Vibration starts on a thread of the Ringer's own, so it has to be polled for rather than
        // checked at once.
        waitFor(() -> shadowOf(vibrator).isVibrating());
        assertTrue(ringer.isRinging());

        ringer.stopRing();
        assertFalse(ringer.isRinging());
        // isCancelled shows that stopRing cancelled the vibrator and did not just let it run out.
        assertTrue(shadowOf(vibrator).isCancelled());
    }

    @Test
    public void vibrateModeVibratesWithoutSound() throws Exception {
        Ringer ringer = ringIn(AudioManager.RINGER_MODE_VIBRATE);
        waitFor(() -> shadowOf(vibrator).isVibrating());
        // Vibrate mode vibrates but leaves the audio mode alone, so no ringtone is played.
        assertNotEquals(AudioManager.MODE_RINGTONE, audioManager.getMode());
        ringer.stopRing();
    }

    @Test
    public void silentModeNeitherRingsNorVibrates() throws Exception {
        Ringer ringer = ringIn(AudioManager.RINGER_MODE_SILENT);
        // Waits long enough for any vibrator thread to have started, so the checks below would
        // catch one.
        Thread.sleep(100);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertNotEquals(AudioManager.MODE_RINGTONE, audioManager.getMode());
        assertFalse(ringer.vibratorThread != null);
    }

    @Test
    public void ringerModeChangeFollowsTheNewMode() throws Exception {
        Ringer ringer = ringIn(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(ringer.isRinging());
        // Changing the mode alone does not reach the Ringer; updateRingerMode reads it again and
        // stops ringing under the new silent mode.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ringer.updateRingerMode();
        assertFalse(ringer.isRinging());
    }
}
