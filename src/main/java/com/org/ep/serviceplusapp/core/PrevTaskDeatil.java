/*
 * Shows the previous workflow task of one locally stored application as generated HTML in a
 * WebView, and on request replaces it with a server-fetched list of all earlier tasks. onCreate
 * looks up the application row by the "id" intent extra, builds the page with
 * generatePreviousTaskViewForm and loads it against the asset base URL. The button posts to
 * getAllPreviousTaskDetail and renders the reply through getAllPreviousTaskDetailContent, which
 * calls getAllPreviousTaskView and so generatePreviousTaskViewForm for each task. Links in both
 * pages call into WebViewJavaScriptInterface, registered as "Android", which re-reads the same row
 * and opens DocumentEnclosureView. The fields id, appId, pDialog and from_view are shared by these
 * paths, and the progress dialog closes when CustomBrowser sees a page finish or when a failure
 * branch dismisses it.
 */
package com.org.ep.serviceplusapp.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrevTaskDeatil extends AppCompatActivity {

    /**
     * The single WebView that both generated pages are loaded into; its CustomBrowser client
     * blocks navigation and dismisses pDialog after each load.
     */
    WebView from_view;
    /**
     * Shown while the all-tasks request runs. Once shown, each exit path either dismisses it
     * directly or loads a page so that CustomBrowser.onPageFinished dismisses it.
     */
    ProgressDialog pDialog;
    /**
     * Local row key from the "id" intent extra, which is 0 if absent per Bundle.getInt. It is
     * written into the onclick calls of the generated markup so the bridge methods can find the
     * same row again.
     */
    int id;
    /**
     * Server application id taken from the row's pulled JSON and sent as applId in the all-tasks
     * request. It stays null if no row exists or parsing fails.
     */
    String appId;
    /**
     * Hidden once a fetch starts; only onCreate makes it visible.
     */
    Button showAllPrevTask;
    /**
     * Preferences holding the tokens, user sign number and enclosure flag that are read when the
     * button is pressed.
     */
    SharedPreferences shref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_prev_task_deatil);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pDialog = new ProgressDialog(PrevTaskDeatil.this);
        Bundle extras = getIntent().getExtras();
        new ProgressDialog(this);
        shref = this.getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        showAllPrevTask=findViewById(R.id.show_all_prev_task_button);
        showAllPrevTask.setVisibility(Button.VISIBLE);
        from_view = findViewById(R.id.application_prev_task);
        WebSettings webSettings = from_view.getSettings();
        webSettings.setJavaScriptEnabled(true);
        from_view.getSettings().setAllowFileAccess(true);
        // CustomBrowser keeps the user on the generated page and closes the progress dialog once
        // each load finishes.
        from_view.setWebViewClient(new CustomBrowser());
        id = extras.getInt("id");
        DatabaseHandler db = new DatabaseHandler(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", Integer.toString(id));
        // The map acts as a filter on the local table. Only the first matching row is used, and
        // when none matches no page is loaded at all.
        List<PullApplicationModel> formEntries = db.getApplicationList(params);
        if (formEntries != null && formEntries.size() > 0) {
            PullApplicationModel appl = formEntries.get(0);
            // Replaces the stored form-view value with what
            // Utility.getSavedApplFormViewJsonFromFile returns for it, so the check and the
            // renderer below see that result.
            appl.setPrevTaskFormViewJson(Utility.getSavedApplFormViewJsonFromFile(appl.getPrevTaskFormViewJson()));
            StringBuilder sbHTML = new StringBuilder("");
            try {
                JSONObject pulledJson;
                pulledJson = new JSONObject(appl.getPulledJson());
                // A pulled JSON without applId, or text that is not valid JSON, throws here. The
                // catch skips the form body, but the closing tags below still run, so an empty
                // page is loaded and appId stays null.
                appId = pulledJson.get("applId").toString();
                sbHTML.append("<!doctype html>");
                sbHTML.append("<html>");
                sbHTML.append("<head>");
                sbHTML.append("<meta charset=\"utf-8\">");
                sbHTML.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
                sbHTML.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/jquery-ui.css\">");
                sbHTML.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/bootstrap.min.css\">");
                sbHTML.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/formCss.css\">");
                sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-1.12.4.js\"></script>");
                sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-ui.js\"></script>");
                sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/form_validation.js\"></script>");
                sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/formJS.js\"></script>");
                sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/form_action.js\"></script>");
                sbHTML.append("</head>");
                sbHTML.append("<body>");
                sbHTML.append("<div>");
                // The form body is rendered only when the saved view JSON is non-blank; otherwise
                // the page holds just the header and an empty div.
                if (appl.getPrevTaskFormViewJson() != null && Utility.isNotEmpty(appl.getPrevTaskFormViewJson().trim())) {
                    sbHTML.append(generatePreviousTaskViewForm(appl));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse failure, so the document is always closed before it is
            // loaded.
            sbHTML.append("</div>")
                    .append("</body>")
                    .append("</html>");
            from_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // The bridge is added before loadDataWithBaseURL because objects injected with
            // addJavascriptInterface become visible to JavaScript only on the next page load.
            from_view.addJavascriptInterface(new WebViewJavaScriptInterface(this), "Android");
            from_view.loadDataWithBaseURL("file:///android_asset", sbHTML.toString(), "text/html", "UTF-8", null);
        }
        // Fetches every previous task for appId from the server and replaces the current page with
        // them.
        showAllPrevTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline press only shows a toast and leaves the button and dialog untouched.
                if(ConnectivityReceiver.isConnected())
                {
                    pDialog.setMessage("Please wait...");
                    pDialog.setCancelable(false);
                    pDialog.show();
                    // Hiding the button first keeps a second press from queuing another request
                    // while this one is pending.
                    showAllPrevTask.setVisibility(Button.GONE);
                    // Both values are read at press time and captured by getParams, so a
                    // preference change after the press does not affect this request.
                    Boolean isEnclosureDownloadable=shref.getBoolean("download_enclosure",false);
                    String userSignNo=shref.getString("user","");
                    // Both tokens must be non-empty. Otherwise the stored user is reset through
                    // DatabaseHandler.resetUser and the login screen replaces this activity.
                    if(Utility.isNotEmpty(shref.getString("device_token",null)) && Utility.isNotEmpty(shref.getString("user_token",null))){
                        AuthPreferences authPreferences = new AuthPreferences(getApplicationContext());
                        String baseUrl = authPreferences.getBaseUrl();
                        final String FETCH_ALL_PREVIOUS_TASK_URL = "getAllPreviousTaskDetail";
                        // The endpoint name is appended directly, so the stored base URL must
                        // already end with a path separator.
                        String url = baseUrl + FETCH_ALL_PREVIOUS_TASK_URL;
                        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        StringBuilder sbHTML = new StringBuilder("");
                                        try {
                                            // An empty body counts as a failure and shows the
                                            // generic toast.
                                            if(Utility.isNotEmpty(response)) {
                                                JSONArray dataArray;
                                                JSONObject obj = new JSONObject(response);
                                                // opt returns null for a missing key, so a reply
                                                // without webCallStatus is treated like success.
                                                String statusWebCall= (obj.opt("webCallStatus") == null)?null:obj.get("webCallStatus").toString();
                                                new PullApplicationModel();
                                                if(statusWebCall == null || statusWebCall.equalsIgnoreCase("success")) {
                                                    // has guards the get. getJSONArray then throws if
                                                    // data is present but not an array, and the catch
                                                    // below shows the generic toast. An empty array
                                                    // leaves sbHTML empty.
                                                    if (obj.has("data") && obj.get("data") != null &&
                                                            Utility.isNotEmpty(obj.get("data").toString())) {
                                                        dataArray = obj.getJSONArray("data");
                                                        if (dataArray != null && dataArray.length() > 0) {
                                                            sbHTML.append(getAllPreviousTaskDetailContent(dataArray));
                                                        }
                                                    }
                                                    } else {
                                                    // Unlike opt above, get throws when webCallMsg is
                                                    // missing. That lands in the catch, which shows the
                                                    // generic toast instead of this one.
                                                    String message=(obj.get("webCallMsg") == null)?null:obj.get("webCallMsg").toString();
                                                    if(Utility.isNotEmpty(message)) {
                                                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "Unable to view previous task detail, try later.", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                                // Reached for both the success and the failure
                                                // status. The WebView is reloaded with sbHTML, which
                                                // stays empty unless the data array had entries, and
                                                // the page-finished callback closes the dialog.
                                                from_view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                                                from_view.addJavascriptInterface(new WebViewJavaScriptInterface(PrevTaskDeatil.this), "Android");
                                                from_view.loadDataWithBaseURL("file:///android_asset", sbHTML.toString(), "text/html", "UTF-8", null);
                                            } else{
                                                pDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), "Unable to view previous task detail, try later.", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            pDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "Unable to view previous task detail, try later.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Volley errors such as a timeout may carry no message, so
                                        // an empty string is used in the toast instead.
                                        String message = (error.getMessage() != null) ? error.getMessage() : "";
                                        error.printStackTrace();
                                        pDialog.dismiss();
                                   Toast.makeText(getApplicationContext(), "Data not received, Either Server is Down or Request timed out" + message, Toast.LENGTH_LONG).show();
                                    }
                                }
                        ) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<String, String>();
                                try {
                                    // String.valueOf turns an unset appId into the text "null".
                                    params.put("applId", String.valueOf(appId));
                                    // currentProcId is always sent as "0".
                                    params.put("currentProcId", "0");
                                    params.put("userSignNo", userSignNo);
                                    params.put("downloadEnclFlag", Boolean.toString(isEnclosureDownloadable));
                                    // The tokens are read again at send time; they were checked
                                    // non-empty before the request was built.
                                    params.put("device_token", shref.getString("device_token", null));
                                    params.put("user_token", shref.getString("user_token", null));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return params;
                            }

                        };
                        int socketTimeout = 10000;
                        // Volley's DefaultRetryPolicy: the first attempt times out at 10000 ms and
                        // one retry is allowed. The multiplier 1 grows the timeout by 10000 × 1,
                        // so the retry waits 20000 ms.
                        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
                        postRequest.setRetryPolicy(policy);
                        // The request is handed to the queue from MySingleton; the listeners above
                        // run when it completes.
                        MySingleton.getInstance(PrevTaskDeatil.this.getApplicationContext()).addToRequestQueue(postRequest);
                    }else{
                        pDialog.dismiss();
                        db.resetUser();
                        Toast.makeText(getApplicationContext(), "Please Login again to proceed further", Toast.LENGTH_LONG).show();
                        Intent intent=new Intent(getApplicationContext(),UserLogin.class);
                        startActivity(intent);
                        // finish removes this screen, so going back from the login screen does not
                        // return here.
                        finish();
                    }
                }else{
                    Toast.makeText(PrevTaskDeatil.this.getApplicationContext(), "You are presently offline", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the field of the same name. Every item returns true, and only the
        // home (up) arrow acts, by going back.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return true;
    }

    /**
     * This function helps to navigate back button
     *
     * @param keyCode
     * @param event
     * @return Boolean Value
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses walk the WebView's history first and finish the activity only when there is
        // none. Either way the event is consumed by returning true, while other keys go to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (from_view.canGoBack()) {
                        from_view.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Methods called from the page's JavaScript under the name "Android".
     */
    public class WebViewJavaScriptInterface {

        /**
         * Used only as the context for toasts. The bridge starts activities and reads the database
         * through the enclosing activity instead.
         */
        private Context context;

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Function to handle click event.
         */
        @JavascriptInterface
        public void viewTaskDetail(final String taskId){
       // Bridge methods run on a WebView background thread, so the new WebView is created and
       // attached inside runOnUiThread. It is appended to the layout with id linear and loads a
       // fixed short string as HTML, and WebClient keeps any link it follows inside that view.
       Toast.makeText(context,taskId,Toast.LENGTH_SHORT).show();
            final LinearLayout linear = findViewById(R.id.linear);

            runOnUiThread(new Runnable() {
                public void run() {
                    WebView webview = new WebView(PrevTaskDeatil.this);
                    linear.addView(webview);
                    webview.setWebViewClient(new WebClient());
                    webview.loadDataWithBaseURL("file:///android_asset","ABCD","text/html","UTF-8",null);
                }
            });

        }

        /**
         * Function to handle click event.
         */
        @JavascriptInterface
        public void viewDocEncl(String ids) {
            // ids is the local row id, optionally followed by more parts joined with "-_-"; for
            // example "12-_-7" gives ["12","7"] and only "12" is used. A non-empty id yields at
            // least one part, but the bare separator "-_-" splits to an empty array and takes the
            // incomplete-data branch.
            try {
                if(ids != null) {
                    String[] wfExtraId = ids.split("-_-");
                    if(wfExtraId.length >= 1) {
                        DatabaseHandler db = new DatabaseHandler(PrevTaskDeatil.this);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", wfExtraId[0]);
                        List<PullApplicationModel> applForm = db.getApplicationList(params);
                        // An id with no matching row gets the incomplete-data toast, just like a
                        // malformed ids string.
                        if(applForm.size() > 0){
                            Intent i = new Intent(PrevTaskDeatil.this, DocumentEnclosureView.class);
                            i.putExtra("callingSource", "callBackEncl");
                            i.putExtra("id", wfExtraId[0]);
                            PullApplicationModel appl = applForm.get(0);
                            // The form view is re-read from the same source as in onCreate, and
                            // DocumentEnclosureView opens only when its "document" entry is
                            // non-blank. A view JSON without that key throws in get and ends in
                            // the "Unable to View Enclosure." toast.
                            appl.setPrevTaskFormViewJson(Utility.getSavedApplFormViewJsonFromFile(appl.getPrevTaskFormViewJson()));
                            JSONObject obj = new JSONObject(appl.getPrevTaskFormViewJson());
                            if(obj.get("document") != null && !obj.get("document").toString().trim().equalsIgnoreCase("")) {
                                startActivity(i);
                            } else {
                                Toast.makeText(context, "Document not found!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Unable to View Enclosure.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Function to handle click event.
         */
        @JavascriptInterface
        public void viewRTADocEncl(String ids) {
            // Expects three "-_-" parts: local row id, server application id and annexure id, as
            // in "12-_-345-_-678". These are the same three values written into the viewRTADocEncl
            // links by generatePreviousTaskViewForm; fewer parts give the incomplete-data toast.
            try {
                if(ids != null) {
                    String[] wfExtraId = ids.split("-_-");
                    if(wfExtraId.length >= 3) {
                        DatabaseHandler db = new DatabaseHandler(PrevTaskDeatil.this);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", wfExtraId[0]);
                        List<PullApplicationModel> applForm = db.getApplicationList(params);
                        // A missing row is reported with the same toast as a malformed ids string.
                        if(applForm.size() > 0){
                            Intent i = new Intent(PrevTaskDeatil.this, DocumentEnclosureView.class);
                            i.putExtra("callingSource", "rtaApplEncl");
                            i.putExtra("id", wfExtraId[0]);
                            i.putExtra("applID", wfExtraId[1]);
                            i.putExtra("annexID", wfExtraId[2]);
                            PullApplicationModel pa = applForm.get(0);
                            pa.setPrevTaskFormViewJson(Utility.getSavedApplFormViewJsonFromFile(pa.getPrevTaskFormViewJson()));
                            JSONObject obPrevTask = new JSONObject(pa.getPrevTaskFormViewJson());
                            // rtaAnnexDetail must exist in the view JSON. If it is missing, get
                            // throws and the catch shows the generic document toast without
                            // printing a stack trace.
                            JSONArray rtaAD = new JSONArray(obPrevTask.get("rtaAnnexDetail").toString());
                            boolean isExist = false;
                            // Every annexure whose applicationAnnexureId equals the third part
                            // counts as found. One with a stored encl opens the viewer directly.
                            // One whose encl is JSON null (its string form is "null") opens it
                            // only while online; otherwise a toast says the user is offline.
                            for(int annexIndex = 0; annexIndex < rtaAD.length(); annexIndex++) {
                                JSONObject ra = new JSONObject(rtaAD.get(annexIndex).toString());
                                if (ra.get("applicationAnnexureId") != null && ra.get("applicationAnnexureId").toString().equals(wfExtraId[2])) {
                                    if(ra.get("encl") != null && !ra.get("encl").toString().trim().equals("null")){
                                        startActivity(i);
                                    }else{
                                        if(ConnectivityReceiver.isConnected()){
                                            startActivity(i);
                                        }else{
                                            Toast.makeText(context, "You are presently offline", Toast.LENGTH_SHORT).show();
                                        }
                                       
                                    }
                                    isExist =true;
                                }
                            }
                            // The not-found toast appears only when no annexure id matched, not
                            // when the offline branch declined to open the viewer.
                            if (!isExist) {
                                Toast.makeText(context, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, "Unable to view Document!", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * Expects the local row id and an attribute id joined by "-_-", the two values written
         * into viewActionFormDoc links for fileupload and image attributes. Every section's
         * attrList is scanned for that attribute_id. A value that is non-blank and not the text
         * "null" marks it found and stops that section's scan, while a match with a blank value
         * shows "Document not found!". DocumentEnclosureView opens with callingSource "wfpDoc" and
         * the attribute id as wfpdocId only when a usable value was found.
         */
        @JavascriptInterface
        public void viewActionFormDoc(String ids) {
            try {
                if (ids != null) {
                    String[] wfExtraId = ids.split("-_-");
                    if (wfExtraId.length >= 2) {
                        DatabaseHandler db = new DatabaseHandler(PrevTaskDeatil.this);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", wfExtraId[0]);
                        List<PullApplicationModel> applForm = db.getApplicationList(params);
                        if (applForm.size() > 0) {
                            Intent i = new Intent(PrevTaskDeatil.this, DocumentEnclosureView.class);
                            i.putExtra("callingSource", "wfpDoc");
                            i.putExtra("id", wfExtraId[0]);
                            i.putExtra("wfpdocId", wfExtraId[1]);
                            PullApplicationModel appl = applForm.get(0);
                            appl.setPrevTaskFormViewJson(Utility.getSavedApplFormViewJsonFromFile(appl.getPrevTaskFormViewJson()));
                            JSONObject obj = new JSONObject(appl.getPrevTaskFormViewJson());
                            JSONArray sectionList = new JSONArray(obj.get("sectionList").toString());
                            boolean isExist = false;
                            String attrListDocument=null;
                            for (int sectionIndex = 0; sectionIndex < sectionList.length(); sectionIndex++) {
                                // Sections and attribute lists are re-parsed from their string
                                // form, so each may be stored either as nested JSON or as a JSON
                                // string.
                                JSONObject section = new JSONObject(sectionList.get(sectionIndex).toString());
                                JSONArray attrList = new JSONArray(section.getString("attrList"));
                                for (int attrIndex = 0; attrIndex < attrList.length(); attrIndex++) {
                                    JSONObject attr = new JSONObject(attrList.get(attrIndex).toString());
                                    if (attr.get("attribute_id").toString().equals(wfExtraId[1])) {
                                        if (attr.get("attribute_value") != null && !attr.get("attribute_value").toString().trim().equalsIgnoreCase("") && !attr.get("attribute_value").toString().trim().equalsIgnoreCase("null")) {
                                            isExist = true;
                                            attrListDocument = attrList.get(attrIndex).toString();
                                            break;
                                        }
                                        Toast.makeText(context, "Document not found!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                            if (isExist && attrListDocument != null) {
                                startActivity(i);
                            }
                        } else {
                            Toast.makeText(context, "Incomplete data to View Document!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Incomplete data to View Document!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Incomplete data to View Document!", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Unable to View Document.", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Client for the WebView created by viewTaskDetail. It loads every requested URL inside the
     * same view and reports the navigation as handled.
     */
    private class WebClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;

        }}

    private class CustomBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Block all navigation away from the generated page
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Both generated pages end here, so this is where the dialog shown by the all-tasks
            // button closes after a reply. Dismissing a dialog that is not showing, as after the
            // first page in onCreate, has no effect.
            pDialog.dismiss();
        }
    }

    /**
     * Builds a full HTML document with one Bootstrap collapsible panel per task entry. It differs
     * from the onCreate page in its scripts (jquery.min.js, bootstrap.min.js, formJS1.js) and in
     * adding previousTask.css. Entry i gets the ids headingOne{i} and collapseOne{i}, and both
     * header links target #collapseOne{i}, so for i = 2 a tap on either the level name or the
     * action opens the div collapseOne2. Any exception, such as a missing NextWorkflowLevelName,
     * stops the loop and returns the markup built so far without its closing tags.
     */
    public String getAllPreviousTaskDetailContent(JSONArray taskDatas) {
        StringBuilder sbHTML = new StringBuilder("");
        try {
            sbHTML.append("<!doctype html>");
            sbHTML.append("<html>");
            sbHTML.append("<head>");
            sbHTML.append("<meta charset=\"utf-8\">");
            sbHTML.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
            sbHTML.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/jquery-ui.css\">");
            sbHTML.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/bootstrap.min.css\">");
            sbHTML.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/formCss.css\">");
            sbHTML.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/previousTask.css\">");
            sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery.min.js\"></script>");
            sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/bootstrap.min.js\"></script>");
            sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/form_validation.js\"></script>");
            sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/formJS1.js\"></script>");
            sbHTML.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/form_action.js\"></script>");
            sbHTML.append("<script>");
            sbHTML.append("</script>");
            sbHTML.append("</head>");
            sbHTML.append("<body>");
            sbHTML.append("<form>");
            sbHTML.append("<div class=\"borderless\">");
            sbHTML.append("<div style=\"borderless text-center\">");
            sbHTML.append("<h3> Click on task to view the detail.</h3>");
            sbHTML.append("</div>");
            for (int i =0; i <taskDatas.length();i++) {
                JSONObject obj = taskDatas.getJSONObject(i);
                // Entries with a missing or empty ActionTakenId, or one equal to "24", get no
                // panel. The loop index still advances, so panel ids can skip numbers.
                if(obj.has("ActionTakenId") && obj.get("ActionTakenId") != null && Utility.isNotEmpty(obj.get("ActionTakenId").toString()) && !obj.get("ActionTakenId").toString().equalsIgnoreCase("24")) {
                    sbHTML.append("<div class=\"panel panel-default\">");
                    sbHTML.append("<div class=\"panel-heading\" role=\"tab\" id=\"headingOne"+i+"\">");
                    sbHTML.append("<table class=\"table\">");
                    sbHTML.append("<tr>");
                    sbHTML.append("<th>");
                    sbHTML.append("<h4 >");
                    sbHTML.append("<a role=\"button\" data-toggle=\"collapse\" href=\"#collapseOne"+i+"\" aria-expanded=\"true\" aria-controls=\"collapseOne"+i+"\" class=\"trigger collapsed\">");
                    // Server values are HTML-escaped before insertion, and a JSON null shows as
                    // the text "null".
                    sbHTML.append(escapeHtml(obj.get("NextWorkflowLevelName")));
                    sbHTML.append("</a>");
                    sbHTML.append("</h4>");
                    sbHTML.append("</th>");
                    sbHTML.append("<th>");
                    sbHTML.append("<h4 >");
                    sbHTML.append("<a role=\"button\" data-toggle=\"collapse\" href=\"#collapseOne"+i+"\" aria-expanded=\"true\" aria-controls=\"collapseOne"+i+"\" class=\"trigger collapsed\">");
                    sbHTML.append(escapeHtml(obj.get("ActionTakenValue")));
                    sbHTML.append("</a>");
                    sbHTML.append("</h4>");
                    sbHTML.append("</th>");
                    sbHTML.append("</tr>");
                    sbHTML.append("</table>");
                    sbHTML.append("</div>");
                    sbHTML.append("<div id=\"collapseOne"+i+"\" class=\"panel-collapse collapse\" role=\"tabpanel\" aria-labelledby=\"headingOne"+i+"\">");
                    sbHTML.append("<div class=\"panel-body\">");
                    // An ActionTaken of "Y" (any case) renders the task's form through
                    // getAllPreviousTaskView. Any other value gets "No action taken yet!", and a
                    // missing or empty one gets "Preview is not available!".
                    if(obj.has("ActionTaken") && obj.get("ActionTaken") != null && Utility.isNotEmpty(obj.get("ActionTaken").toString())) {
                        if(obj.get("ActionTaken").toString().equalsIgnoreCase("Y")) {
                            if(obj.has("ActionTakenId") && obj.get("ActionTakenId") != null && Utility.isNotEmpty(obj.get("ActionTakenId").toString()) && obj.get("ActionTakenId").toString().equalsIgnoreCase("24")){
                                sbHTML.append("Application form preview is not available here!");
                            } else {
                                sbHTML.append(getAllPreviousTaskView(obj));
                            }
                        }else {
                            sbHTML.append("No action taken yet!");
                        }
                    } else {
                        sbHTML.append("Preview is not available!");
                    }
                    sbHTML.append("</div>");
                    sbHTML.append("</div>");
                    sbHTML.append("</div>");
                }
            }
            // Closes the borderless wrapper opened before the loop.
            sbHTML.append("</div>");
            sbHTML.append("</form>");
            sbHTML.append("</body>");
            sbHTML.append("</html>");


        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbHTML.toString();
    }

    /**
     * Adapts one task object from the server into a PullApplicationModel so
     * generatePreviousTaskViewForm can render it. Only prevTaskFormViewJson,
     * prevTaskIsApplicantTask and applId are copied, so the pulled JSON never has
     * prevApplicantTaskAnnexExist and the annexure list is not drawn for these tasks. A missing
     * key throws in get, and the method returns an empty string.
     */
    public String  getAllPreviousTaskView(JSONObject prevTaskData){
        String prevTaskViewData="";
        try{
            PullApplicationModel prevTask=new PullApplicationModel();
            prevTask.setPrevTaskFormViewJson(prevTaskData.get("prevTaskFormViewJson").toString());
            JSONObject pulledJson=new JSONObject();
            pulledJson.put("prevTaskIsApplicantTask",prevTaskData.get("prevTaskIsApplicantTask"));
            pulledJson.put("applId",prevTaskData.get("applId"));
            prevTask.setPulledJson(pulledJson.toString());
            prevTaskViewData=generatePreviousTaskViewForm(prevTask);
        }catch (Exception e){
            e.printStackTrace();
        }
        return prevTaskViewData;
    }

    /**
     * Renders the form body for one previous task from two JSON strings on the model.
     * getPulledJson supplies applId and the applicant-task flags, and getPrevTaskFormViewJson
     * supplies the sections, enclosures and payment. A callback application shows only its reason
     * and an optional supporting-document link; otherwise the template header, each section's
     * attributes, the enclosures and the footer follow. Applicant annexures and payment details
     * are added in both cases. Any exception, such as a missing key read with get or getString,
     * stops rendering and returns the markup built so far, possibly with unclosed tags.
     */
    public String generatePreviousTaskViewForm(PullApplicationModel appl) {
        StringBuilder sbHTML = new StringBuilder("");
        try {
            JSONObject pulledObject = new JSONObject(appl.getPulledJson());
            // Modal markup with a close span that calls closeModal(), plus an empty img01 image
            // and caption div.
            sbHTML.append("<div id=\"myModal\" class=\"modal\">\n  <span class=\"close\" onclick=\"closeModal()\">&times;</span>\n  <img class=\"modal-content\" id=\"img01\">\n  <div id=\"caption\"></div>\n</div>");
            JSONObject formViewTable = new JSONObject(appl.getPrevTaskFormViewJson());
            // get throws when callback_application is absent, so the view JSON must carry that
            // key. Its text must equal "true" (any case) for the callback layout to be used.
            if(formViewTable.get("callback_application") != null && formViewTable.get("callback_application").toString().trim().equalsIgnoreCase("true")) {
                sbHTML.append("<div class=\"panel panel-default\" style=\"border:0\">");
                sbHTML.append("<div class=\"panel-heading\" ><b>Callback Application</b></div>");
                sbHTML.append("<div class=\"panel-body\">");
                sbHTML.append("<table class=\"table\">");
                sbHTML.append("<tr>");
                sbHTML.append("<td>Reason of cancelling</td>");
                sbHTML.append("<td>" + escapeHtml(formViewTable.get("callback_remarks")) + "</td>");
                if(formViewTable.get("callback_document") != null && formViewTable.get("callback_document").toString().trim().equalsIgnoreCase("true")) {
                    sbHTML.append("</tr>");
                    sbHTML.append("<tr>");
                    sbHTML.append("<td>Supporting Document</td>");
                    sbHTML.append("<td>");
                    // The activity field id is written into the call, so every link refers to the
                    // row opened by this screen, including links inside server-fetched tasks.
                    sbHTML.append("<a href=\"#\" onclick=\"viewCallBackDoc(" + Integer.toString(id) + ")\"> <br/> Callback Supporting Document</a>");
                    sbHTML.append("</td>");
                    sbHTML.append("</tr>");
                }
                sbHTML.append("</table>");
                sbHTML.append("</div>");
                sbHTML.append("</div>");
            } else {
                String templHeader = null;
                // A header whose text is blank or the word "null" (the string form of JSON null)
                // is left out; the footer below follows the same rule.
                if (formViewTable.get("templ_header") != null) {
                    templHeader = formViewTable.get("templ_header").toString();
                    if(templHeader != null && !templHeader.trim().equals("") && !templHeader.trim().equals("null")) {
                        sbHTML.append("<div class=\"panel panel-default\" style=\"border:0\">");
                        sbHTML.append("<div class=\"panel-heading\" ><b>" + escapeHtml(templHeader) + "</b></div>");
                        sbHTML.append("</div>");
                    }
                }
                // sectionList is converted with toString and re-parsed, which accepts either a
                // nested array or a string holding one.
                JSONArray sectionList = new JSONArray(formViewTable.get("sectionList").toString());
                for (int i = 0; i < sectionList.length(); i++) {
                    JSONObject section = new JSONObject(sectionList.get(i).toString());
                    JSONArray attrList = new JSONArray(section.getString("attrList"));
                    String sectionNm = section.get("section_name").toString();
                    sbHTML.append("<div class=\"panel panel-default\" style=\"border:0\">");
                    sbHTML.append("<div class=\"panel-heading\" ><b>" + escapeHtml(sectionNm) + "</b></div>");
                    sbHTML.append("<div class=\"panel-body\">");
                    sbHTML.append("<table class=\"table\">");
                    for (int j = 0; j < attrList.length(); j++) {
                        JSONObject attr = new JSONObject(attrList.get(j).toString());
                        // Attributes without html_type or attribute_input_type default to "label",
                        // which renders as a plain row.
                        String htmlType = "label";
                        String inputType = "label";
                        if (attr.has("html_type")) {
                            htmlType = attr.get("html_type").toString();
                        }
                        if (attr.has("attribute_input_type")) {
                            inputType = attr.get("attribute_input_type").toString();
                        }
                        // These nine types render as label and value. fileupload and image show a
                        // View link calling viewActionFormDoc(id, attribute_id) instead of their
                        // value, and an empty value leaves the cell blank.
                        if (htmlType.equalsIgnoreCase("text") || htmlType.equalsIgnoreCase("textarea") ||
                                htmlType.equalsIgnoreCase("dropdown") || htmlType.equalsIgnoreCase("checkbox") ||
                                htmlType.equalsIgnoreCase("radio") || htmlType.equalsIgnoreCase("listbox") || htmlType.equalsIgnoreCase("fileupload") ||
                                htmlType.equalsIgnoreCase("image") || htmlType.equalsIgnoreCase("label")) {
                            sbHTML.append("<tr><th>" + escapeHtml(attr.getString("attribute_label")) + "</th><td>");
                            String attrValue = "";
                            // getString throws when attribute_value is missing, which ends the
                            // whole render.
                            if (Utility.isNotEmpty(attr.getString("attribute_value"))) {
                                if (htmlType.equalsIgnoreCase("fileupload") || htmlType.equalsIgnoreCase("image")) {
                                    sbHTML.append("<a href=\"#\" onclick=\"viewActionFormDoc(" + id + " , " + attr.getString("attribute_id") + ")\">View</a>");
                                } else {
                                    attrValue = escapeHtml(attr.getString("attribute_value"));
                                }
                            }
                            sbHTML.append(attrValue);
                            sbHTML.append("</td></tr>");
                        } else if (!htmlType.equalsIgnoreCase("blank") && !htmlType.equalsIgnoreCase("hidden") &&
                                !htmlType.equalsIgnoreCase("button") && !inputType.equalsIgnoreCase("additionalEnclosure") &&
                                !inputType.equalsIgnoreCase("enclosures")) {
                            // Any other type outside the skip list (blank, hidden, button, or the
                            // input types additionalEnclosure and enclosures) still gets a row
                            // with a red marker; for html_type "date" the cell reads "[date]: Not
                            // found".
                            sbHTML.append("<tr><th>" + escapeHtml(attr.getString("attribute_label")) + "</th><td>");
                            sbHTML.append("<font color='red'>" + "[(HTML_INPUT)]: Not found".replace("(HTML_INPUT)", escapeHtml(htmlType)) + "</font>");
                            sbHTML.append("</td></tr>");
                        }
                    }
                    sbHTML.append("</table>");
                    sbHTML.append("</div>");
                    sbHTML.append("</div>");
                }
                // Form enclosures appear only when both the model's enclosure-exists flag and its
                // download flag are the text "true" (any case).
                String enlcostExist = appl.getPrevTaskEnclExist();
                if (enlcostExist != null && enlcostExist.equalsIgnoreCase("true") && appl.getDownEnclFlag() != null && appl.getDownEnclFlag().equalsIgnoreCase("true")) {
                    JSONArray applFormEncl = new JSONArray(formViewTable.get("applFormEncl").toString());
                    sbHTML.append("<div class=\"panel panel-default\" style=\"border:0\">");
                    sbHTML.append("<div class=\"panel-heading\" ><b>Application Annexure(s)</b></div>");
                    sbHTML.append("<div class=\"panel-body\">");
                    sbHTML.append("<table class=\"table\" width=\"100%\">");
                    sbHTML.append("<tr>");
                    // All enclosures share one table row with one cell each. Those with a stored
                    // encl get a zoomImage link keyed by applicationAnnexureId; the others show
                    // their documentName in red.
                    for (int i = 0; i < applFormEncl.length(); i++) {
                        JSONObject encl = new JSONObject(applFormEncl.get(i).toString());
                        sbHTML.append("<td>");
                        if (encl.get("encl") != null && !encl.get("encl").toString().equals("null")) {
                            sbHTML.append("<a href=\"#\" onclick=\"zoomImage('" + encl.get("applicationAnnexureId") + "')\"> " + escapeHtml(encl.get("enclName")) + "</a>");
                        } else {
                            sbHTML.append("<font color=\"red\">'" + escapeHtml(encl.get("documentName")) + "' Not Found</font>");
                        }
                        sbHTML.append("</td>");
                    }
                    sbHTML.append("</tr>");
                    sbHTML.append("</table>");
                    sbHTML.append("</div>");
                    sbHTML.append("</div>");
                }
                if (formViewTable.get("templ_footer") != null) {
                    String templFooter = formViewTable.get("templ_footer").toString();
                    if(templFooter != null && !templFooter.trim().equals("") && !templFooter.trim().equals("null")) {
                        sbHTML.append("<div class=\"panel panel-default\" style=\"border:0\">");
                        sbHTML.append("<div class=\"panel-heading\" ><b>" + escapeHtml(templFooter) + "</b></div>");
                        sbHTML.append("</div>");
                    }
                }
            }

            // Both flags are compared as text with "true". prevTaskIsApplicantTask is read with
            // get and so must be present, while opt lets a missing prevApplicantTaskAnnexExist
            // skip the list.
            if(pulledObject.get("prevTaskIsApplicantTask") !=null && Utility.isNotEmpty(pulledObject.get("prevTaskIsApplicantTask").toString()) && pulledObject.get("prevTaskIsApplicantTask").toString().trim().equalsIgnoreCase(String.valueOf(true))) {
                if(pulledObject.opt("prevApplicantTaskAnnexExist") != null && Utility.isNotEmpty(pulledObject.get("prevApplicantTaskAnnexExist").toString()) && pulledObject.get("prevApplicantTaskAnnexExist").toString().trim().equalsIgnoreCase(String.valueOf(true))) {
                    // rtaAnnexDetail must then exist in the view JSON, or get throws and the
                    // payment section is never reached.
                    JSONArray rta_apl_annexList = new JSONArray(formViewTable.get("rtaAnnexDetail").toString());
                    sbHTML.append("<div class=\"panel panel-default\" style=\"border:0\">");
                    sbHTML.append("<div class=\"panel-heading\" ><b>Annexure List</b></div>");
                    sbHTML.append("<div class=\"panel-body\">");
                    sbHTML.append("<table class=\"table\" width=\"100%\">");
                    int count = 0;
                    while (count < rta_apl_annexList.length()) {
                        sbHTML.append("<tr>");
                        JSONObject annexure = new JSONObject(rta_apl_annexList.get(count).toString());
                        // count is incremented before it is printed, so a list of three annexures
                        // is numbered 1), 2), 3).
                        count = count + 1;
                        sbHTML.append("<td>" + count + ")</td>");
                        // Present and missing enclosures get the same View link and differ only in
                        // the red colouring of the name cells.
                        if (annexure.get("encl") != null && !annexure.get("encl").toString().trim().equals("null")) {
                            sbHTML.append("<td>" + escapeHtml(annexure.get("enclName")) + "</td>");
                            sbHTML.append("<td>" + escapeHtml(annexure.get("enclDocName")) + "</td>");
                            sbHTML.append("<td>");
                            sbHTML.append("<a href=\"#\" onclick=\"viewRTADocEncl(" + Integer.toString(id) + "," + pulledObject.get("applId") + ", " + annexure.get("applicationAnnexureId") + ")\">View</a>");
                            sbHTML.append("</td>");
                        } else {
                            sbHTML.append("<td><font color='red'>" + escapeHtml(annexure.get("enclName")) + "</font></td>");
                            sbHTML.append("<td><font color='red'>" + escapeHtml(annexure.get("enclDocName")) + "</font></td>");
                            sbHTML.append("<td>");
                            sbHTML.append("<a href=\"#\" onclick=\"viewRTADocEncl(" + Integer.toString(id) + "," + pulledObject.get("applId") + ", " + annexure.get("applicationAnnexureId") + ")\">View</a>");
                            sbHTML.append("</td>");
                        }
                        sbHTML.append("</tr>");
                    }
                    sbHTML.append("</table>");
                    sbHTML.append("</div>");
                    sbHTML.append("</div>");
                }
            }

            // payment_detail must be present. An empty object adds nothing, while a non-empty one
            // must contain amount, receipt_number and payment_date, or rendering stops after the
            // panel header has been opened.
            if (formViewTable.get("payment_detail") != null) {
                JSONObject payDetail = new JSONObject(formViewTable.get("payment_detail").toString());
                if (payDetail.length() > 0) {
                    sbHTML.append("<div class=\"panel panel-default\" style=\"border:0\">");
                    sbHTML.append("<div class=\"panel-heading\" ><b>Payment Details</b></div>");
                    sbHTML.append("<div class=\"panel-body\">");
                    sbHTML.append("<table class=\"table\" width=\"100%\">");
                    sbHTML.append("<tr>");
                    sbHTML.append("<td>");
                    sbHTML.append("<b>Amount</b> <br/>" + escapeHtml(payDetail.get("amount")) + "(Rs.)");
                    sbHTML.append("</td>");
                    sbHTML.append("</tr>");
                    sbHTML.append("<tr>");
                    sbHTML.append("<td>");
                    sbHTML.append("<b>Receipt Number</b> <br/>" + escapeHtml(payDetail.get("receipt_number")));
                    sbHTML.append("</td>");
                    sbHTML.append("</tr>");
                    sbHTML.append("<tr>");
                    sbHTML.append("<td>");
                    sbHTML.append("<b>Payment Date</b> <br/>" + escapeHtml(payDetail.get("payment_date")));
                    sbHTML.append("</td>");
                    sbHTML.append("</tr>");
                    sbHTML.append("</table>");
                    sbHTML.append("</div>");
                    sbHTML.append("</div>");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbHTML.toString();
    }

    /**
     * Converts any value with String.valueOf, so null and JSON null both become "null".
     * TextUtils.htmlEncode then escapes <, >, &, quotes and apostrophes; for example "A&B" becomes
     * "A&amp;B".
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

}
