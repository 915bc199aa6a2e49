/*
 * Lists citizen services in a RecyclerView and routes a tap on a service name either to the web
 * application screen or, when the service carries a predefined template, to a dialog that can
 * download that template document. onBindViewHolder fills each row and attaches the click
 * listeners. The template dialog stores the raw template through AuthPreferences, parses it and
 * tags the download icon with a file name. downloadPredefinedTemplate posts the saved user tokens
 * and hands the Base64 reply to writeToSD, which writes it under ServicePlus_Doc on external
 * storage. shref is assigned in onBindViewHolder and read later by getParams, so a download
 * depends on a row having been bound first.
 */
package com.org.ep.serviceplusapp.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.model.CitizenApplicationModel;
import com.org.ep.serviceplusapp.user_menu.ApplyServiceWebView;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForServiceAdapter extends RecyclerView.Adapter<ApplyForServiceAdapter.MyViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Used to inflate dialogs, start activities and show toasts; checkPermission casts it to
     * Activity, so it must be one for the permission path.
     */
    Context context;
    /**
     * Name of the shared preferences file that holds user_token, device_token and user.
     */
    final String APP_INFO = "serviceplusapp";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST = 100;
    private List<CitizenApplicationModel> citizenApplicationModelList;
    /**
     * Reassigned on every bind and read by getParams when a download request is built.
     */
    SharedPreferences shref;
    byte[] decodedString;

    // constructor of this class
    public ApplyForServiceAdapter(Context context, List<CitizenApplicationModel> citizenApplicationModelList) {
        this.citizenApplicationModelList = citizenApplicationModelList;
        this.context = context;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView serviceName, serviceDesc, applyStatus, stateName;
        public CardView cardView;

        public MyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view_apply_service);
            serviceName = view.findViewById(R.id.serviceName);
            serviceDesc = view.findViewById(R.id.serviceDesc);
            stateName = view.findViewById(R.id.stateName);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.apply_service_list_row, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        shref =context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        final CitizenApplicationModel data = citizenApplicationModelList.get(position);

        // style the service name into hyperlink
        holder.serviceName.setPaintFlags(holder.serviceName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The name is parsed as HTML inside a font tag so it renders blue, which means any markup
        // in the name is interpreted as well.
        holder.serviceName.setText(Html.fromHtml("<font color='#333FFF'>" + data.getSerciveName() + "</font>"));

        // limit number of characters in the service description
        if (data.getServiceDesc().length() > 50) {
            holder.serviceDesc.setText(Html.fromHtml(data.getServiceDesc().substring(0, 50) +
                    "<font color='#333FFF'>...Read More</font>"));
        } else {
            holder.serviceDesc.setText(data.getServiceDesc());
        }

        // check whether the departmenta name or state name value is present or not & accordingly
        // populate the display value
        String sateOrDept = "";
        // "NA" (any case) marks a missing value. Dept "Health" with state "NA" gives "Health",
        // both present gives "Health, Assam", and both "NA" leaves an empty underlined label.
        if(!data.getDeptName().equalsIgnoreCase("NA")) {
            sateOrDept = data.getDeptName();
        }
        if(!data.getStateName().equalsIgnoreCase("NA")) {
            if(Utility.isNotEmpty(sateOrDept))
                sateOrDept = sateOrDept + ", " + data.getStateName();
            else
                sateOrDept = data.getStateName();
        }

        holder.stateName.setText(Html.fromHtml("<u>" + sateOrDept + "</u>"));
        // Colours reflect connectivity at bind time only; a row keeps its colours until it is
        // bound again.
        if (!ConnectivityReceiver.isConnected()) {
            holder.cardView.setCardBackgroundColor(Color.GRAY);
            holder.serviceName.setTextColor(Color.WHITE);
            holder.serviceDesc.setTextColor(Color.WHITE);
            holder.stateName.setTextColor(Color.WHITE);
        } else {
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.serviceName.setTextColor(Color.BLACK);
            holder.serviceDesc.setTextColor(Color.BLACK);
            holder.stateName.setTextColor(Color.BLACK);
        }

        holder.stateName.setVisibility(View.VISIBLE);
        // if user clicks on the service name
        holder.serviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Permissions are checked first (asked for on API 23 and above; granted at
                    // install before), then connectivity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utility.checkAllPermission(context)) {
                        // After the request is made the tap does nothing more, so the user has to
                        // tap again once permissions are granted.
                        checkPermission();
                    } else {
                        if (ConnectivityReceiver.isConnected()) {
                            // The null check comes first so a missing flag falls through to the
                            // web view; only the exact value "Y" opens the template dialog.
                            if (data.getPreDefinedTemplateFlag() != null && data.getPreDefinedTemplateFlag().equals("Y")) {
                                predefinedTemplate(data);
                            } else {
                                Intent i = new Intent(context, ApplyServiceWebView.class);
                                i.putExtra("serviceId", data.getServiceId());
                                context.startActivity(i);
                            }
                        } else {
                            Toast.makeText(context, "You are presently offline", Toast.LENGTH_SHORT).show();
                        }
                    }
            }
        });


        // if description contains more than 50 chars, show the full
        // description in a dialog when clicked upon.
        holder.serviceDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.getServiceDesc().length() > 50) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(data.getServiceDesc())
                            .setTitle("Service Description")
                            .setNegativeButton("Close", null)
                            .setCancelable(false);
                    builder.create().show();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return citizenApplicationModelList.size();
    }

    // method to filter the recyclerview data when applicant searches for any text via search bar
    public void filterList(ArrayList<CitizenApplicationModel> citizenApplicationModelList) {
        // Keeps the passed list itself rather than a copy and redraws every row.
        this.citizenApplicationModelList = citizenApplicationModelList;
        notifyDataSetChanged();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission() {
        // The cast requires context to be an Activity; the grant results are delivered to that
        // activity's callback.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follows the order of the requested array: index 0 is storage and index 1 is
        // camera.
        if (requestCode == PERMISSIONS_REQUEST && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //granted
            }

            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //granted
            } else {
                //not granted
            }
        }
    }

    /**
     * Builds a non-cancelable dialog showing the template's document name, a download icon and
     * buttons to proceed or cancel.
     */
    public void predefinedTemplate(CitizenApplicationModel data) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        builder.setCancelable(false);
        builder.setTitle("PreDefined Template");
        View view = inflater.inflate(R.layout.predefined_template_layout, null);
        builder.setView(view);
        TextView docNameView = view.findViewById(R.id.docName);
        final ImageView docAction = view.findViewById(R.id.docAction);

        Object predefinedTempl = data.getPreDefinedTemplate();
        try {
            // The raw template is saved before parsing, so it is stored even if it turns out not
            // to be valid JSON.
            new AuthPreferences(context).setPredefinedTemplDtl(predefinedTempl.toString());
            JSONArray jsonArr = new JSONArray(predefinedTempl.toString());
            // Each entry overwrites the text and tag, so with several entries the last one wins.
            // An empty array leaves the tag null, and a JSONException is only logged, after which
            // the dialog is still shown with whatever was set before it.
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                docNameView.setText(jsonObj.getString("documentName"));
                docAction.setTag(jsonObj.getString("fileName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        docAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No tag when the template gives no file name (or no entry at all): nothing to fetch.
                if (docAction.getTag() == null) {
                    Toast.makeText(context, "Document not found!", Toast.LENGTH_SHORT).show();
                } else if (ConnectivityReceiver.isConnected()) {
                    // The tag holds the template's file name, which is sent to the server as
                    // docName.
                    downloadPredefinedTemplate(docAction.getTag().toString(),data.getServiceId());
                } else {
                    Toast.makeText(context, "You are presently offline. No data found.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Proceeding opens the same web view the non-template path opens, keyed by serviceId.
        builder.setPositiveButton("Proceed to apply", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(context, ApplyServiceWebView.class);
                i.putExtra("serviceId", data.getServiceId());
                context.startActivity(i);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    //  To download predefine doc
    public void downloadPredefinedTemplate(String fileName, final Integer serviceId) {
        final AuthPreferences preferences = new AuthPreferences(context);
        // The endpoint name is appended directly to the stored base URL, so that URL must end with
        // a separator.
        String url = preferences.getBaseUrl() + "downloadPredefinedTemplate";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onResponse(String response) {
                try {
                    if (response != null) {
                        JSONObject jObj = new JSONObject(response);
                        // The response counts as success only when it has a "status" key equal to
                        // "success" in any case; anything else shows "Document not found!".
                        if (jObj.has("status") && jObj.get("status").toString().equalsIgnoreCase("success")) {
                            jObj.get("docName").toString();
                            // A null value, the literal string "null" or an empty string all count
                            // as no document. A missing key makes get throw a JSONException, which
                            // the outer catch turns into "Unable to view Document!".
                            if (jObj.get("data") != null && !jObj.get("data").toString().equalsIgnoreCase("null") && !jObj.get("data").toString().equalsIgnoreCase("")) {
                                // The saved file is named from the response's docName, not from
                                // the name that was requested.
                                writeToSD(jObj.get("docName").toString(), jObj.get("serviceId").toString(), jObj.get("data").toString(),context);
                            } else {
                                Toast.makeText(context, "Document not found!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Document not found!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to view Document!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, "Data not received, Either Server is Down or Request timed out" + "Unable to view Document!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            @NonNull
            protected Map<String, String> getParams() {

                // Values come from the shref assigned at the last bind; a token never saved is
                // read as null.
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("user_token", shref.getString("user_token", null));
                    params.put("device_token", shref.getString("device_token", null));
                    params.put("user", shref.getString("user", null));
                    params.put("docName", fileName);
                    params.put("serviceId", String.valueOf(serviceId));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };
        //Adding request to request queue
        MySingleton.getInstance(context).addToRequestQueue(request);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean writeToSD(String fileName,String serviceId, String encodedByte, Context context) {
        if (isExternalStorageWritable()) {
            // The file is written directly under ServicePlus_Doc. The serviceId argument does not
            // take part in the path.
            File rootfile = new File(Environment.getExternalStorageDirectory(), "ServicePlus_Doc");
            if ((rootfile.exists()) && (rootfile.isDirectory())) {
                if (writeJSToFile(rootfile.getAbsolutePath(), fileName, encodedByte,context)) {
                    return true;
                }
            } else {
                rootfile.mkdir();
                if (writeJSToFile(rootfile.getAbsolutePath(), fileName, encodedByte,context)) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean writeJSToFile(String root, String filename, String encodedByte,Context context) {
        try {
            File file = new File(root, filename);
            // The trailing separator stops a sibling such as ServicePlus_Doc2 from matching the
            // prefix. Example: with root /sdcard/ServicePlus_Doc and filename "../x.pdf", the
            // canonical path /sdcard/x.pdf does not start with /sdcard/ServicePlus_Doc/, so
            // nothing is written and false is returned.
            String rootPath = new File(root).getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(rootPath)) {
                System.err.println("Could not write file " + filename);
                return false;
            }
            // Malformed input throws IllegalArgumentException before the
            // file is opened. The IOException catch below does not handle it, so it reaches the
            // catch in onResponse, which shows "Unable to view Document!".
            byte[] decodedByte = Base64.decode(encodedByte.getBytes(), Base64.DEFAULT);
            // The whole payload is decoded in memory and then copied in 1 KB chunks; an existing
            // file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(file);
            InputStream in = new ByteArrayInputStream(decodedByte);
            byte[] buf = new byte[1024];
            int len;
            try {
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The output stream is closed even when a write fails; that IOException is then
                // caught below and false is returned.
                out.close();
            }
            in.close();
            // The toast shows the path built from root, not the canonical path that was checked.
            String fullPath =  root + File.separator + filename;
            File path = new File(fullPath);
            Toast.makeText(context, "Downloaded Path : " + path, Toast.LENGTH_LONG).show();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Could not write file " + e.getMessage());
        }
        return false;
    }

    // Checks if external storage is available for read and write
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // Returns File path
    public static String getDateFolder(String date) {
        // Makes a subfolder named by date under ServicePlus_Doc. mkdir creates only the last
        // level, so the folder appears only when ServicePlus_Doc already exists, yet the path is
        // returned either way.
        File datefolder = new File(Environment.getExternalStorageDirectory(), "ServicePlus_Doc".concat(File.separator + date));
        if (datefolder.exists() && datefolder.isDirectory()) {
            return datefolder.getAbsolutePath();
        }
        datefolder.mkdir();
        return datefolder.getAbsolutePath();
    }
}
