/*
 * Relays VoIP statistics event strings to each registered ISqualeVoipStatListener under this
 * object's lock; a callback that throws is logged and skipped.
 */
package com.cyrero.squale.api.listeners;

import android.util.Log;

import com.cyrero.squale.api.ISqualeVoipStatListener;

/**
 * Manages the VoIP statistics listeners
 */
public class SqualeVoipStatListener extends GenericListener<ISqualeVoipStatListener> {

    private static final String TAG = "Squale" + SqualeVoipStatListener.class.getSimpleName();

    public synchronized void notifyListenerOnStatEvent(String evt) {
        // This trace goes under the shared "Squale Interface" tag rather than TAG, and it is
        // written once per event even when no callback is registered.
        Log.d("Squale Interface", "SqualeVoipStatListener notifyListenerOnStatEvent");
        for (ISqualeVoipStatListener cb : callbacks) {
            try {
                cb.onStatEvent(evt);
            } catch (Throwable th) {
                Log.e(TAG, "[SqualeVoipStatListener] onStatEvent received failed. cb = " + cb.toString(), th);
            }
        }
    }
}
