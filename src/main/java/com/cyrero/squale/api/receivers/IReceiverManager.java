package com.cyrero.squale.api.receivers;

import android.content.Context;

/**
 * Creates one broadcast receiver and registers or unregisters it.
 */
public interface IReceiverManager {
    void init(Context context);
    void registerReceiver();
    void unregisterReceiver();
}
