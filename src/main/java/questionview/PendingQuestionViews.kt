/*
 * Kind 14 is a not-available notice whose setting callbacks are empty methods, so the quiz can
 * call them without effect.
 */
package questionview

import android.content.Context

// Kind 14 has no view: the quiz shows an EmptyQuestionView in its place, and names Question14View
// only in casts, with the members the quiz calls doing nothing.

open class PendingQuestionView(context: Context) : EmptyQuestionView(context) {
    fun onMeaningSettingChanged() {}
    fun onTextSizeSettingChanged() {}
}

class Question14View(context: Context) : PendingQuestionView(context)
