package utils;

import android.view.animation.Animation;

import k5.OnAdClosedCallback;

/**
 * Calls back when an animation ends, such as the fade that hides a page.
 */
public final class FadeAnimationListener implements Animation.AnimationListener {
    private final OnAdClosedCallback onEnd;

    public FadeAnimationListener(OnAdClosedCallback onEnd) {
        this.onEnd = onEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (onEnd != null) onEnd.onAdClosed();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
