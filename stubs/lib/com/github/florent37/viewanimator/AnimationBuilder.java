/*
 * Stand-in for the ViewAnimator library's builder, written from its callers: each property call
 * adds one ObjectAnimator per view. A single value animates from the view's current value. The
 * settings duration, startDelay, interpolator and repeatCount apply to the whole chain; start()
 * starts it.
 */
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {
    private final ViewAnimator chain;
    private final View[] views;
    final List<ValueAnimator> animators = new ArrayList<>();

    AnimationBuilder(ViewAnimator chain, View[] views) {
        this.chain = chain;
        this.views = views;
    }

    /** Adds another group of views to the same chain. */
    public AnimationBuilder andAnimate(View... views) {
        return chain.add(views);
    }

    /** Duration of the chain in ms. */
    public AnimationBuilder duration(long duration) {
        chain.duration = duration;
        return this;
    }

    /** Start delay of the chain in ms. */
    public AnimationBuilder startDelay(long startDelay) {
        chain.startDelay = startDelay;
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        chain.interpolator = interpolator;
        return this;
    }

    /** How often each animation of the chain repeats after its first run. */
    public AnimationBuilder repeatCount(int repeatCount) {
        chain.repeatCount = repeatCount;
        return this;
    }

    public AnimationBuilder translationY(float... values) {
        return property(View.TRANSLATION_Y, values);
    }

    public AnimationBuilder translationX(float... values) {
        return property(View.TRANSLATION_X, values);
    }

    public AnimationBuilder alpha(float... values) {
        return property(View.ALPHA, values);
    }

    /** Scale on both axes. */
    public AnimationBuilder scale(float... values) {
        property(View.SCALE_X, values);
        return property(View.SCALE_Y, values);
    }

    /** Entrance: fades in while growing past full size and settling back. */
    public AnimationBuilder bounceIn() {
        alpha(0f, 1f, 1f);
        return scale(0.3f, 1.1f, 1f);
    }

    /** Attention: swells and shrinks back. */
    public AnimationBuilder pulse() {
        return scale(1f, 1.1f, 1f);
    }

    /** Attention: grows while wobbling left and right, then settles. */
    public AnimationBuilder tada() {
        scale(1f, 1.1f, 1.1f, 1f);
        return property(View.ROTATION, 0f, -5f, 5f, -5f, 5f, 0f);
    }

    /** Starts the whole chain. */
    public ViewAnimator start() {
        return chain.start();
    }

    private AnimationBuilder property(Property<View, Float> property, float... values) {
        for (View view : views) {
            if (view != null)
                animators.add(ObjectAnimator.ofFloat(view, property, values));
        }
        return this;
    }
}
