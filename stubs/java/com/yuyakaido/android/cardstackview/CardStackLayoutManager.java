// Replacement for CardStackView (com.yuyakaido.android:card-stack-view, not served here): only the members
// the app calls.
package com.yuyakaido.android.cardstackview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lays the adapter's items out as a stack: the top card at full size, up to visibleCount - 1 cards
 * under it, each smaller by scaleInterval and shifted by translationInterval dp towards stackFrom.
 * A drag moves and tilts the top card and brings the cards under it forward; let go at
 * swipeThreshold or farther in one of the directions, the card flies off and the next card is on top,
 * otherwise it goes back.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private static final long ANIMATION_MS = 200;
    private static final float MAX_DEGREE = 20f;

    private final Context context;
    private final CardStackListener listener;
    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8f;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private List<Direction> directions = Direction.HORIZONTAL;

    private int topPosition;
    private float dx;
    private float dy;
    private boolean animating;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // Deeper cards go in first, so the top card is drawn last, over them.
        for (int i = topPosition; i < topPosition + visibleCount && i < state.getItemCount(); i++) {
            View card = recycler.getViewForPosition(i);
            addView(card, 0);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        place();
        View top = findViewByPosition(topPosition);
        if (state.didStructureChange() && top != null) listener.onCardAppeared(top, topPosition);
    }

    /** Whether a drag may start now: there is a top card and none is flying off or going back. */
    boolean startDrag() {
        return !animating && findViewByPosition(topPosition) != null;
    }

    void drag(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
        place();
        listener.onCardDragging(direction(), ratio());
    }

    /** The finger left the card: it is swiped when let go far enough in an allowed direction. */
    void release(boolean letGo) {
        final Direction direction = direction();
        final View card = findViewByPosition(topPosition);
        if (letGo && card != null && ratio() >= swipeThreshold && directions.contains(direction)) {
            listener.onCardDisappeared(card, topPosition);
            float target = (direction == Direction.Left ? -2f : 2f) * getWidth();
            animateTo(target, dy, () -> {
                topPosition++;
                dx = 0;
                dy = 0;
                requestLayout();
                new Handler(Looper.getMainLooper()).post(() -> {
                    listener.onCardSwiped(direction);
                    View top = findViewByPosition(topPosition);
                    if (top != null) listener.onCardAppeared(top, topPosition);
                });
            });
        } else {
            animateTo(0f, 0f, listener::onCardCanceled);
        }
    }

    private void animateTo(float toX, float toY, Runnable end) {
        final float fromX = dx;
        final float fromY = dy;
        animating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(ANIMATION_MS);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            dx = fromX + (toX - fromX) * f;
            dy = fromY + (toY - fromY) * f;
            place();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                end.run();
            }
        });
        animator.start();
    }

    private Direction direction() {
        // Gives only Left or Right, from the sign of dx, with 0 counted as Right, whereas
        // CardStackView gives Top or Bottom when the drag is more vertical than horizontal.
        return dx < 0 ? Direction.Left : Direction.Right;
    }

    /** How far the top card is dragged: 0 at rest, 1 at half the stack's width or more. */
    private float ratio() {
        // Measures dx alone against half the width, whereas CardStackView measures a mostly
        // vertical drag against half the height.
        float half = getWidth() / 2f;
        return half == 0 ? 0f : Math.min(Math.abs(dx) / half, 1f);
    }

    private void place() {
        float ratio = ratio();
        float step = translationInterval * context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            View card = getChildAt(i);
            int index = getPosition(card) - topPosition;
            if (index == 0) {
                card.setTranslationX(dx);
                card.setTranslationY(dy);
                card.setRotation(getWidth() == 0 ? 0f : MAX_DEGREE * dx / getWidth());
                card.setScaleX(1f);
                card.setScaleY(1f);
            } else {
                // A card under the top one moves up a place as the top card is dragged away.
                float place = index - ratio;
                float scale = 1f - place * (1f - scaleInterval);
                // Only StackFrom.Right shifts the cards under the top one, whereas CardStackView
                // also shifts them for Top, Bottom, Left and the corner values.
                card.setTranslationX(stackFrom == StackFrom.Right ? place * step : 0f);
                card.setTranslationY(0f);
                card.setRotation(0f);
                card.setScaleX(scale);
                card.setScaleY(scale);
            }
        }
    }
}
