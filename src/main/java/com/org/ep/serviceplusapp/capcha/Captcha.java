package com.org.ep.serviceplusapp.capcha;

import android.graphics.Bitmap;

/**
 * A captcha: the image shown to the user and the answer to compare the input with. Subclasses
 * fill all four fields in their constructor.
 */
public abstract class Captcha {
    protected Bitmap image;
    public String answer = "";
    public int width;
    public int height;

    public Bitmap getImage() {
        return image;
    }
}
