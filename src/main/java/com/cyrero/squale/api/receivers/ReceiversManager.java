/*
 * Builds the four receiver managers once, sharing the service singleton and the given audio or
 * call manager, and drives them together. initReceivers, registerReceivers and unregisterReceivers
 * each call the same method on every manager, in list order.
 */
package com.cyrero.squale.api.receivers;

import android.content.Context;

import com.cyrero.squale.api.impl.SqualeAudioManager;
import com.cyrero.squale.api.impl.SqualeCallManager;
import com.cyrero.squale.api.impl.SqualeServiceImpl;
import com.cyrero.squale.api.receivers.audiohandset.AudiohandsetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the managers of the headset, audiohandset, media button and network receivers.
 * Android only
 */
public class ReceiversManager {

    private List<IReceiverManager> receiverManagers = new ArrayList<IReceiverManager>();

    public ReceiversManager(SqualeAudioManager audioManager, SqualeCallManager callManager) {
        // The cast needs the singleton from getInstance to be a SqualeServiceImpl; any other type
        // throws ClassCastException here.
        SqualeServiceImpl service = (SqualeServiceImpl) SqualeServiceImpl.getInstance();
        receiverManagers.add(new HeadsetManager(service, audioManager));
        receiverManagers.add(new AudiohandsetManager(service, audioManager));
        receiverManagers.add(new MediaButtonManager());
        receiverManagers.add(new NetworkManager(service, callManager));
    }

    public void initReceivers(Context context) {
        for (IReceiverManager receiverManager : receiverManagers) {
            receiverManager.init(context);
        }
    }

    /**
     * initReceivers must run first: NetworkManager, for one, skips registration while its context
     * is null.
     */
    public void registerReceivers() {
        for (IReceiverManager receiverManager : receiverManagers) {
            receiverManager.registerReceiver();
        }
    }

    public void unregisterReceivers() {
        for (IReceiverManager receiverManager : receiverManagers) {
            receiverManager.unregisterReceiver();
        }
    }
}
