/*
 * A ProgressBar whose indeterminate drawable is replaced by the SpinKit Pulse drawable in all four
 * constructors. It looks the same whether built in code or inflated from XML, and any
 * indeterminate drawable set by style or attributes is overridden.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.Pulse;

public class FancySpinner extends ProgressBar {
    public FancySpinner(Context context) {
        super(context);
        initSpinner();
    }

    public FancySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSpinner();
    }

    public FancySpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSpinner();
    }

    public FancySpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSpinner();
    }

    private void initSpinner() {
        setIndeterminateDrawable(new Pulse());
    }

}
