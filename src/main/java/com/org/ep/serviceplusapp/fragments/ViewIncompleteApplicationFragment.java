/*
 * Fetches the user's incomplete applications with one POST each time the view is created, sending
 * the stored device token, user token and user, and turns the reply into ApplicationListBeans rows
 * for ViewIncompleteApplicationAdaptor. A progress dialog is shown for the request and dismissed
 * in both the success and the error listener. The fragment hands itself to the adaptor as the
 * callback that opens ViewIncompleteFormApplicationActivity for a tapped row.
 */
package com.org.ep.serviceplusapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.adapter.ViewIncompleteApplicationAdaptor;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.core.ViewIncompleteFormApplicationActivity;
import com.org.ep.serviceplusapp.interfaces.ViewIncompleteApplicationInterface;
import com.org.ep.serviceplusapp.model.ApplicationListBeans;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.ProgressLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the citizen's incomplete applications from the server. Tapping a reference number opens
 * the application's edit page.
 */
public class ViewIncompleteApplicationFragment extends Fragment implements ViewIncompleteApplicationInterface {
    private SharedPreferences shref;
    private RecyclerView incompleteApplRecyclerView;
    private TextView noIncompleteAppl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_view_incomplete_application, container, false);
        // This must be set before callApiServices, because getParams reads it when Volley builds
        // the request body.
        shref = getActivity().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        incompleteApplRecyclerView = v.findViewById(R.id.recycler_view_incomplete_appl);
        noIncompleteAppl = v.findViewById(R.id.tv_no_incomplete_appl);
        incompleteApplRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        callApiServices();
        return v;
    }

    /**
     * Expects {status, message, application_list:[{service_id, appl_ref_no, service_name}]}; a
     * status other than "success" shows the server's message.
     */
    private void callApiServices() {
        ProgressLoader.showProgressDialog(getActivity());
        // The base address comes from AuthPreferences, so the endpoint follows whichever server is
        // configured there.
        String url = new AuthPreferences(getActivity()).getBaseUrl() + ApplicationConstant.GETINCOMPLETEAPPLIST;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ProgressLoader.dialogDissmiss();
                // The list is built fresh on each reply, so rows from one call never mix with
                // another's.
                ArrayList<ApplicationListBeans> applicationListBeansArrayList = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A failed status returns before the empty-list branch, so the views keep
                    // their layout state and only the server's message is shown.
                    if (!jsonObject.getString("status").equals(ApplicationConstant.SUCCESS)) {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray applList = jsonObject.getJSONArray("application_list");
                    for (int i = 0; i < applList.length(); i++) {
                        JSONObject appl = applList.getJSONObject(i);
                        ApplicationListBeans applicationListBeans = new ApplicationListBeans();
                        applicationListBeans.setServiceId(appl.getString("service_id"));
                        applicationListBeans.setApplRefNo(appl.getString("appl_ref_no"));
                        applicationListBeans.setServiceName(appl.getString("service_name"));
                        applicationListBeansArrayList.add(applicationListBeans);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (applicationListBeansArrayList.isEmpty()) {
                    noIncompleteAppl.setText(ApplicationConstant.NO_APPL_FOUND);
                    noIncompleteAppl.setVisibility(View.VISIBLE);
                    incompleteApplRecyclerView.setVisibility(View.GONE);
                } else {
                    incompleteApplRecyclerView.setAdapter(new ViewIncompleteApplicationAdaptor(getActivity(),
                            ViewIncompleteApplicationFragment.this, applicationListBeansArrayList));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ProgressLoader.dialogDissmiss();
                // On a network or server error only a toast appears; the list and the empty-state
                // text are left as they were.
                Toast.makeText(getContext(), ApplicationConstant.SERVER_DOWN_MSG, Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley encodes these as form fields of the POST body, and each is read from
            // preferences when the request is sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("device_token", shref.getString("device_token", null));
                params.put("user_token", shref.getString("user_token", null));
                params.put("user", shref.getString("user", null));
                return params;
            }
        };
        // The request goes on the app-wide queue, whose callbacks run on the main thread, so the
        // listeners can touch views directly.
        MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The adaptor passes the row's service id first, then its reference number.
     */
    @Override
    public void viewIncompleteApplicationStatus(String serviceId, String applRefNo) {
        // The opened activity receives the extras serviceId and appl_ref_no, both still strings as
        // the server sent them.
        Intent intent = new Intent(getActivity(), ViewIncompleteFormApplicationActivity.class);
        intent.putExtra("serviceId", serviceId);
        intent.putExtra("appl_ref_no", applRefNo);
        startActivity(intent);
    }
}
