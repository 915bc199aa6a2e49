/*
 * Shows a profile-editing page in a WebView, choosing the citizen page or the government-user page
 * from the stored user role. The request carries a fresh random CSRF token in the query plus three
 * auth headers from shared preferences. Before loading, it clears the cache, all web storage, form
 * data, history and remembered SSL choices. onCreate shows the progress dialog, and onCreateView
 * opens the preferences and database that onViewCreated and the bridge use. Page script returns to
 * MainActivity through one of two bridge methods, one per kind of user, and each finishes the host
 * activity.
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
 * This fragment is used to edit citizen and government user profile
 */
public class CitizenEditProfile extends Fragment {

    /**
     * Created in onCreate before the view exists and cannot be cancelled by the user.
     * onPageFinished dismisses it, or onDestroy when the screen goes before the page loads.
     */
    ProgressDialog pDialog;
    /**
     * Auth headers for the first load and for every same-origin navigation that CustomBrowser
     * reloads.
     */
    Map<String, String> extraHeaders = new HashMap<>();
    WebView citizenProfileWebview;
    private SharedPreferences shref;
    private DatabaseHandler db;
    /**
     * Set in onViewCreated from the role; stays null if the role matches neither branch.
     */
    String loadUrl;
    private String baseUrl;

    public CitizenEditProfile() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new ProgressDialog(getContext());
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        shref = getActivity().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);
        // Opened here so the bridge methods can query it after the page calls back.
        db = new DatabaseHandler(getContext());
        return inflater.inflate(R.layout.fragment_citizen_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        citizenProfileWebview = view.findViewById(R.id.citizenProfileWebview);
        citizenProfileWebview.clearCache(true);
        // Clears web storage for every WebView in the process, as WebStorage is a single shared
        // instance.
        WebStorage.getInstance().deleteAllData();

        // Removes saved form data, the back-forward list and remembered SSL decisions, so nothing
        // from an earlier profile session carries over.
        citizenProfileWebview.clearFormData();
        citizenProfileWebview.clearHistory();
        citizenProfileWebview.clearSslPreferences();

        extraHeaders.put("DEVICE_TOKEN", shref.getString("device_token", null));
        extraHeaders.put("USER_TOKEN", shref.getString("user_token", null));
        extraHeaders.put("USER_SIGN", shref.getString("user", null));

        baseUrl = new AuthPreferences(getActivity()).getBaseUrl();
        // A new AuthPreferences is built for each read, each wrapping the same activity.
        String role = new AuthPreferences(getActivity()).getUserRole();
        // Roles are matched by substring. If a role contains CTZN and also DEO or WFP, the
        // government page wins because its assignment runs second. A role containing none leaves
        // loadUrl unset, so one of these must match before the replace below reads it.
        if (role != null && role.contains("CTZN")) {
            loadUrl = new AuthPreferences(getActivity()).getBaseUrl()
                    + "mobileAppCitizenProfileEdit?OWASP_CSRFTOKEN=[CSRFTOKEN]";
        }
        if (role != null && (role.contains("DEO") || role.contains("WFP"))) {
            loadUrl = new AuthPreferences(getActivity()).getBaseUrl()
                    + "mobileAppGovernmentUserEdit?OWASP_CSRFTOKEN=[CSRFTOKEN]";
        }
        // Swaps the placeholder for Utility.getRandomToken, giving base + page name +
        // '?OWASP_CSRFTOKEN=' + token.
        loadUrl = loadUrl.replace("[CSRFTOKEN]", Utility.getRandomToken());
        citizenProfileWebview.setWebViewClient(new CustomBrowser());
        citizenProfileWebview.setWebChromeClient(new WebChromeClient());

        WebSettings settings = citizenProfileWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        // The result matches the change-password screen: API 20 and up get hardware with
        // TEXT_AUTOSIZING, API 19 software with TEXT_AUTOSIZING, and API 11 to 18 software with
        // NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            citizenProfileWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            citizenProfileWebview.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            citizenProfileWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            citizenProfileWebview.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            citizenProfileWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            citizenProfileWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        citizenProfileWebview.setVerticalScrollBarEnabled(true);
        citizenProfileWebview.setHorizontalScrollBarEnabled(false);
        settings.setJavaScriptEnabled(true);

        // Through window.Android, the page can call androidFucClose and androidGovModifyUserClose.
        citizenProfileWebview.addJavascriptInterface(
                new WebViewJavaScriptInterface(getContext()), "Android");

        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        // With the cache cleared and LOAD_NO_CACHE, every resource is fetched from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        citizenProfileWebview.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // Multiple windows stay off: the default WebChromeClient refuses onCreateWindow, so a
        // page's request for a new window opens in this view instead.
        settings.setSupportMultipleWindows(false);

        // Runs after all clients and settings are in place.
        citizenProfileWebview.loadUrl(loadUrl, extraHeaders);

    }

    @Override
    public void onDestroy() {
        // A dialog still showing when its activity is destroyed would leak its window, so it is
        // dismissed here before super.
        pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Inner class to perform javascript
     * close action to redirect to homepage
     * after editing the profile successfully.
     */
    public class WebViewJavaScriptInterface {

        private Context context;

        public WebViewJavaScriptInterface(Context cText) {
            context = cText;
        }

        /**
         * Citizen exit: called from page script on the bridge thread, it opens MainActivity at
         * 'applyforservice' and finishes the host activity.
         */
        @JavascriptInterface
        public void androidFucClose() {
            Intent intentHome = new Intent(context, MainActivity.class);
            intentHome.putExtra("destination", "applyforservice");
            HashMap<String, String> map = new HashMap<>();
            List<UserModel> modelList = db.getServiceDetail(map);
            // The preference default_state is the fallback; a first database row overrides it and
            // adds selected_state, which is null when that row's value is empty.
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
            getActivity().finish();
        }

        /**
         * Government-user exit: same extras as androidFucClose, but it opens MainActivity at
         * 'inbox'.
         */
        @JavascriptInterface
        public void androidGovModifyUserClose() {
            Intent intentHome = new Intent(context, MainActivity.class);
            intentHome.putExtra("destination", "inbox");
            HashMap<String, String> map = new HashMap<>();
            List<UserModel> modelList = db.getServiceDetail(map);
            intentHome.putExtra("default_state", shref.getString("default_state", ""));
            if (modelList != null && modelList.size() > 0) {
                intentHome.putExtra("default_state", modelList.get(0).getDefaultState());
                String selectedState = modelList.get(0).getSelectedState();
                intentHome.putExtra("selected_state",
                        Utility.isNotEmpty(modelList.get(0).getSelectedState()) ? selectedState : null);
            }
            startActivity(intentHome);
            getActivity().finish();
        }
    }

    /**
     * Implement web view client
     */
    private class CustomBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same-origin targets are reloaded with extraHeaders and the original navigation is
            // cancelled; other URLs load through the WebView without those headers.
            if (isSameOrigin(url)) {
                view.loadUrl(url, extraHeaders);
                return true;
            }
            return false;
        }

        /**
         * Requires equal host and scheme, ignoring case, and equal Uri.getPort values, where -1
         * means no port was written; a target naming the default port therefore differs from a
         * base that omits it.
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
            // Fires for each finished page; only the first call hides the dialog.
            pDialog.dismiss();
        }

        /**
         * Load errors are ignored without logging.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Logs four known certificate errors; other codes log nothing.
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
            // Every certificate error cancels the load.
            handler.cancel();
        }
    }
}
