// Replacement for CardStackView (com.yuyakaido.android:card-stack-view, not served here): only the members
// the app calls.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its adapter's items as a stack of cards laid out by a
 * CardStackLayoutManager; the user drags the top card away to swipe it. Taps still reach the views
 * on a card until the finger has moved farther than the touch slop.
 */
public class CardStackView extends RecyclerView {
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragging;
    }

    /**
     * Unlike the library, where RecyclerView's own scrolling moves the top card through the layout
     * manager and a snap helper settles it, this never calls super: it follows the finger and
     * calls the manager's startDrag, drag and release.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!(getLayoutManager() instanceof CardStackLayoutManager)) return false;
        track(event);
        return true;
    }

    private void track(MotionEvent event) {
        CardStackLayoutManager manager = getLayoutManager() instanceof CardStackLayoutManager
                ? (CardStackLayoutManager) getLayoutManager() : null;
        if (manager == null) return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = manager.startDrag();
                    if (dragging && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) manager.drag(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) manager.release(event.getActionMasked() == MotionEvent.ACTION_UP);
                dragging = false;
                break;
            default:
                break;
        }
    }
}
