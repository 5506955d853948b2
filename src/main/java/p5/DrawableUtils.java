/*
 * Builds a new GradientDrawable on every call, so each caller owns its result. Colours come from
 * resources through ContextCompat. Radii and stroke widths are converted from dp with
 * GlobalHelper, except in createCornerDrawable, which uses its radii as given. The filled rounded
 * shape reuses the outline builder and then replaces its transparent fill.
 */
package p5;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

/** Rounded shapes for view backgrounds; colours are resources, sizes in dp. */
public final class DrawableUtils {
    /**
     * No instances; only the static builders are used.
     */
    private DrawableUtils() {
    }

    /** A rounded rectangle filled with one colour and outlined with another. */
    public static GradientDrawable createRoundedDrawable(Context context, int fillRes, int strokeRes, float strokeDp, float radiusDp) {
        // The outline is built first, and setColor then overwrites its transparent fill while the
        // stroke stays.
        GradientDrawable drawable = createStrokeDrawable(context, strokeRes, strokeDp, radiusDp);
        drawable.setColor(ContextCompat.getColor(context, fillRes));
        return drawable;
    }

    /** A rounded rectangle outline, transparent inside. */
    public static GradientDrawable createStrokeDrawable(Context context, int colorRes, float strokeDp, float radiusDp) {
        // A new helper per call, used only for dpToPx.
        GlobalHelper helper = new GlobalHelper();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Transparent so only the outline draws, unless createRoundedDrawable overwrites it.
        drawable.setColor(Color.TRANSPARENT);
        // The converted width is cast to int, dropping any fraction: 2.75 px becomes 2, and
        // anything under 1 px becomes 0.
        drawable.setStroke((int) helper.dpToPx(strokeDp, context), ContextCompat.getColor(context, colorRes));
        // The radius keeps its fraction, unlike the stroke width.
        drawable.setCornerRadius(helper.dpToPx(radiusDp, context));
        return drawable;
    }

    /** A square-cornered outline, transparent inside. */
    public static GradientDrawable createStrokeDrawable(Context context, int colorRes, float strokeDp) {
        // A radius of 0 gives square corners.
        return createStrokeDrawable(context, colorRes, strokeDp, 0f);
    }

    /** A rounded rectangle filled with one colour. */
    public static GradientDrawable createRoundedBackground(Context context, int colorRes, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(context, colorRes));
        drawable.setCornerRadius(new GlobalHelper().dpToPx(radiusDp, context));
        return drawable;
    }

    /** A rectangle filled with one colour, its corners given as four (x, y) radius pairs in px. */
    public static GradientDrawable createCornerDrawable(Context context, int colorRes, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(ContextCompat.getColor(context, colorRes));
        // GradientDrawable reads eight values: an x and a y radius for the top-left, top-right,
        // bottom-right and then bottom-left corners. No dp conversion is done here.
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
