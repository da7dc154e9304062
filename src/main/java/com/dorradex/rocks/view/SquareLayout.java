/*
 * A RelativeLayout that can force a square shape by passing one side's measure spec for both
 * dimensions, with the side picked by the sl_mode attribute. With sl_useSmallerSide set, the
 * picked side gives way to the other one when that one is smaller and non-zero.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorradex.rocks.R;

public class SquareLayout extends RelativeLayout {

    /**
     * -1 is the default and, like any value other than 0 or 1, keeps normal measuring; only XML
     * sets it.
     */
    private int mode = -1;
    private boolean useSmallerSide = false;

    public SquareLayout(Context context) {
        super(context);
        readAttributes(null);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.SquareLayout, 0, 0);
            try {
                // Attributes missing from the XML keep the field defaults.
                mode = attributes.getInteger(R.styleable.SquareLayout_sl_mode, mode);
                useSmallerSide = attributes.getBoolean(R.styleable.SquareLayout_sl_useSmallerSide, useSmallerSide);
            } finally {
                attributes.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // mode 0 squares by width, mode 1 by height, anything else measures normally
        if (mode == 0) {
            // With useSmallerSide, the height spec is used when its size is smaller and non-zero.
            if (useSmallerSide && MeasureSpec.getSize(widthMeasureSpec) > MeasureSpec.getSize(heightMeasureSpec) && MeasureSpec.getSize(heightMeasureSpec) > 0) {
                // Mode 0 with width 1080 and height 600 measures both dimensions against the 600
                // spec; with height 0 it falls back to the 1080 width spec.
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            } else {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        } else if (mode == 1) {
            // The same rule mirrored: the width spec is used when its size is smaller and non-zero.
            if (useSmallerSide && MeasureSpec.getSize(heightMeasureSpec) > MeasureSpec.getSize(widthMeasureSpec) && MeasureSpec.getSize(widthMeasureSpec) > 0) {
                // Mode 1 with width 600 and height 1080 measures both dimensions against the 600
                // spec.
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            } else {
                super.onMeasure(heightMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
