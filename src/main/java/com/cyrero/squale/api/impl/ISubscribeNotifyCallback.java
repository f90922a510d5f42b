package com.cyrero.squale.api.impl;

/**
 * What the native stack calls with the notifications of a subscribed package.
 */
public interface ISubscribeNotifyCallback {
    void onEventNotify(String notifyEvt, String state, String accept, String notification);
}
