/*
 * Draws one gray vertical bar per nesting level, left to right, with bar width and gap given in dp
 * and turned into pixels by the screen density. setLevel stores the count and asks for both a new
 * measure and a redraw, since the width it needs depends on the level.
 */
package com.org.ep.serviceplusapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a menu row's nesting depth as one vertical beam per level, left to right.
 */
public class LevelBeamView extends View {
    private static final int BEAM_WIDTH_DP = 4;
    private static final int BEAM_SPACING_DP = 8;

    private final Paint paint = new Paint();
    private final float density;
    private int level;

    public LevelBeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
    }

    public void setLevel(int level) {
        this.level = level;
        requestLayout();
        invalidate();
    }

    /**
     * Wide enough for the beams unless the layout fixes the width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: level 3 at density 2 needs 3 × (4 + 8) × 2 = 72 px; resolveSize keeps that when
        // unconstrained, caps it under AT_MOST and takes the spec under EXACTLY.
        int width = (int) (level * (BEAM_WIDTH_DP + BEAM_SPACING_DP) * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < level; i++) {
            // Bar i starts at i × 12 dp, so the measured width also counts the gap after the last
            // bar.
            float left = i * (BEAM_WIDTH_DP + BEAM_SPACING_DP) * density;
            canvas.drawRect(left, 0, left + BEAM_WIDTH_DP * density, getHeight(), paint);
        }
    }
}
