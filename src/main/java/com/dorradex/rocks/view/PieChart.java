/*
 * Draws a pie chart of one percentage: a progress slice, an optional remainder slice, optional
 * white percentage labels inside the slices, and an optional border ring. Colors, flags, progress
 * and border come from XML attributes, and setProgress, setColors and setBorderColor change some
 * of them in code. Every shape is centered in the view with a radius of half its width.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorradex.rocks.R;
import com.dorradex.rocks.helper.DrawHelper;
import com.dorradex.rocks.helper.TypefaceHelper;

public class PieChart extends View {

    private Paint paint;
    private Rect textBounds = new Rect();

    private int progressColor = Color.WHITE;
    private int remainderColor = Color.BLACK;
    private boolean showRemainder = false;
    private boolean showLabel = false;
    private float progress = 0;
    private float borderWidth = 0;
    private int borderColor = 0;

    public PieChart(Context context) {
        super(context);
        readAttributes(null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // One paint serves arcs, labels and border, with its color set before each use.
        paint.setTypeface(TypefaceHelper.getTypeface("sans-serif-light"));

        if (attrs != null) {
            TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.PieChart, 0, 0);
            try {
                progressColor = attributes.getColor(R.styleable.PieChart_pc_progressColor, progressColor);
                remainderColor = attributes.getColor(R.styleable.PieChart_pc_remainderColor, remainderColor);
                showRemainder = attributes.getBoolean(R.styleable.PieChart_pc_showRemainder, showRemainder);
                showLabel = attributes.getBoolean(R.styleable.PieChart_pc_showLabel, showLabel);
                // Routed through setProgress, so values from XML are clamped too.
                setProgress(attributes.getFloat(R.styleable.PieChart_pc_progress, progress));
                borderWidth = attributes.getDimension(R.styleable.PieChart_pc_borderWidth, borderWidth);
                borderColor = attributes.getColor(R.styleable.PieChart_pc_borderColor, borderColor);
            } finally {
                attributes.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Only the width sets the radius; the height only moves the center.
        float radius = getWidth() / 2f;
        // Percent to degrees: 25 gives 90.
        float progressAngle = (progress / 100f) * 360f;

        paint.setColor(progressColor);
        DrawHelper.drawArc(canvas, cx, cy, radius, 0, progressAngle, paint);
        if (showLabel) {
            // Text size is one sixth of the width, and the value is cut to a whole number, so 42.7
            // shows as 42%.
            paint.setTextSize(getWidth() / 6f);
            String text = String.valueOf((int) progress) + "%";
            paint.getTextBounds(text, 0, text.length(), textBounds);
            paint.setColor(Color.WHITE);
            // The label sits at half the radius along the slice's middle angle, shifted by -90
            // degrees so that angle 0 points up on screen, with its text bounds centered there. At
            // 25% the angle is -45 degrees, putting the label above and to the right of the
            // center.
            canvas.drawText(text,
                    cx + radius / 2f * (float) Math.cos(Math.toRadians(progressAngle / 2f - 90)) - textBounds.width() / 2f,
                    cy + radius / 2f * (float) Math.sin(Math.toRadians(progressAngle / 2f - 90)) + textBounds.height() / 2f, paint);
        }

        if (showRemainder) {
            paint.setColor(remainderColor);
            DrawHelper.drawArc(canvas, cx, cy, radius, progressAngle, 360, paint);
            // The remainder label is skipped only at exactly 100; the progress label is drawn even
            // at 0.
            if (showLabel && progress != 100) {
                String text = String.valueOf(100 - (int) progress) + "%";
                paint.getTextBounds(text, 0, text.length(), textBounds);
                paint.setColor(Color.WHITE);

                // Half the remaining sweep puts the label in the middle of the remainder: at 25%
                // the angle is 90 + 135 - 90 = 135 degrees, below and to the left of the center.
                float remainder = (360f - progressAngle) / 2f;

                canvas.drawText(text,
                        cx + radius / 2f * (float) Math.cos(Math.toRadians(progressAngle + remainder - 90)) - textBounds.width() / 2f,
                        cy + radius / 2f * (float) Math.sin(Math.toRadians(progressAngle + remainder - 90)) + textBounds.height() / 2f, paint);
            }
        }

        // Drawn last, so the border lies over both slices.
        if (borderWidth > 0) {
            paint.setColor(borderColor);
            DrawHelper.drawCircle(canvas, cx, cy, radius, borderWidth, paint);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0f, Math.min(100f, progress));
    }

    public void setColors(int foreground, int background) {
        this.progressColor = foreground;
        this.remainderColor = background;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

}
