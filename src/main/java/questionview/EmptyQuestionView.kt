/*
 * Fills the frame with one centred line holding the question_not_available string, built once at
 * construction; there is no question data, listener or answer path.
 */
package questionview

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.belmevex.heykorea.R

/** Stands for a question kind this version cannot show: a notice in place of the question. */
open class EmptyQuestionView(context: Context) : FrameLayout(context) {
    init {
        addView(TextView(context).apply {
            gravity = Gravity.CENTER
            setText(R.string.question_not_available)
        })
    }
}
