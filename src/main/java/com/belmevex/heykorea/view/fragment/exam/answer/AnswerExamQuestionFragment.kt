/*
 * Shows one skill of a saved exam for answer review, with one tab per part and a row per question
 * that shows how many of its items were answered correctly. The exam id and skill index come from
 * the arguments, and the inflated view is kept so it survives view recreation. The one-time setup
 * posts showSkill to the main looper, which reads the stored exam JSON under a key made of the
 * exam id and level, then builds the pager. Tapping a row navigates to prepareExamFragment in
 * show-answer mode with the exam id and question id.
 */
package com.belmevex.heykorea.view.fragment.exam.answer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import base.BaseFragment
import k5.ChoiceCallback
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.exam.ObjectPracticeTopik
import com.belmevex.heykorea.view.custom_view.CustomViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.belmevex.heykorea.viewmodel.database.question.QuestionDB
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.belmevex.heykorea.databinding.FragmentAnswerExamQuestionBinding

class AnswerExamQuestionFragment : BaseFragment() {

    private var binding: FragmentAnswerExamQuestionBinding? = null
    private var practiceTopik: ObjectPracticeTopik? = null
    private var indexSkill: Int = DEFAULT_INDEX
    /**
     * Holds -1 until onCreate reads the arguments; Bundle.getInt gives 0 for a missing key.
     */
    private var examId: Int = DEFAULT_INDEX - 1

    companion object {
        val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            examId = it.getInt("ID_EXAM")
            indexSkill = it.getInt("INDEX_SKILL")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The first call inflates and binds the layout; later calls reuse the same root after
        // detaching it from its old parent, since a view can have only one parent.
        if (binding == null) {
            val view =
                inflater.inflate(R.layout.fragment_answer_exam_question, container, false)
            // These lookups only check that every child exists, so bind never runs on an
            // incomplete layout.
            val appBar: AppBarLayout = findRequiredView(view, R.id.app_bar)
            val icBack: ImageView = findRequiredView(view, R.id.ic_back)
            val pbWaiting: ProgressBar = findRequiredView(view, R.id.pb_waiting)
            val relativeNote: RelativeLayout = findRequiredView(view, R.id.relative_note)
            val tabLayout: TabLayout = findRequiredView(view, R.id.tab_layout)
            val toolbar: Toolbar = findRequiredView(view, R.id.tool_bar)
            val tvTitle: TextView = findRequiredView(view, R.id.tv_title)
            val viewPager: CustomViewPager = findRequiredView(view, R.id.view_pager)
            this.binding = FragmentAnswerExamQuestionBinding.bind(view)
        } else {
            (binding!!.root.parent as? ViewGroup)?.removeView(binding!!.root)
        }
        return binding!!.root
    }

    // A missing child view means the layout does not match the binding
    private fun <T : View> findRequiredView(root: View, id: Int): T =
        root.findViewById<T>(id) ?: throw NullPointerException(
            "Missing required view with ID: " + root.resources.getResourceName(id)
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // isInitialized stays set across view recreation, so the toolbar margin and the pager are
        // built once per fragment instance.
        if (isInitialized) return
        else isInitialized = true

        navController = view.findNavController()

        // Pushes the toolbar below the status bar when its height is known.
        if (preferenceHelper.statusBarHeight > 0) {
            val layoutParams = binding!!.toolBar.layoutParams as AppBarLayout.LayoutParams
            layoutParams.setMargins(0, preferenceHelper.statusBarHeight, 0, 0)
        }

        // Posting lets the current main-thread message finish first, so the screen appears with
        // its spinner before the data is read.
        Handler(Looper.getMainLooper()).post(
            { showSkill() }
        )
    }

    private val questionClickListener: ChoiceCallback = object : ChoiceCallback {
        override fun onChoice(id: Int?) {
            val currentDestination = navController.currentDestination
            // Taps arriving after navigation has already left this screen, such as a quick double
            // tap, are ignored.
            if (currentDestination?.id == R.id.answerExamQuestionFragment) {
                val bundle = Bundle()
                bundle.putBoolean("IS_SHOW_ANSWER", true)
                bundle.putInt("ID_EXAM_HISTORY", examId)
                // A null question id is sent as 0.
                bundle.putInt("ID_QUESTION_CLICK", id ?: 0)
                navController.navigate(
                    R.id.action_answerExamQuestionFragment_to_prepareExamFragment,
                    bundle
                )
            }
        }
    }

    /** Loads the saved exam and shows the questions of skill indexSkill, one tab a part; a tap opens the question. */
    private fun showSkill() {
        val binding = binding ?: return
        // For example, examId 12 at levelIndex 2 reads the key "data_json_object_practice_12_2".
        val key = "data_json_object_practice_${examId}_${preferenceHelper.levelIndex}"
        val json = QuestionDB.Companion.getQuestion(requireContext(), key)?.dataJson
        // A missing row is parsed as an empty string, which Gson turns into null, and malformed
        // JSON also ends as null; either way the pager gets no parts.
        practiceTopik = try { Gson().fromJson(json ?: "", ObjectPracticeTopik::class.java) } catch (e: JsonSyntaxException) { null }
        // An out-of-range indexSkill gives a null skill, which means an empty title and no tabs.
        val skill = practiceTopik?.questions?.skills?.getOrNull(indexSkill)
        val parts = skill?.parts ?: emptyList()
        binding.tvTitle.text = skill?.name
        // At night the bar is dark and the rows take the theme's light text: the title is white, the page dark.
        if (preferenceHelper.isNightMode) {
            binding.tvTitle.setTextColor(getColorCompat(R.color.colorWhite))
            binding.root.setBackgroundColor(getColorCompat(R.color.colorBackgroundLessonLock_Night))
        }
        // Each page is a plain vertical LinearLayout that is itself the page key, which is why
        // isViewFromObject compares identity.
        binding.viewPager.adapter = object : PagerAdapter() {
            override fun getCount() = parts.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun getPageTitle(position: Int): CharSequence? = parts[position].title
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val list = LinearLayout(container.context).apply { orientation = LinearLayout.VERTICAL }
                parts[position].question?.forEachIndexed { i, question ->
                    val contents = question.content ?: emptyList()
                    // Only items whose chosen answer is set and equals qCorrect count, so with
                    // three items and two matches the row reads "1. title  2/3".
                    val right = contents.count { it.chooseAnswer != null && it.chooseAnswer == it.qCorrect }
                    list.addView(TextView(container.context).apply {
                        text = "${i + 1}. ${question.title ?: ""}  $right/${contents.size}"
                        setPadding(24, 24, 24, 24)
                        setOnClickListener { questionClickListener.onChoice(question.id) }
                    })
                }
                container.addView(list)
                return list
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // The spinner is hidden even when nothing could be loaded.
        binding.pbWaiting.visibility = View.GONE
    }
}
