package utils;

import android.view.animation.Animation;

import k5.OnAdClosedCallback;

/**
 * Calls back when an animation starts, such as the slide that brings a page in; null for none.
 */
public final class SlideAnimationListener implements Animation.AnimationListener {
    private final OnAdClosedCallback onStart;

    public SlideAnimationListener(OnAdClosedCallback onStart) {
        this.onStart = onStart;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (onStart != null) onStart.onAdClosed();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
