/*
 * Receives voip statistics as strings through IVoipStatCallback and forwards each to the listener
 * set it owns; the add, remove, display and onStatEvent methods are synchronized on this manager.
 */
package com.cyrero.squale.api.impl;

import com.cyrero.squale.api.ISqualeVoipStatListener;
import com.cyrero.squale.api.ISqualeVoipStatManager;
import com.cyrero.squale.api.listeners.SqualeVoipStatListener;

public class SqualeVoipStatManager implements ISqualeVoipStatManager, IVoipStatCallback {
  private final static String TAG=SqualeVoipStatManager.class.getSimpleName();

  private SqualeVoipStatListener callbacks;

  public SqualeVoipStatManager(){
    callbacks = new SqualeVoipStatListener();
  }

  /**
   * Only empties the listener set; the manager can still take listeners and events afterwards.
   */
  public void stop() {
    callbacks.removeAllListener();
  }

  public SqualeVoipStatListener getListeners() {
    return callbacks;
  }

  public synchronized void addVoipStatListener(ISqualeVoipStatListener cb) {
    getListeners().addListener(cb);
  }

  public synchronized void removeVoipStatListener(ISqualeVoipStatListener cb) {
    getListeners().removeListener(cb);
  }

  public synchronized void removeAllVoipStatListener() {
    getListeners().removeAllListener();
  }

  public synchronized void displayVoipStatListener() {
    getListeners().displayListener();
  }

  /**
   * Notifies the listeners while holding this manager's lock, so adds and removals wait until the
   * notification is done.
   */
  public synchronized void onStatEvent(String voipStatString) {
    // Notify listeners
    callbacks.notifyListenerOnStatEvent(voipStatString);
  }
}
