/*
 * Subscribes to an event package with a version, filter and accepted content type, naming the
 * listener for its notifications, and unsubscribes by package.
 */
package com.cyrero.squale.api;

/**
 * Subscription to event packages.
 */
public interface ISqualeSubscribeNotifyManager {
    void subscribePackage(String eventPackage, String version, String filter, String accept,
                          ISqualeSubscribeNotifyListener listener, String cb_string);
    void unsubscribePackage(String eventPackage, String cb_string);
}
