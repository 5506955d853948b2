package p5

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat

/**
 * Backgrounds drawn in code: colours are resource ids, sizes in dp unless named otherwise.
 */
object DrawableUtils {
    /** A rectangle with a border of [colorRes], [strokeDp] wide, and corners of [radiusDp]; no fill. */
    @JvmStatic
    fun createRoundedDrawable(context: Context, colorRes: Int, strokeDp: Float, radiusDp: Float): GradientDrawable {
        val density = context.resources.displayMetrics.density
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke((strokeDp * density).toInt(), ContextCompat.getColor(context, colorRes))
            cornerRadius = radiusDp * density
        }
    }

    /** A rectangle filled with [colorRes], its corners given as four (x, y) radius pairs in px. */
    @JvmStatic
    fun createCornerDrawable(context: Context, colorRes: Int, radii: FloatArray): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(ContextCompat.getColor(context, colorRes))
            cornerRadii = radii
        }
}
