/*
 * Draws a ring-shaped progress indicator: a background arc over the full sweep, a foreground arc
 * as long as the current progress, and optionally a centred percentage label. animateProgress
 * drives progress with a ValueAnimator; on each frame it picks the foreground colour from three
 * colours by percent and requests a redraw, and onDraw then reads these shared fields. Progress is
 * kept in degrees of arc, not in percent, so wherever a percent is shown or used it is recovered
 * as progress × 100 / sweepAngle.
 */
package com.belmevex.heykorea.view.custom_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.belmevex.heykorea.R;

public final class CircularProgressBar extends View {
    public static final int INITIAL_VALUE = 0;
    public int viewWidth, viewHeight;
    /**
     * Current foreground arc length in degrees, passed straight to drawArc as the sweep: 0 draws
     * nothing, and a value equal to sweepAngle covers the whole background.
     */
    public float progress = (float) 0;
    public boolean showText;
    /**
     * -90 degrees puts the start of the arc at the top of the circle, because Canvas angles count
     * clockwise from the 3 o'clock position.
     */
    public float startAngle = -90.0F;
    public float sweepAngle = 360.0F;
    public int strokeWidth = 20;
    public final int maxProgress = 100;
    public boolean roundCap = true;
    public int colorStart = Color.BLACK;
    public int colorCenter = Color.BLACK;
    public int colorEnd = Color.BLACK;
    public int progressColor = Color.BLACK;
    public int progressBgColor = Color.BLACK;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        Integer bgColor = null;
        if (context != null) {
            bgColor = ContextCompat.getColor(context, R.color.colorGray_4);
        }
        progressBgColor = bgColor;
    }

    /**
     * target is a percent of maxProgress, and the animation runs from the current arc to target ×
     * sweepAngle / 100 degrees; with the default 360-degree sweep, a target of 50 animates to 180
     * degrees.
     */
    public final void animateProgress(int target, boolean animate) {
        // Larger targets get longer animations: above 79 takes 1500 ms, 50 to 79 takes 1000 ms,
        // and lower targets take 500 ms; animate false gives 0 ms, so the final value lands at
        // once.
        int durations = animate ? target > 79 ? 1500 : target > 49 ? 1000 : 500 : 0;

        ValueAnimator animator = ValueAnimator.ofFloat(progress, (sweepAngle / maxProgress) * target);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(durations);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            // The ring takes the colour of its share: above 79 % the end colour, above 49 % the
            // centre colour, otherwise the start colour.
            float percent = progress * maxProgress / sweepAngle;
            progressColor = percent > 79 ? colorEnd : percent > 49 ? colorCenter : colorStart;
            invalidate();
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        int min = Math.min(viewWidth, viewHeight);

        // Insets the bounds by half the stroke width on each side so that the stroke, which is
        // centred on the arc's path, stays inside the view; for a 200 px square with width 20, the
        // oval spans 10 to 190.
        RectF progressBg = new RectF((float) (strokeWidth / 2.0), (float) (strokeWidth / 2.0), min - (float) (strokeWidth / 2.0), min - (float) (strokeWidth / 2.0));
        paint.setColor(progressBgColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        // The background is drawn first across the full sweep so that the foreground arc drawn
        // next covers its leading part.
        canvas.drawArc(progressBg, startAngle, sweepAngle, false, paint);

        RectF rectF = new RectF((float) (strokeWidth / 2.0), (float) (strokeWidth / 2.0), Math.min(viewWidth, viewHeight) - (float) (strokeWidth / 2.0), Math.min(viewWidth, viewHeight) - (float) (strokeWidth / 2.0));
        paint.setColor(progressColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF, startAngle, progress, false, paint);

        if (showText) {
            // The label is sized to a third of the smaller side and centred; subtracting half of
            // descent plus ascent moves the baseline so the middle of the text sits on the
            // vertical centre.
            paint.setTextSize((float) Math.min(viewWidth, viewHeight) / 3.0F);
            paint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setStrokeWidth(0.0F);
            paint.setColor(progressColor);
            int xPos = canvas.getWidth() / 2;
            int yPos = (int) ((float) (canvas.getHeight() / 2) - (paint.descent() + paint.ascent()) / 2.0F);
            // The cast truncates toward zero, so 179.9 degrees of a 360-degree sweep shows 49%.
            String percentText = String.valueOf((int) (progress * maxProgress / sweepAngle)) + "%";
            canvas.drawText(percentText, (float) xPos, (float) yPos, paint);
        }

    }

    /**
     * Only the fields change: no redraw is requested, and a progress already stored in degrees of
     * the old sweep is not rescaled.
     */
    public final void setArcRange(float start, float sweep) {
        startAngle = start;
        sweepAngle = sweep;
    }

    public final void setColors(int startColor, int centerColor, int endColor) {
        colorStart = startColor;
        colorCenter = centerColor;
        colorEnd = endColor;
        // The centre colour shows until the next animation frame recolours the ring by percent.
        progressColor = centerColor;
        invalidate();
    }

    /**
     * Like setmProgressBgColor below, this sets the field without calling invalidate, so the
     * change appears on the next redraw.
     */
    public final void setProgressBackgroundColor(int color) {
        progressBgColor = color;
    }

    public final void setProgressWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    public final void setTextColor(int color) {
        invalidate();
    }

    public final void setmProgressBgColor(int color) {
        progressBgColor = color;
    }
}
