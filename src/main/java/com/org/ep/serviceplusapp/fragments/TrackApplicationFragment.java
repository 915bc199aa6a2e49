/*
 * Lets the user look up an application's status by its reference number. On view creation it shows
 * a blocking progress dialog and checks connectivity. If online, it posts the stored device token,
 * user token and user to getAllApplRefNoByUser; a successful reply fills stateArray, serviceArray
 * and applArray and the search box's suggestions. Advance Search builds a dialog of three chained
 * spinners from those arrays (state picks services, service picks reference numbers) and copies
 * the chosen number into the box. Track Status posts that number with the same tokens to
 * applTrackStatus and, on a "success" status, hands the raw reply to TrackApplicationStatus; a
 * failed auth check on the first request clears the stored user and returns to login.
 */
package com.org.ep.serviceplusapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.core.TrackApplicationStatus;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.ProgressLoader;
import com.org.ep.serviceplusapp.utils.Utility;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackApplicationFragment extends Fragment {

    private Button trackStatusBtn;
    private CoordinatorLayout cardlayout;
    /**
     * Read inside both requests' getParams, so it must be assigned in onViewCreated before either
     * request is queued.
     */
    SharedPreferences sharedPreferences;
    /**
     * Shown when the view is created and dismissed by whichever outcome of the connectivity check
     * or the reference-number request comes first; the track request's error path also dismisses
     * it.
     */
    ProgressDialog pDialog;
    /**
     * Serves as the autocomplete target for the loaded reference numbers, the field the advance
     * search dialog writes into, and the source of the applrefno parameter.
     */
    AutoCompleteTextView searchApplRefNo;
    private ProgressLoader progressLoader;
    /**
     * Null until getAllApplRefNoByUser succeeds, then parsed from one reply in state, service,
     * application order; the advance search checks only stateArray before its listeners read the
     * other two.
     */
    JSONArray stateArray, serviceArray, applArray;
    private Button advanceSearchBtn;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide default socket factory for HttpsURLConnection each time this
        // fragment is created, before any of its requests run.
        handleSSLHandshake();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_track_application, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The "serviceplusapp" preferences hold the device_token, user_token and user values sent
        // with every request here.
        sharedPreferences = getActivity().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);

        // The dialog goes up before the connectivity check, so an offline start or any reply to
        // the first request must dismiss it.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();

        trackStatusBtn = view.findViewById(R.id.track_status_btn);
        cardlayout = view.findViewById(R.id.cardlayout);
        searchApplRefNo = view.findViewById(R.id.search_appl_ref_number);
        advanceSearchBtn = view.findViewById(R.id.advance_search_btn);

        // Either dismisses the dialog and shows an offline snackbar, or starts the
        // reference-number request that fills the arrays used below.
        checkConnection();

        //*********** Advance Search Button Click Event *****************//
        advanceSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater linf = LayoutInflater.from(getContext());
                // Inflated with no parent because the AlertDialog's setView supplies the
                // container.
                final View advanceSearchView = linf.inflate(R.layout.advance_search_layout, null);

                final TextView stateSpinnerLabel = advanceSearchView.findViewById(R.id.select_state_textView);
                final Spinner stateSpinner = advanceSearchView.findViewById(R.id.adv_serch_state_spinner);
                final Spinner servieSpinner = advanceSearchView.findViewById(R.id.adv_serch_service_spinner);
                final Spinner applSpinner = advanceSearchView.findViewById(R.id.adv_serch_app_spinner);

                // Covers both the not-yet-loaded case (null) and an empty state list; either shows
                // a toast and opens no dialog.
                if (stateArray != null && stateArray.length() > 0) {
                    List<String> stateList = new ArrayList<String>();

                    try {
                        for (int i = 0; i < stateArray.length(); i++) {
                            // Each element is reparsed from its string form and must be an object
                            // with state_name; a JSONException skips the rest of this try,
                            // including the listener setup, and the dialog still opens.
                            JSONObject jsonObject = new JSONObject(stateArray.get(i).toString());
                            stateList.add(jsonObject.get("state_name").toString());
                        }

                        ArrayAdapter<String> stateSpinnerAdaapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, stateList);
                        stateSpinner.setAdapter(stateSpinnerAdaapter);

                        // Each state choice rebuilds the service list from scratch by a trimmed,
                        // case-insensitive match on state_name, so a state of "Assam " matches a
                        // service entry with "assam".
                        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                List<String> serviceList = new ArrayList<String>();

                                // Reads serviceArray with no null check, relying on it having been
                                // filled by the same reply as stateArray.
                                for (int j = 0; j < serviceArray.length(); j++) {
                                    try {
                                        JSONObject serviceJSON = new JSONObject(serviceArray.get(j).toString());
                                        if (serviceJSON.get("state_name").toString().trim().equalsIgnoreCase(stateSpinner.getSelectedItem().toString().trim())) {
                                            serviceList.add(serviceJSON.get("service_name").toString().trim());
                                        }
                                    } catch (JSONException jse) {

                                        jse.printStackTrace();
                                    }
                                }

                                ArrayAdapter<String> serviceSpinnerAdaapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, serviceList);
                                servieSpinner.setAdapter(serviceSpinnerAdaapter);

                                // The first state is reported on layout without a tap; a state the
                                // user picks hides the state picker, so the state cannot be changed
                                // again while this dialog is open.
                                if (i > 0) {
                                    // Hides both the label and the spinner, leaving only the
                                    // service and application pickers visible.
                                    stateSpinnerLabel.setVisibility(View.GONE);
                                    stateSpinner.setVisibility(View.GONE);
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // Application entries are filtered by service_name alone, so two states
                        // offering a service with the same name share one list of reference
                        // numbers.
                        servieSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                List<String> applList = new ArrayList<String>();

                                for (int j = 0; j < applArray.length(); j++) {
                                    try {
                                        JSONObject applJSON = new JSONObject(applArray.get(j).toString());
                                        if (applJSON.get("service_name").toString().trim().equalsIgnoreCase(servieSpinner.getSelectedItem().toString().trim())) {
                                            applList.add(applJSON.get("appl_ref_no").toString().trim());
                                        }
                                    } catch (JSONException jse) {

                                        jse.printStackTrace();
                                    }
                                }

                                // An empty list leaves the spinner with no selected item, which is
                                // why the Select button checks for null.
                                ArrayAdapter<String> applSpinnerAdapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, applList);
                                applSpinner.setAdapter(applSpinnerAdapter);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                    } catch (Exception ex) {

                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                    // The message is empty because the content comes from the custom view set
                    // below.
                    alert.setMessage("")
                            .setTitle("Search Application")
                            .setView(advanceSearchView)
                            .setPositiveButton("Select",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // Only fills the search box; tracking still needs a
                                            // tap on Track Status. A service or state with no
                                            // applications leaves nothing selected.
                                            if (applSpinner.getSelectedItem() != null) {
                                                searchApplRefNo.setText(applSpinner.getSelectedItem().toString().trim());
                                                Toast.makeText(getContext(), "Click on Track Status to view.", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                            .setNegativeButton("Cancel", null).setCancelable(false);
                    AlertDialog dialog = alert.create();
                    dialog.show();
                } else {
                    Toast.makeText(getContext(), "No Application Found!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //*********** Track Button Click Event *****************//
        trackStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only when the search box has text; otherwise the user gets a
                // prompt instead.
                if (Utility.isNotEmpty(searchApplRefNo.getText().toString())) {
                    // Uses the shared ProgressLoader dialog rather than pDialog, and every branch
                    // of the reply handler dismisses it.
                    ProgressLoader.showProgressDialog(getActivity());
                    StringRequest trackStatusRequest = new StringRequest(Request.Method.POST,
                            new AuthPreferences(getActivity()).getBaseUrl() + "applTrackStatus",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // A screen left before the reply has nothing to show it on.
                                    if (getContext() == null) {
                                        return;
                                    }
                                    if (response != null) {
                                        try {

                                            JSONObject jsonObject = new JSONObject(response);

                                            // JSONObject.get throws when the key is missing, so a
                                            // reply without status is reported through the catch
                                            // below with the timeout message.
                                            if (jsonObject.get("status") != null) {
                                                if (jsonObject.get("status").toString().equalsIgnoreCase("success")) {

                                                    Intent intent = new Intent(getContext(), TrackApplicationStatus.class);
                                                    // The whole raw reply is passed as a string extra,
                                                    // leaving its parsing to TrackApplicationStatus.
                                                    intent.putExtra("responseJson", response);
                                                    startActivity(intent);
                                                    ProgressLoader.dialogDissmiss();

                                                } else {
                                                    // A non-success status shows the server's own
                                                    // message; if the reply has no message key, get
                                                    // throws and the catch shows the generic text
                                                    // instead.
                                                    Toast.makeText(getContext(), jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                                                    ProgressLoader.dialogDissmiss();
                                                }

                                            } else {
                                                Toast.makeText(getContext(), "Data not received, Either Server is Down or Request timed out", Toast.LENGTH_SHORT).show();
                                                ProgressLoader.dialogDissmiss();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            ProgressLoader.dialogDissmiss();
                                            Toast.makeText(getContext(), "Data not received, Either Server is Down or Request timed out", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        ProgressLoader.dialogDissmiss();
                                        Toast.makeText(getContext(), "Data not received, Either Server is Down or Request timed out", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (getContext() == null) {
                                return;
                            }
                            // Dismisses pDialog as well as the loader, so an error here also
                            // clears a first-load dialog that might still be showing.
                            pDialog.dismiss();
                            ProgressLoader.dialogDissmiss();
                            Toast.makeText(getContext(), "Data not received, Either Server is Down or Request timed out", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();
                            // Volley calls getParams when it builds the body, so the box's text at
                            // send time is what gets posted.
                            params.put("applrefno", searchApplRefNo.getText().toString());
                            params.put("device_token", sharedPreferences.getString("device_token", null));
                            params.put("user_token", sharedPreferences.getString("user_token", null));
                            params.put("user", sharedPreferences.getString("user", null));
                            return params;
                        }
                    };
                    // Each attempt gets 10000 ms, with Volley's default retry count of 1 and
                    // backoff multiplier of 1, so a timed-out first attempt is retried once with
                    // 10000 + 10000 × 1 = 20000 ms before the error listener runs.
                    trackStatusRequest.setRetryPolicy(new DefaultRetryPolicy(
                            10000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                    // Adding request to request queue
                    MySingleton.getInstance(getContext()).addToRequestQueue(trackStatusRequest);
                }
                else{
                    Toast.makeText(getContext(), "Please enter Application Reference Number.", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Reads ConnectivityReceiver's state once per view creation; nothing here reacts to a later
     * change in connectivity.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Offline ends the load at once with a long red snackbar; online leaves the dialog up until
     * the reference-number request answers.
     */
    private void showSnack(boolean isConnected) {
        String message;
        if (!isConnected) {
            pDialog.dismiss();
            message = "You are Offline!";
            Snackbar snackbar = Snackbar.make(cardlayout, message, Snackbar.LENGTH_LONG);
            // Changing message text color
            View sbView = snackbar.getView();
            // Restyles the snackbar's own message view, which the Material library gives the
            // snackbar_text id.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.RED);
            textView.setTextSize(20);
            snackbar.show();
        } else {
            callWebServicesforSPInstance();

        }
    }

    /**
     * Posts the three stored credentials and, on an authStatus of success, keeps the state,
     * service and application lists in the fields and feeds the reference numbers to the search
     * box's suggestions.
     */
    private void callWebServicesforSPInstance() {
        StringRequest applRefNoRequest = new StringRequest(Request.Method.POST,
                new AuthPreferences(getActivity()).getBaseUrl() + "getAllApplRefNoByUser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A screen left before the reply has nothing to show it on.
                        if (getContext() == null) {
                            return;
                        }
                        if (Utility.isNotEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Any authStatus other than "success" (compared trimmed and
                                // case-insensitive) is treated as an expired session.
                                if (jsonObject.get("authStatus") != null && jsonObject.get("authStatus").toString().trim().equalsIgnoreCase("success")) {

                                    // Each list arrives as a value that is turned back into text
                                    // and reparsed, so it may be a nested array or a string
                                    // holding JSON.
                                    stateArray = new JSONArray(jsonObject.get("stateList").toString());
                                    serviceArray = new JSONArray(jsonObject.get("serviceList").toString());
                                    applArray = new JSONArray(jsonObject.get("applList").toString());

                                    List<String> applList = new ArrayList<String>();
                                    // "Select" heads the suggestions, so two reference numbers
                                    // give the three entries "Select", first, second.
                                    applList.add("Select");

                                    for (int i = 0; i < applArray.length(); i++) {
                                        JSONObject applJSON = new JSONObject(applArray.get(i).toString());
                                        applList.add(applJSON.get("appl_ref_no").toString());
                                    }

                                    // AutoCompleteTextView filters this adapter by what the user
                                    // types, so only matching numbers appear as suggestions.
                                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, applList);
                                    searchApplRefNo.setAdapter(arrayAdapter);

                                    pDialog.dismiss();
                                } else {
                                    Toast.makeText(getContext(), "Session has been expired.Please re-login.", Toast.LENGTH_SHORT).show();
                                    // Leaves this screen for login; the activity holding this
                                    // fragment is finished inside updateUser.
                                    updateUser();
                                }
                            } catch (Exception ex) {
                                // Any parse failure shows the exception's own message and ends the
                                // load, leaving whichever arrays were not yet assigned as they
                                // were.
                                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                                pDialog.dismiss();
                            }
                        } else {
                            Toast.makeText(getContext(), "No states found!", Toast.LENGTH_SHORT).show();
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only ends the loading state; the arrays stay as they were, so with no earlier
                // load the advance search reports "No Application Found!".
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device_token", sharedPreferences.getString("device_token", null));
                params.put("user_token", sharedPreferences.getString("user_token", null));
                params.put("user", sharedPreferences.getString("user", null));
                return params;
            }
        };

        MySingleton.getInstance(getContext()).addToRequestQueue(applRefNoRequest);
    }

    /**
     * Clears the stored user through DatabaseHandler, opens UserLogin, and finishes the host
     * activity with no transition animation; it needs an attached activity, since getActivity() is
     * used throughout.
     */
    public void updateUser() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        db.resetUser();
        Toast.makeText(getActivity(), "Session has been expired.Please re-login.", Toast.LENGTH_SHORT).show();
        startActivity(new Intent(getActivity(), UserLogin.class));
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Uses the platform's default trust managers and hostname verifier.
    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {
        try {
            // Null key and trust manager arguments make init take the providers' defaults, and the
            // resulting factory applies to every HttpsURLConnection opened afterwards in the
            // process; any exception leaves the previous default in place.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }
}
