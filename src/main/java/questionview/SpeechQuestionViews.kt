/*
 * Speaking kinds 17 and 18 share a base that adds a heard line, a countdown and the Speak and Skip
 * buttons, and starts a once-a-second tick on the main thread. onPauseView and onResumeView stop
 * and restart the tick. Each kind's onSpeechResult compares what was heard with its accepted
 * answers and answers through the tries rule. Kind 26 arranges words first, asks for the
 * recogniser only when the line is right, and stores both the line and what was heard as JSON.
 */
package questionview

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.history.ObjectHis26
import com.google.gson.Gson

/**
 * Kind 17: read the shown word or sentence aloud. What the recogniser heard is right when it says
 * one of the accepted answers (corect_answer, else the question's Hangeul); a wrong one costs a try.
 */
class Question17View(context: Context) : SpeechQuestionView(context) {
    override val correctAnswer: String
        get() = content.corectAnswer?.firstOrNull() ?: content.textQuestion.orEmpty()

    override fun build() {
        addHeader(tries = true)
        addSpeechLines()
    }

    override fun onSpeechResult(text: String) {
        // An empty or missing list falls back to the question text, so kind 17 always has
        // something to match.
        val accepted = content.corectAnswer?.takeIf { it.isNotEmpty() } ?: listOf(content.textQuestion.orEmpty())
        heard(text, accepted.any { saysSame(text, it) })
    }
}

/**
 * Kind 18: listen, then say the sentence heard, shown below as Hangeul, romanisation and meaning
 * (corect_answer, romaja_answer and mean_question) as the settings say; a wrong one costs a try.
 */
class Question18View(context: Context) : SpeechQuestionView(context) {
    /** The answer lines' texts, shown by onScriptSettingChanged(hangeul, romaja, mean). */
    var hangeul = ""
    var romaja = ""
    var mean = ""
    private val lines = ArrayList<TextView>()

    override val correctAnswer: String
        get() = content.corectAnswer?.firstOrNull().orEmpty()

    override fun build() {
        addHeader(image = false, texts = false, tries = true, mean = false)
        // The answer texts are set before the lines exist, so the setting calls that
        // setQuestionObject makes after build find both.
        hangeul = correctAnswer
        romaja = content.romajaAnswer?.firstOrNull().orEmpty()
        mean = content.meanQuestion.orEmpty()
        // Three lines in fixed order: Hangeul in bold, romanisation, and meaning in italic; the
        // size and setting code index them 0 to 2.
        for (style in listOf(Typeface.BOLD, Typeface.NORMAL, Typeface.ITALIC)) {
            lines += TextView(context).apply {
                gravity = Gravity.CENTER
                setTypeface(typeface, style)
                setTextColor(ContextCompat.getColor(context, R.color.colorText_Day))
                body.addView(this)
            }
        }
        addSpeechLines()
    }

    override fun onScriptSettingChanged() {
        super.onScriptSettingChanged()
        onScriptSettingChanged(hangeul, romaja, mean)
    }

    /** Shows the answer lines: with only one script on, the first line carries it; the meaning as set. */
    fun onScriptSettingChanged(hangeul: String, romaja: String, mean: String) {
        // Does nothing before build has made the lines.
        if (lines.isEmpty()) return
        val showHangeul = preferenceHelper.isHangeulEnabled
        val showRomaja = preferenceHelper.isRomajaEnabled
        // With both scripts off, the first line still shows the Hangeul answer; with romanisation
        // alone on, the romanisation moves to the first line.
        show(lines[0], if (showHangeul || !showRomaja) hangeul else romaja)
        show(lines[1], if (showHangeul && showRomaja) romaja else "")
        show(lines[2], if (preferenceHelper.isMeaningEnabled) mean else "")
    }

    override fun onMeaningSettingChanged() {
        super.onMeaningSettingChanged()
        onScriptSettingChanged(hangeul, romaja, mean)
    }

    override fun onTextSizeSettingChanged() {
        super.onTextSizeSettingChanged()
        lines.forEachIndexed { i, line -> line.textSize = (if (i == 0) 22f else 16f) + textStep }
    }

    override fun onSpeechResult(text: String) {
        // There is no fallback here: with an empty corect_answer no spoken text can be right.
        heard(text, content.corectAnswer.orEmpty().any { saysSame(text, it) })
    }

    private fun show(view: TextView, text: String) {
        view.text = text
        view.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }
}

/**
 * Kinds 17 and 18: a spoken answer within a time limit. The time left counts down while the
 * question is shown and stops while the quiz is paused (as while the recogniser is open); when it
 * runs out the question is left unanswered.
 */
abstract class SpeechQuestionView(context: Context) : QuestionView(context) {
    /**
     * Main-looper handler, so ticks run on the UI thread with the views.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var secondsLeft = SPEAK_SECONDS
    /**
     * Guards against posting a second tick chain when resume is called again.
     */
    private var ticking = false
    private var tvHeard: TextView? = null
    private var tvTime: TextView? = null
    private val tick = object : Runnable {
        override fun run() {
            // A tick after an answer ends the chain without reposting.
            if (answered) return
            secondsLeft--
            showTime()
            // Starting from 30, time-up is reported on the thirtieth tick, after about 30 seconds
            // of unpaused display; secondsLeft then stays at 0, so resume will not restart the
            // countdown.
            if (secondsLeft <= 0) {
                ticking = false
                questionListener?.onTimeUp()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    /** What the recogniser heard goes here, from the quiz. */
    abstract fun onSpeechResult(text: String)

    /** The heard line, the time left, and the Speak and Skip buttons; the countdown starts. */
    protected fun addSpeechLines() {
        tvHeard = TextView(context).apply {
            id = R.id.tv_heard
            gravity = Gravity.CENTER
            visibility = View.GONE
            body.addView(this)
        }
        tvTime = TextView(context).apply {
            gravity = Gravity.CENTER
            body.addView(this)
        }
        addSpeakButtons()
        showTime()
        // The countdown can start only now, since onResumeView returns while tvTime is null.
        onResumeView()
    }

    /** Shows what was heard and answers with it: a wrong one costs a try while more are left. */
    protected fun heard(text: String, isCorrect: Boolean) {
        tvHeard?.text = context.getString(R.string.you_said, text)
        tvHeard?.visibility = View.VISIBLE
        // No view is passed, so a wrong answer dims nothing and only the tries count changes.
        pick(isCorrect, text, null)
    }

    fun onPauseView() {
        ticking = false
        // Removing the pending tick keeps the time left where it was, so a resume continues from
        // there.
        handler.removeCallbacks(tick)
    }

    fun onResumeView() {
        // Does nothing before the lines exist, after an answer, once time is up, or while already
        // ticking.
        if (ticking || answered || secondsLeft <= 0 || tvTime == null) return
        ticking = true
        handler.postDelayed(tick, 1000)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the tick chain so the handler does not keep posting for a view that is gone.
        onPauseView()
    }

    private fun showTime() {
        tvTime?.text = context.getString(R.string.time_left, secondsLeft)
    }

    companion object {
        /** Seconds to answer a speaking question. */
        const val SPEAK_SECONDS = 30
    }
}

/**
 * Kind 26: put the words in order, then say the sentence. It is right when the order is right and
 * the recogniser heard the sentence; the answer kept is the line built and what was heard.
 */
class Question26View(context: Context) : ArrangeQuestionView(context, " ", tries = false) {
    /**
     * The line the user checked; it stays empty until Check, so onSpeechResult ignores results
     * that come before it.
     */
    private var arranged = ""

    override fun build() {
        super.build()
        // Adds Skip only; onCheck asks for speech, so there is no Speak button.
        addSpeakButtons(speak = false)
    }

    /** A right line asks for the sentence spoken; a wrong one is the answer. */
    override fun onCheck(answer: String) {
        arranged = answer
        // A wrong order answers at once with nothing heard, without opening the recogniser.
        if (answer == correctAnswer) record() else submit(false, yourAnswer(""))
    }

    fun onSpeechResult(text: String) {
        if (arranged.isEmpty()) return
        // A right answer needs both the checked order and matching speech; a right order with
        // wrong speech is submitted as wrong.
        submit(arranged == correctAnswer && saysSame(text, correctAnswer), yourAnswer(text))
    }

    /**
     * The answer kept is JSON of the checked line and the heard text; after a wrong order,
     * resultRecord is empty.
     */
    private fun yourAnswer(heard: String) = Gson().toJson(ObjectHis26().apply {
        listChoose = arranged
        resultRecord = heard
    })
}
