package ad;

import android.content.Context;

/**
 * Converts dp to pixels of the context's display.
 */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static Number dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
