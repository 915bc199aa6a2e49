/*
 * Uploads locally saved applications that are still pending (saved_status 5) to the server once
 * the device reports it is connected. onHandleIntent reads the "message" extra and calls
 * checkPendingData only when that text contains "Connected". For each pending row,
 * checkPendingData builds an attribute-type map from the pulled form template. It then queues one
 * multipart POST whose getParams, getArrayParams and getByteData split the saved answers into
 * plain fields, enclosure arrays and file parts by that type. The response callbacks write the
 * row's new saved_status back through the database handler, keyed by the row id, using the device
 * and user tokens read from the shared preferences opened in onCreate.
 */
package com.org.ep.serviceplusapp;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;
import com.org.ep.serviceplusapp.vollypart.AppHelper;
import com.org.ep.serviceplusapp.vollypart.VolleyMultipartRequest;
import com.org.ep.serviceplusapp.core.MySingleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each start intent is handled on the IntentService worker thread, one at a time; server replies
 * arrive later through the callbacks of the queued requests.
 */
public class AppSchedular extends IntentService {
    /**
     * Replaced on each checkPendingData call; the callbacks read this field when they run, so they
     * use whichever handler it holds at that moment.
     */
    DatabaseHandler db;
    ArrayNode pending;
    /**
     * Set in onCreate before any intent is handled; read for the tokens both when deciding whether
     * to send and again when getParams builds the body.
     */
    SharedPreferences shref;

    public AppSchedular() {
        super("AppSchedular");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Opened here so the field is ready before onHandleIntent first runs.
        shref = getSharedPreferences("serviceplusapp", MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            intent.getAction();
            String status =intent.getStringExtra("message");
            Log.w("AppSchedular","OnhandleINtent"+status);
            // Only a message containing "Connected" starts the upload; any other text is just
            // logged.
            if (status.contains("Connected")){
                checkPendingData();
            }else{
                Log.w("AppSchedular","onHandleIntent You are offline");
            }


        }
    }

    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Reads the pending rows and queues one upload per row; the method returns before any reply
     * arrives.
     */
    private void checkPendingData() {
        //    send every application with saved_status = 5 to the server
        db =new DatabaseHandler(getApplicationContext());
        Map<String, String> params = new HashMap<String, String>();
        // Each row's JSON parsing runs inside this try, so a parse error in one row's savedJson or
        // pulledJson ends the loop and later rows are not queued until the next connected run.
        try {
            // This map selects the rows to send. Each row's response callbacks update that row
            // (rowValues on conditionList) starting from a copy of it.
            params.put("saved_status","5");
            // Each returned model is one stored application row with saved_status 5.
            List<PullApplicationModel> list = db.getApplicationList(params);
            // The default endpoint is the stored base URL with "saveAction" appended; it is
            // computed once and shared by every row.
            String defaultUrl = new AuthPreferences(this).getBaseUrl()+"saveAction";
            for (PullApplicationModel model : list) {
                String url = defaultUrl;
                // Each row gets its own copy, so one row's callbacks never change what another row
                // writes; until a callback changes it, it holds saved_status 5.
                Map<String, String> rowValues = new HashMap<String, String>(params);
                // Restricts each update to this row's id.
                Map<String, String> conditionList = new HashMap<String, String>();
                conditionList.put("id", String.valueOf(model.getId()));
                // A stored action method replaces the default URL unless it is null, blank or the
                // text "null"; for example "  null " trims to "null" and keeps the default.
                if(model.getActionMethod()!=null && !model.getActionMethod().trim().equals("null") &&!model.getActionMethod().trim().equals("")) {
                    url=model.getActionMethod();
                }
                // Saved answers keyed by attribute id; the three body builders look each key up in
                // attrInputTypeMapping.
                Map<String, Object> actionFormAttrValueMap = new ObjectMapper().readValue(model.getSavedJson(), new TypeReference<Map<String, Object>>() {
                });
                // Maps attribute_id to {attribute_input_type, html_type}; index 0 and index 1
                // decide which body builder sends each answer.
                Map<String, String[]> attrInputTypeMapping = new HashMap<String, String[]>();
                JSONObject responseObject = new JSONObject(model.getPulledJson());
                JSONObject formDetailObject = new JSONObject(responseObject.getString("formTemplateDetail"));
                JSONArray sectionList = formDetailObject.getJSONArray("sectionList");
                // Walks every attribute of every section in the pulled template; if an
                // attribute_id repeats, the type seen last wins.
                for(int i=0;i< sectionList.length(); i++) {
                    JSONObject section = new JSONObject(sectionList.get(i).toString());
                    JSONArray attrlist = section.getJSONArray("attr_list");
                    for (int k = 0; k < attrlist.length(); k++) {
                        JSONObject attrListObj = new JSONObject(attrlist.get(k).toString());
                        JSONObject attr = new JSONObject(attrListObj.get("attr").toString());
                        String[] type = new String[2];
                        type[0] = attr.get("attribute_input_type").toString();
                        type[1] = attr.get("html_type").toString();
                        attrInputTypeMapping.put(attr.get("attribute_id").toString(), type);
                    }
                }
                // Errors from here on are swallowed per row, and the loop moves on to the next
                // row.
                try {
                    // Without both tokens no request is built, and the row stays at saved_status 5
                    // for the next run.
                    if (Utility.isNotEmpty(shref.getString("device_token", null)) &&
                            Utility.isNotEmpty(shref.getString("user_token", null))) {
                        // A POST to url; the anonymous subclass below supplies the body through
                        // three overrides.
                        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                                new Response.Listener<NetworkResponse>() {
                                    @Override
                                    public void onResponse(NetworkResponse response) {
                                        // Decodes the reply bytes with the platform default
                                        // charset.
                                        String resultResponse = new String(response.data);
                                        try {
                                            JSONObject result = new JSONObject(resultResponse);
                                            // JSONObject.get throws JSONException when a key is
                                            // absent, so a reply missing savedStatus or
                                            // nextPageRequired goes to the catch below; a
                                            // savedStatus other than "success" writes nothing.
                                            if (result.get("savedStatus") !=null && result.get("savedStatus").toString().equalsIgnoreCase("success")) {
                                                // nextPageRequired "false" moves the row to
                                                // saved_status 3; any other value moves it to 6 and
                                                // stores the whole reply in submit_result_json.
                                                if(result.get("nextPageRequired") !=null && result.get("nextPageRequired").toString().equalsIgnoreCase("false")){
                                                    Log.i("Messsage",result.toString());
                                                    rowValues.put("saved_status","3");
                                                    db.updatePulledApplication(rowValues,conditionList);
                                                }else {
                                                    rowValues.put("saved_status","6");
                                                    rowValues.put("submit_result_json",result.toString());
                                                    db.updatePulledApplication(rowValues,conditionList);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            // If the response body is not JSON, the update runs
                                            // with rowValues exactly as they stand.
                                            db.updatePulledApplication(rowValues,conditionList);
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // rowValues still holds saved_status 5 here, so this update keeps
                                // the row pending and it is sent again on the next connected run.
                                db.updatePulledApplication(rowValues,conditionList);
                                String errorMsg = "Unknown error";
                                NetworkResponse networkResponse = error.networkResponse;
                                // With no HTTP response, only timeouts and connection failures get
                                // their own message; the exact-class comparison does not match
                                // subclasses of those errors.
                                if (networkResponse == null) {
                                    if (error.getClass().equals(TimeoutError.class)) {
                                        errorMsg = "Request timeout";
                                    } else if (error.getClass().equals(NoConnectionError.class)) {
                                        errorMsg = "Failed to connect server";
                                    }
                                } else {
                                    // The error body must be JSON with both status and message;
                                    // otherwise getString throws before the status codes are
                                    // checked, and errorMsg stays "Unknown error".
                                    String result = new String(networkResponse.data);
                                    try {
                                        JSONObject response = new JSONObject(result);
                                        String status = response.getString("status");
                                        String message = response.getString("message");
                                        Log.e("Error Status", status);
                                        Log.e("Error Message", message);
                                        // Only 404, 401, 400 and 500 change the message; for
                                        // example a 401 whose message is "Token expired" logs
                                        // "Token expired Please login again".
                                        if (networkResponse.statusCode == 404) {
                                            errorMsg = "Resource not found";
                                        } else if (networkResponse.statusCode == 401) {
                                            errorMsg = message + " Please login again";
                                        } else if (networkResponse.statusCode == 400) {
                                            errorMsg = message + " Check your inputs";
                                        } else if (networkResponse.statusCode == 500) {
                                            errorMsg = message + " Something is getting wrong";
                                        }
                                    } catch (JSONException e) {
                                        db.updatePulledApplication(rowValues,conditionList);
                                        e.printStackTrace();
                                    }
                                }
                                // errorMsg is only logged; nothing is shown to the user or stored.
                                Log.i("Error", errorMsg);
                                error.printStackTrace();
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() {
                                // Plain fields: template attributes that are not file, image or
                                // enclosure types are sent as their string value, and attribute
                                // ids absent from the template are dropped.
                                Map<String, String> params = new HashMap<>();
                                try {
                                    for (Map.Entry<String, Object> entry : actionFormAttrValueMap.entrySet()) {
                                        if (attrInputTypeMapping.containsKey(entry.getKey())) {
                                            String[] types = attrInputTypeMapping.get(entry.getKey());
                                            if (types[1].equalsIgnoreCase("fileupload") || types[1].equalsIgnoreCase("image")
                                                    || types[0].equalsIgnoreCase("enclosures") || types[0].equalsIgnoreCase("additionalEnclosure")) {
                                                if(types[1].equalsIgnoreCase("fileupload")){
                                                    // A fileupload value holds the file path and a
                                                    // second part joined by "-_-"; for example
                                                    // "/x/a.jpg-_-Birth proof" sends "Birth proof" as
                                                    // <id>_additionalDoc, while getByteData sends the
                                                    // file itself.
                                                    String[] path = entry.getValue().toString().split("-_-");
                                                    if(path.length > 1)
                                                        params.put(entry.getKey()+"_additionalDoc",path[1]);
                                            }
                                        } else {
                                                params.put(entry.getKey(), entry.getValue().toString());
                                            }
                                        }
                                    }
                                    // The basic detail JSON must carry userId, serviceId, both
                                    // process ids and the citizen name and id; a missing key
                                    // throws, and the catch returns the map filled only up to that
                                    // point.
                                    JSONObject basicDetailObject = new JSONObject(model.getApplBasicDetailJson());
                                    String userId = basicDetailObject.get("userId").toString();
                                    params.put("userName",model.getUserName());
                                    params.put("userId", userId);
                                    params.put("basicDetailJson", model.getApplBasicDetailJson());
                                    params.put("pulledJson", model.getPulledJson());
                                    params.put("savedJson", model.getSavedJson());
                                    params.put("applRefNo", model.getApplRefNo());
                                    params.put("spdiApplId", String.valueOf(model.getApplId()));
                                    params.put("spdiServiceId_txt", basicDetailObject.get("serviceId").toString());
                                    params.put("spdiApplCurrentProcessId", basicDetailObject.get("spdi_application_current_process_id").toString());
                                    params.put("taskId", basicDetailObject.get("spdi_next_workflow_level_id").toString());
                                    params.put("citizenName", basicDetailObject.get("citizenName").toString());
                                    params.put("citizenId", basicDetailObject.get("citizenId").toString());
                                    params.put("templtID",formDetailObject.get("templId").toString());
                                    // Read again at send time; both tokens were checked as
                                    // non-empty before the request was built.
                                    params.put("device_token", shref.getString("device_token", null));
                                    params.put("user_token", shref.getString("user_token", null));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return params;
                            }

                            @Override
                            protected Map<String, String[]> getArrayParams() {
                                Map<String, String[]> params = new HashMap<>();
                                try {
                                    for (Map.Entry<String, Object> entry : actionFormAttrValueMap.entrySet()) {
                                        if (attrInputTypeMapping.containsKey(entry.getKey())) {
                                            String[] types = attrInputTypeMapping.get(entry.getKey());
                                            if (!types[1].equalsIgnoreCase("fileupload") && !types[1].equalsIgnoreCase("image")) {
                                                if (types[0].equalsIgnoreCase("enclosures") || types[0].equalsIgnoreCase("additionalEnclosure")) {
                                                    // Unchecked cast: a value that is not a list of maps
                                                    // throws, and the broad catch returns what was
                                                    // gathered so far.
                                                    List<Map<Object, Object>> values = (List<Map<Object, Object>>) entry.getValue();
                                                    for (Map<Object, Object> map : values) {
                                                        for (Map.Entry<Object, Object> mapObj : map.entrySet()) {
                                                            String[] value = {mapObj.getValue().toString()};
                                                            if (params.containsKey(mapObj.getKey())) {
                                                                String[] updatedArray = params.get(mapObj.getKey());
                                                                // Arrays have a fixed length, so each repeated key
                                                                // copies into an array one longer and puts the new
                                                                // value last.
                                                                String[] newArrayOfParam = new String[updatedArray.length + 1];
                                                                for (int i = 0; i < updatedArray.length; i++) {
                                                                    newArrayOfParam[i] = updatedArray[i];
                                                                }
                                                                newArrayOfParam[updatedArray.length] = mapObj.getValue().toString();
                                                                params.put((String) mapObj.getKey(), newArrayOfParam);
                                                            } else {
                                                                params.put((String) mapObj.getKey(), value);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return params;
                            }

                            @Override
                            protected Map<String, DataPart> getByteData() {
                                Map<String, DataPart> params = new HashMap<>();
                                for (Map.Entry<String, Object> entry : actionFormAttrValueMap.entrySet()) {
                                    if (attrInputTypeMapping.containsKey(entry.getKey())) {
                                        String[] types = attrInputTypeMapping.get(entry.getKey());
                                        if (types[1].trim().equalsIgnoreCase("fileupload") ||
                                                types[1].trim().equalsIgnoreCase("image")) {
                                            String path = entry.getValue().toString();
                                            if(types[1].equalsIgnoreCase("fileupload")){
                                                // Only the part before "-_-" is the path; the part
                                                // after it goes out in getParams.
                                                path = entry.getValue().toString().split("-_-")[0];
                                            }
                                            // A missing file is skipped without notice, and the
                                            // request is still sent without that part.
                                            if(AppHelper.isFileExist(path)) {
                                                params.put(entry.getKey(), new DataPart("file_cover.jpg", AppHelper.getFileDataFromMemory(getApplicationContext(), path), "image/jpeg"));
                                            }
                                        }
                                    }
                                }
                                return params;
                            }
                        };
                        // Once queued, the row's status changes only when one of the callbacks
                        // above runs.
                        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(multipartRequest);
                    }
                }catch (Exception e){
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
