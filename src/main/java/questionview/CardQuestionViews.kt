/*
 * Card questions built from Question1ItemView. Question1View stacks a question card and one answer
 * card per option straight into the body. CardGridQuestionView instead hands the options to a
 * two-column RecyclerView through an OptionAdapter. In both, fillAnswerCard fills each answer card
 * from its option index.
 */
package questionview

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.view.custom_view.question.Question1ItemView

/**
 * Kind 1: a card of the question (picture, Hangeul, romanisation) over one card per answer; a tap
 * on an answer card answers.
 */
class Question1View(context: Context) : QuestionView(context) {
    /** The question card, then the answer cards in the order shown. */
    val cards = ArrayList<Question1ItemView>()

    override fun build() {
        // The question card is built from the content's question fields, added to the body before
        // the header, and kept as cards[0].
        cards += Question1ItemView(context, null).apply {
            setItemObject(
                Question1ItemView.ItemData(
                    lessonId, content.imageQuestion, content.textQuestion, content.romajaQuestion,
                    content.audioQuestion, false, -1
                )
            )
            body.addView(this)
        }
        addHeader(image = false, audio = true, texts = false)
        // Answer cards follow in optionOrder, so cards[1] is the first option shown.
        for (index in optionOrder()) {
            cards += Question1ItemView(context, null).also {
                fillAnswerCard(it, index)
                body.addView(it)
            }
        }
    }

    override fun onScriptSettingChanged() {
        super.onScriptSettingChanged()
        // Every card redraws, the question card included.
        cards.forEach { it.refresh() }
    }

    override fun onTextSizeSettingChanged() {
        super.onTextSizeSettingChanged()
        cards.forEach { it.updateTextSize() }
    }
}

/** Kind 2: listen, then pick the card of the word heard; wrong picks cost tries. */
class Question2View(context: Context) : CardGridQuestionView(context, listen = true)

/** Kind 7: look at the picture, then pick the card of its word; wrong picks cost tries. */
class Question7View(context: Context) : CardGridQuestionView(context, listen = false)

/** A question over a grid of answer cards, the cards drawn by [adapter]. */
abstract class CardGridQuestionView(context: Context, private val listen: Boolean) : QuestionView(context) {
    var adapter: RecyclerView.Adapter<*>? = null

    override fun build() {
        addHeader(image = !listen, audio = listen, texts = !listen, tries = true)
        val order = optionOrder()
        // The RecyclerView reuses bound views, so each bind refills the card for its option and
        // applies the current text size again.
        adapter = OptionAdapter(order, { parent -> Question1ItemView(parent.context, null) }) { view, index ->
            fillAnswerCard(view as Question1ItemView, index)
            view.updateTextSize()
        }
        body.addView(RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = this@CardGridQuestionView.adapter
        })
    }
}
