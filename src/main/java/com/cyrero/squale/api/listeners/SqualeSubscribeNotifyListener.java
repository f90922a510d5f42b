/*
 * Passes each subscription notification (event package, state, expiry and XML body, all as
 * strings) to every registered ISqualeSubscribeNotifyListener under this object's lock. A callback
 * that throws is logged and skipped.
 */
package com.cyrero.squale.api.listeners;

import android.util.Log;

import com.cyrero.squale.api.ISqualeSubscribeNotifyListener;

/**
 * Manages the subscribe notify listeners
 */
public class SqualeSubscribeNotifyListener extends GenericListener<ISqualeSubscribeNotifyListener> {

    /**
     * Unlike the sibling listener classes, this tag has no "Squale" prefix, so these log lines
     * appear under the bare class name.
     */
    private static final String TAG = SqualeSubscribeNotifyListener.class.getSimpleName();

    synchronized public void notifyListenerOnEventNotify(String eventPackage, String eventState, String eventExpires, String contentXml) {
        for (ISqualeSubscribeNotifyListener cb : callbacks) {
            try {
                cb.onEventNotify(eventPackage, eventState, eventExpires, contentXml);
            } catch (Throwable th) {
                Log.e(TAG, "[SqualeSubscribeNotifyListener:notifyListenerOnEventNotify] onEventNotify received failed. cb = " + cb.toString(), th);
            }
        }
    }

}
