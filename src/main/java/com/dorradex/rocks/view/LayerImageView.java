/*
 * An ImageView that can paint up to two extra drawables behind its own image, each inset from the
 * view's edges and optionally tinted to a single color. Drawables, tints and insets come only from
 * XML attributes, so a view built in code without attributes draws like a plain ImageView. Bounds
 * are computed lazily in onDraw and cleared by onSizeChanged.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorradex.rocks.R;

public class LayerImageView extends ImageView {

    private Drawable topDrawable;
    private Drawable bottomDrawable;
    private int topColor;
    private int bottomColor;
    private int topInset;
    private int bottomInset;
    private Rect topBounds;
    private Rect bottomBounds;

    public LayerImageView(Context context) {
        super(context);
        // Transparent means no tint. It is set before readAttributes so it becomes the fallback
        // when the color attribute is absent.
        topColor = Color.TRANSPARENT;
        bottomColor = Color.TRANSPARENT;
        readAttributes(null);
    }

    public LayerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topColor = Color.TRANSPARENT;
        bottomColor = Color.TRANSPARENT;
        readAttributes(attrs);
    }

    public LayerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        topColor = Color.TRANSPARENT;
        bottomColor = Color.TRANSPARENT;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LayerImageView, 0, 0);
            try {
                topDrawable = attributes.getDrawable(R.styleable.LayerImageView_liv_topDrawable);
                bottomDrawable = attributes.getDrawable(R.styleable.LayerImageView_liv_bottomDrawable);
                topColor = attributes.getColor(R.styleable.LayerImageView_liv_topColor, topColor);
                bottomColor = attributes.getColor(R.styleable.LayerImageView_liv_bottomColor, bottomColor);
                // Insets are read in pixels and default to 0, which fills the whole view.
                topInset = attributes.getDimensionPixelSize(R.styleable.LayerImageView_liv_topInset, 0);
                bottomInset = attributes.getDimensionPixelSize(R.styleable.LayerImageView_liv_bottomInset, 0);
            } finally {
                // Recycled in finally, so the TypedArray is returned even if a read throws.
                attributes.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the bounds are computed again for the new size at the next draw
        topBounds = bottomBounds = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (topDrawable != null) {
            // Bounds are computed from the size at the first draw, and again after a resize. Inset
            // 10 on 100×100 gives (10,10,90,90).
            if (topBounds == null) {
                topBounds = new Rect(0, 0, getWidth(), getHeight());
                topBounds.inset(topInset, topInset);
            }
            if (topColor != Color.TRANSPARENT) {
                // SRC_IN keeps the drawable's shape and replaces its colors with topColor; the
                // filter stays on the drawable for later draws.
                topDrawable.setColorFilter(topColor, PorterDuff.Mode.SRC_IN);
            }
            topDrawable.setBounds(topBounds);
            topDrawable.draw(canvas);
        }
        // Drawn after the top drawable, so it covers the top one where they overlap.
        if (bottomDrawable != null) {
            if (bottomBounds == null) {
                bottomBounds = new Rect(0, 0, getWidth(), getHeight());
                bottomBounds.inset(bottomInset, bottomInset);
            }
            if (bottomColor != Color.TRANSPARENT) {
                bottomDrawable.setColorFilter(bottomColor, PorterDuff.Mode.SRC_IN);
            }
            bottomDrawable.setBounds(bottomBounds);
            bottomDrawable.draw(canvas);
        }
        // The view's own image is drawn last, over both layers.
        super.onDraw(canvas);
    }

}
