/*
 * Login screen that loads the list of service instances, lets the user pick one, and signs in
 * against that instance's server with a login ID and a password or an OTP. On start it looks in
 * the local database for a user flagged as logged in, and when device and user tokens are also
 * stored it hands over to OfflineLogin. Otherwise it listens for connectivity and fetches the
 * instance list once the device is online. The reply fills instanceList, stateURLMap and
 * stateListWithUrl, and choosing an instance copies its settings into AuthPreferences, where the
 * OTP request and the sign-in read the base URL. A successful validateUser reply rewrites the
 * local role and menu tables, stores tokens and user details, clears the OTP throttle keys and
 * moves on to GeneratePin.
 */
package com.org.ep.serviceplusapp.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.InstanceModel;
import com.org.ep.serviceplusapp.model.UserModel;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.GooglePlayStoreAppVersionNameLoader;
import com.org.ep.serviceplusapp.utils.Utility;
import com.org.ep.serviceplusapp.utils.WSCallerVersionListener;

import java.security.SecureRandom;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin extends AppCompatActivity implements WSCallerVersionListener {
    EditText userName;
    EditText password;
    Button signIn;
    Button otpBtn;
    CheckBox showPwd;
    TextView msg;
    TextView qr_code_scanning;
    SharedPreferences sharedPreferences;
    TextView default_login_note;
    TextView btSignUp;
    TextView tvForgetpassword;
    private Spinner stateSelection;
    /**
     * Maps each instance alias to its URL, with the placeholder entry mapped to "0". It holds the
     * same pairs as stateURLMap and is rebuilt with it by callWebServicesforSPInstance.
     */
    HashMap<String, String> stateList = new HashMap<String, String>();
    /**
     * Alias-to-URL lookup read whenever a base URL is stored for the selected spinner item: in
     * sign-in, sign-up, instance selection and the redirect URL saved after login.
     */
    HashMap<String, String> stateURLMap = new HashMap<String, String>();
    /**
     * Spinner items in display order. Index 0 is the placeholder and index i+1 is the alias of the
     * i-th instance in the reply, so a spinner position indexes straight into this list when the
     * instance name is stored.
     */
    ArrayList<String> stateListWithUrl = new ArrayList<String>();
    ProgressDialog pDialog;
    private CoordinatorLayout coordinatorLayout;
    private DatabaseHandler db;
    /**
     * Filter passed to db.getUser. viewInitialize sets logged_flag to "1" so that only users
     * marked as logged in are asked for.
     */
    Map<String,String> fieldList = new HashMap<String,String>();
    SwipeRefreshLayout pullToRefresh;
    /**
     * One InstanceModel per instance of the last reply. It is searched by alias, trimmed and
     * case-insensitive, on selection and on sign-in.
     */
    List<InstanceModel> instanceList = new ArrayList<InstanceModel>();
    /**
     * Raw all_state JSON from the instance reply, null until a reply carrying that key arrives. It
     * is saved into the user and service detail records for citizen and DEO roles.
     */
    String stateJson;
    int color;
    /**
     * Last status text, shared by the listeners and by showSnack, which overwrites it.
     */
    String message = "";
    /**
     * Created only when no logged-in user is found. onResume registers it again and onStop
     * unregisters it.
     */
    ConnectivityReceiver connectivityReceiver;

    /**
     * update_forceful value from the instance reply. showUpdateDialog treats exactly "Y" as a
     * forced update.
     */
    String updateForceful = null;
    Integer roleId = 0;
    /**
     * 0 while offline or before any check, 1 once the instance list has been requested for the
     * current online spell. showSnack uses it so that reconnecting triggers one fetch and repeated
     * connected checks trigger none.
     */
    int netConnection = 0;
    /**
     * Set when showUpdateDialog sees a forced update and never cleared here, so every later Cancel
     * tap also finishes the activity.
     */
    boolean isForceUpdate = false;
    boolean updateAvailable = false;
    /**
     * Counted OTP sends for the login ID in the field. It is reloaded from AuthPreferences on each
     * OTP tap and raised by one when the 15-second resend countdown ends.
     */
    int otpSendCount = 0;
    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_MULTIPLE_REQUEST = 200;
    private static final int PERMISSIONS_SINGLE_REQUEST = 600;
    private static final int PERMISSIONS_CAMERA_REQUEST = 700;
    /**
     * Only incremented, never reset, so over the activity's life one failed fetch is retried and
     * every later failure goes straight to the error toast.
     */
    int count = 0; // used for count retry of callWebServicesforSPInstance method

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("User activity", "User activity");
        // Private preferences file named serviceplusapp. The sign-in success path removes the OTP
        // count and time keys from it directly.
        sharedPreferences = getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Created before viewInitialize, which queries it at once for a logged-in user.
        db = new DatabaseHandler(getApplicationContext());
        //no action bar

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The title feature and fullscreen flags are set before setContentView, since Android
        // accepts requestWindowFeature only before content is added. viewInitialize then needs the
        // inflated layout for every findViewById.
        setContentView(R.layout.activity_user_login);
        viewInitialize();

    }

    /**
     * Wires the whole screen: it chooses between the offline hand-off and an online start, binds
     * the views and registers every listener. It runs once from onCreate. The listeners read
     * shared fields such as instanceList and the stored base URL when a button is tapped, not when
     * it is bound.
     */
    public void viewInitialize() {
        // Created first because showSnack may start callWebServicesforSPInstance below, and that
        // method shows this dialog.
        pDialog = new ProgressDialog(this);
        fieldList.put("logged_flag", "1");

        List<UserModel> userList = db.getUser(fieldList);
        // A stored logged-in user leads to OfflineLogin only when both tokens are saved; otherwise
        // a toast asks for a fresh login. finish() does not return, so the view setup below still
        // runs in both cases.
        if (userList!=null && userList.size() > 0) {
            if (Utility.isNotEmpty(sharedPreferences.getString("device_token", null)) && Utility.isNotEmpty(sharedPreferences.getString("user_token", null))) {
                UserModel user = userList.get(0);
                Intent intent = new Intent(UserLogin.this, OfflineLogin.class);
                intent.putExtra("user", user.getUserName());
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "Unable to recognize the device, Please Login again to proceed further", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Only this branch creates and registers the receiver, and its connected check starts
            // the instance fetch through showSnack. The fetch answers asynchronously, so
            // stateSelection, bound a few lines below, is already set when the reply fills the
            // spinner.
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
            showSnack(ConnectivityReceiver.isConnected());
        }

        stateSelection = findViewById(R.id.spinner_state_selection);
        default_login_note=findViewById(R.id.default_login_note);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        userName = findViewById(R.id.input_email);
        password = findViewById(R.id.input_password);

        signIn = findViewById(R.id.ripple_layout_1);
        showPwd = findViewById(R.id.cbShowPwd);

        msg = findViewById(R.id.msg);
        qr_code_scanning = findViewById(R.id.qr_code_scanning);
        tvForgetpassword = findViewById(R.id.tv_forgetpassword);
        btSignUp = findViewById(R.id.bt_signUp);

        pullToRefresh = findViewById(R.id.pullToRefresh);
        pullToRefresh.setColorSchemeResources(R.color.colorPrimary);

        default_login_note.setText("A multi-tenant application used by various states and departments.");
        otpBtn = findViewById(R.id.otp_btn);
        // Stays hidden until an instance whose login settings mention OTP is selected.
        otpBtn.setVisibility(View.GONE);

        final TextInputLayout passwordInputLayout = findViewById(R.id.input_layout_password);
        final TextInputLayout userNameInputLayout = findViewById(R.id.input_layout_email);
        userNameInputLayout.setHint("Login ID");
        passwordInputLayout.setHint("Password");
        final TextView tvHint = findViewById(R.id.tvText);
        // Toggles the helper text under the login ID field. The spinner listener below sets that
        // text for each instance.
        userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tvHint.setVisibility(View.VISIBLE);
                } else {
                    tvHint.setVisibility(View.INVISIBLE);
                }
            }
        });



        // Checked shows the password as plain text; unchecked masks it again.
        showPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        // Pulling down reloads the instance list. The pull spinner is stopped at once because the
        // fetch shows its own progress dialog.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            int Refreshcounter = 1;
            @Override
            public void onRefresh() {
                Refreshcounter++;
                callWebServicesforSPInstance();
                pullToRefresh.setRefreshing(false);
            }
        });

        // On Android M and later, asks for all six runtime permissions at start-up. The results
        // arrive in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkPermission();

        // OTP throttle. After three counted sends for a login ID, further requests are refused
        // until 60 whole minutes have passed since the stored send time.
        otpBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                try {
                     // An empty login ID only marks the field: no count is read and nothing is
                     // sent.
                     if (userName.getText().toString().trim().equals("")) {
                        userName.setError("This field is required.");
                    } else {
                            Date now = new Date();
                            final Timestamp currentTimestamp = new java.sql.Timestamp(now.getTime());

                            // The same pattern reads back the stored send time, which is saved
                            // from a java.sql.Timestamp string.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            long diff = 0;
                            // Loads the stored count for this login ID, taking a missing count as
                            // 0.
                            otpSendCount = (new AuthPreferences(UserLogin.this).getLoginOTPCount(userName.getText().toString().trim()) != null && new AuthPreferences(UserLogin.this).getLoginOTPCount(userName.getText().toString().trim()) != "" ? Integer.valueOf(new AuthPreferences(UserLogin.this).getLoginOTPCount(userName.getText().toString().trim())) : 0);
                            String getFirstOTPTime = (new AuthPreferences(UserLogin.this).getLoginOTPTime(userName.getText().toString().trim()) != null ? new AuthPreferences(UserLogin.this).getLoginOTPTime(userName.getText().toString().trim()) : "");
                            // diff is the number of whole minutes since the stored send time,
                            // truncated by integer division: 59 min 59 s gives 59 and 60 min gives
                            // 60. With no stored time diff stays 0.
                            if (getFirstOTPTime != null && getFirstOTPTime != "") {
                                Date lastOtpTime = format.parse(getFirstOTPTime);
                                diff = now.getTime() - lastOtpTime.getTime();
                                diff = diff / (60 * 1000);
                            }
                            // From 60 whole minutes on, the count is reset, which is when the
                            // block timer below runs out.
                            if (otpSendCount == 3 && diff >= 60)
                                otpSendCount = 0;
                            // Below 3 a request is sent. At 3 or more the else branch starts the
                            // block countdown instead.
                            if (otpSendCount < 3) {
                                final String userNameString = userName.getText().toString().trim();
                                String deptName = stateSelection.getSelectedItem().toString();
                                String strforGenerateSessionID = deptName + userNameString;
                                // The session id is the selected item's text followed by the
                                // trimmed login ID, with all whitespace removed, so "My Dept" and
                                // "user 1" give "MyDeptuser1". It is saved in AuthPreferences
                                // because the sign-in request sends the stored value as
                                // otpGenerationSessionId.
                                String OTPGenerationSessionID = strforGenerateSessionID.replaceAll("\\s+", "");
                                new AuthPreferences(UserLogin.this).setOTPGenerationSessionID(OTPGenerationSessionID);
                                // The session id is saved even when offline, but an offline tap
                                // neither sends nor counts.
                                if (ConnectivityReceiver.isConnected()) {
                                    // Posts to generateLoginOTP under the stored base URL, which
                                    // the spinner listener set for the chosen instance.
                                    StringRequest stringRequest = new StringRequest(Request.Method.POST, new AuthPreferences(UserLogin.this).getBaseUrl() + "generateLoginOTP", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {

                                            if (response != null) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(response);
                                                    // A status of success locks the button for a
                                                    // 15-second resend countdown. Any other status shows
                                                    // the server's message, and nothing is counted.
                                                    if (jsonObject.getString("status").equals("success")) {

                                                        // Ticks once a second. The send is counted only in
                                                        // onFinish, so it is recorded 15 seconds after the
                                                        // success reply, with the time captured when the
                                                        // button was tapped.
                                                        new CountDownTimer(15*1000, 1000) {

                                                            public void onTick(long millisUntilFinished) {
                                                                otpBtn.setClickable(false);
                                                                otpBtn.setBackgroundResource(R.color.colorGrey);
                                                                // Converts the remaining time to mm:ss: 14500 ms
                                                                // gives 14 seconds and 0 minutes, shown as "00:14".
                                                                int seconds = (int) (millisUntilFinished / 1000);
                                                                int minutes = seconds / 60;
                                                                seconds = seconds % 60;
                                                                otpBtn.setText(String.format("%02d", minutes)
                                                                        + ":" + String.format("%02d", seconds));
                                                            }

                                                            public void onFinish() {
                                                                // Stores the new count and the tap-time timestamp
                                                                // under the login ID that is in the field now, read
                                                                // again at this moment rather than at the tap.
                                                                otpSendCount = otpSendCount + 1;
                                                                new AuthPreferences(UserLogin.this).setLoginOTPCount(userName.getText().toString().trim(), otpSendCount + "");
                                                                new AuthPreferences(UserLogin.this).setLoginOTPTime(userName.getText().toString().trim(), currentTimestamp + "");
                                                                otpBtn.setClickable(true);
                                                                otpBtn.setBackgroundResource(R.color.colorGreen);
                                                                otpBtn.setText(R.string.citizen_resend_otp);

                                                            }

                                                        }.start();
                                                    }
                                                    else {
                                                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                }
                                                } catch (JSONException e) {
                                                    // A reply that is not JSON, or lacks status or
                                                    // message, ends here with the same failure text as a
                                                    // null reply. The send is not counted.
                                                    e.printStackTrace();
                                                    message = "Unable to Login, try later.";
                                                    msg.setText(message);
                                                    msg.setVisibility(View.VISIBLE);
                                                    Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
                                                }
                                            } else {
                                                message = "Unable to Login, try later.";
                                                msg.setText(message);
                                                msg.setVisibility(View.VISIBLE);
                                                Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
                                            }

                                        }

                                    }, new Response.ErrorListener() {
                                        // A network failure or timeout only shows a toast, and the
                                        // send is not counted.
                                        public void onErrorResponse(VolleyError error) {
                                            Utility.toastMessage(getApplicationContext(), "Data not received, Either Server is Down or Request timed out", Color.RED, 15);
                                        }
                                    }) {
                                        // The login ID is sent through Utility.encrypt untrimmed,
                                        // while the session id was built from the trimmed value.
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("userName", Utility.encrypt(userName.getText().toString()));
                                                params.put("otpGenerationSessionId", OTPGenerationSessionID);
                                            return params;
                                        }
                                    };
                                    // 10-second initial timeout with one retry. Volley's
                                    // DefaultRetryPolicy adds timeout × multiplier before the
                                    // retry, so the retry waits up to 20 seconds.
                                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                                    // Queued on the shared MySingleton queue. The listeners above
                                    // run later, on the main thread.
                                    MySingleton.getInstance(UserLogin.this.getApplicationContext()).addToRequestQueue(stringRequest);


                                } else {
                                    Utility.toastMessage(getApplicationContext(), "You are presently offline", Color.RED, 15);
                                }
                            }else{

                                // Reached only when the count is 3 and fewer than 60 whole minutes
                                // have passed. The time was stored together with that count, so it
                                // is present here.
                                Date lastOtpTime = format.parse(new AuthPreferences(UserLogin.this).getLoginOTPTime(userName.getText().toString().trim()));

                                            // Remaining block in minutes. With a stored send 20
                                            // minutes ago, 60 − (20 % 60) = 40, so the countdown
                                            // runs 40 × 60 × 1000 ms and starts near "40:00".
                                            // Partial minutes are dropped, so a send 20 min 50 s
                                            // ago also gives 40.
                                            long lockMinutes = (60 - (((now.getTime() - lastOtpTime.getTime()) / (60 * 1000)) % 60));

                                            new CountDownTimer(lockMinutes * 60 * 1000, 1000) {

                                                public void onTick(long millisUntilFinished) {
                                                    otpBtn.setClickable(false);
                                                    otpBtn.setBackgroundResource(R.color.colorGrey);
                                                    int seconds = (int) (millisUntilFinished / 1000);
                                                    int minutes = seconds / 60;
                                                    seconds = seconds % 60;
                                                    otpBtn.setText(String.format("%02d", minutes)
                                                            + ":" + String.format("%02d", seconds));
                                                }

                                                public void onFinish() {
                                                    // Only the in-memory count is reset; the stored
                                                    // count and time stay. Because partial minutes were
                                                    // dropped, the countdown ends at 60 or more elapsed
                                                    // minutes, so the next tap reads a diff of at least
                                                    // 60 and resets the stored 3 to 0.
                                                    otpSendCount=0;
                                                    otpBtn.setClickable(true);
                                                    otpBtn.setBackgroundResource(R.color.colorGreen);
                                                    otpBtn.setText(R.string.citizen_get_otp_button);

                                                }

                                            }.start();
                                            Toast.makeText(UserLogin.this, "You mobile number has been blocked for 60 minutes.", Toast.LENGTH_LONG).show();


                            }
                    }
                } catch (ParseException e) {
                    // A stored time that the pattern cannot parse ends the tap here, with no
                    // request and no countdown.
                    e.printStackTrace();
                }
            }
        });

        // Sign-in checks the permission, the fields, connectivity and the instance choice in that
        // order, then builds device tokens and posts validateUser. Each branch after the dialog is
        // shown dismisses it, either directly or in the reply and error listeners.
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Below Android M the permissions were granted at install, so the login goes ahead.
                    // Without phone-state permission no request is sent. The snackbar action asks
                    // for that single permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utility.checkPhoneStatePermission(getApplicationContext())) {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please Grant Permissions to Phone State", Snackbar.LENGTH_LONG);
                        snackbar.setAction("ENABLE", new View.OnClickListener() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            public void onClick(View v) {
                                checkDevicePermission();
                            }
                        });
                        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));
                        View sbView = snackbar.getView();
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        sbView.setBackgroundColor(Color.parseColor("#3F51B5"));
                        snackbar.show();
                    } else {
                        // Shown before the field checks, so each failing check below must dismiss
                        // it.
                        pDialog.setMessage("Please wait...");
                        pDialog.show();
                        // Keeps the soft keyboard hidden while the request runs.
                        UserLogin.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        if (!userName.getText().toString().trim().equals("") && !password.getText().toString().equals("")) {
                            if (ConnectivityReceiver.isConnected()) {
                                // Position 0 is the placeholder, so any real instance sits at
                                // position 1 or higher.
                                if (stateSelection.getSelectedItemPosition() > 0) {
                                    // Fresh tokens on every tap: device_token is the ANDROID_ID
                                    // and user_token a new random UUID. validateToken checks them
                                    // before anything is sent.
                                    final Map<String, String> token = generateToke();
                                    boolean status = validateToken(token);
                                    // The base URL and instance name are saved before the token
                                    // check, so they change even when that check fails. The index
                                    // into stateListWithUrl equals the spinner position because
                                    // the spinner shows that same list.
                                    new AuthPreferences(UserLogin.this).setBaseUrl(stateURLMap.get(stateSelection.getSelectedItem().toString()));
                                    new AuthPreferences(UserLogin.this).setInstanceName(stateListWithUrl.get(stateSelection.getSelectedItemPosition()));
                                    // Copies the matching instance's state, department and
                                    // login-mode settings into AuthPreferences. Aliases compare
                                    // trimmed and case-insensitively; with no match, these keep
                                    // their earlier values.
                                    for (InstanceModel im : instanceList) {
                                        if (im.getUrlAlias().trim().equalsIgnoreCase(stateSelection.getSelectedItem().toString().trim())) {
                                            new AuthPreferences(UserLogin.this).setInstanceState(im.getStateId());
                                            new AuthPreferences(UserLogin.this).setInstanceDept(im.getDeptId());
                                            new AuthPreferences(UserLogin.this).setLoginWithMobile(im.getLoginWithMobile());
                                            new AuthPreferences(UserLogin.this).setLoginWithEmail(im.getLoginWithEmail());
                                            new AuthPreferences(UserLogin.this).setLoginMobilePwd(im.getLoginMobilePwd());
                                            new AuthPreferences(UserLogin.this).setLoginEmailPwd(im.getLoginEmailPwd());

                                        }
                                    }
                                    if (status) {
                                        // Posts validateUser to the base URL stored above. The
                                        // reply chooses between the full login setup and an error
                                        // message.
                                        StringRequest stringRequest =
                                                new StringRequest(Request.Method.POST, new AuthPreferences(UserLogin.this).getBaseUrl() + "validateUser",
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                if (response != null) {
                                                                    try {
                                                                        JSONObject jsonObject = new JSONObject(response);
                                                                        // A userStatus of "true", in any case, means the
                                                                        // credentials passed. Any other value shows the
                                                                        // server's message field.
                                                                        String Status = jsonObject.getString("userStatus");
                                                                        String loggedUserName = "";
                                                                        String userSign = "";
                                                                        // JSONObject.get throws JSONException for a missing
                                                                        // key, so a reply without userName or signNo goes to
                                                                        // the catch below and shows the generic failure
                                                                        // text.
                                                                        if (jsonObject.get("userName") != null) {
                                                                            loggedUserName = jsonObject.get("userName").toString();
                                                                        }
                                                                        if (jsonObject.get("signNo") != null) {
                                                                            userSign = jsonObject.getString("signNo");

                                                                        } else {
                                                                            Utility.toastMessage(getApplicationContext(), "Invalid sign no.", Color.RED, 15);
                                                                        }

                                                                        if (Status.equalsIgnoreCase("true")) {

                                                                            String roles = null;
                                                                            boolean isEnabledRole = false;

                                                                            // roleIdList arrives as a JSON array in string form.
                                                                            // Each element is an object whose role_id is parsed
                                                                            // as an int.
                                                                            JSONArray jsonArray = new JSONArray(jsonObject.getString("roleIdList"));

                                                                            // Builds a comma-separated role string, in reply
                                                                            // order, from the codes that
                                                                            // ApplicationConstant.ENABLE_ROLE_FOR_APP gives for
                                                                            // enabled ids; other ids are skipped. For enabled
                                                                            // ids mapping to "A" then "B", roles ends as "A,B".
                                                                            // With none enabled, roles stays null and the login
                                                                            // is refused below.
                                                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                                                JSONObject roleObj = new JSONObject(jsonArray.get(i).toString());
                                                                                if (ApplicationConstant.ENABLE_ROLE_FOR_APP.containsKey(Integer.parseInt(roleObj.get("role_id").toString()))) {
                                                                                    roles = Utility.isNotEmpty(roles) ? roles + "," + ApplicationConstant.ENABLE_ROLE_FOR_APP.get(Integer.parseInt(roleObj.get("role_id").toString())) : ApplicationConstant.ENABLE_ROLE_FOR_APP.get(Integer.parseInt(roleObj.get("role_id").toString()));
                                                                                    isEnabledRole = true;
                                                                                }
                                                                            }

                                                                            //check if user data has any enabled role
                                                                            if (isEnabledRole) {
                                                                                // The database is touched only once at least one
                                                                                // enabled role exists. Role rows of any earlier user
                                                                                // are removed before this user's rows go in, so the
                                                                                // tables hold only the current user's roles.
                                                                                db.insertActivityMasterData();

                                                                                //removing old role entries before storing the current user's roles
                                                                                db.deleteUserRoleEntry();
                                                                                db.deleteRoleIdEntry();


                                                                                // Tracks menu ids already inserted, so each menu is
                                                                                // mapped once, under the first enabled role that
                                                                                // lists it. Role A with menus {1,2} and role B with
                                                                                // {2,3} give rows (A,1), (A,2) and (B,3).
                                                                                List<Integer> excludedMenuId = new ArrayList<Integer>();
                                                                                //allowed role and menus for a role
                                                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                                                    JSONObject roleObj = new JSONObject(jsonArray.get(i).toString());
                                                                                    if (ApplicationConstant.ENABLE_ROLE_FOR_APP.containsKey(Integer.parseInt(roleObj.get("role_id").toString()))) {

                                                                                        //inserting user and roles mapping data
                                                                                        db.insertUserRoleMapping(userSign, Integer.parseInt(roleObj.get("role_id").toString()));

                                                                                        //inserting menu mapping data from ROLE_MENU_MAPPING

                                                                                        Integer[] menus = ApplicationConstant.ROLE_MENU_MAPPING.get(Integer.parseInt(roleObj.get("role_id").toString()));
                                                                                        // menus comes from ROLE_MENU_MAPPING for the same
                                                                                        // role id, and menus.length is read directly.
                                                                                        // ROLE_MENU_MAPPING must therefore hold an entry for
                                                                                        // every id in ENABLE_ROLE_FOR_APP.
                                                                                        for (int j = 0; j < menus.length; j++) {
                                                                                            if (!excludedMenuId.contains(menus[j])) {
                                                                                                excludedMenuId.add(menus[j]);
                                                                                                //for menu and role allow data
                                                                                                db.insertMenuDataMapping(Integer.parseInt(roleObj.get("role_id").toString()), menus[j]);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // The local user row is keyed by signNo, not by the
                                                                                // typed login ID.
                                                                                UserModel userModel = new UserModel();
                                                                                userModel.setUserName(userSign);
                                                                                //for add and save current state for user
                                                                                if (roles != null && (roles.contains("CTZN") || roles.contains("DEO"))) {//this if for citizen and DEO who can change state for add complaint
                                                                                    // The default state comes from the reply's
                                                                                    // citizenState when the stored instance state is
                                                                                    // "99", and otherwise from the instance's own state
                                                                                    // id.
                                                                                    if (new AuthPreferences(UserLogin.this).getInstanceState().equalsIgnoreCase("99")) {
                                                                                        userModel.setDefaultState(jsonObject.get("citizenState").toString());
                                                                                    } else
                                                                                        userModel.setDefaultState(new AuthPreferences(UserLogin.this).getInstanceState());
                                                                                    userModel.setStateJson(stateJson);
                                                                                    userModel.setSelectedState(null);


                                                                                    new AuthPreferences(UserLogin.this).setDefaultState(userModel.getDefaultState());
                                                                                    // getServiceDetail is called with an empty map. When
                                                                                    // it returns a row, the first row is updated in
                                                                                    // place; otherwise a new row is inserted.
                                                                                    Map<String, String> serviceWhereVal = new HashMap<String, String>();
                                                                                    Map<String, String> serviceFieldVal = new HashMap<String, String>();
                                                                                    List<UserModel> serviceDetailList = db.getServiceDetail(serviceWhereVal);
                                                                                    if (serviceDetailList != null && serviceDetailList.size() > 0) {
                                                                                        // updateServiceDetail takes the new column values
                                                                                        // first and the row id second.
                                                                                        serviceWhereVal.put("id", String.valueOf(serviceDetailList.get(0).getId()));
                                                                                        serviceFieldVal.put("default_state", userModel.getDefaultState());
                                                                                        serviceFieldVal.put("state_json", stateJson);
                                                                                        serviceFieldVal.put("selected_state_for_service", null);
                                                                                        db.updateServiceDetail(serviceFieldVal, serviceWhereVal);
                                                                                    } else {
                                                                                        UserModel userModelForService = new UserModel();
                                                                                        userModelForService.setDefaultState(userModel.getDefaultState());
                                                                                        serviceFieldVal.put("state_json", stateJson);
                                                                                        serviceFieldVal.put("selected_state_for_service", null);
                                                                                        userModelForService.setUserName("guest");
                                                                                        db.insertServiceDetail(userModel);
                                                                                    }
                                                                                }
                                                                                // Runs for every login that has an enabled role,
                                                                                // after the service detail step.
                                                                                db.insertUserDetails(userModel);

                                                                                // Stores the same token pair that was sent in the
                                                                                // request, together with the sign, roles, display
                                                                                // name and the instance URL as redirect URL.
                                                                                new AuthPreferences(UserLogin.this).setDeviceToken(token.get("device_token"));
                                                                                new AuthPreferences(UserLogin.this).setUserToken(token.get("user_token"));
                                                                                new AuthPreferences(UserLogin.this).setUserSign(userSign);
                                                                                new AuthPreferences(UserLogin.this).setUserRole(roles);
                                                                                new AuthPreferences(UserLogin.this).setLoggedUserName(loggedUserName);
                                                                                new AuthPreferences(UserLogin.this).setRedirectURL(stateURLMap.get(stateSelection.getSelectedItem().toString()));
                                                                                // GeneratePin is started and this activity finished
                                                                                // before the OTP keys are cleared. finish() only
                                                                                // schedules teardown, so the lines after it still
                                                                                // run.
                                                                                Intent intent = new Intent(UserLogin.this, GeneratePin.class);
                                                                                startActivity(intent);
                                                                                finish();
                                                                                //clear otp count details after successfully login
                                                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                                                editor.remove("loginOTPCount" + userName.getText().toString().trim());
                                                                                editor.remove("loginOTPTime" + userName.getText().toString().trim());
                                                                                editor.commit();
                                                                                pDialog.dismiss();
                                                                            } else {

                                                                                // Reached when the credentials were accepted but
                                                                                // none of the returned roles is one this app
                                                                                // enables.
                                                                                message = "Invalid Username! Authentication Failed.";
                                                                                msg.setText(message);
                                                                                msg.setTextColor(Color.RED);
                                                                                msg.setVisibility(View.VISIBLE);
                                                                                Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
                                                                                pDialog.dismiss();
                                                                            }
                                                                        } else {
                                                                            message = jsonObject.getString("message");
                                                                            msg.setText(message);
                                                                            msg.setTextColor(Color.RED);
                                                                            msg.setVisibility(View.VISIBLE);
                                                                            Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
                                                                            pDialog.dismiss();
                                                                        }

                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        // Covers a reply that is not JSON and any missing
                                                                        // key read with get or getString. The form keeps its
                                                                        // values for another try.
                                                                        message = "Unable to Login, try later.";
                                                                        msg.setText(message);
                                                                        msg.setVisibility(View.VISIBLE);
                                                                        Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
                                                                        pDialog.dismiss();
                                                                    }
                                                                } else {
                                                                    message = "Unable to Login, try later.";
                                                                    msg.setText(message);
                                                                    msg.setVisibility(View.VISIBLE);
                                                                    Utility.toastMessage(getApplicationContext(), message, Color.RED, 15);
                                                                    pDialog.dismiss();
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                // Network failure or timeout: the dialog is
                                                                // dismissed, a toast is shown, and the fields keep
                                                                // their values.
                                                                error.printStackTrace();
                                                                pDialog.dismiss();
                                                                Utility.toastMessage(getApplicationContext(), "Data not received, Either Server is Down or Request timed out", Color.RED, 15);
                                                            }
                                                        }
                                                ) {
                                                    // Request body: the encrypted login ID and password,
                                                    // the OTP session id last stored by the OTP button,
                                                    // and the token pair checked above.
                                                    protected Map<String, String> getParams() {
                                                        Map<String, String> params = new HashMap<String, String>();
                                                        params.put("userName", Utility.encrypt(userName.getText().toString()));
                                                        params.put("password", Utility.encrypt(password.getText().toString()));
                                                        params.put("otpGenerationSessionId", new AuthPreferences(UserLogin.this).getOTPGenerationSessionID());
                                                        params.put("device_token", token.get("device_token"));
                                                        params.put("user_token", token.get("user_token"));
                                                        return params;
                                                    }
                                                };
                                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
                                        MySingleton.getInstance(UserLogin.this.getApplicationContext()).addToRequestQueue(stringRequest);
                                    } else {
                                        // The token check failed, for example because ANDROID_ID
                                        // was null or the text "null". checkConnection shows the
                                        // offline snackbar, or refetches the instance list on a
                                        // first connected check after an offline spell.
                                        Utility.toastMessage(getApplicationContext(), "Device Authentication Failed.", Color.RED, 15);
                                        checkConnection();
                                        pDialog.dismiss();

                                    }

                                } else {
                                    // Placeholder still selected. The same connectivity check
                                    // runs, and the dialog is dismissed.
                                    Utility.toastMessage(getApplicationContext(), "Please select Instance", Color.RED, 15);
                                    checkConnection();
                                    pDialog.dismiss();
                                }
                            } else {
                                pDialog.dismiss();
                                Utility.toastMessage(getApplicationContext(), "You are presently offline", Color.RED, 15);
                            }

                        } else {
                            // Marks each empty field separately. A login ID of only spaces counts
                            // as empty; a password of only spaces does not, since the password is
                            // not trimmed.
                            if (userName.getText().toString().trim().equals("")) {
                                userName.setError("This field is required.");
                            }
                            if (password.getText().toString().equals("")) {
                                password.setError("This field is required.");
                            }
                            Utility.toastMessage(getApplicationContext(), "This field is required.", Color.RED, 15);
                            pDialog.dismiss();
                        }
                    }


            }
        });


        tvForgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing, and with the placeholder selected only a toast is
                // shown. No base URL is set here; the spinner listener has already stored it for
                // the chosen instance.
                if (ConnectivityReceiver.isConnected()) {
                    if (stateSelection.getSelectedItemPosition() > 0) {
                        Intent intent = new Intent(getApplicationContext(), ForgetPasswordActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        Utility.toastMessage(getApplicationContext(), "Please select Instance", Color.RED, 15);
                    }
                }
            }
        });

        btSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConnectivityReceiver.isConnected()) {
                    // With an instance chosen, its URL becomes the base URL. With the placeholder,
                    // the base URL is cleared and the state id set to "0" before SignUpActivity
                    // opens. Offline taps do nothing.
                    if (stateSelection.getSelectedItemPosition() > 0) {

                        new AuthPreferences(UserLogin.this).setBaseUrl(stateURLMap.get(stateSelection.getSelectedItem().toString()));
                        new AuthPreferences(UserLogin.this).setBaseUrl(stateURLMap.get(stateSelection.getSelectedItem().toString()));
                        Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);


                    } else {
                        new AuthPreferences(UserLogin.this).setBaseUrl("");
                        new AuthPreferences(UserLogin.this).setStateId(String.valueOf(0));
                        Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                }
            }
        });

        qr_code_scanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below Android M the camera permission was granted at install. Without it, the tap
                // only asks for it, and the user must tap again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utility.checkCameraPermission(getApplicationContext())) {
                        checkQRCameraPermission();
                    } else {
                        Intent intent = new Intent(UserLogin.this, ScanActivityss.class);
                        // Request code 5 is matched again in onActivityResult.
                        startActivityForResult(intent, 5);
                    }
            }
        });

        // Each selection hides the OTP button and stores the position. Only an instance whose
        // alias matches the item text then updates the URL, state id, registration flags and both
        // hints, so the placeholder changes none of these unless an alias equals its text.
        stateSelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                otpBtn.setVisibility(View.GONE);
                String informationMessage = "Password";
                new AuthPreferences(UserLogin.this).setInstancePosition(String.valueOf(position));
                for (InstanceModel im : instanceList) {
                    if (im.getUrlAlias().trim().equalsIgnoreCase(stateSelection.getSelectedItem().toString().trim())) {
                        new AuthPreferences(UserLogin.this).setBaseUrl("");
                        new AuthPreferences(UserLogin.this).setBaseUrl(stateURLMap.get(stateSelection.getSelectedItem().toString()));
                        new AuthPreferences(UserLogin.this).setStateId(im.getStateId());
                        // Third-party registration sets both registration flags to "Y"; otherwise
                        // both become "N".
                        if(im.isThirdPartyRegistration()) {
                            new AuthPreferences(UserLogin.this).setThirdPartyRegistration("Y");
                            new AuthPreferences(UserLogin.this).setRegistrationWebViewCalling("Y");
                        }  else {
                            new AuthPreferences(UserLogin.this).setThirdPartyRegistration("N");
                            new AuthPreferences(UserLogin.this).setRegistrationWebViewCalling("N");
                        }
                        String loginWithEmail = im.getLoginWithEmail().trim();
                        String loginMobilePwd = im.getLoginMobilePwd().trim();
                        String loginEmailPwd = im.getLoginEmailPwd().trim();
                        String loginIDInformation = "Login ID can be System Generated or Mobile Number";
                        // A loginWithEmail of "true", in any case, adds Email to the login ID
                        // hint.
                        if (loginWithEmail.equalsIgnoreCase("true")) {
                            loginIDInformation = "Login ID can be System Generated, Email or Mobile Number";
                        }
                        boolean isPasswordPatternExist = false;
                        boolean isOTPPatternExist = false;

                        // The password hint comes from lower-case substring checks on either
                        // login-mode setting. Settings containing both "otp" and "password" give
                        // "OTP/Password", only "otp" gives "OTP", and otherwise the hint stays
                        // "Password". Any "otp" also shows the OTP button.
                        if (loginMobilePwd.toLowerCase().contains("password") || loginEmailPwd.toLowerCase().contains("password")) {
                            isPasswordPatternExist = true;
                        }
                        if (loginMobilePwd.toLowerCase().contains("otp") || loginEmailPwd.toLowerCase().contains("otp")) {
                            isOTPPatternExist = true;
                            otpBtn.setVisibility(View.VISIBLE);
                        }

                        if (isPasswordPatternExist && isOTPPatternExist)
                            informationMessage = "OTP/Password";
                        else if (isOTPPatternExist)
                            informationMessage = "OTP";
                        tvHint.setText(loginIDInformation);
                        passwordInputLayout.setHint(informationMessage);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    // handles the result of the QR code scan
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only request code 5 from the QR button is handled, and only on RESULT_OK. The QRCode
        // extra becomes the dialog body and success its title.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("result");
                String qrDialogString = intent.getStringExtra("success");
                String qrCodeMessage = intent.getStringExtra("QRCode");

                qrCOdeDialog(qrCodeMessage, qrDialogString);
            }
        }

    }

    // shows the scanned QR code content with a clickable link
    public void qrCOdeDialog(final String showDialog, final String success) {
        // Builds a non-cancelable dialog. The text before the first "http" goes in one view, and
        // the part after it goes in a second, tappable view.
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(success);

        alert.setCancelable(false);
        // Html.fromHtml strips markup first, and "" + showDialog turns a null extra into the text
        // "null". Splitting on "http" means only what lies between the first and second occurrence
        // becomes the link part.
        final String[] result = Html.fromHtml("" + showDialog).toString().split("http");
        LinearLayout qrCodeLayout = new LinearLayout(this);
        qrCodeLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView qrCodeText = new TextView(this);
        qrCodeText.setText(result[0].toString());
        qrCodeText.setTextSize(16);
        qrCodeText.setPadding(10, 10, 10, 10);
        qrCodeLayout.addView(qrCodeText);
        final TextView qrCodeUrlText = new TextView(this);
        // Removing "^s?://" turns what followed "https" or "http" into a scheme-less host and
        // path. With no "http" in the text, the second view is empty.
        qrCodeUrlText.setText(result.length > 1 ? (result[1].toString().replaceFirst("^s?://", "")) : "");
        qrCodeUrlText.setTextSize(16);
        qrCodeUrlText.setPadding(10, 10, 10, 10);
        qrCodeLayout.addView(qrCodeUrlText);
        Linkify.addLinks(qrCodeUrlText, Linkify.WEB_URLS);
        qrCodeUrlText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("URL******", qrCodeUrlText.getText().toString());
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + qrCodeUrlText.getText().toString()));
                startActivity(browserIntent);
            }
        });

        alert.setView(qrCodeLayout);
        alert.setPositiveButton("Share", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Share sends the full plain text, link included, with an empty subject.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("" + showDialog).toString());
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        "");
                startActivity(Intent.createChooser(sharingIntent, "Share..."));

            }
        });
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();

            }
        });

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        // getButton is called after show() because the dialog's buttons exist only once it has
        // been created.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_share_black, 0, 0, 0);


        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_close_black, 0, 0, 0);
    }


    /**
     * Re-runs the snackbar logic on demand, so a failed sign-in can trigger an instance refetch
     * when the device has just come back online.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    /**
     * Offline shows a red snackbar and sets netConnection to 0. Online fetches the instance list
     * only when netConnection was 0 and then sets it to 1, so the first connected check after
     * start, or after an offline spell, fetches and later checks do nothing.
     */
    private void showSnack(boolean isConnected) {
        LinearLayout layout = findViewById(R.id.snackbar_layot);
        message = "You are presently offline";
        if (!isConnected) {
            message = "You are presently offline";
            color = Color.RED;
            Snackbar snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);
            textView.setTextSize(20);
            snackbar.show();
            netConnection = 0;
        } else {
            if (netConnection == 0) {
                netConnection = 1;
                callWebServicesforSPInstance();
            }
        }
    }

    /**
     * Posts an empty body to GET_ALL_INSTANCE_URL and rebuilds the instance tables from the reply.
     * The progress dialog cannot be cancelled, and each path dismisses it except the retry, which
     * shows it again for the second attempt.
     */
    public void callWebServicesforSPInstance() {

        if (ConnectivityReceiver.isConnected()) {
            pDialog.setMessage("Fetching Instances...");
            pDialog.setCancelable(false);
            pDialog.show();
            Log.d("Calling URL", ApplicationConstant.GET_ALL_INSTANCE_URL);

            StringRequest postRequest = new StringRequest(Request.Method.POST,
                    ApplicationConstant.GET_ALL_INSTANCE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // A null or empty reply only shows "No states found!".
                            if (Utility.isNotEmpty(response)) {
                                try {
                                    // Dismissed before parsing, so a parse error also leaves no
                                    // dialog on screen.
                                    pDialog.dismiss();
                                    JSONObject jsonObject = new JSONObject(response);
                                    // all_state is optional. state_url is required, and without it
                                    // the catch shows the exception message.
                                    if (jsonObject.has("all_state")) {
                                        stateJson = jsonObject.get("all_state").toString();
                                    }
                                    JSONArray jsonArrayState = new JSONArray(jsonObject.get("state_url").toString());
                                    // The lookups and instanceList are cleared before refilling,
                                    // so a refresh never keeps instances from an earlier reply.
                                    if (stateList != null) {
                                        stateList.clear();
                                    }
                                    if (stateURLMap != null)
                                        stateURLMap.clear();
                                    if (stateListWithUrl != null)
                                        stateListWithUrl.clear();
                                    if (instanceList != null)
                                        instanceList.clear();
                                    else
                                        instanceList = new ArrayList<InstanceModel>();

                                    // The placeholder goes first, at index 0 with URL "0", keeping
                                    // spinner position i+1 aligned with instanceList index i.
                                    stateListWithUrl.add(0, "Please choose your instance");
                                    stateURLMap.put("Please choose your instance", "0");
                                    stateList.put("Please choose your instance", "0");

                                    for (int i = 0; i < jsonArrayState.length(); i++) {

                                        JSONObject instanceJson = new JSONObject(jsonArrayState.get(i).toString());
                                        // Each alias keys both maps. A repeated alias keeps the
                                        // later URL in the maps but appears twice in the spinner
                                        // and in instanceList.
                                        stateList.put(instanceJson.get("url_alias").toString(), instanceJson.get("url").toString());
                                        stateURLMap.put(instanceJson.get("url_alias").toString(), instanceJson.get("url").toString());
                                        stateListWithUrl.add(instanceJson.get("url_alias").toString());

                                        InstanceModel im = new InstanceModel();
                                        im.setStateId(instanceJson.get("state_id").toString());
                                        im.setDeptId(instanceJson.get("dept_id").toString());
                                        im.setUrl(instanceJson.get("url").toString());
                                        im.setUrlAlias(instanceJson.get("url_alias").toString());
                                        im.setLoginWithMobile(instanceJson.get("login_with_mobile").toString());
                                        im.setLoginWithEmail(instanceJson.get("login_with_email").toString());
                                        im.setLoginMobilePwd(instanceJson.get("login_mobile_pwd").toString());
                                        im.setLoginEmailPwd(instanceJson.get("login_email_pwd").toString());
                                        // third_party_registration must be a JSON boolean; any
                                        // other type makes the cast throw, and the catch below
                                        // handles it.
                                        im.setThirdPartyRegistration((Boolean) instanceJson.get("third_party_registration"));
                                        instanceList.add(im);
                                    }
                                    // The spinner shows stateListWithUrl with the same item layout
                                    // for the closed view and the drop-down.
                                    ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, stateListWithUrl);
                                    aa.setDropDownViewResource(R.layout.spinner_item);
                                    stateSelection.setAdapter(aa);

                                    // Read after the spinner is filled, so a missing
                                    // update_forceful ends in the catch with the spinner already
                                    // usable. The loader gets this activity as its listener, and
                                    // onGetResponse below then uses updateForceful.
                                    updateForceful = jsonObject.get("update_forceful").toString();
                                    GooglePlayStoreAppVersionNameLoader versionLoader = new GooglePlayStoreAppVersionNameLoader(getApplicationContext(), UserLogin.this);
                                    versionLoader.execute();


                                } catch (Exception e) {
                                    pDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }

                            } else {
                                pDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "No states found!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The retry calls this method again, so it rechecks connectivity and
                            // shows the dialog again. count is raised after that call, but the
                            // request is only queued, so count is already 1 when the retry's reply
                            // arrives.
                            if(count == 0) {
                                callWebServicesforSPInstance();
                                count++;
                            }else {
                                pDialog.dismiss();
                                error.printStackTrace();
                                Utility.toastMessage(getApplicationContext(), "Data not received, Either Server is Down or Request timed out", Color.RED, 15);
                            }
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<String, String>();
                }
            };
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
        } else

        {
            Utility.toastMessage(getApplicationContext(), "You are presently offline", Color.RED, 15);

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS},
                PERMISSIONS_MULTIPLE_REQUEST);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkDevicePermission() {
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_SINGLE_REQUEST);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkQRCameraPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_CAMERA_REQUEST);
    }

    // permission results are read but not acted upon
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follows the order of each request array, so under code 200 index 0 is phone
        // state and index 5 is READ_SMS. An empty array means the request was interrupted before
        // the user answered.
        switch (requestCode) {
            case PERMISSIONS_MULTIPLE_REQUEST:
                if (grantResults.length > 0) {
                    boolean readPhoneState = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean camera = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean sendSMS = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean receiveSMS = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                    boolean readSMS = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            case PERMISSIONS_SINGLE_REQUEST:
                if (grantResults.length > 0) {
                    boolean readPhoneState = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            case PERMISSIONS_CAMERA_REQUEST:
                if (grantResults.length > 0) {
                    boolean cameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
        }
    }

    @SuppressLint("MissingPermission")
    public Map<String, String> generateToke() {
        Map<String, String> tokeMap = new HashMap<String, String>();
        try {
            final String androidId;
            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            tokeMap.put("device_token", androidId);

            UUID deviceUuid = new UUID(androidId.hashCode(), 2912111283477L);
            String deviceId = UUID.randomUUID().toString();
            tokeMap.put("user_token", deviceId);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return tokeMap;
    }

    /**
     * True only for exactly the two keys device_token and user_token, each non-null, not blank and
     * not the text "null" in any case. {device_token: "a1", user_token: "NULL"} gives false, and a
     * null map throws inside the try, which also gives false.
     */
    public boolean validateToken(Map<String, String> tokenMap) {
        boolean status = false;
        try {
            if (tokenMap.size() == 2 && (tokenMap.containsKey("device_token") && tokenMap.containsKey("user_token"))) {
                String device_token = tokenMap.get("device_token");
                String user_token = tokenMap.get("user_token");
                status = ((device_token != null && !device_token.trim().equalsIgnoreCase("null") && !device_token.trim().equals("")) && (user_token != null && !user_token.trim().equalsIgnoreCase("null") && !user_token.trim().equals("")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return status;
    }

    @Override
    public void onBackPressed() {

        Intent intentMain = new Intent(Intent.ACTION_MAIN);
        intentMain.addCategory(Intent.CATEGORY_HOME);

        intentMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMain);

        finish();
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());


    }

    @Override
    public void onGetResponse(boolean isUpdateAvailable) {
        updateAvailable = isUpdateAvailable;
        if (updateAvailable) {
            showUpdateDialog();
        }
    }

    public void showUpdateDialog() {
        // The prompt cannot be dismissed by back or outside taps. When updateForceful is exactly
        // "Y", Cancel also finishes the activity.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.update_title));
        alert.setMessage(getString(R.string.update_message));
        alert.setCancelable(false);

        if (updateForceful != null && updateForceful.equals("Y")) {
            isForceUpdate = true;
        }

        alert.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this package's page in the Play Store app. When no app handles the market
                // scheme, it falls back to the Play web page through viewInBrowser.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    viewInBrowser(getApplicationContext(), "https://play.google.com/store/apps/details?id="
                            + getApplicationContext().getPackageName());
                }
                dialog.cancel();
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (isForceUpdate) {
                    finish();
                }
                dialog.dismiss();
            }
        });
        alert.show();
    }

    public static void viewInBrowser(Context context, String url) {
        // Starts an activity only when something resolves the intent, so an unhandled URL does
        // nothing instead of throwing ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and the empty catch swallows it.
            unregisterReceiver(connectivityReceiver);
        } catch (Exception e) {

        }

    }

    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {
        try {
            // uses the platform's default trust managers and hostname verification
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection
                    .setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }
}
