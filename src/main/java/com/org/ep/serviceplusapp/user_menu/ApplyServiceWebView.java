/*
 * Builds the apply page's web address from the configured base and the service id, then loads it
 * in a JavaScript-enabled WebView. Three headers taken from the saved session go with the request.
 * The same header map is reused for every later link whose scheme and authority match the base.
 */
package com.org.ep.serviceplusapp.user_menu;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Opens the application page of the service given by the int extra "serviceId", sending the
 * session headers. Links to the same origin are loaded here with the headers; Back closes the page.
 */
public class ApplyServiceWebView extends AppCompatActivity {
    private final Map<String, String> extraHeaders = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_service_web_view);
        SharedPreferences sharedPreferences = getSharedPreferences("serviceplusapp", MODE_PRIVATE);
        extraHeaders.put("DEVICE_TOKEN", sharedPreferences.getString("device_token", null));
        extraHeaders.put("USER_TOKEN", sharedPreferences.getString("user_token", null));
        extraHeaders.put("USER_SIGN", sharedPreferences.getString("user", null));

        final Uri base = Uri.parse(new AuthPreferences(this).getBaseUrl());
        // Each opening puts a new UUID and a new token in place of the placeholders. A missing
        // serviceId extra becomes 0.
        String webUrl = (base.toString() + ApplicationConstant.APPLY_SERVICE_ON_WEB_GET).replace("[UUIDTOKEN]", UUID.randomUUID().toString())
                .replace("[CSRFTOKEN]", Utility.getRandomToken())
                .replace("[SERVICEID]", String.valueOf(getIntent().getIntExtra("serviceId", 0)));

        WebView webView = findViewById(R.id.wv_apply_service);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                // Scheme and encoded authority are compared without regard to case, and the
                // authority includes host, port and any user info. So a link to the same host on
                // another port counts as another origin.
                if (!base.getScheme().equalsIgnoreCase(target.getScheme())
                        || !base.getEncodedAuthority().equalsIgnoreCase(target.getEncodedAuthority())) {
                    // Other origins load here too, but without the session headers.
                    return false;
                }
                // Loading the link again here is what attaches the headers. Returning true stops
                // the WebView's own load, which would go without them.
                view.loadUrl(url, extraHeaders);
                return true;
            }
        });
        webView.loadUrl(webUrl, extraHeaders);
    }
}
