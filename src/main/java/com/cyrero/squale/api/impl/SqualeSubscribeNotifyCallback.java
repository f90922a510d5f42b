/*
 * Bridges native subscribe notifications to one application listener: onEventNotify logs each
 * event and forwards its four strings unchanged when a listener is set.
 */
package com.cyrero.squale.api.impl;

import android.util.Log;

import com.cyrero.squale.api.ISqualeSubscribeNotifyListener;

public class SqualeSubscribeNotifyCallback implements ISubscribeNotifyCallback {
  private final static String TAG = SqualeSubscribeNotifyCallback.class.getSimpleName();

  private ISqualeSubscribeNotifyListener listener = null;

  public SqualeSubscribeNotifyCallback() {
  }
  public ISqualeSubscribeNotifyListener getListener (){
    return listener;
  }
  public void setListener (ISqualeSubscribeNotifyListener listener){
    this.listener = listener;
  }

  public void onEventNotify(String notifyEvt, String state, String accept,
                            String notification){
    Log.d(TAG,"[SqualeSubcribeNotifyCallback:onEventNotify] " + this.toString() + ": onEventNotify received: " + notifyEvt);
    // With no listener set, the event is only logged.
    if (listener != null)
      listener.onEventNotify(notifyEvt, state, accept, notification);
  }
}
