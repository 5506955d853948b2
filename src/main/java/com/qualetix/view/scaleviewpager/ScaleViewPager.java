package com.qualetix.view.scaleviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;

import com.belmevex.heykorea.R;

public class ScaleViewPager extends ViewPager {

    // 存储 view 在窗口坐标点与中心点的距离
    public ArrayList<Integer> childDistances = new ArrayList<>();
    public SparseArray<Integer> childIndexByDistance = new SparseArray<>();

    public float maxScale = 1.0f;
    public float minScale = 0.914f;
    public float coverWidth = 40.0F;

    /**
     * Create a new {@link ViewPager}.
     *
     * @param context The context.
     * @param attrs   The {@link AttributeSet} specified by the pager in XML.
     */
    public ScaleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScaleViewPager);

            // Attribute indices 0, 1 and 2 map to coverWidth, maxScale and minScale; the defaults
            // match the field initializers.
            maxScale = array.getFloat(1, 1.0f);
            minScale = array.getFloat(2, 0.914f);
            coverWidth = array.getDimension(0, 40.0F);
            array.recycle();
        }

        ScaleListener listener = new ScaleListener();
        setPageTransformer(true, listener);

        // Without this, getChildDrawingOrder below is never consulted.
        setChildrenDrawingOrderEnabled(true);

        // Lets pages next to the current one draw inside the padding.
        setClipToPadding(false);

        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        // Rebuilt at the start of each drawing pass, or whenever the child count no longer matches
        // the cached map.
        if (i == 0 || childIndexByDistance.size() != childCount) {
            childDistances.clear();
            childIndexByDistance.clear();

            int lc[] = new int[2];
            getLocationOnScreen(lc);
            int pivot = lc[0] + (getWidth() / 2);

            for (int ix = 0; ix < childCount; ++ix) {
                int[] childLoc = new int[2];
                View v = getChildAt(ix);
                v.getLocationOnScreen(childLoc);
                // Example: pivot 540 and child centres 100, 540, 980 give distances 440, 0, 440;
                // the repeated 440 is bumped to 441.
                int distance = Math.abs(pivot - (childLoc[0] + v.getWidth() / 2));
                if (childIndexByDistance.get(distance) != null) {
                    // Distances are map keys, so an equal distance would overwrite the earlier
                    // child's index.
                    ++distance;
                }
                childDistances.add(distance);
                childIndexByDistance.append(distance, ix);
            }
            // Ascending order; with the example above this gives 0, 440, 441.
            Collections.sort(childDistances);
        }

        // 因为是从远到近 故此需要反序
        int maxDistance = childDistances.get(childCount - 1 - i);
        return childIndexByDistance.get(maxDistance);
    }

    public void setCoverWidth(float coverWidth) {
        this.coverWidth = coverWidth;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public class ScaleListener implements ViewPager.PageTransformer {
        /**
         * All three values start at 0.
         */
        public float lastOffset = 0.0F;
        public float lastScale = 0.0F;
        public float currentScale = 0.0F;

        /**
         * The current page shows at maxScale, a page one place or more beside it at minScale, and
         * in between the scale follows its offset. A side page also slides in towards the current
         * one, over the gap its shrinking and the page margin leave, plus coverWidth, so that its
         * edge lies under the current page.
         */
        @Override
        public void transformPage(View page, float position) {
            // ViewPager counts the position from its own left edge; the pages start after the left
            // padding, so the current page is at 0 only once that padding is taken off.
            int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            float place = clientWidth > 0 ? position - (float) getPaddingLeft() / clientWidth : position;
            float offset = Math.min(Math.abs(place), 1.0F);
            currentScale = maxScale - (maxScale - minScale) * offset;
            page.setScaleX(currentScale);
            page.setScaleY(currentScale);
            float gap = getPageMargin() + page.getWidth() * (2.0F - maxScale - minScale) / 2.0F;
            page.setTranslationX(-Math.signum(place) * offset * (gap + coverWidth));
            lastOffset = place;
            lastScale = currentScale;
        }
    }

}
