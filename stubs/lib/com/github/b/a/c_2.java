/*
 * Stand-in for the view-animator library (callers name it com.github.b.a.c_2), written from its
 * callers. A chain holds one builder per group of views; duration, start delay, interpolator and
 * repeat count belong to the whole chain (the last value set wins), and starting it plays every
 * builder's property animators together in one android.animation.AnimatorSet.
 */
package com.github.b.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    private final List<a_2> builders = new ArrayList<>();
    long duration = 3000;
    long startDelay = 0;
    Interpolator interpolator;
    int repeatCount = 0;

    /** Starts a chain animating the views. */
    public static a_2 a(View... views) {
        return new c_2().add(views);
    }

    a_2 add(View... views) {
        a_2 builder = new a_2(this, views);
        builders.add(builder);
        return builder;
    }

    c_2 start() {
        List<Animator> animators = new ArrayList<>();
        for (a_2 builder : builders) {
            for (ValueAnimator animator : builder.animators) {
                animator.setRepeatCount(repeatCount);
                animators.add(animator);
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.setStartDelay(startDelay);
        if (interpolator != null)
            set.setInterpolator(interpolator);
        set.start();
        return this;
    }
}
