/*
 * Builds and toggles the registration of a MediaButtonReceiver for ACTION_MEDIA_BUTTON broadcasts.
 * init must come first to set the context, receiver and filter, and the isRegistered flag turns
 * repeated register or unregister calls into no-ops.
 */
package com.cyrero.squale.api.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Manages the MediaButtonReceiver.
 * Android only
 */
public class MediaButtonManager implements IReceiverManager {

    private Context context;
    private IntentFilter mediaButtonFilter;
    private MediaButtonReceiver mediaButtonReceiver;
    private boolean isRegistered = false;

    public MediaButtonManager() {
    }

    @Override
    public void init(Context context) {
        this.context = context;
        isRegistered = false;
        mediaButtonReceiver = new MediaButtonReceiver();
        mediaButtonFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Priority 1100 places this receiver ahead of lower-priority ones when the broadcast is
        // delivered as an ordered broadcast.
        mediaButtonFilter.setPriority(1100);
    }

    @Override
    public synchronized void registerReceiver() {
        if (context != null && isRegistered == false) {
            context.registerReceiver(mediaButtonReceiver, mediaButtonFilter);
            isRegistered = true;
        }
    }

    @Override
    public synchronized void unregisterReceiver() {
        if (context != null && isRegistered) {
            context.unregisterReceiver(mediaButtonReceiver);
            isRegistered = false;
        }
    }
}
