/*
 * On each connectivity broadcast, reads the active network and reports it twice. First the service
 * hears of it: Wi-Fi up or down goes there with the network's extra info, and any other network,
 * or none, goes there as a data network change. Then the call manager gets the type name and the
 * connected flag.
 */
package com.cyrero.squale.api.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.cyrero.squale.api.impl.SqualeCallManager;
import com.cyrero.squale.api.impl.SqualeServiceImpl;

/**
 * Android's Broadcast Receiver associated with {@link com.cyrero.squale.api.receivers.NetworkManager}:
 * tells the native side and the call manager of the active network.
 * Android only
 */
public class NetworkReceiver extends BroadcastReceiver {

    private SqualeCallManager squaleCallManager;
    private SqualeServiceImpl squaleService;

    public NetworkReceiver(SqualeServiceImpl service, SqualeCallManager callManager) {
        squaleCallManager = callManager;
        squaleService = service;
    }

    @Override
    synchronized public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, networkInfo is null: the type becomes NONE and connected and
        // roaming are both false, so the calls are onDataNetworkChange("NONE", false, false) and
        // then onNetworkConnectivityChange("NONE", false).
        boolean isConnected = networkInfo != null && networkInfo.isConnected();
        String networkType = networkInfo != null ? networkInfo.getTypeName() : "NONE";
        Log.d("Squale Interface", "NetworkReceiver networkType=" + networkType + ",isConnected=" + isConnected);

        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            if (isConnected) {
                squaleService.onWifiUp(networkInfo.getExtraInfo());
            } else {
                squaleService.onWifiDown(networkInfo.getExtraInfo());
            }
        } else {
            squaleService.onDataNetworkChange(networkType, isConnected, networkInfo != null && networkInfo.isRoaming());
        }
        // Runs on every broadcast, after the service call, whichever branch was taken.
        squaleCallManager.onNetworkConnectivityChange(networkType, isConnected);
    }
}
