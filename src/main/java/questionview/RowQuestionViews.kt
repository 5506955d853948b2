/*
 * Two list kinds share a view that shows the options as full-width text rows in the shown order,
 * and a tap on a row runs the shared tries rule. Kind 3 shows the question's picture and lines,
 * with meanings as rows. Kind 4 keeps only the listen button and the meaning line, and its rows
 * show the heard words as the script settings say.
 */
package questionview

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.R

/** Kind 3: read the word, then pick its meaning from a list. */
class Question3View(context: Context) : RowQuestionView(context, listen = false)

/** Kind 4: listen, then pick the word heard from a list (Hangeul and romanisation as set). */
class Question4View(context: Context) : RowQuestionView(context, listen = true)

/** A question over a list of answer rows, the rows drawn by [adapter]; a tap on a row answers. */
abstract class RowQuestionView(context: Context, private val listen: Boolean) : QuestionView(context) {
    var adapter: RecyclerView.Adapter<*>? = null

    override fun build() {
        addHeader(image = !listen, audio = true, texts = !listen)
        adapter = OptionAdapter(optionOrder(), { parent -> row(parent.context) }) { view, index ->
            (view as TextView).apply {
                text = rowText(index)
                // Rows take their size at bind time, so a size change needs the rebind below.
                textSize = 18f + textStep
                // The row itself is passed so that a wrong pick dims and disables it while tries
                // remain.
                setOnClickListener { pick(isCorrectOption(index), option(index), this) }
            }
        }
        body.addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@RowQuestionView.adapter
        })
    }

    override fun onTextSizeSettingChanged() {
        super.onTextSizeSettingChanged()
        adapter?.notifyDataSetChanged()
    }

    /** Heard words show as the scripts are set; meanings as they are. */
    private fun rowText(index: Int): String {
        val romaja = content.romajaAnswer?.getOrNull(index).orEmpty()
        // Meaning rows, and words without romanisation, always show the option text.
        if (!listen || romaja.isEmpty()) return option(index)
        val hangeul = preferenceHelper.isHangeulEnabled
        return when {
            hangeul && preferenceHelper.isRomajaEnabled -> "${option(index)}\n$romaja"
            hangeul -> option(index)
            else -> romaja
        }
    }

    private fun row(context: Context) = TextView(context).apply {
        gravity = Gravity.CENTER
        val pad = dp(14)
        setPadding(pad, pad, pad, pad)
        setTextColor(ContextCompat.getColor(context, R.color.colorText_Day))
        background = ContextCompat.getDrawable(context, R.drawable.bg_button_white_28_light)
        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            .apply { setMargins(0, dp(6), 0, dp(6)) }
    }
}
