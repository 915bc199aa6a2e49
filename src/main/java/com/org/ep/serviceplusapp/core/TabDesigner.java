/*
 * Builds a two-tab login host: the first tab embeds the UserLogin activity and the second
 * OfflineLogin, each shown only by an icon. On Android 6.0 (API 23) and later it asks at start-up
 * for read storage, camera and write storage in one request, and onRequestPermissionsResult offers
 * a snackbar to ask again when camera or read storage is refused. A tab-change listener recolours
 * the strip so the current tab is the darker blue and the others the lighter one.
 */
package com.org.ep.serviceplusapp.core;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.org.ep.serviceplusapp.R;

public class TabDesigner extends TabActivity {
    /**
     * Request code that ties the permission requests made here to their answer in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_MULTIPLE_REQUEST = 200;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_code);
        TabHost tabs = findViewById(android.R.id.tabhost);
        TabHost.TabSpec onlineSpec = tabs.newTabSpec("First Tab");
        TabHost.TabSpec offlineSpec = tabs.newTabSpec("Second Tab");

        // Runtime permission prompts exist only from API 23; on older versions the permissions are
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

        // Empty label, so the tab shows just its drawable.
        onlineSpec.setIndicator("", getResources().getDrawable(R.drawable.ic_action_online));
        onlineSpec.setContent(new Intent(this, UserLogin.class));

        offlineSpec.setIndicator("", getResources().getDrawable(R.drawable.ic_action_offline));
        offlineSpec.setContent(new Intent(this, OfflineLogin.class));

        tabs.addTab(onlineSpec);
        tabs.addTab(offlineSpec);

        // Paints every tab light blue first, then paints the current tab (the first one, right
        // after adding) darker; the listener repeats the same two steps on each switch so exactly
        // one tab stands out.
        for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
            tabs.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#81D4FA"));
        }
        //front
        tabs.getTabWidget().getChildAt(tabs.getCurrentTab()).setBackgroundColor(Color.parseColor("#40C4FF"));
        tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                //Change tab background color on tab change:
                for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
                    tabs.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#81D4FA"));
                }

                //front
                tabs.getTabWidget().getChildAt(tabs.getCurrentTab()).setBackgroundColor(Color.parseColor("#40C4FF"));
            }
        });

    }
    private void checkPermission() {

        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum
        // of the three is 0 only when all are granted; for example camera refused gives 0 + -1 + 0
        // = -1, which triggers a request.
        if (ContextCompat.checkSelfPermission(TabDesigner.this, Manifest.permission.READ_EXTERNAL_STORAGE) + ContextCompat
                .checkSelfPermission(TabDesigner.this, Manifest.permission.CAMERA) + ContextCompat
                .checkSelfPermission(TabDesigner.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Both branches send the same request for all three permissions, so whether a
            // rationale would be shown does not change what happens.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                        .permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_MULTIPLE_REQUEST);

            } else {
                requestPermissions(new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                        .CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_MULTIPLE_REQUEST);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {

        if (requestCode == PERMISSIONS_MULTIPLE_REQUEST) {

            if (grantResults.length > 0) {
                // Indexes follow the order of the array passed to requestPermissions: 0 is read
                // storage, 1 camera, 2 write storage.
                boolean WriteStorageAccepted = grantResults[2]== PackageManager.PERMISSION_GRANTED;
                boolean CameraPermissionAccepted = grantResults[1]==PackageManager.PERMISSION_GRANTED;
                boolean ReadPermissionAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                // Only a refused camera or read permission brings up the snackbar; the write
                // result does not affect this test.
                if (!CameraPermissionAccepted || !ReadPermissionAccepted){
                    // The snackbar stays until dismissed, and its ENABLE action repeats the same
                    // three-permission request with the same code, so the new answer comes back to
                    // this method.
                    Snackbar.make(findViewById(android.R.id.content),
                            "Please Grant Permissions to upload profile photo",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(new String[]{
                                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                                            .permission.CAMERA, Manifest  .permission.WRITE_EXTERNAL_STORAGE},
                                            PERMISSIONS_MULTIPLE_REQUEST);
                                }
                            }).show();
                }

            }
        }
    }

}
