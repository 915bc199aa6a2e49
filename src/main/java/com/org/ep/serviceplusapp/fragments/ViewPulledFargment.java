/*
 * Loads the stored pulled applications of the user saved in preferences, once each time the view
 * is created, and labels each with a status name looked up from its saved status. The rows are
 * shown in a RecyclerView. The full list stays in a field, and each edit of the search box builds
 * a new filtered list from it for the adapter, so deleting text brings rows back.
 */
package com.org.ep.serviceplusapp.fragments;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.adapter.PulledApplicationAdapter;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.PullApplicationModel;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the signed-in user's stored pulled applications (Take Action, Draft, Ready to Submit and
 * Partially Submitted) with their status names, filtered by reference number as the user types.
 */
public class ViewPulledFargment extends Fragment {
    /**
     * This is the unfiltered source for every search. It is replaced by the database result and
     * never by a filtered list.
     */
    private List<PullApplicationModel> pulledApplicationList = new ArrayList<>();
    private PulledApplicationAdapter pulledApplicationAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_pulled, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_pulled);
        EditText searchPulled = view.findViewById(R.id.editTextSearch_pulled);
        TextView noPulledAppl = view.findViewById(R.id.tv_no_pulled_appl);

        String user = getActivity().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE).getString("user", "");
        Map<String, String> queryStringMap = new HashMap<>();
        // getApplicationList puts each value into the SQL as written, so the user is quoted here.
        queryStringMap.put("user_name", DatabaseUtils.sqlEscapeString(user));
        // Holds the four saved-status codes, with ApplicationConstant.QUERY_COND_IN appended for
        // getApplicationList to interpret.
        queryStringMap.put("saved_status", "1,2,5,6" + ApplicationConstant.QUERY_COND_IN);
        pulledApplicationList = new DatabaseHandler(getContext()).getApplicationList(queryStringMap);
        for (PullApplicationModel model : pulledApplicationList) {
            model.setPullStatus(ApplicationConstant.STATUS_MAP.get(model.getSavedStatus()));
        }

        // The empty message is set only here. The RecyclerView stays visible with an empty
        // adapter, and a later search that matches nothing does not show the message.
        if (pulledApplicationList.isEmpty()) {
            noPulledAppl.setText(ApplicationConstant.NO_PUULED_APPLICATION);
            noPulledAppl.setVisibility(View.VISIBLE);
        }
        pulledApplicationAdapter = new PulledApplicationAdapter(getContext(), pulledApplicationList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(pulledApplicationAdapter);

        searchPulled.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every change, deletions included, so the shown rows always match the
                // whole current text.
                filter(editable.toString());
            }
        });
        return view;
    }

    /**
     * Case-insensitive substring match on the reference number, always over the full list.
     */
    private void filter(String text) {
        ArrayList<PullApplicationModel> filteredList = new ArrayList<>();
        for (PullApplicationModel item : pulledApplicationList) {
            // An empty search matches every row, since any string contains the empty string. For
            // example, typing "ab" keeps a reference "XAB12".
            if (item.getApplRefNo().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(item);
            }
        }
        pulledApplicationAdapter.filterList(filteredList);
    }
}
