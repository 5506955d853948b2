/*
 * A base frame wraps a scrolling vertical body that each kind fills in build, using shared helpers
 * for the header, the Check, Speak and Skip buttons, and answer cards. The quiz first sets the
 * lesson id, media domain, listener and, where needed, autoPlay and the record callback. It then
 * calls setQuestionObject, which builds the views and applies the script, meaning and text-size
 * settings before playing the question audio. Answers leave through pick, submit or pass; the
 * answered flag they share makes a question end only once.
 */
package questionview

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.view.custom_view.question.Question1ItemView
import com.belmevex.heykorea.view.fragment.question.QuestionListener
import com.bumptech.glide.Glide
import k5.OnAdClosedCallback
import p5.GlobalHelper
import p5.PreferenceHelper

/**
 * The base of the quiz's question views. It shows the question's picture, a listen button and its
 * Hangeul, romanisation and meaning lines as the lesson settings say, plays the question audio when
 * it opens, and hands the answer to the quiz. Each kind adds its answer area in [build].
 */
abstract class QuestionView(context: Context) : FrameLayout(context) {
    protected val preferenceHelper = PreferenceHelper(context)
    /**
     * Declared before body, whose padding calls dp and so needs globalHelper already set.
     */
    protected val globalHelper = GlobalHelper()
    protected var lessonId = ""
    /** The lesson's media address; GlobalHelper.getImageUrl reads the same from the settings. */
    private var domain = ""
    /**
     * Set by setQuestionObject; reading it earlier throws, so no helper that uses it may run
     * before then.
     */
    protected lateinit var content: LessonJSONObject.Content
    protected var questionListener: QuestionListener? = null
        private set
    /** False in the answer review, whose page plays the question audio itself. */
    var autoPlay = true

    /** The question and its answer area, top to bottom. */
    protected val body = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val pad = dp(16)
        setPadding(pad, pad, pad, pad)
    }
    /**
     * Set only when the header adds them; kinds without them leave these null, and the setting
     * callbacks skip them.
     */
    private var tvHangeul: TextView? = null
    private var tvRomaja: TextView? = null
    private var tvMean: TextView? = null
    private var tvTries: TextView? = null
    /**
     * Wrong picks absorbed so far; triesLeft subtracts this from the tries setting.
     */
    private var wrongTries = 0
    /**
     * Set by submit or pass and never cleared, so a view answers at most once.
     */
    protected var answered = false
        private set

    /** The text-size step the texts carry now. */
    protected var textStep = 0

    init {
        addView(NestedScrollView(context).apply { addView(body) })
    }

    fun setId(id: String) {
        lessonId = id
    }

    fun setUrlDomain(url: String) {
        domain = url
    }

    fun setQuestionListener(listener: QuestionListener) {
        questionListener = listener
    }

    fun setQuestionObject(content: LessonJSONObject.Content) {
        this.content = content
        // build must run first so that the header lines exist when the settings are applied to
        // them.
        build()
        onScriptSettingChanged()
        onMeaningSettingChanged()
        onTextSizeSettingChanged()
        if (autoPlay && !content.audioQuestion.isNullOrEmpty()) {
            // Passes the audioPlays setting as the count, whereas listen buttons use 1.
            globalHelper.playLessonAudio(context, lessonId, content.audioQuestion, preferenceHelper.audioPlays)
        }
    }

    /** Adds the kind's views to [body]. */
    protected abstract fun build()

    /** The Hangeul and romanisation settings changed. */
    open fun onScriptSettingChanged() {
        val hangeul = preferenceHelper.isHangeulEnabled
        val romaja = preferenceHelper.isRomajaEnabled
        // With only one script on, the Hangeul line carries it; with neither, the romanisation.
        tvHangeul?.let { showText(it, if (hangeul || !romaja) content.textQuestion else content.romajaQuestion) }
        tvRomaja?.let { showText(it, if (hangeul && romaja) content.romajaQuestion else null) }
    }

    /** The meaning setting changed. */
    open fun onMeaningSettingChanged() {
        // An off setting passes null, which showText hides.
        tvMean?.let { showText(it, if (preferenceHelper.isMeaningEnabled) content.meanQuestion else null) }
    }

    /** The text-size setting changed. */
    open fun onTextSizeSettingChanged() {
        textStep = preferenceHelper.textSizeStep
        tvHangeul?.textSize = 22f + textStep
        tvRomaja?.textSize = 16f + textStep
        tvMean?.textSize = 16f + textStep
    }

    /** The tries setting changed. */
    open fun onTriesSettingChanged() {
        tvTries?.text = context.getString(R.string.tries_left, triesLeft())
    }

    /** Adds the question's picture, listen button and text lines, as the kind shows them. */
    protected fun addHeader(image: Boolean = true, audio: Boolean = true, texts: Boolean = true, tries: Boolean = false, mean: Boolean = true) {
        // Each part is added only when asked for and, for the picture and audio, only when the
        // question has one.
        if (image && !content.imageQuestion.isNullOrEmpty()) {
            body.addView(ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(dp(140), dp(140))
                Glide.with(this).load(globalHelper.getImageUrl(context, lessonId, content.imageQuestion)).into(this)
            })
        }
        if (audio && !content.audioQuestion.isNullOrEmpty()) {
            body.addView(Button(context).apply {
                id = R.id.btn_audio
                setText(R.string.listen)
                setOnClickListener { globalHelper.playLessonAudio(context, lessonId, content.audioQuestion, 1) }
            })
        }
        if (texts) {
            tvHangeul = addText(Typeface.BOLD)
            tvRomaja = addText(Typeface.NORMAL)
        }
        if (mean) tvMean = addText(Typeface.ITALIC).apply { id = R.id.tv_mean }
        if (tries) {
            tvTries = addText(Typeface.NORMAL).apply { id = R.id.tv_tries }
            // Filled here because setQuestionObject applies the script, meaning and size settings
            // but not the tries one.
            onTriesSettingChanged()
        }
    }

    private fun addText(style: Int) = TextView(context).apply {
        gravity = Gravity.CENTER
        setTypeface(typeface, style)
        setTextColor(ContextCompat.getColor(context, R.color.colorText_Day))
        body.addView(this)
    }

    private fun showText(view: TextView, text: String?) {
        view.text = text
        // Empty or null text collapses the line so that it takes no space.
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** The answer options (content.answer) in the order they are shown: shuffled when the setting says so. */
    protected fun optionOrder(): List<Int> {
        val order = content.answer.orEmpty().indices.toList()
        // Shuffled anew on each call, so a kind calls it once and keeps the list.
        return if (preferenceHelper.isShuffle) order.shuffled() else order
    }

    /**
     * An out-of-range index gives an empty string.
     */
    protected fun option(index: Int): String = content.answer?.getOrNull(index) ?: ""

    /** The right answer as the result shows it. */
    protected open val correctAnswer: String
        get() = content.corectAnswer.orEmpty().joinToString(" ")

    /**
     * Exact text match against correctAnswer. The base joins corect_answer with spaces, so a
     * two-entry list matches only an option holding both words separated by one space.
     */
    protected fun isCorrectOption(index: Int) = option(index) == correctAnswer

    /**
     * E.g. a setting of 3 with two wrong picks leaves 1; a setting of 0 still allows 1.
     */
    private fun triesLeft() = preferenceHelper.questionTries.coerceAtLeast(1) - wrongTries

    /**
     * A pick of a kind with tries: a wrong one dims [view] and costs a try while more than one is
     * left; otherwise the answer goes to the quiz.
     */
    protected fun pick(isCorrect: Boolean, yourAnswer: String, view: View?) {
        // With a tries setting of 3, the first two wrong picks are absorbed and the third is
        // submitted as wrong; kinds without the tries line submit every pick.
        if (!isCorrect && tvTries != null && triesLeft() > 1) {
            wrongTries++
            view?.alpha = 0.4f
            view?.isEnabled = false
            onTriesSettingChanged()
            return
        }
        submit(isCorrect, yourAnswer)
    }

    /** Hands the answer to the quiz, once. */
    protected fun submit(isCorrect: Boolean, yourAnswer: String) {
        if (answered) return
        answered = true
        // Finds the right option's position to pick its audio and romanisation. The position is -1
        // when no option equals the right answer, so both fall back to the question's.
        val index = content.answer.orEmpty().indexOf(correctAnswer)
        // An empty answer audio also falls back; the flag passed after it tells whether any audio
        // remains.
        val audio = content.audioAnswer?.getOrNull(index)?.takeIf { it.isNotEmpty() } ?: content.audioQuestion ?: ""
        val romaja = content.romajaAnswer?.getOrNull(index) ?: content.romajaQuestion ?: ""
        // The meaning shown with the result is the question's, or the explanation when it has
        // none.
        val mean = content.meanQuestion ?: content.explain ?: ""
        questionListener?.onAnswerSubmitted(isCorrect, correctAnswer, romaja, mean, audio, audio.isNotEmpty(), yourAnswer)
    }

    /** Fills an answer card with answer [index] (picture, Hangeul, romanisation); a tap picks it. */
    protected fun fillAnswerCard(card: Question1ItemView, index: Int) {
        card.setItemObject(
            Question1ItemView.ItemData(
                lessonId, content.imageAnswer?.getOrNull(index), option(index), content.romajaAnswer?.getOrNull(index),
                content.audioAnswer?.getOrNull(index), isCorrectOption(index), index
            )
        )
        card.itemPos = index
        // The card reports whether it is right; pick then applies the tries rule, with the card as
        // the view to dim.
        card.itemSelectListener = Question1ItemView.ItemSelectListener { _, _, isCorrect, _ -> pick(isCorrect, option(index), card) }
    }

    /** A Check button at the end of the body. */
    protected fun addCheckButton(onCheck: () -> Unit) = Button(context).apply {
        id = R.id.btn_check
        setText(R.string.check)
        setOnClickListener { onCheck() }
        body.addView(this)
    }

    /** How a speaking kind (17, 18, 26) asks the quiz for the recogniser; what it heard comes back to onSpeechResult. */
    private var recordCallback: OnAdClosedCallback? = null

    fun setRecordWithDialogCallback(callback: OnAdClosedCallback) {
        recordCallback = callback
    }

    /** A speaking kind's Speak button, and Skip for when the user cannot speak now (it counts as passed). */
    protected fun addSpeakButtons(speak: Boolean = true) {
        if (speak) body.addView(Button(context).apply {
            id = R.id.btn_speak
            setText(R.string.speak)
            setOnClickListener { record() }
        })
        body.addView(Button(context).apply {
            setText(R.string.skip_speaking)
            setOnClickListener { pass() }
        })
    }

    /** Asks the quiz for the recogniser. */
    protected fun record() {
        // Ignored after an answer; otherwise the quiz's callback is asked through onAdClosed.
        if (!answered) recordCallback?.onAdClosed()
    }

    /** Leaves the question without an answer, counted as passed (a speaking kind's Skip, kind 32's Continue). */
    protected fun pass() {
        if (answered) return
        answered = true
        // Shares the answered flag with submit, so a skip after an answer, or an answer after a
        // skip, is dropped.
        questionListener?.onSkipped(true)
    }

    /** Whether what the recogniser heard says [expected]: spaces, punctuation and case aside. */
    protected fun saysSame(heard: String, expected: String): Boolean {
        // Drops whitespace, ASCII punctuation and the listed full-width marks, then compares; e.g.
        // "Hello, world!" and "hello world" agree. Nothing heard, or only punctuation heard, never
        // agrees.
        fun plain(text: String) = text.lowercase().replace(Regex("[\\s\\p{Punct}。？！、]"), "")
        return plain(heard).isNotEmpty() && plain(heard) == plain(expected)
    }

    /**
     * Converts through the helper and truncates toward zero.
     */
    protected fun dp(value: Int) = globalHelper.dpToPx(value.toFloat(), context).toInt()

    /** A list adapter over the answer options in [order]: each row made by [make], filled by [bind]. */
    class OptionAdapter(
        private val order: List<Int>,
        private val make: (ViewGroup) -> View,
        private val bind: (View, Int) -> Unit
    ) : RecyclerView.Adapter<OptionAdapter.Holder>() {
        class Holder(view: View) : RecyclerView.ViewHolder(view)

        override fun getItemCount() = order.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(make(parent))

        // Binds by option index, not list position: position 0 gets whatever index the shuffled
        // order put first.
        override fun onBindViewHolder(holder: Holder, position: Int) = bind(holder.itemView, order[position])
    }
}
