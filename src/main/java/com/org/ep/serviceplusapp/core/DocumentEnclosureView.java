/*
 * Shows one stored document, either a PDF or an image, after decoding it from Base64 text.
 * onCreate reads the callingSource intent extra and runs one of seven branches: some look up the
 * application row in DatabaseHandler by id, read its saved form JSON through Utility and pick the
 * document out of it, and two of those fall back to a Volley POST when the local copy is empty;
 * others go straight to the server or take the document from the intent. Each branch that finds
 * content renders it the same way: a name containing ".pdf" goes to the PDFView and anything else
 * becomes a 100 by 100 bitmap in the ImageView. The static writeToSD, writeJSToFile,
 * isExternalStorageWritable and getDateFolder helpers write text into the ServicePlus_JS folder
 * under the app files directory, which the applEncl branch uses to keep a fetched enclosure when
 * the download_enclosure preference is set.
 */
package com.org.ep.serviceplusapp.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.barteksc.pdfviewer.PDFView;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.MyApplication;
import com.org.ep.serviceplusapp.utils.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the two views, the ids from the intent and the last decoded bytes as fields so the Volley
 * listeners and getParams overrides, which run after onCreate returns, can reach them.
 */
public class DocumentEnclosureView extends AppCompatActivity {

    PDFView pdfView;
    ImageView imageView;
    /**
     * Filled from intent extras by the branch that needs them; id is the key for the local
     * application lookup, while applId, annexId and applAttrIDs are read again by getParams when
     * Volley builds the request body, so they must be set before the request is enqueued.
     */
    String id, callsource, cert, docName, wfpdocId, applId, annexId, applAttrIDs;
    /**
     * Holds the most recently decoded document; each branch and each server reply overwrites it
     * just before rendering.
     */
    byte[] decodedBytes;
    /**
     * One dialog shared by every branch and listener; branches hide it when they finish or fail,
     * and dismiss it only before leaving for the login screen.
     */
    ProgressDialog progressDialog;
    Map<String, String> extraHeaders = new HashMap<>();
    /**
     * Local store queried by application id; resetUser is also called on it when a token is empty.
     */
    private DatabaseHandler db;
    /**
     * The serviceplusapp preferences, source of device_token, user_token, user and the
     * download_enclosure switch.
     */
    SharedPreferences shref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With orientation fixed, turning the device does not recreate the activity, so onCreate
        // and any request it sends are not repeated by rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_document_enclosure_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Created here but shown only by the branches that start work.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait....");
        // getExtras returns null when the intent carries no extras, and the reads that follow
        // would then throw.
        Bundle extras = getIntent().getExtras();

        shref = getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);

        // callingSource is required: get returns null for an absent key and toString then throws
        // outside any try, so the activity cannot start without it.
        callsource = extras.get("callingSource").toString();

        extraHeaders.put("DEVICE_TOKEN", shref.getString("device_token", null));
        extraHeaders.put("USER_TOKEN", shref.getString("user_token", null));
        extraHeaders.put("USER_SIGN", shref.getString("user", null));
        db = new DatabaseHandler(this);
        pdfView = findViewById(R.id.pdfView);
        imageView = findViewById(R.id.imageView);
        // Both views start hidden; the render step makes only the one matching the document type
        // visible, so a failure leaves an empty screen behind the toast.
        pdfView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        // Source names are matched after trimming and ignoring case, so an extra of " ApplEncl "
        // selects this branch; an unrecognised value falls through to the final else.
        if (callsource != null && callsource.trim().equalsIgnoreCase("applEncl")) {

            // Shown before the lookup because the content may come from a network reply that
            // arrives after onCreate has returned.
            progressDialog.show();
            // id, applID and annexID must all be present; a missing one throws here, before the
            // try below, so it is not caught.
            id = extras.get("id").toString();
            applId = extras.get("applID").toString();
            annexId = extras.get("annexID").toString();
            Map<String, String> dbparams = new HashMap<>();
            dbparams.put("id", id);
            // Looks the application up by its local id; only the first row is used, and an empty
            // list ends in the incomplete-data message.
            List<PullApplicationModel> plist = db.getApplicationList(dbparams);
            try {
                if (plist.size() > 0) {
                    PullApplicationModel model = plist.get(0);
                    // The stored model field is passed as a file name to the saved-form reader,
                    // the same reader the download step calls with applId_applform.txt; the file
                    // contents then replace the field before parsing.
                    String jsonmodel = Utility.getSavedApplFormViewJsonFromFile(model.getApplFormViewJson());
                    model.setApplFormViewJson(jsonmodel);

                    JSONObject obj = new JSONObject(model.getApplFormViewJson());
                    boolean flag = false;
                    // applFormEncl is re-parsed from its string form; a form without that key
                    // makes get throw into the outer catch.
                    JSONArray appEnclList = new JSONArray(obj.get("applFormEncl").toString());
                    // The loop does not stop at a match, so each entry carrying the requested
                    // annexure id is handled in turn and a later match can replace what an earlier
                    // one displayed.
                    for (int i = 0; i < appEnclList.length(); i++) {
                        JSONObject enclObj = new JSONObject(appEnclList.get(i).toString());
                        // An exact, case-sensitive text comparison with the annexID extra: an
                        // entry id of 12 matches the extra 12 but not 012.
                        if (enclObj.get("applicationAnnexureId") != null && enclObj.get("applicationAnnexureId").toString().equals(annexId)) {
                            flag = true;
                            // A JSON null stored in encl prints as the text null, so this test
                            // separates entries whose content is kept on the device from those
                            // that must be fetched; an empty string passes it and decodes to zero
                            // bytes.
                            if (enclObj.get("encl") != null && !enclObj.get("encl").toString().trim().equals("null")) {

                                // documentName only decides which viewer is used.
                                String docPath = enclObj.get("documentName").toString();

                                // Invalid Base64 makes decode throw IllegalArgumentException,
                                // which the outer catch turns into the unable-to-view message.
                                decodedBytes = Base64.decode(enclObj.get("encl").toString(), Base64.DEFAULT);
                                // The type test is a case-sensitive substring check: report.pdf
                                // and report.pdf.jpg go to the PDF viewer, while SCAN.PDF is
                                // treated as an image.
                                if (docPath.contains(".pdf")) {
                                    // The PDF is loaded straight from memory; nothing is written
                                    // to disk for viewing.
                                    pdfView.fromBytes(decodedBytes).load();
                                    pdfView.setVisibility(View.VISIBLE);
                                    // Hidden inside each render path rather than after the loop,
                                    // because the fetch path must keep the dialog up until its
                                    // reply arrives.
                                    progressDialog.hide();
                                } else {
                                    // decodeByteArray returns null for bytes it cannot read as an
                                    // image, and the scaling call then throws, landing in the
                                    // catch with the unable-to-view message.
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    // Scaling ignores the aspect ratio, so a 1200 by 800 photo
                                    // becomes 100 by 100, and false turns off filtering, so edges
                                    // are not smoothed.
                                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                                    imageView.setVisibility(View.VISIBLE);
                                    progressDialog.hide();
                                }
                            } else {
                                // Only an entry whose local encl is empty leads here; the server
                                // is the sole source for it.
                                if (ConnectivityReceiver.isConnected()) {
                                    // Both tokens must be non-empty before any server call;
                                    // otherwise the session is treated as lost and the user is
                                    // sent to log in.
                                    if (Utility.isNotEmpty(shref.getString("device_token", null)) && Utility.isNotEmpty(shref.getString("user_token", null))) {
                                        // POSTs to the base URL from AuthPreferences plus
                                        // mobileViewEncl; the form body comes from getParams
                                        // below.
                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, new AuthPreferences(this).getBaseUrl() + "mobileViewEncl",
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        // Volley delivers this on the main thread, so the
                                                        // views, toasts and dialog can be touched directly.
                                                        if (response != null) {
                                                            try {
                                                                // The reply must be a JSON array; only its first
                                                                // element is read, and an empty array shows the
                                                                // enclosure-not-found message.
                                                                JSONArray array = new JSONArray(response);
                                                                if (array.length() > 0) {
                                                                    if (array.length() > 0) {
                                                                        JSONObject obj = new JSONObject(array.get(0).toString());
                                                                        // Read before the content check, so a reply without
                                                                        // documentName throws here and is reported as unable
                                                                        // to view.
                                                                        String fileName = obj.get("documentName").toString();
                                                                        // Absent content can arrive as JSON null, the text
                                                                        // null in any letter case, or an empty string; all
                                                                        // three mean nothing to show.
                                                                        if (obj.get("encl") == null || obj.get("encl").toString().equalsIgnoreCase("null") || obj.get("encl").toString().equalsIgnoreCase("")) {
                                                                            Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                                        } else {

                                                                            // Store the fetched enclosure in the saved application form file
                                                                            if(shref.getBoolean("download_enclosure",false)) {
                                                                                // Saved forms are named after the application id,
                                                                                // e.g. applId 4521 gives 4521_applform.txt, the same
                                                                                // name later handed to writeToSD.
                                                                                String applForm = applId + "_applform.txt";
                                                                                // Set only when an entry is updated, so the file is
                                                                                // rewritten only when its content changed.
                                                                                boolean changedModel = false;
                                                                                // An empty result means there is no saved form, and
                                                                                // the fetched enclosure is then shown but not
                                                                                // stored.
                                                                                String applFormView = Utility.getSavedApplFormViewJsonFromFile(applForm);
                                                                                if (Utility.isNotEmpty(applFormView)) {
                                                                                    JSONObject applFormObj = new JSONObject(applFormView);
                                                                                    if (applFormObj.has("applFormEncl")) {
                                                                                        // enclList is a separate array parsed from the
                                                                                        // string form of applFormEncl, so edits reach
                                                                                        // applFormObj only through the put that follows the
                                                                                        // loop.
                                                                                        JSONArray enclList = new JSONArray(applFormObj.get("applFormEncl").toString());
                                                                                        if (enclList.length() > 0) {
                                                                                            for (int i = 0; i < enclList.length(); i++) {
                                                                                                JSONObject encl = enclList.getJSONObject(i);
                                                                                                if (encl.has("applicationAnnexureId")) {
                                                                                                    // This local annexId hides the field of the same
                                                                                                    // name; the comparison below checks each saved
                                                                                                    // entry's id against the id in the server reply, not
                                                                                                    // against the intent extra.
                                                                                                    String annexId = encl.get("applicationAnnexureId").toString();
                                                                                                    // Unlike the lookup in onCreate, this match ignores
                                                                                                    // case, and it needs the reply to carry its own
                                                                                                    // applicationAnnexureId and a non-empty encl.
                                                                                                    if (obj.has("applicationAnnexureId") && obj.has("encl") && obj.get("encl") != null && Utility.isNotEmpty(obj.get("encl").toString()) && obj.get("applicationAnnexureId").toString().equalsIgnoreCase(annexId)) {
                                                                                                        changedModel = true;
                                                                                                        // The raw Base64 text is stored, so the next visit
                                                                                                        // finds encl filled and renders without a network
                                                                                                        // call.
                                                                                                        encl.put("encl", obj.get("encl"));
                                                                                                        // Only the first saved entry with the matching id is
                                                                                                        // updated.
                                                                                                        break;
                                                                                                    }
                                                                                                }

                                                                                            }
                                                                                            // Runs even when nothing matched; in that case only
                                                                                            // the in-memory object is touched, since the write
                                                                                            // below depends on changedModel.
                                                                                            applFormObj.put("applFormEncl", enclList);
                                                                                            if (changedModel) {
                                                                                                // Overwrites applId_applform.txt in the
                                                                                                // ServicePlus_JS folder with the whole updated form;
                                                                                                // whatever the write returns, rendering continues.
                                                                                                writeToSD(applFormObj.toString(), applForm);
                                                                                            }     }
                                                                                    }
                                                                                }
                                                                            }
                                                                            // Decoding comes after the optional save, so an
                                                                            // exception while saving also skips the display and
                                                                            // shows the unable-to-view message.
                                                                            decodedBytes = Base64.decode(obj.get("encl").toString(), Base64.DEFAULT);
                                                                            if (fileName.contains(".pdf")) {
                                                                                pdfView.fromBytes(decodedBytes).load();
                                                                                pdfView.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                                                                imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                                                                                imageView.setVisibility(View.VISIBLE);
                                                                            }

                                                                        }
                                                                    }
                                                                } else {
                                                                    Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                                }
                                                                // Reached after both the render case and the
                                                                // empty-array case; failures hide the dialog in the
                                                                // catch instead.
                                                                progressDialog.hide();
                                                            } catch (Exception e) {
                                                                // Covers parse errors, missing keys, invalid Base64
                                                                // and unreadable images from the reply.
                                                                e.printStackTrace();
                                                                Toast.makeText(DocumentEnclosureView.this, "Unable to view Document!", Toast.LENGTH_SHORT).show();
                                                                progressDialog.hide();
                                                            }
                                                        } else {
                                                            progressDialog.hide();
                                                            Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // Any Volley failure, such as no connection, a
                                                        // timeout or an error status from the server, ends
                                                        // here with the same message.
                                                        Toast.makeText(DocumentEnclosureView.this, "Data not received, Either Server is Down or Request timed out" + "Unable to view Document!", Toast.LENGTH_SHORT).show();
                                                        progressDialog.hide();
                                                    }
                                                }
                                        ) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                // Sent as form fields of the POST; applId and
                                                // annexId are read from the fields when Volley
                                                // builds the body.
                                                Map<String, String> params = new HashMap<String, String>();
                                                try {
                                                    params.put("applId", applId);
                                                    params.put("annxId", annexId);
                                                    params.put("user_token", shref.getString("user_token", null));
                                                    params.put("device_token", shref.getString("device_token", null));
                                                    params.put("user", shref.getString("user", null));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                return params;
                                            }
                                        };
                                        // The request runs on Volley's queue after onCreate
                                        // returns, and the dialog stays up until one of the
                                        // listeners hides it.
                                        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

                                    } else {
                                        // dismiss rather than hide, because the activity is about
                                        // to finish.
                                        progressDialog.dismiss();
                                        db.resetUser();
                                        Toast.makeText(this, "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(this, UserLogin.class);
                                        startActivity(intent);
                                        // finish removes this viewer from the back stack, so
                                        // pressing back on the login screen does not return here.
                                        finish();
                                    }
                                } else {
                                    // Offline and no local copy: nothing can be shown for this
                                    // entry, and the loop carries on with any later entry.
                                    Toast.makeText(this, "You are presently offline", Toast.LENGTH_SHORT).show();
                                    progressDialog.hide();

                                }
                            }
                        }
                    }

                    // flag stays false only when no entry carried the requested annexure id; an
                    // entry whose content is being fetched counts as found even if the reply later
                    // fails.
                    if (!flag) {
                        progressDialog.hide();
                        Toast.makeText(this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // No row for this id in the local database.
                    progressDialog.hide();
                    Toast.makeText(this, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Catches failures in the local path only; the Volley listeners run later and
                // handle their own errors.
                e.printStackTrace();
                progressDialog.hide();
                Toast.makeText(this, "Unable to view Document!", Toast.LENGTH_SHORT).show();

            }
        } else if (callsource != null && callsource.trim().equalsIgnoreCase("rtaApplEncl")) {
            // Same flow as applEncl but over the previous task form: entries come from
            // rtaAnnexDetail, the reply names its file in storageFileName, and a fetched enclosure
            // is only displayed, not saved; these extras are read before the try, so a missing one
            // is not caught.
            id = extras.get("id").toString();
            applId = extras.get("applID").toString();
            annexId = extras.get("annexID").toString();
            Map<String, String> dbparams = new HashMap<>();
            dbparams.put("id", id);
            List<PullApplicationModel> plist = db.getApplicationList(dbparams);
            try {
                if (plist.size() > 0) {
                    PullApplicationModel model = plist.get(0);
                    // The previous-task form is read from its saved file through the same reader
                    // used for the application form.
                    String jsonmodel = Utility.getSavedApplFormViewJsonFromFile(model.getPrevTaskFormViewJson());
                    model.setPrevTaskFormViewJson(jsonmodel);

                    JSONObject obj = new JSONObject(model.getPrevTaskFormViewJson());
                    boolean flag = false;
                    // A form without rtaAnnexDetail makes get throw into the catch below.
                    JSONArray appEnclList = new JSONArray(obj.get("rtaAnnexDetail").toString());
                    for (int i = 0; i < appEnclList.length(); i++) {
                        JSONObject enclObj = new JSONObject(appEnclList.get(i).toString());
                        if (enclObj.get("applicationAnnexureId") != null && enclObj.get("applicationAnnexureId").toString().equals(annexId)) {
                            flag = true;
                            if (enclObj.get("encl") != null && !enclObj.get("encl").toString().trim().equals("null")) {

                                String docPath = enclObj.get("documentName").toString();

                                decodedBytes = Base64.decode(enclObj.get("encl").toString(), Base64.DEFAULT);
                                if (docPath.contains(".pdf")) {
                                    pdfView.fromBytes(decodedBytes).load();
                                    pdfView.setVisibility(View.VISIBLE);
                                    progressDialog.hide();
                                } else {
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                                    imageView.setVisibility(View.VISIBLE);
                                    progressDialog.hide();
                                }
                            } else {
                                if (ConnectivityReceiver.isConnected()) {
                                    if (Utility.isNotEmpty(shref.getString("device_token", null)) && Utility.isNotEmpty(shref.getString("user_token", null))) {
                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, new AuthPreferences(this).getBaseUrl() + "mobileViewEncl",
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        if (response != null) {
                                                            try {
                                                                JSONArray array = new JSONArray(response);
                                                                if (array.length() > 0) {
                                                                    if (array.length() > 0) {
                                                                        JSONObject obj = new JSONObject(array.get(0).toString());
                                                                        // The reply's type test uses storageFileName rather
                                                                        // than documentName; a reply without that key throws
                                                                        // into the catch.
                                                                        String storageFileName = obj.get("storageFileName").toString();
                                                                        if (obj.get("encl") == null || !Utility.isNotEmpty(obj.get("encl").toString())) {
                                                                            Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                                        } else {

                                                                            decodedBytes = Base64.decode(obj.get("encl").toString(), Base64.DEFAULT);
                                                                            if (storageFileName.contains(".pdf")) {
                                                                                pdfView.fromBytes(decodedBytes).load();
                                                                                pdfView.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                                                                imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                                                                                imageView.setVisibility(View.VISIBLE);
                                                                            }

                                                                        }
                                                                    }
                                                                } else {
                                                                    Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                                }
                                                                progressDialog.hide();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                Toast.makeText(DocumentEnclosureView.this, "Unable to view Document!", Toast.LENGTH_SHORT).show();
                                                                progressDialog.hide();
                                                            }
                                                        } else {
                                                            progressDialog.hide();
                                                            Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Toast.makeText(DocumentEnclosureView.this, "Data not received, Either Server is Down or Request timed out" + "Unable to view Document!", Toast.LENGTH_SHORT).show();
                                                        progressDialog.hide();
                                                    }
                                                }
                                        ) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<String, String>();
                                                try {
                                                    params.put("applId", applId);
                                                    params.put("annxId", annexId);
                                                    params.put("user_token", shref.getString("user_token", null));
                                                    params.put("device_token", shref.getString("device_token", null));
                                                    params.put("user", shref.getString("user", null));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                return params;
                                            }
                                        };
                                        MySingleton.getInstance(this).addToRequestQueue(stringRequest);

                                    } else {
                                        progressDialog.dismiss();
                                        db.resetUser();
                                        Toast.makeText(this, "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(this, UserLogin.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else {
                                    Toast.makeText(this, "You are presently offline", Toast.LENGTH_SHORT).show();
                                    progressDialog.hide();

                                }
                            }
                        }
                    }

                    // As in applEncl, only a form with no entry carrying the requested annexure id
                    // shows the not-found message.
                    if (!flag) {
                        progressDialog.hide();
                        Toast.makeText(this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.hide();
                    Toast.makeText(this, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                progressDialog.hide();
                Toast.makeText(this, "Unable to view Document!", Toast.LENGTH_SHORT).show();

            }

        } else if (callsource != null && callsource.trim().equalsIgnoreCase("callBackEncl")) {
            progressDialog.show();
            try {
                // Callback documents are stored whole under the document key of the previous-task
                // form, with no per-entry list and no server request; id is read inside the try
                // here, so a missing extra ends in the unable-to-view message.
                id = extras.get("id").toString();
                Map<String, String> dbparams = new HashMap<>();
                dbparams.put("id", id);
                List<PullApplicationModel> plist = db.getApplicationList(dbparams);
                if (plist.size() > 0) {
                    PullApplicationModel model = plist.get(0);
                    String jsonmodel = Utility.getSavedApplFormViewJsonFromFile(model.getPrevTaskFormViewJson());
                    model.setPrevTaskFormViewJson(jsonmodel);

                    JSONObject obj = new JSONObject(model.getPrevTaskFormViewJson());
                    // A missing or blank document shows toasts and nothing else; no request is
                    // sent whatever the connectivity result.
                    if (obj.get("document") == null || obj.get("document").toString().trim().equalsIgnoreCase("")) {
                        if (ConnectivityReceiver.isConnected()) {
                            Toast.makeText(this, "You are presently offline", Toast.LENGTH_SHORT).show();
                            progressDialog.hide();
                        } else {
                            Toast.makeText(this, "You are presently offline", Toast.LENGTH_SHORT).show();
                            progressDialog.hide();
                        }
                        // Shown after the connectivity toast, so both messages are queued one
                        // after the other.
                        Toast.makeText(this, "Document not found!", Toast.LENGTH_SHORT).show();

                    } else {
                        decodedBytes = Base64.decode(obj.get("document").toString(), Base64.DEFAULT);

                        // callback_document_path only supplies the name for the PDF test; the
                        // content itself comes from the document key.
                        if (obj.get("callback_document_path").toString().contains(".pdf")) {
                            pdfView.fromBytes(decodedBytes).load();
                            pdfView.setVisibility(View.VISIBLE);
                            progressDialog.hide();
                        } else {
                            progressDialog.hide();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                            imageView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    progressDialog.hide();
                    Toast.makeText(this, "Document not found!", Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {
                // This catch shows a message without printing the stack trace.
                progressDialog.hide();
                Toast.makeText(this, "Unable to view Document!", Toast.LENGTH_SHORT).show();

            }

        } else if (callsource != null && callsource.trim().equalsIgnoreCase("certificate")) {

            // Certificates arrive in the intent itself: doc is a JSON string whose document key
            // holds the Base64 content, and docPath supplies the name; no database or network
            // access is involved.
            try {
                progressDialog.show();
                // Both extras are read inside the try, so a missing one is caught and reported.
                cert = extras.get("doc").toString();
                docName = extras.get("docPath").toString();
                JSONObject object = new JSONObject(cert);
                decodedBytes = Base64.decode(object.get("document").toString(), Base64.DEFAULT);

                // Uses the same case-sensitive .pdf substring test as the other branches.
                if (docName.contains(".pdf")) {
                    pdfView.fromBytes(decodedBytes).load();
                    pdfView.setVisibility(View.VISIBLE);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                    imageView.setVisibility(View.VISIBLE);
                }
                progressDialog.hide();
            } catch (Exception e) {
                progressDialog.hide();
                e.printStackTrace();
                Toast.makeText(this, "Unable to view/download Document!", Toast.LENGTH_SHORT).show();
            }

        } else if (callsource != null && callsource.trim().equalsIgnoreCase("wfpDoc")) {
            // Workflow documents live as attribute values inside the previous-task form:
            // sectionList holds sections, each with an attrList, and the attribute whose
            // attribute_id equals the wfpdocId extra carries the Base64 content.
            try {
                progressDialog.show();
                id = extras.get("id").toString();
                wfpdocId = extras.get("wfpdocId").toString();
                Map<String, String> dbparams = new HashMap<>();
                dbparams.put("id", id);
                // Set as soon as the attribute is found, whether or not it has content.
                boolean flag = false;
                List<PullApplicationModel> plist = db.getApplicationList(dbparams);
                if (plist.size() > 0) {
                    PullApplicationModel model = plist.get(0);
                    String jsonmodel = Utility.getSavedApplFormViewJsonFromFile(model.getPrevTaskFormViewJson());
                    model.setPrevTaskFormViewJson(jsonmodel);

                    JSONObject obj = new JSONObject(model.getPrevTaskFormViewJson());
                    // sectionList is re-parsed from its string form; a form without it throws into
                    // the catch.
                    JSONArray sectionList = new JSONArray(obj.get("sectionList").toString());
                    int count = 0;
                    // The label lets the inner break leave both loops at the first matching
                    // attribute, so later attributes with the same id are never looked at.
                    loop1:
                    while (count < sectionList.length()) {
                        JSONObject section = new JSONObject(sectionList.get(count).toString());
                        JSONArray attrList = new JSONArray(section.getString("attrList"));

                        for (int i = 0; i < attrList.length(); i++) {
                            JSONObject attrObj = new JSONObject(attrList.get(i).toString());
                            // attribute_id is compared as text with the wfpdocId extra,
                            // case-sensitive.
                            if (attrObj.get("attribute_id").toString().equals(wfpdocId)) {

                                // The value must be non-blank and not the text null; otherwise the
                                // attribute counts as found but nothing is shown and no not-found
                                // message appears.
                                if (attrObj.get("attribute_value") != null && !attrObj.get("attribute_value").toString().trim().equalsIgnoreCase("") && !attrObj.get("attribute_value").toString().trim().equalsIgnoreCase("null")) {

                                    // image_path only names the file for the PDF test.
                                    String imagePath = attrObj.get("image_path").toString();

                                    decodedBytes = Base64.decode(attrObj.get("attribute_value").toString(), Base64.DEFAULT);

                                    if (imagePath.contains(".pdf")) {
                                        pdfView.fromBytes(decodedBytes).load();
                                        pdfView.setVisibility(View.VISIBLE);
                                    } else {
                                        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                        imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                                        imageView.setVisibility(View.VISIBLE);
                                    }

                                }
                                flag = true;
                                break loop1;

                            }

                        }
                        count = count + 1;
                    }
                    // Shown only when no section held the attribute; an empty row list skips this
                    // block and shows no message at all.
                    if (!flag) {
                        Toast.makeText(this, "Document not found!", Toast.LENGTH_SHORT).show();


                    }

                }
                // Hidden on the way out of the try whether or not a document was found.
                progressDialog.hide();
            } catch (Exception e) {
                progressDialog.hide();
                e.printStackTrace();
                Toast.makeText(this, "Unable to view/download Document!", Toast.LENGTH_SHORT).show();

            }
        } else if (callsource != null && callsource.trim().equalsIgnoreCase("applyApplEncl")) {
            // Fetches the enclosure from the server with no local lookup, so it needs a connection
            // and non-empty tokens; the reply is displayed and not saved.
            try {

                if (ConnectivityReceiver.isConnected()) {
                    if (Utility.isNotEmpty(shref.getString("device_token", null)) && Utility.isNotEmpty(shref.getString("user_token", null))) {

                        // Read only after the connectivity and token checks and inside the try, so
                        // a missing extra is caught and just printed.
                        applId = extras.get("applID").toString();
                        annexId = extras.get("annexID").toString();


                        StringRequest stringRequest = new StringRequest(Request.Method.POST, new AuthPreferences(this).getBaseUrl() + "mobileViewEncl",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null) {

                                            try {
                                                // Same reply shape as applEncl: a JSON array whose
                                                // first element holds documentName and encl.
                                                JSONArray array = new JSONArray(response);
                                                if (array.length() > 0) {
                                                    if (array.length() > 0) {
                                                        JSONObject obj = new JSONObject(array.get(0).toString());

                                                        String fileName = obj.get("documentName").toString();
                                                        if (obj.get("encl") == null || obj.get("encl").toString().equalsIgnoreCase("null") || obj.get("encl").toString().equalsIgnoreCase("")) {
                                                            Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            decodedBytes = Base64.decode(obj.get("encl").toString(), Base64.DEFAULT);

                                                            if (fileName.contains(".pdf")) {
                                                                pdfView.fromBytes(decodedBytes).load();
                                                                pdfView.setVisibility(View.VISIBLE);
                                                            } else {
                                                                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                                                imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                                                                imageView.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                }
                                                progressDialog.hide();
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                                Toast.makeText(DocumentEnclosureView.this, "Unable to view Document!", Toast.LENGTH_SHORT).show();
                                                progressDialog.hide();
                                            }
                                        } else {
                                            progressDialog.hide();
                                            Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        Toast.makeText(DocumentEnclosureView.this, "Data not received, Either Server is Down or Request timed out" + "Unable to view Document!", Toast.LENGTH_SHORT).show();
                                        progressDialog.hide();
                                    }
                                }
                        ) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                try {
                                    params.put("applId", applId);
                                    params.put("annxId", annexId);

                                    params.put("user_token", shref.getString("user_token", null));
                                    params.put("device_token", shref.getString("device_token", null));
                                    params.put("user", shref.getString("user", null));
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                return params;
                            }
                        };
                        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
                    } else {
                        progressDialog.dismiss();
                        db.resetUser();
                        Toast.makeText(this, "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(this, UserLogin.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    Toast.makeText(this, "You are presently offline", Toast.LENGTH_SHORT).show();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                // Failures here are only printed; no message is shown and the dialog is left as it
                // was.
                e.printStackTrace();

            }

        } else if (callsource != null && callsource.trim().equalsIgnoreCase("applyApplFileUpload")) {
            // Loads an uploaded file through viewApplFileUpload, identified by the applAttrIDs
            // extra rather than by application and annexure ids.
            try {

                if (ConnectivityReceiver.isConnected()) {
                    if (Utility.isNotEmpty(shref.getString("device_token", null)) && Utility.isNotEmpty(shref.getString("user_token", null))) {

                        applAttrIDs = extras.get("applAttrIDs").toString();


                        StringRequest stringRequest = new StringRequest(Request.Method.POST, new AuthPreferences(this).getBaseUrl() + "viewApplFileUpload",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null) {

                                            try {
                                                // This endpoint replies with a single JSON object,
                                                // not an array; only a status of success, in any
                                                // letter case, leads to rendering, and anything else
                                                // is reported as not found.
                                                JSONObject obj = new JSONObject(response);
                                                if (obj.has("status") && obj.get("status").toString().equalsIgnoreCase("success")) {
                                                    String fileName = obj.get("documentName").toString();
                                                    // The content key here is document, with the name in
                                                    // documentName.
                                                    if (obj.get("document") == null || obj.get("document").toString().equalsIgnoreCase("null") || obj.get("document").toString().equalsIgnoreCase("")) {
                                                        Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        decodedBytes = Base64.decode(obj.get("document").toString(), Base64.DEFAULT);

                                                        if (fileName.contains(".pdf")) {
                                                            pdfView.fromBytes(decodedBytes).load();
                                                            pdfView.setVisibility(View.VISIBLE);
                                                        } else {
                                                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                                            imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, false));
                                                            imageView.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                                }
                                                progressDialog.hide();
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                                Toast.makeText(DocumentEnclosureView.this, "Unable to view Document!", Toast.LENGTH_SHORT).show();
                                                progressDialog.hide();
                                            }
                                        } else {
                                            progressDialog.hide();
                                            Toast.makeText(DocumentEnclosureView.this, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        Toast.makeText(DocumentEnclosureView.this, "Data not received, Either Server is Down or Request timed out" + "Unable to view Document!", Toast.LENGTH_SHORT).show();
                                        progressDialog.hide();
                                    }
                                }
                        ) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                try {
                                    // applAttrIDs is sent exactly as received from the intent.
                                    params.put("applAttrIDs", applAttrIDs);
                                    params.put("user_token", shref.getString("user_token", null));
                                    params.put("device_token", shref.getString("device_token", null));
                                    params.put("user", shref.getString("user", null));
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                return params;
                            }
                        };
                        MySingleton.getInstance(this).addToRequestQueue(stringRequest);
                    } else {
                        progressDialog.dismiss();
                        db.resetUser();
                        Toast.makeText(this, "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(this, UserLogin.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    Toast.makeText(this, "You are presently offline", Toast.LENGTH_SHORT).show();
                    progressDialog.hide();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else {
            // Reached for any callingSource value none of the branches above recognise.
            progressDialog.hide();
            Toast.makeText(this, "Document not found!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Delegates to the default back behaviour, which finishes the activity; the action bar up
     * arrow routes here too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        // Every other item is also reported as handled, so it never reaches the default handling.
        return true;
    }

    /**
     * Writes the text to fName inside the "ServicePlus_JS" folder of the app's own files.
     * Returns false when storage is not mounted or the write fails.
     */
    public static boolean writeToSD(String data, String fName) {
        boolean flag = false;
        // The write goes ahead only when the external storage state is mounted; the target folder
        // is ServicePlus_JS under the app files directory.
        if (isExternalStorageWritable()) {
            File mainFile = new File(MyApplication.getInstance().getFilesDir(), "ServicePlus_JS");
            Log.d("PullApplication", "writeToSD");
            if (mainFile.exists() && mainFile.isDirectory()) {
                Log.d("PullApplication", "IF block");
                // getDateFolder returns that same ServicePlus_JS path and creates it when needed,
                // so both branches write to one place.
                flag = writeJSToFile(getDateFolder(), fName, data.toString());
                if (flag) return flag;
            } else {
                Log.d("PullApplication", "Else block");
                // The mkdir result is not checked; if the folder cannot be created, the write
                // below fails and false is returned.
                mainFile.mkdir();
                flag = writeJSToFile(getDateFolder(), fName, data.toString());
                if (flag) return flag;
            }
        }
        return flag;
    }

    /**
     * Writes into folderPath. An existing file is overwritten, not appended to, and the text
     * goes out in the platform default charset.
     */
    public static boolean writeJSToFile(String folderPath, String fileName, String data) {

        try {
            File applFormFile = new File(folderPath, fileName);
            // try-with-resources closes, and so flushes, the writer even when write throws, so no
            // file handle stays open.
            try (BufferedWriter out = new BufferedWriter(new FileWriter(applFormFile))) {
                out.write(data);
            }
            return true;
        } catch (IOException e) {
            System.err.println("Could not write file " + e.getMessage());
        }
        return false;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // Any state other than mounted, including mounted read-only, makes this return false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    /**
     * Returns the absolute path of the fixed ServicePlus_JS folder under the app files directory,
     * creating the folder when absent; no date goes into the path.
     */
    public static String getDateFolder() {

        File mainFile = new File(MyApplication.getInstance().getFilesDir(), "ServicePlus_JS");

        if (mainFile.exists() && mainFile.isDirectory()) {
            return mainFile.getAbsolutePath();

        } else {
            // The mkdir result is ignored, so the path is returned even if creation failed, and
            // callers then fail when they write.
            mainFile.mkdir();
            return mainFile.getAbsolutePath();
        }


    }

}
