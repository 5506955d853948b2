/*
 * Gap-filling questions: build sizes filled to the gaps of the Hangeul or translation sentence.
 * Each tap changes filled and redraws through showItems, which turns the sentence's words into
 * text views and each gap into a chip showing its word or BLANK. Check is enabled only when every
 * gap is filled, and it compares the chosen options, in gap order, with corect_answer.
 */
package questionview

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.item_question.ItemTextView
import com.belmevex.heykorea.view.custom_view.flow_layout.FlowLayout
import k5.ChoiceCallback

/** Kind 21: a Korean sentence with gaps; fill them with the word chips, in Hangeul or romanisation as set. */
class Question21View(context: Context) : BlankQuestionView(context, inMeaning = false)

/** Kind 22: a Korean sentence and its translation with gaps; fill the translation with the word chips. */
class Question22View(context: Context) : BlankQuestionView(context, inMeaning = true)

/**
 * A sentence whose gaps ("___") are filled with chips: a tap on a chip puts it in the first empty
 * gap, a tap on a filled gap empties it. Check compares the gaps, in order, with corect_answer.
 */
abstract class BlankQuestionView(context: Context, private val inMeaning: Boolean) : QuestionView(context) {
    /** The sentence with its gaps, and the chips left. */
    private lateinit var questionItems: FlowLayout
    private lateinit var optionItems: FlowLayout
    /** The option put in each gap, or null. */
    private val filled = ArrayList<Int?>()
    private var order: List<Int> = emptyList()
    private lateinit var check: TextView

    /** The sentence with its gaps filled right. */
    override val correctAnswer: String
        get() {
            val parts = content.corectAnswer.orEmpty()
            return sentence(true).split(GAP).mapIndexed { i, piece -> if (i == 0) piece else parts.getOrElse(i - 1) { "" } + piece }
                .joinToString("")
        }

    override fun build() {
        // A translation gap sentence shows the Korean above it; a Korean one shows its meaning.
        addHeader(texts = inMeaning, mean = !inMeaning)
        questionItems = FlowLayout(context, null)
        optionItems = FlowLayout(context, null)
        body.addView(questionItems)
        body.addView(optionItems)
        order = optionOrder()
        // Two gaps make three pieces and so two empty slots; the count is always taken from the
        // Hangeul or translation text.
        repeat(sentence(true).split(GAP).size - 1) { filled.add(null) }
        check = addCheckButton {
            // Chosen options are compared by their stored text, never the romanised one shown, so
            // the script setting does not change the result.
            val answer = filled.map { index -> index?.let { option(it) } ?: "" }
            submit(answer == content.corectAnswer.orEmpty(), answer.joinToString(" "))
        }
        showItems()
    }

    override fun onScriptSettingChanged() {
        super.onScriptSettingChanged()
        // Skipped until build has made the views; a redraw keeps the options already placed in the
        // gaps.
        if (::check.isInitialized) showItems()
    }

    override fun onTextSizeSettingChanged() {
        super.onTextSizeSettingChanged()
        if (::check.isInitialized) showItems()
    }

    /** The sentence to fill: the translation, else the Korean in the script shown (Hangeul unless only romanisation is on). */
    private fun sentence(hangeul: Boolean = hangeulShown()): String = when {
        inMeaning -> content.meanQuestion.orEmpty()
        hangeul -> content.textQuestion.orEmpty()
        else -> content.romajaQuestion.orEmpty()
    }

    /**
     * With both scripts off, Hangeul still shows; romanisation shows only when it is on and
     * Hangeul is off.
     */
    private fun hangeulShown() = preferenceHelper.isHangeulEnabled || !preferenceHelper.isRomajaEnabled

    /** An option as shown: a Korean word in the script shown. */
    private fun optionText(index: Int): String =
        if (inMeaning || hangeulShown()) option(index) else content.romajaAnswer?.getOrNull(index) ?: option(index)

    /** Lays out the sentence, words and gaps, and the chips not used, at the current text size. */
    private fun showItems() {
        questionItems.removeAllViews()
        optionItems.removeAllViews()
        // Each piece after the first is preceded by its gap, so piece i draws gap i - 1.
        sentence().split(GAP).forEachIndexed { gap, piece ->
            if (gap > 0) {
                val index = filled.getOrNull(gap - 1)
                // Tapping a gap empties it and returns its option to the pool.
                questionItems.addView(chip(index?.let { optionText(it) } ?: BLANK, gap - 1) { filled[gap - 1] = null })
            }
            // Empty strings left by repeated or edge spaces are dropped, so they make no views.
            for (word in piece.split(" ").filter { it.isNotEmpty() }) {
                questionItems.addView(TextView(context).apply {
                    text = word
                    textSize = 18f + textStep
                    setTextColor(ContextCompat.getColor(context, R.color.colorText_Day))
                    setPadding(dp(4), dp(8), dp(4), dp(8))
                })
            }
        }
        for (index in order) {
            if (index !in filled) optionItems.addView(chip(optionText(index), index) {
                // A chip fills the leftmost empty gap; when no gap is empty, the tap only redraws.
                val gap = filled.indexOf(null)
                if (gap >= 0) filled[gap] = index
            })
        }
        check.isEnabled = null !in filled
    }

    private fun chip(text: String, position: Int, move: () -> Unit) = ItemTextView(context, text, position, ChoiceCallback {
        move()
        showItems()
    }).apply { if (textStep != 0) updateTextSize(textStep, 16) }

    companion object {
        const val GAP = "___"
        const val BLANK = "＿＿＿"
    }
}
