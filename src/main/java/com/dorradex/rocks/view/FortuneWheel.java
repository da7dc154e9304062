/*
 * Draws a prize wheel split into one coloured segment per Category, each with an icon and a curved
 * label, with a hub image drawn unrotated on top. The segments are painted once into a full-view
 * bitmap on the first draw, and later frames only rotate that bitmap. Motion is integrated once
 * per frame in onDraw: spin sets a positive acceleration, and decelerate or landOn set a negative
 * one. When the speed falls to zero, the selected Category is posted to the ResultListener. Items
 * should be added before the first draw, because adding one does not repaint the cached segments.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dorradex.rocks.R;
import com.dorradex.rocks.helper.Category;
import com.dorradex.rocks.helper.DrawHelper;
import com.dorradex.rocks.helper.UiHelper;

import java.util.ArrayList;

public class FortuneWheel extends View {

    public interface ResultListener {
        void onResult(Category category);
    }

    /**
     * Angles are in degrees. angularSpeed is in degrees per frame, clamped to ±maxSpeed, and
     * acceleration is added to it once per frame.
     */
    private float rotation = 0, angularSpeed = 0, acceleration = 0, maxSpeed = 10;
    private float scale, innerRatio;
    private ArrayList<Category> items;
    /**
     * spinAllowed blocks a new spin until decelerate or landOn is called. snapToSegment lets
     * onDraw avoid coming to rest on a segment border.
     */
    private boolean spinAllowed = true, snapToSegment = true;
    private Bitmap wheelCache, wheelInner;
    private Paint paint;
    private RectF wheelBounds;
    private ResultListener resultListener;
    private long lastSpinTime = -1;
    private ColorFilter greyFilter;
    private BitmapFactory.Options decodeOptions;

    public FortuneWheel(Context context) {
        super(context);
        init(null);
    }

    public FortuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FortuneWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);
        this.paint.setDither(true);

        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        greyFilter = new ColorMatrixColorFilter(cm);

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inScaled = false;
        wheelInner = BitmapFactory.decodeResource(getResources(), R.drawable.wheel_inner, decodeOptions);

        items = new ArrayList<Category>();
        // At this point scale and innerRatio are still 0 and the view has no size. onDraw
        // reassigns all four edges before the bounds are used.
        float x = getWidth() / 2f - wheelInner.getWidth() * scale * innerRatio / 2f;
        float y = getHeight() / 2f - 431f * scale * innerRatio;
        wheelBounds = new RectF(x, y, x + wheelInner.getWidth() * scale * innerRatio, y + wheelInner.getHeight() * scale * innerRatio);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A wheel attached again decodes the hub that its detach released.
        if (wheelInner == null) {
            wheelInner = BitmapFactory.decodeResource(getResources(), R.drawable.wheel_inner, decodeOptions);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both bitmaps are released here. onAttachedToWindow decodes the hub again, and the next
        // onDraw repaints the segment cache.
        super.onDetachedFromWindow();
        if (wheelInner != null) {
            wheelInner.recycle();
            wheelInner = null;
        }
        if (wheelCache != null) {
            wheelCache.recycle();
            wheelCache = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // scale is recomputed every frame from the view width, so every radius below is in a
        // 1080-wide design space enlarged by 10 percent.
        scale = getWidth() / 1080f;
        scale *= 1.1f;
        innerRatio = 0.5f;

        if (wheelCache == null) {
            renderSegments();
        }

        paint.setColor(Color.WHITE);

        float segmentSize = 360f / items.size();
        // This is the distance past the last segment boundary, in degrees. For example, 8 items
        // give 45-degree segments, and rotation 100 gives 260 % 45 = 35.
        float offset = (360 - rotation) % segmentSize;

        float lastSpeed = angularSpeed;
        angularSpeed = Math.min(Math.max(angularSpeed + acceleration, -maxSpeed), maxSpeed);
        // Near the end of a deceleration, if the wheel is within 4 degrees of a border, the speed
        // is held at its previous value. The wheel then keeps creeping forward into a segment
        // instead of stopping on the line.
        if (snapToSegment && acceleration < 0 && angularSpeed < 1 && (offset < 4 || offset > segmentSize - 4)) {
            angularSpeed = lastSpeed;
        }
        rotation = (rotation + angularSpeed) % 360f;

        canvas.save();
        canvas.rotate(rotation, getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(wheelCache, 0, 0, paint);
        canvas.restore();

        float x = getWidth() / 2f - wheelInner.getWidth() * scale * innerRatio / 2f;
        float y = getHeight() / 2f - 431f * scale * innerRatio;

        paint.setColor(Color.WHITE);
        // Only the hub is greyed when the view is disabled. The filter is cleared right after, so
        // the segment bitmap keeps its colours on the next frame.
        if (!isEnabled()) {
            paint.setColorFilter(greyFilter);
        }
        wheelBounds.left = x;
        wheelBounds.top = y;
        wheelBounds.right = x + wheelInner.getWidth() * scale * innerRatio;
        wheelBounds.bottom = y + wheelInner.getHeight() * scale * innerRatio;
        canvas.drawBitmap(wheelInner, null, wheelBounds, paint);
        paint.setColorFilter(null);
        // The wheel stops only once a deceleration has begun. Resetting snapToSegment here means
        // that landOn turns snapping off for a single spin only.
        if (acceleration < 0 && angularSpeed <= 0) {
            angularSpeed = 0;
            acceleration = 0;
            snapToSegment = true;
            if (resultListener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The call is posted so the listener runs after this draw. With 8 items
                        // and rotation 100, the index is (int)(260 / 45) = 5.
                        resultListener.onResult(items.get((int) ((360 - rotation) / (360f / items.size()))));
                    }
                });
            }
        }
        if (angularSpeed != 0) {
            invalidate();
        }
    }

    private void renderSegments() {

        if (wheelCache != null && !wheelCache.isRecycled()) {
            wheelCache.recycle();
        }

        wheelCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(wheelCache);

        final float outerSize = 440f * scale;
        final float borderSize = 468f * scale;
        final float borderWidth = 10f * scale;

        // The inner radius of the coloured ring is the hub's half-width plus a 36-unit margin, in
        // the same scaled units used to draw the hub in onDraw.
        final float innerSize = (wheelInner.getWidth() / 2f + 36f) * scale * innerRatio;

        final float wheelSize = 336f * scale;
        final float size = wheelSize + borderWidth;
        final float innerPath = outerSize - borderWidth;

        Rect textBounds = new Rect();

        int numSegments = items.size();
        float segmentAngle = 360f / numSegments;
        // segmentWidth moves each segment's start forward and shortens its range, in degrees, so
        // neighbouring segments stay separate.
        float segmentWidth = 1;
        for (int i = 0; i < numSegments; i++) {
            Category category = items.get(i);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), category.iconRes, decodeOptions);
            paint.setColor(UiHelper.getColor(category.color));
            DrawHelper.drawArc(canvas, getWidth() / 2f, getHeight() / 2f, innerSize, wheelSize, segmentAngle * i + segmentWidth, segmentAngle * (i + 1) - 2f * segmentWidth, paint);
            DrawHelper.drawArc(canvas, getWidth() / 2f, getHeight() / 2f, size, innerPath, segmentAngle * i + segmentWidth, segmentAngle * (i + 1) - 2f * segmentWidth, paint);

            // A translucent black layer darkens the inner ring compared with the outer band
            // painted in the same colour.
            paint.setColor(0x33000000);
            DrawHelper.drawArc(canvas, getWidth() / 2f, getHeight() / 2f, innerSize, wheelSize, segmentAngle * i + segmentWidth, segmentAngle * (i + 1) - 2f * segmentWidth, paint);

            canvas.save();
            canvas.rotate(segmentAngle * i + (segmentAngle / 2), getWidth() / 2f, getHeight() / 2f);
            float midRadius = (((wheelSize - innerSize) / 2) + innerSize);
            float segmentSpan = (float) Math.sin(Math.toRadians(segmentAngle)) * midRadius;
            // The icon is fitted to the tighter of two limits: the span at the ring's middle
            // radius or the ring's depth. It is then drawn at 0.6 of that size times scale.
            float iconScale = Math.min(segmentSpan / icon.getWidth(), (wheelSize - innerSize) / icon.getHeight());
            float x = getWidth() / 2f - icon.getWidth() * scale * 0.6f * iconScale / 2f;
            float y = midRadius - icon.getHeight() * scale * 0.6f * iconScale * 0.75f;
            paint.setColor(Color.WHITE);
            canvas.drawBitmap(icon, null, new RectF(x, y, x + icon.getWidth() * scale * 0.6f * iconScale, y + 0.6f * (icon.getHeight() * scale) * iconScale), paint);
            icon.recycle();
            canvas.restore();

            Path path = new Path();
            // The label path follows the segment's arc at radius size in 2-degree steps.
            // Subtracting 90 puts angle 0 at the top of the wheel.
            for (float j = segmentAngle * i; j <= segmentAngle * (i + 1); j += 2) {
                float angle = (float) Math.toRadians(j - 90);
                float x1 = getWidth() / 2f + (float) Math.cos(angle) * size;
                float y1 = getHeight() / 2f + (float) Math.sin(angle) * size;
                if (j == segmentAngle * i) {
                    path.moveTo(x1, y1);
                } else {
                    path.lineTo(x1, y1);
                }
            }

            paint.setColor(Color.WHITE);
            paint.setTextSize(44 * scale);
            paint.setTextAlign(Paint.Align.CENTER);
            String text = getResources().getString(category.nameRes);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // The vertical offset centres the text between radii size and innerPath, adjusted by
            // half the text height.
            canvas.drawTextOnPath(text, path, 0, -(innerPath - size) / 2 + textBounds.height() / 2f, paint);
        }

        paint.setColor(0xff8c9a9a);
        DrawHelper.drawArc(canvas, getWidth() / 2f, getHeight() / 2f, outerSize, borderSize, 0, 360, paint);

    }

    public void spin() {
        if (canSpin()) {
            // Speed then rises by 0.06 per frame up to maxSpeed and stays there until decelerate
            // or landOn is called.
            acceleration = 0.06f;
            spinAllowed = false;
            invalidate();
        }

    }

    public void decelerate() {
        // Starting from maxSpeed 10, this stops the wheel after about 250 frames.
        acceleration = -0.04f;
        spinAllowed = true;
    }

    public void landOn(Category category) {
        // indexOf returns -1 for a category that is not on the wheel.
        int destinationIndex = items.indexOf(category);
        snapToSegment = false;
        spinAllowed = true;
        float segmentAngle = 360f / items.size();
        float rotOffset = rotation - segmentAngle;
        // This applies v² = 2ad: it picks the deceleration that brings the current speed to zero
        // over the remaining distance plus four full turns. Example: 8 items, index 2, rotation
        // 100 and speed 10 give rotOffset 55, a distance of 360 - 157.5 + 1440 - 55 = 1587.5, and
        // an acceleration of -100 / 3175 ≈ -0.0315.
        acceleration = -(angularSpeed * angularSpeed) / ((360 - (destinationIndex + 1.5f) * segmentAngle + 1440 - rotOffset) * 2f);
    }


    public boolean canSpin() {
        return isEnabled() && spinAllowed;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    public void addItem(Category category) {
        items.add(category);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public boolean isSpinning() {
        return angularSpeed > 0;
    }

    public void setSpinAmount(float spinAmount) {
        // This sets the angle directly without starting any motion or requesting a redraw, so the
        // new angle appears on the next draw.
        this.rotation = spinAmount;
    }

}
