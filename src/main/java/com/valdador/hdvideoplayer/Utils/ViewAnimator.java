package com.valdador.hdvideoplayer.Utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A small fluent wrapper over the platform's animators: the animations added to a chain play
 * together, on one view or on several.
 */

public class ViewAnimator {

    public static class Listeners {

        public interface Start {
            void onStart();
        }

        public interface End {
            void onEnd();
        }

        public interface Size {
            void onSize(ViewAnimator animator);
        }
    }

    private View view;
    private final List<Animator> animators = new ArrayList<>();

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator putOn(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator animate() {
        return this;
    }

    /**
     * Goes on with another view; its animations play together with the ones before.
     */
    public ViewAnimator andAnimate(View view) {
        this.view = view;
        return this;
    }

    /**
     * One value animates from the current one to it, two from the first to the second.
     */
    public ViewAnimator translationY(float... values) {
        return property(View.TRANSLATION_Y, values);
    }

    public ViewAnimator alpha(float... values) {
        return property(View.ALPHA, values);
    }

    /**
     * Sets the length of the last animation added.
     */
    public ViewAnimator duration(long millis) {
        animators.get(animators.size() - 1).setDuration(millis);
        return this;
    }

    public void start(final Listeners.Start listener) {
        play(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onStart();
            }
        });
    }

    public void end(final Listeners.End listener) {
        play(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }
        });
    }

    /**
     * Calls the listener once the view has been laid out with a size.
     */
    public void waitForSize(final Listeners.Size listener) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            listener.onSize(this);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 && view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    listener.onSize(ViewAnimator.this);
                }
            }
        });
    }

    private ViewAnimator property(Property<View, Float> property, float... values) {
        animators.add(ObjectAnimator.ofFloat(view, property, values));
        return this;
    }

    private void play(Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(listener);
        set.start();
    }

}
