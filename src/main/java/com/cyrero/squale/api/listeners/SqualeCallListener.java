/*
 * Delivers call event strings, phone information strings and network connectivity changes to each
 * registered ISqualeCallListener, with one notify method per callback method. Each method iterates
 * the inherited list under this object's lock, and a callback that throws is logged and skipped.
 */
package com.cyrero.squale.api.listeners;

import android.util.Log;

import com.cyrero.squale.api.ISqualeCallListener;

/**
 * Manages the call listeners
 */
public class SqualeCallListener extends GenericListener<ISqualeCallListener> {

    private static final String TAG = "Squale" + SqualeCallListener.class.getSimpleName();

    synchronized public void notifyListenerOnSipphoneInformation(String evt) {
        for (ISqualeCallListener cb : callbacks) {
            try {
                cb.onSipphoneInformation(evt);
            } catch (Throwable th) {
                Log.e(TAG, "[CallListener:notifyListener] onCallEvent received failed. cb = " + cb.toString(), th);
            }
        }
    }

    synchronized public void notifyListenerOnCallEvent(String evt) {
        for (ISqualeCallListener cb : callbacks) {
            try {
                cb.onCallEvent(evt);
            } catch (Throwable th) {
                Log.e(TAG, "[CallListener:notifyListener] onCallEvent received failed. cb = " + cb.toString(), th);
            }
        }
    }

    /**
     * The network type and the upDown flag travel together in one call, so a listener learns both
     * which network changed and whether it came up or went down.
     */
    synchronized public void notifyListenerOnNetworkConnectivityChange(String networkType, boolean upDown) {
        for (ISqualeCallListener cb : callbacks) {
            try {
                cb.onNetworkConnectivityChange(networkType, upDown);
            } catch (Throwable th) {
                Log.e(TAG, "[CallListener:notifyListener] onCallEvent received failed. cb = " + cb.toString(), th);
            }
        }
    }

}
