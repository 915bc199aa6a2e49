/*
 * Lets a signed-in user set a four-digit PIN, after the server confirms their password. onCreate
 * loads the app's shared preferences and onCreateView reads the "user" argument and the message
 * view; both must run before the button's click handler can build its request. On a click, the
 * handler checks both fields, posts the encrypted user and password with the stored tokens to
 * "validateUser" through the shared Volley queue, and only when userStatus is "true" and the PIN
 * passes the length and numeric checks writes it into the local user row through DatabaseHandler.
 * Each outcome is shown in msg, red for errors and green for success.
 */
package com.org.ep.serviceplusapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagePin extends Fragment {


    SharedPreferences shref;

    EditText manage_username, manage_password, manage_pin;
    Button generate_pin;
    String user;
    private CoordinatorLayout coordinatorLayout;

    TextView msg;
    String message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        shref = context.getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_manage_pin, container, false);
        // Fixes the screen to portrait for as long as the activity hosts this view.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // getArguments() must be non-null and hold "user". The value is used to prefill the form,
        // in the request and as the row key for the database update.
        user = getArguments().getString("user");

        // Initializing Coordinator Layout
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        msg = view.findViewById(R.id.msg);
        // Red is the default. Only the success path turns it green, and each click resets it to
        // red before checking again.
        msg.setTextColor(Color.RED);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One dialog serves the opening connection check and every click. It is hidden rather than
        // dismissed so later clicks can show it again.
        final ProgressDialog pDialog = new ProgressDialog(getContext());
        pDialog.show();
        manage_username = view.findViewById(R.id.manage_input_email);
        manage_password = view.findViewById(R.id.manage_input_password);
        manage_pin = view.findViewById(R.id.manage_input_pin);
        generate_pin = view.findViewById(R.id.manage_button);

        manage_username.setText(user);
        // Shows the offline snackbar at once if there is no connection when the screen opens.
        checkConnection();
        pDialog.hide();

        generate_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pDialog.show();
                msg.setTextColor(Color.RED);
                // Both fields must be non-blank after trimming before any network call is made;
                // otherwise the else branch marks each blank field.
                if (!manage_password.getText().toString().trim().equals("") && !manage_pin.getText().toString().trim().equals("")) {

                    // When offline, no request is queued and the snackbar is shown again instead.
                    if (ConnectivityReceiver.isConnected()) {

                        StringRequest myReq = new StringRequest(Request.Method.POST, new AuthPreferences(getActivity()).getBaseUrl() + "validateUser",
                                new com.android.volley.Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                String status = jsonObject.getString("userStatus");
                                                // The match ignores case, so "TRUE" also passes. Any
                                                // other value is treated as a wrong password.
                                                if (status.equalsIgnoreCase("true")) {

                                                    // The length counts the untrimmed text. For example,
                                                    // "12345" gives 5 and is rejected here before any
                                                    // database write.
                                                    int pinLength = manage_pin.getText().toString().length();


                                                    if(pinLength != 4){
                                                        message = "PIN should be 4 digit number.";
                                                        msg.setText(message);
                                                        pDialog.hide();
                                                    }else{

                                                        // Throws NumberFormatException if the PIN is not numeric
                                                        Integer.parseInt(manage_pin.getText().toString().trim());


                                                        // This is reached only after parseInt succeeds. For
                                                        // example, "12a4" throws, the catch at the
                                                        // NumberFormatException handler shows the 4-digit
                                                        // message, and nothing is written.
                                                        DatabaseHandler db = new DatabaseHandler(getContext());
                                                        Map<String, String> args = new HashMap<>();
                                                        // The PIN is stored exactly as typed, not trimmed.
                                                        args.put("pin", manage_pin.getText().toString());
                                                        Map<String, String> whereArgs = new HashMap<String, String>();
                                                        // The user name is wrapped in single quotes before
                                                        // being passed to updateUser as the match value for
                                                        // user_name.
                                                        whereArgs.put("user_name", "'" + user + "'");
                                                        db.updateUser(args, whereArgs);

                                                        Map<String, String> lookupArgs = new HashMap<String, String>();
                                                        lookupArgs.put("user_name", "'" + user + "'");
                                                        db.getUser(lookupArgs);

                                                        message = "PIN Generated successfully.";
                                                        msg.setText(message);
                                                        msg.setTextColor(Color.GREEN);

                                                        pDialog.hide();
                                                    }


                                                } else {

                                                    // Any userStatus other than "true" lands here. The
                                                    // PIN field is left as it is and the local row is
                                                    // not touched.
                                                    message = "Password does not match.";
                                                    msg.setText(message);

                                                    pDialog.hide();
                                                }

                                            } catch (JSONException e) {
                                                // Reached when the reply is not valid JSON or has no
                                                // userStatus key.
                                                e.printStackTrace();
                                                message = "Unable to Generate PIN, try later.";
                                                msg.setText(message);
                                                pDialog.hide();
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                message = "PIN should be 4 digit number.";
                                                msg.setText(message);
                                                pDialog.hide();
                                            }
                                        } else {
                                            message = "Unable to Generate PIN, try later.";
                                            msg.setText(message);

                                            pDialog.hide();
                                        }
                                    }
                                }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Transport or HTTP failures show Volley's error text as a toast,
                                // and msg keeps its previous text.
                                pDialog.hide();
                                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }) {

                            @Override
                            protected Map<String, String> getParams() {
                                Map<String, String> Params = new HashMap<>();

                                // Volley calls this when it builds the body, so the password is
                                // read at send time, not click time. The password is checked for
                                // the "user" whose row receives the PIN, whatever the username
                                // field holds. Both are encrypted; the tokens are sent as stored.
                                Params.put("userName", Utility.encrypt(user));
                                Params.put("password", Utility.encrypt(manage_password.getText().toString()));
                                // If the token has not been saved, the default null is sent as the
                                // value.
                                Params.put("device_token", shref.getString("device_token", null));
                                Params.put("user_token", shref.getString("user_token", null));
                                return Params;

                            }
                        };
                        // The request is queued, not sent synchronously. Volley delivers
                        // onResponse and onErrorResponse on the main thread, which is why they can
                        // update views directly.
                        MySingleton.getInstance(getContext()).addToRequestQueue(myReq);
                    } else {
                        pDialog.hide();
                        checkConnection();
                    }

                } else {
                    // Each blank field gets its own error, so both can be flagged on the same
                    // click.
                    if (manage_password.getText().toString().trim().equals("")) {
                        manage_password.setError("Please enter Password");
                    }

                    if (manage_pin.getText().toString().trim().equals("")) {
                        manage_pin.setError("Please enter 4 digit PIN");
                    }
                    pDialog.hide();
                }

            }
        });
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {

        // Nothing is shown when connected. When offline, a long snackbar is anchored to
        // coordinatorLayout with large red text.
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, "You are Offline!", Snackbar.LENGTH_LONG);
            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.RED);
            textView.setTextSize(20);
            snackbar.show();
        }

    }
}
