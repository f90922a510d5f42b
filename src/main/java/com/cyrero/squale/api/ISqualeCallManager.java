/*
 * Keeps the set of call listeners: adds one, removes one or all, and displays them.
 */
package com.cyrero.squale.api;

/**
 * Management of the call listeners.
 */
public interface ISqualeCallManager {
    void addCallListener(ISqualeCallListener callback);
    void removeCallListener(ISqualeCallListener callback);
    void removeAllCallListener();
    void displayCallListener();
}
