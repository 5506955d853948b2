/*
 * Shows one lesson's screen. onCreate reads the lesson from the "JSON" argument. onViewCreated
 * then does one of three things. It shows a LessonView when the lesson's files are missing,
 * outdated or flagged with an error. It shows a UnitListView built from the lesson stored in
 * LessonDB. For type "pronunciation" it goes straight to the question screen. Word and grammar
 * theory are fetched one after the other and cached in ResultDB under lessonId + "word" and
 * lessonId + "grammar", and the hasWordData and hasGrammarData flags stop repeat requests. Unit
 * taps navigate directly for premium users; other users' taps post an AdsIntervalEvent, and the
 * navigation happens when a GO_TO event reaches onIntervalAdsEvent.
 */
package com.belmevex.heykorea.view.fragment.unit

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteException
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.navigation.Navigation
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.FragmentUnitBinding
import com.belmevex.heykorea.model.history.ObjectHistoryUnit
import com.belmevex.heykorea.model.lesson.LessonListJSONObject
import com.belmevex.heykorea.model.theory.TheoryGrammarLessonObject
import com.belmevex.heykorea.model.theory.TheoryWordLessonObject
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.model.unit.UnitObject
import com.belmevex.heykorea.viewmodel.database.LessonDB
import com.belmevex.heykorea.viewmodel.database.theoryDB.ResultDB
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import customview.LessonView
import customview.UnitListView
import theory.TheoryDBItem
import org.greenrobot.eventbus.EventBus
import listener.AnswerListener
import k5.OnAdClosedCallback
import listener.ResponseCallback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import m5.ContactActionListener
import navlistener.UnitNavigationListener
import q5.ApiService
import r4.AdsDialogFragment
import event.AdsIntervalEvent
import event.IntervalAdsType
import event.LessonEvent
import event.LessonEventType
import base.BaseFragment
import java.io.File

class UnitFragment : BaseFragment() {
    /**
     * Null or empty when the "JSON" argument was missing or could not be parsed, which sends
     * onViewCreated down the LessonView path. Otherwise it prefixes the ResultDB keys, the "HeyK_"
     * folder and the LessonDB entry name.
     */
    private var lessonId: String? = null
    /**
     * Key for the stored unit position and unit count in preferenceHelper. getUnitList and the
     * navigation code compare it with one fixed value to choose an introduction row and screen
     * instead of the theory row and screen.
     */
    private var keyId = ""
    private var lessonName = ""
    private var type: String? = ""
    /**
     * Set only when both _url_ and link_data are non-empty; it is their plain concatenation,
     * otherwise it stays null. It is handed to LessonView.
     */
    private var urlData: String? = null
    private var iconUrl: String? = null
    /**
     * Compared with preferenceHelper.getLessonVersion; a larger value here marks the downloaded
     * files as outdated and triggers a re-download when online.
     */
    private var version = 0
    private var tagFree = 0
    /**
     * Set to true only after a response or cache entry parses to a usable object. If either flag
     * is true, fetchLessonData returns without issuing any request.
     */
    private var hasWordData = false
    private var hasGrammarData = false
    private var wordLesson: TheoryWordLessonObject? = null
    private var grammarLesson: TheoryGrammarLessonObject? = null
    /**
     * Each flag records whether its view is currently a child of binding.container, so the show
     * methods add a view only once and onRefresh and onDestroyView know whether the LessonView is
     * attached.
     */
    private var isLessonViewAdded = false
    private var isUnitViewAdded = false
    private var bottomSheet: AdsDialogFragment? = null

    /**
     * Kept after the view is destroyed, so onCreateView reuses the same layout, and the views
     * added to its container, instead of inflating again.
     */
    private var binding: FragmentUnitBinding? = null
    /**
     * -1 means no preview position. A SET_POS_PREV_HISTORY lesson event sets it, and onResume
     * passes it to the unit list when the value is not -1.
     */
    private var posPreviewHis = -1

    /**
     * Receives a unit's history JSON from UnitListView and opens the answer screen with it under
     * "JSON_DATA". Null or empty JSON is ignored. The destination check stops a second navigation
     * once the screen has already moved on, because the action is defined only from unit_fragment.
     */
    private val answerListener =
        AnswerListener { historyJson ->
            if (historyJson.isNullOrEmpty()) return@AnswerListener

            navController.currentDestination?.let { destination ->
                if (destination.id == R.id.unit_fragment) {
                    navController.navigate(
                        R.id.action_unit_fragment_to_answerQuestionFragment,
                        bundleOf("JSON_DATA" to historyJson)
                    )
                }
            }
        }

    /**
     * Shared by LessonView and UnitListView, so back, refresh, the bottom sheet and unit taps
     * behave the same whichever view is showing.
     */
    private val navListener =
        object : UnitNavigationListener {
            override fun onBack() {
                navController.popBackStack()
            }

            // Detaches the LessonView if it was attached. Other lesson types then get the unit
            // list. A pronunciation lesson opens the question screen with POS_UNIT 0 and
            // TOTAL_UNIT 1, and IS_PASS is true once the stored position reaches the stored count,
            // e.g. position 4 and count 4 gives true.
            override fun onRefresh() {
                if (isLessonViewAdded) {
                    isLessonViewAdded = false
                    binding?.container?.removeView(lessonView)
                }

                if (type != "pronunciation") {
                    showUnitView()
                } else {
                    navController.currentDestination?.let { destination ->
                        if (destination.id == R.id.unit_fragment) {
                            val currentUnit = preferenceHelper.getUnitPosition(keyId)
                            val totalUnit = preferenceHelper.getUnitCount(keyId)
                            navController.navigate(
                                R.id.start_question_screen,
                                Bundle().apply {
                                    putString("ID", lessonId)
                                    putInt("POS_UNIT", 0)
                                    putString("NAME", lessonName)
                                    putString("KEY_ID", keyId)
                                    putBoolean("IS_PASS", currentUnit >= totalUnit)
                                    putInt("TOTAL_UNIT", 1)
                                    putString("TYPE", type)
                                }
                            )

                        }
                    }
                }
            }

            // Builds a new AdsDialogFragment wired to bottomSheetListener and shows it on the
            // child fragment manager. The field keeps it so the download prompt can dismiss it
            // later.
            override fun onShowBottomSheet() {
                bottomSheet = AdsDialogFragment.newInstance(bottomSheetListener)
                if (!bottomSheet!!.isAdded) {
                    bottomSheet!!.show(childFragmentManager, bottomSheet!!.tag)
                }
            }

            // posUnit -1 is the first row that getUnitList adds (theory, or introduction for the
            // fixed key). Any value from 0 up is a real unit index.
            override fun onUnitClick(
                type: String?,
                posUnit: Int,
                currentUnit: Int,
                totalUnit: Int,
                url: String?,
                nameUnit: String?
            ) {
                if (lessonId.isNullOrEmpty()) return
                // Without premium the tap only posts SHOW_ADS. onIntervalAdsEvent performs
                // the same navigation when a GO_TO event carries these values back.
                if (!preferenceHelper.isPremium) {
                    EventBus.getDefault().post(
                        AdsIntervalEvent(
                            IntervalAdsType.SHOW_ADS,
                            type,
                            posUnit,
                            currentUnit,
                            totalUnit,
                            url,
                            nameUnit
                        )
                    )
                } else {
                    // The first row opens the theory screen with this lesson's id and key. For the
                    // fixed keyId it opens the introduction screen with no arguments. Both
                    // branches act only while this fragment is the current destination.
                    if (posUnit == -1) {
                        if (navController.currentDestination?.id == R.id.unit_fragment && (keyId != "0edeebc98104e389640b6ecba87204b1")) {
                            navController.navigate(
                                R.id.start_theory_screen,
                                Bundle().apply {
                                    putString("ID", lessonId)
                                    putInt("POS_UNIT", posUnit)
                                    putString("KEY_ID", keyId)
                                }
                            )
                        } else if (navController.currentDestination?.id == R.id.unit_fragment && keyId == "0edeebc98104e389640b6ecba87204b1") {
                            navController.navigate(R.id.start_introduce_screen, null)
                        }
                    } else {
                        if (navController.currentDestination?.id == R.id.unit_fragment) {
                            navController.navigate(
                                R.id.start_question_screen,
                                Bundle().apply {
                                    putString("ID", lessonId)
                                    putInt("POS_UNIT", posUnit)
                                    putString("NAME", lessonName)
                                    putString("KEY_ID", keyId)
                                    // IS_PASS is true for every unit except the one at the stored
                                    // position. For example, with currentUnit 2, tapping unit 0 or
                                    // 1 gives true and tapping unit 2 gives false.
                                    putBoolean("IS_PASS", posUnit != currentUnit)
                                    putInt("TOTAL_UNIT", totalUnit)
                                    putString("TYPE", type)
                                    putString("NAME_UNIT", nameUnit)
                                }
                            )
                        }
                    }
                }
            }
        }

    /**
     * Created on first access, which needs an attached context, so it must not be touched before
     * onAttach. It lives as long as the fragment and survives view recreation along with binding.
     */
    private val lessonView: LessonView by lazy {
        LessonView(requireContext(), navListener)
    }

    /**
     * Lazy for the same reason as lessonView; it receives both listeners, so its unit taps go
     * through navListener and its history taps through answerListener.
     */
    private val unitView by lazy {
        UnitListView(
            requireContext(),
            navListener, answerListener
        )
    }

    /**
     * Handed to every AdsDialogFragment this fragment creates. Only the support-email action
     * starts anything here; every other callback has an empty body.
     */
    private val bottomSheetListener = object : ContactActionListener {
        override fun onSupportEmailClick() {
            // SENDTO with a mailto URI limits the chooser to apps that handle email.
            val intent = Intent("android.intent.action.SENDTO")
            intent.data = Uri.parse("mailto:support@mail.example")
            intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.support_heykorea))
            // Prefills the body with empty name and email lines for the user to complete, followed
            // by an app version line and a separator.
            val header = getString(R.string.your_name) + ": \n" + getString(R.string.email) + ": \n\n"
            intent.putExtra("android.intent.extra.TEXT", header + "Android App version: 1.5.9 \n ======================")
            // The chooser is started directly; if no activity can handle it, the
            // ActivityNotFoundException is only printed and nothing else happens.
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.send_email_using)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

        override fun onReviewClick() {

        }

        override fun onExamClick(json: String) {

        }

        override fun onVocabGrammarClick(count: Int) {

        }

        override fun onFinishOnline() {

        }

        override fun onTrophyClick() {

        }

        override fun onTipsClick() {

        }

        override fun onLoginClick(trained: Boolean) {

        }

        override fun onNotebookClick(position: Int) {

        }

        override fun onTabSelect(koreanText: String?, vietnameseTrans: String?) {

        }

        override fun onBannerAction(keyId: String?, lessonId: String?, msg: String?) {

        }

        override fun onTestOutClick(jsonId: String?, flag: Boolean) {

        }

        override fun onHistoryClick() {

        }

        override fun onUnitClick(msg: String?) {

        }

        override fun onReviewRouteClick() {

        }

        override fun onDownloadManagerClick() {

        }

        override fun onEditProfileClick() {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every lesson field keeps its default, so lessonId stays null and
        // onViewCreated shows the LessonView.
        if (arguments == null) return

        requireArguments().let { args ->
            val lessonJson = args.getString("JSON", "")
            // An empty string or malformed JSON both give a null lesson, and the fields then stay
            // at their defaults instead of the fragment failing.
            val lesson = if (lessonJson.isEmpty()) null else try {
                Gson().fromJson(
                    lessonJson,
                    LessonListJSONObject.LessonObject::class.java
                )
            } catch (e: JsonSyntaxException) {
                null
            }
            lesson?.let {
                lessonId = it.id
                // Missing key, name, tag_free and version fall back to "" or 0, so later string
                // concatenation and version comparisons never see null.
                keyId = it.key_id ?: ""
                lessonName = it.lesson_name ?: ""
                if (!it._url_.isNullOrEmpty() && !it.link_data.isNullOrEmpty())
                    urlData = (it._url_ ?: "") + it.link_data
                iconUrl = it.icon_show
                tagFree = it.tag_free ?: 0
                version = it.version ?: 0
                type = it.type
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A kept binding's root may still be attached to the previous container. It is detached
        // first, because returning a view that already has a parent would fail when the fragment
        // adds it again.
        if (binding != null) {
            (binding!!.root.parent as? ViewGroup)?.removeView(binding!!.root)
        } else {
            binding = FragmentUnitBinding.inflate(inflater, container, false)
        }
        return binding!!.root
    }

    override fun onResume() {
        super.onResume()
        // The list is refreshed only when the unit view was already added. A pronunciation lesson
        // opens the question screen instead, as elsewhere.
        if (isUnitViewAdded && context != null) {
            // Refreshes the existing list so changes made on other screens, such as progress or
            // history, appear when returning; the preview position is applied before the list is
            // rebuilt.
            if (type != "pronunciation") {
                if (posPreviewHis != -1) {
                    unitView.setPosPreViewHis(posPreviewHis)
                }
                unitView.setUrlIcon(iconUrl)
                unitView.setNameLesson(lessonName)
                unitView.setUnitList(getUnitList())
            } else {
                navController.currentDestination?.let { destination ->
                    if (destination.id == R.id.unit_fragment) {
                        val currentUnit = preferenceHelper.getUnitPosition(keyId)
                        val totalUnit = preferenceHelper.getUnitCount(keyId)
                        navController.navigate(
                            R.id.start_question_screen,
                            Bundle().apply {
                                putString("ID", lessonId)
                                putInt("POS_UNIT", 0)
                                putString("NAME", lessonName)
                                putString("KEY_ID", keyId)
                                putBoolean("IS_PASS", currentUnit >= totalUnit)
                                putInt("TOTAL_UNIT", 1)
                                putString("TYPE", type)
                            }
                        )
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The setup runs only while isInitialized is false and sets it at once. Later view
        // recreations, which reuse the kept binding and views, skip the whole branch.
        if (!isInitialized) {
            isInitialized = true
            navController = Navigation.findNavController(view)
            // Without a lesson id nothing can be looked up locally, so the LessonView is shown in
            // its loading state while fetchLessonData runs.
            if (lessonId == null || lessonId?.isEmpty() == true) {
                showLessonView()
                fetchLessonData()
                lessonView.setLoading(true)
            } else {
                // Check lesson data and update UI
                if (context != null) {
                    // The same keys that fetchLessonData writes to, so cached theory from an
                    // earlier visit is reused here.
                    val wordKey = lessonId + "word"
                    val grammarKey = lessonId + "grammar"

                    // Cached theory is used only when both word and grammar entries exist; with
                    // only one, both stay unread here.
                    if (ResultDB.Companion.hasData(requireContext(), grammarKey) && ResultDB.Companion.hasData(
                            requireContext(), wordKey
                        )
                    ) {
                        var wordResult = ""
                        var grammarResult = ""

                        try {
                            // If getItem returns null, the value becomes the text "null", which
                            // Gson parses to a null object, so the matching flag stays false. A
                            // SQLiteException leaves the string empty.
                            wordResult = ResultDB.Companion.getItem(requireContext(), wordKey)?.dataJson.toString()
                        } catch (e: SQLiteException) {}

                        try {
                            grammarResult =
                                ResultDB.Companion.getItem(requireContext(), grammarKey)?.dataJson.toString()
                        } catch (e: SQLiteException) {}

                        wordLesson = try {
                            Gson().fromJson(
                                wordResult,
                                TheoryWordLessonObject::class.java
                            )
                        } catch (e: JsonSyntaxException) {
                            null
                        }
                        grammarLesson = try {
                            Gson().fromJson(
                                grammarResult,
                                TheoryGrammarLessonObject::class.java
                            )
                        } catch (e: JsonSyntaxException) {
                            null
                        }

                        // Parsed objects set the flags, which makes the fetchLessonData calls
                        // further down return without a request.
                        if (wordLesson != null) hasWordData = true
                        if (grammarLesson != null) hasGrammarData = true

                        // This only fills the list view. It is added to the container only when
                        // showUnitView runs on one of the branches below.
                        unitView.setUrlIcon(iconUrl)
                        unitView.setNameLesson(lessonName)
                        unitView.setUnitList(getUnitList())
                    }
                }
                // Check app storage and update UI
                if (preferenceHelper.downloadedLessonsList.contains("(${lessonId!!})") && activity != null && File(
                        requireActivity().filesDir, "HeyK_" + lessonId!! + "/audios"
                    ).exists()
                ) {
                    // A stored version lower than the lesson's version, or a "lesson_error_" flag
                    // for this id, means the local files must be replaced.
                    if (preferenceHelper.getLessonVersion(lessonId!!) < version || preferenceHelper.preferences.getBoolean(
                            "lesson_error_" + lessonId!!,
                            false
                        )
                    ) {
                        // Uses the older activeNetworkInfo API; a missing ConnectivityManager or
                        // network leads to the offline branch.
                        val connectivityManager = context?.let {
                            it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        }
                        val activeNetwork = connectivityManager?.activeNetworkInfo
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
                            // Deletes both the zip and the extracted folder and clears the error
                            // flag, so the LessonView downloads a fresh copy.
                            if (File(
                                    requireActivity().filesDir, lessonId + ".zip"
                                ).exists()
                            ) globalHelper.deleteFile(requireActivity(), "$lessonId.zip")
                            if (File(
                                    requireActivity().filesDir, "HeyK_$lessonId"
                                ).exists()
                            ) globalHelper.deleteFile(requireActivity(), "HeyK_$lessonId")
                            preferenceHelper.resetLessonError(lessonId!!)

                            showLessonView()
                            fetchLessonData()
                            lessonView.refresh()
                        } else {
                            // Offline, the outdated or flagged files are kept and the units are
                            // shown from them rather than blocking the lesson.
                            fetchLessonData()
                            if (type != "pronunciation") {
                                showUnitView()
                            } else {
                                navController.currentDestination?.let { destination ->
                                    if (destination.id == R.id.unit_fragment) {
                                        val currentUnit = preferenceHelper.getUnitPosition(keyId)
                                        val totalUnit = preferenceHelper.getUnitCount(keyId)
                                        navController.navigate(
                                            R.id.start_question_screen,
                                            Bundle().apply {
                                                putString("ID", lessonId)
                                                putInt("POS_UNIT", 0)
                                                putString("NAME", lessonName)
                                                putString("KEY_ID", keyId)
                                                putBoolean("IS_PASS", currentUnit >= totalUnit)
                                                putInt("TOTAL_UNIT", 1)
                                                putString("TYPE", type)
                                            }
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        // Files are present and current, so the unit list, or the pronunciation
                        // question screen, is shown from local data.
                        fetchLessonData()
                        if (type != "pronunciation") {
                            showUnitView()
                        } else {
                            navController.currentDestination?.let { destination ->
                                if (destination.id == R.id.unit_fragment) {
                                    val currentUnit = preferenceHelper.getUnitPosition(keyId)
                                    val totalUnit = preferenceHelper.getUnitCount(keyId)
                                    navController.navigate(
                                        R.id.start_question_screen,
                                        Bundle().apply {
                                            putString("ID", lessonId)
                                            putInt("POS_UNIT", 0)
                                            putString("NAME", lessonName)
                                            putString("KEY_ID", keyId)
                                            putBoolean("IS_PASS", currentUnit >= totalUnit)
                                            putInt("TOTAL_UNIT", 1)
                                            putString("TYPE", type)
                                        }
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Files are missing, so the LessonView is shown and refreshed to load or
                    // download the lesson.
                    Log.d("check_down", "a2")
                    showLessonView()
                    fetchLessonData()
                    lessonView.refresh()
                }
            }
        }
    }

    /**
     * Completes the navigation that onUnitClick deferred for non-premium users. Only GO_TO is
     * handled; every other state is ignored.
     */
    override fun onIntervalAdsEvent(event: AdsIntervalEvent?) {
        super.onIntervalAdsEvent(event)
        if (event == null) return
        when (event.state) {
            IntervalAdsType.GO_TO -> {
                val type = event.type
                val posUnit = event.posUnit
                val currentUnit = event.currentUnit
                val totalUnit = event.totalUnit
                val nameUnit = event.nameUnit ?: ""

                // All four values are needed to rebuild the arguments; if any is missing, the
                // event is dropped. A missing nameUnit becomes "".
                if (type == null || posUnit == null || currentUnit == null || totalUnit == null) return

                if (posUnit == -1) {
                    if (navController.currentDestination?.id == R.id.unit_fragment && (keyId != "0edeebc98104e389640b6ecba87204b1")) {
                        navController.navigate(
                            R.id.start_theory_screen,
                            Bundle().apply {
                                putString("ID", lessonId)
                                putInt("POS_UNIT", posUnit)
                                putString("KEY_ID", keyId)
                            }
                        )
                    } else if (navController.currentDestination?.id == R.id.unit_fragment && keyId == "0edeebc98104e389640b6ecba87204b1") {
                        navController.navigate(R.id.start_introduce_screen, null)
                    }
                } else {
                    // Navigates only while this fragment is the current destination, as in
                    // onUnitClick, so a late event cannot trigger navigation from another screen.
                    if (navController.currentDestination?.id != R.id.unit_fragment) return
                    navController.navigate(
                        R.id.start_question_screen,
                        Bundle().apply {
                            putString("ID", lessonId)
                            putInt("POS_UNIT", posUnit)
                            putString("NAME", lessonName)
                            putString("KEY_ID", keyId)
                            putBoolean("IS_PASS", posUnit != currentUnit)
                            putInt("TOTAL_UNIT", totalUnit)
                            putString("TYPE", type)
                            putString("NAME_UNIT", nameUnit)
                        }
                    )
                }
            }

            else -> {}
        }
    }

    /**
     * Handles the download prompt and stores the history preview position; other lesson event
     * types are ignored.
     */
    override fun onLessonEvent(event: LessonEvent?) {
        super.onLessonEvent(event)
        if (event == null) return
        event.type.let {
            when (it) {
                LessonEventType.DOWNLOAD_ALL_PROMPT -> {
                    // The context is cast to Activity, so the fragment must be attached when the
                    // event arrives. The first callback closes the bottom sheet and opens the
                    // download manager if this screen is still current; the second only closes the
                    // bottom sheet.
                    globalHelper.showDownloadPrompt(
                        context as Activity,
                        object : OnAdClosedCallback {
                            override fun onAdClosed() {
                                navController.currentDestination?.let { destination ->
                                    if (destination.id == R.id.unit_fragment) {
                                        bottomSheet?.dismiss()
                                        navController.navigate(
                                            R.id.start_unit_screen_to_download_manager_screen,
                                            null,
                                        )
                                    }
                                }
                            }
                        },
                        object : OnAdClosedCallback {
                            override fun onAdClosed() {
                                bottomSheet?.dismiss()
                            }
                        },
                    )
                }

                LessonEventType.SET_POS_PREV_HISTORY -> {
                    // A missing position resets to -1, so onResume then leaves the unit list's
                    // preview position alone.
                    posPreviewHis = event.position ?: -1
                }

                else -> {}
            }
        }
    }

    /**
     * Requests word theory and, when that response arrives, grammar theory, so the two calls never
     * overlap and grammar always follows word. Neither is requested for pronunciation lessons or
     * when either flag is already set. Each result is parsed, checked and cached in ResultDB on
     * the callback, and the flags record success.
     */
    private fun fetchLessonData() {
        if (hasWordData || hasGrammarData || type == "pronunciation") return

        if (context == null) return

        // Same key format as the cache read in onViewCreated, so a later visit finds what this
        // call stores.
        val wordKey = lessonId + "word"

        val wordResponse = object : ResponseCallback {
            override fun onResponse(result: Any?) {
                val wordResult = result as String?
                if (wordResult != null && wordResult.isNotEmpty()) {
                    wordLesson = try {
                        Gson().fromJson(
                            wordResult,
                            TheoryWordLessonObject::class.java
                        )
                    } catch (e: JsonSyntaxException) {
                        null
                    }
                    // A response counts only if theorize.words exists. It is cached as
                    // re-serialized JSON, so the stored text is always in the parsed object's
                    // shape.
                    if (wordLesson == null || wordLesson?.theorize == null || wordLesson?.theorize?.words == null) {
                        hasWordData = false
                        wordLesson = null
                    } else {
                        if (context == null) return
                        ResultDB.Companion.saveItem(
                            requireContext(),
                            TheoryDBItem(wordKey, Gson().toJson(wordLesson))
                        )
                        hasWordData = true
                    }
                } else {
                    hasWordData = false
                    wordLesson = null
                }

                // The grammar request is issued whether or not the word response was usable, but
                // it is skipped once the fragment has detached.
                if (context == null) return
                val grammarKey = lessonId + "grammar"

                val grammarResponse =
                    ResponseCallback { grammarResult ->
                        // The grammar is kept, and cached under lessonId + "grammar", only when
                        // theorize.grammars is present.
                        grammarLesson = try {
                            Gson().fromJson(grammarResult as String?, TheoryGrammarLessonObject::class.java)
                        } catch (e: JsonSyntaxException) {
                            null
                        }
                        // A null result, a parse failure or a missing grammars field all clear
                        // grammarLesson and the flag. Caching also needs an attached context.
                        if (grammarLesson?.theorize?.grammars == null) {
                            hasGrammarData = false
                            grammarLesson = null
                        } else if (context != null) {
                            ResultDB.Companion.saveItem(requireContext(), TheoryDBItem(grammarKey, Gson().toJson(grammarLesson)))
                            hasGrammarData = true
                        }
                    }

                // The scalars converter is registered before Gson, so responses declared as String
                // come back as raw text, which the callbacks then parse themselves.
                val retrofit = Retrofit.Builder()
                    .baseUrl(ApiService.url(
                        ApiService.LESSONS_URL
                    ))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                val apiEndpoints = ApiService.ApiEndpoints::class.java.let { retrofit.create(it) }

                // Passes the access token with the lesson id and theory kind. The callback is
                // adapted through ApiService.answer.
                apiEndpoints?.fetchLessonTheory(lessonId, "grammar", preferenceHelper.accessToken)
                    ?.enqueue(ApiService.answer(grammarResponse::onResponse))
            }
        }

        val retrofit = Retrofit.Builder()
            .baseUrl(ApiService.url(
                ApiService.LESSONS_URL
            ))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val apiEndpoints = ApiService.ApiEndpoints::class.java.let { retrofit.create(it) }

        apiEndpoints?.fetchLessonTheory(lessonId, "word", preferenceHelper.accessToken)
            ?.enqueue(ApiService.answer(wordResponse::onResponse))
    }


    /**
     * Builds the rows for UnitListView from the lesson JSON stored in LessonDB under "HeyK_" +
     * lessonId. The first row has posUnit -1 (theory, or introduction for the fixed key), followed
     * by one row per unit with positions 0 to n-1. Each real unit then gets its newest history
     * entry. It returns an empty list when detached. When nothing is stored, the list is empty.
     */
    private fun getUnitList(): List<UnitObject> {
        if (!isAdded) return emptyList()
        if (context == null) return emptyList()
        val unitResult = ArrayList<UnitObject>()

        var jsonLesson: LessonJSONObject.Lessons? = null
        try {
            jsonLesson = LessonDB.Companion.getLesson(
                requireContext(),
                "HeyK_$lessonId"
            )?.dataJson?.takeIf { it.isNotEmpty() }
                ?.let { Gson().fromJson(it, LessonJSONObject.Lessons::class.java) }
        } catch (e: JsonSyntaxException) {
        }

        if (jsonLesson != null && jsonLesson.units != null) {
            val units = jsonLesson.units
            // Keeps the stored unit count equal to the JSON's unit count and posts UPDATED only
            // when the count changed, so listeners react once per change.
            if (units?.size != preferenceHelper.getUnitCount(keyId)) {
                preferenceHelper.setUnitCount(units!!.size, keyId)
                EventBus.getDefault().post(LessonEvent(LessonEventType.UPDATED))
            }
            val currentUnit = preferenceHelper.getUnitPosition(keyId)
            // One is added for the extra first row. For example, 5 units store a count of 5, and
            // each row gets totalUnit 6 for rows -1 and 0 to 4.
            val totalUnit = preferenceHelper.getUnitCount(keyId) + 1
            if (keyId == "0edeebc98104e389640b6ecba87204b1") {
                unitResult.add(
                    UnitObject(
                        "unit",
                        -1,
                        getString(R.string.introduction),
                        currentUnit,
                        totalUnit,
                        tagFree,
                        "",
                    )
                )
            }
            if (keyId != "0edeebc98104e389640b6ecba87204b1") {
                unitResult.add(
                    UnitObject(
                        "unit",
                        -1,
                        getString(R.string.txt_theory),
                        currentUnit,
                        totalUnit,
                        tagFree,
                        ""
                    )
                )
                var i = 0
                for (unit in units!!) {
                    i++
                    unitResult.add(
                        UnitObject(
                            "unit",
                            i - 1,
                            if (unit.unit.isNullOrEmpty()) "" else {
                                // A title marked with "<h>" is split on "</h>" after the opening
                                // tags are removed. The part before goes in as the second
                                // bold_text argument and the part after as the third, with ""
                                // first. For example, "<h>Unit 1</h> Hello" gives "Unit 1" and "
                                // Hello".
                                if (unit.unit!!.contains("<h>")) {
                                    String.format(
                                        getString(R.string.bold_text),
                                        "",
                                        unit.unit!!.replace("<h>", "").split("</h>")[0],
                                        unit.unit!!.replace("<h>", "").split("</h>")[1]
                                    )
                                } else {
                                    unit.unit!!
                                }
                            },
                            currentUnit,
                            totalUnit,
                            tagFree,
                            unit.tag ?: "",
                        )
                    )
                    // Built the same way as the row title, so the stored tag matches what the row
                    // shows.
                    val unitTitle = if (unit.unit.isNullOrEmpty()) "" else if (unit.unit!!.contains("<h>"))
                        String.format(
                            getString(R.string.bold_text),
                            "",
                            unit.unit!!.replace("<h>", "").split("</h>")[0],
                            unit.unit!!.replace("<h>", "").split("</h>")[1]
                        ) else unit.unit!!
                    // Reads the stored list of theory tags. Empty text, "[]" or unparsable JSON
                    // start an empty list. A tag made of the unit title plus the lesson name is
                    // appended once, and the list is written back under "lesson_has_data_theory"
                    // on each iteration.
                    val tagTheoryList = if (preferenceHelper.theoryLessonJson.isNotEmpty() && preferenceHelper.theoryLessonJson != "[]") {
                        try {
                            Gson().fromJson<MutableList<String>>(
                                preferenceHelper.theoryLessonJson,
                                object : TypeToken<MutableList<String>>() {}.type
                            ).toMutableList()
                        } catch (e: Exception) {
                            mutableListOf()
                        }
                    } else {
                        mutableListOf()
                    }
                    if (!tagTheoryList.contains("$unitTitle$lessonName") && unitTitle.isNotEmpty()) {
                        tagTheoryList.add("$unitTitle$lessonName")
                    }
                    preferenceHelper.preferences.edit()
                        .putString("lesson_has_data_theory", Gson().toJson(tagTheoryList))
                        .apply()
                }
            } else {
                // For the fixed key, the units follow the introduction row directly, with the same
                // title handling but no theory tags recorded.
                var i = 0
                for (unit in units!!) {
                    i++
                    unitResult.add(
                        UnitObject(
                            "unit",
                            i - 1,
                            if (unit.unit.isNullOrEmpty()) "" else {
                                if (unit.unit!!.contains("<h>")) {
                                    String.format(
                                        getString(R.string.bold_text),
                                        "",
                                        unit.unit!!.replace("<h>", "").split("</h>")[0],
                                        unit.unit!!.replace("<h>", "").split("</h>")[1]
                                    )
                                } else {
                                    unit.unit!!
                                }
                            },
                            currentUnit,
                            totalUnit,
                            tagFree,
                            unit.tag ?: "",
                        )
                    )
                }
            }
        }
        // History is attached for every key except the fixed one. Its folder is the user id when
        // logged in and the device id otherwise.
        if (keyId != "0edeebc98104e389640b6ecba87204b1") {
            val folder =
                if (preferenceHelper.loginStatus > 0) preferenceHelper.userId.toString() else preferenceHelper.idDevice
            val historyList = globalHelper.getHistoryUnits(requireActivity(), folder)
            unitResult.forEach { unit ->
                val posUnit = unit.posUnit?.toInt()
                // Skips the first row (posUnit -1). For each real unit, it keeps the entry for
                // this lesson and position with the greatest time. Because latestTime starts at 0,
                // an entry needs a positive time to be picked, and on equal times the earlier
                // entry wins.
                if (posUnit != null && posUnit >= 0) {
                    var latestHistory: ObjectHistoryUnit? = null
                    var latestTime: Long = 0

                    for (history in historyList) {
                        if (history.idLesson == lessonId && history.posUnit == posUnit) {
                            if (history.time > latestTime) {
                                latestTime = history.time
                                latestHistory = history
                            }
                        }
                    }

                    unit.objectHistoryUnit = latestHistory
                }
            }
        }
        return unitResult
    }

    /**
     * Adds the unit list to the container once, filling it. Every call then pushes the icon, name
     * and a freshly built unit list, so it doubles as a refresh.
     */
    private fun showUnitView() {
        if (!isAdded || context == null) return
        if (!isUnitViewAdded) {
            isUnitViewAdded = true
            unitView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            binding?.container?.addView(unitView)
        }
        unitView.setUrlIcon(iconUrl)
        unitView.setNameLesson(lessonName)
        unitView.setUnitList(getUnitList())
    }

    /**
     * Adds the LessonView once and then always passes the current id, key, name, data URL and
     * version, so the view reflects the latest lesson fields.
     */
    private fun showLessonView() {
        if (!isAdded) return
        if (!isLessonViewAdded) {
            isLessonViewAdded = true
            lessonView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            binding?.container?.addView(lessonView)
        }
        lessonView.setId(lessonId)
        lessonView.setKeyId(keyId)
        lessonView.setNameLesson(lessonName)
        lessonView.setUrlData(urlData)
        lessonView.setVersionLesson(version)
    }

    /**
     * The LessonView is released only when it was added. The kept binding and views stay for a
     * later onCreateView.
     */
    override fun onDestroyView() {
        if (isLessonViewAdded) {
            lessonView.release()
        }
        super.onDestroyView()
    }
}
