package com.cyrero.squale.api;

/**
 * Listener of the call events, stack information and network changes.
 */
public interface ISqualeCallListener {
    void onCallEvent(String evt);
    void onSipphoneInformation(String evt);
    void onNetworkConnectivityChange(String networkType, boolean upDown);
}
