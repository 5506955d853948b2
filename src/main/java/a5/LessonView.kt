/*
 * Runs a test-out inside one frame. setId loads the stored test JSON and keeps the questions whose
 * kind is known, and show puts up one question view at a time in the question layout. Every
 * question view reports to the one shared questionListener: an answer lays the result overlay over
 * the question and updates the right and wrong counts and streaks, and finishing, skipping or
 * running out of time calls next, which either fails the test or moves on. The host forwards
 * lifecycle events, speech results and settings changes to whichever view is current, and hears
 * the outcome through TestOutListener.
 */
package a5

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.ViewTestOutLessonBinding
import com.belmevex.heykorea.model.test_out.TestOutJSONObject
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.view.fragment.question.QuestionListener
import com.belmevex.heykorea.viewmodel.database.LessonDB
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import k5.OnAdClosedCallback
import n5.TestOutListener
import p5.GlobalHelper
import p5.PreferenceHelper
import questionview.CardGridQuestionView
import questionview.EmptyQuestionView
import questionview.Question10View
import questionview.Question11View
import questionview.Question12View
import questionview.Question13View
import questionview.Question15View
import questionview.Question17View
import questionview.Question18View
import questionview.Question1View
import questionview.Question21View
import questionview.Question22View
import questionview.Question23View
import questionview.Question25View
import questionview.Question26View
import questionview.Question27View
import questionview.Question28View
import questionview.Question29View
import questionview.Question2View
import questionview.Question30View
import questionview.Question31View
import questionview.Question32View
import questionview.Question3View
import questionview.Question4View
import questionview.Question5View
import questionview.Question6View
import questionview.Question7View
import questionview.Question8View
import questionview.Question9View
import questionview.QuestionView
import questionview.RowQuestionView
import result.AnswerResultView

/**
 * The test-out being taken: the questions of the test kept in LessonDB as HeyK_<id>, one after the
 * other through the quiz's question views, each answer shown on the quiz's answer overlay. A wrong
 * answer costs one of [HEARTS] hearts and is not asked again; with no heart left the test is failed,
 * and after the last question it is complete.
 */
class LessonView(context: Context, private val listener: TestOutListener) : FrameLayout(context) {
    private val binding = ViewTestOutLessonBinding.inflate(LayoutInflater.from(context), this, true)
    private val preferenceHelper = PreferenceHelper(context)
    private val globalHelper = GlobalHelper()
    private var lessonId: String? = null
    private var isPass = false
    private var ids: List<String>? = null
    private var keyIds: List<String>? = null
    /**
     * Each speech question reads this only when recording happens, so it can be set after the view
     * is built.
     */
    private var recordCallback: OnAdClosedCallback? = null

    private var urlDomain = ""
    private val questions = ArrayList<LessonJSONObject.Content>()
    /**
     * The index of the question shown; it equals questions.size once the last question has been
     * passed.
     */
    private var current = 0
    private var currentView: View? = null
    /**
     * Blocks a second submission for the same question; show clears it.
     */
    private var answered = false
    private var correctCount = 0
    private var wrongCount = 0
    /**
     * These count consecutive right or wrong answers, and the max values go into the completion
     * report. For example, right, right, wrong, right leaves maxCorrectStreak at 2 and
     * maxWrongStreak at 1.
     */
    private var correctStreak = 0
    private var maxCorrectStreak = 0
    private var wrongStreak = 0
    private var maxWrongStreak = 0

    private val questionListener: QuestionListener = object : QuestionListener {
        override fun onQuestionStateChanged(
            isHangeul: Boolean, isRomaja: Boolean, isMeaning: Boolean, isShuffle: Boolean,
            textSize: Int, tries: Int, audioPlays: Int
        ) {
        }

        override fun onAnswerSubmitted(
            isCorrect: Boolean, hangeul: String, romaja: String, mean: String, audioUrl: String,
            canPlayAudio: Boolean, yourAnswer: String
        ) {
            // The guard lets only the first submission per question count, so a view that reports
            // twice cannot take two hearts.
            if (answered) return
            answered = true
            if (isCorrect) {
                correctCount++
                wrongStreak = 0
                // The pre-increment raises the streak before it is compared, so a first right
                // answer sets both values to 1.
                maxCorrectStreak = maxOf(maxCorrectStreak, ++correctStreak)
            } else {
                wrongCount++
                correctStreak = 0
                maxWrongStreak = maxOf(maxWrongStreak, ++wrongStreak)
                // Hearts are redrawn only here, since a wrong answer is the only time wrongCount
                // changes.
                showHearts()
            }
            (resultView.parent as? ViewGroup)?.removeView(resultView)
            binding.layoutQuestion.addView(resultView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            // The streaks passed here are the current runs after this answer, not the maximums.
            resultView.showResult(lessonId ?: "", isCorrect, hangeul, romaja, mean, audioUrl, canPlayAudio, correctStreak, wrongStreak)
        }

        // Finishing, skipping and running out of time all move on the same way, whatever the
        // answer was.
        override fun onQuestionFinished(wasCorrect: Boolean) { next() }

        override fun onSkipped(wasCorrect: Boolean) { next() }

        override fun onReportRequested() {}

        override fun onTimeUp() { next() }
    }

    /** The answer overlay; a test-out sends no reports. */
    private val resultView: AnswerResultView = AnswerResultView(context, questionListener).apply {
        findViewById<View>(R.id.btn_report).visibility = View.GONE
    }

    init {
        binding.btnQuit.setOnClickListener { listener.onProcessLost() }
        binding.btnSettings.setOnClickListener { listener.onStartTest() }
        showHearts()
    }

    fun setPass(isPass: Boolean) {
        this.isPass = isPass
    }

    fun setIds(ids: List<String>?) {
        this.ids = ids
    }

    fun setKeyIds(keyIds: List<String>?) {
        this.keyIds = keyIds
    }

    /** Starts the test [id] the first time it is given. */
    fun setId(id: String?) {
        // A null, empty or repeated id does nothing, so setting the same test again does not
        // restart it.
        if (id.isNullOrEmpty() || id == lessonId) return
        lessonId = id
        val tests = try {
            // The test is read from the database row saved by the download step. Unreadable JSON
            // leaves tests null, so no questions are kept and show(0) puts up the empty view.
            Gson().fromJson(LessonDB.Companion.getLesson(context, "HeyK_$id")?.dataJson ?: "", TestOutJSONObject::class.java)?.tests
        } catch (e: JsonSyntaxException) {
            null
        }
        urlDomain = tests?._url_ ?: ""
        // The domain is stored only when present, so a test without one leaves the stored domain
        // unchanged.
        if (urlDomain.isNotEmpty()) preferenceHelper.urlDomain = urlDomain
        questions.clear()
        // Contents whose kind maps to 0 are dropped here, so question indexes and the progress bar
        // count only the kinds that remain.
        tests?.contents.orEmpty().filterTo(questions) { globalHelper.getKindQuestion(it.kindDesc) != 0 }
        show(0)
    }

    fun setRecordWithDialogCallback(callback: OnAdClosedCallback) {
        recordCallback = callback
    }

    /**
     * Only the two recording kinds are told of resume and pause.
     */
    fun resume() {
        (currentView as? Question17View)?.onResumeView()
        (currentView as? Question18View)?.onResumeView()
    }

    fun pause() {
        (currentView as? Question17View)?.onPauseView()
        (currentView as? Question18View)?.onPauseView()
    }

    /** The first phrase heard, for the speech question shown. */
    fun onSpeechResult(text: String) {
        // Results arriving while any other view is shown are dropped.
        when (val view = currentView) {
            is Question17View -> view.onSpeechResult(text)
            is Question18View -> view.onSpeechResult(text)
            is Question26View -> view.onSpeechResult(text)
        }
    }

    /**
     * Six of the lesson settings, as the settings dialog gives them (text size 0..4, stored 2
     * lower); the question shown takes the changed ones.
     */
    fun updateSettings(hangeul: Boolean, romaja: Boolean, meaning: Boolean, shuffle: Boolean, textSize: Int, tries: Int) {
        // Each flag compares the new value with the stored one before anything is written, so
        // these four lines must stay ahead of the writes below.
        val scriptChanged = preferenceHelper.isHangeulEnabled != hangeul || preferenceHelper.isRomajaEnabled != romaja
        val meaningChanged = preferenceHelper.isMeaningEnabled != meaning
        // Dialog sizes 0..4 are stored as -2..2; for example, 3 is stored as 1, and the comparison
        // applies the same shift.
        val textSizeChanged = preferenceHelper.textSizeStep != textSize - 2
        val triesChanged = preferenceHelper.questionTries != tries
        preferenceHelper.isHangeulEnabled = hangeul
        preferenceHelper.isRomajaEnabled = romaja
        preferenceHelper.isMeaningEnabled = meaning
        // Shuffle has no change flag, so the question shown is not told of it.
        preferenceHelper.isShuffle = shuffle
        preferenceHelper.textSizeStep = textSize - 2
        preferenceHelper.questionTries = tries
        // If the current view is not a QuestionView, the settings are only stored.
        val view = currentView as? QuestionView ?: return
        if (scriptChanged) view.onScriptSettingChanged()
        if (meaningChanged) view.onMeaningSettingChanged()
        if (textSizeChanged) view.onTextSizeSettingChanged()
        if (triesChanged) view.onTriesSettingChanged()
        // Card and row kinds draw their options with the scripts set now.
        if (scriptChanged) ((view as? CardGridQuestionView)?.adapter ?: (view as? RowQuestionView)?.adapter)?.notifyDataSetChanged()
    }

    private fun next() {
        binding.layoutQuestion.removeView(resultView)
        // The heart check runs when the result is dismissed, not when the answer is given. With 3
        // hearts, the third wrong answer fails the test only after its overlay is closed.
        if (wrongCount >= HEARTS) listener.onTestFailed() else show(current + 1)
    }

    private fun show(index: Int) {
        current = index
        answered = false
        // The previous question view is removed before any outcome, so the layout holds at most
        // one question view besides the overlay.
        currentView?.let { binding.layoutQuestion.removeView(it) }
        currentView = null
        // With no usable questions the empty view is shown, and completion is never reported.
        if (questions.isEmpty()) {
            currentView = EmptyQuestionView(context).also { binding.layoutQuestion.addView(it) }
            return
        }
        // Moving past the last question reports the totals, and nothing is put in the layout.
        if (index >= questions.size) {
            listener.onTestComplete(questions.size, correctCount, isPass, keyIds.orEmpty(), maxCorrectStreak, maxWrongStreak)
            return
        }
        // Progress counts the question shown: with 4 questions, index 0 gives 25 and index 3 gives
        // 100. Integer division makes 3 questions give 33, 66 and 100.
        binding.pbTest.progress = (index + 1) * 100 / questions.size
        val view = questionView(globalHelper.getKindQuestion(questions[index].kindDesc), questions[index])
        view.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        binding.layoutQuestion.addView(view)
        currentView = view
    }

    /** The quiz's view of a question kind, as the quiz sets it up; speech kinds record through the screen. */
    private fun questionView(kind: Int, c: LessonJSONObject.Content): View {
        // Every view gets the same lesson id, domain and shared listener. urlDomain is already set
        // here because setId fills it before calling show.
        val id = lessonId ?: ""
        // The wrapper reads recordCallback when recording happens, so a callback set later still
        // reaches the speech views.
        val record = OnAdClosedCallback { recordCallback?.onAdClosed() }
        val l = questionListener
        // Kinds with no case here, 14, 16, 19, 20 and 24 among them, get an empty view.
        return when (kind) {
            1 -> Question1View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            2 -> Question2View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            3 -> Question3View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            4 -> Question4View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            5 -> Question5View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            6 -> Question6View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            7 -> Question7View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            8 -> Question8View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            9 -> Question9View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            10 -> Question10View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            11 -> Question11View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            12 -> Question12View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            13 -> Question13View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            15 -> Question15View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            17 -> Question17View(context).apply {
                setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l); setRecordWithDialogCallback(record)
            }
            18 -> Question18View(context).apply {
                setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l); setRecordWithDialogCallback(record)
            }
            21 -> Question21View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            22 -> Question22View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            23 -> Question23View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            25 -> Question25View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            26 -> Question26View(context).apply {
                setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l); setRecordWithDialogCallback(record)
            }
            27 -> Question27View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            28 -> Question28View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            29 -> Question29View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            30 -> Question30View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            31 -> Question31View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            32 -> Question32View(context).apply { setId(id); setUrlDomain(urlDomain); setQuestionObject(c); setQuestionListener(l) }
            else -> EmptyQuestionView(context)
        }
    }

    private fun showHearts() {
        // Hearts left are HEARTS minus the wrong answers: 3 at the start and 1 after two wrong.
        binding.tvHearts.text = context.getString(R.string.test_out_hearts, HEARTS - wrongCount)
    }

    companion object {
        /** The wrong answers that fail a test. */
        const val HEARTS = 3
    }
}
