/*
 * Shows the web form for one incomplete application in a WebView, loaded from the stored base URL
 * with device and user tokens from shared preferences sent as request headers. Every link tap
 * passes through CustomBrowser: links matching ApplicationConstant.documentURLSforDialog open in a
 * dialog WebView, pages on the base origin reload with the headers and the "Android" bridge, and
 * other pages load without either. ChromeClient launches a camera or file chooser, and
 * onActivityResult passes the chosen Uri back through the callback field that ChromeClient stored.
 * Page JavaScript calls WebViewJavaScriptInterface to return to MainActivity, open
 * DocumentEnclosureView, or download PDFs and post a notification. onPageFinished injects a
 * stylesheet and closes the progress dialog that onCreate shows.
 */
package com.org.ep.serviceplusapp.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.org.ep.serviceplusapp.R;
import com.org.ep.serviceplusapp.broadcastreceiver.ConnectivityReceiver;
import com.org.ep.serviceplusapp.dbhandler.DatabaseHandler;
import com.org.ep.serviceplusapp.model.UserModel;
import com.org.ep.serviceplusapp.utils.ApplicationConstant;
import com.org.ep.serviceplusapp.utils.AuthPreferences;
import com.org.ep.serviceplusapp.utils.Utility;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Expects the extras "serviceId" and "appl_ref_no" and returns result code 2 when the user goes
 * back.
 */
public class ViewIncompleteFormApplicationActivity  extends AppCompatActivity {

    private WebView incompleteformstatuswevView;
    /**
     * Both chooser paths start with this request code, and onActivityResult hands any other code
     * to the superclass.
     */
    private static final int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Non-null only while a chooser started by onShowFileChooser is waiting; onActivityResult
     * delivers to it and then clears it.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Set to "file:" plus the absolute path of the camera output file, and read back when the
     * chooser result carries no data.
     */
    private String mCameraPhotoPath;
    /**
     * Used instead of mFilePathCallback on devices at KitKat or below, where the chooser returns a
     * single Uri.
     */
    private ValueCallback<Uri> mUploadMessage;
    private DatabaseHandler db;
    private SharedPreferences sharedPreferences;
    /**
     * Replaced in onCreate by the intent extra; a missing extra gives null, and String.replace
     * then throws NullPointerException, so the caller must always supply it.
     */
    private String serviceId ="";

    /**
     * Filled once in onCreate and sent with the first load and with every later navigation that
     * stays on the base origin.
     */
    private Map<String,String> extraHeaders= new HashMap<String,String>();
    private final static int FILECHOOSER_RESULTCODE=1;
    private LinearLayout llback;
    /**
     * Shown in onCreate and dismissed in onPageFinished, so it stays up until the first page
     * finishes loading.
     */
    ProgressDialog pDialog ;
    /**
     * Output Uri for the KitKat-and-below camera path, used when the result intent is null.
     */
    private Uri mCapturedImageURI = null;
    /**
     * Reset at the start of each navigation, so a match on one URL never carries over to the next.
     */
    boolean viewDocUrlFound=false;
    private String applRefNo="";


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewincomplete_form_application_activity);

        db=new DatabaseHandler(getApplicationContext());
        pDialog = new ProgressDialog(ViewIncompleteFormApplicationActivity.this);
        pDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot remove the dialog before the page finishes; only
        // onPageFinished closes it.
        pDialog.setCancelable(false);
        pDialog.show();

        incompleteformstatuswevView = findViewById(R.id.wv_incompleteformstatus);
        llback = findViewById(R.id.ll_back);

        serviceId = getIntent().getStringExtra("serviceId");
        applRefNo = getIntent().getStringExtra("appl_ref_no");

        sharedPreferences= this.getSharedPreferences("serviceplusapp",Context.MODE_PRIVATE);

        // Missing preference keys leave null values in the header map.
        extraHeaders.put("DEVICE_TOKEN",sharedPreferences.getString("device_token",null));
        extraHeaders.put("USER_TOKEN", sharedPreferences.getString("user_token",null));
        extraHeaders.put("USER_SIGN", sharedPreferences.getString("user",null));

        AuthPreferences authPref = new AuthPreferences(getApplicationContext());
        // Placeholders are replaced as plain text with no URL encoding; with serviceId "42" and
        // appl_ref_no "R1" the query ends "serviceId=42&UUID=<random uuid>&applicationRefNo=R1".
        String webUrl = authPref.getBaseUrl() + "editApplicationForm.do?OWASP_CSRFTOKEN=[CSRFTOKEN]&serviceId=[SERVICEID]&UUID=[UUIDTOKEN]&applicationRefNo=[APPLICATIONREFNO]";
        // A new UUID and token are generated each time the activity is created, so recreating it
        // requests the form with fresh values.
        webUrl = webUrl.replace("[UUIDTOKEN]", UUID.randomUUID().toString()).replace("[CSRFTOKEN]", Utility.getRandomToken())
                .replace("[SERVICEID]",serviceId).replace("[APPLICATIONREFNO]",applRefNo);

        WebSettings webSettings = incompleteformstatuswevView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        incompleteformstatuswevView.setWebViewClient(new CustomBrowser());
        incompleteformstatuswevView.setWebChromeClient(new WebChromeClient());

        // A WebView holds only one chrome client, so ChromeClient set here is the one that
        // receives onShowFileChooser.
        incompleteformstatuswevView.setWebChromeClient(new ChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // chromium, enable hardware acceleration
            incompleteformstatuswevView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            incompleteformstatuswevView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // chromium, disable hardware acceleration
            incompleteformstatuswevView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // On API 19 exactly, both this block and the KITKAT branch above run, so the hardware
        // layer set above is replaced by a software layer here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            incompleteformstatuswevView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and above this replaces the NORMAL algorithm set a few lines earlier, so
            // TEXT_AUTOSIZING is what stays in effect.
            incompleteformstatuswevView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);

        } else {
            incompleteformstatuswevView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        }

        incompleteformstatuswevView.setVerticalScrollBarEnabled(true);
        incompleteformstatuswevView.setHorizontalScrollBarEnabled(false);

        // Registered before the first loadUrl so the initial page can call the bridge; later
        // navigations add or remove it in CustomBrowser.
        incompleteformstatuswevView.addJavascriptInterface(new WebViewJavaScriptInterface(getApplicationContext()),"Android");

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        // Every load goes to the network, so the form always reflects the server's current state
        // of the application.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);


        incompleteformstatuswevView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        incompleteformstatuswevView.loadUrl(webUrl,extraHeaders);

        // The custom back view runs the same path as the system back key, so the result code is
        // set either way.
        llback.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive code 2.
        Intent returnIntent = new Intent();
        setResult(2,returnIntent);

        // Passing 0 for both animations turns off the transition when the activity closes.
        overridePendingTransition(0,0);
        super.onBackPressed();
    }

    /**
     * Takes over every navigation of the main WebView and decides which pages get the session
     * headers and the JavaScript bridge.
     */
    private class CustomBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every path returns true, so the WebView never navigates by itself; this method
            // always issues the load. An exception is printed and the navigation is dropped.
            try {
                viewDocUrlFound=false;
                for(String crtUrl:ApplicationConstant.documentURLSforDialog) {
                    // Plain substring match; the first listed fragment found in the URL ends the
                    // loop.
                    if (url.contains(crtUrl)) {
                        viewDocUrlFound = true;
                        break;
                    }
                }

                if(viewDocUrlFound) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(ViewIncompleteFormApplicationActivity.this);
                    alert.setTitle("Attachment");

                    // The dialog WebView keeps default settings and gets neither the session
                    // headers nor the bridge, so the attachment is fetched with a plain GET.
                    WebView wv = new WebView(ViewIncompleteFormApplicationActivity.this);
                    wv.loadUrl(url);
                    wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Keeps links followed inside the attachment within the dialog instead
                            // of handing them to the system.
                            view.loadUrl(url);
                            return true;
                        }

                        @Override
                        public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {

                            // Only logs the reason; any other SSL error code skips the switch, and
                            // every case reaches the cancel below.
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


                            }

                            // refuse to load content over an untrusted connection
                            handler.cancel();
                        }
                    });

                    alert.setView(wv);
                    alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                    // Returning true leaves the main WebView on the form page while the dialog
                    // shows the attachment.
                    return true;
                }

                // Only the portal's own pages get the session headers and the bridge.
                if (isBaseOrigin(url)) {
                    // Injected objects become visible to the next page loaded, so adding the
                    // bridge before loadUrl gives the incoming portal page access to it.
                    view.addJavascriptInterface(new WebViewJavaScriptInterface(getApplicationContext()), "Android");
                    view.loadUrl(url, extraHeaders);
                } else {
                    // Removing the bridge before loading a foreign page keeps that page from
                    // reaching the native methods.
                    view.removeJavascriptInterface("Android");
                    view.loadUrl(url);
                }

            } catch(Exception ex){
                ex.printStackTrace();
            }
            return true;

        }

        /**
         * Compares scheme and host ignoring case, plus port; the path is not compared. Uri.getPort
         * returns -1 when no port is written, so a base with no port and a target naming port 443
         * fail the check. A target with no host gives false.
         */
        private boolean isBaseOrigin(String url) {
            // Reads the base URL from preferences on every call, so a changed base URL applies to
            // the next navigation.
            Uri base = Uri.parse(new AuthPreferences(getApplicationContext()).getBaseUrl());
            Uri target = Uri.parse(url);
            return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                    && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getPort() == target.getPort();
        }

        public void onPageFinished(WebView view, String url){
            injectCSS();
            pDialog.dismiss();

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {

            // Same handling as the dialog WebView: log the known reasons, then always cancel the
            // load.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    Log.e("SslError"," The certificate is not yet valid.");
                    break;
                case SslError.SSL_EXPIRED:
                    Log.e("SslError"," The certificate has expired.");
                    break;
                case SslError.SSL_IDMISMATCH:
                    Log.e("SslError"," The certificate Hostname mismatch.");
                    break;
                case SslError.SSL_UNTRUSTED:
                    Log.e("SslError"," The certificate authority is not trusted.");


            }

            // refuse to load content over an untrusted connection
            handler.cancel();
        }
    }


    /**
     * File.createTempFile adds random characters between the "JPEG_" plus timestamp prefix and
     * ".jpg", so two calls in the same second still get different names; it throws IOException if
     * the public Pictures directory cannot be written.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Lollipop and above use the Uri[] callback; the else branch serves the single-Uri
        // callback from openFileChooser.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results for other request codes, or arriving when no chooser is waiting, go to the
            // superclass untouched.
            if(requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            // Stays null on cancel or when nothing could be read, and null is still delivered
            // below.
            Uri[] results = null;

            // Check that the response is a good one
            if(resultCode == RESULT_OK) {
                if(intent == null || intent.getDataString() == null) {
                    // If there is not data, then we may have taken a photo
                    if(mCameraPhotoPath != null) {
                        // The camera writes to the file named in EXTRA_OUTPUT, so the saved path
                        // stands in for the missing data Uri.
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    String dataString = intent.getDataString();
                    if(dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // A pending request has to be completed even with null, or the page's file input stays
            // blocked; clearing the field afterwards lets the next chooser start clean.
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;

        }else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            if(requestCode != INPUT_FILE_REQUEST_CODE || mUploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }

            if (requestCode == INPUT_FILE_REQUEST_CODE) {

                if (mUploadMessage == null) {

                    return;
                }
                Uri result = null;


                if (resultCode == RESULT_OK) {
                    try {
                        // A null intent means the camera result, so the stored capture Uri is
                        // used; a non-null intent with no data gives a null result.
                        result = intent == null ? mCapturedImageURI : intent.getData();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                    }

                }

                // Delivered even when null so the page's upload control is released, then cleared
                // for the next request.
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;


            }
        }

    }


    /**
     * Handles file inputs in the page by offering the camera and the system content picker in one
     * chooser.
     */
    public class ChromeClient extends WebChromeClient {
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A new request replaces any pending one, so the old callback is answered with null
            // first rather than left waiting.
            if(mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera option is offered only if some app handles ACTION_IMAGE_CAPTURE.
            if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("TAG", "Unable to create Image File", ex);
                }

                // Continue only if the File was successfully created
                if(photoFile != null) {
                    // The "file:" prefix lets Uri.parse in onActivityResult turn the path back
                    // into a file Uri.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    // If the output file could not be created, the camera option is dropped and
                    // only the content picker is offered.
                    takePictureIntent = null;
                }
            }

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");

            Intent[] intentArray;
            if(takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
            // The camera intent, when present, is listed alongside the content picker in the same
            // chooser.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

            // Returning true claims the request, which obliges onActivityResult to call the
            // callback later.
            return true;
        }



        /**
         * Used on devices at KitKat or below; acceptType is ignored, and the previous
         * mUploadMessage is overwritten without being answered.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            File imageStorageDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES)
                    , "AndroidExampleFolder");

            if (!imageStorageDir.exists()) {
                // The folder is created on first use; a failed mkdirs is not checked, and the
                // camera then has no place to write.
                imageStorageDir.mkdirs();
            }

            // Named "IMG_" plus the current time in milliseconds, so captures taken in different
            // milliseconds do not collide.
            File file = new File(imageStorageDir + File.separator + "IMG_"
                    + String.valueOf(System.currentTimeMillis())
                    + ".jpg");

            // Stored so onActivityResult can recover the photo when the camera returns a null
            // intent.
            mCapturedImageURI = Uri.fromFile(file);

            final Intent captureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[] { captureIntent });

            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

        }

        /**
         * The one- and three-argument forms both funnel into the two-argument form above.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

    }

    /**
     * Adds the bundled stylesheet to the loaded page by running a small script in the WebView.
     */
    private void injectCSS() {
        try {
            InputStream inputStream = getAssets().open("css/dashboard.min.css");
            // The buffer is sized by available(), and a single read fills it, so the stylesheet is
            // loaded whole in one pass.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // Base64 with NO_WRAP keeps quotes and newlines in the CSS from breaking the
            // JavaScript string literal; window.atob decodes it back in the page.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            // If the page has no head element, parent is null and the script fails inside the page
            // without any effect on the Java side.
            incompleteformstatuswevView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +

                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow follows the same path as back, so result code 2 is set here too.
        onBackPressed();
        return true;
    }

    public class WebViewJavaScriptInterface{

        /**
         * Stored on construction, though the methods below use the activity's application context
         * instead.
         */
        private Context context;

        public WebViewJavaScriptInterface(Context context){
            this.context = context;
        }


        @JavascriptInterface
        public void androidFucCallServiceList(String toastMessage){

            Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
            myIntent.putExtra("destination","applyforservice");
            HashMap<String,String> param=new HashMap<>();
            List<UserModel> userDtls = db.getServiceDetail(param);
            myIntent.putExtra("default_state",sharedPreferences.getString("default_state",""));
            if(userDtls !=null && userDtls.size() >0){
                myIntent.putExtra("default_state",userDtls.get(0).getDefaultState());
            }
            startActivity(myIntent);
            finish();
        }

        @JavascriptInterface
        public void androidFucCallInCompleteList(String toastMessage){

            Intent myIntent = new Intent(getApplicationContext(), MainActivity.class);
            // Returns to MainActivity on the incomplete-applications screen and closes this
            // activity without setting a result.
            myIntent.putExtra("destination","incompleteApplication");
            startActivity(myIntent);
            finish();
        }

        @JavascriptInterface
        public void androidFucCallViewDoc(String enclTemplIds){

            if(ConnectivityReceiver.isConnected()){
                if(Utility.isNotEmpty(enclTemplIds)){

                    // Split on the literal "-_-"; "12-_-7" gives applID "12" and annexID "7",
                    // while "12" alone gives one part and shows the toast.
                    String[] enclIds = enclTemplIds.split("-_-");
                    //[0] --> applID
                    //[1] --> annexID

                    if(enclIds.length == 2) {

                        Intent myIntent = new Intent(getApplicationContext(), DocumentEnclosureView.class);
                        myIntent.putExtra("callingSource", "applyApplEncl");
                        myIntent.putExtra("applID", enclIds[0]);
                        myIntent.putExtra("annexID", enclIds[1]);
                        startActivity(myIntent);
                    } else
                        Toast.makeText(getApplicationContext(),"Enclosure not found!",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),"Enclosure not found!",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(),"You are presently offline",Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void androidFucCallViewFileUpload(String enclApplDocIds){

            if(ConnectivityReceiver.isConnected()){
                if(Utility.isNotEmpty(enclApplDocIds)){

                    // Requires exactly one underscore: "5_9" passes, "5_9_3" gives three parts,
                    // and "5_" gives one part because split drops trailing empty strings. The
                    // whole original string is sent on, not the parts.
                    String[] enclIds = enclApplDocIds.split("_");

                    if(enclIds.length == 2) {

                        Intent myIntent = new Intent(getApplicationContext(), DocumentEnclosureView.class);
                        myIntent.putExtra("callingSource", "applyApplFileUpload");
                        myIntent.putExtra("applAttrIDs", enclApplDocIds);
                        startActivity(myIntent);
                    } else
                        Toast.makeText(getApplicationContext(),"Enclosure not found!",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),"Enclosure not found!",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(),"You are presently offline",Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void androidFucCallExportToPdf(String applicationId){

            String methodName = "mExportToPdf";
            // The id is inserted as plain text, so "A1" yields "mExportToPdf?applicationId=A1"
            // appended to the base URL.
            methodName = methodName + "?applicationId=[APPLICATIONID]".replace("[APPLICATIONID]",applicationId);

            AuthPreferences authPref = new AuthPreferences(getApplicationContext());
            String webUrl = authPref.getBaseUrl() + methodName;

            try {
                URL myFileUrl = new URL(webUrl);
                // getContentLength connects once to read the header; openStream below makes a
                // second request. A response without a length gives -1 and shows the toast.
                int contentLength = myFileUrl.openConnection().getContentLength();
                if (contentLength > 0) {
                    DataInputStream inputStream = new DataInputStream(myFileUrl.openStream());
                    byte[] buffer = new byte[contentLength];
                    // readFully reads exactly contentLength bytes and throws EOFException, which
                    // the IOException catch takes, if the stream ends early.
                    inputStream.readFully(buffer);
                    inputStream.close();

                    File myDir = new File(Environment.getExternalStorageDirectory(), "ServicePlus_Doc");
                    if (!myDir.exists())
                        myDir.mkdir();
                    File outputFile =null;

                    String fileName="Annexure.pdf";
                    outputFile = new File(myDir.getAbsolutePath(), fileName);

                    int nIndex =1;
                    // Tries "Annexure.pdf", then "Annexure(1).pdf", "Annexure(2).pdf" and so on
                    // until a free name is found, so earlier downloads are kept.
                    while (outputFile.exists()) {
                        fileName = "Annexure" +String.format("(%d).pdf",nIndex);
                        outputFile = new File(Environment.getExternalStorageDirectory() + "/ServicePlus_Doc", fileName);
                        nIndex = nIndex + 1;
                    }

                    OutputStream fileStream = null;
                    fileStream = new FileOutputStream(outputFile);
                    fileStream.write(buffer, 0, buffer.length);
                    fileStream.close();
                    File savedFile = new File(outputFile.getAbsolutePath());

                    // Takes the text after the first dot, so "Annexure(1).pdf" yields "pdf" for
                    // the MIME lookup.
                    String fileExtension = savedFile.getName().substring(savedFile.getName().indexOf(".") + 1);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

                    Intent viewFileIntent = new Intent(Intent.ACTION_VIEW,Uri.fromFile(savedFile));
                    viewFileIntent.setDataAndType(Uri.fromFile(savedFile),mimeType);
                    viewFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // Request code 0 and flags 0 for every download, so the pending intent is
                    // matched and reused across downloads.
                    PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                            viewFileIntent, 0);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(getApplicationContext())
                                    .setSmallIcon(R.drawable.ic_action_download)
                                    .setContentTitle(fileName)
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                    .setContentIntent(intent)
                                    .setAutoCancel(true);

                    // The fixed id 0 means each new download notification replaces the previous
                    // one from either export method.
                    int mNotificationId = 0;
                    NotificationManager mNotifyMgr =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    mNotifyMgr.notify(mNotificationId, mBuilder.build());
                } else {
                    Toast.makeText(getApplicationContext(),"Unable to download Document!",Toast.LENGTH_LONG).show();
                }
            } catch (FileNotFoundException fne) {
                fne.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            }

        }

        @JavascriptInterface
        public void androidFucCallExportToPdfAck(String applAckPrintParam){

            try {
                // Expects three parts joined by "-_-"; "101-_-3-_-9" gives applId "101",
                // spdiCurrentProcId "3" and templId "9". Any other count shows the toast.
                String[] enclIds = applAckPrintParam.split("-_-");
                //[0] --> applId
                //[1] --> spdiCurrentProcId
                //[2] --> templId

                if (enclIds.length == 3) {

                    String methodName = "mExportToPdfAck";
                    methodName = methodName + "?applId=[APPLID]&spdiCurrentProcId=[CURRENTPROCESSID]&templId=[TEMPLID]"
                            .replace("[APPLID]", enclIds[0])
                            .replace("[CURRENTPROCESSID]", enclIds[1])
                            .replace("[TEMPLID]", enclIds[2]);

                    AuthPreferences authPref = new AuthPreferences(getApplicationContext());
                    String webUrl = authPref.getBaseUrl() + methodName;

                    URL myFileUrl = new URL(webUrl);
                    // Same two-request download as the annexure export: a missing length header
                    // gives -1 and ends with the toast.
                    int contentLength = myFileUrl.openConnection().getContentLength();
                    if (contentLength > 0) {
                        DataInputStream inputStream = new DataInputStream(myFileUrl.openStream());
                        byte[] buffer = new byte[contentLength];
                        inputStream.readFully(buffer);
                        inputStream.close();

                        File myDir = new File(Environment.getExternalStorageDirectory(), "ServicePlus_Doc");
                        if (!myDir.exists())
                            myDir.mkdir();
                        File outputFile = null;
                        String fileName="Acknowledgment.pdf";
                        outputFile = new File(myDir.getAbsolutePath(), fileName);

                        int nIndex =1;
                        // Names run "Acknowledgment.pdf", "Acknowledgment(1).pdf", and so on,
                        // skipping files that already exist in ServicePlus_Doc.
                        while (outputFile.exists()) {
                            fileName = "Acknowledgment" +String.format("(%d).pdf",nIndex);
                            outputFile = new File(Environment.getExternalStorageDirectory() + "/ServicePlus_Doc", fileName);
                            nIndex = nIndex + 1;
                        }

                        OutputStream fileStream = null;
                        fileStream = new FileOutputStream(outputFile);
                        fileStream.write(buffer, 0, buffer.length);
                        fileStream.close();
                        File savedFile = new File(outputFile.getAbsolutePath());

                        String fileExtension = savedFile.getName().substring(savedFile.getName().indexOf(".") + 1);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);

                        Intent viewFileIntent = new Intent(Intent.ACTION_VIEW,Uri.fromFile(savedFile));
                        viewFileIntent.setDataAndType(Uri.fromFile(savedFile),mimeType);
                        viewFileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0,
                                viewFileIntent, 0);

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(getApplicationContext())
                                        .setSmallIcon(R.drawable.ic_action_download)
                                        .setContentTitle(fileName)
                                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                                        .setContentIntent(intent)
                                        .setAutoCancel(true);

                        int mNotificationId = 0;
                        NotificationManager mNotifyMgr =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // Uses id 0 as well, replacing any annexure or earlier acknowledgment
                        // notification still showing.
                        mNotifyMgr.notify(mNotificationId, mBuilder.build());
                    } else {
                        Toast.makeText(getApplicationContext(),"Unable to download Document!",Toast.LENGTH_LONG).show();
                    }
                } else{
                    Toast.makeText(getApplicationContext(),"Unable to download Document!",Toast.LENGTH_LONG).show();

                }
            }catch(FileNotFoundException fne){
                fne.printStackTrace();

            } catch(IOException e){
                e.printStackTrace();

            }
        }
    }
}
