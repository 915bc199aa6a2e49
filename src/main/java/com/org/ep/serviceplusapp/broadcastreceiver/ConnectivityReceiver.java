package com.org.ep.serviceplusapp.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.org.ep.serviceplusapp.AppSchedular;
import com.org.ep.serviceplusapp.utils.MyApplication;

/**
 * Receives CONNECTIVITY_ACTION. Each change is passed to the listener set through MyApplication
 * and to AppSchedular, which uploads the stored "Ready to Submit" rows when the message contains
 * "Connected".
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = isConnected();
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
        // The offline text must not contain "Connected", or AppSchedular would start uploading.
        Intent schedular = new Intent(context, AppSchedular.class);
        schedular.putExtra("message", isConnected ? "Connected" : "Offline");
        context.startService(schedular);
    }

    /**
     * True when the application's active network is connected or connecting.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
