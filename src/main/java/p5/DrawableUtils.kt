package p5

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Rounded rectangle backgrounds from colour resources; sizes are in dp.
 */
object DrawableUtils {

    /** Filled with [color], corners of [radius]. */
    @JvmStatic
    fun createRoundedBackground(context: Context, @ColorRes color: Int, radius: Float): Drawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(ContextCompat.getColor(context, color))
            cornerRadius = radius * context.resources.displayMetrics.density
        }

    /** Filled with [fill], a [strokeWidth] outline in [stroke], corners of [radius]. */
    @JvmStatic
    fun createBackground(context: Context, @ColorRes fill: Int, @ColorRes stroke: Int, strokeWidth: Float, radius: Float): Drawable =
        (createRoundedBackground(context, fill, radius) as GradientDrawable).apply {
            setStroke((strokeWidth * context.resources.displayMetrics.density).toInt().coerceAtLeast(1), ContextCompat.getColor(context, stroke))
        }
}
