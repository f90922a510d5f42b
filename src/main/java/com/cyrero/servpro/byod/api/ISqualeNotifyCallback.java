package com.cyrero.servpro.byod.api;

/**
 * The callback for Notification.
 *
 */
public interface ISqualeNotifyCallback {

	/***
     * Event received from subscription
     */
    void onEventNotify(String event, String state, String accept, String notification);
}
