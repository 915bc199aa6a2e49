package com.org.ep.serviceplusapp;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Asks for storage-read, camera and storage-write permission at runtime. Also holds static helpers
 * that write text files under Service_JS on external storage.
 */
public class UserPermission extends AppCompatActivity {

    private static final int PERMISSIONS_MULTIPLE_REQUEST = 200;
    String output= "jidsglnhdfljndlf sdgmsdflhmo;sgkdnio;sgo;sdg;";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_permission);
        // The file is written once storage write permission is held: here, or on its grant below.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            writeToSD(output.toString(),"jsName");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }

    }

    // If device is running on android 6.0 (android API 23 and above) and above then we
    // need to get some permissions at run time
    private void checkPermission() {

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum equals GRANTED only when
        // all three permissions are granted.
        if (ContextCompat.checkSelfPermission(UserPermission.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(UserPermission.this, android.Manifest.permission.CAMERA)
                + ContextCompat.checkSelfPermission(UserPermission.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

                != PackageManager.PERMISSION_GRANTED) {

            // Both branches send the same request. No separate rationale is shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA)
                    ) {
                requestPermissions(
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_MULTIPLE_REQUEST);

            } else {

                requestPermissions(
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_MULTIPLE_REQUEST);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case PERMISSIONS_MULTIPLE_REQUEST:
                // An empty result means the request was interrupted, and nothing is shown. Index
                // order follows the requested array: 0 is storage read, 1 is camera, 2 is storage write.
                if (grantResults.length > 0) {
                    boolean cameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean readPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writePermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    if (writePermission) {
                        writeToSD(output.toString(),"jsName");
                    }

                    if (!readPermission || !cameraPermission || !writePermission) {

                        // The indefinite snackbar stays until the user acts. ENABLE asks for all
                        // three permissions again.
                        Snackbar.make(findViewById(android.R.id.content),
                                "Please Grant Permissions to upload profile photo",
                                Snackbar.LENGTH_INDEFINITE)
                                .setAction("ENABLE",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                                                android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        PERMISSIONS_MULTIPLE_REQUEST);
                                            }
                                        }).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when the file was written. Returns false when storage is not mounted or
     * the write fails. Service_JS is created here first because getDateFolder creates only one
     * folder level.
     */
    public static boolean writeToSD(String output,String jsName){
        if(isExternalStorageWritable()) {
            //create a folder
            File folder = new File(Environment.getExternalStorageDirectory() + "/Service_JS");
            Log.d("PullApplication", "writeToSD");
            if (folder.exists() && folder.isDirectory()) {
                Log.d("PullApplication", "IF block");
                // write the file
                if (writeJSToFile(getDateFolder(), jsName,output.toString())) {
                    return true;
                }
            } else {
                //create a folder
                Log.d("PullApplication", "Else block");
                folder.mkdir();
                // write the file
                if (writeJSToFile(getDateFolder(), jsName,output.toString())) {

                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Returns the folder for today's date under Service_JS, creating it if missing.
     */
    public static String getDateFolder() {

        Calendar mCalendar = Calendar.getInstance();
        // The pattern gives two-digit day, month and year joined by hyphens, so there is one
        // folder per calendar day.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yy");
        String cDate = mDateFormat.format(mCalendar.getTime());

        File folder = new File(Environment.getExternalStorageDirectory()
                + "/Service_JS/" + cDate);

        if (folder.exists() && folder.isDirectory()) {

            return folder.getAbsolutePath();

        } else {
            // mkdir creates only the last level and depends on Service_JS already existing. The
            // path is returned even if mkdir fails.
            folder.mkdir();
            return folder.getAbsolutePath();
        }

    }

    /**
     * Writes the output to fileName.js inside the given folder.
     */
    public static boolean writeJSToFile(String folder,String fileName, String output) {

        Log.d("PullApplication", "writeJSToFile");
        try {

            // ".js" is appended to the name. A file with the same name in the same day's folder is
            // overwritten, because FileWriter opens it without append.
            File jsFile = new File(folder, fileName+".js");

            FileWriter writer = new FileWriter(jsFile);

            // Closing flushes the buffered text, and releases the file also when the write fails.
            // Without it the file could be left empty.
            try (BufferedWriter out = new BufferedWriter(writer)) {
                out.write(output.toString());
            }

            return true;

        } catch (IOException e) {
            System.err.println("Could not write file " + e.getMessage());
        }

        return false;

    }

    /**
     * Checks if external storage is available for read and write
     */
    public static boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts. A read-only mount returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
