package com.cyrero.squale.api.listeners;

import android.util.Log;

import java.util.ArrayList;

/**
 * Root of all squale listeners
 */
public class GenericListener<T> {
    private static final String TAG = "Squale" + GenericListener.class.getSimpleName();

    /**
     * The list of callback to forward events to
     */
    public ArrayList<T> callbacks = new ArrayList<T>();

    public GenericListener() {
    }

    /**
     * Add a new call back in the list
     *
     * @param cb the new callback
     */
    synchronized public void addListener(T cb) {
        if (cb != null) {
            // Nulls and callbacks already present by equals() are skipped, so each callback
            // receives an event once.
            if (!callbacks.contains(cb)) {
                callbacks.add(cb);
            }
        }
    }

    /**
     * Delete the cb from list
     *
     * @param cb the callback to remove
     */
    synchronized public void removeListener(T cb) {
        if (cb != null) {
            if (callbacks.contains(cb)) {
                // One removal is enough because addListener never stores duplicates.
                callbacks.remove(cb);
            }
        }
    }

    /**
     * Delete all callbacks
     */
    synchronized public void removeAllListener() {
        callbacks.clear();
    }

    public synchronized void displayListener() {
        Log.d(TAG, "displayListener :");
        // An empty list is logged explicitly so the dump is never silent.
        if (callbacks.size() == 0) Log.d(TAG, "callbacks is empty");
        for (T cb : callbacks) {
            Log.d(TAG, cb.toString());
        }
    }
}
