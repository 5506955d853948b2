/*
 * Keeps one replaceable list whose elements are TextPoint or a subtype of it.
 */
package com.belmevex.heykorea.model.unit;

import java.util.List;

public class LineStrokeObject {

    private List<? extends TextPoint> pointList;

    public LineStrokeObject(List<? extends TextPoint> pointList) {
        this.pointList = pointList;
    }

    /**
     * A void method, not a constructor; it replaces pointList exactly as setPointList does.
     */
    public final void LineStrokeObject(List<? extends TextPoint> pointList) {
        this.pointList = pointList;
    }

    @SuppressWarnings("unchecked")
    public final List<TextPoint> getPointList() {
        // The cast changes only the static type; the stored list itself is returned, not a copy.
        return (List<TextPoint>) this.pointList;
    }

    public final void setPointList(List<? extends TextPoint> pointList) {
        this.pointList = pointList;
    }
}
