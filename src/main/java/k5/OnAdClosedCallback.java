/*
 * One argument-free method, usable as a lambda wherever only completion matters.
 */
package k5;

/**
 * A callback without a value: an ad was closed, a dialog confirmed, an animation ended.
 */
public interface OnAdClosedCallback {
    void onAdClosed();
}
