/*
 * Renders one saved application as a read-only HTML page in a WebView and lets the page open its
 * enclosures. onCreate looks up the database row whose key arrives in the "id" intent extra and
 * parses its stored form-view JSON. It builds the page from that JSON: header, one table per
 * section, annexures, payment details, office location and footer. It loads the page with bundled
 * asset styles and scripts. The page script can call back through the nested interface registered
 * as "Android", which looks the row up again by key and starts DocumentEnclosureView for the
 * chosen annexure.
 */
package com.org.ep.serviceplusapp.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for viewing one application; all its work happens in onCreate and in the JavaScript
 * bridge, and it keeps no state between them except the row key held in id.
 */
public class ApplicationView extends AppCompatActivity {

    byte[] decodedBytes;
    /**
     * Shown before the database lookup and hidden only after the page has been handed to the
     * WebView.
     */
    ProgressDialog progressDialog;
    /**
     * Row key read from the "id" extra; it is used for the database query and is also written into
     * every annexure link on the page.
     */
    int id;
    SharedPreferences shref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so this activity is not recreated on rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_application_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Enabling Up / Back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Bundle extras = getIntent().getExtras();
        String appID = extras.get("appID").toString();

        shref = this.getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait....");

        FloatingActionButton fab = findViewById(R.id.fab);
        // The floating action button from the shared layout has no role on this read-only screen,
        // so it is hidden.
        fab.setVisibility(View.GONE);

        progressDialog.show();

        WebView myWebView = this.findViewById(R.id.application_preview);

        // JavaScript must be on because the bundled scripts and the zoom and enclosure links are
        // JavaScript; file access lets the page load the asset files.
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);

        id = extras.getInt("id");

        DatabaseHandler databaseHandler = new DatabaseHandler(ApplicationView.this);
        Map<String, String> where = new HashMap<>();
        where.put("id", Integer.toString(id));
        // Queries by the key column only; when several rows come back, just the first is rendered.
        List<PullApplicationModel> pullApplicationModelList = databaseHandler.getApplicationList(where);

        if (pullApplicationModelList != null && pullApplicationModelList.size() > 0) {
            PullApplicationModel pullApplicationModel = pullApplicationModelList.get(0);

            StringBuilder html = new StringBuilder("");

            try {

                // The stored form-view field is replaced with the result of this Utility call, and
                // that result is the JSON text parsed below.
                pullApplicationModel.setApplFormViewJson(Utility.getSavedApplFormViewJsonFromFile(pullApplicationModel.getApplFormViewJson()));

                html.append("<!doctype html>")
                        .append("<html>")
                        .append("<head>")
                        .append("<meta charset=\"utf-8\">")
                        .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                        .append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/jquery-ui.css\">")
                        .append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/bootstrap.min.css\">")
                        .append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/formCss.css\">")
                        .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-1.12.4.js\"></script>")
                        .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-ui.js\"></script>")
                        .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/form_validation.js\"></script>")
                        .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/formJS.js\"></script>")
                        .append("<script type=\"text/javascript\" src=\"file:///android_asset/js/form_action.js\"></script>")
                        .append("</head>")
                        .append("<body>");


                // This wrapper div is closed after the try block, so the markup stays balanced
                // even when a JSONException stops rendering part way.
                html.append("<div>");
                if (pullApplicationModel.getApplFormViewJson() != null && !pullApplicationModel.getApplFormViewJson().trim().equals("")) {


                    // Hidden modal markup for image previews; the close span calls closeModal()
                    // and the image rows further down link to zoomImage().
                    html.append("<div id=\"myModal\" class=\"modal\">\n" +
                            "  <span class=\"close\" onclick=\"closeModal()\">&times;</span>\n" +
                            "  <img class=\"modal-content\" id=\"img01\">\n" +
                            "  <div id=\"caption\"></div>\n" +
                            "</div>");

                    // org.json's get throws JSONException for a missing key rather than returning
                    // null, so a form JSON without sectionList, templ_header, payment_detail or
                    // location_name ends rendering at that point and falls through to the catch.
                    JSONObject jsonFormViewObject = new JSONObject(pullApplicationModel.getApplFormViewJson());
                    JSONArray sectionList = new JSONArray(jsonFormViewObject.get("sectionList").toString());

                    if (jsonFormViewObject.get("templ_header") != null) {
                        String headerText = jsonFormViewObject.get("templ_header").toString();

                        // A JSON null turns into the text "null" through toString, so that text is
                        // filtered out as well as blank text, and no empty header panel is drawn.
                        if (headerText != null && !headerText.trim().equals("") && !headerText.trim().equals("null")) {
                            html.append("<div class=\"panel panel-default\" style=\"border:0\">");
                            html.append("<div class=\"panel-heading\" ><b>" + escapeHtml(headerText) + "</b></div>");
                            html.append("</div>");
                        }
                    }

                    // Each section becomes a panel headed by its section_name, holding a
                    // two-column table of label and value rows built from its attrList array.
                    for (int i = 0; i < sectionList.length(); i++) {
                        JSONObject jsonObj = new JSONObject(sectionList.get(i).toString());

                        JSONArray attributeList = new JSONArray(jsonObj.getString("attrList"));

                        String sectionName = jsonObj.get("section_name").toString();

                        html.append("<div class=\"panel panel-default\" style=\"border:0\">");
                        html.append("<div class=\"panel-heading\" ><b>" + escapeHtml(sectionName) + "</b></div>");

                        html.append("<div class=\"panel-body\">");
                        html.append("<table class=\"table\">");

                        for (int j = 0; j < attributeList.length(); j++) {
                            JSONObject jsonObjAttribute = new JSONObject(attributeList.get(j).toString());
                            // An attribute without html_type is treated as a plain label, so it
                            // still shows as a label and value row.
                            String html_input = "label";

                            if (jsonObjAttribute.has("html_type")) {
                                html_input = jsonObjAttribute.get("html_type").toString();
                            }

                            // These input types are all shown the same way, as the attribute label
                            // in the header cell and its stored value as escaped text.
                            if (html_input.equalsIgnoreCase("text") || html_input.equalsIgnoreCase("textarea") || html_input.equalsIgnoreCase("dropdown") ||
                                    html_input.equalsIgnoreCase("checkbox") || html_input.equalsIgnoreCase("radio") || html_input.equalsIgnoreCase("listbox")
                                    || html_input.equalsIgnoreCase("label")) {

                                html.append("<tr><th>" + escapeHtml(jsonObjAttribute.getString("attribute_label")) + "</th><td>");
                                String valObj = "";
                                // getString on a JSON null gives the text "null"; that case is
                                // caught here, so a value of null prints an empty cell rather than
                                // the word null.
                                if (jsonObjAttribute.getString("attribute_value") != null && !jsonObjAttribute.getString("attribute_value").trim().equals("null")) {
                                    valObj = jsonObjAttribute.getString("attribute_value").toString();
                                }

                                html.append(escapeHtml(valObj));
                                html.append("</td></tr>");

                            } else if (html_input.equalsIgnoreCase("blank")) {
                                // not displayed
                            } else if (html_input.equalsIgnoreCase("hidden")) {
                                // not displayed
                            } else if (html_input.equalsIgnoreCase("fileupload")) {
                                // not displayed
                            } else if (html_input.equalsIgnoreCase("button")) {
                                // not displayed
                            } else if (html_input.equalsIgnoreCase("image")) {

                                // getString throws when image_exist is absent, which ends
                                // rendering through the catch; a "View" link is added only when
                                // image_exist is "true" and the value is not null.
                                String image_exist = jsonObjAttribute.getString("image_exist").toString();
                                html.append("<tr><th>" + escapeHtml(jsonObjAttribute.getString("attribute_label")) + "</th><td>");
                                if (image_exist != null && image_exist.equalsIgnoreCase("true")) {

                                    if (jsonObjAttribute.getString("attribute_value") != null && !jsonObjAttribute.getString("attribute_value").trim().equals("null")) {
                                        // The attribute_id is passed to the page's zoomImage
                                        // function, which works with the modal markup added above.
                                        html.append("<a href=\"#\" onclick=\"zoomImage('" + jsonObjAttribute.get("attribute_id") + "')\"> View</a>");

                                    }
                                }
                            } else {
                                // Any other html_type still gets a row, with a red marker naming
                                // it; for example, html_type "date" gives "[date]: Not found".
                                html.append("<tr><th>" + escapeHtml(jsonObjAttribute.getString("attribute_label")) + "</th><td>");

                                String strMsg = "[(HTML_INPUT)]: Not found";
                                strMsg = strMsg.replace("(HTML_INPUT)", html_input);

                                html.append("<font color='red'>" + escapeHtml(strMsg) + "</font>");
                                html.append("</td></tr>");
                            }

                        }
                        html.append("</table>");
                        html.append("</div>");
                        html.append("</div>");
                    }

                    // add application Encl here
                    String enclExist = pullApplicationModel.getApplFormEnclExist();
                    // The annexure section is drawn only when the model's enclosure flag is the
                    // text "true", compared without case; the form JSON must then hold an
                    // applFormEncl array.
                    if (enclExist != null && enclExist.equalsIgnoreCase("true")) {
                        JSONArray applForm = new JSONArray(jsonFormViewObject.get("applFormEncl").toString());

                        html.append("<div class=\"panel panel-default\" style=\"border:0\">");
                        html.append("<div class=\"panel-heading\" ><b>Application Annexure(s)</b></div>");
                        html.append("<div class=\"panel-body\">");
                        html.append("<table class=\"table\" width=\"100%\">");

                        for (int y = 0; y < applForm.length(); y++) {
                            html.append("<tr>");
                            JSONObject appl = new JSONObject(applForm.get(y).toString());
                            // Rows are numbered from 1, so the third annexure (y = 2) shows "3)".
                            html.append("<td>" + (y + 1) + ")</td>");

                            // An annexure with a non-null encl value shows its name normally, and
                            // one without shows the name in red; both variants get the same view
                            // link.
                            if (appl.get("encl") != null && !appl.get("encl").toString().trim().equals("null")) {
                                html.append("<td>" + escapeHtml(appl.get("enclName")) + "</td>");
                                // The link passes the row key, the form's applId and the annexure
                                // id as three arguments to the page script's viewDocEncl function.
                                html.append("<td><a href=\"#\" onclick=\"viewDocEncl(" + Integer.toString(id) + "," + jsonFormViewObject.get("applId") + ", " + appl.get("applicationAnnexureId") + ")\">" + escapeHtml(appl.get("enclDocName")) + "</a></td>");
                            } else {
                                html.append("<td><font color='red'>" + escapeHtml(appl.get("enclName")) + "</font></td>");
                                html.append("<td><a href=\"#\" onclick=\"viewDocEncl(" + Integer.toString(id) + "," + jsonFormViewObject.get("applId") + ", " + appl.get("applicationAnnexureId") + ")\">" + escapeHtml(appl.get("enclDocName")) + "</a></td>");
                            }
                            html.append("</tr>");
                        }

                        html.append("</table>");
                        html.append("</div>");
                        html.append("</div>");
                    }

                    // add payment detail
                    if (jsonFormViewObject.get("payment_detail") != null) {
                        // payment_detail is parsed as an object; the payment panel appears only
                        // when it has at least one key.
                        JSONObject jsonObj = new JSONObject(jsonFormViewObject.get("payment_detail").toString());

                        if (jsonObj.length() > 0) {
                            html.append("<div class=\"panel panel-default\" style=\"border:0\">");
                            html.append("<div class=\"panel-heading\" ><b>Payment Details</b></div>");
                            html.append("<div class=\"panel-body\">");
                            html.append("<table class=\"table\" width=\"100%\">");
                            html.append("<tr>");
                            html.append("<td>");
                            // The amount, receipt number and payment date are each read with get,
                            // so a payment object missing any of these throws and ends rendering
                            // through the catch.
                            html.append("<b>Amount</b> <br/>" + escapeHtml(jsonObj.get("amount")) + "(Rs.)");
                            html.append("</td>");
                            html.append("</tr>");

                            html.append("<tr>");
                            html.append("<td>");
                            html.append("<b>Receipt Number</b> <br/>" + escapeHtml(jsonObj.get("receipt_number")));
                            html.append("</td>");
                            html.append("</tr>");

                            html.append("<tr>");
                            html.append("<td>");
                            html.append("<b>Payment Date</b> <br/>" + escapeHtml(jsonObj.get("payment_date")));
                            html.append("</td>");
                            html.append("</tr>");

                            html.append("</table>");
                            html.append("</div>");
                            html.append("</div>");
                        }
                    }

                    // add other details
                    if (jsonFormViewObject.get("location_name") != null) {
                        html.append("<div class=\"panel panel-default\" style=\"border:0\">");
                        html.append("<div class=\"panel-heading\" ><b>Additional Details</b></div>");
                        html.append("<div class=\"panel-body\">");
                        html.append("<table class=\"table\" width=\"100%\">");
                        html.append("<tr>");
                        html.append("<td>");
                        html.append("<b>Apply to the Office</b>");
                        html.append("</td>");
                        html.append("<td>");
                        html.append(escapeHtml(jsonFormViewObject.get("location_name")));
                        html.append("</td>");
                        html.append("</tr>");


                        html.append("</table>");
                        html.append("</div>");
                        html.append("</div>");
                    }


                    if (jsonFormViewObject.get("templ_footer") != null) {
                        String footerText = jsonFormViewObject.get("templ_footer").toString();


                        // Same blank and "null" filtering as the header, so an empty footer is not
                        // drawn.
                        if (footerText != null && !footerText.trim().equals("") && !footerText.trim().equals("null")) {
                            html.append("<div class=\"panel panel-default\" style=\"border:0\">");
                            html.append("<div class=\"panel-heading\" ><b>" + escapeHtml(footerText) + "</b></div>");
                            html.append("</div>");
                        }
                    }


                } else {
                    // Blank form JSON gives this toast, and the page is still loaded with only the
                    // head and an empty wrapper div.
                    Toast.makeText(ApplicationView.this, "No Record......", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // Parse errors are only logged; the partial HTML built so far is still closed and
                // shown.
                e.printStackTrace();
            }

            html.append("</div>")
                    .append("</body>")
                    .append("</html>");


            // Lets page scripts open windows without a user gesture.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Exposes the bridge to page scripts under the name "Android"; it is registered before
            // the load, so the page can reach it from the start.
            myWebView.addJavascriptInterface(new WebViewJavaScriptInterface(this), "Android");

            myWebView.loadDataWithBaseURL("file:///android_asset", html.toString(), "text/html", "UTF-8", null);
            progressDialog.hide();
        }
    }


    /**
     * String.valueOf turns null into the text "null" before encoding, so callers may pass any JSON
     * value; for example, "A & <B>" becomes "A &amp; &lt;B&gt;".
     */
    private static String escapeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id shadows the field of the same name, which holds the application row key.
        int id = item.getItemId();

        // Handling Toolbar back button click event
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // True is returned for every item, including ones not handled here, so the framework does
        // not process them further.
        return true;
    }

    /**
     * Inner, non-static class, so it can reach the enclosing activity to query the database and
     * start the enclosure screen.
     */
    public class WebViewJavaScriptInterface {

        /**
         * Context used only for showing toasts.
         */
        private Context context;

        /*
         * Context used for showing toasts
         */
        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /*
         * Called from the page's JavaScript; expects "id-_-applID-_-annexID".
         */

        @JavascriptInterface
        public void viewDocEncl(String val) {
            // Called by page scripts with the row key, application id and annexure id joined by
            // "-_-". It checks the row and the annexure, then either opens the enclosure screen or
            // shows a toast explaining why it can't.
            try {
                if (val != null) {
                    String applID = "";
                    String enclID = "";
                    String id = "";

                    // For example, "12-_-345-_-6" splits into "12", "345" and "6"; with fewer than
                    // three parts a toast is shown, and any parts after the third are ignored.
                    String[] params = val.split("-_-");

                    if (params.length >= 3) {
                        id = params[0];
                        applID = params[1];
                        enclID = params[2];

                        // start new activity for document encl. view
                        DatabaseHandler databaseHandler = new DatabaseHandler(ApplicationView.this);
                        Map<String, String> where = new HashMap<>();
                        where.put("id", id);
                        // The row is fetched again by the key from the page, not the activity's
                        // field, and the key is used here as given in the string.
                        List<PullApplicationModel> pullApplicationModelList = databaseHandler.getApplicationList(where);

                        if (pullApplicationModelList.size() > 0) {
                            // The intent carries the source tag "applEncl" and the three ids as
                            // strings; it is prepared before the annexure check and started only
                            // if a matching entry allows it.
                            Intent intent = new Intent(ApplicationView.this, DocumentEnclosureView.class);
                            intent.putExtra("callingSource", "applEncl");
                            intent.putExtra("id", id);
                            intent.putExtra("applID", applID);
                            intent.putExtra("annexID", enclID);

                            PullApplicationModel pullApplicationModel = pullApplicationModelList.get(0);
                            // The form JSON is reloaded and parsed again through the same Utility
                            // call as in onCreate, so the annexure list checked here matches the
                            // one the page was built from.
                            pullApplicationModel.setApplFormViewJson(Utility.getSavedApplFormViewJsonFromFile(pullApplicationModel.getApplFormViewJson()));

                            JSONObject jsonFormViewObject = new JSONObject(pullApplicationModel.getApplFormViewJson());
                            JSONArray applForm = new JSONArray(jsonFormViewObject.get("applFormEncl").toString());

                            boolean found = false;
                            // The loop does not stop at the first match, so each entry whose
                            // applicationAnnexureId text equals the requested id is handled in
                            // turn.
                            for (int y = 0; y < applForm.length(); y++) {
                                JSONObject appl = new JSONObject(applForm.get(y).toString());

                                if (appl.get("applicationAnnexureId") != null &&
                                        appl.get("applicationAnnexureId").toString().equals(enclID)) {

                                    // An annexure with a stored encl value opens even when
                                    // offline; one without needs ConnectivityReceiver to report a
                                    // connection, or a toast says the device is offline.
                                    if (appl.get("encl") != null && !appl.get("encl").toString().trim().equals("null")) {
                                        ApplicationView.this.startActivity(intent);
                                    } else {
                                        if (ConnectivityReceiver.isConnected()) {
                                            ApplicationView.this.startActivity(intent);
                                        } else {
                                            Toast.makeText(context, "You are Offline!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    found = true;
                                }
                            }

                            // Shown only when no entry matched the requested annexure id.
                            if (!found) {
                                Toast.makeText(context, "Enclosure not found!", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // An empty result for the key from the page shows the same
                            // incomplete-data message as a malformed argument.
                            Toast.makeText(context, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(context, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Toast.makeText(context, "Incomplete data to View Enclosure!", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Any failure, including JSON errors and a null result from the database handler,
                // ends in this single generic toast rather than leaving the script call
                // unanswered.
                Toast.makeText(context, "Unable to View Enclosure.", Toast.LENGTH_SHORT).show();
            }
        }

    }
}
