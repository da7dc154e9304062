/*
 * Behaves as a RelativeLayout whose measured width and height can each be capped by an optional
 * XML dimension attribute. The constructors read the caps once. onMeasure then lowers the size the
 * parent offers to the cap while keeping the parent's measure mode, so children are laid out
 * inside the smaller bound.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorradex.rocks.R;

public class FancyRelativeLayout extends RelativeLayout {

    private int maxWidth = -1;
    private int maxHeight = -1;

    public FancyRelativeLayout(Context context) {
        super(context);
        applyAttributes(null);
    }

    public FancyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public FancyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    /**
     * Construction from code passes null and leaves both caps at -1, which onMeasure treats as no
     * cap.
     */
    private void applyAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Either one falls back to -1 when it is absent from the XML.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.FancyRelativeLayout, 0, 0);
        try {
            maxWidth = a.getDimensionPixelSize(R.styleable.FancyRelativeLayout_frl_maxWidth, maxWidth);
            maxHeight = a.getDimensionPixelSize(R.styleable.FancyRelativeLayout_frl_maxHeight, maxHeight);
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int effectiveWidthMeasureSpec = widthMeasureSpec;
        int effectiveHeightMeasureSpec = heightMeasureSpec;

        // A cap of 0 still applies. Example: with maxWidth 600, a parent spec of AT_MOST 1080
        // becomes AT_MOST 600, and a spec of 400 passes through unchanged.
        if (maxWidth > -1 && MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            effectiveWidthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        if (maxHeight > -1 && MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
            effectiveHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(effectiveWidthMeasureSpec, effectiveHeightMeasureSpec);
    }
}
