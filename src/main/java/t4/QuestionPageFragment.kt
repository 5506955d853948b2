/*
 * Builds one read-only page of the answer review. The host sets content and answerCallback before
 * the view is made. onViewCreated then places the kind's quiz view, with its input locked, or a
 * plain question into layoutQuestion, writes the verdict and both answers, and wires the listen
 * and answer taps. Subclasses choose the kind through the open members and add views through the
 * two hooks. One AudioPlayer plays the question while the page is resumed. The host pushes setting
 * changes through setQuestionText, updateTries and onFlowLayoutChanged.
 */
package t4

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.media.MediaPlayer
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.FragmentQuestionPageBinding
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.view.custom_view.flow_layout.FlowLayout
import com.belmevex.heykorea.view.custom_view.question.Question1ItemView
import k5.AnswerCallback
import questionview.CardGridQuestionView
import questionview.QuestionView
import questionview.RowQuestionView
import java.io.File

/**
 * A page of the answer review: one question of a finished unit, shown read-only as the quiz shows
 * its kind, over the answer the user gave and the right one. A tap on the answer opens its result.
 * Arguments: POS_IN_LIST (the page), ID (the lesson) and URL_DOMAIN (its media address).
 */
abstract class QuestionPageFragment : BaseFragment() {
    /** The question with the answer given (yourAnswer) and its outcome (statusCorrect 1 right, 2 wrong, 0 none). */
    var content: LessonJSONObject.Content? = null
    /**
     * Gets the right answer when the answer area is tapped; left null, the tap does nothing.
     */
    var answerCallback: AnswerCallback? = null
    /** Plays the question audio while the page is the one shown. */
    val audioPlayer = AudioPlayer()

    /** The cards of the right answer and of the answer given, on the pages that show answers as cards. */
    val questionItems = ArrayList<Question1ItemView>()
    /**
     * showAnswer puts the given answer's cards here and the right answer's cards in questionItems.
     * onFlowLayoutChanged resizes both lists, and onDestroyView empties them.
     */
    val answerItems = ArrayList<Question1ItemView>()
    /** The option cards of a question shown plainly, on the kinds that have options. */
    val optionItems = ArrayList<Question1ItemView>()

    /**
     * Set in onCreateView and cleared in onDestroyView; isSafe, meaningLine and answerFlow all
     * rely on it.
     */
    protected var page: FragmentQuestionPageBinding? = null
    /** The quiz view of the kind; null while the page is not built or for a kind shown plainly. */
    protected var questionView: QuestionView? = null
    /** The lines of a question shown plainly. */
    protected var questionLines: TextLines? = null

    /**
     * A missing ID gives "", which still goes into the quiz view, the cards and the audio path
     * (HeyK_/name).
     */
    protected val lessonId: String
        get() = arguments?.getString("ID") ?: ""

    /** The quiz view of this kind, or null for a kind whose quiz view is not written yet: the question then shows plainly. */
    protected open fun quizView(context: Context): QuestionView? = null

    /** How the kind joins the pieces of an answer (" " or ""), or null for an answer of one piece. */
    protected open val joiner: String? = null

    /** Whether the answers show as cards, piece by piece, rather than as text. */
    protected open val showsCards = false

    /** Whether a question shown plainly lists its options. */
    protected open val showsOptions = false

    /** The answer given as the quiz joined its pieces: by default the answer kept. */
    protected open fun givenAnswer(content: LessonJSONObject.Content) = content.yourAnswer.orEmpty()

    /** The right answer in pieces: by default the one option the quiz takes as right. */
    protected open fun rightPieces(content: LessonJSONObject.Content): List<String> =
        listOf(content.corectAnswer.orEmpty().joinToString(" "))

    /**
     * Check this before calling in from outside: meaningLine and answerFlow throw once the view is
     * gone.
     */
    fun isSafe() = isAdded && page != null

    /** The option list of the quiz view, for the kinds whose options are a list. */
    val pagerAdapter: RecyclerView.Adapter<*>?
        get() = when (val view = questionView) {
            is CardGridQuestionView -> view.adapter
            is RowQuestionView -> view.adapter
            else -> null
        }

    /** The meaning line of the question (the quiz view's or the plain one). */
    protected val meaningLine: View
        get() = page!!.root.findViewById(R.id.tv_mean)

    /**
     * Reads page with !!, as meaningLine does. meaningLine works for both kinds because the plain
     * question gives its meaning line the tv_mean id.
     */
    protected val answerFlow: FlowLayout
        get() = page!!.flowYourAnswer

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentQuestionPageBinding.inflate(inflater, container, false)
        page = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without content the page stays empty, with no tap wired.
        val content = content ?: return
        val page = page ?: return
        // A new quiz view is made each time the view is built, as after a pager rebuild.
        val quizView = quizView(requireContext())
        if (quizView != null) {
            quizView.setId(lessonId)
            quizView.setUrlDomain(arguments?.getString("URL_DOMAIN") ?: "")
            // Audio goes through audioPlayer instead, so only the resumed page sounds.
            quizView.autoPlay = false
            quizView.setQuestionObject(content)
            // A typed answer stands in the input, which takes no more typing.
            quizView.findViewById<EditText>(R.id.et_answer)?.apply {
                setText(content.yourAnswer)
                isEnabled = false
            }
            page.layoutQuestion.addView(quizView)
        } else {
            page.layoutQuestion.addView(plainQuestion(content))
        }
        // Null for a plain question, which leaves pagerAdapter null and sends setQuestionText to
        // questionLines.
        questionView = quizView
        // Finds the quiz view's listen button or the plain one, which shares its id; a question
        // without one gets no listener. A tap plays once, whatever audioPlays says.
        page.layoutQuestion.findViewById<View>(R.id.btn_audio)?.setOnClickListener { playQuestion(1) }
        showAnswer(page, content)
        page.layoutAnswer.setOnClickListener { onAnswerTapped(content) }
        // Runs last, so the hook sees the question and all cards in place.
        onPageBuilt(content)
    }

    /** The kind's own touches once the page is built. */
    protected open fun onPageBuilt(content: LessonJSONObject.Content) {}

    override fun onResume() {
        super.onResume()
        // Because the pager resumes only the shown page, this plays as a page comes into view;
        // audioPlays 0 plays nothing.
        playQuestion(preferenceHelper.audioPlays)
    }

    override fun onPause() {
        audioPlayer.stop()
        super.onPause()
    }

    override fun onDestroyView() {
        // The lists are emptied so that a rebuilt view does not add its cards to the old ones, and
        // the resize does not reach dropped cards.
        page = null
        questionView = null
        questionLines = null
        questionItems.clear()
        answerItems.clear()
        optionItems.clear()
        super.onDestroyView()
    }

    private fun playQuestion(times: Int) {
        content?.let { audioPlayer.play(requireContext(), lessonId, it.audioQuestion, times) }
    }

    /** The outcome, the answer given and the right one. */
    private fun showAnswer(page: FragmentQuestionPageBinding, content: LessonJSONObject.Content) {
        val status = content.statusCorrect
        // Any status other than 1 or 2 reads as no answer and is coloured red, like a wrong one.
        page.tvVerdict.setText(
            when (status) {
                1 -> R.string.correct
                2 -> R.string.wrong
                else -> R.string.answer_none
            }
        )
        page.tvVerdict.setTextColor(getColorCompat(if (status == 1) R.color.colorPrimary else R.color.colorRed))
        val given = givenAnswer(content)
        val right = rightPieces(content)
        // As cards, every given piece is coloured by the whole answer's outcome rather than piece
        // by piece, while right pieces always get the right colouring.
        if (showsCards) {
            page.tvYourAnswer.visibility = View.GONE
            page.tvRightAnswer.visibility = View.GONE
            page.flowYourAnswer.visibility = View.VISIBLE
            page.flowRightAnswer.visibility = View.VISIBLE
            for (piece in pieces(content, given)) answerItems += card(content, piece, status == 1, page.flowYourAnswer)
            for (piece in right) questionItems += card(content, piece, true, page.flowRightAnswer)
        } else {
            page.tvYourAnswer.text = given.ifEmpty { "—" }
            // Without a joiner the pieces are joined with a space; the default rightPieces returns
            // a single piece anyway.
            page.tvRightAnswer.text = right.joinToString(joiner ?: " ")
        }
    }

    /** The answer given, in the pieces the kind builds it of. */
    private fun pieces(content: LessonJSONObject.Content, answer: String): List<String> {
        // A kind without a joiner keeps the whole answer as one piece, or none when the answer is
        // empty.
        val sep = joiner ?: return listOf(answer).filter { it.isNotEmpty() }
        if (answer.isEmpty()) return emptyList()
        // The pieces are taken back option by option, the longest first, so an option may hold the joiner.
        val options = content.answer.orEmpty().filter { it.isNotEmpty() }.sortedByDescending { it.length }
        val pieces = ArrayList<String>()
        var rest = answer
        while (rest.isNotEmpty()) {
            // An option counts only when it ends the rest or is followed by the joiner. With
            // options "a b", "a" and "b", joiner " " and answer "a b b", "a b" is taken first,
            // then "b". With an empty joiner any prefix counts.
            val piece = options.firstOrNull { rest.startsWith(it) && (rest.length == it.length || rest.startsWith(sep, it.length)) }
                ?: if (sep.isEmpty()) rest else rest.substringBefore(sep)
            pieces += piece
            // Each turn removes at least one character, so the loop ends; two joiners in a row
            // give an empty piece.
            rest = rest.removePrefix(piece).removePrefix(sep)
        }
        return pieces
    }

    /** A card of an answer piece with its romanisation, coloured right or wrong, added to [flow]. */
    protected fun card(content: LessonJSONObject.Content, text: String, isRight: Boolean, flow: ViewGroup) =
        Question1ItemView(requireContext(), null).apply {
            // The index of the text among the options, or -1 when it is not one (a typed piece,
            // say), which gives an empty romanisation.
            val index = content.answer.orEmpty().indexOf(text)
            setItemObject(
                Question1ItemView.ItemData(
                    lessonId, null, text, content.romajaAnswer?.getOrNull(index).orEmpty(), null, isRight, index
                )
            )
            binding.ivQuestion.visibility = View.GONE
            applyColorState(isRight)
            // The card is added to flow here as well as returned, so callers only need to keep the
            // reference.
            flow.addView(this)
        }

    /** Hands the right answer to the host, which shows its result, as the quiz's overlay would. */
    protected open fun onAnswerTapped(content: LessonJSONObject.Content) {
        // The right answer is looked up among the options. When it is not one (index -1), the
        // question's audio and romanisation stand in; an empty answer audio also falls back to the
        // question's.
        val right = rightPieces(content).joinToString(joiner ?: " ")
        val index = content.answer.orEmpty().indexOf(right)
        val audio = content.audioAnswer?.getOrNull(index)?.takeIf { it.isNotEmpty() } ?: content.audioQuestion ?: ""
        val romaja = content.romajaAnswer?.getOrNull(index) ?: content.romajaQuestion ?: ""
        val mean = content.meanQuestion ?: content.explain ?: ""
        // The last argument tells the host whether there is any audio to play.
        answerCallback?.onAnswer(content.statusCorrect == 1, right, romaja, mean, audio, audio.isNotEmpty())
    }

    /**
     * The question's texts by the script settings. The quiz view takes them from the question, which
     * these come from; a plain question shows them as given.
     */
    fun setQuestionText(hangeul: String, romaja: String) {
        // Goes to the quiz view when there is one, and otherwise refills the plain lines with the
        // meaning taken from content. Once the view is gone, both are null and nothing happens.
        questionView?.onScriptSettingChanged() ?: questionLines?.show(hangeul, romaja, content?.meanQuestion)
    }

    /** The tries setting changed: the quiz view shows the tries left (tries is the stored setting). */
    fun updateTries(tries: Int) {
        // A plain question shows no tries, so only a quiz view changes.
        questionView?.onTriesSettingChanged()
    }

    /**
     * A re-layout of the answer cards: their text follows the text-size step. It changes nothing once
     * it does, so the listener that calls it may stay.
     */
    fun onFlowLayoutChanged() {
        // On a text page both lists are empty and nothing happens.
        for (card in answerItems + questionItems) card.updateTextSize()
    }

    /** A question whose quiz view is not written yet: its picture-less lines, options and listen button. */
    private fun plainQuestion(content: LessonJSONObject.Content): View {
        val context = requireContext()
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            val pad = globalHelper.dpToPx(16f, context).toInt()
            setPadding(pad, pad, pad, pad)
        }
        // Added only when there is question audio. Its id is the one onViewCreated looks up and
        // the one ReadOnlyLayout lets taps through to.
        if (!content.audioQuestion.isNullOrEmpty()) {
            box.addView(Button(context).apply {
                id = R.id.btn_audio
                setText(R.string.listen)
            })
        }
        // The base size is 22: Hangeul at 22, romanisation and meaning at 16, each plus the
        // text-size step.
        questionLines = TextLines(box, 22f).apply {
            mean.id = R.id.tv_mean
            show(content.textQuestion.orEmpty(), content.romajaQuestion.orEmpty(), content.meanQuestion)
        }
        box.addView(TextView(context).apply {
            id = R.id.tv_explain
            text = content.explain
            // Set once when built; setQuestionText does not refresh it.
            visibility = if (preferenceHelper.isMeaningEnabled && !content.explain.isNullOrEmpty()) View.VISIBLE else View.GONE
        })
        // The hook runs before the options are added, so whatever a kind adds sits between the
        // explanation and the options.
        onPlainQuestion(box, content)
        if (showsOptions) {
            val flow = FlowLayout(context, null)
            for (option in content.answer.orEmpty()) {
                // An option is marked right when corectAnswer holds it.
                optionItems += card(content, option, content.corectAnswer.orEmpty().contains(option), flow)
            }
            box.addView(flow)
        }
        return ScrollView(context).apply { addView(box) }
    }

    /** What a kind adds to its plain question. */
    protected open fun onPlainQuestion(box: LinearLayout, content: LessonJSONObject.Content) {}

    /** Hangeul, romanisation and meaning lines shown by the script and meaning settings, as the quiz shows them. */
    protected inner class TextLines(box: LinearLayout, size: Float) {
        private val hangeul = line(box, Typeface.BOLD, size)
        private val romaja = line(box, Typeface.NORMAL, size - 6)
        val mean = line(box, Typeface.ITALIC, size - 6)

        fun show(hangeulText: String, romajaText: String, meanText: String?) {
            val hangeulOn = preferenceHelper.isHangeulEnabled
            val romajaOn = preferenceHelper.isRomajaEnabled
            // With only one script on, the first line carries it; with neither, the romanisation.
            text(hangeul, if (hangeulOn || !romajaOn) hangeulText else romajaText)
            // For example, with Hangeul off and romanisation on, the first line shows the
            // romanisation and this second line is hidden.
            text(romaja, if (hangeulOn && romajaOn) romajaText else null)
            text(mean, if (preferenceHelper.isMeaningEnabled) meanText else null)
        }

        private fun line(box: LinearLayout, style: Int, size: Float) = TextView(box.context).apply {
            gravity = Gravity.CENTER
            setTypeface(typeface, style)
            // The property takes sp. The step is added once when the line is made, so step 2 gives
            // 24 and 18, and a later change arrives only through a rebuilt page.
            textSize = size + preferenceHelper.textSizeStep
            setTextColor(ContextCompat.getColor(box.context, R.color.colorText_Day))
            box.addView(this)
        }

        private fun text(view: TextView, text: String?) {
            view.text = text
            view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}

/**
 * Holds a quiz view read-only: a tap completes only on the listen button, while scrolling still
 * works (the lifted finger is taken, so no other click fires).
 */
class ReadOnlyLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Down and move events go to the children, so scrolling works; only the lifted finger is
        // judged.
        if (ev.actionMasked != MotionEvent.ACTION_UP) return false
        // With no listen button, every lift is taken.
        val listen = findViewById<View>(R.id.btn_audio) ?: return true
        val rect = Rect()
        // A lift that is taken sends the child under it a cancel instead of a click.
        return !(listen.getGlobalVisibleRect(rect) && rect.contains(ev.rawX.toInt(), ev.rawY.toInt()))
    }
}

/** Plays a lesson's audio file (filesDir/HeyK_<id>/<name>) a number of times, one sound at a time, until stopped. */
class AudioPlayer {
    private var player: MediaPlayer? = null

    fun play(context: Context, lessonId: String, name: String?, times: Int) {
        // A new play cuts off the previous one, even when this one then plays nothing.
        stop()
        // lessonId "12" and name "q.mp3" give filesDir/HeyK_12/q.mp3.
        val file = File(context.filesDir, "HeyK_$lessonId/${name ?: ""}")
        // No name, no file, or times below 1 means nothing plays.
        if (name.isNullOrEmpty() || !file.isFile || times < 1) return
        try {
            // Counts the plays left: times 3 starts once, restarts twice on completion, then
            // releases.
            var left = times
            player = MediaPlayer().apply {
                setDataSource(file.path)
                setOnCompletionListener { if (--left > 0) it.start() else this@AudioPlayer.stop() }
                // prepare blocks until the local file is ready; a failure here or in setDataSource
                // lands in the catch.
                prepare()
                start()
            }
        } catch (e: Exception) {
            // No sound then.
            stop()
        }
    }

    fun stop() {
        player?.release()
        player = null
    }
}
