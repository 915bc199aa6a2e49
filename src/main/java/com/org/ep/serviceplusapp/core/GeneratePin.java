/*
 * Lets the user whose name is stored in shared preferences choose a 4-digit PIN. The button
 * handler checks the two fields in a fixed order (both filled, both integers, length 4, device
 * online, both equal) and shows a red toast for the first failure. On success it resets the logged
 * flag and attempt count on every stored user row, then marks only this user logged in with the
 * new PIN and opens MainActivity with extras chosen by role. Pressing back clears the stored
 * tokens and user name, resets all rows to logged out and returns to UserLogin.
 */
package com.org.ep.serviceplusapp.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.UserModel;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneratePin extends AppCompatActivity {

    EditText enterPin,reEnterPin;
    Button signIn;
    SharedPreferences sharedPreferences;
    /**
     * Both are read once in onCreate and fall back to an empty string when the preference is
     * missing.
     */
    String userName,roleName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Declared final so the click listener below can reuse this one handler for the lookup and
        // both updates.
        final DatabaseHandler db = new DatabaseHandler(getApplicationContext());
        sharedPreferences = getSharedPreferences("serviceplusapp", MODE_PRIVATE);
        userName=sharedPreferences.getString("user","");
        roleName=sharedPreferences.getString("user_role","");

        setContentView(R.layout.activity_generate_pin);
        enterPin=findViewById(R.id.create_enter_pin);
        reEnterPin=findViewById(R.id.create_re_enter_pin);
        signIn=findViewById(R.id.create_pin_button);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are compared after trimming, so a PIN of spaces counts as empty and
                // reaches the else branch.
                if((!enterPin.getText().toString().trim().equals(""))&&(!reEnterPin.getText().toString().trim().equals("")))
                {
                    if((Utility.isInt(enterPin.getText().toString().trim()))&&(Utility.isInt(reEnterPin.getText().toString().trim())))
                    {
                        // Only the first field's length is checked; the equality test further down
                        // makes the second match it, e.g. "1234" and "1234".
                        if(enterPin.getText().toString().trim().length()==4)
                        {
                            if(ConnectivityReceiver.isConnected())
                            {
                                if (enterPin.getText().toString().trim().equals(reEnterPin.getText().toString().trim())) {
                                    Map<String, String> user_record = new HashMap<String, String>();
                                    Map<String, String> user_filter = new HashMap<String, String>();
                                    // The name is wrapped in single quotes before being used as a
                                    // filter value, the same form used for the update filter
                                    // below.
                                    user_record.put("user_name", "'" + userName + "'");

                                    List<UserModel> users = db.getUser(user_record);

                                    // A null or empty result means no stored row has this name,
                                    // which leads to "User Not Found!".
                                    if (users != null && users.size() > 0) {

                                        // Both maps are cleared so the lookup key is not carried
                                        // into the reset update as a column or condition.
                                        user_filter.clear();
                                        user_record.clear();

                                        // Empty filter: reset login state of every stored user
                                        user_record.put("logged_flag", "0");
                                        user_record.put("pin_attempt", "0");

                                        db.updateUser(user_record, user_filter);
                                        // This update must run after the reset; in the other order
                                        // the reset would also clear this user's logged flag.
                                        user_filter.clear();
                                        user_record.clear();

                                        user_filter.put("user_name", "'" + userName + "'");

                                        user_record.put("logged_flag", "1");
                                        // The trimmed text is stored as the PIN, and the attempt
                                        // count starts again at zero.
                                        user_record.put("pin", enterPin.getText().toString().trim());
                                        user_record.put("pin_attempt", "0");

                                        db.updateUser(user_record, user_filter);


                                        Intent intent = new Intent(GeneratePin.this, MainActivity.class);
                                        // Roles are matched by substring, and CTZN or DEO is
                                        // checked first, so a role containing both CTZN and WFP
                                        // goes to applyforservice. Any other role starts
                                        // MainActivity with no destination extra.
                                        if (roleName.contains("CTZN") || roleName.contains("DEO")) {
                                            intent.putExtra("destination", "applyforservice");


                                            HashMap<String,String> serviceFilter = new HashMap<>();
                                            List<UserModel>  serviceList = db.getServiceDetail(serviceFilter);

                                            // The preference value is only a fallback; when a
                                            // service detail row exists, its default state
                                            // replaces it.
                                            intent.putExtra("default_state",sharedPreferences.getString("default_state",""));

                                            if(serviceList != null && serviceList.size() > 0){
                                                intent.putExtra("default_state",serviceList.get(0).getDefaultState());
                                                // When Utility.isNotEmpty rejects the first row's
                                                // selected state, the extra is put as null instead
                                                // of that value.
                                                intent.putExtra("selected_state",!Utility.isNotEmpty(serviceList.get(0).getSelectedState())?null: serviceList.get(0).getSelectedState());
                                            }

                                        } else if (roleName.contains("WFP")) {
                                            intent.putExtra("destination", "inbox");
                                            intent.putExtra("response", "");
                                            intent.putExtra("pass", "");

                                        }
                                        startActivity(intent);
                                        // Finishing here removes the PIN screen, so going back
                                        // from MainActivity does not return to it.
                                        finish();
                                    } else {
                                        Utility.toastMessage(GeneratePin.this.getApplicationContext(), "User Not Found!", Color.RED, 15);
                                    }
                                } else {
                                    Utility.toastMessage(GeneratePin.this.getApplicationContext(), "Pin does not match!", Color.RED, 15);
                                }
                            }
                            else
                            {
                                Utility.toastMessage(GeneratePin.this.getApplicationContext(), "You are Offline!", Color.RED, 15);
                            }
                        }
                        else {
                            Utility.toastMessage(GeneratePin.this.getApplicationContext(), "Pin should be 4 digit!", Color.RED, 15);
                        }

                    }
                    else
                    {
                        // Non-integer input gets the same message as a wrong length.
                        Utility.toastMessage(GeneratePin.this.getApplicationContext(), "Pin should be 4 digit!", Color.RED, 15);
                    }
                }
                else
                {
                    if(enterPin.getText().toString().trim().equals(""))
                        enterPin.setError("Pin should not empty");
                    if(reEnterPin.getText().toString().trim().equals(""))
                        reEnterPin.setError("Pin should not empty");

                    Utility.toastMessage(GeneratePin.this.getApplicationContext(), "Pin should not empty!", Color.RED, 15);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        DatabaseHandler db = new DatabaseHandler(getApplicationContext());

        // Putting null for a key removes it from the preferences; each edit is applied separately.
        sharedPreferences.edit().putString("device_token", null).apply();
        sharedPreferences.edit().putString("user_token", null).apply();
        sharedPreferences.edit().putString("user", null).apply();

        Map<String, String> post = new HashMap<String, String>();
        Map<String,String> where = new HashMap<String,String>();


        post.put("logged_flag","0");
        post.put("pin_attempt", "0");

        // The empty where map gives the same reset of every user row as in the sign-in path.
        db.updateUser(post, where);


        Intent intent = new Intent(GeneratePin.this, UserLogin.class);
        startActivity(intent);
        // The default back behaviour is replaced: this screen is finished after UserLogin is
        // opened.
        finish();
    }
}
