/*
 * Keeps a table of subscribe-notify callbacks keyed by a caller-chosen string. addSubscribePackage
 * wraps a listener in a new SqualeSubscribeNotifyCallback, and getSqualeCallbackFromListener hands
 * that callback out for the native subscription. Removal and stop() only drop table entries and
 * never call the native side.
 */
package com.cyrero.squale.api.impl;

import android.util.Log;

import com.cyrero.squale.api.ISqualeSubscribeNotifyListener;

import java.util.Hashtable;
import java.util.Set;

public class SqualeSubscribeManager {
  private final static String TAG = SqualeSubscribeManager.class.getSimpleName();

  /**
   * Hashtable accepts neither null keys nor null values, which is why every entry point checks
   * cb_string first.
   */
  Hashtable<String, ISubscribeNotifyCallback> callbacks;

  public SqualeSubscribeManager() {
    callbacks = new Hashtable<String, ISubscribeNotifyCallback>();
  }

  public void stop() {
    removeAllSubscribePackage();
  }

  /**
   * add subscribe package 
   * @param cb_string key of the subscription
   * @param listener listener notified of events
   */
  public synchronized boolean addSubscribePackage(String cb_string, ISqualeSubscribeNotifyListener listener) {
    SqualeSubscribeNotifyCallback cb;
    boolean ret = false;

    // Returns true only for a non-null listener under a new key; an existing entry is kept, not
    // replaced.
    if (cb_string != null && listener != null && !callbacks.containsKey(cb_string)) {
      cb = new SqualeSubscribeNotifyCallback();
      if (cb != null) {
        ret = true;
        cb.setListener(listener);
        callbacks.put(cb_string, cb);
        Log.d(TAG, "[SqualeSubscribeManager:addSubscribePackage] callbacks added:" + cb_string);
      }
    }
    return ret;
  }

  /**
   * remove subscribe package 
   * @param cb_string key of the subscription
   */
  public boolean removeSubscribePackage(String cb_string) {
    SqualeSubscribeNotifyCallback cb;
    boolean ret = false;

    // Returns true when the key was present and its entry removed; false for null or unknown keys.
    if (cb_string != null && callbacks.containsKey(cb_string)) {
      cb = (SqualeSubscribeNotifyCallback) callbacks.remove(cb_string);
      if (cb != null) {
        Log.d(TAG, "[SqualeSubscribeManager:removeSubscribePackage] callbacks removed:" + cb_string);
        ret = true;
      }
    }
    return ret;
  }

  /**
   * remove all subscribe packages
   */
  public void removeAllSubscribePackage() {
    // Clears the table without unsubscribing anything natively.
    callbacks.clear();
  }

  public void displaySubscribePackage() {
    Set<String> listeners;

    Log.d(TAG,"SqualeSubscribeManager:displayListener :");
    if (callbacks.size() == 0) {
      Log.d(TAG, "[SqualeSubscribeManager:displaySubscribePackage] callbacks is empty");
    } else {
      listeners = callbacks.keySet();
      for (String listener : listeners) {
        Log.d(TAG, "[SqualeSubscribeManager:displaySubscribePackage] cb_string:" + listener + " SqualeSubscribeNotifyCallback:" + callbacks.get(listener));
      }
    }
  }

  /**
   * get native callback for notification
   * @param cb_string key of the subscription
   */
  public ISubscribeNotifyCallback getSqualeCallbackFromListener(String cb_string) {
    ISubscribeNotifyCallback ret_cb = null;
    if (cb_string != null) {
      Log.d(TAG, "[SqualeSubscribeManager:getSqualeCallbackFromListener] listener:" + cb_string + " cb:" + callbacks.get(cb_string));
      // Returns null when cb_string has no entry.
      ret_cb = callbacks.get(cb_string);
    }
    return ret_cb;
  }
}
