/*
 * Ordering questions built on QuestionView; the four kinds differ only in joiner and tries. build
 * lays out an answer line, a divider and a pool of option chips. Each chip tap edits placed, the
 * list of option indexes on the line, and showChips then rebuilds both rows from it, so placed is
 * the only state that must stay right.
 */
package questionview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.belmevex.heykorea.model.item_question.ItemTextView
import com.belmevex.heykorea.view.custom_view.flow_layout.FlowLayout
import k5.ChoiceCallback

/** Kind 9: put the words in order to make the sentence meant; wrong checks cost tries. */
class Question9View(context: Context) : ArrangeQuestionView(context, " ", tries = true)

/** Kind 10: listen, then put the words heard in order. */
class Question10View(context: Context) : ArrangeQuestionView(context, " ", tries = false)

/** Kind 11: put the words in order to translate the sentence. */
class Question11View(context: Context) : ArrangeQuestionView(context, " ", tries = false)

/** Kind 12: put the syllables in order to spell the word. */
class Question12View(context: Context) : ArrangeQuestionView(context, "", tries = false)

/**
 * A question answered by putting chips in order: a tap moves a chip from the pool to the answer
 * line, or back; Check compares the line, joined with [joiner], with the right answer.
 */
abstract class ArrangeQuestionView(context: Context, private val joiner: String, private val tries: Boolean) :
    QuestionView(context) {
    private lateinit var line: FlowLayout
    private lateinit var pool: FlowLayout
    /**
     * Indexes in tap order; the pool shows every index of order that is not in here, so each
     * option sits in exactly one row.
     */
    private val placed = ArrayList<Int>()
    private var order: List<Int> = emptyList()
    private lateinit var check: TextView

    /**
     * The parts a, b and c give "a b c" with the space joiner and "abc" with the empty joiner of
     * kind 12.
     */
    override val correctAnswer: String
        get() = content.corectAnswer.orEmpty().joinToString(joiner)

    override fun build() {
        addHeader(tries = tries)
        line = FlowLayout(context, null)
        pool = FlowLayout(context, null)
        body.addView(FrameLayout(context).apply {
            minimumHeight = dp(56)
            addView(line)
        })
        body.addView(View(context).apply { setBackgroundColor(0xFFD5D8DC.toInt()); minimumHeight = dp(1) })
        body.addView(pool)
        order = optionOrder()
        check = addCheckButton { onCheck(placed.joinToString(joiner) { option(it) }) }
        showChips()
    }

    /** Check with the chips placed, joined: a wrong line costs a try and is cleared while tries are left. */
    protected open fun onCheck(answer: String) {
        pick(answer == correctAnswer, answer, null)
        // Without tries a wrong line stays on screen to be edited; with tries every chip goes back
        // to the pool.
        if (tries && answer != correctAnswer) {
            placed.clear()
            showChips()
        }
    }

    override fun onTextSizeSettingChanged() {
        super.onTextSizeSettingChanged()
        // A size change can come before build, when the rows do not exist yet.
        if (::line.isInitialized) showChips()
    }

    /** Lays out the placed chips on the line and the others in the pool, at the current text size. */
    private fun showChips() {
        line.removeAllViews()
        pool.removeAllViews()
        // A line chip removes its index by value, sending it back to the pool; a pool chip appends
        // its index to the end of the line.
        for (index in placed) line.addView(chip(index) { placed.remove(index) })
        for (index in order) if (index !in placed) pool.addView(chip(index) { placed.add(index) })
        check.isEnabled = placed.isNotEmpty()
    }

    /**
     * Every tap rebuilds both rows, so the chips are always new views.
     */
    private fun chip(index: Int, move: () -> Unit) = ItemTextView(context, option(index), index, ChoiceCallback {
        move()
        showChips()
    }).apply { if (textStep != 0) updateTextSize(textStep, 16) }
}
