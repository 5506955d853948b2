/*
 * Static pass-through to GlobalHelper.dpToPx; each call builds a fresh GlobalHelper and returns
 * its Number unchanged.
 */
package ad;

import android.content.Context;

import p5.GlobalHelper;

/** Unit conversion for views that have no GlobalHelper at hand. */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    /** Density-independent pixels to pixels. */
    public static Number dpToPx(float dp, Context context) {
        return new GlobalHelper().dpToPx(dp, context);
    }
}
