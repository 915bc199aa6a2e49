package com.org.ep.serviceplusapp.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Turns a Bitmap into bytes for the database; BitmapFactory.decodeByteArray reads them back.
 */
public class BitmapUtility {

    /**
     * PNG-encoded, so nothing is lost.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }
}
