/*
 * Lists the services a user can apply for. onCreate sends a Volley GET for the user named in the
 * fragment arguments, using the base URL from AuthPreferences. onViewCreated builds a RecyclerView
 * whose adapter wraps the same citizenApplicationList that the response handler fills. Volley
 * delivers the reply on the main thread, either before or after the view exists. Either way, the
 * shared list plus notifyDataSetChanged makes the rows show up.
 */
package com.org.ep.serviceplusapp.user_menu;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.adapter.ApplyForServiceAdapter;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.model.CitizenApplicationModel;
import com.org.ep.serviceplusapp.utils.AuthPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForService extends Fragment {
    String user;
    ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayoutApplyService;
    private RecyclerView recyclerApplyForServiceList;
    private ApplyForServiceAdapter applyForServiceAdapter;
    /**
     * The adapter holds this exact list instance, so the list has to be cleared and refilled in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<CitizenApplicationModel> citizenApplicationList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait....");
        // Needs arguments carrying the "user" key; with no arguments bundle, getArguments returns
        // null and this line throws.
        this.user =  getArguments().getString("user");
        if (ConnectivityReceiver.isConnected()) {
            progressDialog.show();
            AuthPreferences auth_pref = new AuthPreferences(getActivity());
            String url = auth_pref.getBaseUrl() + "getApplyServiceList?user={userName}";
            // The placeholder is swapped for the percent-encoded name, so a user "a b" becomes
            // "user=a%20b" in the query.
            url = url.replace("{userName}", Uri.encode(user));
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null) {
                                try {
                                    // Clearing first keeps a repeated reply from adding the same
                                    // rows twice.
                                    citizenApplicationList.clear();
                                    prepareChapterListData(response);
                                    // The progress dialog is hidden on every path: a parsed reply,
                                    // a parse exception, or a null body.
                                    progressDialog.hide();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    progressDialog.hide();
                                }
                                progressDialog.hide();
                            } else {
                                progressDialog.hide();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A screen left before the reply has no context to show the toast on.
                    if (getContext() != null) {
                        Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    progressDialog.hide();
                }
            });
            // Queued on the app-wide request queue from MySingleton; the listeners above run when
            // the reply arrives.
            MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
        } else {
            // Offline means no request is made; the user only sees the toast.
            progressDialog.hide();
            Toast.makeText(getContext(), "You are Offline!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_for, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Locks this screen to portrait while the fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        coordinatorLayoutApplyService = view.findViewById(R.id.coordinatorLayout_applyService);
        recyclerApplyForServiceList = view.findViewById(R.id.recycler_apply_for_service_list);
        // The adapter is built on the shared list, which may already hold rows if the reply came
        // in before the view.
        applyForServiceAdapter = new ApplyForServiceAdapter(getContext(), citizenApplicationList);

        // Fixed size tells RecyclerView that changes to the items do not resize the list view
        // itself.
        recyclerApplyForServiceList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerApplyForServiceList.setLayoutManager(layoutManager);
        recyclerApplyForServiceList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerApplyForServiceList.setItemAnimator(new DefaultItemAnimator());
        recyclerApplyForServiceList.setAdapter(applyForServiceAdapter);
    }
    /**
     * Expects a JSON array of objects, each with the four keys read below. A blank or
     * whitespace-only body does nothing. An empty array shows "No Application Found!". A missing
     * key throws a JSONException, which stops the loop before notifyDataSetChanged, so rows added
     * up to that point are not shown until the next refresh.
     */
    private void prepareChapterListData(String response) {
        if (null != response && !response.trim().equals("")) {
            try {
                JSONArray responseArray = new JSONArray(response);
                if (responseArray.length() > 0) {
                    for (int i = 0; i < responseArray.length(); i++) {
                        // Each element is turned back into a string and parsed again as an object.
                        JSONObject jsonObject = new JSONObject(responseArray.get(i).toString());
                        CitizenApplicationModel citizenApplicationModel = new CitizenApplicationModel();
                        // The key "serciveName" is read exactly as spelled and must match the
                        // server's field name.
                        citizenApplicationModel.setSerciveName(jsonObject.get("serciveName").toString());
                        citizenApplicationModel.setServiceCategory(jsonObject.get("serviceCategory").toString());
                        citizenApplicationModel.setTypeOfService(jsonObject.get("typeOfService").toString());
                        citizenApplicationModel.setServiceLevel(jsonObject.get("serviceLevel").toString());
                        citizenApplicationList.add(citizenApplicationModel);
                    }
                  } else {
                    Toast.makeText(getContext(), "No Application Found!", Toast.LENGTH_SHORT).show();
                }
                // Called for both empty and filled arrays, so the adapter redraws after every
                // parsed reply.
                applyForServiceAdapter.notifyDataSetChanged();
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }
    /**
     * Reads the current connectivity state and passes it on, which produces a snackbar only when
     * offline.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }
    /**
     * Shows a long red snackbar with 20-size text on the coordinator layout when offline, and
     * nothing when connected; the layout field is set in onViewCreated, so this needs the view to
     * exist.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        View parentLayout;
        if (isConnected == false) {
            message = "You are Offline!";
            parentLayout = coordinatorLayoutApplyService;
            color = Color.RED;
            Snackbar snackbar = Snackbar.make(parentLayout, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            // snackbar_text is the Material library's own id for the snackbar's message view.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            textView.setTextSize(20);
            snackbar.show();
        }
    }
}
