package com.org.ep.serviceplusapp.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One app-wide "Please wait..." dialog. Showing a new one closes the one before.
 */
public class ProgressLoader {
    private static ProgressDialog progressDialog;

    /**
     * The context must be an Activity, since a dialog needs a window.
     */
    public static void showProgressDialog(Context context) {
        dialogDissmiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(ApplicationConstant.PLEASE_WAIT);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing.
     */
    public static void dialogDissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
