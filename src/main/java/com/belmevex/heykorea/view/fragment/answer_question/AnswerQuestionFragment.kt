/*
 * Shows a stored lesson's questions again as swipeable pages, with a progress bar, a list for
 * jumping between pages and a settings dialog. onCreate parses the lesson record from the
 * JSON_DATA argument. onViewCreated then reads the saved contents from a local JSON file named
 * after the lesson time, builds one question fragment per content whose kind maps to a handled
 * type, and hands them to a ViewPager, keeping shownContents in the same order as the pages. An
 * answer from a page opens a result dialog, from which a report dialog can open; the text
 * submitted there is sent with the content of the page currently shown. Settings changed in the
 * dialog are written to preferences and pushed into the live pages.
 */
package com.belmevex.heykorea.view.fragment.answer_question

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.viewpager.widget.ViewPager
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.history.ObjectHistoryUnit
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.view.custom_view.question.Question1ItemView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import k5.AnswerCallback
import k5.ChoiceCallback
import k5.OnAdClosedCallback
import k5.ReportCallback
import com.belmevex.heykorea.view.fragment.question.QuestionListener
import com.belmevex.heykorea.databinding.AnswerQuestionBinding
import q5.ApiService
import r4.AnswerResultDialog
import r4.ReportDialog
import io.github.muddz.styleabletoast.StyleableToast
import r4.TestResultDialog
import base.BaseFragment
import t3.QuestionPagerAdapter
import com.google.gson.reflect.TypeToken
import t4.Question1Fragment
import t4.Question10Fragment
import t4.Question11Fragment
import t4.Question12Fragment
import t4.Question13Fragment
import t4.Question15Fragment
import t4.Question17Fragment
import t4.Question18Fragment
import t4.Question21Fragment
import t4.Question22Fragment
import t4.Question23Fragment
import t4.Question25Fragment
import t4.Question26Fragment
import t4.Question2Fragment
import t4.Question32Fragment
import com.belmevex.heykorea.model.practice.ReportResultJSONObject
import t4.Question3Fragment
import t4.Question4Fragment
import t4.Question5Fragment
import t4.Question6Fragment
import t4.Question7Fragment
import t4.Question8Fragment
import t4.Question9Fragment

/**
 * Acts as its own page-change listener, so page selection both stops audio on the neighbouring
 * pages and moves the progress bar. The listener is attached only after the pager has its adapter.
 */
class AnswerQuestionFragment : BaseFragment(), ViewPager.OnPageChangeListener {

    /**
     * Kept across onCreateView calls and reused, so the view tree and its listeners outlive a view
     * recreation. Code after onCreateView assumes it is non-null through !!.
     */
    var binding: AnswerQuestionBinding? = null

    /**
     * Null until onViewCreated builds the pages. The settings code reads it with ?. and an
     * empty-list fallback, so a settings change before that point updates no page.
     */
    var pagerAdapter: QuestionPagerAdapter? = null

    /**
     * Set on each page selection and read by reportSubmitListener to pick the content a report is
     * about. It starts at 0 because the first page raises no selection event.
     */
    var currentPosition = 0
    /**
     * Zero until the pages are built. updateProgress returns early on zero, which is what keeps
     * its division from dividing by zero.
     */
    var totalQuestions = 0
    /**
     * Jumps the pager to a chosen page; the overview dialog passes the picked row index, which
     * equals the page index because both come from shownContents in the same order.
     */
    val reportPosListener: ChoiceCallback = object : ChoiceCallback {
        override fun onChoice(pos: Int?) {
            if (pos == null) return

            // A position past the last shown content is dropped, so a stale index cannot move the
            // pager outside its pages.
            if (pos >= shownContents.size) return

            // false makes the pager jump straight to the page instead of scrolling through every
            // page in between.
            binding?.viewPager?.setCurrentItem(pos, false)
        }
    }

    /**
     * True while an answer result dialog is up. onAnswer sets it after a successful show, and the
     * dialog's settings callback clears it when the dialog reports it has closed.
     */
    var isShowingDialog = false

    /**
     * Parsed from JSON_DATA in onCreate; stays null when the argument is missing, empty or not
     * valid JSON, and the report call then falls back to default values for each field.
     */
    var historyUnit: ObjectHistoryUnit? = null
    /**
     * Copied from historyUnit and passed to every page and to the answer dialog under the ID key;
     * it stays empty when there is no history record.
     */
    var lessonId: String = ""
    /**
     * Names the local file the contents are read from, so a missing history record leaves it 0 and
     * the path becomes history_unit/0.json.
     */
    var lessonTime: Long = 0
    /**
     * Read from preferences in onCreate and passed to every page as URL_DOMAIN.
     */
    var urlDomain = ""

    /**
     * Every content parsed from the local file, including ones whose type has no page.
     */
    var lessonContents: ArrayList<LessonJSONObject.Content> = ArrayList()
    /**
     * Only the contents that got a page, added in the same step as their fragment, so index i here
     * is the content of pager page i. The report and overview code rely on this.
     */
    var shownContents: ArrayList<LessonJSONObject.Content> = ArrayList()

    /**
     * Required by the listener interface; scrolling needs no handling here.
     */
    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    /**
     * Stops the audio player of the page just before and just after the new page. With an
     * offscreen limit of 1 these are the only other pages the pager keeps alive, so leaving them
     * would let their audio keep playing. For position 3 the pages at 2 and 4 are stopped.
     * Afterwards the reported position and the progress bar follow the new page.
     */
    override fun onPageSelected(position: Int) {
        val adapter = pagerAdapter

        if (adapter != null) {
            // Get current position and item
            var prevPos = position// Selected position
            // The same list the adapter pages through, so an index in it is a pager position.
            val fragments = adapter.fragments

            // Get previous item
            prevPos -= 1 // Previous position
            // The range check covers the first page, where the previous index is -1, and the last
            // page, where the next index is past the end.
            if (prevPos in fragments.indices) {
                val prevFragment = adapter.fragments[prevPos]
                // Only these fragment types are stopped; any other type is left untouched.
                if (prevFragment is Question2Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question4Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question5Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question6Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question7Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question8Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question9Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question10Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question11Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question12Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question13Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question15Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question17Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question18Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question23Fragment) {
                    prevFragment.audioPlayer.stop()
                } else if (prevFragment is Question26Fragment) {
                    prevFragment.audioPlayer.stop()
                }
            }

            // Get next item
            prevPos += 2 // Next pos
            // prevPos was lowered by 1 above, so adding 2 gives position + 1.
            if (prevPos in fragments.indices) {
                // The same type chain as above, applied to the page after the selected one.
                adapter.fragments[prevPos].also { nextFragment ->
                    if (nextFragment is Question2Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question4Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question5Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question6Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question7Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question8Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question9Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question10Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question11Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question12Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question13Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question15Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question17Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question18Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question23Fragment) {
                        nextFragment.audioPlayer.stop()
                    } else if (nextFragment is Question26Fragment) {
                        nextFragment.audioPlayer.stop()
                    }
                }
            }
        }
        // The page shown, which a report is sent for.
        currentPosition = position
        // The position is 0-based, and updateProgress adds one so the first page already shows
        // some progress.
        updateProgress(position)
    }

    /**
     * Required by the listener interface; the scroll state is not used.
     */
    override fun onPageScrollStateChanged(state: Int) {
    }

    //region Helper method
    fun updateProgress(index: Int) {
        // Progress is the share of pages up to and including index, as a whole percent with
        // integer division. Index 2 of 8 pages gives (2 + 1) * 100 / 8 = 37; the last index always
        // gives 100.
        if (totalQuestions == 0) return

        // The animated setProgress overload exists from API 24 on; older versions set the value
        // directly without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding?.pbQuestion?.setProgress((index + 1) * 100 / totalQuestions, true)
        } else binding?.pbQuestion?.progress = (index + 1) * 100 / totalQuestions
    }

    /**
     * The flags are checked in order: isLoaded wins over isLoading, and isError only counts when
     * both are false. Loaded shows the pager, loading shows the spinner, and both of these also
     * hide the error text. With all three false nothing changes at all.
     */
    fun setLoadingState(
        isLoading: Boolean,
        isLoaded: Boolean,
        isError: Boolean
    ) {
        if (isLoaded) {
            binding!!.apply {
                viewPager.visibility = View.VISIBLE
                pbLoadingCircle.visibility = View.GONE
            }
        } else if (isLoading) {
            binding!!.apply {
                viewPager.visibility = View.GONE
                pbLoadingCircle.visibility = View.VISIBLE
            }
        } else {
            // The error state hides both the pager and the spinner so only the error text stays
            // visible.
            if (isError) {
                binding!!.apply {
                    tvError.visibility = View.VISIBLE
                    pbLoadingCircle.visibility = View.GONE
                    viewPager.visibility = View.GONE
                }
            }
            // Returning here skips the error-text hiding below, which would otherwise undo the
            // error state just set.
            return
        }

        // Reached only from the loaded or loading branches, which both clear an earlier error.
        binding!!.tvError.visibility = View.GONE
    }
    //endregion

    //region Listener
    val answerListener = object : AnswerCallback {
        // Each answer a page reports opens a result dialog that shows the word and its audio and
        // can open a report. A second answer while a dialog is showing is dropped.
        override fun onAnswer(
            isCorrect: Boolean,
            hangeul: String,
            romaja: String,
            mean: String,
            audio: String,
            isPlayAudio: Boolean
        ) {
            // The outer listeners are captured first because inside the dialog's apply block the
            // names reportListener and settingsListener resolve to the dialog's own properties,
            // not to this fragment's.
            val onReportCallback = reportListener
            // The dialog calls this when it closes, which frees the slot for the next answer
            // dialog.
            val onSettingsCallback = object : OnAdClosedCallback {
                override fun onAdClosed() {
                    isShowingDialog = false
                }
            }

            // The keys are read by the dialog; ID is the lesson id, not a question id.
            val args = Bundle().apply {
                putString("ID", lessonId)
                putBoolean("is_CORRECT", isCorrect)
                putString("HANGEUL", hangeul)
                putString("ROMAJI", romaja)
                putString("MEAN", mean)
                putString("AUDIO_URL", audio)
                putBoolean("IS_PLAY_AUDIO", isPlayAudio)
            }

            AnswerResultDialog().apply {
                arguments = args
                reportListener = onReportCallback
                settingsListener = onSettingsCallback
            }.also { dialogFragment ->
                if (!dialogFragment.isAdded && !isShowingDialog) {
                    // show throws IllegalStateException when the fragment manager can no longer
                    // commit, for example after the state was saved. The exception is dropped and
                    // the flag stays false, so a later answer can try again.
                    try {
                        dialogFragment.show(childFragmentManager, dialogFragment.tag)
                        isShowingDialog = true
                    } catch (e: IllegalStateException) {
                    }
                }
            }

        }
    }

    /**
     * Opens the report dialog. It is reached from the answer dialog and from type 32 pages through
     * onReportRequested.
     */
    val reportListener = object : OnAdClosedCallback {
        override fun onAdClosed() {
            // Returns when the fragment is detached, since requireActivity would throw then.
            if (!isAdded) return

            // isReporting keeps a second ReportDialog from opening while one is already showing.
            // It is cleared only through reportClosedListener, which is handed to the dialog.
            if (!isReporting && activity != null) {
                isReporting = true
                // The dialog gets the submit listener, which sends the report, and the closed
                // listener, which clears isReporting.
                ReportDialog(requireActivity(), reportSubmitListener, reportClosedListener).show()
            }
        }
    }

    /**
     * Handed to the settings dialog opened from btnMore. Only onQuestionStateChanged does work;
     * the other callbacks are empty because this listener is used for settings alone.
     */
    @SuppressLint("NotifyDataSetChanged")
    val settingsListener =
        object : QuestionListener {
            override fun onQuestionFinished(wasCorrect: Boolean) {
            }

            // Compares each value from the settings dialog with the stored preference, writes only
            // what changed and updates the pages affected. Hangeul and romaja changes refresh page
            // text, the meaning flag toggles one view per page, the text size rebuilds the pager
            // pages, and tries are pushed into the pages that count them.
            override fun onQuestionStateChanged(
                isHangeul: Boolean,
                isRomaja: Boolean,
                isMeaning: Boolean,
                isShuffle: Boolean,
                textSize: Int,
                tries: Int,
                audioPlays: Int
            ) {
                // needsRefresh collects whether either the show-Hangeul setting or the show-romaja
                // setting really changed, so the costly refresh of every page runs at most once,
                // and not at all for a no-op save.
                var needsRefresh = false
                if (preferenceHelper().isHangeulEnabled != isHangeul) {
                    preferenceHelper().isHangeulEnabled = isHangeul
                    needsRefresh = true
                }
                if (preferenceHelper().isRomajaEnabled != isRomaja) {
                    preferenceHelper().isRomajaEnabled = isRomaja
                    needsRefresh = true
                }

                if (needsRefresh) {
                    // The when has no branch for some fragment types, such as 7, 15, 23 and 32;
                    // those pages keep their old text until they are rebuilt.
                    for (page in pagerAdapter?.fragments ?: emptyList()) {
                        when (page) {
                            is Question1Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.apply {
                                        (tc1 as Question1ItemView).refresh()
                                        (tcQuestion as Question1ItemView).refresh()
                                        (tc2 as Question1ItemView).refresh()
                                        (tc3 as Question1ItemView).refresh()
                                    }
                                }
                            }

                            is Question2Fragment -> {
                                // Types 2 to 4 only notify their inner adapter, which rebinds the
                                // items with the new preference.
                                page.pagerAdapter?.notifyDataSetChanged()
                            }

                            is Question3Fragment -> {
                                page.pagerAdapter?.notifyDataSetChanged()
                            }

                            is Question4Fragment -> {
                                page.pagerAdapter?.notifyDataSetChanged()
                            }

                            is Question5Fragment -> {
                                // The question text is set again from the page's content, with
                                // null fields passed as empty strings, before the inner adapter is
                                // notified.
                                if (page.isSafe()) {
                                    page.content?.run {
                                        page.setQuestionText(
                                            textQuestion ?: "",
                                            romajaQuestion ?: ""
                                        )
                                    }
                                    page.pagerAdapter?.notifyDataSetChanged()
                                }
                            }

                            is Question6Fragment -> {
                                if (page.isSafe()) {
                                    page.content?.run {
                                        page.setQuestionText(
                                            textQuestion ?: "",
                                            romajaQuestion ?: ""
                                        )
                                    }
                                    page.pagerAdapter?.notifyDataSetChanged()
                                }
                            }

                            is Question8Fragment -> {
                                if (page.isSafe()) {
                                    page.content?.run {
                                        page.setQuestionText(
                                            textQuestion ?: "",
                                            romajaQuestion ?: ""
                                        )
                                    }
                                    page.pagerAdapter?.notifyDataSetChanged()
                                }
                            }

                            is Question9Fragment -> {
                                // After refreshing the question and answer items, a global layout
                                // listener is added to the flow layout so the page's
                                // onFlowLayoutChanged runs once the refreshed items have been laid
                                // out and their sizes are known.
                                if (page.isSafe()) {
                                    page.binding?.apply {
                                        if (page.questionItems.isNotEmpty()) {
                                            for (item in page.questionItems) item.refresh()
                                        }
                                        if (page.answerItems.isNotEmpty()) {
                                            for (item in page.answerItems) item.refresh()
                                        }
                                        flowLayout.viewTreeObserver.addOnGlobalLayoutListener(
                                            { page.onFlowLayoutChanged() }
                                        )
                                    }
                                }
                            }

                            is Question10Fragment -> {
                                // Same refresh as type 9, but the flow layout is reached through
                                // the binding with ?. instead of inside apply.
                                if (page.isSafe()) {
                                    if (page.questionItems.isNotEmpty()) {
                                        for (item in page.questionItems) item.refresh()
                                    }
                                    if (page.answerItems.isNotEmpty()) {
                                        for (item in page.answerItems) item.refresh()
                                    }
                                    page.binding?.flowLayout?.viewTreeObserver?.addOnGlobalLayoutListener(
                                        { page.onFlowLayoutChanged() }
                                    )
                                }
                            }

                            is Question11Fragment -> {
                                // Types 11, 12 and 26 combine both steps: the question text is set
                                // again from the content, then the items are refreshed and the
                                // layout listener is added.
                                if (page.isSafe()) {
                                    page.binding?.apply {
                                        page.content?.run {
                                            page.setQuestionText(
                                                textQuestion ?: "",
                                                romajaQuestion ?: ""
                                            )
                                        }

                                        if (page.questionItems.isNotEmpty()) {
                                            for (item in page.questionItems) item.refresh()
                                        }

                                        if (page.answerItems.isNotEmpty()) {
                                            for (item in page.answerItems) item.refresh()
                                        }

                                        flowLayout.viewTreeObserver.addOnGlobalLayoutListener(
                                            { page.onFlowLayoutChanged() }
                                        )
                                    }
                                }
                            }

                            is Question12Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.apply {
                                        page.content?.run {
                                            page.setQuestionText(
                                                textQuestion ?: "",
                                                romajaQuestion ?: ""
                                            )
                                        }

                                        if (page.questionItems.isNotEmpty()) {
                                            for (item in page.questionItems) item.refresh()
                                        }
                                        if (page.answerItems.isNotEmpty()) {
                                            for (item in page.answerItems) item.refresh()
                                        }
                                        flowLayout.viewTreeObserver.addOnGlobalLayoutListener(
                                            { page.onFlowLayoutChanged() }
                                        )
                                    }
                                }
                            }

                            is Question13Fragment -> {
                                // Only the question text changes for type 13; its item views are
                                // not touched.
                                if (page.isSafe()) {
                                    page.content?.run {
                                        page.setQuestionText(
                                            textQuestion ?: "",
                                            romajaQuestion ?: ""
                                        )
                                    }
                                }
                            }

                            is Question17Fragment -> {
                                // Type 17 also passes the meaning text to setQuestionText, so all
                                // three lines are redrawn.
                                if (page.isSafe()) {
                                    if (page.content != null) {
                                        page.content?.run {
                                            page.setQuestionText(
                                                textQuestion ?: "",
                                                romajaQuestion ?: "",
                                                meanQuestion ?: ""
                                            )
                                        }
                                    }
                                }
                            }

                            is Question18Fragment -> {
                                // Type 18 redraws its answers from the page's own stored answer
                                // fields instead of its content.
                                if (page.isSafe()) {
                                    page.setAnswerText(
                                        page.hangeul_Answers,
                                        page.romaja_Answers,
                                        page.mean_Answers
                                    )
                                }
                            }

                            is Question21Fragment -> {
                                // Type 21 rebuilds its question text from fields it already holds,
                                // then refreshes its question and option items; no layout listener
                                // is added for it.
                                if (page.isSafe()) {
                                    page.setQuestionText(page.questionText, page.romajaText)
                                    if (page.questionItems.isNotEmpty()) {
                                        for (item in page.questionItems) item.refresh()
                                    }
                                    if (page.optionItems.isNotEmpty()) {
                                        for (item in page.optionItems) item.refresh()
                                    }
                                }
                            }

                            is Question22Fragment -> {
                                // Type 22 refreshes three item lists and does no re-layout.
                                if (page.isSafe()) {
                                    if (page.questionItems.isNotEmpty()) {
                                        for (item in page.questionItems) item.refresh()
                                    }
                                    if (page.answerItems.isNotEmpty()) {
                                        for (item in page.answerItems) item.refresh()
                                    }
                                    if (page.optionItems.isNotEmpty()) {
                                        for (item in page.optionItems) item.refresh()
                                    }
                                }
                            }

                            is Question25Fragment -> {
                                // Type 25 only requests a new flow-layout pass; its items are not
                                // refreshed here.
                                if (page.isSafe()) {
                                    page.binding?.apply {
                                        flowLayout.viewTreeObserver.addOnGlobalLayoutListener(
                                            { page.onFlowLayoutChanged() }
                                        )
                                    }
                                }
                            }

                            is Question26Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.apply {
                                        page.content?.run {
                                            page.setQuestionText(
                                                textQuestion ?: "",
                                                romajaQuestion ?: ""
                                            )
                                        }

                                        if (page.questionItems.isNotEmpty()) {
                                            for (item in page.questionItems) item.refresh()
                                        }
                                        if (page.answerItems.isNotEmpty()) {
                                            for (item in page.answerItems) item.refresh()
                                        }
                                        flowLayout.viewTreeObserver.addOnGlobalLayoutListener(
                                            { page.onFlowLayoutChanged() }
                                        )
                                    }
                                }
                            }

                            else -> {}
                        }
                    }
                }

                // The preference is written before the loop because each page reads isMeaningEnabled
                // back through its own preferenceHelper() to decide visibility. Reversing the two
                // steps would apply the old value.
                if (preferenceHelper().isMeaningEnabled != isMeaning) {
                    preferenceHelper().isMeaningEnabled = isMeaning
                    // Each branch sets one view to visible or gone from the stored flag; pages of
                    // other types keep their current visibility.
                    for (page in pagerAdapter?.fragments ?: emptyList()) {
                        when (page) {
                            is Question5Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question6Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question9Fragment -> {
                                // For types 9 and 15 the meaning lives in tvQuestion, so that view
                                // is toggled instead of btnQuestionMorph.
                                if (page.isSafe()) {
                                    page.binding?.tvQuestion?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question10Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question11Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question12Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question13Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question15Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.tvQuestion?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question18Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question21Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question22Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question23Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question25Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question26Fragment -> {
                                if (page.isSafe()) {
                                    page.binding?.btnQuestionMorph?.visibility =
                                        if (page.preferenceHelper().isMeaningEnabled) {
                                            View.VISIBLE
                                        } else {
                                            View.GONE
                                        }
                                }
                            }

                            is Question32Fragment -> {
                                // Type 32 shows the meaning in tvExplain and is updated without
                                // the isSafe check the other branches use.
                                page.binding?.tvExplain?.visibility =
                                    if (page.preferenceHelper().isMeaningEnabled) {
                                        View.VISIBLE
                                    } else {
                                        View.GONE
                                    }
                            }

                            else -> {}
                        }
                    }
                }

                // Only the preference is stored; no page is reshuffled here.
                if (preferenceHelper().isShuffle != isShuffle) {
                    preferenceHelper().isShuffle = isShuffle
                }

                // The stored text size is kept 2 lower than the value the settings screen
                // sends. A stored 1 compares equal to an incoming 3, and an incoming 4 is saved as
                // 2. Both sides of this offset have to change together.
                if (preferenceHelper().textSizeStep + 2 != textSize) {
                    preferenceHelper().textSizeStep = textSize - 2
                    // Notifying the pager adapter is the only step taken for a text size change.
                    pagerAdapter?.notifyDataSetChanged()
                }

                // Only pages that keep a try count are updated, each with the value just stored.
                if (preferenceHelper().questionTries != tries) {
                    preferenceHelper().questionTries = tries

                    for (page in pagerAdapter?.fragments ?: emptyList()) {
                        when (page) {
                            is Question2Fragment -> {
                                if (page.isSafe()) {
                                    page.updateTries(page.preferenceHelper().questionTries)
                                }
                            }

                            is Question7Fragment -> {
                                if (page.isSafe()) {
                                    page.updateTries(page.preferenceHelper().questionTries)
                                }
                            }

                            is Question9Fragment -> {
                                if (page.isSafe()) {
                                    page.updateTries(page.preferenceHelper().questionTries)
                                }
                            }

                            is Question17Fragment -> {
                                if (page.isSafe()) {
                                    page.updateTries(page.preferenceHelper().questionTries)
                                }
                            }

                            is Question18Fragment -> {
                                if (page.isSafe()) {
                                    page.updateTries(page.preferenceHelper().questionTries)
                                }
                            }

                            is Question23Fragment -> {
                                if (page.isSafe()) {
                                    page.updateTries(page.preferenceHelper().questionTries)
                                }
                            }

                            else -> {}
                        }
                    }
                }

                // Written on every call, changed or not, since nothing else depends on detecting a
                // change here.
                preferenceHelper().audioPlays = audioPlays
            }

            // Reports go through the answer dialog and reportListener, so this callback is left
            // empty.
            override fun onReportRequested() {
            }

            // Answers arrive through answerListener instead, so nothing is done here.
            override fun onAnswerSubmitted(
                isCorrect: Boolean,
                hangeul: String,
                romaja: String,
                mean: String,
                audioUrl: String,
                canPlayAudio: Boolean,
                yourAnswer: String
            ) {
            }

            // Skips are not tracked on this screen.
            override fun onSkipped(wasCorrect: Boolean) {
            }

            // No timer is run on this screen.
            override fun onTimeUp() {
            }
        }

    /**
     * Sends the text from the report dialog for the content on the current page and shows a toast
     * with the result.
     */
    val reportSubmitListener = object : ReportCallback {
        override fun onSubmit(message: String?) {
            // An empty message or a page index outside shownContents sends nothing and shows no
            // toast.
            if (message.isNullOrEmpty() ||
                currentPosition >= shownContents.size ||
                currentPosition < 0
            ) return

            // A missing history record is sent as an empty key and lesson id, unit 0 and lesson
            // version -1; a missing question id is sent as 0.
            shownContents[currentPosition].also { content ->
                ApiService().sendReport(
                    historyUnit?.keyID ?: "", historyUnit?.idLesson ?: "",
                    historyUnit?.unitID ?: 0, content.questionId ?: 0,
                    preferenceHelper().language, message,
                    historyUnit?.versionLesson ?: -1,
                    "1.5.9", "Android",
                    preferenceHelper().userId
                ) {
                    // The response can arrive after the fragment was detached, when requireContext
                    // and getString would throw, so the toast is skipped then.
                    if (isAdded) {
                        // Success needs a non-null report object with a status code of exactly
                        // 200; a null response or any other code counts as failure.
                        val isSucceed =
                            (it as ReportResultJSONObject?)?.report != null && it.report!!.statusCode != null && it.report!!.statusCode == 200
                        val toast = if (isSucceed) {
                            StyleableToast.makeText(
                                requireContext(),
                                getString(R.string.thank_report),
                                Toast.LENGTH_SHORT,
                                R.style.toast_thanks
                            )
                        } else {
                            // On failure the network state chooses the message: a connected or
                            // connecting network shows the general error toast, no active network
                            // shows the no-internet toast.
                            val connectivityManager =
                                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                            val activeNetworkInfo = connectivityManager.activeNetworkInfo
                            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting) {
                                StyleableToast.makeText(
                                    requireContext(),
                                    getString(R.string.something_wrong),
                                    Toast.LENGTH_SHORT,
                                    R.style.toast_error
                                )
                            } else {
                                StyleableToast.makeText(
                                    requireContext(),
                                    getString(R.string.no_internet),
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
    }

    /**
     * Guards against a second report dialog; set in reportListener and cleared by
     * reportClosedListener.
     */
    var isReporting = false
    /**
     * Passed to every ReportDialog and called when it closes, so the next report can open a dialog
     * again.
     */
    val reportClosedListener = object : OnAdClosedCallback {
        override fun onAdClosed() {
            isReporting = false
        }
    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reads the history record from the arguments before any view exists, so lessonTime and
        // lessonId are set when onViewCreated needs them.
        super.onCreate(savedInstanceState)

        arguments?.apply {
            // A missing key yields the empty default, which skips parsing and leaves historyUnit
            // null.
            val jsonData = getString("JSON_DATA", "")
            // Invalid JSON is caught and stored as null instead of crashing the screen.
            if (jsonData.isNotEmpty()) historyUnit = try {
                Gson().fromJson(jsonData, ObjectHistoryUnit::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }

            // Runs only when a record was parsed, so without one the fields keep their empty
            // defaults.
            historyUnit?.run {
                lessonTime = this.time
                lessonId = this.idLesson
                urlDomain = preferenceHelper().urlDomain
            }
        }
    }

    /**
     * Reuses the binding from an earlier creation so the built pages survive.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A reused root can still be attached to its old container; it is removed first because
        // adding a view that has a parent throws IllegalStateException.
        if (binding == null) {
            binding = AnswerQuestionBinding.inflate(inflater, container, false)
        } else (binding!!.root.parent as? ViewGroup)?.removeView(binding!!.root)

        return binding!!.root
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Everything below runs once per fragment instance; isInitialized is set first, so a
        // recreated view reuses the same binding, listeners and pager.
        if (!this.isInitialized) {
            isInitialized = true

            //region Navigation
            navController = Navigation.findNavController(view)
            //endregion

            //region Action
            if (preferenceHelper().statusBarHeight > 0) binding?.btnMore?.run {
                (this.layoutParams as RelativeLayout.LayoutParams).setMargins(
                    0,
                    preferenceHelper().statusBarHeight,
                    0,
                    0
                )
            }

            // The click handlers are set once on the reused binding.
            binding?.apply {
                // Opens a list of every page with a ✓ or ✗ and its question text.
                btnOverView.setOnClickListener {
                    // Every page with whether its answer was right; a pick jumps to that page.
                    val items = shownContents.mapIndexed { i, content ->
                        getString(R.string.answer_overview_item, i + 1, if (content.statusCorrect == 1) "✓" else "✗", content.textQuestion ?: "")
                    }.toTypedArray()
                    // The picked row index is passed to reportPosListener, which moves the pager
                    // to the same index.
                    AlertDialog.Builder(requireContext()).setTitle(R.string.answer_overview)
                        .setItems(items) { _, which -> reportPosListener.onChoice(which) }.show()
                }

                // The stored text size gets 2 added back, matching the offset the settings
                // listener takes off when saving.
                btnMore.setOnClickListener {
                    preferenceHelper().run {
                        TestResultDialog.newInstance(
                            isHangeulEnabled, isRomajaEnabled, isMeaningEnabled, isShuffle, textSizeStep + 2, questionTries, audioPlays,
                            settingsListener
                        ) {}.show(childFragmentManager, "settings")
                    }
                }

                // Leaves the screen by popping the navigation back stack.
                btnQuit.setOnClickListener { navController.popBackStack() }

                // The return inside this inline block leaves onViewCreated itself, so a detached
                // fragment also skips loading the questions.
                context?.also {
                    if (!isAdded) return
                    // The dot colour depends on night mode: colorGray_2 at night, colorGray
                    // otherwise.
                    val dotColor: Int? = ContextCompat.getColor(
                        requireContext(),
                        if (preferenceHelper().isNightMode) R.color.colorGray_2
                        else R.color.colorGray
                    )

                    val radius: Float? = 0f
                    // The same oval drawable object is set as the background of both dots.
                    val drawable = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL

                        if (dotColor != null) {
                            setColor(dotColor)
                        }

                        if (radius != null) {
                            cornerRadius = radius
                        }
                    }

                    viewDotLeft.background = drawable
                    viewDotRight.background = drawable

                    // The progress bar drawable switches on the same night-mode flag as the dots.
                    pbQuestion.progressDrawable = ContextCompat.getDrawable(
                        requireContext(), if (preferenceHelper().isNightMode)
                            R.drawable.curved_progress_bar_accent
                        else R.drawable.curved_progress_bar_primary
                    )
                }
            }
            //endregion

            //region Questions
            if (isAdded) {
                // The file is keyed by lessonTime; a lesson time of 1700 reads
                // history_unit/1700.json.
                val jsonPath = "history_unit/$lessonTime.json"
                val lessonData = globalHelper().readLocalJson(requireActivity(), jsonPath)

                // The spinner shows while the contents are parsed and the pages built.
                if (lessonData.isNotEmpty()) {
                    setLoadingState(
                        isLoading = true,
                        isLoaded = false,
                        isError = false
                    )

                    // A TypeToken keeps the ArrayList element type that would otherwise be lost to
                    // erasure, so Gson builds Content objects instead of plain maps.
                    val listType = object : TypeToken<ArrayList<LessonJSONObject.Content>>() {}.type
                    try {
                        lessonContents = Gson().fromJson(lessonData, listType)
                    } catch (e: JsonSyntaxException) {
                        // A parse error leaves the screen in the error state and returns before
                        // any pager is built.
                        setLoadingState(isLoading = false, isLoaded = false, isError = true)
                        return
                    }
                } else {
                    // Empty data sets the error state but continues; lessonContents stays empty,
                    // so the pager gets no pages and totalQuestions stays 0.
                    setLoadingState(
                        isLoading = false,
                        isLoaded = false,
                        isError = true
                    )
                }

                // Starts at -1 so the first built page gets index 0.
                var pageIndex = -1

                val questionFragments: ArrayList<Fragment> = ArrayList()
                // Contents are handled in file order, so pager order matches the stored order.
                for (content in lessonContents) {
                    // The kind description is mapped to a number; 0 skips the content before any
                    // branch, so it uses no page index.
                    val type = globalHelper().getKindQuestion(content.kindDesc)
                    if (type == 0) continue
                    // Each branch builds one question fragment with its page index, the lesson id,
                    // the URL domain and its content.
                    val fragment: BaseFragment? = when (type) {
                        1 -> {
                            Question1Fragment().apply {
                                // pageIndex starts at -1 and rises only when a fragment is actually
                                // built, so POS_IN_LIST always equals the page index in the pager.
                                // For example, contents whose types map to [1, 0, 4, 99, 2] give
                                // three pages: type 1 at 0, type 4 at 1 and type 2 at 2. Types 0
                                // and 99 use up no number.
                                pageIndex += 1
                                // POS_IN_LIST, ID and URL_DOMAIN are the arguments every page
                                // receives.
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                // Every page reports answers to the same answerListener, so a
                                // single result dialog serves all pages.
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        // Each branch from here to type 26 repeats the type 1 setup; only the
                        // fragment class differs.
                        2 -> {
                            Question2Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        3 -> {
                            Question3Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        4 -> {
                            Question4Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        5 -> {
                            Question5Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        6 -> {
                            Question6Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        7 -> {
                            Question7Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        8 -> {
                            Question8Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        9 -> {
                            Question9Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        10 -> {
                            Question10Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        11 -> {
                            Question11Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        12 -> {
                            Question12Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        13 -> {
                            Question13Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        // There is no branch for 14 or 16; those numbers, like any other unmatched
                        // type, reach the else branch.
                        15 -> {
                            Question15Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        17 -> {
                            Question17Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        18 -> {
                            Question18Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        21 -> {
                            Question21Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        22 -> {
                            Question22Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        23 -> {
                            Question23Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        25 -> {
                            Question25Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        26 -> {
                            Question26Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                answerCallback = answerListener
                                this.content = content
                            }
                        }

                        32 -> {
                            // Type 32 pages take a QuestionListener instead of an answer callback.
                            // Only onReportRequested does work, forwarding to reportListener so
                            // these pages open the same report dialog.
                            val q32Listener = object : QuestionListener {
                                override fun onQuestionStateChanged(
                                    isHangeul: Boolean, isRomaja: Boolean, isMeaning: Boolean, isShuffle: Boolean,
                                    textSize: Int, tries: Int, audioPlays: Int
                                ) {
                                }

                                override fun onAnswerSubmitted(
                                    isCorrect: Boolean, hangeul: String, romaja: String, mean: String, audioUrl: String,
                                    canPlayAudio: Boolean, yourAnswer: String
                                ) {
                                }

                                override fun onQuestionFinished(wasCorrect: Boolean) {}

                                override fun onSkipped(wasCorrect: Boolean) {}

                                override fun onReportRequested() = reportListener.onAdClosed()

                                override fun onTimeUp() {}
                            }
                            // The index is raised only here, after the listener is built, keeping
                            // it equal to this page's pager position.
                            Question32Fragment().apply {
                                pageIndex += 1
                                arguments = Bundle().apply {
                                    putInt("POS_IN_LIST", pageIndex)
                                    putString("ID", lessonId)
                                    putString(
                                        "URL_DOMAIN",
                                        urlDomain
                                    )
                                }
                                questionListener = q32Listener
                                this.content = content
                            }
                        }

                        else -> {
                            // An unmatched type is logged with its question id and yields no page.
                            Log.d("check_his", "getTypeQuestion else = ${type}_${content.questionId}")
                            null
                        }
                    }

                    // The fragment and its content are added in the same step, which is what keeps
                    // shownContents at the same index as the pager pages.
                    if (fragment != null) {
                        questionFragments.add(fragment)
                        shownContents.add(content)
                    }
                }

                // The page count, not the content count, drives the progress percentage.
                totalQuestions = questionFragments.size

                // The adapter uses childFragmentManager, so the pages are children of this
                // fragment and share its lifecycle.
                pagerAdapter = QuestionPagerAdapter(
                    childFragmentManager,
                    questionFragments
                )
                // Paging is turned on, and the adapter is set before the page listener is added.
                binding!!.viewPager.apply {
                    setPagingEnabled(true)
                    adapter = pagerAdapter
                    // One page is kept on each side of the shown page; those two are the ones
                    // onPageSelected stops audio on.
                    offscreenPageLimit = 1
                }

                // Called on the main thread, runOnUiThread runs the block at once instead of
                // posting it.
                requireActivity().runOnUiThread {
                    // The pages are in: the pager shows (unless the answers could not be read) and
                    // follows page changes from here on.
                    if (lessonData.isNotEmpty()) setLoadingState(isLoading = false, isLoaded = true, isError = false)
                    binding?.viewPager?.addOnPageChangeListener(this)
                    // No selection event fires for the first page, so its progress is set here:
                    // with 4 pages it is 1 * 100 / 4 = 25.
                    updateProgress(0)
                }
            }
            //endregion
        }
    }

}
