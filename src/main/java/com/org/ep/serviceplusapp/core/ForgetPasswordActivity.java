/*
 * Shows a forgot-password screen in which a WebView loads the server's forgotPassword.html page
 * and a form posts the entered login id or email to forgotPassword. On create it shows an offline
 * Snackbar when there is no connection. The submit button runs callWebServices, which checks
 * connectivity and a non-empty input, shows a progress dialog and handles the reply. A success
 * reply replaces the form card with the success card and the server message; any other reply keeps
 * the form and shows the message in red. MyBrowser keeps link navigation inside the WebView.
 */
package com.org.ep.serviceplusapp.core;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.ProgressLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity {
    private CoordinatorLayout coordinatorLayout;
    private TextInputLayout inputlayoutpassword;
    private AutoCompleteTextView inputpassword;
    private Button btsubmit;
    private TextView tvsuccess;
    private CardView cardsuccess, cardforgetmain;
    private WebView webview;
    /**
     * Address of the help page, built from the stored base URL in onCreate.
     */
    String url = "";
    private ImageView imbackimage;
    private ProgressLoader progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        cardsuccess = findViewById(R.id.cardsuccess);
        tvsuccess = findViewById(R.id.tv_success);
        cardforgetmain = findViewById(R.id.card_forgetmain);
        webview = findViewById(R.id.webview);
        btsubmit = findViewById(R.id.bt_submit);
        inputlayoutpassword = findViewById(R.id.input_layout_password);
        inputpassword = findViewById(R.id.input_password);
        imbackimage = findViewById(R.id.im_backimage);

        progressDialog = new ProgressLoader();
        // Connectivity is checked once at start; later changes do not update the notice.
        checkConnection();

        url = new AuthPreferences(this).getBaseUrl() + "forgotPassword.html";
        webview.setWebViewClient(new MyBrowser());
        webview.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled for the page loaded from the server.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.loadUrl(url);
        imbackimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callWebServices();
            }
        });
    }

    /**
     * Sends the request only when online and when the input is not blank; offline it shows the
     * offline Snackbar instead.
     */
    public void callWebServices() {
        if (ConnectivityReceiver.isConnected()) {
            // Input of only spaces counts as empty and shows the red prompt instead of sending.
            if (!inputpassword.getText().toString().trim().equals("")) {
                ProgressLoader.showProgressDialog(this);
                String url = new AuthPreferences(getApplicationContext()).getBaseUrl()
                        + "forgotPassword";
                StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                String message, status;
                                // The dialog is dismissed first so it closes on every reply,
                                // including unparseable ones whose exception is only printed.
                                ProgressLoader.dialogDissmiss();
                                if (response != null) {
                                    try {
                                        JSONObject obj = new JSONObject(response);
                                        message = obj.getString("message");
                                        status = obj.getString("status");
                                        // The success card is hidden first; the status must equal
                                        // exactly "success" to show it with the message, and any
                                        // other status keeps the form visible.
                                        cardsuccess.setVisibility(View.GONE);
                                        if (status.equals("success")) {
                                            cardforgetmain.setVisibility(View.GONE);
                                            cardsuccess.setVisibility(View.VISIBLE);
                                            tvsuccess.setText(message + "");
                                        } else {
                                            cardforgetmain.setVisibility(View.VISIBLE);
                                            Snackbar snackbar = Snackbar.make(btsubmit, message + "", Snackbar.LENGTH_LONG);
                                            View sbView = snackbar.getView();
                                            // The Snackbar's own text view is looked up through
                                            // R.id.snackbar_text to colour the message red.
                                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                                            textView.setTextColor(Color.RED);
                                            snackbar.show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ProgressLoader.dialogDissmiss();
                                // A network error also dismisses the dialog and shows Volley's
                                // error message as a toast.
                                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The id is sent as typed, without the trimming used for the emptiness
                        // check.
                        params.put("login_id", inputpassword.getText().toString());
                        return params;
                    }
                };
                // Queued on the request queue of MySingleton; the reply arrives in the listeners
                // above.
                MySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
            } else {
                cardforgetmain.setVisibility(View.VISIBLE);
                Snackbar snackbar = Snackbar.make(btsubmit, "Please enter your Login ID/Email ID", Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.RED);
                snackbar.show();
            }
        } else {
            showSnack(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    // Shows an offline notice in a Snackbar when there is no connection
    private void showSnack(boolean isConnected) {
        String message;
        // Nothing is shown when connected.
        if (!isConnected) {
            message = "You are Offline!";
            Snackbar snackBar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            TextView textView = snackBar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.RED);
            textView.setTextSize(20f);
            snackBar.show();
        }
    }

}
