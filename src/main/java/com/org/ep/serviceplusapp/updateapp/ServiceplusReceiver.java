/*
 * Checks for an app update when network connectivity changes. On a connectivity broadcast, it
 * starts a Play Store version lookup, handing itself in as the listener. When the lookup reports
 * an update through onGetResponse, it shows a dialog that cannot be dismissed without choosing a
 * button. The context from the broadcast is kept in mContext and reused later by the dialog and
 * both button handlers. A declined update finishes the screen only when updateForceful holds "Y".
 */
package com.org.ep.serviceplusapp.updateapp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.utils.GooglePlayStoreAppVersionNameLoader;
import com.org.ep.serviceplusapp.utils.WSCallerVersionListener;

public class ServiceplusReceiver extends BroadcastReceiver implements WSCallerVersionListener {

    Context mContext;
    boolean isForceUpdate = false, updateAvailable = false;
    String updateForceful = null;
    int count = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        mContext = context;

        // count lives on this receiver object, so only the first connectivity broadcast this
        // instance handles starts a lookup; later broadcasts to the same object are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action) && (count == 0)) {

            GooglePlayStoreAppVersionNameLoader googlePlayStoreAppVersionNameLoader = new GooglePlayStoreAppVersionNameLoader(mContext, this);
            googlePlayStoreAppVersionNameLoader.execute();
            count++;
        }

    }

    /**
     * Called by the version loader with its result; the dialog is built only when the result is
     * true.
     */
    @Override
    public void onGetResponse(boolean updateAvailable) {
        // The flag is kept in a field, but only the dialog path reads the outcome.
        System.out.println("onGetResponse-->ServiceplusReceiver");
        this.updateAvailable = updateAvailable;
        if(updateAvailable)
            showUpdateDialog();
    }

    public void showUpdateDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.update_title));
        alertDialogBuilder.setMessage(mContext.getString(R.string.update_message));
        // With cancelable off, the back key and outside taps do not close the dialog, so the user
        // must press one of the two buttons.
        alertDialogBuilder.setCancelable(false);
        // The null check comes first so a missing value leaves isForceUpdate false instead of
        // throwing.
        if (updateForceful != null && updateForceful.equals("Y")) {
            isForceUpdate = true;
        }
        alertDialogBuilder.setPositiveButton(R.string.update_now,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The market scheme opens the store app; if no activity handles it,
                            // the catch falls back to the web listing for the same package name.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            UserLogin.viewInBrowser(mContext, "https://play.google.com/store/apps/details?id=" + mContext.getPackageName());
                        }
                        dialog.cancel();
                    }
                });


        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // On a forced update, cancel closes the screen, which needs mContext to be
                        // an Activity for the cast.
                        if (isForceUpdate)
                            ((Activity) mContext).finish();
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.show();
    }
}
