/*
 * Lists the per-skill results of a finished exam and lets the user open any skill for answer
 * review. The results arrive as JSON in the shared companion field resultJson, which is parsed in
 * onViewCreated into ObjectResult1 items for ExamResultAdapter. Choosing an item navigates to
 * AnswerExamQuestionFragment with the exam id and the chosen skill index. As in the question
 * screen, the inflated view is kept and reattached when the view is recreated.
 */
package com.belmevex.heykorea.view.fragment.exam.answer

import adapter.ExamResultAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseFragment
import k5.ChoiceCallback
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.exam.ObjectResult1
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.belmevex.heykorea.databinding.FragmentSumAnswerExamQuestionBinding

class SumAnswerExamQuestionFragment : BaseFragment() {

    private var binding: FragmentSumAnswerExamQuestionBinding? = null
    private var results: ArrayList<ObjectResult1>? = null
    /**
     * Holds -1 until onCreate reads the arguments.
     */
    private var examId: Int = DEFAULT_INDEX - 1

    companion object {
        private val DEFAULT_INDEX = 0
        /**
         * Shared by all instances. It must be filled before the view is created and is cleared when
         * the screen is closed, so a later instance never shows an old result; a recreated one reads it.
         */
        var resultJson = ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            examId = it.getInt("ID_EXAM")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        if (binding == null) {
            val view =
                inflater.inflate(R.layout.fragment_sum_answer_exam_question, container, false)
            val btnBack: ImageView = findRequiredView(view, R.id.btn_back)
            val layoutToolBar: RelativeLayout = findRequiredView(view, R.id.layout_tool_bar)
            val rvResult: RecyclerView = findRequiredView(view, R.id.rv_resule)
            val toolbar: Toolbar = findRequiredView(view, R.id.tool_bar)
            val tvTitle: TextView = findRequiredView(view, R.id.tv_title)
            this.binding = FragmentSumAnswerExamQuestionBinding.bind(view)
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

    override fun onDestroy() {
        if (isRemoving) resultJson = ""
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // There is no early return here, so each view creation parses the JSON and sets a new
        // adapter.
        isInitialized = true

        navController = view.findNavController()
        // At night the results are white (ExamResultAdapter): the page is dark, its title white.
        if (preferenceHelper.isNightMode) {
            binding!!.root.setBackgroundColor(getColorCompat(R.color.colorBackgroundLessonLock_Night))
            binding!!.tvTitle.setTextColor(getColorCompat(R.color.colorWhite))
        }

        if (preferenceHelper.statusBarHeight > 0) {
            // The params are cast to Toolbar.LayoutParams, so this layout has to sit directly
            // inside the Toolbar.
            val layoutParams = binding!!.layoutToolBar.layoutParams as Toolbar.LayoutParams
            layoutParams.setMargins(0, preferenceHelper.statusBarHeight, 0, 0)
        }

        // The TypeToken keeps the generic element type, so Gson builds ObjectResult1 items rather
        // than plain maps.
        val resultListType = object : TypeToken<ArrayList<ObjectResult1>>() {}.type

        // If resultJson is empty, or the parse fails, results keeps any list parsed during an
        // earlier view creation.
        if (resultJson.isNotEmpty()) {
            try {
                results = Gson().fromJson(resultJson, resultListType)
            } catch (e: JsonSyntaxException) {
                // malformed JSON leaves the result list unset
            }
        }

        if (isAdded) {
            // A null or empty list shows a toast and no list at all.
            if (results.isNullOrEmpty()) {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.something_wrong), Toast.LENGTH_SHORT
                ).show()
            } else {
                val resultAdapter = ExamResultAdapter(
                    requireContext(),
                    results!!,
                    preferenceHelper.isNightMode,
                    resultClickListener
                )
                binding!!.rvResule.layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                binding!!.rvResule.setHasFixedSize(true)
                binding!!.rvResule.adapter = resultAdapter
            }
        }

        // Back simply pops this screen; onDestroy then clears resultJson.
        binding!!.btnBack.setOnClickListener(
            { navController.popBackStack() }
        )
    }

    private val resultClickListener = object : ChoiceCallback {
        override fun onChoice(id: Int?) {
            // The item id is used as the skill index, and a null id does nothing.
            val indexSkill = id ?: return
            val currentDestination = navController.currentDestination
            // Ignores taps that arrive after navigation has already moved away from this screen.
            if (currentDestination?.id == R.id.sumAnswerExamQuestionFragment) {
                val bundle = Bundle()
                bundle.putInt("ID_EXAM", examId)
                bundle.putInt("INDEX_SKILL", indexSkill)
                navController.navigate(
                    R.id.action_sumAnswerExamQuestionFragment_to_answerExamQuestionFragment,
                    bundle
                )
            }
        }
    }
}
