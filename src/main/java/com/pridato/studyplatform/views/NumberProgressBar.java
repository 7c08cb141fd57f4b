/*
 * A View that draws a thin reached bar, then the percentage text, then an unreached bar over the
 * rest of the width. setMax and setProgress keep progress within 0..max and ask for a redraw.
 * onMeasure makes the height one line of 10dp text plus padding. onDraw lays the three parts out
 * from left to right inside the padding.
 */
package com.pridato.studyplatform.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal progress bar with its percentage written at the end of the reached part.
 */
public class NumberProgressBar extends View {
    private static final int REACHED = 0xFF3498DB, UNREACHED = 0xFFCCCCCC;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setMax(int max) {
        // A max of zero or less is ignored, which keeps the divisions by max in onDraw from
        // dividing by zero. Progress is then set again so that it is clamped to the new max.
        if (max > 0) {
            this.max = max;
            setProgress(progress);
        }
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(10 * density);
        int height = (int) (paint.descent() - paint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text shrinks to fit a bar lower than it (the download row's bar is 8dp).
        paint.setTextSize(Math.min(10 * density, (getHeight() - getPaddingTop() - getPaddingBottom()) / 1.2f));
        // The product is taken as a long so that large progress values cannot overflow. For
        // example, 37 of 200 gives 3700/200 = 18%.
        String text = (int) (100L * progress / max) + "%";
        float gap = 3 * density, bar = 2 * density;
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float textWidth = paint.measureText(text);
        float centerY = getHeight() / 2f;
        // The bar's full length leaves room for the text and a gap on each side. At full progress
        // the text ends one gap short of the right edge, and no unreached bar is drawn.
        float reachedEnd = left + (right - left - textWidth - 2 * gap) * progress / max;
        paint.setColor(REACHED);
        if (progress > 0) canvas.drawRect(left, centerY - bar / 2, reachedEnd, centerY + bar / 2, paint);
        // At zero progress no reached bar is drawn, and the text starts right at the left padding.
        float textStart = progress > 0 ? reachedEnd + gap : left;
        // Subtracting half of descent plus ascent centers the glyphs vertically on centerY.
        canvas.drawText(text, textStart, centerY - (paint.descent() + paint.ascent()) / 2, paint);
        paint.setColor(UNREACHED);
        float unreachedStart = textStart + textWidth + gap;
        if (unreachedStart < right) canvas.drawRect(unreachedStart, centerY - bar / 2, right, centerY + bar / 2, paint);
    }
}
