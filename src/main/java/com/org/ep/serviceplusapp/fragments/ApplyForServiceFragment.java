/*
 * Shows the services a citizen can apply for as a searchable two-column grid, with an auto-swiping
 * banner carousel above it. When the view is created it POSTs for the service list of the resolved
 * state, writes the returned JSON into the first stored service row, and builds the grid through
 * prepareChapterListData; offline it rebuilds the grid from that stored JSON instead. Banners come
 * from stored image rows when any exist; otherwise a GET shows them by URL and hands them to
 * BannerDownloadTask, which stores their bytes for later views. Timers post page advances to the
 * main thread every five seconds, and onPause resets the shared page index and cancels the timer
 * held in the field.
 */
package com.org.ep.serviceplusapp.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.adapter.ApplyForServiceAdapter;
import com.org.ep.serviceplusapp.adapter.MyAdapter;
import com.org.ep.serviceplusapp.adapter.MyAdapterFromDb;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.core.SetDefaultState;
import com.org.ep.serviceplusapp.core.UserLogin;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.CitizenApplicationModel;
import com.org.ep.serviceplusapp.model.ImageList;
import com.org.ep.serviceplusapp.model.UserModel;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.BitmapUtility;
import com.org.ep.serviceplusapp.utils.ProgressLoader;
import com.org.ep.serviceplusapp.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyForServiceFragment extends Fragment {

    View view;
    private CoordinatorLayout coordinatorLayoutApplyService;
    /**
     * Full, unfiltered list that the adapter is built on; filter works on copies so this list
     * keeps every loaded service, and it is cleared before each rebuild so repeated loads do not
     * duplicate entries.
     */
    private List<CitizenApplicationModel> citizenApplicationList = new ArrayList<>();
    private RecyclerView recyclerApplyForServiceList;
    private ApplyForServiceAdapter applyForServiceAdapter;
    private ProgressLoader progressLoader;
    TextView editTextSearch_Service;
    /**
     * Static, so one page index is shared by every instance of this fragment; it is the next page
     * the carousel moves to and is set back to 0 in onPause.
     */
    private static int currentPage = 0;
    private static ViewPager mPager;
    ConnectivityReceiver connectivityReceiver;
    DatabaseHandler db;
    /**
     * Collects banner URLs from the banner response; it is never cleared, so each response appends
     * to what is already here.
     */
    ArrayList<String> imgUrlList = new ArrayList<>();
    /**
     * The timer that onPause cancels; imageViewFromDB replaces it, while imageView schedules on a
     * separate local Timer.
     */
    Timer swipeTimer = new Timer();
    SharedPreferences shref;
    /**
     * finalState is what the server is asked for: selectedState from the arguments when it is
     * non-empty, else the stored default state.
     */
    String selectedState, finalState, defaultState;
    /**
     * Created only when no banner rows are stored, just before getImageJson adds its request to
     * it.
     */
    RequestQueue queue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLoader = new ProgressLoader();
        db = new DatabaseHandler(getContext());
        shref = getContext().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here on every creation and unregistered in onStop, so connectivity changes
        // reach ConnectivityReceiver while the fragment is alive.
        getContext().registerReceiver(connectivityReceiver, intentFilter);
        Bundle bundle = getArguments();
        defaultState = new AuthPreferences(getActivity()).getDefaultState();
        // The fragment must be created with an arguments bundle; getArguments returns null
        // otherwise and this call throws.
        selectedState = bundle.getString("selected_state");
        // Example: selectedState "" leaves finalState as the default state, while selectedState
        // "10,12" replaces it with "10,12".
        finalState = defaultState;
        if (Utility.isNotEmpty(selectedState)) {
            finalState = selectedState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_for, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        coordinatorLayoutApplyService = view.findViewById(R.id.coordinatorLayout_applyService);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        recyclerApplyForServiceList = view.findViewById(R.id.recycler_apply_for_service_list);
        editTextSearch_Service = view.findViewById(R.id.editTextSearch_service);
        applyForServiceAdapter = new ApplyForServiceAdapter(getContext(), citizenApplicationList);
        recyclerApplyForServiceList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerApplyForServiceList.setLayoutManager(layoutManager);
        recyclerApplyForServiceList.setItemAnimator(new DefaultItemAnimator());
        recyclerApplyForServiceList.setAdapter(applyForServiceAdapter);
        // This second layout manager replaces the linear one set above, so the list is laid out as
        // a two-column grid.
        recyclerApplyForServiceList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Both maps start empty; getServiceDetail receives the empty map, and the success callback
        // later fills both so the first stored row is updated by its id.
        Map<String, String> insertUpdateFieldList = new HashMap();
        Map<String, String> conditionFieldList = new HashMap();
        List<UserModel> userModelList = db.getServiceDetail(insertUpdateFieldList);
        // With no state at all, the user is sent to SetDefaultState with change_state set to "yes"
        // and this activity is finished.
        if (Utility.isNotEmpty(finalState)) {
            if (checkConnection()) {

                // The dialog cannot be cancelled by the user, so every branch of both callbacks
                // hides it.
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Fetching Services...");
                progressDialog.setCancelable(false);
                progressDialog.show();


                // POSTs form parameters from getParams to the base URL plus getServiceJson, and
                // replies on the main thread.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, new AuthPreferences(getActivity()).getBaseUrl() + "getServiceJson", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (Utility.isNotNull(response)) {
                            if (Utility.isNotEmpty(response)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A reply whose authStatus is not "success" is treated as an
                                    // expired session; a reply missing that key throws
                                    // JSONException, which the catch below handles by only hiding
                                    // the dialog.
                                    if (jsonObject.get("authStatus") != null && jsonObject.get("authStatus").toString().trim().equalsIgnoreCase("success")) {
                                        // The stored JSON is only updated when a service row
                                        // already exists; no row is inserted here.
                                        if (userModelList != null && userModelList.size() > 0) {
                                            UserModel userModel = userModelList.get(0);
                                            Date date = new Date();
                                            conditionFieldList.put("id", String.valueOf(userModel.getId()));
                                            // "serviceJosn" is the key exactly as the server sends
                                            // it; the same string is stored and then parsed.
                                            insertUpdateFieldList.put("service_json", jsonObject.get("serviceJosn").toString());
                                            insertUpdateFieldList.put("pulled_date", date.toString());
                                            insertUpdateFieldList.put("updated_on", date.toString());
                                            insertUpdateFieldList.put("prod_date", date.toString());
                                            db.updateServiceDetail(insertUpdateFieldList, conditionFieldList);
                                            Toast.makeText(getContext(), "Service List has been updated.", Toast.LENGTH_SHORT).show();
                                        }

                                        // Cleared first because prepareChapterListData appends to
                                        // the list rather than replacing it.
                                        citizenApplicationList.clear();
                                        prepareChapterListData(jsonObject.get("serviceJosn").toString());
                                        progressDialog.hide();
                                    } else {
                                        progressDialog.hide();
                                        updateUser();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    progressDialog.hide();
                                }
                            } else {
                                // Reached on an empty reply; the context check guards against a
                                // fragment already detached when the reply arrives.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "No Services has been configured for the selected state", Toast.LENGTH_SHORT).show();
                                }
                                progressDialog.hide();
                            }
                        } else {
                            // A null reply is handled like a failed auth status and logs the user
                            // out.
                            progressDialog.hide();
                            updateUser();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A screen left before the reply has no context to show the toast on.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), "Failed! Data not received, Either Server is Down or Request timed out", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.hide();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {

                        Map<String, String> params = new HashMap<String, String>();
                        // states may hold a comma-separated list; the three token and user values
                        // come from shared preferences and are null when never saved.
                        params.put("states", finalState);
                        params.put("dept", new AuthPreferences(getActivity()).getInstanceDept());
                        params.put("instance_state", new AuthPreferences(getActivity()).getInstanceState());
                        params.put("device_token", shref.getString("device_token",null));
                        params.put("user_token", shref.getString("user_token",null));
                        params.put("user", shref.getString("user",null));
                        return params;
                    }
                };
                // Volley timeout of 10000 ms with one retry; a backoff multiplier of 1 doubles the
                // timeout for the retry, so the attempts wait 10 s and then 20 s.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
                // Goes through the app-wide singleton queue, unlike the banner request, which uses
                // the queue field.
                MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
            } else {
                citizenApplicationList.clear();
                // Offline, the grid is rebuilt from the service JSON stored by the last successful
                // fetch, if there is one.
                if (userModelList != null && userModelList.size() > 0 && Utility.isNotEmpty(userModelList.get(0).getServiceJson())) {
                    prepareChapterListData(userModelList.get(0).getServiceJson());
                    Toast.makeText(getContext(), "You are presently offline. Data has not been synchornized. ", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), "You are presently offline. No data found.", Toast.LENGTH_SHORT).show();
                }
                // Dismisses the shared static loader.
                ProgressLoader.dialogDissmiss();
                checkConnection();

            }
        } else {
            Toast.makeText(getContext(), "Please set the Default State", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(getContext(), SetDefaultState.class);
            intent.putExtra("change_state", "yes");
            startActivity(intent);
            getActivity().finish();
        }

        // Every edit refilters the grid from the full list, so deleting characters widens the
        // results again.
        editTextSearch_Service.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // filter your list from your input
                filter(s.toString());
            }
        });

        // Stored banner rows take priority; the network is asked only when none exist.
        ArrayList<ImageList> imgList = db.getImagList();
        if (imgList != null && imgList.size() > 0) {
            imageViewFromDB(view, imgList);
        } else {
            // The queue must exist before getImageJson runs, since that method adds its request to
            // this field.
            queue = Volley.newRequestQueue(getContext());
            getImageJson(view);
            // getImageJson is asynchronous, so this read finds rows only if they were already
            // stored. On a fresh fetch, the pager is set up by imageView from the network
            // callback, and BannerDownloadTask stores the images afterwards.
            ArrayList<ImageList> storedImgList = db.getImagList();
            if (storedImgList != null && storedImgList.size() > 0) {
                imageViewFromDB(view, storedImgList);
            }
        }
    }

    /**
     * Called when the service request reports a non-success auth status or a null reply: it resets
     * the stored user, opens UserLogin and finishes the host activity with the transition
     * animation turned off.
     */
    public void updateUser() {
        DatabaseHandler db = new DatabaseHandler(getActivity());
        db.resetUser();
        Toast.makeText(getContext(), "Session has been expired.Please re-login.", Toast.LENGTH_SHORT).show();
        Intent logoutIntent = new Intent(getContext(), UserLogin.class);
        startActivity(logoutIntent);
        getActivity().finish();
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Splits the input on ";" and keeps only the services that match every term, each term checked
     * case-insensitively against name, description and state name. Example: "birth;goa" keeps a
     * service whose name contains "birth" and whose state name contains "goa". Empty input splits
     * into one empty term that every string contains, so the full list comes back; a trailing ";"
     * yields no extra term because split drops trailing empty strings.
     */
    private void filter(String text) {
        String[] parts = text.split(";");
        ArrayList<CitizenApplicationModel> localList = new ArrayList<CitizenApplicationModel>();
        ArrayList<CitizenApplicationModel> tempList = new ArrayList<CitizenApplicationModel>();
        localList.addAll(citizenApplicationList);
        // Each pass narrows localList to the entries that also match the next term, so the terms
        // combine as AND.
        for (int i = 0; i < parts.length; i++) {
            tempList.clear();
            tempList.addAll(localList);
            localList.clear();
            //looping through existing elements
            for (CitizenApplicationModel s : tempList) {
                //if the existing elements contains the search input
                if (s.getSerciveName().toLowerCase().contains(parts[i].toLowerCase())
                        || s.getServiceDesc().toLowerCase().contains(parts[i].toLowerCase())
                        || s.getStateName().toLowerCase().contains(parts[i].toLowerCase())) {
                    localList.add(s);
                }
            }
        }
        // The adapter receives the filtered copy; citizenApplicationList stays complete for the
        // next search.
        applyForServiceAdapter.filterList(localList);
    }

    /**
     * Parses the service JSON array and appends a model for each entry whose stateCode equals
     * defaultState or the literal "99", then sorts by service name ignoring case and refreshes the
     * adapter. The comparison uses defaultState, not finalState. A missing key throws
     * JSONException, caught below, which leaves the entries added so far and skips the refresh; a
     * non-numeric serviceId throws NumberFormatException, which that catch does not cover.
     */
    private void prepareChapterListData(String serviceJson) {
        if (Utility.isNotEmpty(serviceJson)) {
            try {
                JSONArray jsonArray = new JSONArray(serviceJson);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject serviceObject = new JSONObject(jsonArray.get(i).toString());
                        if (defaultState.equals(serviceObject.get("stateCode").toString()) || serviceObject.get("stateCode").toString().equals("99")) {
                            CitizenApplicationModel citizenApplicationModel = new CitizenApplicationModel();
                            citizenApplicationModel.setSerciveName(serviceObject.get("label").toString());
                            citizenApplicationModel.setServiceDesc(serviceObject.get("serviceDesc").toString());
                            citizenApplicationModel.setStateName(serviceObject.get("stateName").toString());
                            citizenApplicationModel.setServiceId(Integer.parseInt(serviceObject.get("serviceId").toString()));
                            citizenApplicationModel.setStateCode(serviceObject.get("stateCode").toString());
                            citizenApplicationModel.setDeptName(serviceObject.get("deptName").toString());
                            citizenApplicationModel.setServiceIconUrl(serviceObject.get("serviceIconUrl").toString());
                            citizenApplicationModel.setPreDefinedTemplateFlag(serviceObject.get("preDefinedTemplateFlag").toString());
                            citizenApplicationModel.setPreDefinedTemplate(serviceObject.get("preDefinedTemplate").toString());
                            citizenApplicationModel.setMultipleStateFlag(false);
                            // The raw selectedState travels with each service; a comma in it marks
                            // several states, for example "10,12" sets the multiple-state flag
                            // while "10" leaves it false.
                            citizenApplicationModel.setFilterState(selectedState);
                            if (Utility.isNotEmpty(selectedState)) {
                                if (selectedState.contains(",")) {
                                    citizenApplicationModel.setMultipleStateFlag(true);
                                }
                            }
                            citizenApplicationList.add(citizenApplicationModel);
                        }
                    }
                    // Sorting puts the kept entries in name order for display; it reorders the
                    // entire list, so the order holds for later filtering too.
                    Collections.sort(citizenApplicationList, new Comparator<CitizenApplicationModel>() {
                        @Override
                        public int compare(CitizenApplicationModel item1, CitizenApplicationModel item2) {
                            return item1.getSerciveName().compareToIgnoreCase(item2.getSerciveName());
                        }
                    });
                } else {
                    // Shown only for an empty array; an array whose entries are all filtered out
                    // by stateCode shows an empty grid with no message.
                    Toast.makeText(getContext(), "No Services has been configured for the selected state", Toast.LENGTH_SHORT).show();
                }
                // Inside the try, so a parse error part-way leaves the adapter without this
                // refresh.
                applyForServiceAdapter.notifyDataSetChanged();
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the connectivity state kept by ConnectivityReceiver, which the receiver registered in
     * onCreate keeps informed.
     */
    private boolean checkConnection() {
        return ConnectivityReceiver.isConnected();
    }

    /**
     * Shows a long red offline snackbar with 20 sp text; a true argument does nothing.
     */
    private void showSnack(boolean isConnected) {

        if (isConnected == false) {
            Snackbar snackbar
                    = Snackbar.make(coordinatorLayoutApplyService, "You are presently offline", Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.RED);
            textView.setTextSize(20);
            snackbar.show();

        }
    }

    /**
     * GETs the base URL plus getBannerImage, expecting {"data":[{imageName, imagePath}]}, and
     * builds each image URL as base URL plus imagePath. The returned list is empty when this
     * method returns because the callback fills it later; offline, no request is sent at all.
     */
    private ArrayList<ImageList> getImageJson(final View view) {
        ArrayList<ImageList> imageList = new ArrayList<>();
        String URL = new AuthPreferences(getActivity()).getBaseUrl() + "getBannerImage";

        if (checkConnection()) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Utility.isNotNull(response)) {
                        if (Utility.isNotEmpty(response)) {
                            Log.d("URl Response", response.toString());
                            try {
                                JSONObject jsonRootObject = new JSONObject(response);
                                JSONArray jsonArray = jsonRootObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ImageList model = new ImageList();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    model.setName(jsonObject.getString("imageName"));
                                    model.setImgURL(new AuthPreferences(getActivity()).getBaseUrl() + jsonObject.getString("imagePath"));
                                    imgUrlList.add(new AuthPreferences(getActivity()).getBaseUrl() + jsonObject.getString("imagePath"));
                                    imageList.add(model);
                                }
                                Log.d("ResponseImage", String.valueOf(imgUrlList));
                                // The task downloads the same models in the background and stores
                                // their bytes, while the pager below shows the images straight
                                // from their URLs.
                                new BannerDownloadTask().execute(imageList);
                                imageView(view, imgUrlList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Log.d("Response", response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d("Error.Response", error.toString());
                }
            });
            // Uses the queue field, which onViewCreated sets just before calling this method.
            queue.add(stringRequest);
        }
        return imageList;
    }

    /**
     * Binds the pager to MyAdapter over the URL strings, links the dot indicator, and starts a
     * timer whose ticks post a page advance through a Handler made on the main thread, since the
     * timer thread must not touch views. Example with three URLs: ticks show pages 0, 1 and 2,
     * then currentPage reaches 3, equals the size and wraps to 0.
     */
    private void imageView(View view, final ArrayList<String> imgUrlList) {
        Log.d("ResponseImage", String.valueOf(this.imgUrlList));
        mPager = view.findViewById(R.id.pager);
        mPager.setAdapter(new MyAdapter(getContext(), imgUrlList));
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == imgUrlList.size()) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        // This local Timer is separate from the field, with a first tick after 5000 ms and then
        // every 5000 ms.
        Timer swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 5000, 5000);
    }

    /**
     * Same carousel as imageView, but the pager shows stored ImageList rows through
     * MyAdapterFromDb, and the timer is kept in the field so onPause can cancel it.
     */
    private void imageViewFromDB(View view, final ArrayList<ImageList> imgUrlList) {
        Log.d("ResponseImage", String.valueOf(this.imgUrlList));
        mPager = view.findViewById(R.id.pager);
        mPager.setAdapter(new MyAdapterFromDb(getContext(), imgUrlList));
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                if (currentPage == imgUrlList.size()) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        // onPause cancels the timer for good, so a view made again on this fragment needs a new one.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 5000, 5000);
    }

    /**
     * Downloads each banner off the main thread and then, on the main thread, stores one row per
     * image: its name and its bytes.
     */
    private class BannerDownloadTask extends AsyncTask<ArrayList<ImageList>, Void, ArrayList<Bitmap>> {
        /**
         * Filled in the same loop as the bitmap list, so index i names the i-th bitmap in
         * onPostExecute.
         */
        ArrayList<String> imgName = new ArrayList<>();

        @Override
        protected ArrayList<Bitmap> doInBackground(ArrayList<ImageList>... params) {
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            for (ImageList model : params[0]) {
                bitmaps.add(downloadImage(model.getImgURL()));
                imgName.add(model.getName());
            }
            return bitmaps;
        }

        protected void onPostExecute(ArrayList<Bitmap> result) {
            int i = 0;
            for (Bitmap bitmap : result) {
                byte[] imageBytes = null;
                if (bitmap != null) {
                    // A failed download leaves a null bitmap, and its row is still stored with
                    // null bytes.
                    imageBytes = BitmapUtility.getBytes(bitmap);
                }
                db.addEntry(imgName.get(i), imageBytes);
                i++;
            }
        }

        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {
            // Returns null when no stream comes back, for example on a non-200 reply, because
            // decodeStream yields null for a null stream; I/O errors are printed and also give
            // null.
            Bitmap bitmap = null;
            InputStream stream = null;
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution.
            bmOptions.inSampleSize = 1;

            try {
                stream = getHttpConnection(url);
                bitmap = BitmapFactory.
                        decodeStream(stream, null, bmOptions);
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        // Makes HttpURLConnection and returns InputStream
        private InputStream getHttpConnection(String urlString)
                throws IOException {
            // Opens the URL as an HttpURLConnection and returns its input stream only for HTTP
            // 200, else null. Errors after the connection is opened are printed and give null,
            // while a malformed URL or a failed openConnection throws IOException to
            // downloadImage.
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream;
        }
    }

    /**
     * Resets the shared page index so the next carousel starts at the first page, and cancels the
     * field timer; a cancelled Timer cannot be scheduled again.
     */
    public void onPause() {
        super.onPause();
        currentPage = 0;
        swipeTimer.cancel();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Unregisters the receiver registered in onCreate; the exception that a second unregister
     * would raise is swallowed.
     */
    public void onStop() {
        super.onStop();
        try {
            getContext().unregisterReceiver(connectivityReceiver);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds an SSLContext from the default-algorithm trust managers and installs its socket
     * factory as the process-wide default for every HttpsURLConnection, including those opened by
     * BannerDownloadTask. Any failure is ignored and the previous default stays in place.
     */
    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {
        try {
            // Use the platform's default trust store for certificate validation
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagerFactory.getTrustManagers(), new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

}
