package com.cyrero.squale.api.impl;

/**
 * What the native stack calls with the call events and the stack information.
 */
public interface ICallback {
    void onCallEvent(String evt);
    void onSipphoneInformation(String evt);
}
