/*
 * Draws a slowly turning fan of 16 light rays. On the first draw after creation or a size change,
 * the rays are painted as wedges from the centre into a square bitmap. That bitmap is drawn at
 * twice its size, centred on the view plus an optional XML offset. Each frame turns the canvas a
 * further 0.1 degree about that point and requests another frame, so the animation runs for as
 * long as the view is drawn.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorradex.rocks.R;

public class GodRays extends View {

    private Bitmap rayBitmap;
    private Paint paint;
    private Path path;
    private float rotation = 0;
    private Rect rayBounds;
    /**
     * The offsets move the rays' centre away from the view centre, in pixels. color defaults to
     * white.
     */
    private int offsetX = 0, offsetY = 0, color = Color.WHITE;

    public GodRays(Context context) {
        super(context);
        init(null);
    }

    public GodRays(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GodRays(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releasing the bitmap here means onDraw rebuilds it if the view is drawn again.
        if (rayBitmap != null) {
            rayBitmap.recycle();
            rayBitmap = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the rays are drawn again for the new size
        if (rayBitmap != null) {
            rayBitmap.recycle();
            rayBitmap = null;
        }
    }

    private void init(AttributeSet attrs) {

        if (attrs != null) {
            // The colour is fixed into the paint once, here.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GodRays, 0, 0);
            try {
                offsetX = a.getDimensionPixelSize(R.styleable.GodRays_gr_offsetX, offsetX);
                offsetY = a.getDimensionPixelSize(R.styleable.GodRays_gr_offsetY, offsetY);
                color = a.getColor(R.styleable.GodRays_gr_color, color);
            } finally {
                a.recycle();
            }
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rayBitmap == null) {
            // The bitmap side is the larger view dimension. For example, a 1080×600 view gives a
            // 1080-pixel square, which is later drawn into a 2160-pixel square.
            float size = Math.max(getWidth(), getHeight());
            rayBitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
            Canvas rayCanvas = new Canvas(rayBitmap);
            int numRays = 16;
            for (int i = 0; i < numRays; i++) {
                // Rays start every 22.5 degrees. Each one is a triangle from the centre to two
                // points on a circle of radius size/2.
                float angle = i * (float) (Math.PI * 2) / numRays;
                // half the angular width of a ray, in radians
                float halfWidth = 0.06981317f;

                float x = size / 2f;
                float y = size / 2f;
                path.reset();
                path.moveTo(x, y);
                path.lineTo(x + (float) Math.sin(angle - halfWidth) * (size / 2f), y + (float) Math.cos(angle - halfWidth) * (size / 2f));
                path.lineTo(x + (float) Math.sin(angle + halfWidth) * (size / 2f), y + (float) Math.cos(angle + halfWidth) * (size / 2f));
                path.lineTo(x, y);
                rayCanvas.drawPath(path, paint);

            }
            // left and top place a square of side 2·size centred on the view centre, before the
            // offset shifts it.
            int left = (int) (getWidth() / 2f - size);
            int top = (int) (getHeight() / 2f - size);
            rayBounds = new Rect(left, top, left + (int) (size * 2), top + (int) (size * 2));
            rayBounds.offset(offsetX, offsetY);
        }

        float x = getWidth() / 2f + offsetX;
        float y = getHeight() / 2f + offsetY;

        canvas.rotate(rotation, x, y);
        canvas.drawBitmap(rayBitmap, null, rayBounds, null);

        // rotation grows without bound at 0.1 degree per frame, so one full turn takes 3600
        // frames.
        rotation += 0.1f;

        invalidate();

    }


}
