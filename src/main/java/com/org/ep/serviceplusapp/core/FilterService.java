/*
 * Lets the user pick one extra state to filter services by, beside a stored default state, and
 * saves that choice. onCreate reads the first stored service-detail row. Without a default state
 * it sends the user to SetDefaultState; otherwise getStateFromServer fills the state list, either
 * from a POST to getAllState (caching the array as state_json) or, offline, from that cache. The
 * name-to-code map stateList and the shown list filterStateList are shared between loading and the
 * filter button, so a name tapped in the list can be turned back into a code on save. The button
 * writes "default,code" into selected_state_for_service and opens MainActivity on the
 * applyforservice destination.
 */
package com.org.ep.serviceplusapp.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.UserModel;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterService extends AppCompatActivity {

    /**
     * Extras of the launching intent; getStateFromServer reads selected_state from it, so it must
     * be set before that call runs.
     */
    Bundle bundle;
    DatabaseHandler db;
    /**
     * Maps each state's English name to its code. It is filled only when the state array is
     * parsed, and the filter button reads it to turn the tapped name into a code.
     */
    HashMap<String, String> stateList = new HashMap<>();
    /**
     * Shared field map. It is passed empty to getServiceDetail and reused in the online load to
     * carry the state_json column to updateServiceDetail, so it is cleared before each use.
     */
    Map<String, String> fieldList = new HashMap<>();
    /**
     * Condition map for updates, holding the id of the stored row to change.
     */
    Map<String, String> conditiondList = new HashMap<>();
    /**
     * Names shown in the list, in JSON order, without the default state. Its indices are the list
     * positions that setItemChecked uses.
     */
    final List<String> filterStateList = new ArrayList<>();
    Button filterBtn;
    /**
     * stateName is the extra state tapped in the list or preselected from selected_state;
     * defaultState is the default state code taken from the stored row.
     */
    String stateName, defaultState;
    ListView listView;
    TextView defaultstatenametxt;
    /**
     * Rows of the service-detail table; only the first row is ever read.
     */
    List<UserModel> savedServiceDetail = new ArrayList<>();
    public static final String PREFS_NAME = "serviceplusapp";
    SharedPreferences sharedPreferences;
    /**
     * Raw JSON array text of the last successful getAllState response.
     */
    String stateJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_service);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bundle = getIntent().getExtras();
        db = new DatabaseHandler(getApplicationContext());
        filterBtn = findViewById(R.id.setFilterBtn);
        defaultstatenametxt = findViewById(R.id.defaultstatenametxt);
        listView = findViewById(R.id.list_view);
        sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The first stored row decides the path. A non-empty default state lets the states load,
        // and that state is needed because parsing compares every code against defaultState.
        // Without it the user is sent to SetDefaultState with change_state set to yes, and this
        // screen closes.
        savedServiceDetail = db.getServiceDetail(fieldList);
        if (savedServiceDetail != null && savedServiceDetail.size() > 0 && Utility.isNotEmpty(savedServiceDetail.get(0).getDefaultState())) {
            defaultState = savedServiceDetail.get(0).getDefaultState();
            getStateFromServer();
        } else {
            Toast.makeText(getApplicationContext(), "Please set the Default State", Toast.LENGTH_SHORT).show();
            Intent myIntent = new Intent(FilterService.this,
                    SetDefaultState.class);
            myIntent.putExtra("change_state", "yes");
            startActivity(myIntent);
            finish();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View view,
                                    int position, long id) {
                // Only remembers the tapped name; nothing is saved until the filter button is
                // pressed.
                stateName = listView.getItemAtPosition(position).toString();

            }
        });
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the saved value from the default code alone, or from the default and the
                // chosen code joined by a comma. For example, default "9" and a tapped state
                // mapped to "27" give "9,27"; a name with no code in stateList leaves just "9".
                String state = defaultState;
                if (Utility.isNotEmpty(stateName)) {
                    String stateCode = stateList.get(stateName);
                    if (Utility.isNotEmpty(stateCode)) {
                        state = state + "," + stateCode;
                    }
                }
                // These local maps shadow the fields, so the lookup runs with an empty map and the
                // update uses fresh maps.
                Map<String, String> fieldList = new HashMap<>();
                Map<String, String> conditionList = new HashMap<>();
                savedServiceDetail = db.getServiceDetail(fieldList);
                if (savedServiceDetail != null
                        && savedServiceDetail.size() > 0) {
                    // Updates only the first stored row, matched by its id.
                    conditionList.put("id", String.valueOf(savedServiceDetail.get(0).getId()));
                    fieldList.put("selected_state_for_service", state);
                    db.updateServiceDetail(fieldList, conditionList);
                } else {
                    Toast.makeText(getApplicationContext(), "Please set the Default State", Toast.LENGTH_SHORT).show();
                    Intent myIntent = new Intent(FilterService.this,
                            SetDefaultState.class);
                    myIntent.putExtra("change_state", "yes");
                    startActivity(myIntent);
                    finish();
                }
                // Cleared so the next getServiceDetail call again gets an empty map.
                fieldList.clear();

                // Read again so the intent extras carry the selected state that was just saved.
                savedServiceDetail = db.getServiceDetail(fieldList);
                // Moves on to MainActivity when online, or when offline the row holds both a
                // default state and cached service JSON. Otherwise it stays on this screen and
                // only confirms that the filter was saved.
                if (ConnectivityReceiver.isConnected() || (savedServiceDetail != null && savedServiceDetail.size() > 0 && Utility.isNotEmpty(savedServiceDetail.get(0).getDefaultState()) && Utility.isNotEmpty(savedServiceDetail.get(0).getServiceJson()))) {
                    Intent myIntent = new Intent(FilterService.this,
                            MainActivity.class);
                    myIntent.putExtra("destination", "applyforservice");
                    myIntent.putExtra("default_state", savedServiceDetail.get(0).getDefaultState());
                    // An empty selected state is passed as null rather than as an empty string.
                    myIntent.putExtra("selected_state", (!Utility.isNotEmpty(savedServiceDetail.get(0).getSelectedState())) ? null : savedServiceDetail.get(0).getSelectedState());
                    myIntent.putExtra("selected_state_name", stateName);
                    sharedPreferences.edit().remove("state_name").commit();
                    startActivity(myIntent);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Filter state has been updated successfully.", Toast.LENGTH_SHORT).show();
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

        // Only the toolbar's up arrow does anything, acting as Back; every item returns true and
        // so counts as handled.
        if (item.getItemId() == android.R.id.home) {
            // this takes the user 'back', as if they pressed the left-facing triangle icon on the main android toolbar.
            this.onBackPressed();
            return true;
        }
        return true;
    }

    /**
     * When online, loads the state list by POST to getAllState and caches it. When offline,
     * rebuilds the lookup maps and the list from the cached state_json.
     */
    private void getStateFromServer() {
        if (ConnectivityReceiver.isConnected()) {
            StringRequest postRequest = new StringRequest(Request.Method.POST, new AuthPreferences(getApplicationContext()).getBaseUrl() + "getAllState",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An empty response is reported as "No states found!". Any other text
                            // must parse as JSON with authStatus equal to success, ignoring case
                            // and surrounding spaces; otherwise the session is treated as expired
                            // and updateUser logs the user out.
                            if (Utility.isNotEmpty(response)) {
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    if (obj.get("authStatus") != null && obj.get("authStatus").toString().trim().equalsIgnoreCase("success")) {
                                        stateJson = obj.get("allState").toString();
                                        fieldList.clear();
                                        conditiondList.clear();
                                        // Caches the array by updating state_json on the first
                                        // stored row or, when no row exists, by inserting a new
                                        // guest row that holds it, so the offline branch can
                                        // rebuild the list later.
                                        savedServiceDetail = db.getServiceDetail(fieldList);
                                        if (savedServiceDetail != null
                                                && savedServiceDetail.size() > 0) {
                                            UserModel model = savedServiceDetail.get(0);
                                            conditiondList.put("id", String.valueOf(model.getId()));
                                            fieldList.put("state_json", obj.get("allState").toString());
                                            db.updateServiceDetail(fieldList, conditiondList);
                                            model.getSelectedState();
                                        } else {
                                            UserModel model = new UserModel();
                                            model.setStateJson(obj.get("allState").toString());
                                            model.setUserName("guest");
                                            db.insertServiceDetail(model);
                                        }
                                        // Each element needs stateNameEnglish and lgdStateCode.
                                        // The default code, compared ignoring case, is left out of
                                        // the list and shown in magenta as the default label
                                        // instead. A missing key throws, and the catch shows the
                                        // exception message.
                                        JSONArray jsonArray = new JSONArray(obj.get("allState").toString());
                                        if (stateList != null) {
                                            stateList.clear();
                                        }
                                        if (filterStateList != null) {
                                            filterStateList.clear();
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject stateObj = new JSONObject((jsonArray.get(i).toString()));
                                            stateList.put(stateObj.get("stateNameEnglish").toString(), stateObj.get("lgdStateCode").toString());
                                            if (!defaultState.equalsIgnoreCase(stateObj.get("lgdStateCode").toString())) {
                                                filterStateList.add(stateObj.get("stateNameEnglish").toString());
                                            } else {
                                                defaultstatenametxt.setText("Default State: " + stateObj.get("stateNameEnglish").toString());
                                                defaultstatenametxt.setTextColor(Color.MAGENTA);
                                            }
                                        }
                                        // The list is rebuilt from a snapshot array of
                                        // filterStateList, so positions match its current order.
                                        ArrayAdapter<Object> adapter = new ArrayAdapter<>(FilterService.this,
                                                android.R.layout.simple_list_item_single_choice, filterStateList.toArray());
                                        listView.setAdapter(adapter);
                                        // selected_state is a comma-separated list of codes, for
                                        // example "9,27". Each code other than the default is
                                        // mapped back to a name, and the matching row is checked
                                        // and kept as the chosen state.
                                        String selectedState = bundle.getString("selected_state");
                                        if (Utility.isNotEmpty(selectedState)) {
                                            String[] mStateCodes = selectedState.split(",");
                                            for (String code : mStateCodes) {
                                                if (!defaultState.equalsIgnoreCase(code.trim())) {
                                                    String mStateName = Utility.getDataName(stateList, code.trim());
                                                    if (Utility.isNotEmpty(mStateName)) {
                                                        // When several codes in selected_state map to listed
                                                        // names, each matching row is checked and stateName
                                                        // ends as the last match.
                                                        for (int i = 0; i < filterStateList.size(); i++) {
                                                            if (filterStateList.get(i).equals(mStateName)) {
                                                                listView.setItemChecked(i, true);
                                                                stateName = mStateName;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Session has been expired.Please re-login.", Toast.LENGTH_SHORT).show();
                                        updateUser();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "No states found!", Toast.LENGTH_SHORT).show();
                            }
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // The POST form fields come from the preferences; a key that is not stored
                    // puts null in the map.
                    Map<String, String> params = new HashMap<>();
                    params.put("device_token", sharedPreferences.getString("device_token", null));
                    params.put("user_token", sharedPreferences.getString("user_token", null));
                    params.put("user", sharedPreferences.getString("user", null));
                    return params;
                }
            };
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
        } else {
            try {
                // Offline, stateList, filterStateList and the default label are rebuilt from the
                // cached state_json in the same way as the online path, but selected_state is not
                // preselected.
                fieldList = new HashMap<>();
                savedServiceDetail = db.getServiceDetail(fieldList);
                if (savedServiceDetail != null && savedServiceDetail.size() > 0 && Utility.isNotEmpty(savedServiceDetail.get(0).getStateJson())) {
                    Toast.makeText(getApplicationContext(), "You are presently offline", Toast.LENGTH_SHORT).show();
                    UserModel model = savedServiceDetail.get(0);
                    JSONArray jsonArray = new JSONArray(model.getStateJson());
                    if (stateList != null) {
                        stateList.clear();
                    }
                    if (filterStateList != null) {
                        filterStateList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject stateObj = new JSONObject((jsonArray.get(i).toString()));
                        stateList.put(stateObj.get("stateNameEnglish").toString(), stateObj.get("lgdStateCode").toString());
                        if (!defaultState.equalsIgnoreCase(stateObj.get("lgdStateCode").toString())) {
                            filterStateList.add(stateObj.get("stateNameEnglish").toString());
                        } else {
                            defaultstatenametxt.setText("Default State: " + stateObj.get("stateNameEnglish").toString());
                            defaultstatenametxt.setTextColor(Color.MAGENTA);
                        }
                    }
                    listView.setAdapter(new ArrayAdapter<>(FilterService.this, android.R.layout.simple_list_item_single_choice, filterStateList.toArray()));
                } else {
                    // With no stored row or no cached state_json, the list stays empty and only
                    // this notice is shown.
                    Toast.makeText(getApplicationContext(), "Please set the Default State", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Clears the stored user with resetUser, then opens UserLogin and closes this screen;
     * overridePendingTransition(0, 0) turns off the transition animation.
     */
    public void updateUser() {
        DatabaseHandler databaseHandler = new DatabaseHandler(getApplicationContext());
        databaseHandler.resetUser();
        Toast.makeText(getApplicationContext(), "Session has been expired.Please re-login.", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(getApplicationContext(), UserLogin.class));
        finish();
        overridePendingTransition(0, 0);
    }
}
