/*
 * Two picking kinds. Kind 23 shows the answer pictures in a two-column list, and each card answers
 * through the shared tries rule. Kind 25 lays out word chips that toggle on tap and are checked
 * together as a set. Kind 25 redraws all its chips from its word list whenever a chip is tapped,
 * the text size changes, or the scripts differ from those last drawn.
 */
package questionview

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.databinding.ViewQuestion25Binding
import com.belmevex.heykorea.model.item_question.ItemTextView
import com.belmevex.heykorea.model.practice.WordChooseObject
import com.belmevex.heykorea.view.custom_view.question.Question23ItemView
import k5.ChoiceCallback

/**
 * Kind 23: read and hear the word, then pick its picture (image_answer). A wrong picture is
 * crossed out and costs a try while more are left; the right one gets a tick.
 */
class Question23View(context: Context) : QuestionView(context) {
    var adapter: RecyclerView.Adapter<*>? = null

    override fun build() {
        // Tries are on, so a wrong card is disabled and counted until only one try is left.
        addHeader(image = false, tries = true)
        adapter = OptionAdapter(optionOrder(), { parent -> Question23ItemView(parent.context, null) }) { view, index ->
            val card = view as Question23ItemView
            card.setItemObject(Question23ItemView.ItemData(lessonId, content.imageAnswer?.getOrNull(index), false, index))
            card.itemPos = index
            card.itemSelectListener = Question23ItemView.ItemSelectListener { _, _, _ ->
                if (!card.isEnabled) return@ItemSelectListener
                val right = isCorrectOption(index)
                // Only the right card is filled again, with true in place of false, before its
                // icon is updated.
                if (right) card.setItemObject(Question23ItemView.ItemData(lessonId, content.imageAnswer?.getOrNull(index), true, index))
                card.updateIcon(index)
                // The picked card is passed so that pick can dim and disable it when the pick is
                // wrong and tries remain.
                pick(right, option(index), card)
            }
        }
        body.addView(RecyclerView(context).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = this@Question23View.adapter
        })
    }
}

/**
 * Kind 25: tap every word that fits the question (corect_answer), then Check. The words show in
 * Hangeul, romanisation or both as set; a change of those settings lays them out anew when the
 * word layout next lays out (onFlowLayoutChanged).
 */
class Question25View(context: Context) : QuestionView(context) {
    /**
     * Inflated with no parent and added to the body in build.
     */
    val binding = ViewQuestion25Binding.inflate(LayoutInflater.from(context))
    private val words = ArrayList<WordChooseObject>()
    /** The scripts the words were laid out in. */
    private var shownScripts: Pair<Boolean, Boolean>? = null

    override fun build() {
        addHeader()
        // Each word keeps its option index as id, which is used to find its romanisation.
        for (index in optionOrder()) words += WordChooseObject(index, option(index), false)
        body.addView(binding.root)
        addCheckButton {
            val chosen = words.filter { it.isChoose == true }.map { it.word }
            // Compared as sets, so order and repeats do not matter: choosing B then A matches [A,
            // B], and choosing nothing matches an empty corect_answer.
            submit(chosen.toSet() == content.corectAnswer.orEmpty().toSet(), chosen.joinToString(", "))
        }
        showWords()
    }

    /** After a script change: lays the words out anew, once per change. */
    fun onFlowLayoutChanged() {
        // Because showWords records the scripts it used, a second layout pass after the same
        // change finds them equal and does nothing.
        if (shownScripts != scripts()) showWords()
    }

    /** Back from the settings dialog: a script change asks for a layout, which the quiz's layout listener follows. */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus && shownScripts != null && shownScripts != scripts()) binding.flowLayout.requestLayout()
    }

    override fun onTextSizeSettingChanged() {
        super.onTextSizeSettingChanged()
        // Skips the redraw before build has made any words.
        if (words.isNotEmpty()) showWords()
    }

    private fun scripts() = Pair(preferenceHelper.isHangeulEnabled, preferenceHelper.isRomajaEnabled)

    private fun showWords() {
        shownScripts = scripts()
        val (hangeul, romaja) = scripts()
        binding.flowLayout.removeAllViews()
        for (word in words) {
            val index = word.id!!
            val roman = content.romajaAnswer?.getOrNull(index).orEmpty()
            val text = when {
                // A word without romanisation, or with Hangeul alone on, shows its Hangeul. Both
                // scripts on stack Hangeul over romanisation, romanisation alone shows only the
                // romanisation, and neither falls back to Hangeul.
                roman.isEmpty() || (hangeul && !romaja) -> word.word
                hangeul -> "${word.word}\n$roman"
                romaja -> roman
                else -> word.word
            }
            binding.flowLayout.addView(ItemTextView(context, text, index, ChoiceCallback {
                word.setChoose(word.isChoose != true)
                // Each tap toggles the word and rebuilds every chip, so chip views never carry
                // state of their own.
                showWords()
            }).apply {
                // Sizes the chip only when the step is non-zero, leaving its default size
                // otherwise.
                if (textStep != 0) updateTextSize(textStep, 16)
                setSelect(word.isChoose == true)
            })
        }
    }
}

/** Kind 27: a line of a dialogue, heard and read; pick the reply that fits. */
class Question27View(context: Context) : ChipQuestionView(context)
