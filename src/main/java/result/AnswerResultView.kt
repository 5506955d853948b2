/*
 * Keeps the result overlay inside one FrameLayout. The constructor dims the whole area, adds the
 * result card at the bottom and wires the two buttons to the QuestionListener. showResult then
 * fills the card for each answer and remembers its outcome for Continue.
 */
package result

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.ViewAnswerResultBinding
import com.belmevex.heykorea.view.fragment.question.QuestionListener
import p5.GlobalHelper

/**
 * The overlay after an answer: right or wrong, the right answer with its romanisation and meaning,
 * a streak note, and its audio. Continue finishes the question; Report asks to report it.
 */
class AnswerResultView(context: Context, private val listener: QuestionListener) : FrameLayout(context) {
    /**
     * Inflated unattached and added in init with bottom-gravity params, so the card sits at the
     * bottom over the dimmed area.
     */
    private val binding = ViewAnswerResultBinding.inflate(LayoutInflater.from(context), this, false)
    /**
     * Read when Continue is tapped; false until the first showResult.
     */
    private var isCorrect = false

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.colorOverlay))
        // Takes taps on the dimmed area, so they don't reach the views beneath.
        isClickable = true
        addView(binding.root, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        binding.btnContinue.setOnClickListener { listener.onQuestionFinished(isCorrect) }
        binding.btnReport.setOnClickListener { listener.onReportRequested() }
    }

    fun showResult(
        lessonId: String, isCorrect: Boolean, hangeul: String, romaja: String, mean: String, audioUrl: String,
        canPlayAudio: Boolean, correctStreak: Int, wrongStreak: Int
    ) {
        this.isCorrect = isCorrect
        binding.root.setBackgroundColor(
            ContextCompat.getColor(context, if (isCorrect) R.color.colorPrimary else R.color.colorRed)
        )
        binding.tvResultTitle.setText(if (isCorrect) R.string.correct else R.string.wrong)
        // A streak is noted from its third answer on.
        val streak = when {
            correctStreak >= 3 -> context.getString(R.string.correct_streak, correctStreak)
            wrongStreak >= 3 -> context.getString(R.string.wrong_streak, wrongStreak)
            else -> ""
        }
        show(binding.tvStreak, streak)
        show(binding.tvAnswerHangeul, hangeul)
        show(binding.tvAnswerRomaja, romaja)
        show(binding.tvAnswerMean, mean)
        // The audio plays once per result.
        if (canPlayAudio) GlobalHelper().playLessonAudio(context, lessonId, audioUrl, 1)
    }

    private fun show(view: android.widget.TextView, text: String) {
        view.text = text
        view.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }
}
