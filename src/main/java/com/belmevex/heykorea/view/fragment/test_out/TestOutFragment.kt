/*
 * Runs a lesson test-out in one container: an overlay TestOutView checks and loads the lesson
 * first, then a LessonView replaces it when the listener reports the lesson shown. The lesson id,
 * ids and key ids come from JSON in the arguments and are passed to whichever view is attached.
 * The flags overlayAttached, lessonAttached and dialogShowing record which view is in the
 * container and keep a second dialog from opening. Speech input runs in a loop: the lesson view
 * calls speechListener, which starts the recognizer, and the first result is sent back to the
 * lesson view. A finished test moves to the completion screen with a result bundle, and a failed
 * test shows a dialog and then pops back.
 */
package com.belmevex.heykorea.view.fragment.test_out

import a5.LessonView
import a5.TestOutView
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.navigation.Navigation
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.lesson.LessonListJSONObject
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import k5.OnAdClosedCallback
import com.belmevex.heykorea.view.fragment.question.QuestionListener
import n5.TestOutListener
import com.belmevex.heykorea.databinding.FragmentTestOutBinding
import r3.WindowHelper
import r4.FailDialogHelper
import r4.FailDismissListener
import r4.ConfirmDialog
import r4.TestResultDialog
import event.LessonEvent
import base.BaseFragment
import java.io.File
import java.util.Locale

class TestOutFragment : BaseFragment() {
    private var binding: FragmentTestOutBinding? = null
    /**
     * True while the TestOutView has been added to the container; it gates the adding in
     * attachTestOutView and the release in onLessonShown and onDestroyView.
     */
    var overlayAttached = false
    var lessonAttached = false
    /**
     * Shared by the test dialog and the process-lost confirmation, so while one is open the other
     * is skipped.
     */
    var dialogShowing = false
    /** Runs the delayed reload of the updating state; leaving the screen cancels it. */
    private val reloadHandler = Handler(Looper.getMainLooper())

    var isPassed = false
    var lessonIds: List<String>? = null
    var keyIds: List<String>? = null
    var lessonId: String? = null
    /**
     * Creates the view on first access with requireContext, so it must only be called while the
     * fragment is attached.
     */
    fun getTestOutView(): TestOutView {
        return testOutViewLazy.value
    }
    fun getLessonView(): LessonView {
        return lessonViewLazy.value
    }

    /**
     * The lambdas read testOutListener only on first access, after every field has been
     * initialized, and both views report to that same listener.
     */
    private val testOutViewLazy = lazy { TestOutView(requireContext(), testOutListener) }
    private val lessonViewLazy = lazy { LessonView(requireContext(), testOutListener) }

    /**
     * Only the first recognized string is used, and it is dropped if no lesson view is attached; a
     * cancelled result has no data and is ignored.
     */
    private val speechLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        { result -> result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()?.let { if (lessonAttached) getLessonView().onSpeechResult(it) } }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Malformed or empty JSON leaves every id null, which sends onViewCreated down the
        // empty-state branch.
        if (arguments != null) {
            isPassed = requireArguments().getBoolean("IS_PASS", false)
            val jsonLesson = requireArguments().getString("JSON_LESSON", "")
            var lessonData: LessonListJSONObject.LessonObject? = null
            if (jsonLesson.isNotEmpty()) {
                try {
                    lessonData = Gson().fromJson(jsonLesson, LessonListJSONObject.LessonObject::class.java)
                } catch (_: JsonSyntaxException) {}
            }
            if (lessonData != null) {
                lessonId = lessonData.id
                lessonIds = lessonData.ids
                keyIds = lessonData.key_ids
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        if (binding == null) {
            val view = inflater.inflate(R.layout.fragment_test_out, container, false)
            binding = FragmentTestOutBinding.bind(view)
        } else {
            val parent = binding!!.root.parent
            if (parent is ViewGroup) parent.removeView(binding!!.root)
        }
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        if (lessonAttached) getLessonView().resume()
    }

    override fun onPause() {
        super.onPause()
        if (lessonAttached) getLessonView().pause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!isInitialized) {
            isInitialized = true
            navController = Navigation.findNavController(view)
            // The downloaded list is searched for the id wrapped in parentheses, so id 12 matches
            // "(12)" but not "(123)".
            if (lessonId.isNullOrEmpty()) {
                attachTestOutView()
                getTestOutView().setEmptyState(true)
            } else if (preferenceHelper().downloadedLessonsList.contains("($lessonId)", false)) {
                // A lesson counts as ready only if its HeyK_<id>/audios folder exists in filesDir.
                if (activity != null &&
                    File(requireActivity().filesDir, "HeyK_${lessonId!!}/audios").exists()) {
                    // With no reload flag: when not in offline mode and there is no active
                    // connection, the stored data is shown as it is; otherwise the updating state
                    // is shown.
                    if (!preferenceHelper().preferences.getBoolean("reload_test_out", false)) {
                        if (!preferenceHelper().isOfflineMode() &&
                            (context?.let { ctx ->
                                val connectivityManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                val activeNetworkInfo = connectivityManager.activeNetworkInfo
                                activeNetworkInfo?.isConnectedOrConnecting == true
                            } != true)) {
                            attachTestOutView()
                            getTestOutView().setEmptyState(false)
                            getTestOutView().setHasData(true)
                        } else {
                            attachTestOutView()
                            // show the updating state, then reload after a short delay
                            val testOutView = getTestOutView()
                            val viewBinding = testOutView.binding
                            viewBinding.layoutStatus.visibility = View.VISIBLE
                            viewBinding.tvStatus.text = testOutView.context.getString(R.string.updating_data)
                            viewBinding.progressStatus.visibility = View.VISIBLE
                            viewBinding.layoutContent.visibility = View.GONE
                            viewBinding.layoutAction.visibility = View.GONE
                            // The 1000 ms delayed load is cancelled in onDestroyView.
                            reloadHandler.postDelayed({ testOutView.loadContent() }, 1000L)
                        }
                    } else {
                        // With the reload flag set, the zip and the extracted folder are deleted
                        // and the flag is cleared before content is loaded again.
                        if(File(requireActivity().filesDir, "$lessonId.zip").exists()) {
                            globalHelper().deleteFile(requireActivity(), "$lessonId.zip")
                        }
                        if(File(requireActivity().filesDir, "HeyK_$lessonId").exists()) {
                            globalHelper().deleteFile(requireActivity(), "HeyK_$lessonId")
                        }
                        preferenceHelper().clearReloadFlag(lessonId!!)
                        attachTestOutView()
                        getTestOutView().loadContent()
                    }
                } else {
                    // Listed as downloaded but with no audio folder, so the content is loaded.
                    attachTestOutView()
                    getTestOutView().loadContent()
                }
            } else {
                attachTestOutView()
                getTestOutView().loadContent()
            }
            // Logged once per fragment instance, because it sits inside the isInitialized guard.
            logScreenView("Test Out Screen")
        }
    }

    private val testOutListener = object : TestOutListener {
        override fun onProcessLost() {
            handleProcessLost()
        }
        // Swaps the overlay for the lesson view. The overlay is removed and released only once,
        // and the lesson view is added only once, but the ids, pass state and speech callback are
        // set again on every call.
        override fun onLessonShown() {
            if (overlayAttached) {
                overlayAttached = false
                binding?.container?.removeView(getTestOutView())
                getTestOutView().release()
            }
            if (isAdded) {
                if (!lessonAttached) {
                    lessonAttached = true
                    getLessonView().layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                    binding?.container?.addView(getLessonView())
                }
                getLessonView().setPass(isPassed)
                getLessonView().setIds(lessonIds)
                getLessonView().setKeyIds(keyIds)
                getLessonView().setId(lessonId)
                getLessonView().setRecordWithDialogCallback(speechListener)
            }
        }

        override fun onStartTest() {
            // The lambda passed last resets dialogShowing when the dialog ends, so a new dialog
            // can open after that.
            if (!dialogShowing) {
                dialogShowing = true
                val dialog = TestResultDialog.newInstance(
                    preferenceHelper().isHangeulEnabled,
                    preferenceHelper().isRomajaEnabled,
                    preferenceHelper().isMeaningEnabled,
                    preferenceHelper().isShuffle,
                    preferenceHelper().textSizeStep + 2,
                    preferenceHelper().questionTries,
                    preferenceHelper().audioPlays,
                    lessonCallback
                ) {
                    dialogShowing = false
                }
                if (!dialog.isAdded) {
                    dialog.show(childFragmentManager, dialog.tag)
                }
            }
        }

        // The dialog cannot be cancelled, so the OK button is the only way to dismiss it; the
        // dismiss listener gets the helper built with the pop-back action.
        override fun onTestFailed() {
            if (activity != null) {
                val activity = requireActivity()
                val fail = FailDialogHelper(activity) {
                    navController.popBackStack()
                }
                val builder = AlertDialog.Builder(activity, R.style.bottom_bottom_dialog)
                val inflater = activity.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_test_out_fail, null)
                val btnContinue = dialogView.findViewById<CardView>(R.id.btn_ok)
                builder.setView(dialogView)
                val alertDialog = builder.create()

                if (alertDialog.window != null) {
                    WindowHelper.setStatusBarColor(alertDialog.window, Color.TRANSPARENT)
                }

                btnContinue.setOnClickListener { alertDialog.dismiss() }

                alertDialog.setOnDismissListener(FailDismissListener(fail))
                alertDialog.setCancelable(false)
                alertDialog.show()
            }
        }

        override fun onTestComplete(
            totalQuestion: Int, scoreCorrect: Int, isPass: Boolean, keyIds: List<String>,
            correctContinuously: Int, wrongContinuously: Int
        ) {
            val bundle = Bundle()
            bundle.putInt("TOTAL_QUESTION", totalQuestion)
            bundle.putInt("SCORE_CORRECT", scoreCorrect)
            bundle.putBoolean("IS_PASS", isPass)
            // An empty list is stored as an empty string rather than as JSON.
            bundle.putString("KEY_IDS", if (keyIds.isEmpty()) "" else Gson().toJson(keyIds))
            bundle.putInt("CORRECT_CONTINUOUSLY", correctContinuously)
            bundle.putInt("WRONG_CONTINUOUSLY", wrongContinuously)
            navController.navigate(R.id.start_test_out_complete_screen, bundle)
        }
    }


    /**
     * Only settings changes are handled here; the other callbacks do nothing.
     */
    private val lessonCallback = object : QuestionListener {
        override fun onReportRequested() {}
        override fun onQuestionStateChanged(
            isHangeul: Boolean, isRomaja: Boolean, isMeaning: Boolean,
            isShuffle: Boolean, textSize: Int, tries: Int, audioPlays: Int
        ) {
            if (lessonAttached) getLessonView().updateSettings(
                isHangeul, isRomaja, isMeaning, isShuffle, textSize, tries
            )
            // The audio plays are saved on every settings change, even when the lesson view is not attached.
            preferenceHelper().audioPlays = audioPlays
        }
        override fun onAnswerSubmitted(correct: Boolean, hangeul: String, romaja: String, mean: String, audioUrl: String, isScroll: Boolean, yourAnswer: String) {}
        override fun onQuestionFinished(isPlaying: Boolean) {}
        override fun onTimeUp() {}
        override fun onSkipped(reTest: Boolean) {}
    }
    private val speechListener = object : OnAdClosedCallback {
        override fun onAdClosed() {
            if (!isAdded) return
            // Speech recognition is started only when the Google search app is installed;
            // otherwise a toast says recording is not supported.
            if (globalHelper().isAppInstalled(requireActivity(), "com.google.android.googlequicksearchbox")) {
                if (isAdded) {
                    try {
                        val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, requireActivity().application.packageName)
                        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.KOREAN.toString())
                        // Up to 1000 results are requested, but the launcher callback uses only
                        // the first.
                        speechIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1000)
                        speechLauncher.launch(speechIntent)
                    } catch (e: Exception) {
                        // A failed launch shows a toast with the exception's message put into the
                        // error string.
                        Toast.makeText(requireContext(), String.format(requireContext().getString(R.string.error_record_without_dialog), e.message), Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(requireContext(), getString(R.string.not_support_on_record), Toast.LENGTH_SHORT).show()
            }
        }
    }
    /**
     * Does nothing when the fragment is not added. Adding happens once, but the ids are set again
     * on every call.
     */
    private fun attachTestOutView() {
        if (!isAdded) return
        if (!overlayAttached) {
            overlayAttached = true
            getTestOutView().layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            binding?.container?.addView(getTestOutView())
        }
        getTestOutView().setId(lessonId)
        getTestOutView().setIds(lessonIds)
    }

    /**
     * Events of any other type go only to the base handler.
     */
    override fun onLessonEvent(event: LessonEvent?) {
        super.onLessonEvent(event)
        // event type 7 triggers the process-lost handling
        if (event != null && event.type == 7) {
            handleProcessLost()
        }
    }
    /**
     * When a lesson is in progress the user is asked to confirm before leaving; otherwise the
     * screen pops back at once. Dismissing the confirmation clears dialogShowing.
     */
    private fun handleProcessLost() {
        if (lessonAttached) {
            if (!dialogShowing && activity != null) {
                dialogShowing = true
                ConfirmDialog(requireActivity(), {
                        navController.popBackStack()
                    },
                    {
                        dialogShowing = false
                    }).show(requireActivity().getString(R.string.process_lost))
            }
        } else {
            navController.popBackStack()
        }
    }
    override fun onDestroyView() {
        // Pending reloads are removed first, so loadContent does not run on a view that has been
        // taken down.
        reloadHandler.removeCallbacksAndMessages(null)
        if (overlayAttached) {
            getTestOutView().release()
        }
        super.onDestroyView()
    }
}
