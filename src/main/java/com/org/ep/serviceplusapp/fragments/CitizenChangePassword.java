/*
 * Shows the server's change-password page in a WebView. The page is loaded from the stored base
 * URL, with a fresh random CSRF token in the query and three auth headers taken from shared
 * preferences. onCreate shows a non-cancelable progress dialog before any view exists,
 * onCreateView opens preferences and the database, and onViewCreated uses both to build and load
 * the request, so that order is required. CustomBrowser resends the headers on same-origin
 * navigation, dismisses the dialog when a page finishes and cancels loads with certificate errors.
 * Page script ends the flow by calling Android.androidFucClose, which opens MainActivity with
 * state extras and finishes the host activity.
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

/**
 * This fragment is used to change password
 * for user and redirect back to the main screen
 */
public class CitizenChangePassword extends Fragment {
    /**
     * Sent with the first load and again on every same-origin link that CustomBrowser takes over;
     * filled in onViewCreated.
     */
    Map<String, String> extraHeaders = new HashMap<>();
    WebView changePasswordWebview;
    ProgressDialog pDialog;
    private SharedPreferences shref;
    private DatabaseHandler db;
    private String baseUrl;

    public CitizenChangePassword() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown here, before the view and page exist; onPageFinished dismisses it.
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // shref and db are set here because onViewCreated and the JavaScript bridge read them
        // later.
        shref = getActivity().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        db = new DatabaseHandler(getContext());
        return inflater.inflate(R.layout.fragment_citizen_change_password, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        changePasswordWebview = view.findViewById(R.id.changePasswordWebview);
        changePasswordWebview.clearCache(true);
        // WebStorage is a single process-wide instance, so this clears web storage for every
        // WebView in the app; together with the cleared cache, the page starts without stored
        // data.
        WebStorage.getInstance().deleteAllData();

        extraHeaders.put("DEVICE_TOKEN", shref.getString("device_token", null));
        extraHeaders.put("USER_TOKEN", shref.getString("user_token", null));
        extraHeaders.put("USER_SIGN", shref.getString("user", null));

        AuthPreferences authPreferences = new AuthPreferences(getActivity());
        baseUrl = authPreferences.getBaseUrl();
        String loadUrl = authPreferences.getBaseUrl() + "mobileAppChangePwd?OWASP_CSRFTOKEN=[CSRFTOKEN]";
        // The base URL and page name are joined as is, so the base must end where a path segment
        // can follow; a base ending in '/' gives base + 'mobileAppChangePwd?OWASP_CSRFTOKEN='
        // followed by the random token.
        loadUrl = loadUrl.replace("[CSRFTOKEN]", Utility.getRandomToken());

        changePasswordWebview.setWebViewClient(new CustomBrowser());
        changePasswordWebview.setWebChromeClient(new WebChromeClient());

        WebSettings settings = changePasswordWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        // The three version checks combine. API 20 and up end with a hardware layer and
        // TEXT_AUTOSIZING. API 19 gets hardware here, then software from the inclusive check
        // below, and TEXT_AUTOSIZING. API 11 to 18 get a software layer and NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            changePasswordWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            changePasswordWebview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            changePasswordWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            changePasswordWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            changePasswordWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            changePasswordWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        changePasswordWebview.setVerticalScrollBarEnabled(true);
        changePasswordWebview.setHorizontalScrollBarEnabled(false);
        settings.setJavaScriptEnabled(true);
        // Page script reaches the bridge as window.Android and can call only its
        // @JavascriptInterface methods.
        changePasswordWebview.addJavascriptInterface(
                new WebViewJavaScriptInterface(getContext()), "Android");

        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        // With LOAD_NO_CACHE every resource comes from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        changePasswordWebview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // With multiple windows on, the default WebChromeClient's onCreateWindow returns false, so
        // a page's request for a new window is declined rather than opened.
        settings.setSupportMultipleWindows(true);

        // Loads only after the clients and settings above are set, so the first page uses them.
        changePasswordWebview.loadUrl(loadUrl, extraHeaders);

    }

    /**
     * Inner class to perform javascript
     * close action to redirect to the main screen
     * after changing the password successfully.
     */
    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface(Context cText) {
            context = cText;
        }

        /**
         * Called by page script on the WebView's background bridge thread, not the UI thread.
         */
        @JavascriptInterface
        public void androidFucClose() {
            Intent intentHome = new Intent(context, MainActivity.class);
            intentHome.putExtra("destination", "applyforservice");
            HashMap<String, String> map = new HashMap<>();
            // The empty map is passed to getServiceDetail; only the first returned row is read.
            List<UserModel> modelList = db.getServiceDetail(map);
            // default_state from preferences is a fallback that a database row's default state
            // overwrites, so prefs 'A' and row 'B' send 'B'. selected_state is sent only when
            // there is a row, and as null when that row's value is empty.
            intentHome.putExtra("default_state",
                    shref.getString("default_state", ""));
            if (modelList != null && modelList.size() > 0) {
                intentHome.putExtra("default_state",
                        modelList.get(0).getDefaultState());
                String selectedState = modelList.get(0).getSelectedState();
                intentHome.putExtra("selected_state",
                        Utility.isNotEmpty(modelList.get(0).getSelectedState()) ? selectedState : null);
            }
            startActivity(intentHome);
            // Finishing the host activity removes this page from the back stack.
            getActivity().finish();
        }
    }

    /**
     * Implement web view client
     */
    private class CustomBrowser extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same-origin URLs are reloaded with extraHeaders, and returning true cancels the
            // original navigation; false lets the WebView load other URLs itself, without those
            // headers.
            if (isSameOrigin(url)) {
                view.loadUrl(url, extraHeaders);
                return true;
            }
            return false;
        }

        /**
         * Hosts and schemes must match ignoring case, and ports must match exactly. Uri.getPort
         * gives -1 when no port is written, so a base without a port and a target naming :443 do
         * not match.
         */
        private boolean isSameOrigin(String url) {
            if (baseUrl == null || url == null) {
                return false;
            }
            Uri base = Uri.parse(baseUrl);
            Uri target = Uri.parse(url);
            return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                    && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getPort() == target.getPort();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after every finished page; the first call hides the dialog from onCreate, and
            // later calls find it already dismissed.
            pDialog.dismiss();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.e("Change Password", "onReceivedError DEPRECATED Error: "
                    + description);
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Only four primary error codes are logged; other codes fall through without a log.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    Log.e("SslError", " The certificate is not yet valid.");
                    break;
                case SslError.SSL_EXPIRED:
                    Log.e("SslError", " The certificate has expired.");
                    break;
                case SslError.SSL_IDMISMATCH:
                    Log.e("SslError", " The certificate Hostname mismatch.");
                    break;
                case SslError.SSL_UNTRUSTED:
                    Log.e("SslError", " The certificate authority is not trusted.");
                    break;
            }
            // Every certificate error cancels the load, whatever its type.
            handler.cancel();
        }
    }
}
