/*
 * Builds a random text captcha at construction. The constructor fixes the size, draws length
 * symbols from the chosen option's set with a SecureRandom and stores them as the answer. Then
 * draw paints that answer, using the same random source for line positions, colours and tilts. The
 * symbol set leaves out I, O, i, l, o, 0 and 1.
 */
package com.org.ep.serviceplusapp.capcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;
import java.util.Random;

/**
 * A captcha of random characters drawn slightly rotated on a light background crossed by a few
 * lines. The answer is case-sensitive.
 */
public class TextCaptcha extends Captcha {
    /**
     * Size used when the caller passes 0 or less.
     */
    private static final int DEFAULT_WIDTH = 300;
    private static final int DEFAULT_HEIGHT = 100;

    public enum TextOptions {
        NUMBERS_AND_LETTERS("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789");

        private final String symbols;

        TextOptions(String symbols) {
            this.symbols = symbols;
        }
    }

    public TextCaptcha(int width, int height, int length, TextOptions options) {
        this.width = width > 0 ? width : DEFAULT_WIDTH;
        this.height = height > 0 ? height : DEFAULT_HEIGHT;
        Random random = new SecureRandom();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(options.symbols.charAt(random.nextInt(options.symbols.length())));
        }
        this.answer = text.toString();
        this.image = draw(random);
    }

    private Bitmap draw(Random random) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 235));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        // Draws four lines with colour channels up to 199, before the text so the characters sit
        // on top.
        for (int i = 0; i < 4; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height), paint);
        }
        paint.setTextSize(height * 0.6f);
        paint.setFakeBoldText(true);
        // Each character gets an equal slot. With width 300 and five characters the step is 60, so
        // characters start at x 12, 72, 132, 192 and 252. With height 100 the baseline is 70 and
        // the text is 60 pixels high.
        float step = (float) width / answer.length();
        for (int i = 0; i < answer.length(); i++) {
            float x = step * (i + 0.2f);
            float y = height * 0.7f;
            paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
            // Save and restore keep each tilt, between -15 and 14 degrees about the character's
            // own start, from adding up across characters.
            canvas.save();
            canvas.rotate(random.nextInt(30) - 15, x, y);
            canvas.drawText(String.valueOf(answer.charAt(i)), x, y, paint);
            canvas.restore();
        }
        return bitmap;
    }
}
