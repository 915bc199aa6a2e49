/*
 * Lets the user pick a default state and then opens MainActivity on its "applyforservice"
 * destination, skipping the picker when a default is already stored. onCreate reads the first row
 * from DatabaseHandler.getServiceDetail. Online, it either forwards at once or posts to
 * "getAllState", stores the returned list in that row and fills the spinner. Offline, it forwards,
 * fills the spinner from the stored list, or leaves only "Select". The spinner shows English state
 * names, and the save button writes the matching code to AuthPreferences and the database before
 * it forwards.
 */
package com.org.ep.serviceplusapp.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import com.org.ep.serviceplusapp.utils.ProgressLoader;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetDefaultState extends AppCompatActivity {

    SharedPreferences sharedPreferences;
    DatabaseHandler db;
    private ProgressLoader progressLoader;
    String stateJson, serviceJson;
    Spinner spinstate;
    Button saveDefaultStateBtn;
    /**
     * Maps each English state name to its lgdStateCode, and the save button looks up the code by
     * the selected spinner text. A later state with the same name replaces the earlier code, and
     * "Select" is never a key.
     */
    HashMap<String, String> stateList = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_default_state2);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // This preferences file supplies the tokens and user name posted with the state request.
        sharedPreferences = getSharedPreferences("serviceplusapp", MODE_PRIVATE);
        db = new DatabaseHandler(getApplicationContext());
        progressLoader = new ProgressLoader();

        // Only "yes", in any case and with spaces trimmed, asks to change the state; any other
        // value, or no extra, lets a stored default skip the picker.
        String changeStateDetail = null;
        Bundle b = getIntent().getExtras();
        if (b != null && b.get("change_state") != null) {
            changeStateDetail = b.get("change_state").toString();
        }

        spinstate = findViewById(R.id.spinner_state_list);

        saveDefaultStateBtn = findViewById(R.id.setDefaultStateBtn);

        // An empty condition map is passed, and only the first row returned is used.
        Map<String, String> conditionMap = new HashMap<String, String>();
        List<UserModel> list = db.getServiceDetail(conditionMap);

        // Online, a stored default state is enough to skip the picker; offline, the branch below
        // also needs a stored service list.
        if (ConnectivityReceiver.isConnected()) {
            if (list != null && list.size() > 0 && Utility.isNotEmpty(list.get(0).getDefaultState()) && !(Utility.isNotEmpty(changeStateDetail) && changeStateDetail.trim().equalsIgnoreCase("yes"))) {
                // Passes the stored default and, when set, the state last chosen for a service;
                // finish keeps back from returning here.
                Intent intent = new Intent(SetDefaultState.this, MainActivity.class);
                intent.putExtra("destination", "applyforservice");
                intent.putExtra("default_state", list.get(0).getDefaultState());
                intent.putExtra("selected_state", Utility.isNotEmpty(list.get(0).getSelectedState()) ? list.get(0).getSelectedState() : null);
                startActivity(intent);
                finish();
            } else {
                // The dialog stays up until one of the two listeners dismisses it.
                ProgressLoader.showProgressDialog(SetDefaultState.this);
                StringRequest getStateList = new StringRequest(Request.Method.POST,
                        new AuthPreferences(getApplicationContext()).getBaseUrl() + "getAllState",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                ProgressLoader.dialogDissmiss();

                                if (Utility.isNotEmpty(response)) {
                                    try {
                                        JSONObject jsonObject;
                                        jsonObject = new JSONObject(response);

                                        // Any authStatus other than "success" is treated as an
                                        // expired session and sends the user to log in again. A
                                        // response without "authStatus" throws here, and the catch
                                        // below shows its message.
                                        if ((jsonObject.get("authStatus") != null) && jsonObject.get("authStatus").toString().trim().equalsIgnoreCase("success")) {
                                            stateJson = jsonObject.get("allState").toString();

                                            Map<String, String> selectionArgs = new HashMap<>();
                                            Map<String, String> conditionArgs = new HashMap<>();

                                            // The list is written into the first existing row,
                                            // found by id; with no row yet, a new "guest" row
                                            // holding only the list is inserted.
                                            List<UserModel> list = db.getServiceDetail(selectionArgs);
                                            if (list != null && list.size() > 0) {
                                                conditionArgs.put("id", String.valueOf(list.get(0).getId()));
                                                selectionArgs.put("state_json", jsonObject.get("allState").toString());

                                                db.updateServiceDetail(selectionArgs, conditionArgs);

                                            } else {
                                                UserModel userModel = new UserModel();

                                                userModel.setStateJson(jsonObject.get("allState").toString());
                                                userModel.setUserName("guest");

                                                db.insertServiceDetail(userModel);
                                            }
                                            Toast.makeText(getApplicationContext(), "State list updated!", Toast.LENGTH_SHORT).show();

                                            JSONArray stateArray = new JSONArray(jsonObject.get("allState").toString());
                                            // Index 0 holds the "Select" prompt, so the array is
                                            // one longer than the response list and each state
                                            // sits one place after its index in it.
                                            String stateNames[] = new String[stateArray.length() + 1];
                                            if (stateList != null) {
                                                stateList.clear();
                                            }

                                            boolean isStateSet = false;
                                            int position = 0;
                                            stateNames[0] = "Select";
                                            for (int i = 0; i < stateArray.length(); i++) {
                                                JSONObject stateObj = new JSONObject(stateArray.get(i).toString());
                                                stateList.put(stateObj.get("stateNameEnglish").toString(), stateObj.get("lgdStateCode").toString());

                                                stateNames[i + 1] = stateObj.get("stateNameEnglish").toString();

                                                // The first state whose trimmed code matches the
                                                // stored default, ignoring case, sets the
                                                // preselected position. With default "09" and states
                                                // A "07" and B "09", the names are ["Select", "A",
                                                // "B"] and position is 2; with no match it stays 0,
                                                // on "Select".
                                                if (!isStateSet && list != null && list.size() > 0 && Utility.isNotEmpty(list.get(0).getDefaultState()) && list.get(0).getDefaultState().equalsIgnoreCase(stateObj.get("lgdStateCode").toString().trim())) {
                                                    position = i + 1;
                                                    isStateSet = !isStateSet;
                                                }
                                            }
                                            ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, stateNames);
                                            dataAdapter1.setDropDownViewResource(R.layout.spinner_item);
                                            spinstate.setAdapter(dataAdapter1);
                                            spinstate.setSelection(position);

                                        } else {
                                            Toast toast = Toast.makeText(getApplicationContext(), "Session has been expired.Please re-login.", Toast.LENGTH_SHORT);
                                            toast.show();
                                            updateUser();
                                        }
                                    } catch (Exception ex) {
                                        // Malformed JSON or a missing key lands here; only the
                                        // exception message is shown and the spinner is not
                                        // filled.
                                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                        ex.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "No states found!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A failed request only closes the dialog; the spinner then has no
                                // items, so a tap on save only shows the prompt to select a state.
                                ProgressLoader.dialogDissmiss();

                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> postMap = new HashMap<String, String>();
                        // Volley sends this map as the POST form body; each value comes from
                        // shared preferences and is null when that key was never stored.
                        postMap.put("device_token", sharedPreferences.getString("device_token", null));

                        postMap.put("user_token", sharedPreferences.getString("user_token", null));
                        postMap.put("user", sharedPreferences.getString("user", null));

                        return postMap;
                    }
                };

                // The request runs on the queue held by MySingleton, so its listeners fire only
                // after onCreate has returned and the save listener is set.
                MySingleton.getInstance(getApplicationContext()).
                        addToRequestQueue(getStateList);
            }
        } else {
            try {
                Map<String, String> conditionMap1 = new HashMap<String, String>();
                List<UserModel> list1 = db.getServiceDetail(conditionMap1);
                // Offline forwarding needs both a stored default and a stored service list;
                // without them the picker stays, built from the cached state list if there is one.
                if (list1 != null && list1.size() > 0 && Utility.isNotEmpty(list1.get(0).getDefaultState()) && Utility.isNotEmpty(list1.get(0).getServiceJson()) && !(Utility.isNotEmpty(changeStateDetail) && changeStateDetail.trim().equalsIgnoreCase("yes"))) {
                    Intent intent = new Intent(SetDefaultState.this, MainActivity.class);
                    intent.putExtra("destination", "applyforservice");
                    intent.putExtra("default_state", list1.get(0).getDefaultState());
                    intent.putExtra("selected_state", Utility.isNotEmpty(list1.get(0).getSelectedState()) ? list1.get(0).getSelectedState() : null);
                    startActivity(intent);
                    finish();
                } else if (list1 != null && list1.size() > 0 && Utility.isNotEmpty(list1.get(0).getStateJson())) {
                    // The cached list is the one stored by an earlier online request, and the
                    // preselect rule matches the online one.
                    Toast.makeText(getApplicationContext(), "You are presently offline", Toast.LENGTH_SHORT).show();
                    UserModel userModel = list1.get(0);
                    JSONArray stateArray = new JSONArray(userModel.getStateJson());
                    String stateNames[] = new String[stateArray.length() + 1];
                    boolean isStateSet = false;
                    int position = 0;
                    if (stateList != null) {
                        stateList.clear();
                    }
                    stateNames[0] = "Select";
                    for (int i = 0; i < stateArray.length(); i++) {
                        JSONObject stateObj = new JSONObject(stateArray.get(i).toString());
                        stateList.put(stateObj.get("stateNameEnglish").toString(), stateObj.get("lgdStateCode").toString());
                        stateNames[i + 1] = stateObj.get("stateNameEnglish").toString();


                        if (!isStateSet && list1 != null && list1.size() > 0 && Utility.isNotEmpty(list1.get(0).getDefaultState()) && list1.get(0).getDefaultState().equalsIgnoreCase(stateObj.get("lgdStateCode").toString().trim())) {
                            position = i + 1;
                            isStateSet = !isStateSet;
                        }
                    }
                    ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, stateNames);
                    dataAdapter1.setDropDownViewResource(R.layout.spinner_item);
                    spinstate.setAdapter(dataAdapter1);
                    spinstate.setSelection(position);
                } else {
                    // With no cached list the spinner offers only "Select", which is not in
                    // stateList, so saving is refused until a list has been loaded online.
                    String stateNames[] = new String[1];
                    stateNames[0] = "Select";

                    ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item, stateNames);
                    dataAdapter1.setDropDownViewResource(R.layout.spinner_item);
                    spinstate.setAdapter(dataAdapter1);

                    Toast.makeText(getApplicationContext(), "You are required to go online once to populate the state list.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A cached list that cannot be parsed also ends here, with the same prompt to go
                // online.
                Toast.makeText(getApplicationContext(), "You are required to go online once to populate the state list.", Toast.LENGTH_SHORT).show();
            }

        }

        saveDefaultStateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection counts only when its text is a key in stateList, which rules out
                // "Select" and a spinner with no adapter.
                if (stateList != null && spinstate.getSelectedItem() != null && stateList.containsKey(spinstate.getSelectedItem().toString())) {
                    // The chosen code is stored in AuthPreferences and in the database row.
                    new AuthPreferences(getApplicationContext()).setDefaultState(stateList.get(spinstate.getSelectedItem().toString()));

                    Map<String, String> selectionArgs = new HashMap<>();
                    Map<String, String> conditionArgs = new HashMap<>();

                    List<UserModel> list = db.getServiceDetail(selectionArgs);
                    if (list != null && list.size() > 0) {
                        conditionArgs.put("id", String.valueOf(list.get(0).getId()));
                        selectionArgs.put("default_state", stateList.get(spinstate.getSelectedItem().toString()));
                        // Changing the default clears selected_state_for_service by writing null
                        // to it.
                        selectionArgs.put("selected_state_for_service", null);

                        db.updateServiceDetail(selectionArgs, conditionArgs);

                    } else {
                        UserModel userModel = new UserModel();

                        userModel.setDefaultState(stateList.get(spinstate.getSelectedItem().toString()));
                        userModel.setUserName("guest");

                        db.insertServiceDetail(userModel);
                    }
                    // The map is cleared and the row is read again, so the values forwarded below
                    // are the ones just written.
                    selectionArgs.clear();
                    List<UserModel> list1 = db.getServiceDetail(selectionArgs);
                    // Online, the user is forwarded at once; offline, only if a service list is
                    // stored, and otherwise the save is confirmed and the picker stays open.
                    if (ConnectivityReceiver.isConnected() || (list1 != null && list1.size() > 0 && Utility.isNotEmpty(list1.get(0).getDefaultState()) && Utility.isNotEmpty(list1.get(0).getServiceJson()))) {
                        Intent intent = new Intent(SetDefaultState.this, MainActivity.class);
                        intent.putExtra("destination", "applyforservice");
                        intent.putExtra("default_state", list1.get(0).getDefaultState());
                        intent.putExtra("selected_state", Utility.isNotEmpty(list1.get(0).getSelectedState()) ? list1.get(0).getSelectedState() : null);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Default state has been updated successfully.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (!ConnectivityReceiver.isConnected()) {
                        Toast.makeText(getApplicationContext(), "Please select the State You are presently offline", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please select the State", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });


    }

    /**
     * Override back press button
     */
    @Override
    public void onBackPressed() {

        // Back opens the home screen, finishes this activity and then ends the whole process with
        // System.exit(0), so no screen of the app stays in memory.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        System.exit(0);
    }

    /**
     * Called when the state request reports anything but success. It clears the stored user
     * through DatabaseHandler.resetUser and opens UserLogin, and overridePendingTransition(0, 0)
     * switches off the screen-change animation.
     */
    public void updateUser() {
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        db.resetUser();
        Toast toast = Toast.makeText(getApplicationContext(), "Session has been expired.Please re-login.", Toast.LENGTH_SHORT);
        toast.show();
        startActivity(new Intent(getApplicationContext(), UserLogin.class));
        finish();
        overridePendingTransition(0, 0);
    }
}
