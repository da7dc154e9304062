/*
 * An ImageView that ignores its scale type and draws its drawable stretched to the full width at
 * its own aspect ratio, resting on the bottom edge.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MagicImageView extends ImageView {

    public MagicImageView(Context context) {
        super(context);
    }

    public MagicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // scale to full width and align to the bottom edge
            float widthScale = (float) getWidth() / drawable.getIntrinsicWidth();
            int newHeight = (int) (widthScale * drawable.getIntrinsicHeight());

            // A 540×300 image in a 1080-wide view scales by 2 to 600 tall and gets bounds (0,
            // h-600, 1080, h); if it is taller than the view, its top falls outside.
            drawable.setBounds(0, getHeight() - newHeight, getWidth(), getHeight());
            drawable.draw(canvas);
        }
    }

}
