package com.org.ep.serviceplusapp.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.org.ep.serviceplusapp.fragments.BarCodeReaderFragment;
import com.org.ep.serviceplusapp.utils.AsymmetricCryptography;
import com.org.ep.serviceplusapp.utils.AuthPreferences;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler{
    /**
     * Created in onCreate before any onResume uses it; it is both the whole content view and the
     * source of scan results.
     */
    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view

        setContentView(mScannerView);                // Set the scanner view as the content view

    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts, so a code read in this session
        // reaches handleResult.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
        mScannerView.animate();
        mScannerView.setAutoFocus(true);
        mScannerView.setLaserEnabled(true);
        mScannerView.setAspectTolerance(0.5f);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released whenever the activity leaves the foreground, and onResume starts
        // it again.
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        // Long codes without spaces are treated as server-signed and decrypted
        if(!rawResult.getText().toString().contains(" ")){
            // A code of 271 or more characters is decrypted; one of 270 or fewer, such as a
            // 40-character product number, is shown as plain text behind the notice.
            if(rawResult.getText().toString().length()>270){
                this.dcryptText(rawResult.getText());
            }else{

                // Html.fromHtml turns the two <br> tags into line breaks, so the notice and the
                // scanned text show on separate lines; this path does no split at "http".
                BarCodeReaderFragment.decrypt_qr_code_text.setText(Html.fromHtml("This is not a server signed QR code.<br><br>".replace("{Instance_Name}",new AuthPreferences(this).getInstanceName()) +rawResult.getText()));
                // No link is left from an earlier scan.
                BarCodeReaderFragment.url_textView.setText("");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets the text as it now stands in the view, notice included.
                clipboard.setText(BarCodeReaderFragment.decrypt_qr_code_text.getText());


                // The scanner is closed only after the views are filled.
                onBackPressed();
            }
        }
        else {
            String[] barCodeData = Html.fromHtml("This is not a server signed QR code.<br><br>".replace("{Instance_Name}", new AuthPreferences(this).getInstanceName()) + rawResult.getText()).toString().split("http");
            BarCodeReaderFragment.decrypt_qr_code_text.setVisibility(View.VISIBLE);

            // Cleared first so text from an earlier scan does not stay behind when the view is
            // hidden.
            BarCodeReaderFragment.decrypt_qr_code_text.setText("");

            if (barCodeData[0] != null && barCodeData[0] != "" && !barCodeData[0].isEmpty()) {
                BarCodeReaderFragment.decrypt_qr_code_text.setText(barCodeData[0]);
            } else {
                BarCodeReaderFragment.decrypt_qr_code_text.setVisibility(View.GONE);
            }
            // With no "http" in the text the split gives one part.
            if (barCodeData.length > 1) {
                // The "://" or "s://" left after the split is dropped, so "://x.org" and
                // "s://x.org" become "x.org".
                BarCodeReaderFragment.url_textView.setText(barCodeData[1].replaceFirst("^s?://", ""));
                // Linkify marks the text only if it looks like a web address, but the click
                // listener below opens it in any form.
                Linkify.addLinks(BarCodeReaderFragment.url_textView,Linkify.WEB_URLS);
            } else {
                BarCodeReaderFragment.url_textView.setText("");
            }
            BarCodeReaderFragment.url_textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("URL******",BarCodeReaderFragment.url_textView.getText().toString());
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"+BarCodeReaderFragment.url_textView.getText().toString()));
                    startActivity(browserIntent);

                }
            });


            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Only the text before the link, as the view now shows it, goes to the clipboard.
            clipboard.setText(BarCodeReaderFragment.decrypt_qr_code_text.getText());

            // The listener is set again on each scan and reads the views when tapped, not at scan
            // time.
            BarCodeReaderFragment.btnShare.setVisibility(View.VISIBLE);
            BarCodeReaderFragment.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(BarCodeReaderFragment.decrypt_qr_code_text.getText()+"<br>"+"https://"+BarCodeReaderFragment.url_textView.getText().toString()).toString());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    startActivity(Intent.createChooser(sendIntent, "Share..."));
                }
            });

            onBackPressed();
        }
    }
    /**
     * Shows a decrypted code the way handleResult shows spaced text, but without the notice. Any
     * exception, from decryption or from a later step, ends in the catch, which overwrites the
     * views with the notice and the raw code.
     */
    public void dcryptText(String qr_code_text) {
        try {
            AsymmetricCryptography cryptography = new AsymmetricCryptography();

            String decryptedText = cryptography.decrypt(qr_code_text, cryptography.getPublic(this));
            StringBuilder strNew = new StringBuilder("");
            // Copies the plaintext char by char and drops each U+FFFD, the mark a decoder leaves
            // where bytes could not be read.
            for (int i = 0, len = decryptedText.length(); i < len; i++) {
                char val = decryptedText.charAt(i);
                if (val <= 0xffff && val != 0xfffd) {
                    strNew.append(val);
               }
            }

            // Markup in the plaintext is rendered and its tags removed before the split at "http".
            String[] barCodeData = Html.fromHtml(strNew.toString()).toString().split("http");
            BarCodeReaderFragment.decrypt_qr_code_text.setVisibility(View.VISIBLE);

            BarCodeReaderFragment.decrypt_qr_code_text.setText("");

            if (barCodeData[0] != null && barCodeData[0] != "" && !barCodeData[0].isEmpty()) {
                BarCodeReaderFragment.decrypt_qr_code_text.setText(barCodeData[0]);
            } else {
                BarCodeReaderFragment.decrypt_qr_code_text.setVisibility(View.GONE);
            }
            // Decrypted text without "http" has no link, and the link view is emptied.
            BarCodeReaderFragment.url_textView.setText(barCodeData.length > 1 ? barCodeData[1].replaceFirst("^s?://", "") : "");
            Linkify.addLinks(BarCodeReaderFragment.url_textView,Linkify.WEB_URLS);
            BarCodeReaderFragment.url_textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("URL******",BarCodeReaderFragment.url_textView.getText().toString());
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://"+BarCodeReaderFragment.url_textView.getText().toString()));
                    startActivity(browserIntent);

                }
            });



            // Unlike the spaced-text path, the text before the link is linkified too, so a bare
            // web address in it becomes tappable.
            Linkify.addLinks(BarCodeReaderFragment.decrypt_qr_code_text, Linkify.WEB_URLS);

            BarCodeReaderFragment.btnShare.setVisibility(View.VISIBLE);

            BarCodeReaderFragment.btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT,Html.fromHtml(BarCodeReaderFragment.decrypt_qr_code_text.getText()+"<br>"+"https://"+BarCodeReaderFragment.url_textView.getText().toString()).toString());
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    startActivity(Intent.createChooser(sendIntent, "Share..."));
                }
            });

            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(BarCodeReaderFragment.decrypt_qr_code_text.getText());
            onBackPressed();
        } catch (Exception e) {
            // On failure only the notice and the raw code remain: the link view is emptied, the
            // share button is hidden, and the notice text goes to the clipboard.
            BarCodeReaderFragment.decrypt_qr_code_text.setText(Html.fromHtml("This is not a server signed QR code.<br><br>".replace("{Instance_Name}",new AuthPreferences(this).getInstanceName()) + qr_code_text));
            BarCodeReaderFragment.url_textView.setText("");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(BarCodeReaderFragment.decrypt_qr_code_text.getText());

            BarCodeReaderFragment.btnShare.setVisibility(View.GONE);
            e.printStackTrace();
            onBackPressed();
        }
    }
}
