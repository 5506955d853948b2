/*
 * A ScrollView whose scrolling can be switched off: while scrollingEnabled is false, both touch
 * hooks return false without reaching ScrollView, so it neither intercepts its children's touches
 * nor scrolls.
 */
package com.belmevex.heykorea.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
    public boolean scrollingEnabled;

    public final void setEnableScrolling(boolean enable) {
        scrollingEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled ? super.onTouchEvent(ev) : false;
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Scrolling starts enabled.
        scrollingEnabled = true;
    }
}
