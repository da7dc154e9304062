/*
 * Composites an avatar by drawing each part's bitmap in array order, stretched over the canvas
 * clip bounds, so later parts cover earlier ones. Premium avatars then get a stroked ring on top.
 * One shared instance holds both paints. draw is synchronized because every call writes the ring's
 * stroke width into the shared paint.
 */
package com.dorradex.rocks.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.dorradex.rocks.avatar.AvatarPart;
import com.dorradex.rocks.avatar.AvatarRegistry;

/**
 * Draws an avatar from its image data, one part index per AvatarCategory index, onto the whole
 * canvas. Premium avatars get a gold ring.
 */
public class AvatarRenderer {

    public static final AvatarRenderer instance = new AvatarRenderer();

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint premiumPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private AvatarRenderer() {
        premiumPaint.setStyle(Paint.Style.STROKE);
        premiumPaint.setColor(0xFFFFC107);
    }

    /**
     * @param paint paint for the parts, or null for the default one
     */
    public synchronized void draw(Context context, Canvas canvas, int[] image, boolean premium, Paint paint) {
        Rect bounds = canvas.getClipBounds();
        for (int i = 0; i < image.length; i++) {
            // Index i picks the category and image[i] the part within it. An unknown pair yields
            // null and is skipped, as is a part whose bitmap does not load.
            AvatarPart part = AvatarRegistry.getPartByCategoryIndex(i, image[i]);
            Bitmap bitmap = part != null ? part.loadBitmap(context) : null;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, paint != null ? paint : bitmapPaint);
                // Recycled right after it is drawn, so nothing holds the bitmap past this loop
                // step.
                bitmap.recycle();
            }
        }
        if (premium) {
            // The stroke width is a thirtieth of the shorter side, and the radius is pulled in by
            // half of it so the stroke stays inside the bounds. For a 300 x 300 canvas the width
            // is 10 and the radius 145, which puts the outer edge at 150.
            float width = Math.min(bounds.width(), bounds.height()) / 30f;
            premiumPaint.setStrokeWidth(width);
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
                    Math.min(bounds.width(), bounds.height()) / 2f - width / 2f, premiumPaint);
        }
    }
}
