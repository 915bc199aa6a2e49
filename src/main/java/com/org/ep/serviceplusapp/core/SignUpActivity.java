/*
 * Runs a citizen sign-up screen in one of two modes, chosen in onCreate from two stored preference
 * flags: a WebView that loads the selected instance's registration page, or a native form. In form
 * mode, callWebServicesforSPInstance fetches the instance list into parallel collections that feed
 * the instance spinner. Picking an instance stores its base URL and state id in AuthPreferences,
 * then refills the state spinner through getStateOnCentralInstance or relaunches this activity in
 * WebView mode. The OTP button posts to the chosen base URL and limits how often it can be used
 * with countdown timers. The register button validates the form and checks the locally drawn
 * captcha, then posts encrypted fields with the same session token used for the OTP. All requests
 * are Volley requests queued on MySingleton and share one ProgressDialog, and static helpers prune
 * the app cache directory by file age.
 */
package com.org.ep.serviceplusapp.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.capcha.Captcha;
import com.org.ep.serviceplusapp.capcha.TextCaptcha;
import com.org.ep.serviceplusapp.model.InstanceModel;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.ConstraintValidationUtil;
import com.org.ep.serviceplusapp.utils.ProgressLoader;
import com.org.ep.serviceplusapp.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in instance fields that network callbacks fill and spinner and button listeners
 * read, so each listener sees whatever the latest response wrote.
 */
public class SignUpActivity extends AppCompatActivity {

    private WebView webview;
    private ImageView imback;
    private LinearLayout layoutSelectState;
    private EditText citizenName;
    private EditText citizenEmail;
    private Button getOtp;
    private EditText citizenMobileNumber;
    private EditText citizenPassword;
    private Button citizenRegister;
    private ImageView captchaImageView;
    private ImageButton captchaButton;
    private EditText inputCaptcha;
    private RelativeLayout layoutInstanceSelection;
    private Spinner instanceRegistration;
    private RelativeLayout layoutStateSelection;
    private Spinner stateRegistration;
    private TextView stateSelectionText;
    private EditText inputCitizenEnteredOtp;
    private TextInputLayout layoutCitizenEnteredOtp;
    private LinearLayout signupWithoutThirdParty;
    private SwipeRefreshLayout pullToRefreshOnRegister;
    private ProgressLoader progressLoader;
    /**
     * Set only in WebView mode, to the stored base URL followed by citizenRegistration.html; it
     * stays empty in form mode.
     */
    private String url = "";
    /**
     * Created in both branches of onCreate before any request or page load, because every response
     * handler, the WebView client and the register listener show or dismiss this one dialog.
     */
    ProgressDialog pDialog;
    /**
     * Filled alongside stateURLMap with the same alias-to-URL pairs, including the placeholder
     * mapped to "0".
     */
    HashMap<String, String> stateList = new HashMap<String, String>();
    /**
     * Alias-to-base-URL lookup used when an instance is picked; the key is the spinner text, so
     * the placeholder row yields "0".
     */
    HashMap<String, String> stateURLMap = new HashMap<String, String>();
    /**
     * Rows of the instance spinner: index 0 is the placeholder, so element i of the server's
     * state_url array appears at position i + 1.
     */
    ArrayList<String> stateListWithUrl = new ArrayList<String>();
    ArrayAdapter searchArrayAdapter;
    /**
     * Parsed instance records in server order, without the placeholder; the instance listener
     * matches the selected spinner text against their aliases.
     */
    List<InstanceModel> instanceList = new ArrayList<InstanceModel>();
    /**
     * Raw text of the optional all_state field from the instance response; left unchanged when the
     * field is absent.
     */
    String stateJson;
    /**
     * State name to numeric code, with the placeholder mapped to 0. Each state fetch adds to it
     * and nothing clears it, so names from earlier fetches stay until the same name is written
     * again.
     */
    HashMap<String, Integer> stateListOfCentralInstance = new HashMap<String, Integer>();
    /**
     * State names in spinner order, with the placeholder at index 0; each state fetch replaces it
     * with a new list so positions match the current adapter.
     */
    ArrayList<String> stateNameOfCentralInstance = new ArrayList<String>();
    ArrayAdapter stateOnCentralAdapter;
    /**
     * Number of OTP countdowns that ran to completion. Once it reaches 3, the next tap starts a 60
     * second lockout that resets it to 0. A failed request cancels its timer, so that attempt is
     * not counted.
     */
    int otpSendCount = 0;
    /**
     * State code sent as userState. It comes from the instance's state id when that id is not
     * "99", and from the state spinner otherwise; 0 means no state has been chosen.
     */
    int stateCode = 0;
    /**
     * Token made once per form-mode creation and sent unencrypted with both the OTP request and
     * the registration request, so both carry the same value.
     */
    String randomToken = null;

    private static final String TAG = "SignUpActivity ";
    /**
     * Answer of the captcha on screen; it is replaced whenever a new captcha is drawn and compared
     * on submit as an exact, case-sensitive match.
     */
    String captchaAns = null;
    /**
     * Request code passed to requestPermissions by checkAndRequestPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Set from the selected instance's login_with_email flag. The register handler writes it to
     * the log, and the email field is validated on every submit either way.
     */
    boolean emailMandatory = false;

    /**
     * Builds one of two modes; every listener attached here reads and writes the shared fields
     * above, and the back arrow is wired after both branches.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        this.imback = findViewById(R.id.im_back);
        this.webview = findViewById(R.id.webview);
        this.pullToRefreshOnRegister = findViewById(R.id.pullToRefreshOnRegister);
        this.pullToRefreshOnRegister.setColorSchemeResources(R.color.colorPrimary);

        this.layoutInstanceSelection = findViewById(R.id.layout_instance_selection);
        this.instanceRegistration = findViewById(R.id.instance_registration);
        this.citizenName = findViewById(R.id.input_citizen_name);
        this.citizenEmail = findViewById(R.id.input_citizen_email);
        this.citizenMobileNumber = findViewById(R.id.input_citizen_mobile_no);
        this.getOtp = findViewById(R.id.get_otp);
        this.inputCitizenEnteredOtp = findViewById(R.id.input_citizen_entered_otp);
        this.layoutCitizenEnteredOtp = findViewById(R.id.layout_citizen_entered_otp);
        this.citizenPassword = findViewById(R.id.input_citizen_password);
        this.inputCaptcha = findViewById(R.id.input_captcha);
        this.layoutSelectState = findViewById(R.id.layout_select_state);
        this.signupWithoutThirdParty = findViewById(R.id.signup_without_thirdparty);
        this.stateSelectionText = findViewById(R.id.state_selection_text);
        this.layoutStateSelection = findViewById(R.id.layout_state_selection);
        this.stateRegistration = findViewById(R.id.state_registration);
        this.captchaImageView = findViewById(R.id.captcha_imageView);
        this.captchaButton = findViewById(R.id.captcha_button);
        this.citizenRegister = findViewById(R.id.citizen_register);
        // WebView mode is used only when the third-party flag and the one-shot WebView flag are
        // both "Y"; the instance listener sets both just before relaunching this activity.
        if (new AuthPreferences(SignUpActivity.this).getThirdPartyRegistration().equals("Y") && new AuthPreferences(SignUpActivity.this).getRegistrationWebViewCalling().equals("Y")) {
            // Wipes the WebView cache, prunes app cache files older than one day and deletes all
            // web storage, so the registration page starts without data left by an earlier
            // session.
            webview.clearCache(true);
            clearCache(getApplicationContext(), 1);
            WebStorage webStorage = WebStorage.getInstance();
            webStorage.deleteAllData();
            // Cookies are removed and flushed only on API 22 and above; lower versions keep their
            // cookies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            }
            webview.clearCache(true);
            webview.clearFormData();
            webview.clearHistory();
            webview.clearSslPreferences();
            // Consumes the one-shot flag: a later creation of this activity shows the native form
            // unless an instance selection sets the flag again. The instance position is reset so
            // the form starts on the placeholder.
            new AuthPreferences(SignUpActivity.this).setRegistrationWebViewCalling("N");
            new AuthPreferences(SignUpActivity.this).setInstancePosition("0");
            this.pDialog = new ProgressDialog(this);
            webview.setVisibility(View.VISIBLE);
            this.signupWithoutThirdParty.setVisibility(View.GONE);
            // The page comes from the base URL stored when the instance was selected in form mode.
            url = new AuthPreferences(getApplicationContext()).getBaseUrl() + "citizenRegistration.html";
            WebSettings webSettings = webview.getSettings();
            // JavaScript and DOM storage are needed because the page runs the flow and calls back
            // through the Android interface; LOAD_NO_CACHE makes each load fetch from the network.
            webSettings.setJavaScriptEnabled(true);
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            // Client keeps link navigation inside this WebView and shows and hides pDialog around
            // each page load.
            webview.setWebViewClient(new Client());
            webview.setWebChromeClient(new WebChromeClient());
            webSettings.setJavaScriptEnabled(true);

            // Layer types by API level: 20 and above keep the hardware layer, 11 to 18 get
            // software, and on 19 exactly the next check replaces the hardware layer with
            // software. The layout algorithm set here is overwritten by the TEXT_AUTOSIZING block
            // below on 19 and up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }
            // Exposes WebViewJavaScriptInterface to page scripts under the name Android, so the
            // page can call Android.goToUserLogin().
            webview.addJavascriptInterface(new WebViewJavaScriptInterface(getApplicationContext()), "Android");
            webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webview.addJavascriptInterface(new WebViewJavaScriptInterface(this), "Android");
            // Loading starts only after the settings and interfaces are in place, since an
            // injected interface becomes visible to page scripts only on the next page load.
            webview.loadUrl(url);

        } else {
            // Native form mode: the WebView is hidden and the form layout shown.
            webview.setVisibility(View.GONE);
            this.signupWithoutThirdParty.setVisibility(View.VISIBLE);
            // One token per screen creation; every OTP resend and the final registration reuse it.
            randomToken = Utility.getRandomToken();
            // The OTP field stays hidden until the first OTP countdown tick, and the state picker
            // until an instance whose state id is "99" is chosen.
            this.layoutCitizenEnteredOtp.setVisibility(View.GONE);
            this.layoutSelectState.setVisibility(View.GONE);

            // pDialog must exist before this fetch, because its callbacks show and dismiss it.
            this.pDialog = new ProgressDialog(this);
            callWebServicesforSPInstance();

            // setup your captcha view programmatically
            Captcha captcha = new TextCaptcha(-1, -2, 5, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS);
            // The answer is read from the same Captcha object whose image is shown, which keeps
            // the image and captchaAns in step. The view is sized to three times the captcha width
            // and twice its height.
            captchaImageView.setImageBitmap(captcha.getImage());
            captchaAns = captcha.answer;
            captchaImageView.setLayoutParams(new LinearLayout.LayoutParams(captcha.width * 3, captcha.height * 2));

            // Shows the state picker right away when the stored state id is already "99" from an
            // earlier selection.
            if (new AuthPreferences(getApplicationContext()).getStateId().equals("99")) {
                this.layoutSelectState.setVisibility(View.VISIBLE);
            }
            // Pull to refresh fetches the instance list again, which clears and rebuilds every
            // instance collection. The spinner indicator stops at once, while pDialog covers the
            // request itself.
            pullToRefreshOnRegister.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                int Refreshcounter = 1;

                @Override
                public void onRefresh() {
                    Refreshcounter++;
                    callWebServicesforSPInstance();
                    pullToRefreshOnRegister.setRefreshing(false);
                }
            });
            getOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order: an instance must be chosen (stored state id not 0),
                    // fewer than 3 countdowns must have completed, the mobile number must pass
                    // validation, and the device must be online.
                    String enteredCitizenEmail = citizenEmail.getText().toString();
                    String enteredCitizenMobileNumber = citizenMobileNumber.getText().toString();
                    // The stored state id must parse as an integer; it is "0" until an instance is
                    // matched.
                    Integer enteredStateId = Integer.parseInt(new AuthPreferences(SignUpActivity.this).getStateId());
                    Log.d("Calling URL", new AuthPreferences(SignUpActivity.this).getBaseUrl() + "citizenRegistrationByMobile");
                    if (enteredStateId == 0) {
                        Toast.makeText(SignUpActivity.this, R.string.citizen_instance_choose, Toast.LENGTH_LONG).show();
                    } else if (otpSendCount < 3) {

                        if (ConstraintValidationUtil.mobileValidation(enteredCitizenMobileNumber)) {

                            if (ConnectivityReceiver.isConnected()) {


                                // The 16 second countdown starts before the request is queued.
                                // Example: with 15400 ms left, seconds = 15 and minutes = 0, so
                                // the button reads 00:15. Each tick also shows the OTP field and
                                // keeps the button grey and unclickable.
                                final CountDownTimer otpCountDownTimer = new CountDownTimer(16 * 1000, 1000) {

                                    public void onTick(long millisUntilFinished) {
                                        layoutCitizenEnteredOtp.setVisibility(View.VISIBLE);
                                        getOtp.setClickable(false);
                                        getOtp.setBackgroundResource(R.color.colorGrey);
                                        int seconds = (int) (millisUntilFinished / 1000);
                                        int minutes = seconds / 60;
                                        seconds = seconds % 60;
                                        getOtp.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                                    }

                                    public void onFinish() {
                                        // Only a countdown that runs to the end counts toward the
                                        // limit of 3 sends.
                                        otpSendCount++;
                                        getOtp.setClickable(true);
                                        getOtp.setBackgroundResource(R.color.colorGreen);
                                        getOtp.setText(R.string.citizen_resend_otp);

                                    }

                                }.start();

                                Log.d("Calling URL", new AuthPreferences(SignUpActivity.this).getBaseUrl() + "generateRegistrationOTP");

                                // Posted to the selected instance's base URL. Any reply that
                                // parses has its message shown, and focus moves to the OTP field.
                                StringRequest citizenUserDetailsrequest = new StringRequest(Request.Method.POST, new AuthPreferences(SignUpActivity.this).getBaseUrl() + "generateRegistrationOTP", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null) {
                                            try {
                                                JSONObject jsonObj = new JSONObject(response);
                                                // A reply without a message key throws JSONException
                                                // and falls through to the generic failure toast.
                                                Utility.toastMessage(getApplicationContext(), jsonObj.getString("message"), Color.RED, 15);

                                                inputCitizenEnteredOtp.setFocusableInTouchMode(true);
                                                inputCitizenEnteredOtp.requestFocus();
                                            } catch (JSONException je) {
                                                je.printStackTrace();
                                                Utility.toastMessage(getApplicationContext(), "Unable to generate OTP.", Color.RED, 15);

                                            }
                                        } else {
                                            Utility.toastMessage(getApplicationContext(), "Unable to generate OTP.", Color.RED, 15);
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // Cancelling stops the countdown before onFinish, so a
                                        // failed send leaves otpSendCount unchanged and restores
                                        // the button at once.
                                        otpCountDownTimer.cancel();
                                        getOtp.setClickable(true);
                                        getOtp.setBackgroundResource(R.color.colorGreen);
                                        getOtp.setText(R.string.citizen_get_otp_button);

                                        Utility.toastMessage(getApplicationContext(), "Data not received, Either Server is Down or Request timed out", Color.RED, 15);

                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();

                                        /* Parameters */
                                        params.put("userMobile", Utility.encrypt(enteredCitizenMobileNumber));
                                        // The mobile number is encrypted, while the session token
                                        // is sent as it is and must match the one sent at
                                        // registration.
                                        params.put("otpGenerationSessionId", randomToken);
                                        return params;
                                    }
                                };
                                // Allows 10 seconds per attempt, with Volley's default retry count
                                // and backoff multiplier; the registration request keeps Volley's
                                // default policy.
                                citizenUserDetailsrequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                // Adds the request to the request queue.
                                MySingleton.getInstance(getApplicationContext()).addToRequestQueue(citizenUserDetailsrequest);
                            } else {
                                Utility.toastMessage(getApplicationContext(), "You are presently offline", Color.RED, 15);
                            }
                        } else {
                            Toast.makeText(SignUpActivity.this, R.string.citizen_enter_mobile_no, Toast.LENGTH_LONG).show();

                        }
                    } else {
                        // Reached once three countdowns have completed. The button stays grey and
                        // unclickable for 60 seconds, then the count resets to 0 and the original
                        // label returns; the label does not change during the wait.
                        CountDownTimer otpCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

                            public void onTick(long millisUntilFinished) {
                                getOtp.setClickable(false);
                                getOtp.setBackgroundResource(R.color.colorGrey);
                            }

                            public void onFinish() {
                                otpSendCount = 0;
                                getOtp.setClickable(true);
                                getOtp.setBackgroundResource(R.color.colorGreen);
                                getOtp.setText(R.string.citizen_get_otp_button);

                            }

                        }.start();

                        Toast.makeText(SignUpActivity.this, R.string.registration_try_sometime, Toast.LENGTH_LONG).show();
                    }
                }
            });

            instanceRegistration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Setting an adapter also reports a selection. The placeholder row matches no
                    // instance alias, so nothing is stored for it. A match stores the spinner
                    // position, the alias's base URL and the instance's state id.
                    for (InstanceModel instanceModels : instanceList) {
                        if (instanceModels.getUrlAlias().trim().equalsIgnoreCase(instanceRegistration.getSelectedItem().toString().trim())) {

                            new AuthPreferences(SignUpActivity.this).setInstancePosition(String.valueOf(position));
                            new AuthPreferences(SignUpActivity.this).setBaseUrl(stateURLMap.get(instanceRegistration.getSelectedItem().toString()));
                            new AuthPreferences(SignUpActivity.this).setStateId(instanceModels.getStateId());
                            // State id "99" needs an explicit state choice, so the picker is shown
                            // and stateCode is left to the state spinner. Any other id is used as
                            // the state code itself and must parse as an integer.
                            if (instanceModels.getStateId().equals("99")) {
                                layoutSelectState.setVisibility(View.VISIBLE);
                            } else {
                                stateCode = Integer.parseInt(instanceModels.getStateId());
                                layoutSelectState.setVisibility(View.GONE);
                            }
                            /* Check for Email Login */
                            if (instanceModels.getLoginWithEmail().trim().equalsIgnoreCase("true")) {
                                emailMandatory = true;
                            } else {
                                emailMandatory = false;
                            }
                            /* Check for Third Party Login Registration */
                            if (instanceModels.isThirdPartyRegistration() && !new AuthPreferences(SignUpActivity.this).getRegistrationWebViewCalling().equals("Y")) {
                                // A third-party instance relaunches this activity in WebView mode:
                                // both flags become "Y", position and state id reset to "0", and
                                // this instance is finished. The check on the WebView flag stops
                                // the relaunch from repeating while that flag is still "Y".
                                new AuthPreferences(SignUpActivity.this).setThirdPartyRegistration("Y");
                                new AuthPreferences(SignUpActivity.this).setRegistrationWebViewCalling("Y");
                                new AuthPreferences(SignUpActivity.this).setInstancePosition("0");
                                new AuthPreferences(SignUpActivity.this).setStateId("0");
                                Intent registrationWeb = new Intent(SignUpActivity.this, SignUpActivity.class);
                                registrationWeb.putExtra("webviewCall", "Y");
                                startActivity(registrationWeb);
                                finish();

                            } else {
                                new AuthPreferences(SignUpActivity.this).setThirdPartyRegistration("N");
                            }
                            // Runs after every matched selection and refills the state spinner
                            // from the server.
                            getStateOnCentralInstance();
                        }
                    }


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            stateRegistration.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the current name list, and the name looks up the code;
                    // position 0 gives the placeholder and code 0.
                    stateCode = stateListOfCentralInstance.get(stateNameOfCentralInstance.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            captchaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Draws a new captcha and replaces captchaAns, so an answer typed for the old
                    // image no longer matches.
                    Captcha captcha = new TextCaptcha(300, 100, 5, TextCaptcha.TextOptions.NUMBERS_AND_LETTERS);
                    captchaImageView.setImageBitmap(captcha.getImage());
                    captchaAns = captcha.answer;
                    captchaImageView.setLayoutParams(new LinearLayout.LayoutParams(captcha.width * 3, captcha.height * 2));
                }
            });
            citizenRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Values are read once at click time; the final copies are captured by
                    // getParams, which Volley calls later when it builds the request.
                    String enteredCitizenName = citizenName.getText().toString();
                    final String enteredCitizenEmail = citizenEmail.getText().toString();
                    final String enteredCitizenMobileNumber = citizenMobileNumber.getText().toString();
                    final String enteredInputCitizenEnteredOtp = inputCitizenEnteredOtp.getText().toString();
                    final String enteredCitizenPassword = citizenPassword.getText().toString();
                    final Integer enteredCitizenState = stateCode;
                    final String enteredCaptcha = inputCaptcha.getText().toString();
                    Integer enteredStateId = Integer.parseInt(new AuthPreferences(SignUpActivity.this).getStateId());
                    Log.d("Calling URL", new AuthPreferences(SignUpActivity.this).getBaseUrl() + "citizenRegistrationByMobileEmail Flag" + emailMandatory);

                    // Validation stops at the first failing check and shows one toast, in this
                    // order: instance, name, email, mobile, password, state, captcha, OTP.
                    // stateCheckValidation receives both the stored state id and stateCode.
                    if (enteredStateId == 0) {
                        Toast.makeText(SignUpActivity.this, R.string.citizen_instance_choose, Toast.LENGTH_LONG).show();
                    } else if(enteredCitizenName.isEmpty()) {
                        Toast.makeText(SignUpActivity.this, R.string.citizen_enter_name, Toast.LENGTH_LONG).show();
                    } else if (!ConstraintValidationUtil.emailValidation(enteredCitizenEmail)) {
                        Toast.makeText(SignUpActivity.this, R.string.citizen_enter_email, Toast.LENGTH_LONG).show();
                    } else if (!ConstraintValidationUtil.mobileValidation(enteredCitizenMobileNumber)) {
                        Toast.makeText(SignUpActivity.this, R.string.citizen_enter_mobile_no, Toast.LENGTH_LONG).show();
                    } else if (!ConstraintValidationUtil.passwordValidation(enteredCitizenPassword)) {
                        Toast.makeText(SignUpActivity.this, R.string.citizen_enter_password, Toast.LENGTH_LONG).show();
                    } else if (!ConstraintValidationUtil.stateCheckValidation(enteredStateId, enteredCitizenState)) {
                        Toast.makeText(SignUpActivity.this, R.string.citizen_select_state, Toast.LENGTH_LONG).show();
                    } else if (enteredCaptcha.isEmpty()) {
                        Toast.makeText(SignUpActivity.this, R.string.citizen_enter_captcha, Toast.LENGTH_LONG).show();
                    } else if (enteredInputCitizenEnteredOtp.isEmpty()) {
                        Toast.makeText(SignUpActivity.this, R.string.citizen_enter_otp, Toast.LENGTH_LONG).show();
                    } else {

                        // The dialog is shown before the captcha check, so both the match path and
                        // the mismatch path dismiss it.
                        if (ConnectivityReceiver.isConnected()) {
                            pDialog.setMessage("Please wait...");
                            pDialog.setCancelable(false);
                            pDialog.show();

                            Log.d("Calling URL", new AuthPreferences(SignUpActivity.this).getBaseUrl() + "citizenRegistrationByMobile");

                            /* Register only when the entered captcha matches */
                            if (captchaAns != null && captchaAns.equals(enteredCaptcha)) {
                                // Reached only when the typed text equals captchaAns exactly; the
                                // captcha is not sent to the server.
                                StringRequest citizenRegisterRequest = new StringRequest(Request.Method.POST, new AuthPreferences(SignUpActivity.this).getBaseUrl() + "citizenRegistrationByMobile", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Status success shows the message, opens UserLogin and
                                        // closes this screen. Status fail shows the message and
                                        // keeps the form. Any other status only dismisses the
                                        // dialog.
                                        if (Utility.isNotEmpty(response)) {
                                            try {
                                                pDialog.dismiss();

                                                JSONObject jsonObj = new JSONObject(response);
                                                if (jsonObj.getString("status").equals("fail")) {

                                                    Utility.toastMessage(getApplicationContext(), jsonObj.getString("message").toString(), Color.RED, 15);
                                                }
                                                if (jsonObj.getString("status").equals("success")) {


                                                    Utility.toastMessage(getApplicationContext(), jsonObj.getString("message").toString(), Color.RED, 15);
                                                    Intent userLogin = new Intent(SignUpActivity.this, UserLogin.class);
                                                    startActivity(userLogin);
                                                    finish();
                                                }


                                            } catch (Exception e) {
                                                // An unparseable reply, or one missing the status or
                                                // message key, lands here and shows the exception
                                                // message.
                                                pDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // An empty reply is reported with the same text used
                                            // by the instance and state fetches.
                                            pDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "No states found!", Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        pDialog.dismiss();

                                        volleyError.printStackTrace();
                                        Utility.toastMessage(getApplicationContext(), "Data not received, Either Server is Down or Request timed out", Color.RED, 15);

                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();

                                        /* Parameters */
                                        params.put("userName", Utility.encrypt(enteredCitizenName));
                                        params.put("userEmail", Utility.encrypt(enteredCitizenEmail));
                                        params.put("userMobile", Utility.encrypt(enteredCitizenMobileNumber));
                                        params.put("enteredOtp", Utility.encrypt(enteredInputCitizenEnteredOtp));
                                        params.put("userPassword", Utility.encrypt(enteredCitizenPassword));
                                        // Every field, including the state code as decimal text,
                                        // is encrypted; only the session token is sent as it is,
                                        // as in the OTP request.
                                        params.put("userState", Utility.encrypt(String.valueOf(enteredCitizenState)));
                                        params.put("otpGenerationSessionId", randomToken);
                                        return params;
                                    }
                                };
                                MySingleton.getInstance(getApplicationContext()).addToRequestQueue(citizenRegisterRequest);

                            } else {
                                // A wrong captcha keeps the current image and answer, so the user
                                // can retype it or draw a new one.
                                Utility.toastMessage(getApplicationContext(), "You entered wrong captcha.", Color.RED, 15);
                                pDialog.dismiss();
                                pDialog.cancel();
                            }
                        } else {
                            Utility.toastMessage(getApplicationContext(), "You are presently offline", Color.RED, 15);
                        }
                    }

                }
            });
        }


        // Wired in both modes, so the back arrow always goes through onBackPressed.
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Delegates to the default back handling, which finishes the activity when nothing else
     * consumes the press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Used only in WebView mode; shouldOverrideUrlLoading shows pDialog and onPageFinished hides
     * it.
     */
    @SuppressLint("AddJavascriptInterface")
    public class Client extends WebViewClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every navigated URL in the same WebView and returns true so the system does
            // not hand the URL to another app; the dialog stays until onPageFinished.
            view.loadUrl(url);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {

                // Any exception from dismiss is printed instead of thrown, so a page finishing
                // late cannot crash the callback.
                pDialog.dismiss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logs the SSL error reason and refuses the connection
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Each listed primary error logs its own message and other codes log nothing; the load
            // is cancelled in every case.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    Log.d("SslError", " The certificate is not yet valid.");
                    break;
                case SslError.SSL_EXPIRED:
                    Log.d("SslError", " The certificate has expired.");
                    break;
                case SslError.SSL_IDMISMATCH:
                    Log.d("SslError", " The certificate Hostname mismatch.");
                    break;
                case SslError.SSL_UNTRUSTED:
                    Log.d("SslError", " The certificate authority is not trusted.");
                    break;
            }
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // No custom handling; the default implementation runs.
            super.onReceivedError(view, request, error);
        }
    }

    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        /*
         * Called from the page's JavaScript to open the login screen.
         */
        @JavascriptInterface
        public void goToUserLogin() {
            // Opens UserLogin and finishes this activity, which ends the registration page.
            Intent userLogin = new Intent(SignUpActivity.this, UserLogin.class);
            startActivity(userLogin);
            finish();
        }
    }

    /**
     * When online, fetches all instances and rebuilds the instance collections and spinner. When
     * offline, it only shows a toast and leaves the existing data as it is.
     */
    public void callWebServicesforSPInstance() {
        if (ConnectivityReceiver.isConnected()) {
            pDialog.setMessage("Fetching Instances...");
            pDialog.setCancelable(false);
            pDialog.show();

            Log.d("Calling URL", ApplicationConstant.GET_ALL_INSTANCE_URL);

            // Posted with an empty parameter map to a fixed URL, independent of any stored base
            // URL.
            StringRequest stateListRequest = new StringRequest(Request.Method.POST, ApplicationConstant.GET_ALL_INSTANCE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Utility.isNotEmpty(response)) {
                        try {
                            pDialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            // all_state is optional, but state_url is required. Without it, the
                            // next line throws before any clearing, and the catch shows the
                            // exception message with the old collections intact.
                            if (jsonObject.has("all_state")) {
                                stateJson = jsonObject.get("all_state").toString();
                            }

                            JSONArray jsonArray = new JSONArray(jsonObject.get("state_url").toString());
                            if (stateList != null) {
                                stateList.clear();
                            }
                            if (stateURLMap != null) {
                                stateURLMap.clear();
                            }
                            if (stateListWithUrl != null) {
                                stateListWithUrl.clear();
                            }




                            // instanceList is recreated if null; the other collections are cleared
                            // in place.
                            if (instanceList != null) {
                                instanceList.clear();
                            } else {
                                instanceList = new ArrayList<InstanceModel>();
                            }
                            // The placeholder goes first into all three structures, so position 0
                            // is the placeholder and maps to "0".
                            stateListWithUrl.add("Please choose your instance");
                            stateURLMap.put("Please choose your instance", "0");
                            stateList.put("Please choose your instance", "0");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject instanceJson = new JSONObject(jsonArray.get(i).toString());

                                // Each element must carry every key read below. A missing key
                                // throws, stops the loop and leaves the collections partly filled
                                // before the catch runs. A duplicate alias overwrites its map
                                // entries but appears twice in the spinner list.
                                stateList.put(instanceJson.get("url_alias").toString(), instanceJson.get("url").toString());
                                stateURLMap.put(instanceJson.get("url_alias").toString(), instanceJson.get("url").toString());
                                stateListWithUrl.add(instanceJson.get("url_alias").toString());

                                InstanceModel instanceModels = new InstanceModel();
                                instanceModels.setStateId(instanceJson.get("state_id").toString());
                                instanceModels.setDeptId(instanceJson.get("dept_id").toString());
                                instanceModels.setUrl(instanceJson.get("url").toString());
                                instanceModels.setUrlAlias(instanceJson.get("url_alias").toString());
                                instanceModels.setLoginWithMobile(instanceJson.get("login_with_mobile").toString());
                                instanceModels.setLoginWithEmail(instanceJson.get("login_with_email").toString());
                                instanceModels.setLoginMobilePwd(instanceJson.get("login_mobile_pwd").toString());
                                instanceModels.setLoginEmailPwd(instanceJson.get("login_email_pwd").toString());
                                // third_party_registration must be a JSON boolean; any other type
                                // fails the cast and is reported by the catch.
                                instanceModels.setThirdPartyRegistration((Boolean) instanceJson.get("third_party_registration"));

                                instanceList.add(instanceModels);
                            }

                            // A new adapter replaces the old one on each fetch, so the spinner
                            // shows the current stateListWithUrl.
                            searchArrayAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, stateListWithUrl);
                            // Specify the layout to use when the list of choices appears
                            searchArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
                            // Apply the adapter to the spinner
                            instanceRegistration.setAdapter(searchArrayAdapter);

                            // Setting Instance Selection Spinner
                            if (!(new AuthPreferences(getApplicationContext()).getInstancePosition().equals("0"))) {
                                // A stored position other than "0" is selected again. It counts
                                // the placeholder, so it must be a valid index into
                                // stateListWithUrl.
                                instanceRegistration.setSelection(Integer.parseInt(new AuthPreferences(getApplicationContext()).getInstancePosition()));
                                new AuthPreferences(SignUpActivity.this).setInstancePosition(String.valueOf(new AuthPreferences(getApplicationContext()).getInstancePosition()));
                                for (InstanceModel instanceModels : instanceList) {
                                    if (instanceModels.getUrlAlias().trim().equalsIgnoreCase(new AuthPreferences(getApplicationContext()).getInstancePosition().trim())) {


                                        new AuthPreferences(SignUpActivity.this).setBaseUrl(stateURLMap.get(new AuthPreferences(getApplicationContext()).getInstancePosition()));
                                    }

                                    /* Check for Email Login */
                                    if (instanceModels.getLoginWithEmail().trim().equalsIgnoreCase("true")) {
                                        emailMandatory = true;
                                    } else {
                                        emailMandatory = false;
                                    }

                                }
                                // Fetches the state list again when a stored position was
                                // restored.
                                getStateOnCentralInstance();


                            }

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
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    pDialog.dismiss();

                    volleyError.printStackTrace();
                    Utility.toastMessage(getApplicationContext(), "Data not received, Either Server is Down or Request timed out", Color.RED, 15);

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<String, String>();
                }
            };
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stateListRequest);

        } else {
            Utility.toastMessage(getApplicationContext(), "You are presently offline", Color.RED, 15);
        }
    }

    /**
     * When online, fetches the state list from a fixed URL and rebuilds the state spinner; when
     * offline, it only shows a toast.
     */
    public void getStateOnCentralInstance() {
        if (ConnectivityReceiver.isConnected()) {
            pDialog.setMessage("Fetching Instances...");
            pDialog.setCancelable(false);
            pDialog.show();

            Log.d("Calling URL", ApplicationConstant.GET_STATE_ON_CENTRAL_INSTANCE);

            StringRequest stateListOfCentral = new StringRequest(Request.Method.POST, ApplicationConstant.GET_STATE_ON_CENTRAL_INSTANCE, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (Utility.isNotEmpty(response)) {
                        try {
                            pDialog.dismiss();
                            //Array of States

                            JSONArray jsonArray = new JSONArray(response);


                            // The response must be a JSON array of objects with stateNameEnglish
                            // and stateCode. A new name list is made on each call so spinner
                            // positions match this response.
                            stateNameOfCentralInstance = new ArrayList<>();
                            stateNameOfCentralInstance.add("Please choose your state");
                            stateListOfCentralInstance.put("Please choose your state", 0);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject stateObj = new JSONObject(jsonArray.get(i).toString());

                                // A non-numeric stateCode throws NumberFormatException and is
                                // reported by the catch. For a duplicate name the map keeps the
                                // last code, while the list shows the name twice, so both rows
                                // resolve to that code.
                                stateListOfCentralInstance.put(stateObj.get("stateNameEnglish").toString(), Integer.valueOf(stateObj.get("stateCode").toString()));


                                stateNameOfCentralInstance.add(stateObj.get("stateNameEnglish").toString());


                            }

                            stateOnCentralAdapter = new ArrayAdapter(getApplicationContext(), R.layout.spinner_item, stateNameOfCentralInstance);
                            // Specify the layout to use when the list of choices appears
                            stateOnCentralAdapter.setDropDownViewResource(R.layout.spinner_item);
                            // Apply the adapter to the spinner
                            stateRegistration.setAdapter(stateOnCentralAdapter);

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
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    pDialog.dismiss();

                    volleyError.printStackTrace();
                    Utility.toastMessage(getApplicationContext(), "Data not received, Either Server is Down or Request timed out", Color.RED, 15);

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return new HashMap<String, String>();
                }
            };
            MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stateListOfCentral);

        } else {
            Utility.toastMessage(getApplicationContext(), "You are presently offline", Color.RED, 15);
        }
    }


    /**
     * Collects each SMS permission not yet granted and requests them together with request code 1.
     * Returns true only when all three are already granted; false means a request dialog was
     * started and the answer arrives later in the permission result callback.
     */
    private boolean checkAndRequestPermissions() {
        int permissionSend = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS);
        int receiveSMS = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECEIVE_SMS);
        int readSMS = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (receiveSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.RECEIVE_SMS);
        }
        if (readSMS != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.READ_SMS);
        }
        if (permissionSend != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.SEND_SMS);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Prunes the app's cache directory of entries modified more than numDays days ago and logs how
     * many were deleted. Example: numDays = 1 removes entries older than 86,400,000 ms before now.
     */
    public static void clearCache(Context context, final int numDays) {
        Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", numDays));
        int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
        Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }

    /**
     * Walks dir depth first and returns how many entries were deleted; a null dir or one that is
     * not a directory returns 0. Subdirectories are emptied before their own age test, because
     * File.delete removes a directory only once it is empty.
     */
    static int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // If listing or deleting throws, the catch logs the error and the count reached so
                // far is returned.
                for (File child : dir.listFiles()) {
                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        // The cutoff is computed in long, since DAY_IN_MILLIS is a long. Example:
                        // numDays = 1 and now = T give cutoff T - 86,400,000, so a file modified
                        // at T - 90,000,000 is deleted. A failed delete, such as on a directory
                        // that still has files, is not counted.
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }
}
