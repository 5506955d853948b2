/*
 * Draws one dashed straight line across the view, either horizontal through its vertical middle or
 * vertical through its horizontal centre. Colour, dash pattern, thickness and direction are read
 * once from XML attributes into a Paint that every draw reuses.
 */
package com.belmevex.heykorea.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.belmevex.heykorea.R;


public final class DashedLineView extends View {
    public Paint paint;
    public int orientation;

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The index passed to each getter must match the attribute order in
        // R.styleable.DividerView: 0 is color, 1 gap, 2 dash length, 3 thickness, 4 orientation.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);

        try {
            // Defaults in pixels when an attribute is absent: gap 4, dash length 10, thickness 5;
            // orientation defaults to 1, which draws vertically.
            int gap = typedArray.getDimensionPixelSize(1, 4);
            int lineLength = typedArray.getDimensionPixelSize(2, 10);
            int lineSize = typedArray.getDimensionPixelSize(3, 5);
            int color = typedArray.getColor(0, ContextCompat.getColor(context, R.color.colorText_Day_2));
            orientation = typedArray.getInt(4, 1);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineSize);
            // The interval array alternates drawn and skipped lengths, so each period is a dash of
            // lineLength followed by a gap, and phase 0 starts on a dash.
            paint.setPathEffect(new DashPathEffect(new float[]{lineLength, gap}, 0));
        } finally {
            // Recycling in finally releases the TypedArray even if a getter throws, and it must
            // not be read after this point.
            typedArray.recycle();
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        float startX, startY, endX, endY;

        // Only 0 draws horizontally; every other value, including the default 1, takes the
        // vertical branch.
        if (orientation == 0) {
            startX = 0;
            startY = getHeight() * 0.5f;
            endX = getWidth();
            endY = getHeight() * 0.5f;
            canvas.drawLine(startX, startY, endX, endY, paint);
        } else {
            startX = getWidth() * 0.5f;
            startY = 0;
            endX = getWidth() * 0.5f;
            endY = getHeight();
            canvas.drawLine(startX, startY, endX, endY, paint);
        }
    }
}
