/*
 * Stand-in for the view-animator library's builder (callers name it com.github.b.a.a_2), written
 * from its callers: each property call adds one ObjectAnimator per view. A single value animates
 * from the view's current value. The settings a(long) duration, b(long) start delay,
 * a(Interpolator) and repeatCount(int) apply to the whole chain; c() starts it.
 */
package com.github.b.a;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private final c_2 chain;
    private final View[] views;
    final List<ValueAnimator> animators = new ArrayList<>();

    a_2(c_2 chain, View[] views) {
        this.chain = chain;
        this.views = views;
    }

    /** Adds another group of views to the same chain. */
    public a_2 a(View... views) {
        return chain.add(views);
    }

    /** Duration of the chain in ms. */
    public a_2 a(long duration) {
        chain.duration = duration;
        return this;
    }

    /** Start delay of the chain in ms. */
    public a_2 b(long startDelay) {
        chain.startDelay = startDelay;
        return this;
    }

    public a_2 a(Interpolator interpolator) {
        chain.interpolator = interpolator;
        return this;
    }

    /** How often each animation of the chain repeats after its first run. */
    public a_2 repeatCount(int repeatCount) {
        chain.repeatCount = repeatCount;
        return this;
    }

    /** Translation on y. */
    public a_2 b(float... values) {
        return property(View.TRANSLATION_Y, values);
    }

    /** Translation on x. */
    public a_2 c(float... values) {
        return property(View.TRANSLATION_X, values);
    }

    /** Alpha. */
    public a_2 d(float... values) {
        return property(View.ALPHA, values);
    }

    /** Scale on both axes. */
    public a_2 g(float... values) {
        property(View.SCALE_X, values);
        return property(View.SCALE_Y, values);
    }

    /** Entrance: fades in while growing past full size and settling back. */
    public a_2 f() {
        d(0f, 1f, 1f);
        return g(0.3f, 1.1f, 1f);
    }

    /** Attention: swells and shrinks back. */
    public a_2 g() {
        return g(1f, 1.1f, 1f);
    }

    /** Attention: grows while wobbling left and right, then settles. */
    public a_2 h() {
        g(1f, 1.1f, 1.1f, 1f);
        return property(View.ROTATION, 0f, -5f, 5f, -5f, 5f, 0f);
    }

    /** Starts the whole chain. */
    public c_2 c() {
        return chain.start();
    }

    private a_2 property(Property<View, Float> property, float... values) {
        for (View view : views) {
            if (view != null)
                animators.add(ObjectAnimator.ofFloat(view, property, values));
        }
        return this;
    }
}
