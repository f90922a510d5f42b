/*
 * Logs media-button broadcasts. It dumps the action and every extra, then for ACTION_MEDIA_BUTTON
 * reads the KeyEvent and writes one log line naming the key when it is released. No branch calls
 * other code or changes state, so the receiver only records which button was used.
 */
package com.cyrero.squale.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Iterator;
import java.util.Set;

/**
 * Android's Broadcast Receiver associated with {@link com.cyrero.squale.api.receivers.MediaButtonManager}
 * Android only
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "Squale " + MediaButtonReceiver.class.getSimpleName();

    @Override
    synchronized public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        Log.d("Squale Interface", "MediaButtonReceiver action=" + action);

        Log.d(TAG, "--------MediaButtonReceiver:onReceive-------------------------");
        Log.d(TAG, "intent:" + intent.toString());
        Log.d(TAG, "action:" + action.toString());

        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Extras go to verbose level while the banner lines use debug, so the per-key dump
                // shows only when verbose logging is enabled for this tag.
                Log.v(TAG, "MediaButtonReceive:onReceive : key [" + key + "]: " + extras.get(key));
            }
        } else {
            Log.v(TAG, "MediaButtonReceive:onReceive : no extras");
        }
        Log.d(TAG, "---------------------------------");

        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // An intent with the media-button action but no key event extra stops here, after the
            // dump above.
            if (event == null) {
                return;
            }
            Log.d("Squale Interface", "ACTION_MEDIA_BUTTON action=" + event.getAction());
            // Only the release is handled, so one press and release logs a single key line;
            // ACTION_DOWN events are traced above and then ignored.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                final int keycode = event.getKeyCode();
                Log.d("Squale Interface", "ACTION_MEDIA_BUTTON keycode=" + keycode);
                // The chain compares against fixed KeyEvent codes; any other code, for example
                // media next, matches no branch and leaves only the keycode line above.
                if (keycode == KeyEvent.KEYCODE_MINUS) {
                    Log.d("Squale Interface", "- Pressed");
                } else if (keycode == KeyEvent.KEYCODE_PLUS) {
                    Log.d("Squale Interface", "+ pressed");
                } else if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    Log.d("Squale Interface", "Head Set Hook pressed");
                } else if (keycode == KeyEvent.KEYCODE_MUTE) {
                    Log.d("Squale Interface", "Mute pressed");
                } else if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    Log.d("Squale Interface", "Volume down pressed");
                } else if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {
                    Log.d("Squale Interface", "Volume up pressed");
                } else if (keycode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                    Log.d("Squale Interface", "Volume mute pressed");
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    Log.d("Squale Interface", "Media play pressed");
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    Log.d("Squale Interface", "Media play pause pressed");
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                    Log.d("Squale Interface", "Media pause pressed");
                } else if (keycode == KeyEvent.KEYCODE_MEDIA_STOP) {
                    Log.d("Squale Interface", "Media stop pressed");
                }
            }
        }
    }
}
