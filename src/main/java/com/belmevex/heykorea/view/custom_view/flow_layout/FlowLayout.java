package com.belmevex.heykorea.view.custom_view.flow_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import k5.ChoiceCallback;

import kotlin.Unit;

import widget.HeightListener;
import widget.LineMarker;

/**
 * Lays children out left to right and wraps to a new line when the next child would pass the width
 * inside the padding. A LineMarker child always forces a break.
 */
public final class FlowLayout extends ViewGroup {
    /**
     * Parallel lists rebuilt on every layout pass. Entry i of lineHeights is the height of the
     * tallest child in line i of lineViews.
     */
    public final List<List<View>> lineViews = new ArrayList<>();
    public final List<Integer> lineHeights = new ArrayList<>();
    public ChoiceCallback countListener;
    public HeightListener heightListener;

    public FlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    /**
     * Reports the line count and the first line's height from the last layout pass to whichever
     * listeners are set. The height is 0 when there are no lines.
     */
    private final Unit notifyLineListeners() {
        if (this.countListener != null) {
            this.countListener.onChoice(this.lineViews.size());
        }

        if (this.heightListener != null) {
            int height = 0;
            if (!this.lineHeights.isEmpty()) {
                height = lineHeights.get(0);
            }
            this.heightListener.onLineChanged(this.lineViews.size(), height);
        }

        return Unit.INSTANCE;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeSet) {
        return new MarginLayoutParams(getContext(), attributeSet);
    }

    /**
     * Returns 0 while no ChoiceCallback is set, even if a HeightListener is set.
     */
    public final int getCountLine() {
        return countListener == null ? 0 : lineViews.size();
    }

    /**
     * Also gated on countListener, not heightListener. Only the first line's height is returned.
     */
    public final int getHeightLine() {
        if (countListener == null) return 0;
        return lineHeights.isEmpty() ? 0 : lineHeights.get(0);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int totalWidth = getWidth();
        // Cleared here so the lists only describe the current pass.
        lineViews.clear();
        lineHeights.clear();
        int lineWidth = 0; //line width
        int lineHeight = 0; //line height
        List<View> views = new ArrayList<>();
        int cCount = getChildCount();
        //traverse all the child view
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            MarginLayoutParams lp = child.getLayoutParams() instanceof MarginLayoutParams ? (MarginLayoutParams) child.getLayoutParams() : new MarginLayoutParams(cWidth, cHeight);
            // a line marker closes the current line and is not laid out itself
            if (child instanceof LineMarker) {
                // The marker's own height seeds the next line's height, so that line is at least
                // as tall as the marker.
                lineHeights.add(lineHeight);
                lineViews.add(views);

                lineWidth = 0;
                lineHeight = lp.topMargin + cHeight + lp.bottomMargin;

                views = new ArrayList<>();
            } else {
                // start a new line when the child does not fit in the remaining width
                if (cWidth + lineWidth + lp.leftMargin + lp.rightMargin >
                        totalWidth - getPaddingLeft() - getPaddingRight()) {
                    // If the very first child is already too wide, this records an empty line of
                    // height 0 before it. That line still counts in the line count.
                    lineHeights.add(lineHeight);
                    lineViews.add(views);

                    lineWidth = 0;
                    lineHeight = lp.topMargin + cHeight + lp.bottomMargin;

                    views = new ArrayList<>();
                }
                lineWidth = lineWidth + cWidth + lp.leftMargin + lp.rightMargin;
                final int cHeightWithMargins = cHeight + lp.topMargin + lp.bottomMargin;
                lineHeight = lineHeight < cHeightWithMargins ? cHeightWithMargins : lineHeight;
                views.add(child);
            }
        }
        //record last line view and height
        lineHeights.add(lineHeight);
        // The last line is always recorded, so with no children there is one empty line of height
        // 0.
        lineViews.add(views);


        //save the left position and the top position
        int curLeft = getPaddingLeft();
        int curTop = getPaddingTop();
        //get the lines count
        int lineNums = lineViews.size();

        //set children position
        for (int i = 0; i < lineNums; i++) {
            List<View> lineList = lineViews.get(i);
            int h = lineHeights.get(i);
            for (View child : lineList) {
                // GONE children get no position and take no horizontal space, although they were
                // counted when lines were split.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = child.getLayoutParams() instanceof MarginLayoutParams ? (MarginLayoutParams) child.getLayoutParams() : new MarginLayoutParams(child.getMeasuredWidth(), child.getMeasuredHeight());
                //calculator left、top、right、bottom position
                int lc = curLeft + lp.leftMargin;
                int tc = curTop + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                curLeft = curLeft + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            curLeft = getPaddingLeft();
            // Each line starts below the previous one by that line's tallest child.
            curTop += h;
        }
        // Runs after positioning so listeners see this pass's counts.
        notifyLineListeners();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //get viewGroup size
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        //record view
        int mWidth = 0;
        int mHeight = 0;
        //record single row and single column
        int lineWidth = 0;
        int lineHeight = 0;
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            //measure every child's height and width
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            //get layout params
            MarginLayoutParams lp = child.getLayoutParams() instanceof MarginLayoutParams ? (MarginLayoutParams) child.getLayoutParams() : new MarginLayoutParams(child.getMeasuredWidth(), child.getMeasuredHeight());
            //child view take up width and height
            int cWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int cHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            //if the viewGroup width is not enough to lay the child, or a line marker is met, start a new line
            if ((lineWidth + cWidth) > sizeWidth - getPaddingLeft() - getPaddingRight() || child instanceof LineMarker) {
                //record the highest width, and plus the current height
                mWidth = Math.max(mWidth, lineWidth);
                // A marker's own width and height open the new line here.
                mHeight += lineHeight;
                //record the new line view height and width
                lineHeight = cHeight;
                lineWidth = cWidth;
            } else {
                //if the child can be put, add line view width and height
                lineWidth += cWidth;
                lineHeight = Math.max(lineHeight, cHeight);
            }
            //if it's the last one, records the current view width and height
            if (i == cCount - 1) {
                // The final line is only added at the last child. With no children the content
                // size stays 0 and only padding is reported.
                mWidth = Math.max(lineWidth, mWidth);
                mHeight += lineHeight;
            }
        }
        // EXACTLY keeps the parent's size. Any other mode reports the widest line and the summed
        // line heights, plus padding.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth : mWidth + getPaddingLeft() + getPaddingRight(),
                modeHeight == MeasureSpec.EXACTLY ? sizeHeight : mHeight + getPaddingTop() + getPaddingBottom());
    }

    public final void setListener(HeightListener heightListener) {
        this.heightListener = heightListener;
    }

    public final void setListener(ChoiceCallback choiceCallback) {
        this.countListener = choiceCallback;
    }
}
