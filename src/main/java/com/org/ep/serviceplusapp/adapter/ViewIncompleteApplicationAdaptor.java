/*
 * Lists incomplete applications with their service name and an underlined reference number, and
 * filterList can swap in a different list such as search results. On Android 6.0 and above, a tap
 * with permissions missing only asks for storage and camera access through the Activity behind
 * mContext. It does not open the application, so the user must tap again once access is granted.
 * Permission results come back to onRequestPermissionsResult under the PERMISSIONS_REQUEST code.
 */
package com.org.ep.serviceplusapp.adapter;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.interfaces.ViewIncompleteApplicationInterface;
import com.org.ep.serviceplusapp.model.ApplicationListBeans;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.ArrayList;

/**
 * Lists incomplete applications. Tapping a reference number opens that application only when
 * Utility.checkAllPermission reports every permission as held (before Android 6.0, from install).
 */
public class ViewIncompleteApplicationAdaptor extends RecyclerView.Adapter<ViewIncompleteApplicationAdaptor.ViewHolder>
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Used both for Utility.checkAllPermission and, cast to Activity, as the host for permission
     * requests.
     */
    private Context mContext;
    private ArrayList<ApplicationListBeans> mApplicationListBeans;

    private ViewIncompleteApplicationInterface mViewIncompleteApplicationInterface;
    /**
     * Identifies this adapter's request when results arrive in onRequestPermissionsResult; the two
     * must use the same value.
     */
    private static final int PERMISSIONS_REQUEST = 100;

    public ViewIncompleteApplicationAdaptor(Context mContext, ViewIncompleteApplicationInterface mViewIncompleteApplicationInterface,
                                            ArrayList<ApplicationListBeans> mApplicationListBeans) {
        this.mContext = mContext;
        this.mApplicationListBeans = mApplicationListBeans;
        this.mViewIncompleteApplicationInterface = mViewIncompleteApplicationInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_incomplete_application, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Captured as final so the click listener uses the bean bound to this row, not a later
        // lookup by position.
        final ApplicationListBeans data = mApplicationListBeans.get(position);
        holder.serviceName.setText("" + mApplicationListBeans.get(position).getServiceName());
        holder.applrefno.setText("" + mApplicationListBeans.get(position).getApplRefNo());
        holder.applrefno.setPaintFlags(holder.applrefno.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);//make under score

        holder.applrefno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When the check fails, the tap only starts a permission request and nothing
                    // here retries the open afterwards.
                    if (!Utility.checkAllPermission(mContext)) {
                        checkPermission();
                    } else {
                        mViewIncompleteApplicationInterface.viewIncompleteApplicationStatus(data.getServiceId(), data.getApplRefNo());
                    }
                } else {
                    // Before M the permissions are granted at install: the tap opens the application.
                    mViewIncompleteApplicationInterface.viewIncompleteApplicationStatus(data.getServiceId(), data.getApplRefNo());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mApplicationListBeans.size();
    }

    /**
     * Replaces the list reference without copying; notifyDataSetChanged rebinds every row, and
     * getItemCount then reports the new list's size.
     */
    public void filterList(ArrayList<ApplicationListBeans> filterdNames) {
        this.mApplicationListBeans = filterdNames;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView applrefno, serviceName;

        public ViewHolder(View itemView) {
            super(itemView);
            applrefno = itemView.findViewById(R.id.appl_ref_no);
            serviceName = itemView.findViewById(R.id.service_name);
        }
    }

    //CHECKING PERMISSION
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission() {

        // grantResults comes back in this same order, with storage at index 0 and camera at index
        // 1.
        String[] permissions = {
                WRITE_EXTERNAL_STORAGE,
                CAMERA
        };

        // mContext must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        ActivityCompat.requestPermissions((Activity) mContext, permissions, PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                break;
            }
        }
    }

}
