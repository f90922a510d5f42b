package com.cyrero.squale.api.impl;

/**
 * Turns the listening to network changes on or off.
 */
public interface INetworkReceiverNotifier {
    void activateNetworkReceiver(boolean activateNetworkReceiver);
}
