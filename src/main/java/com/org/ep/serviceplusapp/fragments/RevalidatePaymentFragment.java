/*
 * Shows the server's page for verifying pending applications in a WebView, and holds Volley calls
 * that list applications awaiting payment revalidation and revalidate one of them. onCreateView
 * loads shared preferences. onViewCreated builds token headers from them and loads
 * "verifyPendingApl.do" with a fresh random CSRF token in the query. CustomBrowser keeps every
 * navigation inside the WebView, adds the token headers only for URLs matching the base URL's
 * scheme, host and port, and cancels any page with an SSL error. callApiServices refills
 * applicationListBeansArrayList from the server. A list tap arrives through
 * paymentValidateListClick and posts that entry's ids, then asks for the list again on success.
 */
package com.org.ep.serviceplusapp.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.adapter.RevalidatePaymentAdaptor;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.core.MySingleton;
import com.org.ep.serviceplusapp.interfaces.RevalidatePaymentInterface;
import com.org.ep.serviceplusapp.model.ApplicationListBeans;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RevalidatePaymentFragment extends Fragment implements RevalidatePaymentInterface {
    private RevalidatePaymentAdaptor revalidatePaymentAdaptor;
    private SharedPreferences shref;

    private RecyclerView revalidatepaymentrecycleview;
    private LinearLayoutManager linearLayoutManagert;
    private CoordinatorLayout coordinatorLayoutapplyService;

    private CardView cvdatanotfound;

    /**
     * Shared by the two request methods. callApiServices rebuilds it on each reply, and
     * listClickcallApiServices reads it by position, so a position must index the list as last
     * loaded.
     */
    private ArrayList<ApplicationListBeans> applicationListBeansArrayList = new ArrayList<>();
    ProgressDialog progressDialog;
    WebView revalidateService;

    /**
     * Filled once in onViewCreated and reused by CustomBrowser for same-origin navigation, so
     * later page loads send the same tokens as the first one.
     */
    Map<String, String> extraHeaders = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.revalidate_fragement, container, false);

        // shref is only set here, so every later reader (header building, request params) relies
        // on onCreateView having run first.
        shref = getActivity().getSharedPreferences("serviceplusapp", Context.MODE_PRIVATE);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        revalidateService = view.findViewById(R.id.revalidateWebview);

        // A missing preference puts a null value into the header map.
        extraHeaders.put("DEVICE_TOKEN", shref.getString("device_token", null));
        extraHeaders.put("USER_TOKEN", shref.getString("user_token", null));
        extraHeaders.put("USER_SIGN", shref.getString("user", null));
        // The literal [CSRFTOKEN] placeholder is replaced with Utility.getRandomToken(). A base
        // URL ending in a slash therefore yields base + "verifyPendingApl.do?OWASP_CSRFTOKEN=" +
        // token, with a new token each time the view is created.
        String url = (new AuthPreferences(getActivity()).getBaseUrl()+"verifyPendingApl"+".do?OWASP_CSRFTOKEN=[CSRFTOKEN]").replace("[CSRFTOKEN]", Utility.getRandomToken());
        System.out.println("APPLFORM url=> " + url);
        revalidateService.setWebViewClient(new CustomBrowser());
        revalidateService.setWebChromeClient(new WebChromeClient());
        // A WebView keeps only the last chrome client set, so ChromeClient replaces the plain
        // WebChromeClient set just above.
        revalidateService.setWebChromeClient(new ChromeClient());
        WebSettings browserSettings = revalidateService.getSettings();
        browserSettings.setJavaScriptEnabled(true);
        // Traced with the following block: SDK 21 ends with a hardware layer and TEXT_AUTOSIZING;
        // SDK 19 (KITKAT) gets hardware here and then software below; SDK 11 to 18 get a software
        // layer and NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            revalidateService.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            revalidateService.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            revalidateService.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            revalidateService.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            revalidateService.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            revalidateService.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        revalidateService.setVerticalScrollBarEnabled(true);
        revalidateService.setHorizontalScrollBarEnabled(false);
        browserSettings.setJavaScriptEnabled(true);
        browserSettings.setUseWideViewPort(true);
        browserSettings.setSupportZoom(false);
        // No cached copy is used, so each load goes to the network.
        browserSettings.setCacheMode(WebSettings. LOAD_NO_CACHE);
        browserSettings.setBuiltInZoomControls(false);
        browserSettings.setDomStorageEnabled(true);
        browserSettings.setLoadWithOverviewMode(true);
        browserSettings.setDefaultTextEncodingName("utf-8");
        // These two settings stop pages loaded from file URLs from reading other files or other
        // origins.
        browserSettings.setAllowFileAccessFromFileURLs(false);
        browserSettings.setAllowUniversalAccessFromFileURLs(false);
        revalidateService.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        browserSettings.setSupportMultipleWindows(true);
        // Only this first load gets the headers from here. Later same-origin navigations get them
        // through CustomBrowser.shouldOverrideUrlLoading.
        revalidateService.loadUrl(url, extraHeaders);
    }

    /**
     * Does nothing when offline, and shows no snackbar in that case. When online, it posts the
     * three stored tokens and rebuilds the application list from the reply.
     */
    public void callApiServices() {

        if (ConnectivityReceiver.isConnected()) {
            progressDialog.show();
            String url = new AuthPreferences(getActivity()).getBaseUrl()+"getAllRevalidatePaymentApplication";
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The list is cleared on every reply, before parsing. Entries added
                            // before a parse failure stay in the list while the not-found card is
                            // shown.
                            applicationListBeansArrayList.clear();
                            progressDialog.dismiss();
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String statusMsg = jsonObject.getString("message");
                                    String status = jsonObject.getString("status");
                                    // The comparison is exact and case-sensitive. Any other status
                                    // only shows the server's message, and the list stays cleared.
                                    if (status.equals("success")) {
                                        // Reading the value with getString and parsing it again
                                        // accepts either a JSON array or a string that holds one.
                                        JSONArray applicationArray = new JSONArray(jsonObject.getString("application_list"));
                                        if (applicationArray.length() > 0) {
                                            for (int i = 0; i < applicationArray.length(); i++) {
                                                // Each element must carry all five keys. A missing
                                                // key throws and is handled by the catch, which
                                                // shows the not-found card.
                                                JSONObject applicationJson = new JSONObject(applicationArray.get(i).toString());
                                                ApplicationListBeans applicationListBeans = new ApplicationListBeans();
                                                applicationListBeans.setServiceId(applicationJson.getString("service_id"));
                                                applicationListBeans.setApplId(applicationJson.getString("appl_id"));
                                                applicationListBeans.setCurrProcId(applicationJson.getString("curr_proc_id"));
                                                applicationListBeans.setApplRefNo(applicationJson.getString("appl_ref_no"));
                                                applicationListBeans.setServiceName(applicationJson.getString("service_name"));
                                                applicationListBeansArrayList.add(applicationListBeans);

                                            }
                                            cvdatanotfound.setVisibility(View.GONE);
                                            revalidatepaymentrecycleview.setVisibility(View.VISIBLE);
                                            revalidatePaymentAdaptor.notifyDataSetChanged();
                                        } else {
                                            cvdatanotfound.setVisibility(View.VISIBLE);
                                            revalidatepaymentrecycleview.setVisibility(View.GONE);
                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "" + statusMsg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    cvdatanotfound.setVisibility(View.VISIBLE);
                                    revalidatepaymentrecycleview.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> Params = new HashMap<>();
                    Params.put("device_token", shref.getString("device_token", null));
                    Params.put("user_token", shref.getString("user_token", null));
                    Params.put("user", shref.getString("user", null));
                    return Params;
                }
            };
            // This sets a 10 s timeout with one retry. With a backoff multiplier of 1, Volley
            // doubles the timeout for the retry, so the second attempt waits 20 s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
        }
    }


    /**
     * Implements RevalidatePaymentInterface and passes the tapped position on unchanged.
     */
    @Override
    public void paymentValidateListClick(int position) {
        listClickcallApiServices(position);
    }

    /**
     * When online, it posts the stored tokens plus the process, service and application ids of the
     * entry at position. The ids are read when Volley builds the body, not when the tap happens.
     */
    public void listClickcallApiServices(final int position) {

        if (ConnectivityReceiver.isConnected()) {
            progressDialog.show();
            String url = new AuthPreferences(getActivity()).getBaseUrl()+"revalidatePayment";
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();
                            if (response != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String status = jsonObject.getString("status");
                                    String statusMsg = jsonObject.getString("message");
                                    if (status.equals("success")) {
                                        // callApiServices only queues the reload, so the toast
                                        // below still reads position from the old list.
                                        callApiServices();
                                        Toast.makeText(getActivity(), "Your appliaction" + applicationListBeansArrayList.get(position).getApplRefNo() + "Successfully re-validate.", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getActivity(), statusMsg + "", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception ex) {
                                    // Parse errors are only printed, and the user sees no message.
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> Params = new HashMap<>();
                    Params.put("device_token", shref.getString("device_token", null));
                    Params.put("user_token", shref.getString("user_token", null));
                    Params.put("user", shref.getString("user", null));
                    Params.put("currentProcessId", applicationListBeansArrayList.get(position).getCurrProcId());
                    Params.put("serviceId", applicationListBeansArrayList.get(position).getServiceId());
                    Params.put("applId", applicationListBeansArrayList.get(position).getApplId());
                    return Params;
                }
            };
            // No retry policy is set here, so the queue's default timeout applies, unlike the list
            // request.
            MySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
        }
    }

    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    // Showing the status in Snackbar
    private void showSnack(boolean isConnected) {

        // Nothing is shown when connected. When offline, a long snackbar is anchored to
        // coordinatorLayoutapplyService with large red text.
        if (!isConnected) {
            Snackbar snackbar = Snackbar.make(coordinatorLayoutapplyService, "You are Offline!", Snackbar.LENGTH_LONG);
            // Changing message text color
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.RED);
            textView.setTextSize(20);
            snackbar.show();
        }

    }

    /**
     * Controls navigation and SSL handling for the embedded page. It reads extraHeaders from the
     * enclosing fragment.
     */
    private class CustomBrowser extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {


        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        /**
         * Returning true after loading the URL explicitly keeps every link, including links to
         * other hosts, inside this WebView. Only same-origin targets get the token headers.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("APPLFORM url 2 => " + url);
            if (isBaseUrlHost(url)) {
                view.loadUrl(url, extraHeaders);
            } else {
                view.loadUrl(url);
            }
            return true;

        }

        /**
         * The base URL is read again on each call. A base without a host or scheme never matches.
         * Ports are compared as Uri reports them: a target that writes :443 explicitly, against a
         * base with no port, compares 443 with -1, so it is loaded without headers.
         */
        private boolean isBaseUrlHost(String url) {
            Uri base = Uri.parse(new AuthPreferences(getActivity()).getBaseUrl());
            Uri target = Uri.parse(url);
            return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                    && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getPort() == target.getPort();
        }


        /**
         * The switch only picks a message to log, and unknown error types keep the default text
         * without logging. handler.cancel() runs for every error, so a page with any certificate
         * problem is never shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            String message = "SSL Certificate error.";
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = " The certificate authority is not trusted.";
                    Log.e("SslError", message);
                    break;
                case SslError.SSL_EXPIRED:
                    message = " The certificate has expired.";
                    Log.e("SslError", message);
                    break;

                case SslError.SSL_IDMISMATCH:
                    message = " The certificate Hostname mismatch.";
                    Log.e("SslError", message);
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = " The certificate is not yet valid.";
                    Log.e("SslError", message);
                    break;
            }
            handler.cancel();
        }
    }

    /**
     * Adds nothing to WebChromeClient, so its default behaviour applies.
     */
    public class ChromeClient extends WebChromeClient {


    }
}
