/*
 * Registers a receiver for connectivity broadcasts in init and removes it in destroy. On each
 * broadcast it reads the active network and reports 0 when there is none or it is not connected.
 * It reports 1 for Wi-Fi and 2 for any other connected type.
 */
package org.egret.runtime.component.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells native code the network type whenever connectivity changes.
 */
public class NetworkStateListener {
    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_MOBILE = 2;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            int type = NETWORK_NONE;
            if (info != null && info.isConnected()) {
                // Every connected type other than Wi-Fi, ethernet included, is reported as mobile.
                type = info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
            }
            onNetworkStateChanged(type);
        }
    };

    public void init(Context context) {
        // The same receiver instance is registered here and unregistered in destroy, so destroy
        // needs a context on which init ran.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void destroy(Context context) {
        context.unregisterReceiver(receiver);
    }

    private static native void onNetworkStateChanged(int networkType);
}
