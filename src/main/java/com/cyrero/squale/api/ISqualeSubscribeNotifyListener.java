package com.cyrero.squale.api;

/**
 * Listener of the notifications of a subscribed event package.
 */
public interface ISqualeSubscribeNotifyListener {
    void onEventNotify(String eventPackage, String eventState, String eventExpires, String contentXml);
}
