/*
 * Shows a portrait settings screen with one checkbox that mirrors the boolean "download_enclosure"
 * in the private "serviceplusapp" preferences: onCreate reads the value into the box, and
 * onCheckboxClicked writes each tap back.
 */
package com.org.ep.serviceplusapp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.org.ep.serviceplusapp.R;

public class SettingActivity extends AppCompatActivity {

    final String APP_INFO = "serviceplusapp";
    SharedPreferences shref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Opened once here and kept in the field, because onCheckboxClicked writes through it and
        // so needs onCreate to have run first.
        shref = this.getSharedPreferences(APP_INFO, Context.MODE_PRIVATE);
        CheckBox eclousure = findViewById(R.id.enclosure);
        // A missing key reads as false, so the box starts unchecked on first use.
        if(shref.getBoolean("download_enclosure",false)==false){
            eclousure.setChecked(false);
        }else{
            eclousure.setChecked(true);
        }

    }
    /**
     * Takes the tapped view; any id other than the enclosure box only shows a short toast and
     * saves nothing.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        // Check which checkbox was clicked
        switch(view.getId()) {
            case R.id.enclosure:
                if (checked) {
                    // commit() writes synchronously, so the stored flag matches the box's new
                    // state before the handler returns.
                    shref.edit().putBoolean("download_enclosure", true).commit();
                }
                else {
                    shref.edit().putBoolean("download_enclosure", false).commit();
                }
                break;
            default:
                Toast.makeText(getApplicationContext(),"Wrong selected",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, so the menu event counts as handled even when it is not the
        // up button.
        return true;
    }
}
