/*
 * Pick-one questions: one chip per option in optionOrder, each tagged with its option index, laid
 * out in a FlowLayout. A tap selects only that chip and submits it, and a later tap answers again.
 */
package questionview

import android.content.Context
import com.belmevex.heykorea.model.item_question.ItemTextView
import com.belmevex.heykorea.view.custom_view.flow_layout.FlowLayout
import k5.ChoiceCallback

/** Kind 5: a sentence with a gap; pick the word that fills it. */
class Question5View(context: Context) : ChipQuestionView(context)

/** Kind 6: a picture and its meaning; pick the Korean for it. */
class Question6View(context: Context) : ChipQuestionView(context)

/** A question whose answers are word chips; a tap on a chip answers. */
abstract class ChipQuestionView(context: Context) : QuestionView(context) {
    private val chips = ArrayList<ItemTextView>()
    /**
     * The step the chips were last sized for: from 0, a step of 2 grows them by 2, and a later
     * step of 1 shrinks them by 1.
     */
    private var chipStep = 0

    override fun build() {
        addHeader()
        val flow = FlowLayout(context, null)
        for (index in optionOrder()) {
            chips += ItemTextView(context, option(index), index, ChoiceCallback {
                // Clearing every chip first keeps a single chip selected.
                chips.forEach { chip -> chip.setSelect(false) }
                chips.first { chip -> chip.tag == index }.setSelect(true)
                submit(isCorrectOption(index), option(index))
            }).apply {
                tag = index
                flow.addView(this)
            }
        }
        body.addView(flow)
    }

    override fun onTextSizeSettingChanged() {
        super.onTextSizeSettingChanged()
        // A chip's size moves by the difference to the step it carries.
        if (textStep != chipStep) chips.forEach { it.updateTextSize(textStep - chipStep, 16) }
        chipStep = textStep
    }
}
