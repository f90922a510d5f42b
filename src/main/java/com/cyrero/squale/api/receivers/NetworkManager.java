/*
 * Registers the network broadcast receiver only once it has a context and has been activated
 * through the service's network receiver notifier, and unregisters it when deactivated. init
 * builds the receiver and the filter and subscribes this manager to that notifier.
 * registerReceiver and unregisterReceiver can be called directly or from activateNetworkReceiver,
 * and they share the isRegistered flag, so the receiver is registered at most once at a time.
 */
package com.cyrero.squale.api.receivers;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cyrero.squale.api.impl.INetworkReceiverNotifier;
import com.cyrero.squale.api.impl.SqualeCallManager;
import com.cyrero.squale.api.impl.SqualeServiceImpl;

/**
 * Manages the Network Receiver: it listens to connectivity changes only once the configuration
 * is applied and the receiver activated.
 * Android only
 */
public class NetworkManager implements IReceiverManager, INetworkReceiverNotifier {

    private Context context;
    private IntentFilter networkFilter;
    private NetworkReceiver networkReceiver;
    /**
     * Guards against registering the receiver twice, and against unregistering one that is not
     * registered, which Android rejects with an exception.
     */
    private boolean isRegistered = false;
    /**
     * Only activateNetworkReceiver sets this; until it is true, registerReceiver does nothing.
     */
    private boolean isActivated = false;
    private SqualeCallManager squaleCallManager;
    private SqualeServiceImpl squaleService;

    public NetworkManager(SqualeServiceImpl service, SqualeCallManager callManager) {
        squaleCallManager = callManager;
        squaleService = service;
    }

    @Override
    public void init(Context context) {
        this.context = context;
        isRegistered = false;
        networkReceiver = new NetworkReceiver(squaleService, squaleCallManager);
        networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        squaleService.getNetworkReceiverNotifier().addListener(this);
    }

    @Override
    public synchronized void registerReceiver() {
        if (context != null && isActivated && isRegistered == false) {
            context.registerReceiver(networkReceiver, networkFilter);
            isRegistered = true;
            Log.d("Squale Interface", "[NetworkManager:registerReceiver]");
        }
    }

    @Override
    public synchronized void unregisterReceiver() {
        if (context != null && isRegistered) {
            context.unregisterReceiver(networkReceiver);
            isRegistered = false;
            Log.d("Squale Interface", "[NetworkManager:unregisterReceiver]");
        }
    }

    @Override
    public synchronized void activateNetworkReceiver(boolean activateNetworkReceiver) {
        // The flag must be set before registerReceiver runs, because that method checks it; the
        // nested synchronized call re-enters the same lock.
        isActivated = activateNetworkReceiver;
        if (activateNetworkReceiver) {
            registerReceiver();
        } else {
            unregisterReceiver();
        }
    }
}
