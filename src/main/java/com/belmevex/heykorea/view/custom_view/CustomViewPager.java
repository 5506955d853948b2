/*
 * A ViewPager that ignores swipes and paging key events unless enabled; paging starts disabled, so
 * pages change only through code until setPagingEnabled(true) is called.
 */
package com.belmevex.heykorea.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class CustomViewPager extends ViewPager {
    public boolean pagingEnabled;

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        pagingEnabled = false;
    }

    public final void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // The && short-circuits, so while paging is disabled the superclass never sees the event
        // and false reports it as unhandled.
        return pagingEnabled && super.executeKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

}
