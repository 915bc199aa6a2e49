/*
 * Shows one locally stored application as an editable HTML form in a WebView and sends the user's
 * action to the server. onCreateView reads the record by the id argument, turns the pulled form
 * template (sections of attributes) into HTML with the saved values filled in, and loads it with a
 * JavaScript bridge named Android. The Draft and Submit buttons hand the template JSON to page
 * functions, and the bridge methods receive the page's JSON back: draftForm writes it to the
 * database, while submitForm runs saveAction, which checks it with validateForm, posts it as a
 * multipart request when online, records the outcome in saved_status and moves to MainActivity.
 * File inputs go through the WebChromeClient chooser and onActivityResult, which share
 * mFilePathCallback and mCameraPhotoPath. The template kept in formDetailsJsonObj is set only once
 * the whole form body has been built.
 */
package com.org.ep.serviceplusapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.ApplicationView;
import com.org.ep.serviceplusapp.core.DocumentEnclosureView;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.core.PrevTaskDeatil;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.MyApplication;
import com.org.ep.serviceplusapp.utils.RestCaller;
import com.org.ep.serviceplusapp.utils.Utility;
import com.org.ep.serviceplusapp.utils.ValidationReflection;
import com.org.ep.serviceplusapp.vollypart.AppHelper;
import com.org.ep.serviceplusapp.vollypart.VolleyMultipartRequest;
import com.org.ep.serviceplusapp.core.MySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that expects an arguments bundle with id (an int, the local record id), user and an
 * optional source; onCreateView reads the bundle directly, so the fragment must be created with
 * arguments.
 */
public class ActionForm extends Fragment {
    /**
     * Local record id from the arguments; every database lookup and update here is keyed by it,
     * and it is passed on to each screen this fragment starts.
     */
    int id;
    private String user;
    /**
     * Optional source argument; the value edit, in any case, makes the form render even when a
     * submit result is already stored, instead of redirecting to the partial action form.
     */
    private String source;
    /**
     * Template detail of the pulled JSON, set only after the whole form body was built; the Draft
     * and Submit buttons pass it to the page, so if building stopped early or the record was
     * redirected they pass the text null.
     */
    private JSONObject formDetailsJsonObj;
    private String draftJson;
    /**
     * True while the application detail panel is hidden; each tap on the expand icon flips it and
     * swaps the icon.
     */
    private boolean isPopupVisible = true;
    private boolean isPopupPrevVisible = false;
    /**
     * Column values and the where-condition used for database updates in saveAction; saveAction
     * clears and refills them on each call, and its network callbacks read and change the same two
     * maps later.
     */
    Map<String, String> fieldList = new HashMap<>();
    Map<String, String> conditionList = new HashMap<>();
    private DatabaseHandler db;
    private ImageView ic_back;
    Context context;
    WebView wv;
    /**
     * Progress dialog created in onCreate and shown by saveAction; each end path of saveAction
     * hides it again.
     */
    ProgressDialog pDialog;
    /**
     * Pending single-file callback filled by the openFileChooser overloads; onActivityResult
     * answers it on SDK levels up to KITKAT.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageArray;
    /**
     * Camera output file chosen by openFileChooser; onActivityResult returns it when the result
     * comes back without an intent.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Preferences file serviceplusapp; device_token and user_token read from it must both be
     * non-empty before any server call here, and user is also sent with document requests.
     */
    SharedPreferences shref;

    /**
     * Callback of the page's current file input on LOLLIPOP and later; onShowFileChooser sets it
     * and onActivityResult answers and clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * file: URI of the temporary photo the camera is told to write; used as the chosen file when
     * the chooser returns no intent.
     */
    private String mCameraPhotoPath;
    /**
     * All three request codes equal 1, so onActivityResult tells chooser results apart by SDK
     * level and by which callback is pending, not by the code.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int PICKFILE_REQUEST_CODE = 1;

    boolean viewDocUrlFound = false;
    private static final String TAG = MainActivity.class.getSimpleName();
    static final int REQUEST_CODE_DOC = 1;
    EditText dateEditText;
    Calendar myCalendar;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called; the menu adds no items and
        // onOptionsItemSelected consumes none.
        setHasOptionsMenu(true);
        shref = getContext().getSharedPreferences(
                "serviceplusapp", Context.MODE_PRIVATE);
        Log.d("ActionForm","On Create");

        // Created once here and reused by every saveAction call, so it is bound to the context the
        // fragment had when created.
        pDialog = new ProgressDialog(getContext());

    }

    /**
     * Builds the whole screen: the header from the stored record, the generated HTML form, the
     * WebView's file chooser and JavaScript bridge, and the button handlers. Errors while building
     * the form are swallowed, so the page loads with whatever HTML was produced before the
     * failure.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_action_form, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        db = new DatabaseHandler(getContext());
        TextView service_name = v.findViewById(R.id.service_name);
        TextView current_task = v.findViewById(R.id.current_task);
        TextView app_ref_no = v.findViewById(R.id.app_ref_no);
        TextView app_rev_date = v.findViewById(R.id.app_rev_date);
        ImageView item_description_game_more = v.findViewById(R.id.item_description_game_more);
        TextView text_cards = v.findViewById(R.id.text_cards);
        TextView prev_task_link = v.findViewById(R.id.prev_task_link);
        LinearLayout pre_task_layout = v.findViewById(R.id.pre_task_layout);
        LinearLayout show_app_detail = v.findViewById(R.id.show_app_detail);
        // The detail panel starts hidden, matching isPopupVisible being true, so the first tap on
        // the expand icon shows it.
        show_app_detail.setVisibility(View.GONE);


        wv = v.findViewById(R.id.from_view);
        text_cards.setText("Application/Previous Task Details");
        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        // getInt gives 0 and getString gives null for absent keys, so a bundle without id looks up
        // record 0.
        Bundle bundle = this.getArguments();

        this.id = bundle.getInt("id");
        this.user = bundle.getString("user");
        // A missing source stays null, which the redirect check below treats the same as any value
        // other than edit.
        if(bundle.getString("source")!=null) {
            this.source = bundle.getString("source").toString();
        }else{
            this.source=null;
        }
        DatabaseHandler db = new DatabaseHandler(getContext());
        // Local query map, separate from the fragment's fieldList used by saveAction; only the
        // first record returned is used, here and in the click handlers.
        Map<String, String> fieldList = new HashMap<>();
        fieldList.put("id",Integer.toString(id));
        final List<PullApplicationModel> applDetail = db.getApplicationList(fieldList);
        if(applDetail !=null && applDetail.size()>0) {
            final PullApplicationModel acqApplDetailModel = applDetail.get(0);
            service_name.setText(acqApplDetailModel.getServiceName());
            current_task.setText(acqApplDetailModel.getCurrTask());
            app_ref_no.setText(acqApplDetailModel.getApplRefNo());
            // Tapping the reference number opens ApplicationView with this user, the local id and
            // the record's application id.
            app_ref_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ApplicationView.class);
                    intent.putExtra("user", user);
                    intent.putExtra("id", id);
                    intent.putExtra("appID", acqApplDetailModel.getApplId());
                    startActivity(intent);
                }
            });
            app_rev_date.setText(acqApplDetailModel.getApplRecvDate());
        }

        // Toggles the detail panel; the header text is set to the same string in both branches, so
        // only the visibility and the icon change.
        item_description_game_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPopupVisible) {
                    show_app_detail.setVisibility(View.VISIBLE);
                    isPopupVisible = false;
                    text_cards.setText("Application/Previous Task Details");
                    item_description_game_more.setImageResource(R.drawable.ic_expand_less);
                } else {
                    show_app_detail.setVisibility(View.GONE);
                    isPopupVisible = true;
                    text_cards.setText("Application/Previous Task Details");
                    item_description_game_more.setImageResource(R.drawable.ic_expand_more);
                }
            }
        });
        Log.d("Service_plus", "JS Directory Path***************");
        // hidden inputs collected here until the next textarea field (or the form's end) is written
        StringBuilder deferredBuilder=new StringBuilder("");
        final StringBuilder actionHtml=new StringBuilder("");
        // Without a matching record actionHtml stays empty, so the WebView loads a blank page
        // while the buttons below are still wired.
        if(applDetail !=null && applDetail.size()>0) {
            PullApplicationModel applDetailModel = applDetail.get(0);
            actionHtml.append("<!doctype html>");
            actionHtml.append("<html>");
            actionHtml.append("<head>");
            actionHtml.append("<meta charset=\"utf-8\">");
            actionHtml.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
            actionHtml.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/jquery-ui.css\"/>");
            actionHtml.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/bootstrap.min.css\"/>");
            actionHtml.append("<link rel=\"stylesheet\" href=\"file:///android_asset/css/formCss.css\"/>");

            // Scripts in the head load before the body is parsed, so the inline scripts written
            // into the body below can already call jQuery, the jQuery UI datepicker and the page's
            // form functions.
            actionHtml.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-1.12.4.js\"></script>");
            actionHtml.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/jquery-ui.js\"></script>");
            actionHtml.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/form_validation.js\"></script>");
            actionHtml.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/formJS.js\"></script>");
            actionHtml.append("<script type=\"text/javascript\" src=\"file:///android_asset/js/form_action.js\"></script>");


            String arryList[] = applDetailModel.getJsName().split(",");
            String filePath = MyApplication.getInstance().getFilesDir() + File.separator +
                    "ServicePlus_JS" + File.separator;

            for (int i = 0; i < arryList.length; i++) {
                Log.d("Service_plus", "Script Path: <script type=\"text/javascript\" src=\""+new File(filePath, arryList[i]).toString()+"\"></script>");
            }
            actionHtml.append("</head>");
            actionHtml.append("<body width=\"100%\">");
            Map<String, Object> templObj = new HashMap<>();
                try {
                        // With no pulled JSON nothing is added, and the body stays empty.
                        if (applDetailModel.getPulledJson() != null) {
                            // A non-empty stored submit result (saveAction writes one when the
                            // server asks for a next page) sends the user to the partial action
                            // form with that result, unless source is edit; in that case this
                            // page's body is left empty.
                            if (applDetailModel.getSubmitResultJson() != null && !applDetailModel.getSubmitResultJson().equals("") && (this.source==null||!this.source.equalsIgnoreCase("edit"))) {
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.putExtra("destination","partialActionForm");
                                intent.putExtra("user", user);
                                intent.putExtra("id",this.id);
                                intent.putExtra("submitResult", applDetailModel.getSubmitResultJson());
                                startActivity(intent);
                            } else {
                            // The saved JSON from an earlier draft or submit becomes templObj,
                            // keyed by attribute id; toMap turns nested arrays and objects into
                            // Java lists and maps, which the enclosure branches cast back.
                            if (applDetailModel.getSavedJson() != null) {
                                JSONObject jsonObject = new JSONObject(applDetailModel.getSavedJson());
                                templObj = toMap(jsonObject);
                            }

                            // The previous-task link shows unless prevTaskFlag is null or equals
                            // false in any case.
                            pre_task_layout.setVisibility(View.VISIBLE);
                            if (applDetailModel.getPrevTaskFlag() == null || applDetailModel.getPrevTaskFlag().equalsIgnoreCase("false")) {
                                pre_task_layout.setVisibility(View.GONE);
                            }

                            JSONObject jsonObject = new JSONObject(applDetailModel.getPulledJson());

                            // Re-parsing the toString() text accepts formTemplateDetail whether it
                            // is stored as a nested object or as a JSON string; sections and
                            // attributes below are read the same way.
                            JSONObject formTemplateDetail= new JSONObject(jsonObject.get("formTemplateDetail").toString());

                            JSONArray secList = formTemplateDetail.getJSONArray("sectionList");

                            // org.json's get throws when a key is absent, which ends the build at
                            // the outer catch; a JSON null comes back as JSONObject.NULL, whose
                            // text is null, hence the comparison with the string null.
                            String temp_header_temp_footer=(formTemplateDetail.get("templ_header")!=null)?formTemplateDetail.get("templ_header").toString():null;

                            if(temp_header_temp_footer!=null&&!temp_header_temp_footer.trim().equals("")&&!temp_header_temp_footer.trim().equals("null")) {
                                actionHtml.append("<div class=\"panel panel-default\" style=\"border:0\">");
                                actionHtml.append("<div class=\"panel-heading\" ><b>" + encodeHtml(temp_header_temp_footer) + "</b></div>");
                                actionHtml.append("</div>");
                            }
                            // Each section becomes a Bootstrap panel with the section name as
                            // heading; its attributes are laid out as label and value rows inside
                            // panel-body.
                            for (int i = 0; i < secList.length(); i++) {
                                JSONObject secList_object = new JSONObject(secList.get(i).toString());
                                JSONObject sectionObj = new JSONObject(secList_object.get("section").toString());

                                JSONArray attrArray = secList_object.getJSONArray("attr_list");

                                String section_name = sectionObj.get("section_name").toString();

                                actionHtml.append("<div class=\"panel panel-default\" >");
                                actionHtml.append("<div class=\"panel-heading\" ><b>" + encodeHtml(section_name) + "</b></div>");
                                actionHtml.append("<div class=\"panel-body\">");
                                // Every section writes the applicant task id and an empty differId
                                // as hidden inputs at the top of its body.
                                actionHtml.append("<input type='hidden' class=\"form-control\" id=\"applicantTaskId_hidden\" value=\"" + encodeHtml(jsonObject.get("applicantTaskId")) + "\"/>");
                                actionHtml.append("<input type='hidden' id='differId' name='differId' value=''></input>");

                                for (int j = 0; j < attrArray.length(); j++) {
                                    // a broken attribute is skipped, the rest of the form is still rendered
                                    try {
                                    JSONObject attrListObj = new JSONObject(attrArray.get(j).toString());
                                    JSONObject attrObject = new JSONObject(attrListObj.get("attr").toString());


                                // Attributes that carry a fieldset_id are not drawn as rows of
                                // their own; only attributes with no fieldset_id, or a JSON null
                                // one, go on.
                                if (attrObject.get("fieldset_id") != null && !attrObject.get("fieldset_id").toString().equals("null"))
                                    {
                                        continue;
                                    }


                                    Map<String, Object> option_value_map=null;

                                    // Options map option value to [label, task id]; it is empty
                                    // when the attribute has no option_value list, so option-based
                                    // types then render with no choices.
                                    option_value_map = getOptionValue(attrListObj);

                                    // A non-numeric attribute_id or attribute_required throws
                                    // here, and the catch at the end of the loop drops just this
                                    // attribute.
                                    int attrId = Integer.parseInt(attrObject.get("attribute_id").toString());
                                    String attrLabel = encodeHtml(attrObject.get("attribute_label"));
                                    String attrTypo = attrObject.get("attribute_input_type").toString();
                                    String attrHtmlTyp = attrObject.get("html_type").toString();
                                    String cert_temp_type = null;
                                    // cert_temp_type stays null when the key is absent or its text
                                    // is empty; it is only used for the documents rules below.
                                    if (attrObject.has("cert_temp_type")) {
                                        cert_temp_type = (attrObject.get("cert_temp_type") != null && Utility.isNotEmpty(attrObject.get("cert_temp_type").toString())) ? attrObject.get("cert_temp_type").toString() : null;
                                    }
                                    int attrReq = Integer.parseInt(attrObject.get("attribute_required").toString());
                                    // The red star is added after encoding so it stays markup,
                                    // while the label text itself is escaped.
                                    if(attrReq == 1){
                                        attrLabel= attrLabel+"<font color='red'>*</font>";
                                    }
                                    // The saved value is looked up by the attribute id as text; no
                                    // saved value gives an empty string, so nothing is preselected
                                    // and text boxes start empty.
                                    String htmlVal = (templObj.get(String.valueOf(attrId)) == null) ?  "":templObj.get(String.valueOf(attrId)).toString();

                                    //hidden field
                                    if (attrHtmlTyp.equalsIgnoreCase("hidden")) {
                                        // Hidden inputs are held back in deferredBuilder instead
                                        // of being written into a visible row; they appear after
                                        // the next textarea field or after the last section.
                                        deferredBuilder.append("<input type='hidden' class=\"form-control\" id='" + attrId + "' value=\"" + encodeHtml(htmlVal) + "\"/>");
                                        continue;
                                    }

                                    //If condition to validate Doc Enabled or not
                                    if (attrTypo.equalsIgnoreCase("documents") && (ApplicationConstant.ENABLE_DOC_TYPE_CHECKBOX_CHK.contains(cert_temp_type) && !attrHtmlTyp.equalsIgnoreCase("checkbox"))) {
                                        continue;
                                    }

                                    // Every attribute that gets this far opens a row div here; the
                                    // two closing divs after the type branches close the value
                                    // column and this row.
                                    actionHtml.append("<div class=\"row\" style=\"padding-bottom: 10px;\">");

                                    // Fieldsets take the full width and get no label column; every
                                    // other type gets a half-width label column and opens a
                                    // half-width value column.
                                    if(!attrHtmlTyp.equalsIgnoreCase("fieldset")){
                                        actionHtml.append("<div class=\"col-sm-6\">");
                                        actionHtml.append("<strong>" + attrLabel + "</strong>");
                                        // The grey note marks the checkbox form of a listed
                                        // documents attribute, the only form drawn for it per the
                                        // skip above.
                                        if (attrTypo.equalsIgnoreCase("documents") && (ApplicationConstant.ENABLE_DOC_TYPE_CHECKBOX_CHK.contains(cert_temp_type) && attrHtmlTyp.equalsIgnoreCase("checkbox"))) {
                                            actionHtml.append("<br/><font color='grey'>(#Document Required)</font>");
                                        }
                                        actionHtml.append("</div>");
                                        actionHtml.append("<div class=\"col-sm-6\">");
                                    }
                                    if (attrHtmlTyp.equalsIgnoreCase("text")) {
                                        actionHtml.append("<input type='text' class=\"form-control\" id='" + attrId + "' value=\"" + encodeHtml(htmlVal) + "\"/>");

                                        // Date and datetime attributes both get the jQuery UI
                                        // datepicker bound by the attribute id; the saved text is
                                        // shown as it was stored.
                                        if (attrTypo.equalsIgnoreCase("date") || attrTypo.equalsIgnoreCase("datetime")) {
                                            actionHtml.append("<script> $( function() { $( \"#" + attrId + "\" ).datepicker();} ); </script>");
                                        }
                                    }
                                    else if (attrHtmlTyp.equalsIgnoreCase("textarea")) {
                                        // A textarea attribute renders as a one-line text input;
                                        // after it, the hidden inputs collected so far are written
                                        // and the buffer is emptied.
                                        actionHtml.append("<input type='text' class=\"form-control\" id='" + attrId + "' value=\"" + encodeHtml(htmlVal) + "\"/>");
                                        actionHtml.append(deferredBuilder.toString());
                                        deferredBuilder.setLength(0);
                                    }else if (attrHtmlTyp.equalsIgnoreCase("dropdown")) {
                                        // The wrapper id joins input type and attribute id, for
                                        // example user_42 for a user dropdown with attribute id
                                        // 42.
                                        actionHtml.append("<div class=\"optiongroup column_ noborder no-border\" id=\"" + attrTypo + "_" + attrId + "\">");
                                        actionHtml.append("<select class=\"form-control\" id='" + attrId + "' name='" + attrId + "' onchange=''>");
                                        // Options come out in HashMap iteration order, not the
                                        // order of option_value; the option whose key equals the
                                        // saved value is marked selected.
                                        for (Map.Entry<String, Object> entry : option_value_map.entrySet()) {
                                            List<String> tempList = (List<String>) entry.getValue();
                                            if (htmlVal.equals(entry.getKey())) {
                                                actionHtml.append("<option value='" + encodeHtml(entry.getKey()) + "' selected='selected'>" + encodeHtml(tempList.get(0)) + "</option>");
                                            } else {
                                                actionHtml.append("<option value='" + encodeHtml(entry.getKey()) + "'>" + encodeHtml(tempList.get(0)) + "</option>");
                                            }
                                        }
                                        actionHtml.append("</select>");
                                        actionHtml.append("</div>");
                                    } else if (attrHtmlTyp.equalsIgnoreCase("radio")) {
                                        // Only radios of input type user get a wrapper id
                                        // containing the attribute id; other types use the input
                                        // type alone as the wrapper id.
                                        if (attrTypo.equalsIgnoreCase("user")) {
                                            actionHtml.append("<div class=\"optiongroup column_ noborder no-border\" id=\"" + attrTypo + "_" + attrId + "\">");
                                        } else {
                                            actionHtml.append("<div class=\"optiongroup column_ noborder no-border\" id=\"" + attrTypo + "\">");
                                        }
                                        // Radio ids count from 1 per attribute, giving 42_1, 42_2
                                        // and so on, while all share the name 42, so at most one
                                        // of them is checked.
                                        int iinc = 1;
                                        for (Map.Entry<String, Object> entry : option_value_map.entrySet()) {
                                            List<String> tempList = (List<String>) entry.getValue();
                                            if (htmlVal.equals(entry.getKey())) {
                                                // of-task carries the option's task_id, or an empty
                                                // string when the option had none, and data-type
                                                // carries the attribute's input type.
                                                actionHtml.append("<input type=\"radio\" of-task =\"" + encodeHtml(tempList.get(1)) + "\" data-type=\"" + attrTypo + "\" id=\"" + attrId + "_" + iinc + "\" name=\"" + attrId + "\" value=\"" + encodeHtml(entry.getKey()) + "\"  checked=\"checked\" /> " + encodeHtml(tempList.get(0)) + "<br>");
                                            } else {
                                                actionHtml.append("<input type=\"radio\" of-task =\"" + encodeHtml(tempList.get(1)) + "\" data-type=\"" + attrTypo + "\" id=\"" + attrId + "_" + iinc + "\" name=\"" + attrId + "\" value=\"" + encodeHtml(entry.getKey()) + "\" /> " + encodeHtml(tempList.get(0)) + "<br>");
                                            }
                                            iinc++;
                                        }
                                        actionHtml.append("</div>");
                                    } else if (attrHtmlTyp.equalsIgnoreCase("checkbox")) {
                                        if (attrTypo.equalsIgnoreCase("user")) {
                                            actionHtml.append("<div class=\"optiongroup column_ noborder no-border\" id=\"" + attrTypo + "_" + attrId + "\">");
                                        } else {
                                            actionHtml.append("<div class=\"optiongroup column_ noborder no-border\" id=\"" + attrTypo + "\">");
                                        }
                                        // The saved value is a comma list of option keys: for
                                        // example 3,5 checks the options keyed 3 and 5, while an
                                        // empty value gives a single empty entry that only an
                                        // empty key would match.
                                        List<String> selItemlist = Arrays.asList(htmlVal.split(","));
                                        int iinc = 1;
                                        for (Map.Entry<String, Object> entry : option_value_map.entrySet()) {
                                            List<String> tempList = (List<String>) entry.getValue();
                                            // Document checkboxes show no label text and are
                                            // tagged data-type document with a doc-action equal to
                                            // their key; other checkboxes show the option label
                                            // after the box.
                                            if (attrTypo.equalsIgnoreCase("documents")) {
                                                if (selItemlist.contains(entry.getKey())) {
                                                    actionHtml.append("<input type=\"checkbox\" doc-action=\"" + encodeHtml(entry.getKey()) + "\" of-task =\"" + encodeHtml(tempList.get(1)) + "\" data-type=\"document\" id=\"" + attrId + "_" + iinc + "\" name=\"" + attrId + "\" value=\"" + encodeHtml(entry.getKey()) + "\" " +
                                                            "checked=\"checked\" /><br>");
                                                } else {
                                                    actionHtml.append("<input type=\"checkbox\" doc-action=\"" + encodeHtml(entry.getKey()) + "\" of-task =\"" + encodeHtml(tempList.get(1)) + "\"  data-type=\"document\" id=\"" + attrId + "_" + iinc + "\" name=\"" + attrId + "\" value=\"" + encodeHtml(entry.getKey()) + "\"  /> <br>");
                                                }
                                            } else {
                                                if (selItemlist.contains(entry.getKey())) {
                                                    actionHtml.append("<input type=\"checkbox\" of-task =\"" + encodeHtml(tempList.get(1)) + "\" data-type=\"" + attrTypo + "\" id=\"" + attrId + "_" + iinc + "\" name=\"" + attrId + "\" value=\"" + encodeHtml(entry.getKey()) + "\" " +
                                                            "checked=\"checked\" /> " + encodeHtml(tempList.get(0)) + "<br>");
                                                } else {
                                                    actionHtml.append("<input type=\"checkbox\" of-task =\"" + encodeHtml(tempList.get(1)) + "\"  data-type=\"" + attrTypo + "\" id=\"" + attrId + "_" + iinc + "\" name=\"" + attrId + "\" value=\"" + encodeHtml(entry.getKey()) + "\" " +
                                                            "/> " + encodeHtml(tempList.get(0)) + "<br>");
                                                }
                                            }
                                            iinc++;
                                        }
                                        actionHtml.append("</div>");
                                }
                                else if(attrHtmlTyp.equalsIgnoreCase("image"))
                                {
                                    // Image attributes get a plain file input named uploadfile;
                                    // the saved path is only placed in its value attribute.
                                    actionHtml.append("<input id=\"" + attrId + "\" type=\"file\" name=\"uploadfile\" value=\""+encodeHtml(htmlVal)+"\" />");
                                }
                            else if (attrHtmlTyp.equalsIgnoreCase("fileupload"))
                            {
                                    // Document uploads keep path-_-additional name in one value:
                                    // for example scan.jpg-_-Income proof gives fileName scan.jpg
                                    // and additionalDocName Income proof, while a value without
                                    // the separator leaves the name empty.
                                    if (attrTypo.equalsIgnoreCase("documents")) {
                                        String fileName = "";
                                        String additionalDocName = "";
                                        if (Utility.isNotEmpty(htmlVal)) {
                                            String tempComVar[] = htmlVal.split("-_-");
                                            fileName = tempComVar[0];
                                            if (tempComVar.length > 1) {
                                                additionalDocName = tempComVar[1];
                                            }
                                        }

                                        // attribute_size defaults to 0 and is written both to
                                        // doc_maxImageSize and as the size of the name box;
                                        // attribute_predefined_value goes into the doc_allowed
                                        // input.
                                        String attMinImgSize = "0";
                                        if (attrObject.has("attribute_size") && (attrObject.get("attribute_size") != null && Utility.isNotEmpty(attrObject.get("attribute_size").toString()))) {
                                            attMinImgSize = attrObject.get("attribute_size").toString();
                                        }
                                        String attributePreDefValue = "";
                                        if (attrObject.has("attribute_predefined_value") && (attrObject.get("attribute_predefined_value") != null && Utility.isNotEmpty(attrObject.get("attribute_predefined_value").toString()))) {
                                            attributePreDefValue = attrObject.get("attribute_predefined_value").toString();
                                        }
                                        // Marks this attribute as a file upload for the page;
                                        // doc_minImageSize is written with no value.
                                        actionHtml.append("<input type='hidden' name=\"" + attrId + "_fileUp\" value=\"true\" />");
                                        actionHtml.append("<input type='hidden' id=\"doc_minImageSize\" name=\"doc_minImageSize\" />");
                                        actionHtml.append("<input type='hidden' id=\"doc_maxImageSize\" name=\"doc_maxImageSize\" value=\"" + encodeHtml(attMinImgSize) + "\" />");
                                        actionHtml.append("<input type='hidden' id=\"doc_allowed\" name=\"doc_maxImageSize\" value=\"" + encodeHtml(attributePreDefValue) + "\" />");
                                        actionHtml.append("<input type='text' id=\"" + attrId + "_additionalDoc\"  name=\"" + attrId + "_additionalDoc\" size=\"" + encodeHtml(attMinImgSize) + "\" data-datatype=\"file_doc\" placeholder=\"Additional document name\" class=\"form-control\" value=\"" + encodeHtml(additionalDocName) + "\"/>");
                                        // Looks in the stored submit result for a document already
                                        // sent for this attribute; when one exists, a view icon, a
                                        // hidden input holding the saved file name and a remove
                                        // icon take the place of the file input.
                                        Object attrValue = getPartialySavedData(applDetailModel.getSubmitResultJson(),String.valueOf(attrId));
                                        if (attrValue != null) {
                                            // The path is URL-encoded so quotes and spaces cannot
                                            // end the inline handler's string; the bridge method
                                            // viewDoc decodes the same form with URLDecoder.
                                            actionHtml.append("<img height=\"42\" width=\"42\" id=\"" + attrId + "_view_doc\" src=\"file:///android_res/mipmap/ic_image_view.png\" onclick=\"viewDoc('"+ URLEncoder.encode(attrValue.toString(), "UTF-8") +"')\">");
                                            actionHtml.append("<input type='hidden' id=\"" + attrId + "\"  name=\"" + attrId + "\" class=\"form-control\" value=\"" + encodeHtml(fileName) + "\"/>");
                                            actionHtml.append("<img height=\"42\" width=\"42\" id=\"" + attrId + "_remove_doc\" src=\"file:///android_res/mipmap/ic_delete_minus.png\" onclick=\"removeWFPDoc('" + attrId + "')\">");
                                            actionHtml.append("<lable id=\"" + attrId + "_note_doc\" style=\"display:none\"></label>");
                                        } else {
                                            // Without an earlier upload a file input of class
                                            // imageDoc is shown; the saved file name sits in its
                                            // value attribute.
                                            actionHtml.append("<input type=\"file\" id=\"" + attrId + "\"  name=\"" + attrId + "\" class=\"imageDoc\" data-type=\"file_doc\" value=\"" + encodeHtml(fileName) + "\" />");
                                        }
                                    } else {
                                        // Non-document uploads use a plain file input named
                                        // uploadfile with the attribute id as its id.
                                        actionHtml.append("<input type=\"file\" id=\"" + attrId + "\" name=\"uploadfile\" value=\"" + encodeHtml(htmlVal) + "\" />");
                                    }
                                }
                            else if (attrHtmlTyp.equalsIgnoreCase("button")) {
                                        actionHtml.append("<input type=\"button\" class=\"form-control\" name=\"" + attrLabel + "\" value=\"" + attrLabel + "\"></input> <br>");
                                    }else if (attrHtmlTyp.equalsIgnoreCase("listbox")) {

                                        // Multiple-choice list; as with checkboxes, the saved
                                        // comma list marks each matching option selected.
                                        actionHtml.append("<select id='" + attrId + "' name='" + attrId + "' class=\"form-control\" onchange='testFunction();' multiple>");
                                        List<String> selItemlist = Arrays.asList(htmlVal.split(","));
                                        for (Map.Entry<String, Object> entry : option_value_map.entrySet()) {
                                            List<String> tempList = (List<String>) entry.getValue();
                                            if (selItemlist.contains(entry.getKey())) {
                                                actionHtml.append("<option value='" + encodeHtml(entry.getKey()) + "' selected='selected'>" + encodeHtml(tempList.get(0)) + "</option>");
                                            } else {
                                                actionHtml.append("<option value='" + encodeHtml(entry.getKey()) + "'>" + encodeHtml(tempList.get(0)) + "</option>");
                                            }
                                        }
                                        actionHtml.append("</select>");
                                    } else if (attrHtmlTyp.equalsIgnoreCase("blank")||attrHtmlTyp.equalsIgnoreCase("label")){
                                    // only the label is shown
                                }
                                else if(attrHtmlTyp.equalsIgnoreCase("fieldset"))
                                    {
                                        // Full-width column for the fieldset's content; the
                                        // attribute's input type chooses between the enclosure
                                        // table, the additional-enclosure picker and an error
                                        // text.
                                        actionHtml.append("<div class=\"col-sm-12\">");
                                        if(attrTypo.equalsIgnoreCase("enclosures")){
                                            // Saved enclosure rows from templObj, each a map with
                                            // applAnnxId, nextStatus, rejectReasion and
                                            // rejectReasonRemarks; with no saved value every row
                                            // starts at its defaults.
                                            List<Map<String, Object>> enclosursDataList = new ArrayList<Map<String, Object>>();
                                            if (templObj.get(String.valueOf(attrId)) != null) {
                                                enclosursDataList = (List<Map<String, Object>>)templObj.get(String.valueOf(attrId));
                                            }
                                            String applFormEnclExist = applDetailModel.getApplFormEnclExist();
                                            // The stored form view JSON is passed through
                                            // Utility.getSavedApplFormViewJsonFromFile and written
                                            // back to the model before it is parsed; it supplies
                                            // applId and the applFormEncl list used below.
                                            applDetailModel.setApplFormViewJson(Utility.getSavedApplFormViewJsonFromFile(applDetailModel.getApplFormViewJson()));
                                            JSONObject applFormViewJsonObj = new JSONObject(applDetailModel.getApplFormViewJson());
                                            // A header table for enclosure requests, written with
                                            // display:none; the attached-enclosure table below
                                            // starts hidden too.
                                            actionHtml.append("<div id=\"encl_req_div no-border\" style=\"display:none\">");
                                            actionHtml.append("<table id=\"encl_req_table\" class=\"table borderless\" width=\"100%\">");
                                            actionHtml.append("<tbody>");
                                            actionHtml.append("<tr>");
                                            actionHtml.append("<th>");
                                            actionHtml.append("<label class=\"lbl\">Select Enclosure(s)</label>");
                                            actionHtml.append("</th>");
                                            actionHtml.append("<th>");
                                            actionHtml.append("<label class=\"lbl\">Select Attestation</label>");
                                            actionHtml.append("</th>");
                                            actionHtml.append("<th>");
                                            actionHtml.append("<label class=\"lbl\">Documents Recommended</label>");
                                            actionHtml.append("</th>");
                                            actionHtml.append("<th>");
                                            actionHtml.append("<label class=\"lbl\">Remove</label>");
                                            actionHtml.append("</th>");
                                            actionHtml.append("</tr>");
                                            actionHtml.append("</tbody>");
                                            actionHtml.append("</table>");
                                            actionHtml.append("</div>");
                                            // The attached-enclosure table is built only when the
                                            // record's applFormEnclExist is true in any case;
                                            // otherwise this fieldset holds only the hidden header
                                            // table.
                                            if (applFormEnclExist != null&& applFormEnclExist.equalsIgnoreCase("true")){
                                                // Reject reasons keyed by data_id, read once and
                                                // shared by every enclosure row's reason list.
                                                Map<String, Object> rejectReasonData =getRejectReasonValue(attrListObj);
                                                actionHtml.append("<div class=\"trow no-border\" id=\"enclosuresDiv\" width=\"100%\" style=\"display:none\">");
                                                actionHtml.append("<div class=\"tdata table-responsive no-border\" width=\"100%\">");
                                                actionHtml.append("<fieldset class=\"no-border\" name=\"fieldset\" width=\"100%\">");
                                                actionHtml.append("<legend>Enclosures</legend>");
                                                actionHtml.append("<table id=\"attached_encl_table\" class=\"table table-responsive borderless\" width=\"100%\">");
                                                actionHtml.append("<thead>");
                                                actionHtml.append("<tr>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Type Of Enclosure</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Attached Enclosure</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Status/Reason</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Remarks</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("</tr>");
                                                actionHtml.append("</thead>");
                                                actionHtml.append("<tbody>");
                                                JSONArray applFormEnclJsonArray = new JSONArray(applFormViewJsonObj.get("applFormEncl").toString());
                                                // One pair of table rows per enclosure of the
                                                // application: the first holds name, view icon,
                                                // hidden details, status and remarks, the second
                                                // holds the hidden reject-reason list.
                                                for (int enclIndex = 0; enclIndex < applFormEnclJsonArray.length(); enclIndex++) {
                                                    JSONObject applFormEnclDetailJsonObj = new JSONObject(applFormEnclJsonArray.get(enclIndex).toString());
                                                    String nextStatus = null;
                                                    String rejectReasion = null;
                                                    String rejectReasonRemarks = null;
                                                    // Finds the saved row whose applAnnxId equals this
                                                    // enclosure's applicationAnnexureId; without a match
                                                    // the three values stay null and reach
                                                    // setEnclosureData as the text null.
                                                    for (Map<String, Object> enclosursData : enclosursDataList) {
                                                        String applAnnxId = enclosursData.get("applAnnxId").toString();
                                                        if (applAnnxId.equals(applFormEnclDetailJsonObj.get("applicationAnnexureId").toString())) {
                                                            nextStatus = enclosursData.get("nextStatus").toString();
                                                            rejectReasion = enclosursData.get("rejectReasion").toString();
                                                            rejectReasonRemarks = enclosursData.get("rejectReasonRemarks").toString();
                                                            break;
                                                        }

                                                    }
                                                    actionHtml.append("<tr>");
                                                    // An enclosure whose encl is absent or null has its
                                                    // name and document text shown in red; both branches
                                                    // give the same view icon.
                                                    if (applFormEnclDetailJsonObj.get("encl") != null && !applFormEnclDetailJsonObj.get("encl").toString().trim().equals("null")){
                                                        actionHtml.append("<td valign=\"top\">");
                                                        actionHtml.append("<label class=\"lbl\">"+encodeHtml(applFormEnclDetailJsonObj.get("enclName"))+"</label>");
                                                        actionHtml.append("</td>");
                                                        actionHtml.append("<td valign=\"top\">");
                                                        // The view icon passes record id, applId and
                                                        // annexure id; the bridge method viewDocEncl expects
                                                        // these three joined by -_-, as in 7-_-1201-_-33.
                                                        actionHtml.append("<img id=\""+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"\" class=\"encl\" src=\"file:///android_res/mipmap/ic_image_view.png\"width=\"30\" height=\"30\" onclick=\"viewDocEncl("+Integer.toString(id)+","+applFormViewJsonObj.get("applId")+", "+applFormEnclDetailJsonObj.get("applicationAnnexureId")+")\"></img>");
                                                        actionHtml.append("<label class=\"lbl\">"+encodeHtml(applFormEnclDetailJsonObj.get("enclDocName"))+"</label>");
                                                        actionHtml.append("</td>");
                                                    } else {
                                                        actionHtml.append("<td valign=\"top\">");
                                                        actionHtml.append("<label class=\"lbl\"><font color='red'>"+encodeHtml(applFormEnclDetailJsonObj.get("enclName"))+"</font></label>");
                                                        actionHtml.append("</td>");
                                                        actionHtml.append("<td valign=\"top\">");
                                                        actionHtml.append("<img id=\""+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"\" class=\"encl\" src=\"file:///android_res/mipmap/ic_image_view.png\"width=\"30\" height=\"30\" onclick=\"viewDocEncl("+Integer.toString(id)+","+applFormViewJsonObj.get("applId")+", "+applFormEnclDetailJsonObj.get("applicationAnnexureId")+")\"></img>");
                                                        actionHtml.append("<label class=\"lbl\"><font color='red'>"+encodeHtml(applFormEnclDetailJsonObj.get("enclDocName"))+"</font></label>");
                                                        actionHtml.append("</td>");
                                                    }
                                                    actionHtml.append("<td valign=\"top\">");
                                                    // These hidden inputs, keyed by annexure id, carry
                                                    // the enclosure's stored details for the page;
                                                    // applAnnxId uses a shared name, so the page sees
                                                    // one such value per row.
                                                    actionHtml.append("<input type=\"hidden\" name=\"applAnnxId\" value=\""+encodeHtml(applFormEnclDetailJsonObj.get("applicationAnnexureId"))+"\"/>");
                                                    actionHtml.append("<input type=\"hidden\" id=\""+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_HidEnclosureYorN\" value=\""+encodeHtml(applFormEnclDetailJsonObj.get("annexRequired"))+"\"/>");
                                                    actionHtml.append("<input type=\"hidden\" id=\""+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_HidTypeOfEnclosureId\" value=\""+encodeHtml(applFormEnclDetailJsonObj.get("enclId"))+"\"/>");
                                                    actionHtml.append("<input type=\"hidden\" id=\""+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_HidTypeOfEnclosureName\" value=\""+encodeHtml(applFormEnclDetailJsonObj.get("enclName"))+"\"/>");
                                                    actionHtml.append("<input type=\"hidden\" id=\""+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_HidEnclosureDocId\" value=\""+encodeHtml(applFormEnclDetailJsonObj.get("encDoclId"))+"\"/>");
                                                    actionHtml.append("<input type=\"hidden\" id=\""+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_HidDocumentsRecommendedName\" value=\""+encodeHtml(applFormEnclDetailJsonObj.get("enclDocName"))+"\"/>");
                                                    actionHtml.append("<input type=\"hidden\" id=\""+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_HidOriginalPhotocopy\" value=\""+encodeHtml(applFormEnclDetailJsonObj.get("originalCopy"))+"\"/>");
                                                    actionHtml.append("<input type=\"hidden\" id=\""+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_HidSelectAttestation\" value=\""+encodeHtml(applFormEnclDetailJsonObj.get("attestBy"))+"\"/>");
                                                    // Each row defaults to Accepted (A) in both the
                                                    // select and its _status_text shadow input;
                                                    // rejectionReason runs on change with the new value
                                                    // and this annexure id.
                                                    actionHtml.append("<select style=\"width: 80px\" class=\"form-control\" id='"+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_status' name='nextStatus' onchange=\"rejectionReason(this.value,'"+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"')\">");
                                                    actionHtml.append("<option value='A' selected='selected'>Accepted</option>");
                                                    actionHtml.append("<option value='R'>Rejected</option>");
                                                    actionHtml.append("</select>");
                                                    actionHtml.append("<input type=\"hidden\" id='"+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_status_text' value='A'/>");
                                                    actionHtml.append("</td>");
                                                    actionHtml.append("<td valign=\"top\">");
                                                    // The remarks box starts empty; the script after it
                                                    // trims its value as soon as the element is parsed.
                                                    actionHtml.append("<textarea class=\"form-control\" id='"+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_encl_remarks' name='rejectReasonRemarks'></textarea>");
                                                    actionHtml.append("<script>");
                                                    actionHtml.append("var textAreaVal = $(\"#"+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_encl_remarks\").val();");
                                                    actionHtml.append("$(\"#"+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_encl_remarks\").val(textAreaVal.trim());");
                                                    actionHtml.append("</script>");
                                                    actionHtml.append("</td>");
                                                    actionHtml.append("</tr>");
                                                    actionHtml.append("<tr>");
                                                    actionHtml.append("<td></td>");
                                                    actionHtml.append("<td></td>");
                                                    actionHtml.append("<td valign=\"top\">");
                                                    // The reject reason list starts hidden; its options
                                                    // come from the attribute's reject_reason list, in
                                                    // HashMap order.
                                                    actionHtml.append("<select class=\"form-control\" id='"+applFormEnclDetailJsonObj.get("applicationAnnexureId")+"_reject_reasion' name='rejectReasion' style=\"display:none;\">");
                                                    for (Map.Entry<String, Object> entry : rejectReasonData.entrySet()){
                                                        actionHtml.append("<option value='"+encodeHtml(entry.getKey())+"'>"+encodeHtml(entry.getValue())+"</option>");
                                                    }
                                                    actionHtml.append("</select>");
                                                    actionHtml.append("</td>");
                                                    actionHtml.append("<td></td>");
                                                    actionHtml.append("</tr>");
                                                    // Restores this row's saved status, reason and
                                                    // remarks; the script follows the row's elements in
                                                    // the markup, so they already exist when it runs.
                                                    actionHtml.append("<script>");
                                                    actionHtml.append("setEnclosureData('"+encodeJsString(applFormEnclDetailJsonObj.get("applicationAnnexureId"))+"','"+encodeJsString(nextStatus)+"','"+encodeJsString(rejectReasion)+"','"+encodeJsString(rejectReasonRemarks)+"')");
                                                    actionHtml.append("</script>");
                                                }
                                                actionHtml.append("</tbody>");
                                                actionHtml.append("</table>");
                                                actionHtml.append("</fieldset>");
                                                actionHtml.append("</div>");
                                                actionHtml.append("</div>");
                                            }
                                        }
                                        else if(attrTypo.equalsIgnoreCase("additionalEnclosure")){
                                            // Saved additional-enclosure rows read from templObj;
                                            // an absent value gives an empty list, and then only
                                            // the picker is drawn.
                                            List<Map<String, Object>> additionalEnclosureDataList = (templObj.get(String.valueOf(attrId)) == null)?new ArrayList<Map<String, Object>>():(List<Map<String, Object>>)templObj.get(String.valueOf(attrId));
                                            // Picker options keyed by nodeEnclosureId, so of two
                                            // entries sharing a nodeEnclosureId only the later one
                                            // is offered.
                                            Map<String, Object> addEnclData =getAddEncl(attrListObj);
                                                actionHtml.append("<div class=\"trow scroll-area\" id=\"addEnclosuresDiv\" style=\"display:none;border:0px;\">");
                                                actionHtml.append("<div class=\"tdata no-border\" width=\"100%\">");
                                                actionHtml.append("<fieldset class=\"no-border\" name=\"fieldset\" width=\"100%\">");
                                                actionHtml.append("<legend>Additional Enclosures</legend>");
                                                actionHtml.append("<table id=\"additionalEnc\" class=\"table borderless\" width=\"100%\">");
                                                actionHtml.append("<thead>");
                                                actionHtml.append("<tr>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Select Enclosure(s)</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Select Attestation</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Documents Recommended</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Add</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("</tr>");
                                                actionHtml.append("</thead>");
                                                actionHtml.append("<tbody>");
                                                actionHtml.append("<tr>");
                                                actionHtml.append("<td valign=\"top\">");
                                                // The raw add_encl array is written into the handler
                                                // as a JavaScript array literal, so populateValues
                                                // receives the whole list on every change of the
                                                // choice.
                                                String add_encl = attrListObj.getJSONArray("add_encl").toString();
                                                actionHtml.append("<select class=\"valid form-control\" id='enclType' name='enclType' onchange='populateValues(this.value, "+add_encl+");' style=\"display:block;\">");
                                                actionHtml.append("<option value='0'>Select</option>");
                                                for (Map.Entry<String, Object> entry : addEnclData.entrySet()){
                                                   Map map=(Map) entry.getValue();
                                                    // Option values are enclosureId and labels enclName,
                                                    // while the map key is nodeEnclosureId.
                                                    actionHtml.append("<option value='"+encodeHtml(map.get("enclosureId"))+"'>"+encodeHtml(map.get("enclName"))+"</option>");
                                                }
                                                actionHtml.append("</select>");
                                                actionHtml.append("</td>");
                                                actionHtml.append("<td valign=\"top\">");
                                                actionHtml.append("<label id='docTypeAttestationLabel'></label>");
                                                actionHtml.append("<input type='hidden' id='enclAttst' name='enclAttst' value=''></input>");
                                                actionHtml.append("<input type='hidden' id='enclAttstName' name='enclAttstName' value=''></input>");
                                                actionHtml.append("</td>");
                                                actionHtml.append("<td valign=\"top\">");
                                                actionHtml.append("<label id='docRecommendedLabel'></label>");
                                                actionHtml.append("<input type='hidden' id='docRecommendedName' name='docRecommendedName' value=''></input>");
                                                actionHtml.append("<input type='hidden' id='docRecommendedId' name='docRecommendedId' value=''></input>");
                                                actionHtml.append("</td>");
                                                actionHtml.append("<td valign=\"top\">");
                                                // The add icon appends the current picker choice as
                                                // a row of additional_encl_req_table, whose wrapper
                                                // div starts hidden.
                                                actionHtml.append("<img  src=\"file:///android_res/mipmap/ic_add_plus.png\"width=\"30\" height=\"30\" onclick=\"addRowForAdditionalEncl('additional_encl_req_table');\"></img>");
                                                actionHtml.append("</td>");
                                                actionHtml.append("</tr>");
                                                actionHtml.append("</tbody>");
                                                actionHtml.append("</table>");
                                                actionHtml.append("<div  id=\"aditional_encl_req_div\" style=\"display:none;border:0px;\">");
                                                actionHtml.append("<table  id=\"additional_encl_req_table\" width=\"100%\">");
                                                actionHtml.append("<tbody>");
                                                actionHtml.append("<tr>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Select Enclosure(s)</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Select Attestation</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Documents Recommended</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("<th>");
                                                actionHtml.append("<label class=\"lbl\">Remove</label>");
                                                actionHtml.append("</th>");
                                                actionHtml.append("</tr>");
                                                // Each saved row is rebuilt by replaying the user's
                                                // steps in script: choose its enclosure type, fill
                                                // the dependent fields with populateValues, then add
                                                // the row to additional_encl_req_table.
                                                for (Map<String, Object> additionalEnclosureData : additionalEnclosureDataList){
                                                    // A missing enclTypeHidd, or one whose text is null,
                                                    // falls back to 0, the Select option.
                                                    String enclType = "0";
                                                    if (additionalEnclosureData.get("enclTypeHidd") != null && !additionalEnclosureData.get("enclTypeHidd").toString().equalsIgnoreCase("null")){
                                                        enclType = additionalEnclosureData.get("enclTypeHidd").toString();
                                                    }
                                                    actionHtml.append("<script>");
                                                    actionHtml.append("document.getElementById('enclType').value='"+encodeJsString(enclType)+"';");
                                                    // Setting a select to a value it has no option for
                                                    // leaves its value empty, so this puts it back to 0
                                                    // before populateValues runs.
                                                    actionHtml.append("if(document.getElementById('enclType').value==''){document.getElementById('enclType').value='0';}");
                                                    actionHtml.append("populateValues('"+encodeJsString(enclType)+"', "+add_encl+");");
                                                    actionHtml.append("addRowForAdditionalEncl('additional_encl_req_table');");
                                                    actionHtml.append("</script>");
                                                }
                                                actionHtml.append("</tbody>");
                                                actionHtml.append("</table>");
                                                actionHtml.append("</div>");
                                                actionHtml.append("</fieldset>");
                                                actionHtml.append("</div>");
                                                actionHtml.append("</div>");
                                        } else{
                                            // Fieldsets of any other input type show the html type
                                            // in red, which here reads [fieldset]: Not found.
                                            actionHtml.append("<font color='red'>" + "[(HTML_INPUT)]: Not found".replace("(HTML_INPUT)", attrHtmlTyp) + "</font>");
                                        }
                                    }
                                    else {
                                        // Unknown html types show red text such as [slider]: Not
                                        // found in the value column.
                                        actionHtml.append("<font color='red'>" + "[(HTML_INPUT)]: Not found".replace("(HTML_INPUT)", attrHtmlTyp) + "</font>");
                                    }

                                    // Closes the value column (col-sm-6, or col-sm-12 for
                                    // fieldsets) and then the row opened for this attribute.
                                    actionHtml.append("</div>");

                                    actionHtml.append("</div>");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Closes the section's panel-body and panel.
                                actionHtml.append("</div>");
                                actionHtml.append("</div>");
                            }
                            // Hidden inputs that came after the last textarea are written here,
                            // after all sections.
                            actionHtml.append(deferredBuilder.toString());

                            // The footer is read the same way as the header; a missing
                            // templ_footer key throws, so formDetailsJsonObj is then never set.
                            temp_header_temp_footer = (formTemplateDetail.get("templ_footer") != null) ? formTemplateDetail.get("templ_footer").toString() : null;
                                if (temp_header_temp_footer != null && !temp_header_temp_footer.trim().equals("") && !temp_header_temp_footer.trim().equals("null")) {
                                    actionHtml.append("<div class=\"panel panel-default\" style=\"border:0\">");
                                    actionHtml.append("<div class=\"panel-heading\" ><b>" + encodeHtml(temp_header_temp_footer) + "</b></div>");
                                    actionHtml.append("</div>");
                                }

                                //Assign for save, submit and marked as submit
                                formDetailsJsonObj = formTemplateDetail;
                        }
                    }
                } catch (Exception ex) {
                    // the form is left as far as it could be built
                }
            actionHtml.append("</body>");
            actionHtml.append("</html>");


        }

            // Chooser for the page's file inputs on LOLLIPOP and later: it offers any openable
            // file, with the camera as an extra choice when a camera app exists and the temporary
            // photo file could be made.
            WebChromeClient webChromeClient = new WebChromeClient() {
                @Override
                public boolean onShowFileChooser(
                        WebView webView, ValueCallback<Uri[]> filePathCallback,
                        FileChooserParams fileChooserParams) {
                    // An older pending input is answered with null first, so it is released before
                    // the new callback takes its place.
                    if (mFilePathCallback != null) {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = filePathCallback;

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera entry is only prepared when some activity can handle image
                    // capture.
                    if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        // Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                        } catch (IOException ex) {
                            // Error occurred while creating the File
                            Log.e("TAG", "Unable to create Image File", ex);
                        }
                        // Continue only if the File was successfully created
                        if (photoFile != null) {
                            // Recorded so onActivityResult can use the photo when the camera
                            // returns no intent.
                            mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        } else {
                            // Without a temporary file the camera entry is dropped.
                            takePictureIntent = null;
                        }
                    }

                    // Any openable file type can be picked, not only images.
                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("*/*");

                    Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePictureIntent});

                    // The result comes back to this fragment's onActivityResult under
                    // INPUT_FILE_REQUEST_CODE.
                    startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                    // Returning true tells the WebView that this handler will answer the callback.
                    return true;
                }

            };
            wv.setWebChromeClient(webChromeClient);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Registers WebViewJavaScriptInterface under the name Android, so page scripts can
            // call Android.submitForm, Android.draftForm, Android.viewDoc and Android.viewDocEncl.
            wv.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "Android");
            wv.loadDataWithBaseURL("file:///android_asset", actionHtml.toString(), "text/html", "UTF-8", null);

            final Button draft_button = v.findViewById(R.id.draft_button);
            final Button submit_button = v.findViewById(R.id.submit_button);
            final Button marked_submit_button = v.findViewById(R.id.marked_submit_button);

            //Draft button
            draft_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                            // Passes the template to the page's draftForm inside a single-quoted
                            // literal; encodeJsString keeps quotes, backslashes and line breaks in
                            // it from ending the literal.
                            wv.loadUrl("javascript:draftForm('" + encodeJsString(formDetailsJsonObj) + "')");
                }
            });

            //Submit button
            submit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submission starts only after OK; Cancel just closes the dialog.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ActionForm.this.getContext());
                    dialog.setTitle("Submit Application");
                    dialog.setMessage("Do you want to submit the application?");
                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Hands the template to the page's submitForm; saveAction
                                    // itself runs when the page calls the bridge's submitForm with
                                    // the form's JSON.
                                    wv.loadUrl("javascript:submitForm('" + encodeJsString(formDetailsJsonObj) + "')");
                                }
                            });

                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();
                }
            });

            //Marked as Submit
            marked_submit_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle("Mark As Submit");
                    dialog.setMessage("Do you want to Mark as submit application?");
                    dialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Marking as submitted only writes saved_status 4 and the
                                    // current date to the record; nothing is validated or sent,
                                    // and the saved JSON stays as it was.
                                    try {
                                        Map<String, String> applDetailJson = new HashMap<>();
                                        applDetailJson.put("saved_status", "4");
                                        applDetailJson.put("saved_date", new Date().toString());
                                        Map<String, String> cndt = new HashMap<>();
                                        cndt.put("id", String.valueOf(id));

                                        db.updatePulledApplication(applDetailJson, cndt);
                                        Toast.makeText(getContext(), "Application successfully mark as Submited = " + user, Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(getContext(), MainActivity.class);
                                        intent.putExtra("destination", "pulledapplication");
                                        intent.putExtra("user", user);
                                        intent.putExtra("id", id);
                                        // Returns to the pulled application list in MainActivity
                                        // with the same user and id.
                                        startActivity(intent);

                                    } catch (Exception ex) {
                                        // Any failure in the update or the navigation is shown
                                        // with its exception message.
                                        Toast.makeText(getContext(), "Unable to Mark Application as submited:" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialog.show();

                }
            });

            prev_task_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // applDetail is the list read when the view was built, so the link uses the
                    // record as it was then.
                    if (applDetail !=null && applDetail.size()>0) {
                        PullApplicationModel acqApplDetailModel = applDetail.get(0);
                        StringBuilder stringBuilder = new StringBuilder("");
                        Intent intent = new Intent(getContext(), PrevTaskDeatil.class);
                        intent.putExtra("user", user);
                        intent.putExtra("id", id);
                        intent.putExtra("appID", acqApplDetailModel.getApplId());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getContext(), "No Record Found!", Toast.LENGTH_SHORT).show();
                    }

                }
            });



        return v;
    }

    /**
     * Delivers a chooser result to the page file input that is waiting: on LOLLIPOP and later it
     * answers mFilePathCallback, on KITKAT and lower mUploadMessage; other results go to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results for other codes, or with no input waiting, go to the superclass unchanged.
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    // A picked file arrives as the intent's data string; a null data string leaves
                    // results null.
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // The page's file input gets only a fakepath; the page keeps the device path to send.
            if (results != null) {
                // Only the first URI is resolved; for content URIs getFileNameByUri copies the
                // image into the media store to obtain a file path.
                wv.loadUrl("javascript:fileChosen('" + encodeJsString(getFileNameByUri(getContext(), results[0])) + "')");
            }
            // The callback is answered exactly once, and resetting it to null lets the next
            // onShowFileChooser start without cancelling anything.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Same routing rule as above for the single-URI callback filled by openFileChooser.
            if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            if (requestCode == FILECHOOSER_RESULTCODE) {

                if (null == mUploadMessage) {
                    return;
                }

                Uri result = null;

                try {
                    // A cancelled result gives null; an OK result without intent uses the
                    // remembered camera file.
                    if (resultCode != Activity.RESULT_OK) {
                        result = null;
                    } else {
                        // retrieve from the private variable if the intent is null
                        result = intent == null ? mCapturedImageURI : intent.getData();
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                }

                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    private String getFileNameByUri(Context context, Uri uri)
    {
        String filepath = "";//default fileName
        if(uri.getScheme().toString().compareTo("content")==0)
        {
            // Both SDK branches run the same three steps: copy into the media store, decode the
            // copy, read back the newest image path.
            if (Build.VERSION.SDK_INT> Build.VERSION_CODES.M)
            {
                Bitmap bitmap = null;

                // Copies the image into the media store and returns its content URI as text, or
                // null when the URI has no authority.
                String filePath = getImageUrlWithAuthority(getActivity(),uri);
                bitmap = uriToBitmap(Uri.parse(filePath),getActivity());
                filepath= getImageBitmapPath(getActivity(),bitmap);
            }
            else{
                Bitmap bitmap=null;

                String filePath = getImageUrlWithAuthority(getActivity(),uri);
                bitmap = uriToBitmap(Uri.parse(filePath),getActivity());
                filepath= getImageBitmapPath(getActivity(),bitmap);

            }
        }
        else if(uri.getScheme().compareTo("file")==0)
        {
            // A URI text that java.net.URI cannot parse is logged and leaves the path empty.
            try {
                File file = new File(new URI(uri.toString()));
                if(file.exists())
                    filepath = file.getAbsolutePath();

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }


        }
        else
        {
            filepath = uri.getPath();
        }
        return filepath;
    }
    /**
     * Recursively turns a JSON object into HashMaps and ArrayLists, so callers can cast nested
     * arrays to List and nested objects to Map. JSON null values stay as JSONObject.NULL rather
     * than Java null, so == null checks miss them and their text is null.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();

        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * List counterpart of toMap; element order is kept and nested values are converted the same
     * way.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for(int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if(value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }

            else if(value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }
    /**
     * Escapes any value for HTML text and quoted attributes with TextUtils.htmlEncode, which
     * replaces <, >, &, ' and ". A null argument becomes the text null.
     */
    private static String encodeHtml(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    private static String encodeJsString(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int k = 0; k < text.length(); k++) {
            char c = text.charAt(k);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private void pickFile(String serviceUrl) {
        Intent intent = null;
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, PICKFILE_REQUEST_CODE);
    }

    /**
     * Decodes the whole file at the URI into a Bitmap through a read-only descriptor; returns null
     * on an I/O failure, and BitmapFactory also gives null when the data is not a decodable image.
     */
    public static Bitmap uriToBitmap(Uri selectedFileUri,Context context) {
        Bitmap image = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(selectedFileUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Returns the file path in the DATA column of the first external image when sorted by
     * DATE_ADDED descending, that is the most recently added one; getFileNameByUri relies on that
     * row being the copy it just inserted. Returns null when the query yields no row.
     */
    public String getImageBitmapPath(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = null;
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.ORIENTATION }, MediaStore.Images.Media.DATE_ADDED, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (cursor != null && cursor.moveToFirst()) {
            int column_index_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String imagePath = cursor.getString(column_index_data);
            path = Uri.parse(imagePath).toString();
            Log.d("path", Uri.parse(imagePath).toString());
            cursor.close();
        }
        return path;
    }

    /**
     * Copies the image behind a content URI into the media store and returns the new content URI
     * as text; the input stream is closed in every case, and null is returned when the URI has no
     * authority or cannot be opened.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri) {
        InputStream is = null;
        if (uri.getAuthority() != null) {
            try {
                is = context.getContentResolver().openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                return writeToTempImageAndGetPathUri(context, bmp).toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Inserts the bitmap as a new media-store image titled Title and returns the URI text that
     * insertImage gives back, parsed into a Uri.
     */
    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        Log.d("uri",path);
        return Uri.parse(path);
    }


    /**
     * Checks the page's values against the pulled template before sending, returning a map with
     * status (boolean) and validation_msg. Attributes are walked in template order, and the action
     * value and allowed task list picked up from earlier attributes change how later ones are
     * checked; the first failure returns at once, and any exception gives a generic failure.
     */
    private Map<String, Object> validateForm(PullApplicationModel pullApplicationModel,
                                        String preparedActionJson) {

        Map<String, Object> validateCnstrScsResp = new HashMap<>();
        validateCnstrScsResp.put("status", true);
        validateCnstrScsResp.put("validation_msg", "");
        List<String> allowedTaskList=new ArrayList<>();
        try {

            // Jackson reads the page JSON into plain maps and lists keyed by attribute id.
            ObjectMapper mapper = new ObjectMapper();
            Map<String, Object> actionMapAttrValueMap = new HashMap<>();
            actionMapAttrValueMap = mapper.readValue(preparedActionJson, new TypeReference<Map<String, Object>>() {
            });
            JSONObject jsonObject = new JSONObject(pullApplicationModel.getPulledJson());
            String applicantTaskId = jsonObject.get("applicantTaskId").toString();
            JSONObject jsonObj = new JSONObject(jsonObject.getString("formTemplateDetail"));
            JSONArray secList = new JSONArray(jsonObj.get("sectionList").toString());
            // Value of the action attribute once it has been seen with a value; empty until then,
            // so the remarks and user/task rules do not apply before it.
            String user_input_type="";
            // Enclosure flags: isNoSelEncl stays true unless a row is rejected, and hasAddEncl
            // turns false when the additional list is absent or empty; both feed the enclosure
            // rule checked below.
            boolean isEncEnabled=false;
            boolean isNoSelEncl=true;
            boolean isAddEnclEnabled=false;
            boolean hasAddEncl=true;
            for (int i = 0; i < secList.length(); i++) {
                JSONObject secList_object = new JSONObject(secList.get(i).toString());
                JSONArray attrArray = new JSONArray(secList_object.get("attr_list").toString());
                for (int j = 0; j < attrArray.length(); j++) {
                    JSONObject attrListObj = new JSONObject(attrArray.get(j).toString());
                    if(attrListObj.get("attr")!=null&&Utility.isNotEmpty(attrListObj.get("attr").toString())) {
                        JSONObject attrObj = new JSONObject(attrListObj.get("attr").toString());
                        String attrInputType = attrObj.get("attribute_input_type").toString();
                        String attrId = attrObj.get("attribute_id").toString();
                        Integer attrRequired = 0;
                        if (attrObj.get("attribute_required") != null && Utility.isNotEmpty(attrObj.get("attribute_required").toString())) {
                            attrRequired = Integer.parseInt(attrObj.get("attribute_required").toString());
                        }
                        // An attribute is checked when it is the action, is required, is remarks
                        // while the action value is 10 or 23, or is an enclosure list; user and
                        // task attributes pass the second test only when the action value is 9. An
                        // action placed after remarks in the template therefore does not make
                        // those remarks required.
                        if ((attrInputType.equalsIgnoreCase("action") ||
                                attrRequired == 1 ||
                                (user_input_type.equals("10") || user_input_type.equals("23")) && attrInputType.equalsIgnoreCase("remarks") ||
                                attrInputType.equalsIgnoreCase("additionalEnclosure") ||
                                attrInputType.equalsIgnoreCase("enclosures"))
                                &&(user_input_type.equals("9")||!attrInputType.equalsIgnoreCase("user")&&!attrInputType.equalsIgnoreCase("task"))) {
                            if (attrInputType.equalsIgnoreCase("enclosures")){
                                isEncEnabled=true;
                                // Any row whose nextStatus is R, trimmed and in any case, counts
                                // as a rejection.
                                List<Map<String, Object>> enclosures = (List<Map<String, Object>>) actionMapAttrValueMap.get(attrId);
                                isNoSelEncl=true;
                                for (Map<String, Object> entry : enclosures){
                                    if (entry.get("nextStatus")!= null && entry.get("nextStatus").toString().trim().equalsIgnoreCase("R")){
                                        isNoSelEncl=false;
                                        break;
                                    }
                                }
                            }
                            else if (attrInputType.equalsIgnoreCase("additionalEnclosure")){
                                isAddEnclEnabled=true;
                                List<Map<String, Object>> additionalEnclosures = (List<Map<String, Object>>) actionMapAttrValueMap.get(attrId);
                                if (additionalEnclosures == null || additionalEnclosures.size()==0){
                                    hasAddEncl=false;
                                }
                            }
                            else if (actionMapAttrValueMap.containsKey(attrId)) {
                                // Blank values and the literal text null count as missing.
                                String selVal = actionMapAttrValueMap.get(attrId).toString();
                                if (selVal == null || selVal.trim().equalsIgnoreCase("null")||selVal.trim().equals("")) {
                                    // A missing user choice fails only when no task list has been
                                    // picked yet or the allowed list holds the task_id of this
                                    // attribute's first option, for example task list 4,7 with a
                                    // first option of task_id 7.
                                    if (attrInputType.equalsIgnoreCase("user")) {
                                        JSONArray optionArray = new JSONArray(attrListObj.get("option_value").toString());
                                        String taskId="0";
                                        if (optionArray.length() > 0) {
                                            JSONObject firstOption = new JSONObject(optionArray.get(0).toString());
                                            taskId = firstOption.get("task_id").toString();
                                        }
                                        if (allowedTaskList.size()==0||allowedTaskList.contains(taskId)) {
                                            validateCnstrScsResp.put("status", false);
                                            validateCnstrScsResp.put("validation_msg", "Validation Faild! Please select/enter [ATTRIBUTE]".replace("[ATTRIBUTE]", attrObj.get("attribute_label").toString()));
                                        }
                                    } else {
                                        validateCnstrScsResp.put("status", false);
                                        validateCnstrScsResp.put("validation_msg", "Validation Faild! Please select/enter [ATTRIBUTE]".replace("[ATTRIBUTE]", attrObj.get("attribute_label").toString()));
                                    }
                                    // When the allowed task list holds the applicant task id, the
                                    // enclosure rule also applies here: with both lists enabled it
                                    // fails only if nothing was rejected and no additional
                                    // enclosure was asked for; with one enabled it fails if that
                                    // one is empty.
                                    if (allowedTaskList.contains(applicantTaskId)) {
                                        String erroMsg = "Validation Failed. You have not rejected or asked for any additional Enclosure.";
                                        boolean enableErrorMsg = false;
                                        if (isEncEnabled && isAddEnclEnabled) {
                                            if ((isNoSelEncl && !hasAddEncl)) {
                                                enableErrorMsg = true;
                                            } else {
                                                enableErrorMsg = false;
                                            }
                                        } else if (isEncEnabled || isAddEnclEnabled) {
                                            if (isEncEnabled) {
                                                if (isNoSelEncl) {
                                                    enableErrorMsg = true;
                                                    erroMsg = "Validation Failed! You have not rejected any Enclosure.";
                                                } else {
                                                    enableErrorMsg = false;
                                                }
                                            } else {
                                                if (hasAddEncl) {
                                                    enableErrorMsg = false;
                                                } else {
                                                    enableErrorMsg = true;
                                                    erroMsg = "Validation Failed. You have not asked for any additional Enclosure.";
                                                }
                                            }
                                        } else {
                                            enableErrorMsg = false;
                                        }
                                        if (enableErrorMsg) {
                                            validateCnstrScsResp.put("status", false);
                                            validateCnstrScsResp.put("validation_msg", erroMsg);
                                        }
                                    }
                                    // Returns at the first failure, so the message names only one
                                    // field.
                                    if (!(boolean) validateCnstrScsResp.get("status")) {
                                        return validateCnstrScsResp;
                                    }
                                } else {
                                    // A filled action value is remembered for later attributes,
                                    // and a filled task value becomes the allowed task list, split
                                    // on commas.
                                    if (attrInputType.equalsIgnoreCase("action")) {
                                        user_input_type = selVal;
                                    } else if (attrInputType.equalsIgnoreCase("task")) {
                                        allowedTaskList = Arrays.asList(selVal.split(","));
                                    }
                                }
                            }
                        }

                        if (actionMapAttrValueMap.containsKey(attrId)) {
                            // Each attribute with a submitted value is also run through
                            // ValidationReflection.validateConstraint with its const rules; the
                            // returned map replaces the running result, and a false status ends
                            // validation.
                            validateCnstrScsResp = ValidationReflection.validateConstraint(attrObj, actionMapAttrValueMap.get(attrId).toString(), attrListObj.get("const"));
                            if (validateCnstrScsResp != null && validateCnstrScsResp.size() > 0) {
                                if (validateCnstrScsResp.containsKey("status")) {
                                    if (!(boolean) validateCnstrScsResp.get("status")) {
                                        return validateCnstrScsResp;
                                    }
                                }
                            }
                        }

                    }
                }

            }

            // The enclosure rule is checked again after the walk, because the branch above only
            // reaches it when some value is missing; for example enclosures present with none
            // rejected and no additional list gives Validation Failed! You have not rejected any
            // Enclosure.
            if (allowedTaskList.contains(applicantTaskId)) {
                String erroMsg = "Validation Failed. You have not rejected or asked for any additional Enclosure.";
                boolean enableErrorMsg = false;
                if (isEncEnabled && isAddEnclEnabled) {
                    if ((isNoSelEncl && !hasAddEncl)) {
                        enableErrorMsg = true;
                    } else {
                        enableErrorMsg = false;
                    }
                } else if (isEncEnabled || isAddEnclEnabled) {
                    if (isEncEnabled) {
                        if (isNoSelEncl) {
                            enableErrorMsg = true;
                            erroMsg = "Validation Failed! You have not rejected any Enclosure.";
                        } else {
                            enableErrorMsg = false;
                        }
                    } else {
                        if (hasAddEncl) {
                            enableErrorMsg = false;
                        } else {
                            enableErrorMsg = true;
                            erroMsg = "Validation Failed. You have not asked for any additional Enclosure.";
                        }
                    }
                } else {
                    enableErrorMsg = false;
                }
                if (enableErrorMsg) {
                    validateCnstrScsResp.put("status", false);
                    validateCnstrScsResp.put("validation_msg", erroMsg);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception during validation, such as a missing key or an enclosure value that is
            // not a list, is reported as a generic failure.
            validateCnstrScsResp.put("status", false);
            validateCnstrScsResp.put("validation_msg","Validation Faild! Please try again");
        }

        return validateCnstrScsResp;
    }

    /**
     * Validates and sends the page's filled-in JSON for this record, writing saved_json,
     * saved_date, action_method and a saved_status on every outcome except a missing record and
     * missing tokens. The status stays 5 unless the server answers success (3, or 6 with the reply
     * stored when a next page is needed) or validation fails or an exception occurs (2).
     */
    private void saveAction(String savedJson){
        pDialog.setMessage("Please wait, data is loading...");
        pDialog.setCancelable(false);
        pDialog.show();
        // The shared maps are cleared first, since the callbacks of an earlier save keep using the
        // same instances.
        fieldList.clear();conditionList.clear();
        fieldList.put("id",String.valueOf(id));
        // The record is read fresh here, so the request carries the current pulled JSON and basic
        // details.
        final List<PullApplicationModel> applDetail =db.getApplicationList(fieldList);
        fieldList.clear();
        fieldList.put("saved_json",savedJson);
        fieldList.put("saved_status","5");
        fieldList.put("saved_date",new Date().toString());
        AuthPreferences authPreferences = new AuthPreferences(getActivity());
        // The action URL stored with the record is the saveAction endpoint under the saved base
        // URL; it becomes partialSaveAction when the server asks for a next page.
        String saveActionUrl = authPreferences.getBaseUrl()+"saveAction";
        fieldList.put("action_method",saveActionUrl);
        conditionList.put("id",String.valueOf(id));
        try {
            if(applDetail!=null && applDetail.size()>0) {
                ObjectMapper mapper = new ObjectMapper();
                final Map<String, Object> actionMapAttrValueMap = mapper.readValue(savedJson, new TypeReference<Map<String, Object>>() {
                });

                PullApplicationModel pullApplDetailModel = applDetail.get(0);

                String postSubmitUrl = saveActionUrl;
                // Maps attribute id to [attribute_input_type, html_type] for every template
                // attribute, including hidden ones; the request overrides use it to route each
                // submitted value.
                Map<String, String[]> attrInpHtmlTypMap = new HashMap<>();
                JSONObject jsonObject = new JSONObject(pullApplDetailModel.getPulledJson());
                JSONObject jsonObj = new JSONObject(jsonObject.getString("formTemplateDetail"));
                JSONArray secList = jsonObj.getJSONArray("sectionList");
                for (int i = 0; i < secList.length(); i++) {
                    JSONObject secList_object = new JSONObject(secList.get(i).toString());
                    JSONArray attrArray = secList_object.getJSONArray("attr_list");
                    for (int j = 0; j < attrArray.length(); j++) {
                        JSONObject attrListObj = new JSONObject(attrArray.get(j).toString());
                        JSONObject attrObject = new JSONObject(attrListObj.get("attr").toString());
                        String[] typeVal = new String[2];
                        typeVal[0] = attrObject.get("attribute_input_type").toString();
                        typeVal[1] = attrObject.get("html_type").toString();
                        attrInpHtmlTypMap.put(attrObject.get("attribute_id").toString(), typeVal);
                    }
                }
                Map<String,Object> validationSts = validateForm(pullApplDetailModel,savedJson);


                // Sending needs validation to pass, a connection and both tokens; each missing
                // condition has its own branch below.
                if((boolean)validationSts.get("status")) {
                    if (ConnectivityReceiver.isConnected()) {
                        if(Utility.isNotEmpty(shref.getString("device_token",null)) && Utility.isNotEmpty(shref.getString("user_token",null))){

                        // The POST goes to the saveAction URL; on a reply the dialog is hidden and
                        // the body is parsed as JSON.
                        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, postSubmitUrl, new Response.Listener<NetworkResponse>() {
                            @Override
                            public void onResponse(NetworkResponse response) {
                                pDialog.hide();
                                String resultResponse = new String(response.data);
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.putExtra("user", user);
                                intent.putExtra("id", id);
                                try {
                                    JSONObject actionResult = new JSONObject(resultResponse);
                                    // savedStatus success with nextPageRequired false finishes the
                                    // record with status 3; any other success stores the reply as
                                    // submit_result_json with status 6 and opens the partial
                                    // action form, where onCreateView also redirects on later
                                    // visits.
                                    if(actionResult.get("savedStatus")!=null && actionResult.get("savedStatus").toString().equalsIgnoreCase("success")){
                                        if(actionResult.get("nextPageRequired")!=null && actionResult.get("nextPageRequired").toString().equalsIgnoreCase("false")){
                                            fieldList.put("saved_status","3");
                                            db.updatePulledApplication(fieldList,conditionList);
                                            intent.putExtra("destination","pulledapplication");
                                            startActivity(intent);
                                        } else {
                                            fieldList.put("saved_status","6");
                                            fieldList.put("submit_result_json",actionResult.toString());
                                            fieldList.put("action_method",new AuthPreferences(getActivity()).getBaseUrl()+"partialSaveAction");
                                            db.updatePulledApplication(fieldList, conditionList);
                                            intent.putExtra("destination","partialActionForm");
                                            intent.putExtra("submitResult", actionResult.toString());
                                            startActivity(intent);
                                        }

                                        Toast.makeText(getContext(), actionResult.get("savedMessage").toString(), Toast.LENGTH_LONG).show();
                                    } else {
                                        // A reply other than success keeps status 5 and returns to
                                        // the list with the server's savedMessage.
                                        db.updatePulledApplication(fieldList,conditionList);
                                        Toast.makeText(getContext(), actionResult.get("savedMessage").toString(), Toast.LENGTH_LONG).show();
                                        intent.putExtra("destination","pulledapplication");
                                        startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON, or lacks a key read above, is
                                    // stored at status 5 with a fixed message before returning to
                                    // the list.
                                    db.updatePulledApplication(fieldList,conditionList);
                                    Toast.makeText(getContext(), "Unable to Submit data! Data saved as draft mode.", Toast.LENGTH_LONG).show();
                                    db.updatePulledApplication(fieldList,conditionList);
                                    intent.putExtra("destination","pulledapplication");
                                    startActivity(intent);
                                } catch (Exception e) {
                                    db.updatePulledApplication(fieldList,conditionList);
                                    Toast.makeText(getContext(), "Unable to Submit data! Data saved as draft mode.", Toast.LENGTH_LONG).show();
                                    db.updatePulledApplication(fieldList,conditionList);
                                    intent.putExtra("destination","pulledapplication");
                                    startActivity(intent);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Any network error keeps the record at status 5; the toast text
                                // comes from the error class when there is no reply, or from the
                                // reply's status code when there is one.
                                pDialog.hide();
                                String message = "Unknown error";
                                db.updatePulledApplication(fieldList,conditionList);
                                if (error.networkResponse == null) {
                                    if (error.getClass().equals(TimeoutError.class)) {
                                        message = "Request timeout";
                                    } else if (error.getClass().equals(NoConnectionError.class)) {
                                        message = "Failed to connect server";
                                    }
                                } else {
                                    // With an error body, its message is joined with text for the
                                    // status code, so a 401 with message Token expired shows Token
                                    // expired Please login again; a body without status and
                                    // message keys, or another code, leaves Unknown error.
                                    String result = new String(error.networkResponse.data);
                                    try {
                                        JSONObject response = new JSONObject(result);
                                        String status = response.getString("status");
                                        String msg = response.getString("message");
                                        Log.e("Error Status", status);
                                        Log.e("Error Message", msg);
                                        if (error.networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                                            message = "Resource not found";
                                        } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                            message = msg + " Please login again";
                                        } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                                            message = msg + " Check your inputs";
                                        } else if (error.networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                                            message = msg + " Something is getting wrong";
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        db.updatePulledApplication(fieldList,conditionList);
                                    }
                                }
                                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                                error.printStackTrace();
                                db.updatePulledApplication(fieldList,conditionList);
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.putExtra("destination","pulledapplication");
                                intent.putExtra("user", user);
                                intent.putExtra("id", id);
                                startActivity(intent);
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                try {

                                    for (Map.Entry<String, Object> entry : actionMapAttrValueMap.entrySet()) {
                                        if(attrInpHtmlTypMap.containsKey(entry.getKey())) {
                                            String[] inputTypeHtml = attrInpHtmlTypMap.get(entry.getKey());
                                            if (inputTypeHtml[1].equalsIgnoreCase("fileupload")
                                                    || inputTypeHtml[1].equalsIgnoreCase("image")
                                                    || inputTypeHtml[0].equalsIgnoreCase("enclosures")
                                                    || inputTypeHtml[0].equalsIgnoreCase("additionalEnclosure")) {
                                                // For document uploads only the part after -_- is
                                                // sent, as <id>_additionalDoc; for example 42 =
                                                // scan.jpg-_-Income proof sends 42_additionalDoc =
                                                // Income proof, and the file itself goes through
                                                // getByteData.
                                                if (inputTypeHtml[1].equalsIgnoreCase("fileupload")) {
                                                    String[] fileDocVals = entry.getValue().toString().split("-_-");
                                                    if (fileDocVals.length > 1) {
                                                        params.put(entry.getKey() + "_additionalDoc", fileDocVals[1]);
                                                    }
                                                }
                                                continue;
                                            }
                                            params.put(entry.getKey(), entry.getValue().toString());
                                        }
                                    }
                                        // These fields come from the record's basic detail JSON; a
                                        // missing key throws JSONException, which is logged, and
                                        // the params collected up to then are returned.
                                        JSONObject jsonObject = new JSONObject(pullApplDetailModel.getApplBasicDetailJson());
                                        String userId = jsonObject.get("userId").toString();
                                        params.put("userName", pullApplDetailModel.getUserName());
                                        params.put("userId", userId);
                                        params.put("basicDetailJson", pullApplDetailModel.getApplBasicDetailJson());
                                        params.put("pulledJson", pullApplDetailModel.getPulledJson());
                                        params.put("savedJson", savedJson);
                                        params.put("applRefNo", pullApplDetailModel.getApplRefNo());
                                        params.put("spdiApplId", String.valueOf(pullApplDetailModel.getApplId()));
                                        params.put("spdiServiceId_txt", jsonObject.get("serviceId").toString());
                                        params.put("spdiApplCurrentProcessId", jsonObject.get("spdi_application_current_process_id").toString());
                                        params.put("taskId", jsonObject.get("spdi_next_workflow_level_id").toString());
                                        params.put("citizenName", jsonObject.get("citizenName").toString());
                                        params.put("citizenId", jsonObject.get("citizenId").toString());
                                        params.put("templtID", jsonObj.get("templId").toString());
                                        params.put("device_token",shref.getString("device_token",null));
                                        params.put("user_token",shref.getString("user_token",null));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return params;
                            }

                            @Override
                            protected Map<String, String[]> getArrayParams() {
                                Map<String, String[]> selectionValue = new HashMap<>();
                                try {
                                    for (Map.Entry<String, Object> entry : actionMapAttrValueMap.entrySet()) {
                                        if(attrInpHtmlTypMap.containsKey(entry.getKey())){
                                            String[] inputTypeHtml = attrInpHtmlTypMap.get(entry.getKey());
                                            if(!inputTypeHtml[1].equalsIgnoreCase("fileupload")
                                                    &&!inputTypeHtml[1].equalsIgnoreCase("image")
                                                    && (inputTypeHtml[0].equalsIgnoreCase("enclosures") || inputTypeHtml[0].equalsIgnoreCase("additionalEnclosure"))){
                                                List<Map<String, Object>> enclosursData = (List<Map<String, Object>>) entry.getValue();
                                                for (Map<String, Object> enclData : enclosursData){
                                                    for (Map.Entry<String, Object> enclDataEntry : enclData.entrySet()){
                                                        String[] temp = new String[1];
                                                        temp[0] = enclDataEntry.getValue().toString();
                                                        // Arrays grow by one through copying, which keeps
                                                        // the row order.
                                                        if (selectionValue.containsKey(enclDataEntry.getKey())){
                                                            String[] oldValues = selectionValue.get(enclDataEntry.getKey());
                                                            String[] newValues = new String[oldValues.length+1];
                                                            for (int i=0; i<oldValues.length; i++){
                                                                newValues[i] = oldValues[i];
                                                            }
                                                            newValues[oldValues.length] = enclDataEntry.getValue().toString();
                                                            selectionValue.put(enclDataEntry.getKey(), newValues);
                                                        } else {
                                                            selectionValue.put(enclDataEntry.getKey(), temp);
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return selectionValue;
                            }

                            @Override
                            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                                Map<String, VolleyMultipartRequest.DataPart> byteData = new HashMap<>();
                                for (Map.Entry<String, Object> entry : actionMapAttrValueMap.entrySet()) {
                                    if(attrInpHtmlTypMap.containsKey(entry.getKey())) {
                                        String[] inputTypeHtml = attrInpHtmlTypMap.get(entry.getKey());
                                        if (inputTypeHtml[1].trim().equalsIgnoreCase("fileupload")
                                                || inputTypeHtml[1].trim().equalsIgnoreCase("image")) {
                                            String filePath = entry.getValue().toString();
                                            if (inputTypeHtml[1].equalsIgnoreCase("fileupload")) {
                                                filePath = entry.getValue().toString().split("-_-")[0];
                                            }
                                            if (AppHelper.isFileExist(filePath)) {
                                                byteData.put(entry.getKey(), new VolleyMultipartRequest.DataPart("file_cover.jpg", AppHelper.getFileDataFromMemory(getContext(), filePath), "image/jpeg"));
                                            }
                                        }
                                    }
                                }
                                return byteData;
                            }

                        };

                        // Initial timeout of 10000 ms with Volley's default retry count and
                        // backoff multiplier.
                        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        MySingleton.getInstance(getContext()).addToRequestQueue(multipartRequest);

                        } else {
                            // Missing tokens clear the stored user and open UserLogin, finishing
                            // the host activity; the record is not updated.
                            pDialog.hide();
                            DatabaseHandler db = new DatabaseHandler(getContext());
                            db.resetUser();
                            Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getContext(), UserLogin.class);
                            startActivity(intent);
                            this.getActivity().finish();
                        }
                    } else {
                        // Offline, the record is stored at status 5 for a later send and the list
                        // is shown.
                        pDialog.hide();
                        fieldList.put("saved_status", "5");
                        db.updatePulledApplication(fieldList, conditionList);
                        Toast.makeText(getContext(), "You are Offline! Data saved as Ready to Submit mode.", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("destination","pulledapplication");
                        intent.putExtra("user", user);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                } else {
                    // Failed validation stores the input at status 2 and keeps the user on the
                    // form with the message.
                    pDialog.hide();
                    fieldList.put("saved_status","2");
                    db.updatePulledApplication(fieldList,conditionList);
                    Toast.makeText(getContext(), validationSts.get("validation_msg").toString(), Toast.LENGTH_LONG).show();
                }
            } else {
                pDialog.hide();
                Toast.makeText(getContext(), "No Record Found!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            pDialog.hide();
            e.printStackTrace();
            // Any exception before the request is queued stores the input at status 2 and shows
            // the exception message.
            fieldList.put("saved_status","2");
            db.updatePulledApplication(fieldList,conditionList);
            e.printStackTrace();
            Toast.makeText(getContext(), "Unable to Submit data! Data saved as draft mode."+e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item to the host activity.
        return false;
    }

    /**
     * Maps each option's option_value to a two-element list [option_label, task_id], with an empty
     * task_id when absent, so index 1 can always be read. A later option with the same value
     * replaces an earlier one; a missing option_value array or a bad entry is logged and the
     * options read up to it are returned.
     */
    public Map<String, Object> getOptionValue(JSONObject attrListObj){
        Map<String, Object> optionValueMap = new HashMap<>();
        try {
            JSONArray optionValueArray = attrListObj.getJSONArray("option_value");
            if(optionValueArray!=null) {
                for (int i = 0; i < optionValueArray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(optionValueArray.get(i).toString());
                    List<String> tempList = new ArrayList<>();
                    tempList.add(jsonObject.get("option_label").toString());
                    if(jsonObject.has("task_id")) {
                        tempList.add(jsonObject.get("task_id").toString());
                    }else{
                        tempList.add("");
                    }
                    optionValueMap.put(jsonObject.get("option_value").toString(), tempList);
                }
            }
        }catch (Exception e){
            Log.e("Option Value:","Unable to get Option value");
        }

        return optionValueMap;
    }

    /**
     * Maps data_id to data_value for each reject_reason entry; an error stops reading and returns
     * the entries read so far.
     */
    public Map<String, Object> getRejectReasonValue(JSONObject valueJosnObj){
        Map<String, Object> optionValueMap = new HashMap<>();
        try {
            JSONArray rejectReasonArray = valueJosnObj.getJSONArray("reject_reason");
            if(rejectReasonArray!=null) {
                for (int i = 0; i < rejectReasonArray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(rejectReasonArray.get(i).toString());
                    optionValueMap.put(jsonObject.get("data_id").toString(), jsonObject.get("data_value").toString());
                }
            }
        }catch (Exception e){
            Log.e("Option Value:","Unable to get Option value");
        }

        return optionValueMap;
    }

    /**
     * Copies nine fields of each add_encl entry into a map keyed by nodeEnclosureId; an entry
     * lacking any of them stops reading, and the entries before it are kept.
     */
    public Map<String, Object> getAddEncl(JSONObject valueJosnObj){
        Map<String, Object> optionValueMap = new HashMap<>();
        try {
            JSONArray addEnclArray = valueJosnObj.getJSONArray("add_encl");
            if(addEnclArray!=null) {
                for (int i = 0; i < addEnclArray.length(); i++) {
                    JSONObject jsonObject = new JSONObject(addEnclArray.get(i).toString());
                    Map<String, Object> addEnclMap = new HashMap<>();
                    addEnclMap.put("attestName",jsonObject.get("attestName"));
                    addEnclMap.put("docName",jsonObject.get("docName"));
                    addEnclMap.put("copyName",jsonObject.get("copyName"));
                    addEnclMap.put("docId",jsonObject.get("docId"));
                    addEnclMap.put("enclosureId",jsonObject.get("enclosureId"));
                    addEnclMap.put("originalCopy",jsonObject.get("originalCopy"));
                    addEnclMap.put("attestBy",jsonObject.get("attestBy"));
                    addEnclMap.put("enclName",jsonObject.get("enclName"));
                    addEnclMap.put("nodeEnclosureId",jsonObject.get("nodeEnclosureId"));
                    optionValueMap.put(jsonObject.get("nodeEnclosureId").toString(), addEnclMap);
                }
            }
        }catch (Exception e){
            Log.e("Option Value:","Unable to get Option value");
        }

        return optionValueMap;
    }



    protected void onPostExecute(Void result) {
        pDialog.hide();
    }

    /**
     * Creates an empty JPEG file in the public Pictures directory, named JPEG_ plus the current
     * time as yyyyMMdd_HHmmss plus an underscore and a suffix createTempFile makes unique; throws
     * IOException when it cannot be created.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Returns the filePath of the additionalDocsDetail entry whose additionalDocAttributeId
     * matches attributeId (trimmed, any case), searched only when additionalDocs is non-empty;
     * empty or unparsable JSON, an absent key or no match gives null.
     */
    public Object getPartialySavedData(String jsonStr, String attributeId) {
        Object fileNamePath =null;
        try {
            if(Utility.isNotEmpty(jsonStr)){
                JSONObject jsonObject = new JSONObject(jsonStr);
                if(jsonObject.get("additionalDocs")!=null && Utility.isNotEmpty(jsonObject.get("additionalDocs").toString().trim())){
                    JSONArray additionalDocsDetail = jsonObject.getJSONArray("additionalDocsDetail");
                    for (int i=0; i<additionalDocsDetail.length();i++){
                        JSONObject additionalDocsDetailObject = new JSONObject(additionalDocsDetail.get(i).toString());
                        if(additionalDocsDetailObject.get("additionalDocAttributeId")!=null && attributeId.equalsIgnoreCase(additionalDocsDetailObject.get("additionalDocAttributeId").toString().trim())){
                            return additionalDocsDetailObject.get("filePath");
                        }
                    }
                }
            }
        } catch (Exception e) {

        }


        return fileNamePath;
    }


    /**
     * WebChromeClient with the same LOLLIPOP chooser as the one set in onCreateView, plus
     * openFileChooser overloads that fill mUploadMessage for the result path onActivityResult
     * serves on KITKAT and lower.
     */
    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("TAG", "Unable to create Image File", ex);
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{takePictureIntent});

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            return true;
        }

        /**
         * The photo target is a new IMG_<millis>.jpg in the AndroidExampleFolder subfolder of
         * Pictures, created if absent; it is kept in mCapturedImageURI because a camera result may
         * come back without an intent.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AndroidExampleFolder");

            if (!imageStorageDir.exists()) {
                imageStorageDir.mkdirs();
            }

            // camera output goes to this file when no data comes back
            File file = new File(
                    imageStorageDir + File.separator + "IMG_"
                            + String.valueOf(System.currentTimeMillis())
                            + ".jpg");
            mCapturedImageURI = Uri.fromFile(file);

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

            // Unlike the LOLLIPOP chooser, this one always offers the camera, without checking for
            // a camera app.
            startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
        }

        /**
         * The one- and three-argument forms pass on to the two-argument form, ignoring the extra
         * values.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }
    }


    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void submitForm(final String savedJson){
            // The page calls on its bridge thread; the dialog and the request start on the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveAction(savedJson);
                }
            });
        }

        @JavascriptInterface
        public void draftForm(String savedJson){
            try {
                Map<String, String> applDetailJson = new HashMap<>();
                applDetailJson.put("saved_json", savedJson);
                applDetailJson.put("saved_status", "2");
                applDetailJson.put("saved_date", new Date().toString());
                Map<String, String> cndt = new HashMap<>();
                cndt.put("id", String.valueOf(id));
                db.updatePulledApplication(applDetailJson, cndt);
                Toast.makeText(context, "Data Saved successfully.", Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
                Toast.makeText(context, "Unable to Save data", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void viewDoc(String viewUrl){
            try {
                String docName = URLDecoder.decode(viewUrl, "UTF-8");
                Log.i("viewDoc Data", docName);
                if (ConnectivityReceiver.isConnected()) {
                    new DownloadFile(docName).execute();
                } else {
                    Toast.makeText(getContext(), "You are presently offline", Toast.LENGTH_SHORT).show();
                }
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void viewDocEncl(String selValue) {
            try {
                if(selValue!=null){
                    String[] enclData = selValue.split("-_-");
                    if (enclData.length>=3) {
                        DatabaseHandler db = new DatabaseHandler(getContext());
                        Map<String, String> fieldList = new HashMap<>();
                        fieldList.put("id", enclData[0]);
                        List<PullApplicationModel> applDetailList = db.getApplicationList(fieldList);
                        boolean isValRst = false;
                        if (applDetailList.size() > 0) {
                            Intent intent = new Intent(getContext(), DocumentEnclosureView.class);
                            intent.putExtra("callingSource", "applEncl");
                            intent.putExtra("id", enclData[0]);
                            intent.putExtra("applID", enclData[1]);
                            intent.putExtra("annexID", enclData[2]);
                            PullApplicationModel pullApplDtModel = applDetailList.get(0);
                            pullApplDtModel.setApplFormViewJson(Utility.getSavedApplFormViewJsonFromFile(pullApplDtModel.getApplFormViewJson()));
                            JSONObject applFormViewJsonObj = new JSONObject(pullApplDtModel.getApplFormViewJson());
                            JSONArray applFormEnclJsonArray = new JSONArray(applFormViewJsonObj.get("applFormEncl").toString());
                            for (int enclIndex = 0; enclIndex < applFormEnclJsonArray.length(); enclIndex++) {
                                JSONObject applFormEnclDetailJsonObj = new JSONObject(applFormEnclJsonArray.get(enclIndex).toString());
                                if (applFormEnclDetailJsonObj.get("applicationAnnexureId") != null && applFormEnclDetailJsonObj.get("applicationAnnexureId").toString().equals(enclData[2])) {
                                    if (applFormEnclDetailJsonObj.get("encl") != null && !applFormEnclDetailJsonObj.get("encl").toString().trim().equals("null")) {
                                        startActivity(intent);
                                    } else {
                                        if (ConnectivityReceiver.isConnected()) {
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(context, "You are presently offline", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    isValRst = true;
                                }
                            }
                            // No annexure with the given id in applFormEncl ends with Enclosure
                            // not found.
                            if (!isValRst) {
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
            }catch (Exception e){
                Toast.makeText(context, "Unable to View Enclosure!", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Background request for one stored document path, whose JSON reply is handed to
     * DocumentEnclosureView. The constructor argument is the path sent as docPath; execute() takes
     * no arguments.
     */
    public class DownloadFile extends AsyncTask<String, Integer, String> {
        String docPath;
        String docName;
        String docUrl;
        boolean status = true;

        public DownloadFile() {

        }

        public DownloadFile(String attchId) {
            this.docPath = attchId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... args) {
            try {
                // Both tokens must be present; otherwise the stored user is reset, the login
                // screen starts and the host activity is finished.
                if(Utility.isNotEmpty(shref.getString("device_token",null)) && Utility.isNotEmpty(shref.getString("user_token",null))){
                    String url = new AuthPreferences(getActivity()).getBaseUrl()+"viewDocumentByPath";
                    Map<String, String> headerParam = new HashMap<>();
                    headerParam.put("docPath",this.docPath);
                    headerParam.put("device_token",shref.getString("device_token",null));
                    headerParam.put("user_token",shref.getString("user_token",null));
                    headerParam.put("user",shref.getString("user",null));
                    // docPath, both tokens and user are passed to RestCaller.post as headerParam
                    // for the viewDocumentByPath endpoint under the saved base URL.
                    String res = RestCaller.post(url, headerParam);
                    // the response must be valid JSON before the viewer is opened
                    new JSONObject(res);
                    Intent intent = new Intent(getContext(), DocumentEnclosureView.class);
                    intent.putExtra("callingSource", "certificate");
                    intent.putExtra("docPath", docPath);
                    // The raw reply goes to the viewer as doc, with callingSource certificate and
                    // the requested path.
                    intent.putExtra("doc", res);
                    startActivity(intent);
                }else{
                    status = false;
                    DatabaseHandler db = new DatabaseHandler(getContext());
                    db.resetUser();
                    Intent intent = new Intent(getContext(), UserLogin.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            } catch (Exception e) {
                // Any failure, including a reply that is not JSON, sets status false and no viewer
                // opens; onPostExecute ignores the returned text.
                status = false;
                e.printStackTrace();
            }

            return String.valueOf(status);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

        }

        @Override
        protected void onPostExecute(String url) {

        }
    }


}
