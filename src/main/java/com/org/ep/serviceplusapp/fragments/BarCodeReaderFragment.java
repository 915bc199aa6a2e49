/*
 * Hosts a scan button and a text view that shows decoded QR content. Pressing scan starts
 * ScanActivity when Utility reports the camera permission as held, and otherwise asks for it. The
 * answer in onRequestPermissionsResult starts nothing, so after granting the user presses scan
 * again. The share button and both text views are public static fields that each onViewCreated
 * points at the newest inflated views. Tapping the decoded text opens its second
 * whitespace-separated token with an ACTION_VIEW intent.
 */
package com.org.ep.serviceplusapp.fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.core.ScanActivity;
import com.org.ep.serviceplusapp.utils.Utility;

public class BarCodeReaderFragment extends Fragment {


    /**
     * Request code sent with the camera request and matched in onRequestPermissionsResult to
     * recognise its answer.
     */
    private static final int PERMISSIONS_CAMERA_REQUEST = 700;
    private Button btnscan;
    /**
     * Static, so it can be reached without a fragment instance; onViewCreated rebinds it and hides
     * it.
     */
    public static Button btnShare;
    private ImageView icon;
    /**
     * Static like btnShare and rebound in onViewCreated; the click handler below reads the current
     * text of decrypt_qr_code_text on each tap.
     */
    public static TextView decrypt_qr_code_text,url_textView;

    /**
     * Inflates the bar code reader layout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_barcode_reader, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnscan = view.findViewById(R.id.btn_scan);
        btnShare= view.findViewById(R.id.btn_share);

        icon = view.findViewById(R.id.icon);

        decrypt_qr_code_text = view.findViewById(R.id.decrypt_qr_code_text);
        url_textView = view.findViewById(R.id.url_textView);

        // Hidden at start; no code in this class makes it visible again.
        btnShare.setVisibility(View.GONE);


        btnscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                // Camera permission is granted at runtime on API 23 or higher, and at install before.
                    boolean hasCameraPermission = Utility.checkCameraPermission(getContext());
                    if (!hasCameraPermission) {
                        //Permission is not granted.
                        checkQRCameraPermission();
                    } else {
                        //Permission is granted.
                        Intent intent = new Intent(getActivity(), ScanActivity.class);
                        startActivity(intent);
                    }
            }
        });

        Log.d("Share ",decrypt_qr_code_text.getText().toString());

        decrypt_qr_code_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String temp=decrypt_qr_code_text.getText().toString();
                // \\s matches a single whitespace character, so runs of spaces give empty tokens:
                // 'Link: x' splits to ['Link:', 'x'] and array[1] is 'x', but 'Link:  x' with two
                // spaces gives ['Link:', '', 'x'] and array[1] is empty.
                String[] array=temp.split("\\s");
                // The link is the second whitespace-separated token of the decoded text
                if (array.length < 2) {
                    // Empty text splits to a single empty token, so it also ends here.
                    return;
                }
                // Uri.parse does not validate the text. If no installed app handles the resulting
                // ACTION_VIEW intent, the user is told so instead.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(array[1]));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No app found to open this link.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkQRCameraPermission() {
        // The user's answer arrives asynchronously in onRequestPermissionsResult under
        // PERMISSIONS_CAMERA_REQUEST.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST);
    }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            switch (requestCode) {
                case PERMISSIONS_CAMERA_REQUEST:
                    // An interrupted request delivers empty result arrays, which this length check
                    // skips.
                    if (grantResults.length > 0) {
                        boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                        // Neither outcome starts the scanner; after a grant, the next press of
                        // scan passes the permission check and opens ScanActivity.
                        if (cameraAccepted) {
                        } else {
                            //Camera Permission is denied !
                        }
                    }
                    break;
            }
        }
    }
