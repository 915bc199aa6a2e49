/*
 * Scans a QR code and hands the outcome back to the activity that started it, instead of writing
 * into views. Each path ends with setResult(RESULT_OK) and finish. The extras are "result" set to
 * 5, "success" holding a status text and "QRCode" holding the text to show. Codes with no space
 * and over 270 characters are decrypted with the public key from AsymmetricCryptography. All other
 * codes, and any code whose decryption throws, are returned behind a notice in HTML form.
 */
package com.org.ep.serviceplusapp.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.org.ep.serviceplusapp.utils.AsymmetricCryptography;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScanActivityss extends AppCompatActivity implements ZXingScannerView.ResultHandler{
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
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();          // Start camera on resume
        mScannerView.animate();
        mScannerView.setAutoFocus(true);
        mScannerView.setLaserEnabled(true);
        mScannerView.setAspectTolerance(0.5f);
        mScannerView.setLaserEnabled(true);

    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        // Long codes without spaces are treated as server-signed and decrypted
        if(!rawResult.getText().toString().contains(" ")){
            if(rawResult.getText().toString().length()>270){
                this.dcryptText(rawResult.getText());
            }else{

                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", 5);
                returnIntent.putExtra("success", "Details");
                // The notice keeps its raw <br> tags, so the receiver has to render the value as
                // HTML to show the line breaks.
                returnIntent.putExtra("QRCode", "This is not a server signed QR code.<br><br>" +rawResult.getText());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }
        else {
            // Text with a space is never decrypted, and it gets the same result as a short code,
            // so the caller cannot tell the two apart.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 5);
            returnIntent.putExtra("success", "Details");
            returnIntent.putExtra("QRCode", "This is not a server signed QR code.<br><br>" +rawResult.getText());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
    public void dcryptText(String qr_code_text) {
        try {
            AsymmetricCryptography cryptography = new AsymmetricCryptography();

            String decryptedText = cryptography.decrypt(qr_code_text, cryptography.getPublic(this));
            StringBuilder strNew = new StringBuilder("");
            // Each U+FFFD is dropped from the plaintext before it is returned, and unlike the
            // failure path no notice is added.
            for (int i = 0, len = decryptedText.length(); i < len; i++) {
                char val = decryptedText.charAt(i);
                if (val <= 0xffff && val != 0xfffd) {
                    strNew.append(val);
               }
            }

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 5);
            returnIntent.putExtra("success", "Details");
            returnIntent.putExtra("QRCode", strNew.toString());
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        } catch (Exception e) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", 5);
            // The result code is still RESULT_OK, so a caller can tell a failed decryption only by
            // this "success" text.
            returnIntent.putExtra("success", "Can't decrypted the QR Code");
            returnIntent.putExtra("QRCode", "This is not a server signed QR code.<br><br>" + qr_code_text);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
            // finish only marks the activity to close, so the trace is still printed after it.
            e.printStackTrace();
        }
    }
}
