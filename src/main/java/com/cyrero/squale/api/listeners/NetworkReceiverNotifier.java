/*
 * Forwards an on/off request for the network receiver to every registered INetworkReceiverNotifier
 * callback. It holds this object's lock for the whole pass, so the inherited add and remove
 * methods wait until delivery ends.
 */
package com.cyrero.squale.api.listeners;

import android.util.Log;

import com.cyrero.squale.api.impl.INetworkReceiverNotifier;

public class NetworkReceiverNotifier extends GenericListener<INetworkReceiverNotifier> {
    private static final String TAG = "Squale" + NetworkReceiverNotifier.class.getSimpleName();

    synchronized public void notifyListenerActivateNetworkReceiver(boolean activateNetworkReceiver) {
        for (INetworkReceiverNotifier cb : callbacks) {
            try {
                cb.activateNetworkReceiver(activateNetworkReceiver);
            } catch (Throwable th) {
                // A callback that throws is logged with its toString and skipped, so the remaining
                // callbacks still receive the flag.
                Log.e(TAG, "[SqualeDisableCellularListener:notifyListenerActivateNetworkReceiver] received failed. cb = " + cb.toString(), th);
            }
        }
    }

}
