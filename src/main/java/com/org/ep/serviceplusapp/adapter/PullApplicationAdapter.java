/*
 * Shows a list of applications that can be pulled from the server, colours each row by whether it
 * is already stored, and downloads ("pulls") an application when its row is tapped. A tap on the
 * download icon, reference number or status first checks storage permission, then calls
 * downloadApplication. That method looks the application up in the local database; if it is not
 * there, it posts to the pullApplication endpoint with tokens from SharedPreferences, stores the
 * reply, writes the form-view JSON into the ServicePlus_JS folder under the app files directory,
 * and starts RetrieveFeedTask to fetch the listed JS files. shref and user are set during binding
 * and read later by the click handlers and requests, so a row must be bound before any download
 * runs.
 */
package com.org.ep.serviceplusapp.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.MyApplication;
import com.org.ep.serviceplusapp.utils.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

public class PullApplicationAdapter extends RecyclerView.Adapter<PullApplicationAdapter.MyViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Keyed by application reference number and used only to choose a row's colour. The
     * constructor replaces this empty map with the caller's map.
     */
    private Map<String, PullApplicationModel> pulledAppl = new HashMap<String, PullApplicationModel>();
    /**
     * The constructor points both fields at the same list. filterList later swaps only
     * pullApplicationModelList, so allObjects keeps the list first passed in.
     */
    private List<PullApplicationModel> pullApplicationModelList,allObjects;
    /**
     * Replaced in onCreateViewHolder and again on every bind. downloadApplication shows its own
     * dialog instead.
     */
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    Context context;
    /**
     * Assigned in onBindViewHolder, then read by downloadApplication and RetrieveFeedTask. It
     * stays null until the first row is bound.
     */
    SharedPreferences shref;
    private String user;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    static private final int PERMISSIONS_REQUEST = 100;
    /**
     * Name of the SharedPreferences file that holds the user, the tokens and the
     * download_enclosure flag.
     */
    final String APP_INFO = "serviceplusapp";
    boolean pullStatus;
    /**
     * Holds the views of one pull_list_row so each bind skips the findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView downloadAppl;
        public LinearLayout relativeLayoutCard;
        public TextView appRefNo,pulledStatus;
        public MyViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.card_view);
            downloadAppl = view.findViewById(R.id.download_appl_detail);
            relativeLayoutCard = view.findViewById(R.id.relativeLayoutCard);
            appRefNo = view.findViewById(R.id.appRefNo);
            pulledStatus = view.findViewById(R.id.pulledStatus);
        }
    }

    /**
     * The list and the map are stored by reference, not copied. Changes the caller makes to
     * pulledAppl show on the next bind of a row.
     */
    public PullApplicationAdapter(Context context,List<PullApplicationModel> pullApplicationModelList, CoordinatorLayout coordinatorLayout,Map<String, PullApplicationModel> pulledAppl){
        this.pullApplicationModelList = pullApplicationModelList;
        this.context = context;
        this.coordinatorLayout = coordinatorLayout;
        this.allObjects = pullApplicationModelList;
        this.pulledAppl = pulledAppl;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pull_list_row, parent, false);
        // Configured here, but each bind replaces it with a fresh, unconfigured dialog.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait....");
        progressDialog.setIndeterminate(true);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // position indexes whichever list is current, which is the filtered one after filterList
        // has been called.
        final PullApplicationModel detail = pullApplicationModelList.get(position);
        holder.appRefNo.setText(detail.getApplRefNo());
        holder.pulledStatus.setText(detail.getPullStatus());
        // Green marks a reference number present in pulledAppl, cyan one that is not.
        // downloadApplication turns the card yellow while it works and green once the application
        // is stored.
        if(pulledAppl.containsKey(detail.getApplRefNo())) {
            holder.cardView.setCardBackgroundColor(Color.GREEN);
        }else {
            holder.cardView.setCardBackgroundColor(Color.CYAN);
        }
        // Only a flag of exactly 1 shows the status text and the download icon; any other value
        // hides both. The reference number stays clickable and then shows the FIFO toast.
        if(detail.getEnableTakeActionLinkFlag() != 1){
            holder.pulledStatus.setVisibility(View.GONE);
            holder.downloadAppl.setVisibility(View.GONE);
        }else {
            holder.pulledStatus.setVisibility(View.VISIBLE);
            holder.downloadAppl.setVisibility(View.VISIBLE);
        }
        // Preferences are re-read on every bind. user is a single adapter field, so every row's
        // click handlers use the value from the most recent bind.
        shref = context.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        user = shref.getString("user", "");
         progressDialog = new ProgressDialog(context);

        // The download icon passes false, so the application is stored without opening the action
        // form. The reference number and status listeners below pass true.
        holder.downloadAppl.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // On API 23 and above without storage permission, this only asks for permission
                // and returns. The user must tap again after granting to start the download.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utility.checkExternalPermission(context)){
                    checkPermission();
                }else{
                    if(detail.getEnableTakeActionLinkFlag() == 1) {
                        downloadApplication(holder, position, detail, false);
                    }else {
                        Toast.makeText(context,"FIFO is enabled. Please complete first application.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        holder.appRefNo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utility.checkExternalPermission(context)){
                    checkPermission();
                }else{
                    if(detail.getEnableTakeActionLinkFlag() == 1) {
                        downloadApplication(holder, position, detail, true);
                    }else {
                        Toast.makeText(context,"FIFO is enabled. Please complete first application.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        holder.pulledStatus.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utility.checkExternalPermission(context)){
                    checkPermission();
                }else{
                    if(detail.getEnableTakeActionLinkFlag() == 1) {
                        downloadApplication(holder, position, detail, true);
                    }else {
                        Toast.makeText(context,"FIFO is enabled. Please complete first application.",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Gets the application into the local database and, when actionFormOpenFlag is true, opens it
     * in MainActivity with destination "actionform" and the stored row id. The outcome depends on
     * connectivity, an existing local row, the presence of tokens, and then the server reply
     * delivered asynchronously through Volley.
     */
    private void downloadApplication(final MyViewHolder holder, final int position, final PullApplicationModel detail, final boolean actionFormOpenFlag) {
        // The dialog cannot be cancelled by the user. Each branch below, including the Volley
        // success, failure and error callbacks, calls hide on it.
        final ProgressDialog pDialog = new ProgressDialog(context);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
        if (ConnectivityReceiver.isConnected()) {
            final DatabaseHandler db = new DatabaseHandler(context);
            // Values are wrapped in single quotes before being handed to getApplicationList. The
            // saved_status entry "1,2,5,6@IN" is passed to it unchanged as the status filter.
            final Map< String, String> fieldList = new HashMap<String, String>();
            fieldList.put("appl_ref_no", "'"+detail.getApplRefNo()+"'");
            fieldList.put("current_task", "'"+detail.getCurrTask()+"'");
            fieldList.put("saved_status", "1,2,5,6@IN");
            // A non-empty result means the application is already stored for this reference number
            // and task, so no request is sent.
            final List<PullApplicationModel> savedData = db.getApplicationList(fieldList);
            holder.cardView.setCardBackgroundColor(Color.YELLOW);
            final String refNo = detail.getApplRefNo();
            pullStatus=true;
            String pullUrl = "";
            // Defaults to false when the preference was never set. It is sent to the server and
            // also stored on the model as the string "true" or "false".
            final Boolean downloadEnclFlag = shref.getBoolean("download_enclosure",false);

            if (savedData != null && savedData.size() > 0) {/*Checked in local DB that the selected application is already Pulled or Not.*/
                Toast.makeText(context, refNo + " is already Pulled. ", Toast.LENGTH_SHORT).show();
                holder.cardView.setCardBackgroundColor(Color.GREEN);
                if(actionFormOpenFlag) {
                    // Only the first matching row is opened, even if the query returned several.
                    PullApplicationModel pullObj = savedData.get(0);
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("destination", "actionform");
                    intent.putExtra("user",user);
                    intent.putExtra("id",pullObj.getId());
                    context.startActivity(intent);
                }
                pDialog.hide();
            } else {
                // Runs when Utility.isNotEmpty rejects either the device token or the user token.
                // The user is reset and sent back to login, and context is cast to Activity and
                // finished, so context must be an Activity.
                if (!Utility.isNotEmpty(shref.getString("device_token", null)) || !Utility.isNotEmpty(shref.getString("user_token", null))) {
                    pDialog.hide();
                    db.resetUser();/*Reset the user soft flag to 0*/
                    Toast.makeText(context, "Please Login again to proceed further", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(context, UserLogin.class);
                    context.startActivity(intent);
                    ((Activity)context).finish();
                } else {
                    AuthPreferences authPreferences = new AuthPreferences(context);
                    // Endpoint is the stored base URL followed by "pullApplication".
                    pullUrl = authPreferences.getBaseUrl() + "pullApplication";
                    StringRequest pullApplicationRequest = new StringRequest(Request.Method.POST, pullUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    String pullStatusFromJson = "",pullMessage="",formTemplateDetailFromJson=null;
                                    try {
                                        holder.cardView.setCardBackgroundColor(Color.YELLOW);
                                        JSONObject jsonFinal = new JSONObject(response);
                                        // org.json's get throws when a key is absent, so a reply
                                        // missing pullStatus or formTemplateDetail goes to the
                                        // catch block below and shows a failure toast.
                                        pullStatusFromJson = (jsonFinal.get("pullStatus") == null) ? null : jsonFinal.get("pullStatus").toString();
                                        formTemplateDetailFromJson = (jsonFinal.get("formTemplateDetail") == null) ? null : jsonFinal.get("formTemplateDetail").toString();
                                        final PullApplicationModel pullApplicationModel = new PullApplicationModel();
                                        // A null status or "success" in any letter case counts as
                                        // success. Any other status takes the pullMsg branch.
                                        if (pullStatusFromJson == null || pullStatusFromJson.equalsIgnoreCase("success")) {
                                            // A missing template, an empty string and the literal
                                            // text "null" are all reported as a missing form
                                            // definition.
                                            if (formTemplateDetailFromJson == null || formTemplateDetailFromJson.equals("") || formTemplateDetailFromJson.equalsIgnoreCase("null")) {
                                                Toast.makeText(context, "Failed!! Form Definition not found for: " + refNo, Toast.LENGTH_LONG).show();
                                            } else {
                                                // The reply is parsed a second time so that the
                                                // three view JSON fields can be removed from this
                                                // copy while jsFinal keeps them. The trimmed copy is
                                                // stored as pulledJson; the linked attributes go on
                                                // the model and the two form views go into files.
                                                JSONObject jsonObject = new JSONObject(response);
                                                JSONObject formTemplate = new JSONObject(jsonObject.get("formTemplateDetail").toString());
                                                // An empty template object is reported the same way
                                                // as a missing one.
                                                if (formTemplate.length() > 0) {
                                                    String linkedAttrJson = jsonFinal.get("linkedAttrJson").toString();
                                                    String applFormViewJson = jsonFinal.get("applFormViewJson").toString();
                                                    String prevTaskFormViewJson = jsonFinal.get("prevTaskFormViewJson").toString();
                                                    jsonObject.remove("linkedAttrJson");
                                                    jsonObject.remove("applFormViewJson");
                                                    jsonObject.remove("prevTaskFormViewJson");

                                                    pullApplicationModel.setUserName(user);
                                                    pullApplicationModel.setApplRefNo(detail.getApplRefNo());
                                                    pullApplicationModel.setApplId(detail.getApplId());
                                                    pullApplicationModel.setPulledJson(jsonObject.toString());
                                                    pullApplicationModel.setPulledDate(new Date().toString());
                                                    pullApplicationModel.setSavedStatus("1"); //1 - Pulled Sataus, 2- saved status, 3 - Submitted Status
                                                    pullApplicationModel.setApplRecvDate(detail.getApplRecvDate());
                                                    pullApplicationModel.setServiceName(detail.getServiceName());
                                                    pullApplicationModel.setCurrTask(detail.getCurrTask());
                                                    pullApplicationModel.setLinkedAttrJson(linkedAttrJson);
                                                    // The saved JSON starts as the linked-attribute JSON
                                                    // received from the server.
                                                    pullApplicationModel.setSavedJson(linkedAttrJson);
                                                    pullApplicationModel.setDownEnclFlag(Boolean.toString(downloadEnclFlag));

                                                    // These three keys must be present in the reply, or
                                                    // get throws and the whole pull falls into the outer
                                                    // catch.
                                                    pullApplicationModel.setPrevTaskFlag(jsonFinal.get("prevTaskFlag").toString());
                                                    pullApplicationModel.setApplFormEnclExist(jsonFinal.get("applFormEnclExist").toString());
                                                    pullApplicationModel.setPrevTaskEnclExist(jsonFinal.get("prevTaskFormEnclExist").toString());
                                                    // Stores the saveAction endpoint URL on the model,
                                                    // built from the same base URL as the pull request.
                                                    pullApplicationModel.setActionMethod(new AuthPreferences(context).getBaseUrl() + "saveAction");
                                                    ObjectMapper mapper = new ObjectMapper();
                                                    pullApplicationModel.setApplBasicDetailJson(mapper.writeValueAsString(detail));/*Setting the current Application object detail as JSON*/
                                                    // savedData is the list read before the request was
                                                    // sent, not a fresh query.
                                                    if (savedData != null && savedData.size() > 0) {
                                                        Toast.makeText(context, refNo + " is already Pulled. ", Toast.LENGTH_LONG).show();
                                                        holder.cardView.setCardBackgroundColor(Color.GREEN);
                                                        if(actionFormOpenFlag) {
                                                            PullApplicationModel pullObj = savedData.get(0);
                                                            Intent intent = new Intent(context, MainActivity.class);
                                                            intent.putExtra("destination", "actionform");
                                                            intent.putExtra("user",user);
                                                            intent.putExtra("id",pullObj.getId());
                                                            context.startActivity(intent);
                                                        }
                                                    } else {
                                                        try {
                                                            /*Application form JObject writing into the app's files*/
                                                            String filename = detail.getApplId() + "_applform.txt";
                                                            writeToSD(applFormViewJson, filename);
                                                            pullApplicationModel.setApplFormViewJson(filename);
                                                            /*Prev Task Application form JObject writing into the app's files*/
                                                            String prevTaskFormViewName = detail.getSpdi_from_workflow_level_id() + detail.getSpdi_application_current_process_id() + ".txt";
                                                            writeToSD(prevTaskFormViewJson, prevTaskFormViewName);
                                                            pullApplicationModel.setPrevTaskFormViewJson(prevTaskFormViewName);
                                                            // formTemplate.get throws if jsPath or jsName is
                                                            // missing. The catch then blanks both, even though
                                                            // the form files above may already have been
                                                            // written.
                                                            pullApplicationModel.setJsPath(formTemplate.get("jsPath").toString());
                                                            pullApplicationModel.setJsName(formTemplate.get("jsName").toString());
                                                            /*
                                                                Download the JS files from the server
                                                            */
                                                         RetrieveFeedTask retrive = new RetrieveFeedTask(pullApplicationModel.getJsPath(),pullApplicationModel.getJsName());
                                                         // The task only queues the download requests, so the
                                                         // insert below does not wait for the JS files to
                                                         // arrive.
                                                         retrive.execute();

                                                        } catch (Exception e) {
                                                            pullApplicationModel.setJsPath("");
                                                            pullApplicationModel.setJsName("");
                                                        }
                                                        // After the insert, the same fieldList query is run
                                                        // again to find the new row's id for opening the
                                                        // action form.
                                                        db.insertPulledApplication(pullApplicationModel);
                                                        Toast.makeText(context, "Successfully Application Pulled: " + refNo, Toast.LENGTH_LONG).show();
                                                        holder.cardView.setCardBackgroundColor(Color.GREEN);
                                                        if(actionFormOpenFlag) {
                                                            List<PullApplicationModel> pullPendingObj = db.getApplicationList(fieldList);
                                                            if (pullPendingObj != null && pullPendingObj.size() > 0) {
                                                                PullApplicationModel pullObj = pullPendingObj.get(0);
                                                                Intent intent = new Intent(context, MainActivity.class);
                                                                intent.putExtra("destination", "actionform");
                                                                intent.putExtra("user",user);
                                                                intent.putExtra("id",pullObj.getId());
                                                                context.startActivity(intent);
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    Toast.makeText(context, "Failed!! Form Definition not found for: " + refNo, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        } else {
                                            // The server's pullMsg is shown when
                                            // Utility.isNotEmpty accepts it; otherwise a generic
                                            // failure with the reference number is shown.
                                            pullMessage = (jsonFinal.get("pullMsg") == null) ? null : jsonFinal.get("pullMsg").toString();
                                            if (Utility.isNotEmpty(pullMessage))
                                                Toast.makeText(context, pullMessage, Toast.LENGTH_LONG).show();
                                            else
                                                Toast.makeText(context, "Application Pulled Failed: " + refNo, Toast.LENGTH_LONG).show();
                                            // Matches the text "true" in any letter case.
                                            // logged_flag and pin_attempt are both set to 0 with
                                            // an empty where map before the login screen opens.
                                            // Unlike the missing-token branch, the current
                                            // activity is not finished here.
                                            if(jsonFinal.get("unAuthorizedUserFlag") != null && Utility.isNotEmpty(jsonFinal.get("unAuthorizedUserFlag").toString()) && jsonFinal.get("unAuthorizedUserFlag").toString().equalsIgnoreCase(String.valueOf(true))){
                                                Map<String, String> values = new HashMap<>();
                                                HashMap<String, String> whereClause_user = new HashMap<>();
                                                values.put("logged_flag", "0");/*Update the user status to 0 to reset*/
                                                values.put("pin_attempt", "0");/*Update the pin attempt flag to 0 to reset*/
                                                db.updateUser(values, whereClause_user);
                                                Intent intent = new Intent(context, UserLogin.class);
                                                context.startActivity(intent);
                                            }
                                        }
                                        pDialog.hide();
                                    } catch (Exception e) {
                                        // Covers JSON parsing failures, missing keys and
                                        // serialization errors from ObjectMapper; the exception
                                        // message is appended to the toast.
                                        pullStatus=false;
                                        Toast.makeText(context, "Application Pulled Failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        pDialog.hide();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // When Volley gives a message, it is appended directly after
                                    // the fixed text with no separator.
                                    String errorMessage = "";
                                    if(error.getMessage() != null)
                                        errorMessage = error.getMessage();
                                    error.printStackTrace();
                                    Toast.makeText(context, "Data not received, Either Server is Down or Request timed out"+errorMessage, Toast.LENGTH_LONG).show();
                                    pullStatus=false;
                                    pDialog.hide();
                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            try {
                                params.put("applId", String.valueOf(detail.getApplId()));
                                params.put("currentProcId", String.valueOf(detail.getSpdi_application_current_process_id()));
                                params.put("userSignNo", user);
                                params.put("downloadEnclFlag",Boolean.toString(downloadEnclFlag));
                                params.put("device_token", shref.getString("device_token", null));
                                params.put("user_token", shref.getString("user_token", null));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            return params;
                        }
                    };
                    // Uses the app-wide timeout, allows one retry, and keeps Volley's default
                    // backoff multiplier.
                    pullApplicationRequest.setRetryPolicy(
                            new DefaultRetryPolicy(
                                    ApplicationConstant.REQUEST_TIMEOUT,
                                    1,
                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Queued on the shared request queue. Volley delivers onResponse and
                    // onErrorResponse on the main thread, which is why the callbacks can update
                    // views and show toasts.
                    MySingleton.getInstance(context).addToRequestQueue(pullApplicationRequest);
                }
            }
        } else {
            pDialog.hide();
            // Checks connectivity again and shows a red snackbar only if the device is still
            // offline.
            checkConnection();
        }
    }

    /**
     * Until filterList is called, pullApplicationModelList and allObjects are the same list, so
     * this removal affects both.
     */
    private void removeItem(int position) {
        pullApplicationModelList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which is the filtered one after filterList.
        return pullApplicationModelList.size();
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        // Nothing is shown when the device is connected.
        if (!isConnected) {
            message = "You are Offline!";
            color = Color.RED;
            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            // setTextSize with a single argument uses scaled pixels, so the text is 20sp.
            textView.setTextSize(20);
            snackbar.show();
        }
    }

    /* Writes the content into the ServicePlus_JS folder of the app's own files, which other apps cannot read */
    public static boolean writeToSD(String content, String filename) {
        // Writes only when the external storage state is MEDIA_MOUNTED; in any other state it
        // returns false without writing. The target folder is the app's files directory.
        if (isExternalStorageWritable()) {
            File folder = new File(MyApplication.getInstance().getFilesDir(), "ServicePlus_JS");
            Log.d("PullApplication", "writeToSD");
            // Both branches write into the path from getDateFolder, which creates the folder if
            // needed. The result is true only when writeJSToFile succeeds.
            if (folder.exists() && folder.isDirectory()) {
                Log.d("PullApplication", "IF block");
                if (writeJSToFile(getDateFolder(), filename, content.toString())) {
                    return true;
                }
            } else {
                Log.d("PullApplication", "Else block");
                folder.mkdir();
                if (writeJSToFile(getDateFolder(), filename, content.toString())) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Returns the absolute path of the ServicePlus_JS folder under the app files directory,
     * creating the folder when it is absent. The result of mkdir is not checked.
     */
    public static String getDateFolder() {
        File folder = new File(MyApplication.getInstance().getFilesDir(), "ServicePlus_JS");
        if (folder.exists() && folder.isDirectory()) {
            return folder.getAbsolutePath();
        } else {
            folder.mkdir();
            return folder.getAbsolutePath();
        }
    }

    /**
     * Resolves index_name against folderName and writes js_object to it, replacing any existing
     * file. It returns false when the name resolves outside the folder, such as "../x.txt", or
     * when an IOException occurs.
     */
    public static boolean writeJSToFile(String folderName, String index_name, String js_object) {

        try {

            File file = new File(folderName, index_name);
            if (!isInsideFolder(new File(folderName), file)) {
                System.err.println("Could not write file " + index_name);
                return false;
            }
            FileWriter listWriter = new FileWriter(file);
            BufferedWriter out = new BufferedWriter(listWriter);
            out.write(js_object);
            // Closing the BufferedWriter flushes the buffered text to the file and closes the
            // underlying FileWriter.
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            System.err.println("Could not write file " + e.getMessage());
        }

        return false;

    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The trailing
     * separator stops a sibling such as ".../ServicePlus_JS2/a.txt" from matching the folder
     * ".../ServicePlus_JS".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }
    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED means storage is present with read and write access. Every other state,
        // including read-only, returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    /**
     * The passed list becomes the adapter's list without being copied, and the whole RecyclerView
     * is rebound.
     */
    public void filterList(ArrayList<PullApplicationModel> the_filtered_list) {
        pullApplicationModelList = the_filtered_list;
        //Notify the number of data changes
        notifyDataSetChanged();
    }

    /*=============Request storage and camera permissions==========*/
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission(){
        // Asks for storage and camera permission in a single prompt. context must be an Activity
        // for the cast to work.
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                PERMISSIONS_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST:
                // The results are read but nothing is stored. The next tap checks permission again
                // through Utility.checkExternalPermission.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    }
                    int CAMERA_PERMISSION = grantResults[1];
                }
                break;

            default:
                // other 'case' lines to check for other
                // permissions this app might request.
        }
    }

    /***
     * Background Async task to download the JS files
     * */
    public class RetrieveFeedTask extends AsyncTask<String, Void, String> {

       /**
        * Comma-separated lists paired by position: the i-th path is downloaded and saved under the
        * i-th name.
        */
       private String jsPath,jsName;

        public String getJsPath() {
            return jsPath;
        }

        public void setJsPath(String jsPath) {
            this.jsPath = jsPath;
        }

        public String getJsName() {
            return jsName;
        }

        public void setJsName(String jsName) {
            this.jsName = jsName;
        }

        /**
         * Leaves both fields null, so doInBackground queues nothing unless the setters are called
         * first.
         */
        public RetrieveFeedTask(){

        }
        public RetrieveFeedTask(String jsPath,String JsName){
            this.jsPath = jsPath;
            this.jsName = JsName;
        }
        /**
         * Ignores params. For each path it queues a POST to fileDownload and returns "true" once
         * every request is queued, before any file has arrived.
         */
        @Override
        protected String doInBackground(String... params) {
            try{

                Log.d("Service_plus","JS_PATH****"+this.jsPath);
                if(this.jsPath!=null && this.jsName!=null){
                    // For example, jsPath "a/x.js,b/y.js" with jsName "x.js,y.js" queues two
                    // requests. The reply for "a/x.js" is saved as "x.js" and the reply for
                    // "b/y.js" as "y.js".
                    String[] jspath=this.jsPath.split(",");
                    String[] jsname=this.jsName.split(",");

                    for(int i = 0; i < jspath.length; i++){

                        // Copied into locals so the anonymous request and its listener can capture
                        // the values for this index.
                        String finalFile = jsname[i];
                        String finalUrlName = jspath[i];

                        // A new builder per file keeps each file's content separate.
                        final StringBuilder output = new StringBuilder("");
                        StringRequest versionRequest = new StringRequest(Request.Method.POST, new AuthPreferences(context).getBaseUrl() + "fileDownload",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {

                                            if (response != null) {
                                            output.append(response);
                                            // Saved in the ServicePlus_JS folder under the paired
                                            // name. A name that resolves outside the folder is
                                            // refused by writeJSToFile.
                                            writeToSD(output.toString(), finalFile);

                                            } else {
                                                Log.d("Service_plus","No data found from JSPATH");
                                            }

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }

                                }, new Response.ErrorListener() {
                            // Errors are ignored, so a failed download simply leaves no file.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                try{
                                    params.put("filePath", finalUrlName);
                                    // Read when Volley builds the request body, using the same
                                    // preference keys as the pull request.
                                    params.put("device_token", shref.getString("device_token", null));
                                    params.put("user_token", shref.getString("user_token", null));
                                    params.put("user", shref.getString("user", null));

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                                return params;

                            }
                        };
                        // Queued on the same singleton queue as the pull request. The return value
                        // below does not reflect whether these downloads succeed.
                        MySingleton.getInstance(context).addToRequestQueue(versionRequest);

                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Always "true", including after an exception; onPostExecute ignores the value.
            return String.valueOf(true);
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String file_url) {
        }

    }


}
