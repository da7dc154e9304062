/*
 * Wraps Canvas drawing calls so callers give angles with 0 at twelve o'clock. They are converted
 * to the Canvas convention, 0 at three o'clock, by subtracting 90. Ring segments are built as
 * closed paths, and a RenderScript intrinsic blurs bitmaps.
 */
package com.dorradex.rocks.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Drawing shortcuts. Angles are in degrees, 0 at the top, running clockwise.
 */
public class DrawHelper {

    public static void drawRoundedRect(Canvas canvas, float left, float top, float right, float bottom, float radius, Paint paint) {
        canvas.drawRoundRect(new RectF(left, top, right, bottom), radius, radius, paint);
    }

    /**
     * The part of a ring between the two radii, from startAngle to endAngle.
     */
    public static void drawArc(Canvas canvas, float cx, float cy, float innerRadius, float outerRadius, float startAngle, float endAngle, Paint paint) {
        // For example, startAngle 30 and endAngle 120 give a 90 degree segment starting at Canvas
        // angle -60.
        float sweep = endAngle - startAngle;
        Path path = new Path();
        // A full turn is made of two circles wound in opposite directions; under the path's
        // default winding fill the inner circle cuts a hole.
        if (sweep >= 360) {
            path.addCircle(cx, cy, outerRadius, Path.Direction.CW);
            path.addCircle(cx, cy, innerRadius, Path.Direction.CCW);
        } else {
            // The outer edge is traced forward, then the inner edge backward from endAngle. arcTo
            // joins the two with straight lines, and close() seals the shape.
            path.arcTo(new RectF(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius), startAngle - 90, sweep);
            path.arcTo(new RectF(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius), endAngle - 90, -sweep);
            path.close();
        }
        canvas.drawPath(path, paint);
    }

    /**
     * A pie wedge from startAngle to endAngle.
     */
    public static void drawArc(Canvas canvas, float cx, float cy, float radius, float startAngle, float endAngle, Paint paint) {
        // useCenter true makes this a wedge from the centre rather than a bare arc.
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), startAngle - 90, endAngle - startAngle, true, paint);
    }

    public static void drawCircle(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    /**
     * A ring of the given width inside the radius.
     */
    public static void drawCircle(Canvas canvas, float cx, float cy, float radius, float width, Paint paint) {
        // The inner radius is radius minus width, so the ring's outer edge stays at radius.
        drawArc(canvas, cx, cy, radius - width, radius, 0, 360, paint);
    }

    public static ColorFilter grayscaleFilter() {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every colour to its grey level.
        matrix.setSaturation(0);
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * A blurred copy of the bitmap; the radius is at most 25.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, float radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        // The input is copied to ARGB_8888 so that it matches the U8_4 element the blur script
        // runs on, whatever config the source has.
        Allocation in = Allocation.createFromBitmap(rs, bitmap.copy(Bitmap.Config.ARGB_8888, false));
        Allocation out = Allocation.createFromBitmap(rs, output);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        // ScriptIntrinsicBlur accepts radii above 0 up to 25, so larger requests are capped. A
        // radius of 0 or below is not caught here.
        script.setRadius(Math.min(radius, 25f));
        script.setInput(in);
        script.forEach(out);
        out.copyTo(output);
        // The RenderScript context is destroyed once the result is copied back. The returned
        // bitmap is a new one, and the source bitmap is left as it was.
        rs.destroy();
        return output;
    }
}
