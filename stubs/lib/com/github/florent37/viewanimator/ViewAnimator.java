/*
 * Stand-in for the ViewAnimator library, written from its callers. A chain holds one builder per group of views; duration, start delay, interpolator and
 * repeat count belong to the whole chain (the last value set wins), and starting it plays every
 * builder's property animators together in one android.animation.AnimatorSet.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {
    private final List<AnimationBuilder> builders = new ArrayList<>();
    long duration = 3000;
    long startDelay = 0;
    Interpolator interpolator;
    int repeatCount = 0;

    /** Starts a chain animating the views. */
    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().add(views);
    }

    AnimationBuilder add(View... views) {
        AnimationBuilder builder = new AnimationBuilder(this, views);
        builders.add(builder);
        return builder;
    }

    ViewAnimator start() {
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder builder : builders) {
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
