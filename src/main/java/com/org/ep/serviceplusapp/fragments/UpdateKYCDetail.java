/*
 * Shows the server's KYC update page in a WebView. When the view is created it wipes the WebView
 * cache and web storage, then loads updateKycDetails.do under the base URL with a fresh random
 * token in the query and the stored device token, user token and user sign as request headers.
 * Later navigations to the same scheme, host and port get those headers again, while other URLs
 * load without them. The page can call Android.androidFucClose() to open MainActivity on the
 * apply-for-service destination with the saved state choices. The progress dialog started in
 * onCreate ends when a page finishes loading or when the fragment is destroyed.
 */
package com.org.ep.serviceplusapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.core.MainActivity;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.UserModel;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateKYCDetail extends Fragment {

    WebView updateKycWebview;
    ProgressDialog pDialog;
    /**
     * Filled in onViewCreated and reused by CustomBrowser for every same-origin navigation, so the
     * header values are those read when the view was created.
     */
    Map<String, String> extraHeaders = new HashMap<String, String>();
    private SharedPreferences shref;
    private DatabaseHandler db;
    /**
     * Set in onViewCreated; while it is null, isBaseOrigin returns false and no navigation gets
     * the headers.
     */
    private String baseUrl;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists and dismissed in onPageFinished, which can run more than
        // once, or in onDestroy when the screen goes before the page loads.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        shref = getActivity().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        db = new DatabaseHandler(getContext());
        return inflater.inflate(R.layout.fragment_update_kycdetail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        updateKycWebview = v.findViewById(R.id.updateKycWebview);
        // Clears the in-memory and disk cache, then web storage for every origin, so each visit
        // starts without stored page data.
        updateKycWebview.clearCache(true);
        WebStorage.getInstance().deleteAllData();

        extraHeaders.put("DEVICE_TOKEN", shref.getString("device_token", null));
        extraHeaders.put("USER_TOKEN", shref.getString("user_token", null));
        extraHeaders.put("USER_SIGN", shref.getString("user", null));

        baseUrl = new AuthPreferences(getActivity()).getBaseUrl();
        String url = baseUrl + "updateKycDetails.do?OWASP_CSRFTOKEN=[CSRFTOKEN]";
        // The placeholder is replaced with a new Utility.getRandomToken() value on every view
        // creation.
        String finalURL = url.replace("[CSRFTOKEN]", Utility.getRandomToken());

        updateKycWebview.setWebViewClient(new CustomBrowser());
        updateKycWebview.setWebChromeClient(new WebChromeClient());
        WebSettings settings = updateKycWebview.getSettings();
        settings.setJavaScriptEnabled(true);

        // The layer and layout blocks below override one another: API 20 and up ends with a
        // hardware layer and TEXT_AUTOSIZING, API 19 ends with a software layer (the second block)
        // and TEXT_AUTOSIZING, and API 11 to 18 ends with a software layer and NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            updateKycWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            updateKycWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            updateKycWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            updateKycWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            updateKycWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            updateKycWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        updateKycWebview.setVerticalScrollBarEnabled(true);
        updateKycWebview.setHorizontalScrollBarEnabled(false);

        settings.setJavaScriptEnabled(true);
        // Pages reach this object as window.Android; from API 17 only its @JavascriptInterface
        // methods are callable.
        updateKycWebview.addJavascriptInterface(new WebViewJavaScriptInterface(getContext()), "Android");
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        // LOAD_NO_CACHE, together with the clearing above, makes every load come from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        updateKycWebview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Multiple windows stay off: the default WebChromeClient opens no new window, so a page's
        // request for a new window opens in this view instead.
        settings.setSupportMultipleWindows(false);

        // The headers go only with this first request; later link navigations are routed through
        // CustomBrowser.
        updateKycWebview.loadUrl(finalURL, extraHeaders);
    }

    @Override
    public void onDestroy() {
        // Covers leaving the screen before any page has finished loading.
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Matches only when host (ignoring case), scheme and port all agree; a port missing from both
     * URLs gives -1 on each side and matches, but an explicit :8443 against a base with no port
     * compares 8443 with -1 and fails.
     */
    private boolean isBaseOrigin(String url) {
        if (baseUrl == null || url == null) {
            return false;
        }
        Uri base = Uri.parse(baseUrl);
        Uri target = Uri.parse(url);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }

    private class CustomBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL itself stops the WebView from also loading it
            // without the headers.
            if (isBaseOrigin(url)) {
                view.loadUrl(url, extraHeaders);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pDialog.dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Logs only the four listed error kinds; every SSL error, listed or not, then cancels
            // the load.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    Log.e("SslError", " The certificate authority is not trusted.");
                    break;
                case SslError.SSL_EXPIRED:
                    Log.e("SslError", " The certificate has expired.");
                    break;
                case SslError.SSL_IDMISMATCH:
                    Log.e("SslError", " The certificate Hostname mismatch.");
                    break;
                case SslError.SSL_NOTYETVALID:
                    Log.e("SslError", " The certificate is not yet valid.");
                    break;
            }
            handler.cancel();
        }
    }

    /**
     * Methods here run on the WebView's JavaScript bridge thread rather than the main thread.
     */
    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void androidFucClose() {
            Intent intent = new Intent(this.context, MainActivity.class);
            intent.putExtra("destination","applyforservice");
            HashMap<String, String> applyparams = new HashMap<String, String>();
            List<UserModel> modelList = db.getServiceDetail(applyparams);
            // The preference value, with "" when unset, is the fallback; the first database row
            // overrides it when there is one.
            intent.putExtra("default_state",shref.getString("default_state", ""));

            if(modelList != null && modelList.size() > 0) {
                intent.putExtra("default_state", modelList.get(0).getDefaultState());
                // selected_state is added only when the database returns rows, and then it is null
                // unless that row has a non-empty value.
                intent.putExtra("selected_state", Utility.isNotEmpty(modelList.get(0).getSelectedState()) ? modelList.get(0).getSelectedState() : null);
            }
            startActivity(intent);
            // Finishing the host activity removes this page from the back stack once MainActivity
            // opens.
            getActivity().finish();
        }
    }
}
