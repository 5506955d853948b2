/*
 * A finger-drawing view that turns touches into smoothed paths for display and into Ink records of
 * points and times for the caller. A press starts a new Path and Ink, moves extend both, and a
 * lift files the Ink into inks and reports the whole list to the InkListener. onDraw replays every
 * stroke onto an offscreen bitmap and then copies that bitmap to the screen, so nothing shows
 * until setLayout, clear or undo has made a bitmap. undo and clear rebuild the bitmap and trim the
 * two parallel lists, strokes and inks.
 */
package com.belmevex.heykorea.view.custom_view.draw_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belmevex.heykorea.model.item_question.Ink;

import java.util.ArrayList;

import time.Clock;
import stroke.ColoredStroke;
import callback.AdCallback;
import listener.InkListener;

public final class DrawView extends View {
    public final AttributeSet attrs;
    public InkListener inkListener;
    public AdCallback scrollCallback;
    public ArrayList<Ink> inks;
    public Ink currentInk;
    public Canvas canvas;
    public Paint paint;
    public Bitmap bitmap;
    public int color;
    public int strokeWidth;

    /**
     * The last point accepted into the path, not the last event, so small jitter does not move it.
     */
    public float lastX;
    public float lastY;
    public final float touchSlop;
    public int pointCount;

    public Path currentPath;
    public ArrayList<ColoredStroke> strokes;

    /**
     * Set on the first press only and never reset, even by clear, so later recorded times are
     * measured from that press.
     */
    public long startTime;
    public long lastTime;

    public final Paint bitmapPaint;

    private final ArrayList<Ink> getListInk() {
        return this.inks;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // One shared Paint is retuned per stroke because each stroke keeps its own color and
        // width; paths are drawn onto the bitmap's canvas, and the bitmap is then drawn at the
        // view origin.
        if (bitmap != null && paint != null && this.canvas != null) {
            canvas.save();
            for (ColoredStroke stroke : strokes) {
                paint.setColor(stroke.color);
                paint.setStrokeWidth(stroke.width);
                this.canvas.drawPath(stroke.path, paint);
            }
            canvas.drawBitmap(bitmap, 0f, 0f, bitmapPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        int value = event.getAction();
        switch (value) {
            case MotionEvent.ACTION_DOWN:
                if (scrollCallback != null) {
                    scrollCallback.onResult(false);
                }
                // The stroke is added at press time, so it is already in the list while the path
                // grows, and it takes the color and width in force now; setColor mid-stroke only
                // affects the next stroke.
                currentInk = new Ink(new ArrayList(), new ArrayList());         // tạo mới đường vẽ
                currentPath = new Path();                           // tạo mới đường vẽ
                ColoredStroke stroke = new ColoredStroke(color, strokeWidth, currentPath);
                strokes.add(stroke);

                currentPath.reset();
                currentPath.moveTo(eventX, eventY);

                lastX = eventX;
                lastY = eventY;
                if (currentInk != null) {
                    currentInk.addPoint(eventX, eventY);
                }
                pointCount = 1;
                // the very first touch records 1.0 instead of an elapsed time
                if (startTime == 0L) {
                    startTime = Clock.now();
                    currentInk.addTime(1.0f);
                } else {
                    lastTime = Clock.now();
                    currentInk.addTime(lastTime - startTime);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollCallback != null) {
                    scrollCallback.onResult(false);
                }
                // Moves under touchSlop (4) on both axes leave the path alone but are still
                // recorded in the Ink; e.g. previous (10,10) and event (20,30) give dx 10, so
                // quadTo(10,10,15,20) curves toward the midpoint and the last point becomes
                // (20,30).
                float prevX = lastX;
                float prevY = lastY;
                float dx = Math.abs(eventX - prevX);
                float dy = Math.abs(eventY - prevY);
                if (dx >= touchSlop || dy >= touchSlop) {
                    currentPath.quadTo(prevX, prevY, (eventX + prevX) / 2,
                            (eventY + prevY) / 2);

                    lastX = eventX;
                    lastY = eventY;
                }

                lastTime = Clock.now();

                currentInk.addPoint(eventX, eventY);
                pointCount++;
                currentInk.addTime(lastTime - startTime);
                break;
            case MotionEvent.ACTION_UP:
                if (scrollCallback != null) {
                    scrollCallback.onResult(true);
                }
                inks.add(currentInk);                                   // thêm currentInk vào inks
                // Finishes the path from the last midpoint to the last accepted point; the lift
                // position itself is not added to the Ink.
                currentPath.lineTo(lastX, lastY);
                if (inkListener != null) {
                    // The listener receives the view's own inks list, not a separate list.
                    inkListener.onInksChanged(inks);
                }
                break;
            default:
                // Other actions, such as a cancel, neither file the current Ink nor redraw;
                // returning true keeps the rest of the gesture coming here.
                return true;
        }
        invalidate();
        return true;
    }

    public final void clear() {
        try {
            // A new blank bitmap is required here, or cleared strokes would stay painted.
            // Before layout (no size) nothing is painted yet, so the bitmap is kept.
            if (getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);                     // create bitmap
            canvas = new Canvas(bitmap);                                                                        // create canvas
            }
            // strokes is replaced and the view redrawn only when it holds something; exceptions
            // from any step are dropped silently.
            if (strokes.size() != 0) {
                strokes = new ArrayList();
                invalidate();                                                                           // gọi hàm invalidate
            }
            if (currentInk != null) {
                currentInk.clear();                                                                      // xóa toàn bộ các giá trị
            }
            inks.clear();
        } catch (Exception e) {
        }
    }

    public final AttributeSet getAttrs() {
        return attrs;
    }

    public final ArrayList<Ink> getInks() {
        return inks;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final void setEnableScrollViewCallBack(AdCallback scrollCallback) {
        this.scrollCallback = scrollCallback;
    }

    /**
     * Takes height before width; a non-positive size makes createBitmap throw, which is only
     * logged. Color and stroke width are reset to green and 20 here, so values set earlier are
     * overwritten.
     */
    public final void setLayout(int height, int width) {
        try {
            this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(bitmap);
            this.color = Color.GREEN;
            this.strokeWidth = 20;
        } catch (Exception e) {
            Log.d("ERROR_LOG", "draw_view_setLayout = " + e.getMessage());
        }
    }

    public final void setListenr(InkListener listener) {
        inkListener = listener;
    }

    public final void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * The fresh bitmap lets the next onDraw repaint only the strokes that remain.
     */
    public final void undo() {
        try {
            // Before layout (no size) nothing is painted yet, so the bitmap is kept.
            if (getWidth() > 0 && getHeight() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);                     // create bitmap
            canvas = new Canvas(bitmap);                                                                        // create canvas
            }
            // The last Ink and the last stroke are removed separately, and the listener is told
            // even when both lists were already empty.
            if (inks.size() > 0) {
                inks.remove(inks.size() - 1);
            }
            if (strokes.size() != 0) {                                                    // xóa nét vẽ cuối cùng
                strokes.remove(strokes.size() - 1);
                invalidate();
            }
            if (inkListener != null) {
                inkListener.onInksChanged(inks);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.attrs = attrs;

        // Fixed at 4 pixels, the minimum move before the path is extended.
        touchSlop = 4.0f;

        strokes = new ArrayList();
        inks = new ArrayList();

        bitmapPaint = new Paint(Paint.DITHER_FLAG);

        // The color set here is replaced per stroke in onDraw; until setLayout or the setters run,
        // the color and strokeWidth fields are still 0.
        this.paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAlpha(255);
    }
}
