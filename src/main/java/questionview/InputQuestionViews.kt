/*
 * Three typed-answer kinds share one view that adds the header, a single-line field and a Check
 * button. Check normalises the field and each corect_answer entry the same way and submits whether
 * any of them matches, with the trimmed text as the user's answer.
 */
package questionview

import android.content.Context
import android.widget.EditText
import com.belmevex.heykorea.R

/** Kind 8: read the question, type the answer. */
class Question8View(context: Context) : InputQuestionView(context)

/** Kind 13: a sentence with a gap; type the missing word. */
class Question13View(context: Context) : InputQuestionView(context)

/** Kind 15: listen and type what was said. */
class Question15View(context: Context) : InputQuestionView(context)

/**
 * A question answered by typing; Check compares the text with each accepted answer, ignoring case
 * and extra spaces.
 */
abstract class InputQuestionView(context: Context) : QuestionView(context) {
    private lateinit var input: EditText

    /**
     * The result shows only the first accepted answer; an empty or null list gives an empty
     * string.
     */
    override val correctAnswer: String
        get() = content.corectAnswer?.firstOrNull().orEmpty()

    override fun build() {
        addHeader()
        input = EditText(context).apply {
            id = R.id.et_answer
            setHint(R.string.type_answer_hint)
            isSingleLine = true
            body.addView(this)
        }
        addCheckButton {
            val typed = normalise(input.text.toString())
            // A blank or all-space field does nothing, so the question stays open.
            if (typed.isNotEmpty()) submit(content.corectAnswer.orEmpty().any { normalise(it) == typed }, input.text.toString().trim())
        }
    }

    override fun onTextSizeSettingChanged() {
        super.onTextSizeSettingChanged()
        input.textSize = 18f + textStep
    }

    /**
     * Trims, folds runs of whitespace to one space and lowercases, e.g. "  Seoul   Station "
     * becomes "seoul station".
     */
    private fun normalise(text: String) = text.trim().replace(Regex("\\s+"), " ").lowercase()
}
