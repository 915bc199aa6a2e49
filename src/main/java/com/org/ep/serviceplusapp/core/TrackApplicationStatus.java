/*
 * Shows the tracking result for one application that the starting screen passes in as the
 * "responseJson" extra. onCreate parses that JSON into the header fields, colours the status by
 * its flag, and, when a nested "trackJson" is present, turns its list of actions into
 * UserApplicationTrack rows for a RecyclerView inside the status card. A progress dialog is shown
 * while this runs and dismissed at the end; the back image and the up button both leave the screen
 * through onBackPressed.
 */
package com.org.ep.serviceplusapp.core;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.adapter.TrackApplicationAdaptor;
import com.org.ep.serviceplusapp.model.UserApplicationTrack;
import com.org.ep.serviceplusapp.utils.ProgressLoader;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackApplicationStatus extends AppCompatActivity {
    private ImageView im_back;
    private LinearLayoutManager linearLayoutManagert;
    private RecyclerView trasckRecyclerView;
    private TrackApplicationAdaptor trackApplicationAdaptor;
    /**
     * Filled only in onCreate from the parsed actions; the adapter is created after the parsing,
     * so it receives every row added.
     */
    private ArrayList<UserApplicationTrack> userApplicationTrackArrayList =new ArrayList<>();
    private ProgressLoader progressLoader;
    private CardView cd_trackstatus;
    TextView applRefNo,serviceName,applicantName,dueDate,applStatus,textCards ;
    WebView trackWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_application_status);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Bundle bundle = getIntent().getExtras();
        progressLoader =new ProgressLoader();
        ProgressLoader.showProgressDialog(TrackApplicationStatus.this);

        applRefNo = findViewById(R.id.track_appl_ref_no);
        cd_trackstatus = findViewById(R.id.cd_trackstatus);
        im_back = findViewById(R.id.im_back);
        trasckRecyclerView = findViewById(R.id.taskstatusrecyclerview);
        serviceName = findViewById(R.id.track_service_name);
        applicantName = findViewById(R.id.trak_applicant_name);
        dueDate = findViewById(R.id.track_due_date);
        applStatus = findViewById(R.id.track_appl_curr_status);
        textCards=findViewById(R.id.text_cards);
        trackWebView = findViewById(R.id.track_webview);

        linearLayoutManagert = new LinearLayoutManager(getApplicationContext());
        trasckRecyclerView.setLayoutManager(linearLayoutManagert);
        trackWebView.getSettings().setJavaScriptEnabled(true);
        // Hidden by default and made visible only when action history is found below.
        cd_trackstatus.setVisibility(View.GONE);

        // The extra must be present: a missing key makes get return null, and toString then fails
        // before the try block is reached.
        String  responseJson =bundle.get("responseJson").toString();

        try {
            JSONObject trackJsonObject = new JSONObject(responseJson);
            textCards.setTextColor(Color.WHITE);
            applRefNo.setText(trackJsonObject.get("applRefNo").toString());

            serviceName.setText(trackJsonObject.get("serviceName").toString());
            applicantName.setText(trackJsonObject.get("applicantName").toString());
            dueDate.setText(trackJsonObject.get("dueDate").toString());
            applStatus.setText(trackJsonObject.get("applStatus").toString());
            applStatus.setTextColor(Color.BLACK);

          // Flag D shows green, F, W or P yellow, R red, compared without regard to case; any
          // other flag gets grey with white text, replacing the black set above.
          if(trackJsonObject.get("applStatusFlag").toString().equalsIgnoreCase("D")){
              applStatus.setBackgroundColor(Color.GREEN);
          }
          else if(trackJsonObject.get("applStatusFlag").toString().equalsIgnoreCase("F") ||
                  trackJsonObject.get("applStatusFlag").toString().equalsIgnoreCase("W") ||
                  trackJsonObject.get("applStatusFlag").toString().equalsIgnoreCase("P") ){

              applStatus.setBackgroundColor(Color.YELLOW);
          }
          else if(trackJsonObject.get("applStatusFlag").toString().equalsIgnoreCase("R")){
              applStatus.setBackgroundColor(Color.RED);
          }else {
              applStatus.setBackgroundColor(Color.GRAY);
              applStatus.setTextColor(Color.WHITE);
          }
          // JSONObject.get throws JSONException when the key is absent, which lands in the catch;
          // isNull then separates an explicit JSON null, which keeps the card hidden.
          if(trackJsonObject.get("trackJson")!= null) {
                if (!trackJsonObject.isNull("trackJson")) {
                    // Each level is re-parsed from its string form, in turn trackJson, then
                    // Track_Application_Details, then its Actions_taken array, so it works whether
                    // the value arrived as text or as a nested object.
                    JSONObject jsonResponseObject = new JSONObject(trackJsonObject.get("trackJson").toString());
                    JSONObject jsonTrackAppliationDetails = new JSONObject(jsonResponseObject.get("Track_Application_Details").toString());
                    JSONArray jsonArray = new JSONArray(jsonTrackAppliationDetails.get("Actions_taken").toString());

                    cd_trackstatus.setVisibility(View.VISIBLE);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each action becomes one row; the empty-string concatenation turns any
                        // value, including JSON null, into text.
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        UserApplicationTrack userApplicationTrack = new UserApplicationTrack();
                        userApplicationTrack.setTask_name("" + jsonObject.get("task_name"));
                        userApplicationTrack.setApplicant_status("" + jsonObject.get("applicant_status"));
                        // A remark that Utility.isNotEmpty rejects is stored as "NA", so the row
                        // does not show an empty remark.
                        if (Utility.isNotEmpty(jsonObject.get("task_remarks").toString())) {
                            userApplicationTrack.setTask_remarks("" + jsonObject.get("task_remarks"));
                        } else {
                            userApplicationTrack.setTask_remarks("NA");
                        }
                        userApplicationTrackArrayList.add(userApplicationTrack);
                    }


                }else{
                    cd_trackstatus.setVisibility(View.GONE);
                }

            }

        } catch (JSONException e) {
            // On bad or missing JSON the rows parsed so far are kept, the dialog is closed, and
            // the screen still gets its adapter below.
            ProgressLoader.dialogDissmiss();
            e.printStackTrace();
        }
        trackApplicationAdaptor = new TrackApplicationAdaptor(TrackApplicationStatus.this, userApplicationTrackArrayList);
        trasckRecyclerView.setAdapter(trackApplicationAdaptor);
        im_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackApplicationStatus.this.onBackPressed();
            }
        });

        // Closes the loading dialog opened at the start of onCreate once the list is bound.
        ProgressLoader.dialogDissmiss();

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for all items, marking the event handled whether or not it was the up
        // button.
        return true;
    }
}
