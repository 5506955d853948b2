/*
 * Kind 32 builds a read-only page from the question's fields, skipping any that are missing. It is
 * left only through Continue, which reports the question as skipped; there is no answer to check.
 */
package questionview

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belmevex.heykorea.R

/**
 * Kind 32: a note between questions, with nothing to answer: the explanation (explain), its
 * grammar points and a listen button for audio_explain. Continue passes it.
 */
class Question32View(context: Context) : QuestionView(context) {
    override fun build() {
        // Only the picture can come from the header; the question text is added below as a bold
        // note instead.
        addHeader(audio = false, texts = false, mean = false)
        addNote(content.textQuestion, 22f, Typeface.BOLD)
        // The id is set only when an explanation exists, since addNote returns null for a missing
        // one.
        addNote(content.explain, 16f, Typeface.NORMAL)?.id = R.id.tv_explain
        for (point in content.grammar.orEmpty()) {
            addNote(point.grammar, 18f, Typeface.BOLD)
            addNote(point.value, 16f, Typeface.NORMAL)
            // Each grammar point adds up to three lines; empty parts are left out.
            addNote(point.explainGrammar, 14f, Typeface.ITALIC)
        }
        if (!content.audioExplain.isNullOrEmpty()) {
            body.addView(Button(context).apply {
                setText(R.string.listen)
                setOnClickListener { globalHelper.playLessonAudio(context, lessonId, content.audioExplain, 1) }
            })
        }
        body.addView(Button(context).apply {
            setText(R.string.continue_text)
            setOnClickListener { pass() }
        })
    }

    private fun addNote(text: String?, size: Float, style: Int): TextView? {
        if (text.isNullOrEmpty()) return null
        return TextView(context).apply {
            this.text = text
            textSize = size
            gravity = Gravity.CENTER
            setTypeface(typeface, style)
            setTextColor(ContextCompat.getColor(context, R.color.colorText_Day))
            setPadding(0, dp(4), 0, dp(4))
            body.addView(this)
        }
    }
}
