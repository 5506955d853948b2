/*
 * Runs one unit of a stored lesson as a sequence of question screens. It loads the lesson JSON,
 * keeps the unit's playable questions in questionList, and shows them one at a time in
 * layoutContent, with currentQuestion as the shared cursor. Each question view reports back
 * through questionListener: an answer records streaks and the first result per question and shows
 * answerResultView, then a finish, skip or time-up call moves the cursor through showQuestion.
 * When the cursor passes the end, showQuestion writes the answers and a history entry to files and
 * navigates to the completion screen. Speech recording and problem reports go through separate
 * callbacks, and the isReportPending flag allows only one dialog at a time.
 */
package com.belmevex.heykorea.view.fragment.question

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import q5.ApiService
import base.BaseFragment
import listener.ResponseCallback
import k5.ReportCallback
import k5.OnAdClosedCallback
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.history.ObjectHistoryUnit
import com.belmevex.heykorea.model.practice.ReportResultJSONObject
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.view.custom_view.flow_layout.FlowLayout
import com.belmevex.heykorea.viewmodel.database.LessonDB
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import android.view.animation.AnimationSet
import r4.TestResultDialog
import com.belmevex.heykorea.databinding.FragmentQuestionBinding
import r4.ConfirmDialog
import r4.ReportDialog
import event.ActionEvent
import event.LessonEvent
import androidx.activity.result.ActivityResultCallback
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.Collections
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import questionview.EmptyQuestionView
import questionview.Question10View
import questionview.Question11View
import questionview.Question12View
import questionview.Question13View
import questionview.Question14View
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
import result.AnswerResultView
import io.github.muddz.styleabletoast.StyleableToast

class QuestionFragment : BaseFragment() {

    /**
     * Kept across onCreateView calls so that the same view tree, and any question view already
     * placed in it, is returned again when the fragment's view is recreated.
     */
    private var binding: FragmentQuestionBinding? = null

    /**
     * Set from the "ID" argument. It is used in the LessonDB key and passed to every question view
     * and report, and several places read it with !!, so questions can only be shown when it is
     * non-null.
     */
    private var lessonId: String? = null
    private var unitPosition = 0
    private var name = ""
    /**
     * Used as a prefix for per-unit preference keys. It is also compared with one fixed value, and
     * for that value shuffling and answer recording are both skipped.
     */
    private var keyId = ""
    private var isPass =  false
    /**
     * Goes into the history entry unchanged for the "pronunciation" type, and reduced by one for
     * every other type.
     */
    private var totalUnit = 0
    /**
     * The value "pronunciation" changes two things: the first question stays out of the shuffle,
     * and the history entry counts totalUnit without subtracting one.
     */
    private var questionType = ""
    private var unitName = ""

    /**
     * Filled from the lesson JSON's url field, given to each question view, and copied into
     * preferences when it differs from the stored one.
     */
    private var urlDomain = ""
    /**
     * Index into questionList of the question on screen. A value equal to questionList.size means
     * every question is done, and showQuestion then takes the finish path.
     */
    private var currentQuestion = 0
    private var unitTag = ""
    private var unitId = 0
    /**
     * Read from the lesson JSON and sent only with problem reports, together with language.
     */
    private var lessonVersion = 0
    private var language = ""
    /**
     * Fixed when the unit loads, at the number of playable questions. It stays the same while
     * requeued wrong answers make questionList longer, and it is the denominator for the progress
     * bar and the total in history.
     */
    private var totalQuestions = 0
    /**
     * Raised by a correct answer on a question that is not a redo, and by a skip that reports
     * wasCorrect.
     */
    private var correctCount = 0

    /**
     * The question view currently attached to layoutContent. showQuestion removes it and builds a
     * new one, and the lifecycle, settings and speech code cast it by kind.
     */
    private var currentView: View? = null

    /**
     * Holds at most one entry per question id, the first answer given, marked with statusCorrect
     * (1 correct, 2 wrong, 0 timed out). It is serialized to the history file at the end.
     */
    private val answeredList = ArrayList<LessonJSONObject.Content>()
    /**
     * Only contents whose kind maps to a non-zero value. A wrong answer moves its content to the
     * end, so the list can be reordered while the unit runs.
     */
    private val questionList = ArrayList<LessonJSONObject.Content>()

    /**
     * Set by the first onAnswerSubmitted for the question on screen and cleared by showQuestion.
     * Any further submissions for the same question are ignored until then.
     */
    private var isAnswerLocked = false
    /**
     * Created once in onViewCreated and reused for every answer. It is detached and attached again
     * each time.
     */
    private var answerResultView: AnswerResultView?= null
    /**
     * Created lazily on the first wrong answer. It keeps duplicates on purpose: each wrong answer
     * appends its question id, so counting an id gives how many times that question was missed.
     */
    private var wrongQuestionIds: MutableList<Int?>? = null

    /**
     * Both are epoch seconds. The difference between them goes to the completion screen as
     * TIME_FINISH.
     */
    private var startTime = 0L
    private var finishTime = 0L

    /**
     * The current streaks reset each other on every answer, and the max values keep the longest
     * run of each kind for the completion screen.
     */
    private var maxCorrectStreak = 0
    private var correctStreak = 0
    private var maxWrongStreak = 0
    private var wrongStreak = 0

    /**
     * Shared by the quit confirmation and the report dialog, so only one of them can be open. It
     * is set when a dialog opens and cleared by that dialog's cancel or close callback.
     */
    private var isReportPending = false

    /**
     * Copies the navigation arguments into fields. With no arguments bundle, every field keeps its
     * default.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.let {
            lessonId = requireArguments().getString("ID", "")
            unitPosition = requireArguments().getInt("POS_UNIT", 0)
            name = requireArguments().getString("NAME", "")
            keyId = requireArguments().getString("KEY_ID", "")
            isPass = requireArguments().getBoolean("IS_PASS", false)
            totalUnit = requireArguments().getInt("TOTAL_UNIT", 0)
            questionType = requireArguments().getString("TYPE", "")
            unitName = requireArguments().getString("NAME_UNIT", "")
        }
    }

    /**
     * The second branch handles a binding that already exists. Its root may still be attached to
     * the previous container, and a view that has a parent cannot be returned to be attached
     * again, so it is detached first.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        if (binding == null) {
            binding = FragmentQuestionBinding.inflate(inflater, container, false)
        } else {
            val parent = binding!!.root.parent as? ViewGroup
            if (parent != null) {
                parent.removeView(binding!!.root)
            }
        }
        return binding!!.root
    }

    /**
     * Only speech question kinds 17 and 18 are paused. The index check avoids reading past the
     * list after the last question.
     */
    override fun onPause() {
        super.onPause()
        if (currentQuestion < questionList.size) {
            val content = questionList[currentQuestion]
            val kind = content.kindDesc
            if (kind != null) {
                when (globalHelper().getKindQuestion(kind)) {
                    17 -> (currentView as? Question17View)?.onPauseView()
                    18 -> (currentView as? Question18View)?.onPauseView()
                }
            }
        }
    }

    /**
     * Mirrors onPause: only kinds 17 and 18 resume, and only while the cursor points inside
     * questionList.
     */
    override fun onResume() {
        super.onResume()
        if (currentQuestion < questionList.size) {
            val content = questionList[currentQuestion]
            val kind = content.kindDesc
            if (kind != null) {
                when (globalHelper().getKindQuestion(kind)) {
                    17 -> (currentView as? Question17View)?.onResumeView()
                    18 -> (currentView as? Question18View)?.onResumeView()
                }
            }
        }
    }

    /**
     * The isInitialized flag guards all setup, including loading and showing the first question,
     * so a recreated view keeps the questions and progress it already has instead of starting the
     * unit over.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!isInitialized) {
            isInitialized = true
            navController = Navigation.findNavController(view)
            // Moves the quit button down by the stored status bar height, but only when that
            // height is known to be positive.
            if (preferenceHelper().statusBarHeight > 0) {
                binding?.btnQuit?.apply {
                    (layoutParams as RelativeLayout.LayoutParams).setMargins(
                        0, preferenceHelper().statusBarHeight, 0, 0
                    )
                }
            }

            startTime = System.currentTimeMillis() / 1000

            binding?.apply {
                btnQuit.setOnClickListener { handleProcessLost() }
                // The dialog gets the current settings and questionListener. Text size is passed
                // as the stored step plus two, and onQuestionStateChanged subtracts the same two
                // when it saves.
                btnMore.setOnClickListener {
                    preferenceHelper().run {
                        TestResultDialog.newInstance(
                            isHangeulEnabled, isRomajaEnabled, isMeaningEnabled, isShuffle, textSizeStep + 2, questionTries, audioPlays,
                            questionListener
                        ) {}.show(childFragmentManager, "settings")
                    }
                }

                if (context != null) {
                    // Returns from onViewCreated early if the fragment was detached, which also
                    // skips loading the lesson.
                    if (!isAdded) return
                    val color =
                        ContextCompat.getColor(
                            requireContext(),
                            if (preferenceHelper().isNightMode) R.color.colorGray_2 else R.color.colorGray
                        )
                    // One oval drawable in the night or day gray is shared as the background of
                    // both dots.
                    val shape = GradientDrawable()
                    shape.shape = GradientDrawable.OVAL
                    shape.setColor(color)
                    shape.cornerRadius = 0.0f

                    viewDotLeft.background = shape
                    viewDotRight.background = shape

                    // The progress bar style also follows night mode.
                    pbQuestion.progressDrawable =
                        ContextCompat.getDrawable(
                            requireContext(),
                            if (preferenceHelper().isNightMode) R.drawable.curved_progress_bar_accent else R.drawable.curved_progress_bar_primary
                        )
                }
            }

            // The lesson is looked up under "HeyK_" plus the id. If the stored JSON is empty or
            // malformed, the parse yields null and no question is ever shown.
            if (lessonId != null) {
                val idStr = lessonId!!
                val pos = unitPosition

                if (context != null && isAdded) {
                    val storedLesson = LessonDB.Companion.getLesson(requireContext(), "HeyK_$idStr")
                    storedLesson?.dataJson?.let {
                        val lessons = if (it.isNotEmpty()) {
                            try {
                                Gson().fromJson(it, LessonJSONObject.Lessons::class.java)
                            } catch (e: JsonSyntaxException) {
                                null
                            }
                        } else {
                            null
                        }

                        lessons?.apply {
                            urlDomain = url ?: ""
                            this@QuestionFragment.language = language ?: ""
                            lessonVersion = version ?: 0

                            // The preference is written only when the lesson has a non-empty
                            // domain that differs from the stored one.
                            if (urlDomain.isNotEmpty() && preferenceHelper().urlDomain != urlDomain) {
                                preferenceHelper().urlDomain = urlDomain
                            }

                            units?.let { unitsList ->
                                if (unitsList.size > pos) {
                                    val content = unitsList[pos].content
                                    // The cast exposes the parsed list as mutable so it can be
                                    // shuffled in place before filtering.
                                    val unitContents = content as MutableList<LessonJSONObject.Content>
                                    if (unitContents.isNotEmpty()) {
                                        val unit = unitsList[pos]
                                        this@QuestionFragment.unitTag = unit.tag ?: ""
                                        this@QuestionFragment.unitId = unit.unitId ?: 0
                                        if (keyId != "0edeebc98104e389640b6ecba87204b1") {
                                            val nextPos = pos + 1

                                            // nextPos is the one-based unit number. Only units at
                                            // or before the stored position from getUnitPosition
                                            // qualify. Example: pos 2 gives nextPos 3, and with a
                                            // stored position of 5 the unit qualifies. The first
                                            // visit only sets the flag keyId_3 to true; later
                                            // visits shuffle.
                                            if (nextPos <= preferenceHelper().getUnitPosition(keyId)) {
                                                // A unit that was opened before gets its questions shuffled;
                                                // the last question keeps its place.
                                                val isShuffle =
                                                    preferenceHelper().preferences.getBoolean(keyId + "_" + nextPos, false)

                                                if (isShuffle) {
                                                    // The range ends at size - 1, exclusive. It starts
                                                    // at 1 for pronunciation units with more than one
                                                    // item, so their first item also stays put. Example:
                                                    // 6 pronunciation items shuffle indices 1 to 4.
                                                    Collections.shuffle(
                                                        unitContents.subList(
                                                            if (questionType == "pronunciation" && unitContents.size > 1) 1 else 0, unitContents.size - 1
                                                        )
                                                    )
                                                } else {
                                                    preferenceHelper().preferences.edit()
                                                        .putBoolean(keyId + "_" + nextPos, true).apply()
                                                }
                                            }
                                        }

                                        // Contents whose kind maps to 0 are dropped, so
                                        // totalQuestions counts only questions that can be shown.
                                        questionList.clear()

                                        unitContents.forEach { content ->
                                            if (globalHelper().getKindQuestion(content.kindDesc) != 0) {
                                                questionList.add(content)
                                            }
                                        }

                                        totalQuestions = questionList.size
                                        // If no content survived the filter, totalQuestions is 0
                                        // and showQuestion does nothing.
                                        showQuestion(0)
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Built after the first question is shown. The result view only appears once the user
            // answers.
            answerResultView = AnswerResultView(requireContext(), questionListener)
        }
    }

    /**
     * Only an event of type 7 has an effect here: it opens the quit confirmation, like the quit
     * button does.
     */
    override fun onLessonEvent(event: LessonEvent?) {
        super.onLessonEvent(event)
        event?.let {
            if (it.type != 0) {
                if (it.type == 7) {
                    handleProcessLost()
                }
            }
        }
    }

    /**
     * Sets the cursor and then either builds the view for that question or, once the cursor has
     * passed the last question, saves history and navigates away. Nothing happens if there are no
     * questions or the fragment is detached.
     */
    private fun showQuestion(index: Int) {
        currentQuestion = index

        if (totalQuestions != 0 && isAdded) {
            // Unlocks answering for the new question so that its first onAnswerSubmitted call is
            // accepted.
            isAnswerLocked = false

            if (currentQuestion < questionList.size) {
                // API 24 and above animate the change. Progress is (index + 1) * 100 /
                // totalQuestions in integer math, so index 2 of 8 gives 37.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    binding?.pbQuestion?.setProgress(
                        (index + 1) * 100 / totalQuestions,
                        true
                    )
                } else {
                    binding?.pbQuestion?.progress = (index + 1) * 100 / totalQuestions
                }
                val content = questionList[currentQuestion]

                if (context != null && isAdded) {
                    // The previous question view is removed before its replacement is built, so
                    // layoutContent holds at most one question view.
                    currentView?.let {
                        binding?.layoutContent?.removeView(it)
                        currentView = null
                    }

                    val kind = globalHelper().getKindQuestion(content.kindDesc)

                    if (kind != 0) {
                        when (kind) {
                            // The settings button is hidden for kinds 28 to 31 and shown for all
                            // other kinds.
                            28, 29, 30, 31 -> binding?.btnMore?.visibility = View.INVISIBLE
                            else -> binding?.btnMore?.visibility = View.VISIBLE
                        }

                        val context = requireContext()
                        val id = this.lessonId!!
                        // Every question view gets the lesson id, domain, content and the shared
                        // listener. Kinds 17, 18 and 26 also get recordCallback for speech input.
                        // Any kind without a branch here, for example 14, gets an
                        // EmptyQuestionView.
                        this.currentView = when (kind) {
                            1 -> Question1View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            2 -> Question2View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            3 -> Question3View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            4 -> Question4View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            5 -> Question5View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            6 -> Question6View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            7 -> Question7View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            8 -> Question8View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            9 -> Question9View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            10 -> Question10View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            11 -> Question11View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            12 -> Question12View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            13 -> Question13View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            15 -> {
                                // Kinds 15 and 29 also log an analytics event when they are shown.
                                logEvent("Question15View_Ques")
                                Question15View(context).apply {
                                    setId(id)
                                    setUrlDomain(urlDomain)
                                    setQuestionObject(content)
                                    setQuestionListener(questionListener)
                                }
                            }

                            17 -> Question17View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                                setRecordWithDialogCallback(recordCallback)
                            }

                            18 -> Question18View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                                setRecordWithDialogCallback(recordCallback)
                            }

                            21 -> Question21View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            22 -> Question22View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            23 -> Question23View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            25 -> Question25View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            26 -> Question26View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                                setRecordWithDialogCallback(recordCallback)
                            }

                            27 -> Question27View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            28 -> Question28View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            29 -> {
                                logEvent("Question29View_Ques")
                                Question29View(context).apply {
                                    setId(id)
                                    setUrlDomain(urlDomain)
                                    setQuestionObject(content)
                                    setQuestionListener(questionListener)
                                }
                            }

                            30 -> Question30View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            31 -> Question31View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            32 -> Question32View(context).apply {
                                setId(id)
                                setUrlDomain(urlDomain)
                                setQuestionObject(content)
                                setQuestionListener(questionListener)
                            }

                            else -> EmptyQuestionView(context)
                        }

                        binding?.let {
                            val params = RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            // Placed below the quit button and filling the rest of layoutContent.
                            params.addRule(RelativeLayout.BELOW, it.btnQuit.id)
                            currentView!!.layoutParams = params

                            it.layoutContent.addView(currentView!!)

                            // Slide the new question in from the right
                            currentView?.apply {
                                // Moves the view from one parent width to the right back to its
                                // place, taking 300 ms.
                                val translateAnimation = TranslateAnimation(
                                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
                                )
                                val animation = AnimationSet(false).apply { duration = 300L }
                                animation.setAnimationListener(null)
                                animation.addAnimation(translateAnimation)

                                startAnimation(animation)
                            }
                        }
                    } else {
                        // A kind of 0 moves straight on to the next index, recursing until a
                        // playable question or the end is reached.
                        showQuestion(currentQuestion + 1)
                    }
                }
            } else {
                // Finishing runs only while this fragment is still the current destination, so a
                // repeated call after navigating does not navigate twice.
                if (navController().currentDestination?.id == R.id.question_fragment) {
                    var historyJson = ""
                    var historyTime: Long = 0L
                    // History is written only when at least one answer was recorded. Otherwise
                    // TIME_HIS is 0 and JSON_HISTORY is empty.
                    if (answeredList.isNotEmpty() && lessonId != null && isAdded) {
                        historyTime = System.currentTimeMillis()
                        // The unit count stored is totalUnit for pronunciation and totalUnit - 1
                        // for every other type.
                        val history = ObjectHistoryUnit(
                            keyId,
                            lessonId!!,
                            name,
                            unitName,
                            if (questionType == "pronunciation") totalUnit else totalUnit - 1,
                            unitPosition,
                            totalQuestions,
                            correctCount,
                            lessonVersion, unitId, historyTime, questionType
                        )
                        val folderPath = File(
                            requireActivity().filesDir.toString(), "history_unit"
                        )

                        if (!folderPath.exists()) folderPath.mkdirs()

                        // Each run's answers go to a separate file named by the finish time in
                        // milliseconds.
                        val path = "history_unit/$historyTime.json"

                        val activity = requireActivity()
                        val answeredJson = Gson().toJson(answeredList)
                        // An IOException or OutOfMemoryError while writing gives false, and then
                        // the summary list is not updated and no event is posted.
                        val isAnswersSaved = try {
                            val file = File(activity.filesDir, path)
                            if (!file.exists()) {
                                file.createNewFile()
                            }
                            val writer = FileWriter(file)
                            writer.append(answeredJson)
                            writer.flush()
                            writer.close()
                            true
                        } catch (e: IOException) {
                            false
                        } catch (e: OutOfMemoryError) {
                            false
                        }

                        if (isAnswersSaved) {
                            // The summary file is per account when logged in (user id) and per
                            // device otherwise.
                            val folder = if (preferenceHelper().loginStatus > 0) {
                                preferenceHelper().userId.toString()
                            } else {
                                preferenceHelper().idDevice
                            }

                            val historyActivity = requireActivity()
                            val historyFolder = File(historyActivity.filesDir, "history_unit")
                            if (!historyFolder.exists()) {
                                historyFolder.mkdirs()
                            }
                            // The existing summary list is loaded, this run is appended, and the
                            // whole list is written back to detail_<folder>.json, replacing the
                            // file's content.
                            val historyUnits = globalHelper().getHistoryUnits(historyActivity, folder)
                            historyUnits.add(history)
                            val detailPath = "history_unit/detail_$folder.json"
                            val isDetailSaved = try {
                                val file = File(historyActivity.filesDir, detailPath)
                                if (!file.exists()) {
                                    file.createNewFile()
                                }
                                val writer = FileWriter(file)
                                writer.append(Gson().toJson(historyUnits))
                                writer.flush()
                                writer.close()
                                true
                            } catch (e: IOException) {
                                false
                            } catch (e: OutOfMemoryError) {
                                false
                            }

                            // Event 17 and the history JSON go out only after both files are
                            // saved. Otherwise JSON_HISTORY stays empty while TIME_HIS still
                            // carries historyTime.
                            if (isDetailSaved) {
                                historyJson = Gson().toJson(history)
                                val lessonEvent = LessonEvent(17)
                                lessonEvent.position = unitPosition
                                EventBus.getDefault().post(lessonEvent)
                            }
                        }
                    }

                    // This preference flag is set to true every time the unit finishes, whether or
                    // not history was saved.
                    preferenceHelper().preferences.edit().putBoolean("isShowAdsInterFull", true).apply()
                    finishTime = System.currentTimeMillis() / 1000

                    // TIME_FINISH is in seconds, and TIME_HIS is the history timestamp in
                    // milliseconds, or 0 when nothing was saved.
                    val args = Bundle().apply {
                        putInt("POS_UNIT", unitPosition)
                        putString("NAME", name)
                        putInt("TOTAL_QUESTION", totalQuestions)
                        putInt("SCORE_CORRECT", correctCount)
                        putString("KEY_ID", keyId)
                        putBoolean("IS_PASS", isPass)
                        putInt("TOTAL_UNIT", totalUnit)
                        putInt("CORRECT_CONTINUOUSLY", maxCorrectStreak)
                        putInt("WRONG_CONTINUOUSLY", maxWrongStreak)
                        putString("TAG_UNIT", unitTag)
                        putString("TYPE", questionType)
                        putLong("TIME_FINISH", finishTime - startTime)
                        putLong("TIME_HIS", historyTime)
                        putString("JSON_HISTORY", historyJson)
                    }

                    navController().navigate(R.id.start_complete_screen, args)
                }
            }
        }
    }

    /**
     * Asks the user to confirm leaving. If they confirm, an ActionEvent(1) is posted, the back
     * stack is popped to unit_fragment (which stays), and then one more entry is popped. If they
     * cancel, only the pending flag is cleared.
     */
    private fun handleProcessLost() {
        if (!isAdded) return

        if (isReportPending) return

        if (activity == null) return

        isReportPending = true

        val confirmDialog = ConfirmDialog(requireActivity(), object : OnAdClosedCallback {
            override fun onAdClosed() {
                EventBus.getDefault().post(ActionEvent(1))

                navController().popBackStack(R.id.unit_fragment, false)

                navController().popBackStack()
            }
        }, object : OnAdClosedCallback {
            override fun onAdClosed() {
                isReportPending = false
            }
        })

        confirmDialog.show(requireActivity().getString(R.string.process_lost))
    }

    /**
     * One listener object serves all question views, the settings dialog and answerResultView. Its
     * methods read and move currentQuestion.
     */
    private val questionListener = object : QuestionListener {

        // Saves settings from the dialog and pushes each changed setting to the question on
        // screen, picking the refresh call by kind. A setting that is unchanged does no work.
        override fun onQuestionStateChanged(
            isHangeul: Boolean,
            isRomaja: Boolean,
            isMeaning: Boolean,
            isShuffle: Boolean,
            textSize: Int,
            tries: Int,
            audioPlays: Int
        ) {
            // Settings changes that arrive after the last question are ignored, because there is
            // no current content to read.
            if (currentQuestion > questionList.size - 1) return

            var needsRefresh = false

            // Views are refreshed only when a stored value actually changes. A Hangeul change or a
            // romaja change triggers one shared refresh.
            if (preferenceHelper().isHangeulEnabled != isHangeul) {
                preferenceHelper().isHangeulEnabled = isHangeul
                needsRefresh = true
            }

            if (preferenceHelper().isRomajaEnabled != isRomaja) {
                preferenceHelper().isRomajaEnabled = isRomaja
                needsRefresh = true
            }

            if (needsRefresh) {
                val content = questionList[currentQuestion]
                val kind = content.kindDesc

                if (kind != null) {
                    when (globalHelper().getKindQuestion(kind)) {
                        1 -> (currentView as? Question1View)?.onScriptSettingChanged()
                        2 -> (currentView as? Question2View)?.adapter?.notifyDataSetChanged()
                        3 -> (currentView as? Question3View)?.adapter?.notifyDataSetChanged()
                        4 -> (currentView as? Question4View)?.adapter?.notifyDataSetChanged()
                        5 -> (currentView as? Question5View)?.onScriptSettingChanged()
                        6 -> (currentView as? Question6View)?.onScriptSettingChanged()
                        8 -> (currentView as? Question8View)?.onScriptSettingChanged()
                        9 -> (currentView as? Question9View)?.onScriptSettingChanged()
                        10 -> (currentView as? Question10View)?.onScriptSettingChanged()
                        11 -> (currentView as? Question11View)?.onScriptSettingChanged()
                        12 -> (currentView as? Question12View)?.onScriptSettingChanged()
                        13 -> (currentView as? Question13View)?.onScriptSettingChanged()
                        17 -> (currentView as? Question17View)?.onScriptSettingChanged()
                        18 -> (currentView as? Question18View)?.let {
                            it.onScriptSettingChanged(it.hangeul, it.romaja, it.mean)
                        }
                        21 -> (currentView as? Question21View)?.onScriptSettingChanged()
                        22 -> (currentView as? Question22View)?.onScriptSettingChanged()
                        // Kind 25 is not refreshed directly. Instead, a layout listener is added
                        // that calls onFlowLayoutChanged on later layout passes.
                        25 -> (currentView as? Question25View)?.let {
                            (it.binding.flowLayout as FlowLayout).viewTreeObserver
                                .addOnGlobalLayoutListener { it.onFlowLayoutChanged() }
                        }

                        26 -> (currentView as? Question26View)?.onScriptSettingChanged()
                        27 -> (currentView as? Question27View)?.onScriptSettingChanged()
                    }
                }
            }

            if (preferenceHelper().isMeaningEnabled != isMeaning) {
                preferenceHelper().isMeaningEnabled = isMeaning
                val content = questionList[currentQuestion]
                val kind = content.kindDesc

                if (kind != null) {
                    when (globalHelper().getKindQuestion(kind)) {
                        5 -> (currentView as? Question5View)?.onMeaningSettingChanged()
                        6 -> (currentView as? Question6View)?.onMeaningSettingChanged()
                        9 -> (currentView as? Question9View)?.onMeaningSettingChanged()
                        10 -> (currentView as? Question10View)?.onMeaningSettingChanged()
                        11 -> (currentView as? Question11View)?.onMeaningSettingChanged()
                        12 -> (currentView as? Question12View)?.onMeaningSettingChanged()
                        13 -> (currentView as? Question13View)?.onMeaningSettingChanged()
                        14 -> (currentView as? Question14View)?.onMeaningSettingChanged()
                        15 -> (currentView as? Question15View)?.onMeaningSettingChanged()
                        18 -> (currentView as? Question18View)?.onMeaningSettingChanged()
                        21 -> (currentView as? Question21View)?.onMeaningSettingChanged()
                        22 -> (currentView as? Question22View)?.onMeaningSettingChanged()
                        23 -> (currentView as? Question23View)?.onMeaningSettingChanged()
                        25 -> (currentView as? Question25View)?.onMeaningSettingChanged()
                        26 -> (currentView as? Question26View)?.onMeaningSettingChanged()
                        27 -> (currentView as? Question27View)?.onMeaningSettingChanged()
                    }
                }
            }

            // The shuffle setting is only stored here, and the question on screen is not
            // refreshed.
            if (preferenceHelper().isShuffle != isShuffle) {
                preferenceHelper().isShuffle = isShuffle
            }

            // The stored value is kept two lower than the one shown in the settings
            if (preferenceHelper().textSizeStep + 2 != textSize) {
                preferenceHelper().textSizeStep = textSize - 2
                // The new step is saved first, so each view's refresh reads the updated size.
                val content = questionList[currentQuestion]
                val kind = content.kindDesc

                if (kind != null) {
                    when (globalHelper().getKindQuestion(kind)) {
                        1 -> (currentView as? Question1View)?.onTextSizeSettingChanged()
                        2 -> (currentView as? Question2View)?.adapter?.notifyDataSetChanged()
                        3 -> (currentView as? Question3View)?.onTextSizeSettingChanged()
                        4 -> (currentView as? Question4View)?.onTextSizeSettingChanged()
                        5 -> (currentView as? Question5View)?.onTextSizeSettingChanged()
                        6 -> (currentView as? Question6View)?.onTextSizeSettingChanged()
                        7 -> (currentView as? Question7View)?.adapter?.notifyDataSetChanged()
                        8 -> (currentView as? Question8View)?.onTextSizeSettingChanged()
                        9 -> (currentView as? Question9View)?.onTextSizeSettingChanged()
                        10 -> (currentView as? Question10View)?.onTextSizeSettingChanged()
                        11 -> (currentView as? Question11View)?.onTextSizeSettingChanged()
                        12 -> (currentView as? Question12View)?.onTextSizeSettingChanged()
                        13 -> (currentView as? Question13View)?.onTextSizeSettingChanged()
                        14 -> (currentView as? Question14View)?.onTextSizeSettingChanged()
                        15 -> (currentView as? Question15View)?.onTextSizeSettingChanged()
                        17 -> (currentView as? Question17View)?.onTextSizeSettingChanged()
                        18 -> (currentView as? Question18View)?.onTextSizeSettingChanged()
                        21 -> (currentView as? Question21View)?.onTextSizeSettingChanged()
                        22 -> (currentView as? Question22View)?.onTextSizeSettingChanged()
                        25 -> (currentView as? Question25View)?.onTextSizeSettingChanged()
                        26 -> (currentView as? Question26View)?.onTextSizeSettingChanged()
                        27 -> (currentView as? Question27View)?.onTextSizeSettingChanged()
                    }
                }
            }

            if (preferenceHelper().questionTries != tries) {
                preferenceHelper().questionTries = tries
                val content = questionList[currentQuestion]
                val kind = content.kindDesc

                if (kind != null) {
                    when (globalHelper().getKindQuestion(kind)) {
                        2 -> (currentView as? Question2View)?.onTriesSettingChanged()
                        7 -> (currentView as? Question7View)?.onTriesSettingChanged()
                        9 -> (currentView as? Question9View)?.onTriesSettingChanged()
                        23 -> (currentView as? Question23View)?.onTriesSettingChanged()
                        17 -> (currentView as? Question17View)?.onTriesSettingChanged()
                        18 -> (currentView as? Question18View)?.onTriesSettingChanged()
                    }
                }
            }

            // Saved on every call, with no comparison and no refresh.
            preferenceHelper().audioPlays = audioPlays
        }

        // Removes the result view and advances. A wrong answer that is still under the limit moves
        // its question to the end of the list and keeps the same index. Example: [A,B,C] at index
        // 0 with A wrong once becomes [B,C,A], and B is shown at index 0.
        override fun onQuestionFinished(wasCorrect: Boolean) {
            binding?.layoutContent?.removeView(answerResultView)
            val content = questionList[currentQuestion]
            var wrongCount = 0

            if (wasCorrect) {
                // Questions answered correctly on a redo do not add to correctCount, so the score
                // reflects first attempts only.
                if (content.isRedo != true) {
                    correctCount++
                }
            } else {
                if (wrongQuestionIds == null) {
                    wrongQuestionIds = mutableListOf()
                }

                if (currentQuestion < questionList.size) {
                    wrongQuestionIds!!.add(questionList[currentQuestion].questionId)
                }

                // Counts how often the current question's id appears, this miss included. On the
                // third miss wrongCount is 3, and the question is not requeued.
                for (id in wrongQuestionIds!!) {
                    if (currentQuestion < questionList.size) {
                        if (id == questionList[currentQuestion].questionId) {
                            wrongCount++
                        }
                    }
                }

                // A wrongly answered question is moved to the end of the list, at most three times
                if (wrongCount < 3) {
                    content.isRedo = true
                    // The content is appended before the original is removed. The removal index
                    // therefore still points at the original entry, and the copy at the end stays.
                    questionList.add(content)
                    questionList.removeAt(currentQuestion)
                }
            }
            // The cursor moves forward on a correct answer or on a question that was dropped after
            // three misses. Otherwise the next question has slid into the current index.
            val nextIndex = currentQuestion + (if (wasCorrect || wrongCount >= 3) 1 else 0)
            showQuestion(nextIndex)
        }

        // Handles only the first submission per shown question. It updates the streaks, shows the
        // result overlay, and records the answer in answeredList.
        override fun onAnswerSubmitted(
            isCorrect: Boolean,
            hangeul: String,
            romaja: String,
            mean: String,
            audioUrl: String,
            canPlayAudio: Boolean,
            yourAnswer: String
        ) {
            if (isAnswerLocked) return
            isAnswerLocked = true

            // Example: correct, correct, wrong leaves correctStreak 0, maxCorrectStreak 2,
            // wrongStreak 1, maxWrongStreak 1.
            if (isCorrect) { wrongStreak = 0; correctStreak += 1; if (correctStreak > maxCorrectStreak) maxCorrectStreak = correctStreak }
            else { correctStreak = 0; wrongStreak += 1; if (wrongStreak > maxWrongStreak) maxWrongStreak = wrongStreak }

            // answerResultView is reused for every answer, so it is detached from its previous parent
            // before being added again. A view that already has a parent cannot be added.
            if (answerResultView?.parent != null) {
                (answerResultView?.parent as ViewGroup).removeView(answerResultView)
            }
            answerResultView?.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            binding?.run {
                layoutContent.addView(answerResultView)

                // The current streak counts go to the result view together with the answer
                // details.
                answerResultView?.showResult(
                    lessonId!!, isCorrect, hangeul, romaja, mean, audioUrl, canPlayAudio,
                    correctStreak, wrongStreak
                )
            }

            // An answer is recorded only if no entry in answeredList has the same non-null
            // question id. A requeued question therefore keeps its first result, and questions
            // with null ids are always added.
            if (currentQuestion < questionList.size) {
                if (keyId != "0edeebc98104e389640b6ecba87204b1") {
                    val question = questionList[currentQuestion]
                    var isExist = false
                    answeredList.forEach { item ->
                        if (question.questionId != null && item.questionId != null) {
                            if (question.questionId!! == item.questionId!!) {
                                isExist = true
                            }
                        }
                    }
                    if (!isExist) { question.statusCorrect = if (isCorrect) 1 else 2; question.yourAnswer = yourAnswer; answeredList.add(question) }
                }
            }
        }

        // Opens the report dialog unless another dialog is pending. ReportSubmitter sends the
        // text, and ResetFlagCallback clears the flag when the dialog closes.
        override fun onReportRequested() {
            if (!isAdded) return

            if (isReportPending) return

            if (activity == null) return

            isReportPending = true

            val reportDialog = ReportDialog(
                requireActivity(),
                ReportSubmitter(this@QuestionFragment),
                ResetFlagCallback(this@QuestionFragment)
            )

            reportDialog.show()
        }

        // Unlike onQuestionFinished, a correct skip counts without checking isRedo, and the cursor
        // always moves forward by one.
        override fun onSkipped(wasCorrect: Boolean) {
            binding?.layoutContent?.removeView(answerResultView)

            if (wasCorrect) {
                correctCount++
            }

            showQuestion(currentQuestion + 1)
        }

        // Records the question as timed out (status 0, empty answer) unless it was already
        // answered, then moves to the next index.
        override fun onTimeUp() {
            if (currentQuestion < questionList.size) {
                if (keyId != "0edeebc98104e389640b6ecba87204b1") {
                    val question = questionList[currentQuestion]
                    var isExist = false
                    answeredList.forEach { item ->
                        if (question.questionId != null && item.questionId != null) {
                            if (question.questionId!! == item.questionId!!) {
                                isExist = true
                            }
                        }
                    }
                    if (!isExist) { question.statusCorrect = 0; question.yourAnswer = ""; answeredList.add(question) }
                }
            }
            showQuestion(currentQuestion + 1)
        }
    }

    /**
     * Handed to speech question views. It launches speech recognition only when the package
     * checked here is installed, and shows a toast otherwise.
     */
    private val recordCallback = object : OnAdClosedCallback {
        override fun onAdClosed() {
            if (!isAdded) return

            if (globalHelper().isAppInstalled(requireActivity(), "com.google.android.googlequicksearchbox")) {
                if (isAdded) {
                    try {
                        // These are the standard RecognizerIntent action and extras, asking for
                        // free-form Korean recognition with a cap of 1000 results.
                        val intent = Intent("android.speech.action.RECOGNIZE_SPEECH")
                        intent.putExtra("calling_package", requireActivity().application.packageName)
                        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
                        intent.putExtra("android.speech.extra.LANGUAGE", Locale.KOREAN.toString())
                        intent.putExtra("android.speech.extra.MAX_RESULTS", 1000)
                        speechLauncher.launch(intent, null)
                    } catch (e: Exception) {
                        val context = requireContext()
                        val message = String.format(
                            requireContext().getString(R.string.error_record_without_dialog),
                            e.message
                        )
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.not_support_on_record),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Registered while the fragment object is constructed, which meets the Activity Result API
     * rule that registration happen before the fragment is created. Results are routed by the type
     * of currentView at the time they arrive.
     */
    private val speechLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            ActivityResultCallback { result ->
                // The first recognised phrase goes to the speech question on screen.
                val text = result.data?.getStringArrayListExtra("android.speech.extra.RESULTS")?.firstOrNull()
                    ?: return@ActivityResultCallback
                // Only speech views of kinds 17, 18 and 26 take the text. Any other current view
                // ignores it.
                when (val view = currentView) {
                    is Question17View -> view.onSpeechResult(text)
                    is Question18View -> view.onSpeechResult(text)
                    is Question26View -> view.onSpeechResult(text)
                }
            }
        )

    /**
     * Passed to ReportDialog as its close or cancel callback. It clears the pending flag so a new
     * report or quit dialog can open.
     */
    class ResetFlagCallback(
        private val fragment: QuestionFragment
    ) : OnAdClosedCallback {
        override fun onAdClosed() {
            fragment.isReportPending = false
        }
    }

    /**
     * Sends a report about the question that is current when the user submits. Empty or null text
     * sends nothing.
     */
    class ReportSubmitter(
        private val fragment: QuestionFragment
    ) : ReportCallback {
        override fun onSubmit(text: String?) {
            if (text.isNullOrEmpty()) {
                return
            }

            // Reads questionList at the live cursor, so the report names whatever question is on
            // screen at submission time.
            val content = fragment.questionList[fragment.currentQuestion]
            val api = ApiService()
            val keyId = fragment.keyId
            val lessonId = fragment.lessonId!!
            val unitId = fragment.unitId
            // A question without an id is reported as 0.
            val questionId = content.questionId ?: 0
            val language = fragment.language
            val description = text
            val version = fragment.lessonVersion
            val appVersion = "1.5.9"
            val os = "Android"
            val userId = fragment.preferenceHelper().userId
            val callback = ReportResponseHandler(fragment)
            api.sendReport(
                keyId, lessonId, unitId,
                questionId, language, description, version,
                appVersion, os, userId, callback
            )
        }

        /**
         * Turns the report response into a toast. It does nothing if the fragment is no longer
         * added, because every branch needs its context.
         */
        class ReportResponseHandler(
            private val fragment: QuestionFragment
        ) : ResponseCallback {
            override fun onResponse(result: Any?) {
                val reportResult = result as ReportResultJSONObject?

                if (!fragment.isAdded) {
                    return
                }

                // Only a status code of 200 in the parsed result counts as success. A null result
                // or any other code goes to the error branch.
                val isSuccess = (reportResult?.report?.statusCode == 200)

                val toast: StyleableToast
                if (isSuccess) {
                    toast = StyleableToast.makeText(
                        fragment.requireContext(),
                        fragment.requireContext().getString(
                            R.string.thank_report
                        ),
                        Toast.LENGTH_SHORT,
                        R.style.toast_thanks
                    )
                } else {
                    val context = fragment.requireContext()
                    val service =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    val connectivityManager = service as ConnectivityManager
                    // On failure, the active network decides the message: "something wrong" when
                    // connected or connecting, and "no internet" when there is no active network.
                    val networkInfo = connectivityManager.activeNetworkInfo
                    val isConnected =
                        (networkInfo?.isConnectedOrConnecting ?: false)

                    toast = if (isConnected) {
                        StyleableToast.makeText(
                            fragment.requireContext(),
                            fragment.requireContext().getString(
                                R.string.something_wrong
                            ),
                            Toast.LENGTH_SHORT,
                            R.style.toast_error
                        )
                    } else {
                        StyleableToast.makeText(
                            fragment.requireContext(),
                            fragment.requireContext().getString(
                                R.string.no_internet
                            ),
                            Toast.LENGTH_SHORT,
                            R.style.toast_internet
                        )
                    }
                }
                toast.show()
            }
        }
    }
}
