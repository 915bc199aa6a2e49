/*
 * Shows one pulled application, found by the id in the fragment arguments, as an HTML page built
 * from its stored submit result, and lets the user edit it, submit it or mark it as submitted. The
 * page loads bundled and downloaded scripts in a WebView and calls back through the bridge methods
 * finalsubmitForm and viewDoc, which pass work to saveAction and the DownloadFile task on the UI
 * thread. saveAction builds a multipart POST from the saved form values, the pulled form template
 * and the stored tokens, and records the outcome as a saved_status in the local database.
 * showDocument fetches one document into a dialog's WebView; it and DownloadFile share the
 * progress dialogs and the preferences held in the fields.
 */
package com.org.ep.serviceplusapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.DocumentEnclosureView;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.MyApplication;
import com.org.ep.serviceplusapp.utils.RestCaller;
import com.org.ep.serviceplusapp.utils.Utility;
import com.org.ep.serviceplusapp.vollypart.AppHelper;
import com.org.ep.serviceplusapp.vollypart.VolleyMultipartRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs the arguments id, user and submitResult before its view is created. Every screen change it
 * makes starts a new MainActivity or UserLogin activity, and the MainActivity intents carry
 * destination, user and id extras.
 */
public class PartialSubmitActionForm extends Fragment {

    Button editBtn;
    String user, submitResult;
    /**
     * Row id of the pulled application. It is the key for every database read and update here and
     * is passed on in each intent to MainActivity.
     */
    int id;
    /**
     * Holds the page built in onCreateView. The submit button runs the page's script through a
     * javascript: URL.
     */
    WebView partialActionForm;
    /**
     * Shown from onCreate and hidden at the end of onCreateView. showDocument's page callbacks and
     * error listener reuse this same dialog for the document WebView.
     */
    ProgressDialog progressDialog;
    /**
     * First covers the page build in onCreateView. Each DownloadFile then replaces it in
     * onPreExecute, and onPostExecute dismisses whichever dialog the field holds at that time.
     */
    ProgressDialog mProgressDialog;
    /**
     * Private preferences holding device_token, user_token and user. saveAction, DownloadFile and
     * showDocument check that both tokens are non-empty before any server call.
     */
    SharedPreferences shref;
    /**
     * A field, not a local, so the Volley callback in showDocument can insert the fetched document
     * into the same builder and reload the page.
     */
    StringBuilder enclContent;

    /**
     * Runs before onCreateView, so the preferences are ready for the view setup and the wait
     * dialog is on screen while the row is read and the page is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        shref = getContext().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait....");
        progressDialog.show();
    }

    /**
     * Reads the arguments, loads the matching row, turns its submit result JSON into one HTML page
     * and wires the three buttons. The arguments Bundle must be set, because its getters are
     * called on it directly.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_partial_submit_action_form, container, false);
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        partialActionForm = view.findViewById(R.id.partial_action_from_web_veiw);
        editBtn = view.findViewById(R.id.edit_button);

        // Covers only the page build. It is hidden right after loadDataWithBaseURL is called, and
        // that call returns before the page has finished loading.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage("Please Wait!");
        mProgressDialog.show();
        //Enable JS in WebView

        WebSettings webSettings = partialActionForm.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        final Button submitBtn = view.findViewById(R.id.partial_submit_button);
        final Button markedSubmitBtn = view.findViewById(R.id.partial_marked_submit_button);
        // Visible by default. Each branch below that shows a final message hides it, so only Mark
        // as Submit remains to finish the application.
        submitBtn.setVisibility(View.VISIBLE);
        final Bundle bundle = this.getArguments();
        // getInt gives 0 when the key is absent, and that value is then used as the id for the
        // lookup and every later update.
        id = bundle.getInt("id");
        user = bundle.getString("user");
        submitResult = bundle.getString("submitResult");

        // Declared final because the Mark as Submit handler reuses this same handler for its
        // update.
        final DatabaseHandler db = new DatabaseHandler(getContext());
        Map<String, String> whereClause = new HashMap<>();
        whereClause.put("id",Integer.toString(id));
        // The map pairs a column with a value. Only the first row of the result is used below.
        List<PullApplicationModel> pullAppList = db.getApplicationList(whereClause);

        // Stays empty when no row is found, and the WebView then loads an empty document.
        StringBuilder pageHtml = new StringBuilder("");

        if (pullAppList!=null && pullAppList.size()>0){

            PullApplicationModel applModel = pullAppList.get(0);

            pageHtml.append("<!doctype html>");
            pageHtml.append("<html>");
            pageHtml.append("<head>");
            pageHtml.append("<meta charset=\"utf-8\">");
            pageHtml.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
            pageHtml.append("<link rel=\"stylesheet\" href=\""+"file:///android_asset/css/jquery-ui.css"+"\">");
            pageHtml.append("<link rel=\"stylesheet\" href=\""+"file:///android_asset/css/bootstrap.min.css"+"\">");
            pageHtml.append("<script type=\"text/javascript\" src=\""+"file:///android_asset/js/jquery-1.12.4.js"+"\"></script>");
            pageHtml.append("<script type=\"text/javascript\" src=\""+"file:///android_asset/js/jquery-ui.js"+"\"></script>");
            pageHtml.append("<script type=\"text/javascript\" src=\""+"file:///android_asset/js/form_validation.js"+"\"></script>");
            pageHtml.append("<script type=\"text/javascript\" src=\""+"file:///android_asset/js/formJS.js"+"\"></script>");
            pageHtml.append("<script type=\"text/javascript\" src=\""+"file:///android_asset/js/form_action.js"+"\"></script>");
            try {
                // jsName is a comma-separated list of file names. Each name becomes one script tag
                // pointing into ServicePlus_JS under the files directory, in list order, after the
                // asset scripts. For example "a.js,b.js" adds <filesDir>/ServicePlus_JS/a.js and
                // then b.js. Names are not trimmed, so a space after a comma stays part of the
                // file name.
                String[] fileListContent = applModel.getJsName().split(",");
                String rootFilePath=MyApplication.getInstance().getFilesDir()+ File.separator +"ServicePlus_JS"+ File.separator;
                for (int i=0;i<fileListContent.length;i++){
                    File jsFile=new File(rootFilePath,fileListContent[i]);
                    pageHtml.append("<script type=\"text/javascript\" src=\"file:///"+jsFile.toString()+"\"></script>");
                }
                pageHtml.append("</head>");
                pageHtml.append("<body>");
                pageHtml.append("<div class=\"container\">");
                // The stored submit result picks one of three layouts: a final message when no
                // next page is needed or a manual document was found, a skip message, or a table
                // of documents to deliver. A JSONException anywhere stops the build at that point,
                // and the closing tags below are still appended.
                JSONObject submitObj = new JSONObject(applModel.getSubmitResultJson());
                String msg = "";
                Boolean manualMsgFound = false;
                // org.json's get throws JSONException for a missing key rather than returning
                // null, so a result without this key ends the page build here. The flag is
                // compared as text, case-insensitive, so both a boolean true and the string "true"
                // match.
                if(submitObj.get("manualOrAttachByWfpDocFound") != null && submitObj.get("manualOrAttachByWfpDocFound").toString().equalsIgnoreCase("true")){
                    msg = (submitObj.get("manualOrAttachByWfpDocFoundMsg") != null) ? submitObj.get("manualOrAttachByWfpDocFoundMsg").toString(): "";
                    manualMsgFound = true;
                }
                // The next page counts as not required only when nextPageRequired is present and
                // exactly the empty string. A found manual document takes this branch either way.
                if((submitObj.get("nextPageRequired")!=null && submitObj.get("nextPageRequired").toString().equals(""))|| manualMsgFound){
                    if(manualMsgFound){
                        pageHtml.append("<div class=\"alert alert-success\" >");
                        pageHtml.append("<strong>"+escapeHtml(msg)+"</strong>");
                        pageHtml.append("</div>");
                    }
                    else {
                        pageHtml.append("<div class=\"alert alert-success\" >");
                        pageHtml.append("<strong>" + "Payment option is not avaibable through Mobile App" + "</strong>");
                        pageHtml.append("</div>");
                    }
                    pageHtml.append("<div class=\"alert alert-info\" >");
                    // The placeholder is replaced with the base URL kept in AuthPreferences, so
                    // the user is told where to log in and continue.
                    pageHtml.append("<strong>"+"Please Login on [PROCEEDURL] and proceed further.".replace("[PROCEEDURL]",new AuthPreferences(getActivity()).getBaseUrl())+"</strong>");
                    pageHtml.append("</div>");
                    pageHtml.append("<div class=\"alert alert-info\" >");
                    pageHtml.append("<strong>"+"Please click on 'Mark as Submit' Button to complete this Application."+"</strong>");
                    pageHtml.append("</div>");
                    Toast.makeText(getContext(), "No further action is Required please click on 'Mark as submit' Button to complete this task!", Toast.LENGTH_LONG).show();
                    submitBtn.setVisibility(View.GONE);

                }else {
                    // Compared case-sensitively with "true". The server's skip message is
                    // HTML-escaped before it goes into the page, as are the other server texts.
                    if (submitObj.get("nextPageSkip") != null && submitObj.get("nextPageSkip").toString().equals("true")) {
                        pageHtml.append("<div class=\"alert alert-success\" >");
                        pageHtml.append("<strong>" + "Payment option is not avaibable through Mobile App" + "</strong>");
                        pageHtml.append("</div>");
                        pageHtml.append("<div class=\"alert alert-info\" >");
                        pageHtml.append("<strong>" + escapeHtml(submitObj.get("nextPageSkipMsg")) + "</strong>");
                        pageHtml.append("</div>");
                        pageHtml.append("<div class=\"alert alert-info\" >");
                        pageHtml.append("<strong>" + "Please click on 'Mark as Submit' Button to complete this Application." + "</strong>");
                        pageHtml.append("</div>");
                        submitBtn.setVisibility(View.GONE);
                    } else if ((submitObj.get("certDetails") != null && Utility.isNotEmpty(submitObj.get("certDetails").toString().trim())) || (submitObj.get("additionalDocs") != null && Utility.isNotEmpty(submitObj.get("additionalDocs").toString().trim()))) {
                        pageHtml.append("<div class=\"panel panel-primary\" >");
                        pageHtml.append("<div class=\"panel-heading\" >Deliver Application</div>");
                        pageHtml.append("<div class=\"panel-body\">");
                        pageHtml.append("<div id=\"dialog\" title=\"Document\"> </div>");
                        pageHtml.append("<table class=\"table\">");
                        pageHtml.append("<tr>");
                        pageHtml.append("<th>Document Name</th>");
                        pageHtml.append("<th>DSC Required</th>");
                        pageHtml.append("<th>View Document</th>");
                        pageHtml.append("</tr>");

                        // The file path is URL-encoded so it can sit inside the single-quoted
                        // JavaScript string of the onclick. For example "a b/c.pdf" becomes
                        // "a+b%2Fc.pdf", and an apostrophe becomes %27, so it cannot end the
                        // string. The bridge's viewDoc decodes it again.
                        if (submitObj.get("certDetails") != null && Utility.isNotEmpty(submitObj.get("certDetails").toString().trim())) {
                            JSONArray attr_list_row = submitObj.getJSONArray("certDetails");
                            for (int l = 0; l < attr_list_row.length(); l++) {
                                JSONObject displayData = new JSONObject(attr_list_row.get(l).toString());
                                String path = displayData.get("filePath").toString();
                                String encodedPath = URLEncoder.encode(path, "UTF-8");
                                pageHtml.append("<tr>");
                                pageHtml.append("<td>" + escapeHtml(displayData.get("certificateName")) + "</td>");
                                pageHtml.append("<td>" + escapeHtml(displayData.get("signatureFieldRequired")) + "</td>");
                                pageHtml.append("<td><a href=\"#\" onclick=\"viewDoc('" + encodedPath + "')\">View</a></td>");
                                pageHtml.append("</tr>");

                            }
                        }

                        // additionalDocs only decides whether these rows are shown. The rows
                        // themselves come from the additionalDocsDetail array, and getJSONArray
                        // throws if that key is missing or is not an array.
                        if (submitObj.get("additionalDocs") != null && Utility.isNotEmpty(submitObj.get("additionalDocs").toString().trim())) {
                            JSONArray attr_list_row = submitObj.getJSONArray("additionalDocsDetail");
                            for (int l = 0; l < attr_list_row.length(); l++) {
                                JSONObject displayData = new JSONObject(attr_list_row.get(l).toString());
                                String path = displayData.get("filePath").toString();
                                String encodedPath = URLEncoder.encode(path, "UTF-8");
                                pageHtml.append("<tr>");
                                pageHtml.append("<td>" + escapeHtml(displayData.get("additionalDocName")) + "</td>");
                                pageHtml.append("<td>" + escapeHtml(displayData.get("signatureFieldRequired")) + "</td>");
                                pageHtml.append("<td><a href=\"#\" onclick=\"viewDoc('" + encodedPath + "')\">View</a></td>");
                                pageHtml.append("</tr>");
                            }
                        }
                        pageHtml.append("</table>");
                        pageHtml.append("</div>");
                        pageHtml.append("</div>");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            pageHtml.append("</div>");
            pageHtml.append("</body>");
            pageHtml.append("</html>");
        }

        // Enable or allow JS to open windows
        partialActionForm.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //Add the JS interface to bridge between Java and JS
        partialActionForm.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()),
                "Android");
        //Load HTML page for partial submission to the WebView
        partialActionForm.loadDataWithBaseURL("file:///android_asset", pageHtml.toString(), "text/html", "UTF-8", null);
        mProgressDialog.hide();


        // Starts a new MainActivity that the destination extra routes to the action form for the
        // same id, with source set to edit.
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("destination", "actionform");
                intent.putExtra("user", user);
                intent.putExtra("id", id);
                intent.putExtra("source", "edit");
                startActivity(intent);
            }
        });

        // Asks for confirmation first. On OK the page's own finalsubmitForm script runs and
        // decides what to pass back through the bridge.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Submit Application");
                builder.setMessage("Are You Sure? You want to submit application.");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        //Runs the page's finalsubmitForm(), which calls back into WebViewJavaScriptInterface
                        partialActionForm.loadUrl("javascript:finalsubmitForm()");
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getContext(), "You selected CANCEL", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
            }
        });

        // Marks the application done locally without any server call: saved_status 4 and the
        // current time, then back to the pulled application list. If the update throws, a toast
        // shows its message and the screen stays open.
        markedSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Marked As Submit");
                builder.setMessage("Are You Sure? You want to Marked as submit application.");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            //update status to Marked as Submited
                            Map<String, String> updateFields = new HashMap<>();

                            updateFields.put("saved_status", "4");
                            // Stored as Date.toString text in the device's default time zone, the
                            // same form saveAction uses.
                            updateFields.put("saved_date", new Date().toString());


                            Map<String, String> conditioFields = new HashMap<>();
                            conditioFields.put("id", String.valueOf(id));

                            db.updatePulledApplication(updateFields, conditioFields);

                            Toast.makeText(getContext(), "Application successfully marked as Submited = " + user, Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.putExtra("destination", "pulledapplication");
                            intent.putExtra("user", user);
                            intent.putExtra("id", id);
                            startActivity(intent);

                        } catch (Exception e) {

                            Toast.makeText(getContext(), "Unable to Mark Application as submited:" + e.getMessage(), Toast.LENGTH_SHORT).show();

                        }

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(getContext(), "You selected CANCEL", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
            }
        });
        // Hides the wait dialog from onCreate. It is called right after the load call, so the page
        // may still be loading at this point.
        progressDialog.hide();
        return view;
    }

    /**
     * Exposed to the page's script under the name Android. Only methods annotated with
     * JavascriptInterface can be called from the page. Being an inner class, it reaches the
     * fragment's fields and getActivity.
     */
    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface(Context context){
            this.context = context;
        }

        /**
         * data is the form JSON as the page serialises it. It is sent unchanged as the savedJson
         * parameter of the POST. getActivity returns null once the fragment is detached, and this
         * call then throws.
         */
        @JavascriptInterface
        public void finalsubmitForm(final String data){

//            Save and submit data for Pull Application

            Log.i("finalSubmitFormJson",data);
            // The page calls on its bridge thread; the dialog and the request start on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveAction(data);
                }
            });

        }

        /**
         * Receives the URL-encoded path from a table row's View link. It starts a download when
         * connected and otherwise only shows a toast.
         */
        @JavascriptInterface
        public void viewDoc(String val){

            try {
                // Reverses the URLEncoder step from the table build, so "+" becomes a space again
                // and "%2F" becomes a slash.
                String decodedData = URLDecoder.decode(val, "UTF-8");
                Log.i("viewDoc Data", decodedData);

                if (ConnectivityReceiver.isConnected()){

                    // Started on the UI thread, where the task's onPreExecute shows its dialog.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new DownloadFile(decodedData).execute();
                        }
                    });

                }else {

                    Toast.makeText(getContext(), "You are Offline!", Toast.LENGTH_SHORT).show();
                }


            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * String.valueOf turns null into the text "null", and JSONObject.NULL prints the same way, so
     * absent values show as that word. htmlEncode replaces <, >, &, quotes and apostrophes with
     * entities.
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * Called on the UI thread from the bridge. Loads the row, maps each template attribute to its
     * two input types, then posts the form to partialSaveAction when online with tokens. Offline
     * it only stores saved_status 5. The update and condition maps are filled before the request,
     * so every callback writes the same fields and condition.
     */
    private void saveAction(String data){
        DatabaseHandler db;
        List<PullApplicationModel> pulledList;
        Map<String, String> updateFields = new HashMap<>();
        Map<String, String> conditioFields = new HashMap<>();
        Context context = getContext();
        db = new DatabaseHandler(context);
        //Save Action data
        updateFields.clear();
        conditioFields.clear();

        final ProgressDialog loading = new ProgressDialog(getContext());
        loading.setMessage("Please wait, data is loading...");
        // Cannot be cancelled by the user. Each exit path below, including both Volley listeners
        // and the final catch, hides it.
        loading.setCancelable(false);
        loading.show();

        //Get Selected Application Json Content from storage
        updateFields.put("id",String.valueOf(id));
        // updateFields serves first as the where clause for this lookup and is then cleared to
        // hold the update values.
        pulledList = db.getApplicationList(updateFields);

        // Appended to the base URL with no separator added, both for the request and for the
        // action_method column. The row therefore records the endpoint it was sent to.
        final String submitAction="partialSaveAction";
        //Reset values for Database Update
        updateFields.clear();
        //put value for field to update in database

        updateFields.put("saved_status","5");
        updateFields.put("saved_date",new Date().toString());
        updateFields.put("action_method",new AuthPreferences(getActivity()).getBaseUrl()+submitAction);

        //put condition for form data to update
        conditioFields.put("id",String.valueOf(id));

        try {

            if(pulledList!=null && pulledList.size()>0) {

                PullApplicationModel applModel = pulledList.get(0);

                //Submit Action data
                ObjectMapper objectMapper = new ObjectMapper();
                // The values come from the row's stored savedJson, not from the data string the
                // page just passed. Jackson maps JSON objects to Maps and arrays to Lists, and
                // getArrayParams relies on that when it casts enclosure values.
                final Map<String, Object> actionFormAttrValueMap = objectMapper.readValue(applModel.getSavedJson(), new TypeReference<Map<String, Object>>(){});
                // Maps attribute_id to {attribute_input_type, html_type}. The three param builders
                // send only saved keys found here, so a saved value whose key is not a template
                // attribute is dropped.
                final Map<String, String[]> attrInputTypeMapping=new HashMap<>();

                //Get Attr Input Type
                String pulledJson = applModel.getPulledJson();
                JSONObject pulledJsonObject = new JSONObject(pulledJson);
                // formTemplateDetail is read as a string and parsed again. formDetailJson is also
                // kept for the templId parameter.
                String formDetails = pulledJsonObject.getString("formTemplateDetail");
                JSONObject formDetailJson=new JSONObject(formDetails);
                JSONArray sectionList = formDetailJson.getJSONArray("sectionList");
                for (int p = 0; p < sectionList.length(); p++) {
                    JSONObject section = new JSONObject(sectionList.get(p).toString());
                    JSONArray attr_list_row = section.getJSONArray("attr_list");
                    for (int j = 0; j < attr_list_row.length(); j++) {
                        JSONObject rec = new JSONObject(attr_list_row.get(j).toString());
                        JSONObject attr = new JSONObject(rec.get("attr").toString());
                        String attributesType[]=new String[2];
                        //0=attribute_input_type, Ex:enclosures
                        attributesType[0]=attr.get("attribute_input_type").toString();
                        //1=html_type, Ex:fileupload,image
                        attributesType[1]=attr.get("html_type").toString();
                        // An attribute id that appears again in a later section replaces the
                        // earlier entry.
                        attrInputTypeMapping.put(attr.get("attribute_id").toString(), attributesType);
                    }
                }

                if(ConnectivityReceiver.isConnected()) {

                    // Both tokens must be non-empty. Otherwise the local user is reset and the
                    // login screen opens, and the application row is not updated.
                    if(Utility.isNotEmpty(shref.getString("device_token",null))&&Utility.isNotEmpty(shref.getString("user_token",null))) {

                        final String url = new AuthPreferences(getActivity()).getBaseUrl() + submitAction;

                        // A 2xx answer counts as saved only when savedStatus is "success",
                        // case-insensitive, and then status 3 is written. Any other answer writes
                        // status 5. In both cases the screen returns to the list and shows the
                        // server's savedMessage.
                        Response.Listener successListener = new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {

                                loading.hide();
                                String resultResponse = new String(response.data);

                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.putExtra("destination", "pulledapplication");
                                intent.putExtra("user", user);
                                intent.putExtra("id", id);

                                try {

                                    JSONObject actionJson = new JSONObject(resultResponse);

                                    // A missing savedStatus or savedMessage throws JSONException.
                                    // That lands in the catch below, which also writes status 5
                                    // and returns to the list.
                                    if(actionJson!=null && actionJson.get("savedStatus") != null && actionJson.get("savedStatus").toString().equalsIgnoreCase("success")){

                                        // Overwrites status 5 in the shared map. The saved date
                                        // and action method written with it are the ones set
                                        // before the request.
                                        updateFields.put("saved_status", "3");
                                        db.updatePulledApplication(updateFields, conditioFields);
                                        startActivity(intent);
                                        Toast.makeText(getContext(), actionJson.get("savedMessage").toString(), Toast.LENGTH_SHORT).show();

                                    }else {

                                        Log.i("Unexpected", actionJson.toString());
                                        //Set values to databes update status to Reday To Save=5
                                        db.updatePulledApplication(updateFields, conditioFields);
                                        //Move to Pull Application Screen User can Sync data Later
                                        startActivity(intent);
                                        Toast.makeText(getContext(), actionJson.get("savedMessage").toString(), Toast.LENGTH_SHORT).show();

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    //Set values to databes update status to Reday To Save=5
                                    db.updatePulledApplication(updateFields, conditioFields);

                                    //Move to Pull Application Screen User can Sync data Later
                                    startActivity(intent);
                                    Toast.makeText(getContext(),"Unable to Submit data! Data saved as draft mode.", Toast.LENGTH_LONG).show();

                                }
                            }
                        };

                        // Writes status 5 before looking at the error, then picks a message. With
                        // no HTTP response the error class chooses the text. Otherwise the body's
                        // message is joined with a hint for the status code. For example a 401
                        // whose body has message "Token expired" shows "Token expired Please login
                        // again". Codes other than 404, 401, 400 and 500 keep "Unknown error".
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                loading.hide();
                                db.updatePulledApplication(updateFields, conditioFields);

                                String errorMessage = "Unknown error";
                                if (error.networkResponse == null) {
                                    // Exact class comparisons, so a subclass of either error keeps
                                    // "Unknown error".
                                    if (error.getClass().equals(NoConnectionError.class)) {
                                        errorMessage = "Failed to connect server";
                                    }else if (error.getClass().equals(TimeoutError.class)) {
                                        errorMessage = "Request timeout";
                                    }

                                } else {
                                    String result = new String(error.networkResponse.data);
                                    try {

                                        // A body that is not JSON, or that lacks status or
                                        // message, throws before the status code is checked. The
                                        // message then stays "Unknown error", even for a known
                                        // code.
                                        JSONObject response = new JSONObject(result);
                                        String status = response.getString("status");
                                        String message = response.getString("message");

                                        Log.e("Error Status", status);
                                        Log.e("Error Message", message);

                                        if (error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                            errorMessage = "Resource not found";
                                        } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                            errorMessage = message + " Please login again";
                                        } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                            errorMessage = message + " Check your inputs";
                                        } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                            errorMessage = message + " Something is getting wrong";
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        db.updatePulledApplication(updateFields, conditioFields);
                                    }
                                }
                                Log.i("Error", errorMessage);
                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                error.printStackTrace();
                            }

                        };

                        // The three overrides supply the plain fields, the repeated enclosure
                        // fields and the files of the multipart body. They run when Volley builds
                        // the body, after saveAction has returned, so they only use the final
                        // values captured here.
                        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, url, successListener, errorListener) {

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                try {

                                    for (Map.Entry<String, Object> entry : actionFormAttrValueMap.entrySet()) {

                                        if (attrInputTypeMapping.containsKey(entry.getKey())) {

                                            String[] inputTypes = attrInputTypeMapping.get(entry.getKey());

                                            // Plain fields are every attribute that is not a file
                                            // upload, image or enclosure, sent as its value's
                                            // string form. A fileupload value holds two parts
                                            // joined by "-_-". Only the text after the separator
                                            // is sent, under key_additionalDoc, and the file named
                                            // before it goes through getByteData. For
                                            // "a.jpg-_-Proof" the field is key_additionalDoc =
                                            // "Proof". Image values are sent only as files.
                                            if (!(inputTypes[1].equalsIgnoreCase("fileupload") || inputTypes[1].equalsIgnoreCase("image") || inputTypes[0].equalsIgnoreCase("enclosures") || inputTypes[0].equalsIgnoreCase("additionalEnclosure"))) {
                                                params.put(entry.getKey(), entry.getValue().toString());
                                            }
                                            else if (inputTypes[1].equalsIgnoreCase("fileupload")) {

                                                String fupload = entry.getValue().toString();
                                                String filePath[] = fupload.split("-_-");
                                                if (filePath.length > 1) {
                                                    String f = filePath[1];
                                                    params.put(entry.getKey() + "_additionalDoc", f);
                                                }
                                            }
                                        }
                                    }

                                    //Default Form Params
                                    JSONObject basicDetailJson = new JSONObject(applModel.getApplBasicDetailJson());

                                    String userId = basicDetailJson.get("userId").toString();
                                    params.put("userName", applModel.getUserName());
                                    params.put("userId", userId);

                                    //For Form Action API Parameter
                                    params.put("basicDetailJson", applModel.getApplBasicDetailJson());
                                    params.put("pulledJson", applModel.getPulledJson());
                                    params.put("savedJson",data);

                                    params.put("applRefNo", applModel.getApplRefNo());
                                    params.put("spdiApplId", String.valueOf(applModel.getApplId()));
                                    params.put("spdiServiceId_txt", basicDetailJson.get("serviceId").toString());
                                    params.put("spdiApplCurrentProcessId", basicDetailJson.get("spdi_application_current_process_id").toString());
                                    params.put("taskId", basicDetailJson.get("spdi_next_workflow_level_id").toString());
                                    params.put("citizenName", basicDetailJson.get("citizenName").toString());
                                    params.put("citizenId", basicDetailJson.get("citizenId").toString());
                                    params.put("templtID", formDetailJson.get("templId").toString());
                                    // Read from the preferences again when the body is built, not
                                    // when saveAction checked them.
                                    params.put("device_token",shref.getString("device_token",null));
                                    params.put("user_token",shref.getString("user_token",null));

                                } catch (JSONException e) {

                                    e.printStackTrace();

                                }
                                return params;
                            }

                            @Override
                            protected Map<String, String[]> getArrayParams() {
                                // Enclosure values are lists of maps. Their entries are merged by
                                // key across all enclosures, so each key gets an array with one
                                // value per map that has it, in list order. For example the
                                // enclosures {docName:"a"} and {docName:"b"} give docName -> ["a",
                                // "b"]. Any failure stops the merge, and the keys merged so far
                                // are returned.
                                Map<String, String[]> params = new HashMap<>();
                                try {

                                    for (Map.Entry<String, Object> entry : actionFormAttrValueMap.entrySet()) {
                                        if (attrInputTypeMapping.containsKey(entry.getKey())) {

                                            String[] inputTypes = attrInputTypeMapping.get(entry.getKey());
                                            if (!(inputTypes[1].equalsIgnoreCase("fileupload") || inputTypes[1].equalsIgnoreCase("image")) && (inputTypes[0].equalsIgnoreCase("enclosures") || inputTypes[0].equalsIgnoreCase("additionalEnclosure"))){

                                                List<Map<String,String>> encl = (List<Map<String, String>>) entry.getValue();
                                                for (Map<String, String> enclData:encl) {
                                                    for (Map.Entry<String,String> enclDataEntry: enclData.entrySet()){
                                                        String[] strArr=new String[1];
                                                        strArr[0]=enclDataEntry.getValue().toString();
                                                        // Arrays are fixed in size, so a repeated key copies
                                                        // the old array into one that is a slot longer and
                                                        // puts the new value last.
                                                        if (params.containsKey(enclDataEntry.getKey())){
                                                            String[] oldVal=params.get(enclDataEntry.getKey());
                                                            String[] newVal=new String[oldVal.length+1];
                                                            for (int i=0;i<oldVal.length;i++){
                                                                newVal[i]=oldVal[i];
                                                            }
                                                            newVal[oldVal.length]=enclDataEntry.getValue().toString();
                                                            params.put(enclDataEntry.getKey(),newVal);
                                                        }else {
                                                            params.put(enclDataEntry.getKey(),strArr);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                return params;
                            }

                            @Override
                            protected Map<String, DataPart> getByteData() {
                                // Each fileupload or image attribute whose file exists becomes one
                                // part under its attribute id. Every part is named file_cover.jpg
                                // with type image/jpeg, whatever the file holds. A missing file is
                                // skipped without notice.
                                Map<String, DataPart> params = new HashMap<>();
                                DataPart dataPart;
                                for (Map.Entry<String, Object> entry : actionFormAttrValueMap.entrySet()) {
                                    if (attrInputTypeMapping.containsKey(entry.getKey())) {
                                        String[] inputTypes = attrInputTypeMapping.get(entry.getKey());

                                        if (inputTypes[1].trim().equalsIgnoreCase("fileupload") || inputTypes[1].trim().equalsIgnoreCase("image")) {
                                            String f = entry.getValue().toString();
                                            if (inputTypes[1].equalsIgnoreCase("fileupload")) {
                                                String[] filePath = entry.getValue().toString().split("-_-");
                                                f = filePath[0];
                                            }

                                            if (AppHelper.isFileExist(f)) {
                                                dataPart = new DataPart("file_cover.jpg", AppHelper.getFileDataFromMemory(getContext(), f), "image/jpeg");
                                                params.put(entry.getKey(), dataPart);
                                            }

                                        }
                                    }
                                }
                                return params;
                            }
                        };

                        // A 10 second timeout with Volley's default retry count and backoff
                        // multiplier. A timed-out attempt is sent again with the same body.
                        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        //adding the request to volley
                        MySingleton.getInstance(getContext()).addToRequestQueue(volleyMultipartRequest);

                    }else {

                        loading.hide();

                        // Clears the local user before going to login. Finishing the activity
                        // removes the current screen.
                        db.resetUser();
                        Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getContext(), UserLogin.class));
                        getActivity().finish();

                    }

                }else {
                    // Offline, the row keeps its data and gets status 5, and the screen stays
                    // where it is.
                    loading.hide();

                    //Set values to databes update status to Reday To Save=5
                    db.updatePulledApplication(updateFields, conditioFields);

                    Toast.makeText(getContext(), "You are Offline! Data saved as draft mode.", Toast.LENGTH_SHORT).show();

                }
            }else {
                loading.hide();
                Toast.makeText(getContext(), "No Record Found!", Toast.LENGTH_SHORT).show();

            }
        }catch (Exception e){

            // Any parse failure above, such as bad savedJson or template JSON, still writes status
            // 5 and returns to the pulled application list, with the exception message added to
            // the toast.
            loading.hide();

            //Set values to databes update status to Reday To Save=5
            db.updatePulledApplication(updateFields, conditioFields);

            Toast.makeText(getContext(), "Unable to Submit data! Data saved as Ready to Submit mode." + e.getMessage(), Toast.LENGTH_SHORT).show();

            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("destination", "pulledapplication");
            intent.putExtra("user", user);
            intent.putExtra("id", id);
            startActivity(intent);

        }

    }

    /**
     * Fetches one document by its server path and writes it under ServicePlus_Doc in external
     * storage, using the first free file name. It then opens DocumentEnclosureView with the raw
     * response. status is cleared by the logout branch or by any exception, and it decides the
     * final toast.
     */
    public class DownloadFile extends AsyncTask<String, Integer, String> {
        boolean status=true;
        String docPath;
        String docUrl;
        String docName;
         public DownloadFile() {}
        public DownloadFile(String docPath){
            this.docPath=docPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the fragment's shared dialog field. Its progress is never set in the shown
            // code, so it shows only its message.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setMessage("Downloading, Please Wait!");
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs on the task's background thread. With either token missing, status becomes
                // false, the user is reset and the login screen opens.
                if(Utility.isNotEmpty(shref.getString("device_token",null))&&Utility.isNotEmpty(shref.getString("user_token",null))) {

                    docUrl = new AuthPreferences(getActivity()).getBaseUrl()+"viewDocumentByPath";
                    Map<String, String> docParams = new HashMap<>();
                    docParams.put("docPath", docPath);
                    docParams.put("device_token",shref.getString("device_token",null));
                    docParams.put("user_token",shref.getString("user_token",null));
                    docParams.put("user",shref.getString("user",null));

                    // Defaults to cert.pdf. A path with ".pdf" nowhere in it is saved as
                    // additionalDoc.jpg instead.
                    docName = "cert.pdf";

                    File SDCardRoot = new File(Environment.getExternalStorageDirectory(),"ServicePlus_Doc");
                    if(SDCardRoot.exists() && SDCardRoot.isDirectory()){
                    Log.d("File Creation","ELSE block: created");
                        }else {
                    Log.d("File Creation","IF block: not created");
                        // mkdir creates only this one directory. Its result is not checked, and a
                        // failure surfaces when the file is written.
                        SDCardRoot.mkdir();
                    }

                    String docResponse = RestCaller.post(docUrl, docParams);
                    // The answer must be JSON with a base64 document field. Anything else throws
                    // and ends as a failed download.
                    JSONObject jsonObject = new JSONObject(docResponse);

                    if(!docPath.contains(".pdf")){
                        docName = "additionalDoc.jpg";
                    }

                    File docFile = new File(Environment.getExternalStorageDirectory()+"/ServicePlus_Doc",docName);

                    // Pick the first numbered name that is not taken yet
                    int count = 1;
                    // With cert.pdf and cert(1).pdf already present, the loop tries cert(1).pdf
                    // and then settles on cert(2).pdf. Paths without .pdf follow the same pattern
                    // with additionalDoc(n).jpg.
                    while (docFile.exists()){

                        docName = String.format("cert(%d).pdf",count);

                        if(!docPath.contains(".pdf")){
                            docName = String.format("additionalDoc(%d).jpg",count);
                        }

                        docFile = new File(Environment.getExternalStorageDirectory()+"/ServicePlus_Doc",docName);

                        count = count + 1;
                    }

                    // Base64.DEFAULT accepts line breaks in the input. Malformed base64 throws
                    // IllegalArgumentException, which the catch below counts as a failed download.
                    byte[] strToByte=android.util.Base64.decode(jsonObject.get("document").toString(), android.util.Base64.DEFAULT);
                    FileOutputStream fileOutputStream=new FileOutputStream(docFile);
                    fileOutputStream.write(strToByte,0,strToByte.length);
                    fileOutputStream.close();


                    // The viewer gets the whole JSON response as doc and the server path as
                    // docPath, not the path of the file just saved.
                    Intent intent = new Intent(getContext(), DocumentEnclosureView.class);
                    intent.putExtra("callingSource", "certificate");
                    intent.putExtra("docPath", docPath);
                    intent.putExtra("doc", docResponse);
                    startActivity(intent);
                }else {

                    status=false;

                    new DatabaseHandler(getContext()).resetUser();

                    Intent in = new Intent(getContext(), UserLogin.class);
                    startActivity(in);
                    getActivity().finish();
                }

            } catch (Exception e) {
                status=false;
                e.printStackTrace();
            }
            return String.valueOf(status);

        }

        @Override
        protected void onPostExecute(String result) {
            // Reads the status field directly. The string returned from doInBackground carries the
            // same value.
            if(status){
                Toast.makeText(getContext(), "File Downloaded Successfully in 'ServicePlus_Doc/"+docName+"'", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getContext(), "File Download Failed!", Toast.LENGTH_SHORT).show();

            }
            mProgressDialog.dismiss();

        }
    }

    /**
     * Builds a dialog holding a new WebView and requests the document for the given path. The path
     * must be URL-encoded, because it is decoded before it is sent. Offline, only a toast is
     * shown.
     */
    public void showDocument(String docPath){

        if (ConnectivityReceiver.isConnected()){

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
            builder.setTitle("Application Document");
            enclContent = new StringBuilder("");
            final WebView wv = new WebView(getContext());
            //To show in view document
            try {
                // Declared inside the try, so the request's getParams uses this decoded path.
                String path = URLDecoder.decode(docPath, "UTF-8");
                enclContent.append("<!doctype html>");
                enclContent.append("<html>");
                enclContent.append("<head>");
                enclContent.append("<meta charset=\"utf-8\">");
                enclContent.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
                enclContent.append("<link rel=\"stylesheet\" href=\"" + "file:///android_asset/css/jquery-ui.css" + "\">");
                enclContent.append("<link rel=\"stylesheet\" href=\"" + "file:///android_asset/css/bootstrap.min.css" + "\">");
                enclContent.append("<link rel=\"stylesheet\" href=\"" + "file:///android_asset/css/formCss.css" + "\">");
                enclContent.append("<script type=\"text/javascript\" src=\"" + "file:///android_asset/js/jquery-1.12.4.js" + "\"></script>");
                enclContent.append("<script type=\"text/javascript\" src=\"" + "file:///android_asset/js/jquery-ui.js" + "\"></script>");
                enclContent.append("<script type=\"text/javascript\" src=\"" + "file:///android_asset/js/pdf.js" + "\"></script>");
                enclContent.append("<script type=\"text/javascript\" src=\"" + "file:///android_asset/js/formJS.js" + "\"></script>");
                enclContent.append("</head>");
                enclContent.append("<body>");
                enclContent.append("<div class=\"container\">");


                enclContent.append("<div class=\"panel panel-primary\" style=\"border:0\">");
                enclContent.append("<div class=\"panel-body\">");
                // Without both tokens the user is reset and sent to login, and the dialog is still
                // built with an empty panel.
                if (Utility.isNotEmpty(shref.getString("device_token", null)) && Utility.isNotEmpty(shref.getString("user_token", null))) {

                    // The answer comes after the page is built and loaded: it goes in here, and the page is loaded again.
                    final int documentPlace = enclContent.length();
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, new AuthPreferences(getActivity()).getBaseUrl() + "viewDocumentByPath",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    if (response != null) {

                                        try {

                                            JSONObject jsonObject = new JSONObject(response);
                                            // The insert works because everything appended later
                                            // goes after documentPlace. The document is always
                                            // shown as a base64 JPEG data URL at 200 by 200
                                            // pixels.
                                            enclContent.insert(documentPlace, "<div class=\"text-center\"><img  class=\"encl\" src=\"data:image/jpg;base64, " + escapeHtml(jsonObject.get("document")) + "\" alt=\"\" width=\"200\" height=\"200\"><br/> Document</div>");
                                            wv.loadDataWithBaseURL("file:///android_asset", enclContent.toString(), "text/html", "UTF-8", null);


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        enclContent.insert(documentPlace, "<div><font color=\"red\">Document Not Found!!</font></div>");
                                        wv.loadDataWithBaseURL("file:///android_asset", enclContent.toString(), "text/html", "UTF-8", null);
                                    }
                                }

                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                                    // This is the fragment's shared progressDialog, the same one
                                    // the WebView client shows on each page start.
                                    progressDialog.hide();


                                }

                            }
                    ) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            try {

                                params.put("docPath", path);
                                params.put("device_token", shref.getString("device_token", null));
                                params.put("user_token", shref.getString("user_token", null));
                                params.put("user", shref.getString("user", null));


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return params;
                        }
                    };

                    MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);

                } else {
                    progressDialog.hide();
                    new DatabaseHandler(getContext()).resetUser();
                    Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getContext(), UserLogin.class));
                    getActivity().finish();
                }
                // Appended at once, before any answer arrives, which is why the answer is inserted
                // at a saved offset rather than appended.
                enclContent.append("</div>");
                enclContent.append("</div>");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Appended even after an exception, so the page is always closed.
            enclContent.append("</div>");
            enclContent.append("</body>");
            enclContent.append("</html>");

            WebSettings webSettings = wv.getSettings();
            //Enable JS in WebView
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowFileAccess(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // The load is posted to the WebView's queue, so it runs after this method has built
            // the page, set the client and shown the dialog.
            wv.post(new Runnable() {
                @Override
                public void run() {
                    wv.loadDataWithBaseURL("file:///android_asset", enclContent.toString(), "text/html", "UTF-8", null);
                }
            });
            // Set before the posted load runs, so the first load and the reload after the answer
            // both reach onPageStarted and onPageFinished.
            wv.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Each load, including the reload after the document arrives, shows the shared
                    // dialog and then dismisses it when the page finishes.
                    progressDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                    super.onReceivedError(view, request, error);

                    // Reports each failed resource with a toast and also an alert dialog holding
                    // the error's text.
                    Toast.makeText(getContext(), "Oh no! " + error, Toast.LENGTH_SHORT).show();

                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getContext()).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage(error.toString());
                    alertDialog.show();

                }
            });

            builder.setView(wv);
            // Only dismisses the dialog. The WebView is then no longer shown.
            builder.setNegativeButton("Close",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();


        }else {

            Toast.makeText(getContext(), "You are Offline!", Toast.LENGTH_SHORT).show();
        }




    }
}
