/*
 * Shows a two-column list of services the user can apply for, with an auto-sliding banner of
 * images above it. onCreate picks the state to query (the selected_state argument, else the saved
 * default) and registers a connectivity receiver. onViewCreated then either posts that state to
 * the getServiceJson endpoint, caches the returned JSON in the local database and lists it, or,
 * when offline, lists the JSON cached earlier. prepareChapterListData turns the JSON into models
 * in the list the adapter shares, and filter narrows what the adapter shows as the search text
 * changes. Banner images come from the database when stored, otherwise from getBannerImage, with
 * BannerDownloadTask saving them for later; a Timer advances the slider every five seconds.
 */
package com.org.ep.serviceplusapp.fragments;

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
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Fetches state wise services and display it from Application as MyServices
 */
public class ApplyForAllServiceFragment extends Fragment {
    private RecyclerView recyclerApplyForServiceList;
    /**
     * The adapter is built over this same list object, so the screen is refreshed by clearing it,
     * adding models and calling notifyDataSetChanged; filter never trims it and hands the adapter
     * a separate list.
     */
    private List<CitizenApplicationModel> citizenApplicationList = new ArrayList<>();

    // Array list for images that contain images url.
    ArrayList<String> imgUrlList = new ArrayList<>();
    View view;
    ArrayList<ImageList> obj = null;

    private ProgressLoader progressLoader;
    private ApplyForServiceAdapter applyForServiceAdapter;
    RequestQueue queue;
    /**
     * Preferences file "serviceplusapp", read for the device token, user token and user name sent
     * with the service request.
     */
    SharedPreferences shref;
    TextView editTextSearch_Service;
    private CoordinatorLayout coordinatorLayoutApplyService;
    ConnectivityReceiver connectivityReceiver;
    /**
     * Static, so every instance of this fragment shares the pager last bound by imageView or
     * imageViewFromDB.
     */
    private static ViewPager mPager;
    /**
     * Index of the next banner page to slide to. It is static, shared by both slide routines, and
     * reset to 0 in onPause.
     */
    private static int currentPage = 0;
    /**
     * Only ever set to true, in setMenuVisibility.
     */
    Boolean visibleFlag = false;
    DatabaseHandler db;
    /**
     * Timer for the database-backed slider; onPause cancels it and imageViewFromDB replaces it
     * each time it runs.
     */
    Timer swipeTimer = new Timer();
    /**
     * Besides feeding finalState, prepareChapterListData uses this value to drop the default
     * state's own services.
     */
    String defaultState;
    /**
     * The value actually sent as the states parameter.
     */
    String finalState;
    /**
     * Sets up the database and preferences, registers the receiver that onStop unregisters, and
     * works out finalState. With a default of "A" and a selected_state of "B,C" the request asks
     * for "B,C"; with an empty selected_state it asks for "A". The arguments bundle must be set,
     * since getString is called on it directly.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLoader = new ProgressLoader();
        db = new DatabaseHandler(getContext());
        shref= this.getContext().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered against the context rather than the view, so it stays registered until onStop
        // removes it.
        getContext().registerReceiver(connectivityReceiver, intentFilter);
        Bundle bundle = this.getArguments();
        defaultState = new AuthPreferences(getActivity()).getDefaultState();
        selectedState = bundle.getString("selected_state");
        finalState = defaultState;
        if(Utility.isNotEmpty(selectedState))
        {
            finalState = selectedState;
        }
    }

    /**
     * Only the visible case is handled; hiding the fragment leaves visibleFlag as it was.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        View view = getView();
        if (visible) {
            visibleFlag = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_for, container, false);
    }

    /**
     * Filled in onCreate from the selected_state argument. It may hold several comma-separated
     * codes, which prepareChapterListData marks on each model.
     */
    String selectedState;
    /**
     * Wires the list and the search box, loads the services online or from the cache, and starts
     * the banner. Portrait is forced and the soft keyboard starts hidden.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        coordinatorLayoutApplyService = view.findViewById(R.id.coordinatorLayout_applyService);
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        recyclerApplyForServiceList = view.findViewById(R.id.recycler_apply_for_service_list);
        editTextSearch_Service = view.findViewById(R.id.editTextSearch_service);
        applyForServiceAdapter = new ApplyForServiceAdapter(getContext(), citizenApplicationList);
        recyclerApplyForServiceList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerApplyForServiceList.setLayoutManager(layoutManager);
        recyclerApplyForServiceList.setItemAnimator(new DefaultItemAnimator());
        recyclerApplyForServiceList.setAdapter(applyForServiceAdapter);
        // Replaces the linear manager set above, so the list shows in two columns.
        recyclerApplyForServiceList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        Map<String,String> updateTableFieldList, conditionFieldList;
        updateTableFieldList = new HashMap<>();
        conditionFieldList = new HashMap<>();

        // Reads the cached service row. The empty map passed here is the same map the online reply
        // later fills with the columns to update, while conditionFieldList then gets the row id.
        List<UserModel> userModelList= db.getServiceDetail(updateTableFieldList);

        // With no state at all there is nothing to ask for, so the else branch sends the user to
        // choose a default state.
        if(Utility.isNotEmpty(finalState)) {
            if (ConnectivityReceiver.isConnected()) {
                final ProgressDialog pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Fetching Services...");
                pDialog.setCancelable(false);
                // The reply is JSON with authStatus and serviceJosn keys; serviceJosn holds the
                // services array as a string, which is both cached and parsed.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, (new AuthPreferences(getActivity()).getBaseUrl())+"getServiceJson",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String result) {
                                // A null reply is handled like a failed login and ends the
                                // session, while an empty one only means no services for the
                                // state.
                                if(Utility.isNotNull(result)) {
                                    if(Utility.isNotEmpty(result)){
                                        try {
                                            JSONObject serviceData = new JSONObject(result);
                                            // Any authStatus other than success also ends the
                                            // session through updateUser. A missing key makes get
                                            // throw, and the catch below then hides the dialog and
                                            // leaves the list as it was.
                                            if(serviceData.get("authStatus") != null && serviceData.get("authStatus").toString().trim().equalsIgnoreCase("success"))
                                            {
                                                // The cache is only updated when a row already
                                                // exists. With none, the fetched JSON is shown but
                                                // not stored, so an offline launch later has nothing
                                                // to list.
                                                if(userModelList!=null && userModelList.size()>0)
                                                {
                                                    UserModel model = userModelList.get(0);
                                                    final Date date = new Date();
                                                    // The first cached row is the one updated, matched
                                                    // by its id, and the same Date string goes into all
                                                    // three date columns.
                                                    conditionFieldList.put("id", String.valueOf(model.getId()));
                                                    updateTableFieldList.put("service_json", serviceData.get("serviceJosn").toString());
                                                    updateTableFieldList.put("pulled_date", date.toString());
                                                    updateTableFieldList.put("updated_on", date.toString());
                                                    updateTableFieldList.put("prod_date", date.toString());
                                                    // Calling db function to update db.
                                                    db.updateServiceDetail(updateTableFieldList, conditionFieldList);
                                                    Toast.makeText(getContext(), "Service List has been updated.", Toast.LENGTH_SHORT).show();
                                                }
                                                // Cleared before parsing, since
                                                // prepareChapterListData only appends; a second load
                                                // would otherwise show every service twice.
                                                citizenApplicationList.clear();
                                                prepareChapterListData(serviceData.get("serviceJosn").toString());
                                                pDialog.hide();
                                            }
                                            else {
                                                pDialog.hide();
                                                updateUser();
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            pDialog.hide();
                                        }
                                    }else{
                                        if (getContext() != null) {
                                            Toast.makeText(getContext(), "No Services has been configured for the selected state", Toast.LENGTH_SHORT).show();
                                        }
                                        pDialog.hide();
                                    }
                                }else{
                                    pDialog.hide();
                                    updateUser();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A screen left before the reply has no context to show the toast on.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), "Failed! Data not received, Either Server is Down or Request timed out", Toast.LENGTH_SHORT).show();
                                }
                                pDialog.hide();
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("states", finalState);
                        params.put("dept", new AuthPreferences(getActivity()).getInstanceDept());
                        params.put("instance_state", new AuthPreferences(getActivity()).getInstanceState());
                        params.put("device_token", shref.getString("device_token",null));
                        params.put("user_token", shref.getString("user_token", null));
                        params.put("user",shref.getString("user",null));
                        return params;
                    }
                };

                // Ten-second timeout with one retry. With a backoff multiplier of 1.0, Volley
                // grows the retry's timeout by 10000 × 1.0 to 20000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                // Adding the request to volley singleton class.
                MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
            }
            else {
                // Offline path: the list is rebuilt from the service_json cached by an earlier
                // online load, if there is one.
                citizenApplicationList.clear();
                if(userModelList!=null&&userModelList.size()>0 && Utility.isNotEmpty(userModelList.get(0).getServiceJson()))
                {
                    prepareChapterListData(userModelList.get(0).getServiceJson());
                    Toast.makeText(getContext(), "You are presently offline. Data has not been synchornized. ", Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(getContext(), "You are presently offline. No data found.", Toast.LENGTH_SHORT).show();
                progressLoader.dialogDissmiss();
                checkConnection();
            }
        }else{
            // Finishing the activity after starting the state picker keeps Back from returning to
            // a screen with no state.
            Toast.makeText(getContext(), "Please set the Default State", Toast.LENGTH_SHORT).show();
            Intent setDefaultState = new Intent(getContext(), SetDefaultState.class);
            setDefaultState.putExtra("change_state","yes");
            startActivity(setDefaultState);
            getActivity().finish();
        }

        // Filtering runs after every edit, on the full text of the box.
        editTextSearch_Service.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // Cached banner images are shown first. Otherwise they are fetched; the callback shows
        // them by URL and BannerDownloadTask stores them for later launches.
        ArrayList<ImageList> imgList = db.getImagList();
        if (imgList != null && imgList.size() > 0) {
            imageViewFromDB(view, imgList);
        }else {
            // A separate queue used only for the banner request that getImageJson adds.
            queue = Volley.newRequestQueue(getContext());
            getImageJson(view);
            // getImageJson returns before its reply arrives, so this re-read only finds rows that
            // are already in the database at this moment. The reply itself shows the banner
            // through imageView.
            ArrayList<ImageList> storedImgList = db.getImagList();
            if(storedImgList != null && storedImgList.size() > 0){
                imageViewFromDB(view, storedImgList);
            }
        }
    }

    /**
     * Requests the banner list with a GET and, on a reply, builds ImageList entries and URLs,
     * starts their download for the cache and shows them in the pager. The returned list is filled
     * later, inside the callback. Without a connection no request is made.
     */
    private ArrayList<ImageList> getImageJson(final View view) {
        final ArrayList<ImageList> imageList = new ArrayList<>();
        String url = new AuthPreferences(getActivity()).getBaseUrl()+"getBannerImage";

        if (ConnectivityReceiver.isConnected()) {

            StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The reply holds a "data" array whose objects carry imageName and
                            // imagePath. Each full URL is the base URL followed by imagePath.
                            if (Utility.isNotNull(response) && Utility.isNotEmpty(response)) {
                                // response
                                Log.d("URl Response", response);

                                JSONObject jsonRootObject = null;
                                try {
                                    jsonRootObject = new JSONObject(response);
                                    JSONArray dataArray = jsonRootObject.getJSONArray("data");
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        ImageList model = new ImageList();
                                        JSONObject dataobj = dataArray.getJSONObject(i);
                                        model.setName(dataobj.getString("imageName"));
                                        model.setImgURL(new AuthPreferences(getActivity()).getBaseUrl()+dataobj.getString("imagePath"));

                                        // imgUrlList is a field, so each reply's URLs are appended
                                        // to what it already holds, and imageView receives that
                                        // whole list.
                                        imgUrlList.add(new AuthPreferences(getActivity()).getBaseUrl()+dataobj.getString("imagePath"));
                                        imageList.add(model);
                                    }
                                    Log.d("ResponseImage", String.valueOf(imgUrlList));

                                    // The download runs off the main thread. The pager is fed the
                                    // URLs directly, so it does not wait for the download.
                                    new BannerDownloadTask().execute(imageList);
                                    imageView(view, imgUrlList);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d("Response", response);
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("Error.Response", error.toString());
                        }

                    }
            );
            queue.add(postRequest);
        }

        return imageList;
    }

    /**
     * Binds the URL list to the pager and indicator and starts automatic sliding. It runs in the
     * Volley callback, on the main thread, which is where the Handler below is created.
     */
    private void imageView(View view, ArrayList<String> imgUrlList) {

        Log.d("ResponseImage", String.valueOf(this.imgUrlList));
        mPager = view.findViewById(R.id.pager);

        // Pass results to ViewPagerAdapter Class
        MyAdapter imagePagerAdapter = new MyAdapter(getContext(), imgUrlList);

        // Binds the Adapter to the ViewPager
        mPager.setAdapter(imagePagerAdapter);
        //view pager indicator
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);

        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Wraps after the last page. With three URLs the pager goes to 0, 1, 2, then
                // currentPage reaches 3, is reset to 0, and the cycle repeats.
                if (currentPage == imgUrlList.size()) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        Timer swipeTimer = new Timer();
        // Timer threads may not touch views, so each tick posts Update to the main-thread Handler.
        // The first slide comes after 5000 ms and then every 5000 ms.
        swipeTimer.schedule(new TimerTask()
    {
        @Override
        public void run () {
            handler.post(Update);
        }
    }, 5000, 5000);
    }

    /**
     * Async task to download images and store them in the database.
     */
    private class BannerDownloadTask extends AsyncTask<ArrayList<ImageList>, Void, ArrayList<Bitmap>> {

        /**
         * Stores image names so that we can save image byte format in database with their corresponding names.
         */
        ArrayList<String> imgName = new ArrayList<>();

        /**
         * Downloads each image in turn on a background thread, reading only params[0]. imgName is
         * filled in the same order, so index i of the returned bitmaps and of imgName refer to the
         * same image.
         */
        @Override
        protected ArrayList<Bitmap> doInBackground(ArrayList<ImageList>... params) {

            /**
             * Stores decoded bitmap for later conversion into bytes.
             */
            ArrayList<Bitmap> bitmapArrayList = new ArrayList<>();

            for(ImageList model : params[0]){
                bitmapArrayList.add(downloadImage(model.getImgURL()));
                imgName.add(model.getName());
            }
            return bitmapArrayList;

        }

        // Stores the bitmaps returned by doInBackground in the database
        @Override
        protected void onPostExecute(ArrayList<Bitmap> result) {
            // count walks imgName in step with result. A failed download still takes a slot, which
            // keeps names and bitmaps aligned.
            int count = 0;
            for (Bitmap bitmap : result){
                byte[] bytearray = null;
                // A failed download yields a null bitmap, which is stored with null bytes rather
                // than skipped.
                if(bitmap != null) {
                    bytearray = BitmapUtility.getBytes(bitmap);
                }


                // Function to add image into database.
                db.addEntry(imgName.get(count), bytearray);

                count++;
            }

        }

        // Creates Bitmap from InputStream and returns it
        private Bitmap downloadImage(String url) {

            Bitmap bitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes the image at full resolution.
            options.inSampleSize = 1;

            try {
                InputStream stream = getHttpConnection(url);

                bitmap = BitmapFactory.decodeStream(stream, null, options);
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Only a 200 reply yields a stream. Any other status code, or an exception while
         * connecting (including a connection that is not HTTP, which fails the cast), returns
         * null. The caller closes the stream.
         */
        private InputStream getHttpConnection(String urlString) throws IOException {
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
     * Ends the session: clears the stored user, opens the login screen and finishes the host
     * activity so Back cannot return here.
     */
    public void updateUser() {
        DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
        databaseHandler.resetUser();
        Toast.makeText(getContext(), "Session has been expired.Please re-login.", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(getContext(), UserLogin.class);
        startActivity(intent);
        getActivity().finish();
        // Zero animation ids make the switch to the login screen instant.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * filter the services from the service list.
     * @param text
     */
    private void filter(String text) {
        // Each ;-separated term narrows the result of the term before it. A service stays only if
        // every term appears, case-insensitively, in its name, description or state name. For
        // "birth;north", the services matching "birth" are kept, then only those that also match
        // "north". Empty text splits into one empty term, which every string contains, so all
        // services show again; split drops trailing empty terms.
        final String[] filterTextArray = text.split(";");
        ArrayList<CitizenApplicationModel> filteredNames = new ArrayList<>();
        ArrayList<CitizenApplicationModel> tempList = new ArrayList<>();
        filteredNames.addAll(citizenApplicationList);

        for (int i = 0; i < filterTextArray.length; i++) {
            // tempList holds the survivors of the previous term, so filteredNames can be refilled
            // from it.
            tempList.clear();
            tempList.addAll(filteredNames);
            filteredNames.clear();
            for (CitizenApplicationModel s : tempList) {
                if (s.getSerciveName().toLowerCase().contains(filterTextArray[i].toLowerCase())
                        || s.getServiceDesc().toLowerCase().contains(filterTextArray[i].toLowerCase())
                        || s.getStateName().toLowerCase().contains(filterTextArray[i].toLowerCase()))
                    filteredNames.add(s);
            }
        }

        // citizenApplicationList is never trimmed, so deleting search text brings hidden services
        // back.
        applyForServiceAdapter.filterList(filteredNames);
    }

    /**
     * Parses the services array and appends a model for each kept entry; callers clear the list
     * first. Each element is re-parsed from its string form. Null or empty input leaves the list
     * untouched, and a JSON error is logged with whatever was added so far kept.
     */
    private void prepareChapterListData(String result) {
        JSONArray serviceArray;
        if(Utility.isNotEmpty(result)) {
            try {
                serviceArray = new JSONArray(result);
                if(serviceArray.length() > 0)
                {
                    for (int i = 0; i < serviceArray.length(); i++) {
                        JSONObject serviceObject = new JSONObject(serviceArray.get(i).toString());
                        // Entries whose stateCode equals defaultState, or is "99", are skipped.
                        // With defaultState "10", codes "10" and "99" are dropped and "12" is
                        // kept. The test uses defaultState, not finalState.
                        if (!defaultState.equals(serviceObject.get("stateCode").toString()) && !serviceObject.get("stateCode").toString().equals("99")) {
                            CitizenApplicationModel citizenApplicationModel = new CitizenApplicationModel();
                            citizenApplicationModel.setSerciveName(serviceObject.get("label").toString());
                            citizenApplicationModel.setServiceDesc(serviceObject.get("serviceDesc").toString());
                            citizenApplicationModel.setStateName(serviceObject.get("stateName").toString());
                            // serviceId arrives as text, so "42" becomes 42; non-numeric text
                            // throws NumberFormatException rather than JSONException.
                            citizenApplicationModel.setServiceId(Integer.parseInt(serviceObject.get("serviceId").toString()));
                            citizenApplicationModel.setStateCode(serviceObject.get("stateCode").toString());
                            citizenApplicationModel.setDeptName(serviceObject.get("deptName").toString());
                            citizenApplicationModel.setServiceIconUrl(serviceObject.get("serviceIconUrl").toString());
                            citizenApplicationModel.setPreDefinedTemplateFlag(serviceObject.get("preDefinedTemplateFlag").toString());
                            citizenApplicationModel.setPreDefinedTemplate(serviceObject.get("preDefinedTemplate").toString());
                            citizenApplicationModel.setMultipleStateFlag(false);
                            // Every model carries the raw selectedState. A comma, as in "12,14",
                            // marks it as a multiple-state request.
                            citizenApplicationModel.setFilterState(selectedState);
                            if (Utility.isNotEmpty(selectedState) && selectedState.contains(",")) {
                                citizenApplicationModel.setMultipleStateFlag(true);
                            }
                            citizenApplicationList.add(citizenApplicationModel);
                        }
                    }
                    // Sorted by service name ignoring case, so "birth" comes before "Caste"
                    // although uppercase letters sort first in a plain compare.
                    Collections.sort(citizenApplicationList, new Comparator<CitizenApplicationModel>() {
                        public int compare(CitizenApplicationModel item1, CitizenApplicationModel item2) {
                            return item1.getSerciveName().compareToIgnoreCase(item2.getSerciveName());
                        }
                    });
                } else {
                    // Shown when the array has no entries at all, not when every entry was
                    // filtered out.
                    Toast.makeText(getContext(), "No Services has been configured for the selected state", Toast.LENGTH_SHORT).show();
                }
                // Called even for an empty array, so a list cleared by the caller shows as empty.
                applyForServiceAdapter.notifyDataSetChanged();
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }

    private void checkConnection() {
        ConnectivityReceiver.isConnected();
    }

    /**
     * Acts only when offline, showing a long Snackbar with red text at size 20 (sp) on the
     * coordinator layout.
     */
    private void showSnack(boolean isConnected) {
        String message;
        if (!isConnected) {
            message = "You are presently offline";
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayoutApplyService, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.RED);
            textView.setTextSize(20);
            snackbar.show();
        }
    }

    /**
     * Same slider as imageView, but the adapter reads the images stored in the database and
     * wrapping uses imgList's size.
     */
    private void imageViewFromDB(View view, final ArrayList<ImageList> imgList) {

        Log.d("ResponseImage", String.valueOf(imgUrlList));
        mPager = view.findViewById(R.id.pager);

        // Pass results to ViewPagerAdapter Class
        MyAdapterFromDb imagePagerAdapter = new MyAdapterFromDb(getContext(), imgList);

        // Binds the Adapter to the ViewPager
        mPager.setAdapter(imagePagerAdapter);
        //view pager indicator
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        indicator.setViewPager(mPager);

        // Auto start of viewpager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // With two stored images the pager shows 0, 1, then wraps back to 0.
                if (currentPage == imgList.size()) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        // onPause cancels the timer for good, so a view made again on this fragment needs a new one.
        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask()
    {
        @Override
        public void run () {
            handler.post(Update);
        }
    }, 5000, 5000);
    }

    /**
     * Resets the slide position, so the next slider starts on the first page. Cancelling only
     * stops the field timer; a Timer cannot be restarted.
     */
    @Override
    public void onPause() {
        super.onPause();
        currentPage = 0;
        swipeTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Registration happens only once, in onCreate, so a later onStop finds the receiver already
     * removed. unregisterReceiver then throws IllegalArgumentException, which the empty catch
     * absorbs.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            getContext().unregisterReceiver(connectivityReceiver);
        }
        catch (Exception ex){

        }
    }
}
