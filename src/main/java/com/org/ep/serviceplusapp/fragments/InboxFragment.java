/*
 * Lets a signed-in user pick a service, a version and a task, then search for matching
 * applications and list them with a text filter. A POST for the service list runs in onCreate, and
 * its reply wires three chained spinners and the search button. Choosing a service fills the
 * versions. Choosing a version stores selectedServiceId and posts for tasks. Choosing a task
 * decides whether the hold option shows. The search reply fills pullApplicationList, which the
 * recycler view shows, and each request carries the device and user tokens saved in shared
 * preferences.
 */
package com.org.ep.serviceplusapp.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.adapter.PullApplicationAdapter;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment {
    Spinner spinservice, spinnerVersionNo, spintask;
    ProgressDialog progressDialog;
    RadioButton currApplRadio, holdApplRadio;
    LinearLayout holdApplLayout;
    LinearLayout searchLayout;
    Button searchBtn;
    boolean pullStatus;
    LinearLayout search_application_list;
    private CoordinatorLayout coordinatorLayout;
    ImageView item_search_tab_hide;
    TextView action, slno, refno;
    /**
     * Base service id to service name, built from the service-list reply. Insertion order sets the
     * order of the service spinner, and a repeated base id keeps its first position.
     */
    LinkedHashMap<String, Object> servicelist = new LinkedHashMap<>();
    /**
     * Version-level service id to version label. The base id is the key divided by 10000.
     */
    LinkedHashMap<String, Object> versionNoList = new LinkedHashMap<>();
    /**
     * Task key in the form "taskId-_-holdFlag" mapped to the task name. The whole map is replaced
     * on every task-list reply.
     */
    HashMap<String, Object> tasklist = new HashMap<>();
    private RecyclerView recyclerViewPull;
    private PullApplicationAdapter pullApplicationAdapter;
    /**
     * Rows of the latest search. It is cleared before each search reply is parsed and read by
     * filter().
     */
    private List<PullApplicationModel> pullApplicationList = new ArrayList<>();
    TableRow tr;
    TableLayout tl;
    EditText editTextSearch_pull;
    /**
     * True while the search panel is shown. The collapse icon flips it, and a non-empty search
     * result sets it to false.
     */
    boolean tabFlag = true;
    String user;
    SharedPreferences shref;

    /**
     * Locally saved applications keyed by reference number. It is refreshed in place from the
     * database before the adapter is built and on each search click.
     */
    private Map<String, PullApplicationModel> pulledAppl = new HashMap<>();

    /**
     * Starts the service-list request as soon as the fragment is created. The reply's callbacks
     * use view fields that onCreateView assigns, so they rely on that reply arriving after the
     * view exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        handleSSLHandshake();

        shref = getContext().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait....");
        // The dialog stays up until a reply, an error or one of the early exits dismisses it.
        progressDialog.show();
        progressDialog.setCancelable(false);

        // getArguments() must be non-null here. A null "user" argument leaves any stored user in
        // preferences untouched.
        user = getArguments().getString("user");
        if(user != null) {
            shref.edit().putString("user", user).commit();
        }

        // When offline, no request is sent and only the offline toast is shown.
        if (ConnectivityReceiver.isConnected()==true) {
            progressDialog.show();
            // Both tokens are needed for every request. If either is missing, the user is reset
            // and sent back to the login screen.
            if (Utility.isNotEmpty(shref.getString("device_token",null)) &&Utility.isNotEmpty(shref.getString("user_token",null))) {
            StringRequest request = new StringRequest(Request.Method.POST, new AuthPreferences(getActivity()).getBaseUrl() + "getServiceList", new Response.Listener<String>() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void onResponse(String response) {
                    // An empty reply is taken as a lost session: the user is reset, the login
                    // screen opens and the activity finishes.
                    if (Utility.isNotEmpty(response)) {
                        try {
                            progressDialog.dismiss();
                            JSONObject object = new JSONObject(response.toString());
                            // org.json returns JSONObject.NULL for a JSON null, and its string
                            // form is "null", so this catches a null list.
                            if (!object.get("serviceList").toString().equals("null")) {
                                JSONArray jsonArray = object.getJSONArray("serviceList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Several rows for one base service collapse into one spinner
                                    // entry here, while each row's version id still gets its own
                                    // entry in versionNoList.
                                    servicelist.put(jsonObject.get("baseServiceId").toString(), jsonObject.get("spdv_service_name"));
                                    versionNoList.put(jsonObject.get("spdi_service_id").toString(), jsonObject.get("versionNo"));
                                }


                                // The label array keeps the LinkedHashMap order, so spinner
                                // position i matches the i-th service.
                                String[] value = new String[servicelist.size()];
                                int index = 0;
                                Iterator iterator = servicelist.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry mapElement = (Map.Entry) iterator.next();
                                    value[index] = mapElement.getValue().toString();
                                    index++;
                                }

                                final ArrayAdapter adapter = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, value);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinservice.setAdapter(adapter);
                                spinservice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // The id here is a local that only filters versions. The
                                        // selectedServiceId field is set by the version spinner.
                                        final String selectedServiceName = value[position];
                                        final int selectedServiceId = Integer.parseInt(getServiceId(servicelist, selectedServiceName));
                                        // versionNoArr is shared with the version listener, which
                                        // reads it by spinner position.
                                        versionNoArr = new ArrayList<>();
                                        for (Map.Entry<String, Object> entry : versionNoList.entrySet()) {
                                            // a version's service id divided by 10000 gives its base service id
                                            int val = Integer.parseInt(entry.getKey()) / 10000;
                                            // For example, key "1010002" gives 1010002 / 10000 =
                                            // 101, so that version is listed only when service 101
                                            // is chosen.
                                            if (selectedServiceId == val) {
                                                versionNoArr.add(entry.getValue().toString());
                                            }
                                        }
                                        final ArrayAdapter versionAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, versionNoArr.toArray());
                                        versionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        spinnerVersionNo.setAdapter(versionAdapter);

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                // Each version choice, including the spinner's first selection,
                                // sets selectedServiceId and loads that version's tasks.
                                spinnerVersionNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Maps the chosen version label back to its version-level
                                        // id among the chosen service's versions (id / 10000), so
                                        // a label shared by two services picks this service's.
                                        int baseServiceId = Integer.parseInt(getServiceId(servicelist, spinservice.getSelectedItem().toString()));
                                        // If no label matches, selectedServiceId keeps its earlier
                                        // value and that value is sent.
                                        for (Map.Entry<String, Object> entry : versionNoList.entrySet())
                                            if (Integer.parseInt(entry.getKey()) / 10000 == baseServiceId && entry.getValue().toString().equals(versionNoArr.get(position)))
                                                selectedServiceId = Integer.parseInt(entry.getKey());

                                        String url = new AuthPreferences(getContext()).getBaseUrl() + "getTaskList";

                                        if (Utility.isNotEmpty(shref.getString("device_token",null)) &&Utility.isNotEmpty(shref.getString("user_token",null))) {
                                            progressDialog.show();
                                            // Posts the user, the chosen version id and both
                                            // tokens, then refills the task spinner from the
                                            // reply.
                                            StringRequest requestTaskList = new StringRequest(Request.Method.POST, new AuthPreferences(getActivity()).getBaseUrl() + "getTaskList", new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    try {
                                                        progressDialog.dismiss();
                                                        if (Utility.isNotEmpty(response)) {
                                                            final JSONObject object = new JSONObject(response.toString());
                                                            // The taskList JSON object becomes a HashMap, so the
                                                            // task spinner follows hash order, not the server's
                                                            // order.
                                                            tasklist = new ObjectMapper().readValue(object.get("taskList").toString(), HashMap.class);
                                                            String[] value = new String[tasklist.size()];
                                                            int index = 0;
                                                            Iterator iterator = tasklist.entrySet().iterator();
                                                            while (iterator.hasNext()) {
                                                                Map.Entry mapElement = (Map.Entry) iterator.next();
                                                                value[index] = mapElement.getValue().toString();
                                                                index++;
                                                            }

                                                            ArrayAdapter taskAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, value);
                                                            taskAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                            spintask.setAdapter(taskAdapter);
                                                        } else {
                                                            new DatabaseHandler(getContext()).resetUser();
                                                            Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                                                            Intent in = new Intent(getContext(), UserLogin.class);
                                                            startActivity(in);
                                                            getActivity().finish();
                                                        }
                                                        progressDialog.dismiss();
                                                    } catch (Exception e) {
                                                        progressDialog.hide();
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    String errorMsg = error.getMessage() != null ? error.getMessage() : "";
                                                    Toast.makeText(getContext(), "Data not received, Either Server is Down or Request timed out" + errorMsg, Toast.LENGTH_SHORT).show();
                                                    progressDialog.dismiss();
                                                }
                                            }) {
                                                @Override
                                                protected Map<String, String> getParams() {
                                                    Map<String, String> params = new HashMap<>();
                                                    try {
                                                        params.put("user", user);
                                                        params.put("serviceId", String.valueOf(selectedServiceId));
                                                        params.put("device_token", shref.getString("device_token", null));
                                                        params.put("user_token", shref.getString("user_token", null));

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    return params;

                                                }
                                            };
                                            // The first timeout is 10000 ms, with Volley's default
                                            // retry count and backoff multiplier.
                                            requestTaskList.setRetryPolicy(new DefaultRetryPolicy(
                                                    10000,
                                                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            MySingleton.getInstance(getContext()).addToRequestQueue(requestTaskList);

                                        } else {
                                            // The task load is skipped and the user is sent back
                                            // to the login screen when a token is gone.
                                            progressDialog.dismiss();
                                            new DatabaseHandler(getContext()).resetUser();
                                            Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                                            Intent in = new Intent(getContext(), UserLogin.class);
                                            startActivity(in);
                                            getActivity().finish();
                                        }

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                // A task whose key flag is true shows the hold choice with
                                // "current" preselected. Any other task hides it and clears both
                                // radios.
                                spintask.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        String selectedTask = spintask.getSelectedItem().toString();

                                        boolean holdStatus = getTaskHodlStatus(tasklist, selectedTask);
                                        if (holdStatus) {
                                            currApplRadio.setChecked(true);
                                            holdApplRadio.setChecked(false);
                                            holdApplLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            holdApplLayout.setVisibility(View.GONE);
                                            currApplRadio.setChecked(false);
                                            holdApplRadio.setChecked(false);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });
                                // Searches with the current service, version and task. The
                                // saved-application map is refreshed first so the result rows can
                                // be checked against it.
                                searchBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        pulledAppl = getPulledDraftReadyTosubmitAppRefNoList();

                                        if (ConnectivityReceiver.isConnected()==true) {

                                            // Both the service and task spinners need a non-blank
                                            // selection before a request is built.
                                            if (spinservice.getSelectedItem() != null && !spinservice.getSelectedItem().toString().trim().equals("")
                                                    && spintask.getSelectedItem() != null && !spintask.getSelectedItem().toString().trim().equals("")) {
                                                    if (Utility.isNotEmpty(shref.getString("device_token",null)) &&Utility.isNotEmpty(shref.getString("user_token",null))) {
                                                        // The service name is captured at click time and
                                                        // stamped on every result row.
                                                        final String service_name = spinservice.getSelectedItem().toString();
                                                        progressDialog.show();
                                                        StringRequest searchapplicationlistRequest = new StringRequest(Request.Method.POST, new AuthPreferences(getActivity()).getBaseUrl() + "searchAppliaction", new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    progressDialog.dismiss();
                                                                    if (Utility.isNotEmpty(response)) {
                                                                        // Old results are dropped before parsing, so the
                                                                        // list holds only this search's rows.
                                                                        pullApplicationList.clear();
                                                                        prepareChapterListData(response, service_name);
                                                                    } else {
                                                                        new DatabaseHandler(getContext()).resetUser();
                                                                        Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                                                                        Intent in = new Intent(getContext(), UserLogin.class);
                                                                        startActivity(in);
                                                                        getActivity().finish();
                                                                    }
                                                                    progressDialog.dismiss();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    progressDialog.dismiss();
                                                                }
                                                            }
                                                        }, new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                String errorMsg = error.getMessage() != null ? error.getMessage() : "";
                                                                Toast.makeText(getContext(), "Data not received, Either Server is Down or Request timed out" + errorMsg, Toast.LENGTH_SHORT).show();
                                                                progressDialog.dismiss();

                                                            }
                                                        }) {
                                                            @Override
                                                            protected Map<String, String> getParams() {
                                                                Map<String, String> params = new HashMap<>();
                                                                try {
                                                                    // "Y" only when the task supports hold and the hold
                                                                    // radio is checked. Otherwise "N", which also covers
                                                                    // hidden radios.
                                                                    params.put("holdApplType", (getTaskHodlStatus(tasklist, spintask.getSelectedItem().toString()) && holdApplRadio.isChecked()) ? "Y" : "N");
                                                                    params.put("serviceId", String.valueOf(selectedServiceId));
                                                                    // getTaskId gives "0" when no task label matches.
                                                                    params.put("taskId", getTaskId(tasklist, spintask.getSelectedItem().toString()));
                                                                    params.put("userName", user);
                                                                    params.put("device_token", shref.getString("device_token", null));
                                                                    params.put("user_token", shref.getString("user_token", null));
                                                                } catch (Exception e) {
                                                                    progressDialog.dismiss();
                                                                    e.printStackTrace();
                                                                }
                                                                return params;
                                                            }
                                                        };
                                                        searchapplicationlistRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                                10000,
                                                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                                        MySingleton.getInstance(getContext()).addToRequestQueue(searchapplicationlistRequest);
                                                    } else {
                                                        progressDialog.dismiss();
                                                        new DatabaseHandler(getContext()).resetUser();
                                                        Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                                                        Intent in = new Intent(getContext(), UserLogin.class);
                                                        startActivity(in);
                                                        getActivity().finish();
                                                    }
                                            } else {
                                                progressDialog.dismiss();
                                                Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                                            }

                                        } else {
                                            // When offline at click time, the offline toast is
                                            // shown instead of a request.
                                            progressDialog.dismiss();
                                            checkConnection();
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(getContext(), "No Service List Found", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                        new DatabaseHandler(getContext()).resetUser();
                        Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getContext(), UserLogin.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorMsg = error.getMessage() != null ? error.getMessage() : "";
                    Toast.makeText(getContext(), "Data not received, Either Server is Down or Request timed out" + errorMsg, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    try {
                        params.put("user", user);
                        params.put("device_token", shref.getString("device_token", null));
                        params.put("user_token", shref.getString("user_token", null));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return params;
                }
            };
            // The service-list request uses Volley's default retry policy, unlike the task and
            // search requests.
            MySingleton.getInstance(getContext()).addToRequestQueue(request);
            } else {
                progressDialog.dismiss();
                new DatabaseHandler(getContext()).resetUser();
                Toast.makeText(getContext(), "Please Login again to proceed further", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(getContext(), UserLogin.class);
                startActivity(i);
                getActivity().finish();
            }
        }else {
            // This is the offline branch of onCreate: no request is made and the spinners stay
            // empty.
            progressDialog.hide();
            checkConnection();
        }
    }

    /**
     * Inflates the layout and binds the views that the request callbacks later fill. The collapse
     * icon toggles the search panel.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        spinservice = view.findViewById(R.id.spinner_service_list);
        spinnerVersionNo = view.findViewById(R.id.spinner_version_no);
        spintask = view.findViewById(R.id.spinner_task_list);
        searchBtn = view.findViewById(R.id.searchBtn);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        item_search_tab_hide = view.findViewById(R.id.item_search_tab_hide);
        search_application_list = view.findViewById(R.id.search_application_list);
        final LinearLayout  search_field = view.findViewById(R.id.search_field);
        // This is the same view as search_field, kept in a field so prepareChapterListData can
        // hide it.
        searchLayout =  view.findViewById(R.id.search_field);
        holdApplLayout = view.findViewById(R.id.hold_appl_layout);
        currApplRadio = view.findViewById(R.id.radioButton_curr_app);
        holdApplRadio = view.findViewById(R.id.radioButton_hold_appl);

        search_field.setVisibility(View.VISIBLE);

        item_search_tab_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips tabFlag and swaps the visibility and the icon together, so the
                // two stay in step.
                if (tabFlag) {
                    search_field.setVisibility(View.GONE);
                    item_search_tab_hide.setImageResource(R.drawable.ic_expand_more);
                    tabFlag = false;
                } else {
                    search_field.setVisibility(View.VISIBLE);
                    item_search_tab_hide.setImageResource(R.drawable.ic_expand_less);
                    tabFlag = true;
                }
            }
        });

        return view;
    }

    /**
     * Locks the screen to portrait and sets up the results list with its divider, animator and
     * adapter. It also wires the reference-number filter box.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        recyclerViewPull = view.findViewById(R.id.recycler_view_pull);
        editTextSearch_pull = view.findViewById(R.id.editTextSearch_pull);
        // The list stays hidden until a search reply with content makes it visible.
        recyclerViewPull.setVisibility(View.GONE);

        // A null response makes this call return without changes.
        prepareChapterListData(null, "");

        pulledAppl = getPulledDraftReadyTosubmitAppRefNoList();
        // The adapter gets the results list, the coordinator layout and the map of saved
        // applications.
        pullApplicationAdapter = new PullApplicationAdapter(getContext(), pullApplicationList, coordinatorLayout, pulledAppl);
        getActivity().setFinishOnTouchOutside(false);
        recyclerViewPull.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerViewPull.setLayoutManager(layoutManager);
        recyclerViewPull.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerViewPull.setItemAnimator(new DefaultItemAnimator());
        recyclerViewPull.setAdapter(pullApplicationAdapter);

        editTextSearch_pull.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                // Every edit filters again, from the full result list.
                filter(editable.toString());

            }
        });

    }

    /**
     * Keeps rows whose reference number contains the text, ignoring case. Empty text matches every
     * row. The result goes to the adapter's filterList, and pullApplicationList is left unchanged.
     */
    private void filter(String text) {

        ArrayList<PullApplicationModel> filteredList = new ArrayList<>();
        PullApplicationModel item;
        for (int i = 0; i < pullApplicationList.size(); i++) {
            item = pullApplicationList.get(i);
            if (item.getApplRefNo().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        pullApplicationAdapter.filterList(filteredList);
    }

    /**
     * Appends one row per element of the JSON array. It needs the recycler view and adapter from
     * onViewCreated. Any parse or cast failure stops the parse: rows added before the bad element
     * stay in the list, the adapter is notified and the user is told.
     */
    private void prepareChapterListData(String response, String serviceName) {

        // A null or blank response does nothing, so the recycler view and its adapter are
        // untouched.
        if (response != null && !response.trim().equals("")) {
            try {
                recyclerViewPull.setVisibility(View.VISIBLE);
                PullApplicationModel pullApplicationModel;
                JSONArray jsonArray_pull = new JSONArray(response);
                // A non-empty result collapses the search panel and shows the result area. An
                // empty array shows a "No Application Found!" toast instead.
                if (jsonArray_pull.length() > 0) {
                    searchLayout.setVisibility(View.GONE);
                    tabFlag = false;
                    search_application_list.setVisibility(View.VISIBLE);
                    for (int i = 0; i < jsonArray_pull.length(); i++) {
                        // Each element is turned to a string and parsed again. A missing key makes
                        // get throw, which ends the loop through the catch below.
                        JSONObject jsonObject = new JSONObject(jsonArray_pull.get(i).toString());
                        pullApplicationModel = new PullApplicationModel();
                        Integer spdiApplicationPullUserId = Integer.parseInt(jsonObject.get("spdiApplicationPullUserId").toString());

                        pullApplicationModel.setApplId(Integer.parseInt(jsonObject.get("spdi_application_id").toString()));
                        pullApplicationModel.setApplRefNo(jsonObject.get("spdv_appl_ref_no").toString());
                        pullApplicationModel.setServiceId(Integer.parseInt(jsonObject.get("spdi_service_id").toString()));
                        pullApplicationModel.setServiceName(serviceName);
                        pullApplicationModel.setApplRecvDate(jsonObject.get("applicationDate").toString());
                        pullApplicationModel.setApplDueDate(jsonObject.get("dueDate").toString());
                        String action = jsonObject.get("status") == null ? "" : jsonObject.get("status").toString();

                        // The status letter becomes a label through getStatus, for example "A"
                        // becomes "Approved".
                        String actionStatus = getStatus(action);

                        pullApplicationModel.setActionStatus(actionStatus);

                        pullApplicationModel.setFifiEnabled(Integer.parseInt(jsonObject.get("spdiProcessFlowApplyFifo").toString()));

                        pullApplicationModel.setSpdi_coverage_location_id(Integer.parseInt(jsonObject.get("spdi_coverage_location_id").toString()));

                        pullApplicationModel.setSpdi_next_workflow_level_id(Integer.parseInt(jsonObject.get("spdi_next_workflow_level_id").toString()));

                        pullApplicationModel.setSpdi_from_workflow_level_id(Integer.parseInt(jsonObject.get("spdi_from_workflow_level_id").toString()));

                        pullApplicationModel.setSpdi_application_current_process_id(Integer.parseInt(jsonObject.get("spdi_application_current_process_id").toString()));

                        pullApplicationModel.setCitizenId(Integer.parseInt(jsonObject.get("spdiBeneficiaryId").toString()));
                        pullApplicationModel.setCitizenName(jsonObject.get("spdvBeneficiaryName").toString());
                        pullApplicationModel.setSpdiApplicationPullUserId(spdiApplicationPullUserId);
                        pullApplicationModel.setActionDueInDays(Integer.parseInt(jsonObject.get("actionDueInDays").toString()));
                        // The amount is parsed from its string form, so both "150" and "150.5" are
                        // accepted.
                        pullApplicationModel.setAmount(Double.parseDouble(jsonObject.get("amount").toString()));
                        pullApplicationModel.setCurrTask(jsonObject.get("taskName").toString());

                        pullApplicationModel.setAppcount(Integer.parseInt(jsonObject.get("appCount").toString()));

                        pullApplicationModel.setGrievanceFlag(jsonObject.get("grievanceFlag").toString());
                        // These casts need real JSON booleans. A string such as "true" throws
                        // ClassCastException and stops the parse at this row (see the catch below).
                        pullApplicationModel.setTaskWisePayment((Boolean) jsonObject.get("taskWisePayment"));
                        pullApplicationModel.setSuccess((Boolean) jsonObject.get("success"));
                        pullApplicationModel.setParamRequired((Boolean) jsonObject.get("paramRequired"));
                        pullApplicationModel.setIsBulkProcess(jsonObject.get("isBulkProcess").toString());
                        pullApplicationModel.setRevalidate((Boolean) jsonObject.get("success"));
                        pullApplicationModel.setPrescribedFormat(jsonObject.get("prescribedFormat").toString());
                        boolean fileCheckValue = (Boolean) jsonObject.get("fileCheck");
                        pullApplicationModel.setFileCheck(fileCheckValue);
                        pullApplicationModel.setSpdiProcessFlowServiceLevel(Integer.parseInt(jsonObject.get("spdiProcessFlowServiceLevel").toString()));
                        pullApplicationModel.setAnnexureExistFlag((Boolean) jsonObject.get("annexureExistFlag"));
                        pullApplicationModel.setRegisterDateString(jsonObject.get("registerDateString").toString());

                        // A pull user id of 0 marks a row as "Pull". Any other id marks it as
                        // "Take Action".
                        pullApplicationModel.setPullStatus(spdiApplicationPullUserId == 0 ? "Pull" : "Take Action");
                        pullApplicationModel.setUserId(Integer.parseInt(jsonObject.get("user_id").toString()));

                        pullApplicationModel.setEnableTakeActionLinkFlag(Integer.parseInt(jsonObject.get("enableTakeActionLinkFlag").toString()));

                        pullApplicationList.add(pullApplicationModel);
                    }
                } else {
                    search_application_list.setVisibility(View.GONE);
                    Toast.makeText(getContext(), "No Application Found!", Toast.LENGTH_SHORT).show();
                }
                // Called after both a filled array and an empty one, so the list always redraws
                // after parsing.
                pullApplicationAdapter.notifyDataSetChanged();
            } catch (Exception jEx) {
                // The rows parsed before the failure stay shown.
                pullApplicationAdapter.notifyDataSetChanged();
                Toast.makeText(getContext(), "Unable to read all the applications found.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The version-level id sent with the task-list and search requests. It stays 0 until a version
     * is chosen.
     */
    int selectedServiceId = 0;
    /**
     * Labels of the chosen service's versions, in the same order as the version spinner.
     */
    ArrayList<String> versionNoArr;

    /**
     * Reverse lookup from a service name to its key. It scans every entry, keeps the last match,
     * and returns "0" when none matches. Callers parse the result as an int.
     */
    public String getServiceId(HashMap<String, Object> hashMap, String servicename) {
        String serviceId = Integer.toString(0);
        Iterator iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) iterator.next();
            if (mapElement.getValue().toString().equals(servicename))
                serviceId = ((String) mapElement.getKey());

        }
        return serviceId;
    }

    /**
     * Returns the part before "-_-" of the last key whose task name matches, or "0". For example,
     * key "12-_-true" gives "12".
     */
    public String getTaskId(HashMap<String, Object> hashMap, String taskname) {
        String taskId = Integer.toString(0);
        Iterator iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) iterator.next();
            if (mapElement.getValue().toString().equals(taskname))
                taskId = ((String) mapElement.getKey()).split("-_-")[0];

        }
        return taskId;
    }

    /**
     * Returns the flag after "-_-" of the last matching key, parsed with Boolean.parseBoolean. It
     * is false when no name matches. For example, key "12-_-true" gives true, and "12-_-no" gives
     * false.
     */
    public boolean getTaskHodlStatus(HashMap<String, Object> hashMap, String taskname) {
        boolean holdStatus = false;
        Iterator iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mapElement = (Map.Entry) iterator.next();
            if (mapElement.getValue().toString().equals(taskname))
                holdStatus = Boolean.parseBoolean(((String) mapElement.getKey()).split("-_-")[1]);

        }
        return holdStatus;
    }

    /**
     * Reads connectivity again and shows a toast only when offline.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * When online this does nothing, so no message is shown.
     */
    private void showSnack(boolean isConnected) {
        if (isConnected==false) {
            Toast.makeText(getContext(), "You are presently offline", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning false lets the activity or other fragments handle the menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Static and process-wide: it installs a new context's socket factory as the default for every
     * later HttpsURLConnection. Any exception is ignored, and then the earlier default stays in
     * place.
     */
    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {
        try {
            // null trust managers keep the platform's default certificate validation
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }


    /**
     * Maps a one-letter status to a display label. Any other code, including "", falls back to
     * "Initiated", and a null argument would throw in the switch.
     */
    public String getStatus(String action){

        String retVal = "Initiated";
        switch (action) {
            case "I":
                retVal = "Initiated";
                break;
            case "D":
                retVal = "Ready To Deliver";
                break;
            case "A":
                retVal = "Approved";
                break;
            case "F":
                retVal = "Forwarded";
                break;
            case "X":
                retVal = "Call Back";
                break;
        }
        return retVal;
    }


    /**
     * Empties pulledAppl and refills it with the locally stored applications whose saved_status is
     * 1, 2, 5 or 6, keyed by reference number, so a repeated number keeps its last row. It returns
     * the same map object. If the database read fails, the map stays empty or partly filled.
     */
    private Map<String, PullApplicationModel> getPulledDraftReadyTosubmitAppRefNoList() {

        try {
            pulledAppl.clear();
            DatabaseHandler db = new DatabaseHandler(getContext());
            Map<String, String> queryStringMap = new HashMap<>();
            // The status list and the IN condition constant are joined into a single filter value
            // for the saved_status column.
            queryStringMap.put("saved_status", "1,2,5,6" + ApplicationConstant.QUERY_COND_IN);
            List<PullApplicationModel> pullApplicationModels = db.getApplicationList(queryStringMap);
            if (pullApplicationModels.size() > 0) {
                for (PullApplicationModel model : pullApplicationModels)
                    pulledAppl.put(model.getApplRefNo(), model);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return pulledAppl;

    }

}
