package p5;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

/**
 * Rounded-rectangle backgrounds built in code. Colours are colour resources, sizes are in dp.
 */
public final class DrawableUtils {
    private DrawableUtils() {
    }

    /** A box filled with fillRes, with a stroke of strokeRes strokeDp wide, corners radiusDp. */
    public static GradientDrawable createBackground(Context context, int fillRes, int strokeRes, float strokeDp, float radiusDp) {
        GradientDrawable drawable = createRoundedDrawable(context, fillRes, radiusDp);
        drawable.setStroke(Math.round(dp(strokeDp, context)), ContextCompat.getColor(context, strokeRes));
        return drawable;
    }

    /** A box filled with colorRes, corners radiusDp. */
    public static GradientDrawable createRoundedDrawable(Context context, int colorRes, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(context, colorRes));
        drawable.setCornerRadius(dp(radiusDp, context));
        return drawable;
    }

    /** An empty box outlined in colorRes, strokeDp wide, corners radiusDp. */
    public static GradientDrawable createBorderedDrawable(Context context, int colorRes, float strokeDp, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(Math.round(dp(strokeDp, context)), ContextCompat.getColor(context, colorRes));
        drawable.setCornerRadius(dp(radiusDp, context));
        return drawable;
    }

    private static float dp(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
