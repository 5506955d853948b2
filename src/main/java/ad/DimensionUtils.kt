package ad

import android.content.Context

/**
 * Unit conversion for sizes set in code.
 */
object DimensionUtils {
    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density
}
