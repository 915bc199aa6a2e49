package com.org.ep.serviceplusapp.utils;

import android.app.Application;

import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;

/**
 * The application class named in the manifest. It keeps itself for code without a Context of its
 * own and hands the screen that wants connectivity changes to ConnectivityReceiver.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
