// Stand-in for the outside PDF viewer library (no registry serves it). It renders nothing: it only
// shows how many pages it finds in the loaded document.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    /**
     * A page object; "/Type /Pages" (the page tree) does not count.
     */
    private static final Pattern PAGE_PATTERN = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().density);
    }

    public Configurator fromBytes(byte[] bytes) {
        return new Configurator(bytes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(text, getPaddingLeft() + 16, getPaddingTop() + paint.getTextSize() * 2, paint);
    }

    public class Configurator {
        private final byte[] bytes;

        private Configurator(byte[] bytes) {
            this.bytes = bytes;
        }

        /**
         * Shows "PDF document: N page(s)" for the bytes given to fromBytes.
         */
        public void load() {
            Matcher matcher = PAGE_PATTERN.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
            int pages = 0;
            while (matcher.find()) {
                pages++;
            }
            text = "PDF document: " + pages + " page(s)";
            setContentDescription(text);
            invalidate();
        }
    }
}
