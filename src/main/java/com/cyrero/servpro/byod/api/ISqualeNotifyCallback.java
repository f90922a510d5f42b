package com.cyrero.servpro.byod.api;

/**
 * The callback for Notification.
 *
 */
public interface ISqualeNotifyCallback {

	/***
     * Event received from subscription
     */
    void onEventNotify(String subscriptionId, String event, String type, String content);
}
