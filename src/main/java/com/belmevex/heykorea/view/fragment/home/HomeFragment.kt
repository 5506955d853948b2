/*
 * Runs the home screen as a pager of five tab fragments switched only from a bottom navigation
 * bar. The tabs reach back to home through one shared listener object, and home navigates for them
 * only while it is still the current destination. Home also keeps learner progress in preferences.
 * fetchUserLevels applies the server's values and then calls syncUserProgress, which folds
 * temporary counters into the live values and queues each changed field in the level cache.
 * uploadUserLevelCache then sends that queue one entry per request, and LevelSyncCallback starts
 * the next send after each success. onResume and onPause run a per-second clock and tally daily
 * online time, and setup starts an in-app update check.
 */
package com.belmevex.heykorea.view.fragment.home

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.navigation.Navigation

import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.FragmentHomeBinding
import com.belmevex.heykorea.model.MessageJSONObject
import com.belmevex.heykorea.model.lesson.LessonStatusUpdateObject
import com.belmevex.heykorea.model.user.AchievementJSONObject
import com.belmevex.heykorea.model.user.ExpObject
import com.belmevex.heykorea.model.user.LevelUserCachedObject
import com.belmevex.heykorea.model.user.ProcessDailyObject
import com.belmevex.heykorea.model.user.UserLevelObject
import com.belmevex.heykorea.model.user.UserProfileJSONObject
import com.belmevex.heykorea.view.activity.MainActivity
import com.google.android.material.navigation.NavigationBarView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.gson.Gson

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.timerTask

import k5.ChoiceCallback
import k5.ClickCallback
import k5.ExamSelectCallback
import listener.ResponseCallback

import m5.ContactActionListener

import org.greenrobot.eventbus.EventBus

import q5.ApiService

import r4.AdsDialogFragment

import event.LessonEvent

import base.BaseFragment

import w3.ViewPagerAdapter

import w4.AccountFragment
import w4.ExamFragment
import w4.MoreFragment
import w4.PracticeFragment
import w4.PremiumFragment

/**
 * Registering itself as the bar's item listener in onViewCreated routes bar taps to
 * onNavigationItemSelected, which only moves the pager and logs the screen.
 */
class HomeFragment : BaseFragment(), NavigationBarView.OnItemSelectedListener {
    /**
     * Tab fragments are kept in fields so that, after recreation, onCreate can pick up the
     * instances the fragment manager restored (tagged "f" plus the tab index) and onViewCreated
     * can hand them this instance's listeners instead of building duplicates.
     */
    var examFragment: ExamFragment? = null
    /**
     * The timer exists only between onResume and onPause; onPause cancels it and sets it back to
     * null, which lets the next onResume start a fresh one.
     */
    var timer: Timer? = null
    /**
     * Holds the wall-clock second at which onPause last ran, and stays 0 until the first pause;
     * onResume uses it to add the time spent away to the clock.
     */
    var sessionStartSeconds: Long = 0L
    /**
     * Seconds on home's server-based clock, seeded from serverStartTime when still 0 and then
     * advanced by one on each timer tick.
     */
    var totalOnlineSeconds: Long = 0L
    /**
     * Once set, the day-change branch of onPause no longer adds to onlineDayCount for the rest of
     * this instance's life.
     */
    var onlineTimeCounted: Boolean = false
    /**
     * The binding outlives the view: onCreateView reuses it when home's view is rebuilt, so the
     * pager keeps the adapter that onViewCreated set up once.
     */
    var binding: FragmentHomeBinding? = null
    var appUpdateManager: AppUpdateManager? = null
    var practiceFragment: PracticeFragment? = null
    var accountFragment: AccountFragment? = null
    var premiumFragment: PremiumFragment? = null
    var moreFragment: MoreFragment? = null
    /**
     * Index of the shown tab, using the companion constants 0 to 4; it is written to the saved
     * state and restored in onCreate.
     */
    var selectedTab = 0

    fun selectTab(position: Int) {
        selectedTab = position
        // Before the view exists (for example during onCreate) binding is null, so only the field
        // changes, and onViewCreated applies it to the pager later.
        binding?.vpContent?.setCurrentItem(position, false)
    }


    /**
     * Every navigating method first checks that the current destination is home itself. A second
     * tap during a transition, or a callback arriving after home was left, then does nothing,
     * instead of asking the controller to resolve home's action ids from another destination,
     * where navigate may throw.
     */
    val navigationListener = object : ContactActionListener {
        override fun onVocabGrammarClick(pos: Int) {
            val bundle = Bundle().apply {
                putInt("pos", pos)
            }
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.more_vocab_grammar, bundle)
                }
            }
        }

        // Unlike the other handlers, this one does not navigate; it only pushes any cached lesson
        // statuses to the server.
        override fun onReviewClick() {
            uploadLessonStatus()
        }

        override fun onExamClick(json: String) {
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    val bundle = Bundle().apply {
                        putString("JSON_DATA", json)
                    }
                    navController?.navigate(
                        R.id.action_home_fragment_to_answerQuestionFragment,
                        bundle
                    )
                }
            }
        }

        override fun onNotebookClick(currentIndex: Int) {
            val bundle = Bundle().apply {
                putInt("currentIndex", currentIndex)
            }
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_notebook_screen, bundle)
                }
            }
        }

        // The order is fixed here: the pending achievement is shown, LessonEvent(8) is posted, and
        // the queued level-cache entries are sent.
        override fun onFinishOnline() {
            (activity as? MainActivity)?.showNewAchievement()
            EventBus.getDefault().post(LessonEvent(8))
            uploadUserLevelCache()
        }

        override fun onTrophyClick() {
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_trophy_screen)
                }
            }
        }

        override fun onTipsClick() {
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_tips_screen)
                }
            }
        }

        override fun onLoginClick(isLogin: Boolean) {
            val bundle = Bundle().apply {
                putBoolean("isLogin", isLogin)
            }
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_login_screen, bundle)
                }
            }
        }

        // Tab names are mapped to pager indexes, and anything unknown maps to -1, which aborts the
        // switch. For example, ("account", "premium") gives 1 and 3: if tab 3 is not already
        // shown, the pager jumps to it and the bar's checked item moves from position 1 to 3.
        override fun onTabSelect(oldTab: String, newTab: String) {
            fun tabIndexOf(name: String) = when (name) {
                "practice" -> PRACTICE_TAB
                "account"  -> ACCOUNT_TAB
                "premium"  -> PREMIUM_TAB
                "exam"     -> EXAM_TAB
                "more"     -> MORE_TAB
                else       -> -1
            }
            val oldIndex = tabIndexOf(oldTab)
            val newIndex = tabIndexOf(newTab)
            // This is also a no-op when the new tab is already selected, so repeated banner taps
            // leave the bar untouched.
            if (selectedTab != newIndex && oldIndex != -1 && newIndex != -1) {
                selectTab(newIndex)
                binding?.run {
                    navigation?.menu?.run {
                        // The tab index is used directly as the menu item position when the check
                        // marks are moved.
                        getItem(oldIndex).isChecked = false
                        getItem(newIndex).isChecked = true
                    }
                }
            }
        }

        // The "premium" action only switches tabs; any other action opens the given link. The
        // click is logged to analytics either way, under the banner's name.
        override fun onBannerAction(action: String, name: String, link: String) {
            if (action == "premium") {
                onTabSelect("account", "premium")
            } else {
                activity?.let {
                    // The activity?.let guard keeps requireActivity from throwing when home is no
                    // longer attached.
                    globalHelper.openLink(requireActivity(), link)
                }
            }
            val clickAction = "Click: $name"
            val params = Bundle()
            params.putString("Banner Sale", clickAction)
            firebaseAnalytics.logEvent("Banner Sale", params)
        }

        // Passes the lesson JSON along with a flag saying whether it is a test-out; the test-out
        // screen reads them under "JSON_LESSON" and "IS_PASS".
        override fun onTestOutClick(json: String, isTestOut: Boolean) {
            val bundle = Bundle().apply {
                putBoolean("IS_PASS", isTestOut)
                putString("JSON_LESSON", json)
            }
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_test_out_screen, bundle)
                }
            }
        }

        override fun onHistoryClick() {
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.action_home_fragment_to_moreHistoryUnitFragment)
                }
            }
        }

        override fun onUnitClick(json: String) {
            val bundleUnitData = Bundle()
            bundleUnitData.putString("JSON", json)
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_unit_screen, bundleUnitData)
                }
            }
        }

        override fun onReviewRouteClick() {
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_review_route_screen)
                }
            }
        }

        override fun onDownloadManagerClick() {
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_download_manager_screen)
                }
            }
        }

        override fun onEditProfileClick() {
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_edit_profile_screen)
                }
            }
        }

        // SENDTO with a mailto URI lets only email apps handle the intent. The subject and body
        // come prefilled: name and email labels to fill in, then a version line. The chooser
        // always lets the user pick the app.
        override fun onSupportEmailClick() {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:support@app.example")
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.support_heykorea))
            val body = getString(R.string.your_name) + ": \n" +
                    getString(R.string.email) + ": \n\n"
            intent.putExtra(Intent.EXTRA_TEXT, body + "Android App version: 1.5.9 \n ======================")
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.send_email_using)))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Handed to MoreFragment in onViewCreated; it performs the same guarded navigation as the
     * listener's onDownloadManagerClick.
     */
    val downloadCallback = object : ClickCallback {
        override fun onClick() {
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_download_manager_screen)
                }
            }
        }
    }

    /**
     * Handed to MoreFragment in onViewCreated; it performs the same guarded navigation as the
     * listener's onReviewRouteClick.
     */
    val reviewCallback = object : ClickCallback {
        override fun onClick() {
            navController?.currentDestination?.let {
                if (it.id == R.id.home_fragment) {
                    navController?.navigate(R.id.start_review_route_screen)
                }
            }
        }
    }

    /**
     * There are three outcomes. An empty or null exam JSON shows an error toast. A guest, with
     * loginStatus 0, gets a login prompt. A signed-in user goes to exam preparation with the
     * clicked position and the exam JSON.
     */
    val examLoginCallback = object : ExamSelectCallback {
        override fun onExamSelect(position: Int?, examJson: String?) {
            if (!examJson.isNullOrEmpty()) {
                if (preferenceHelper.loginStatus == 0) {
                    globalHelper.showLoginRequestDialog(
                        requireActivity(),
                        object : ChoiceCallback {
                            override fun onChoice(choice: Int?) {
                                // Only choice 1 from the login prompt opens the login screen, with
                                // isLogin set to true; any other choice closes the prompt without
                                // navigating.
                                if (choice == 1) {
                                    val bundle = Bundle()
                                    bundle.putBoolean("isLogin", true)
                                    navController?.currentDestination?.let {
                                        if (it.id == R.id.home_fragment) {
                                            navController?.navigate(R.id.start_login_screen, bundle)
                                        }
                                    }
                                }
                            }
                        }
                    )
                } else {
                    navController?.currentDestination?.let {
                        if (it.id == R.id.home_fragment) {
                            val bundle = Bundle()
                            // position must be non-null whenever examJson is non-empty. The !!
                            // throws otherwise.
                            bundle.putInt("POS_CLICK", position!!)
                            bundle.putString("JSON_EXAM", examJson)
                            navController?.navigate(
                                R.id.action_home_fragment_to_prepareExamFragment,
                                bundle
                            )
                        }
                    }
                }
            } else if (isAdded) {
                // The toast sits behind the isAdded check because requireContext throws once the
                // fragment is detached.
                Toast.makeText(
                    requireContext(),
                    getString(R.string.something_wrong),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        }
    }

    /**
     * The listener is registered with the update manager at the end of one-time setup and
     * unregistered in onDestroy.
     */
    var installStateListener = InstallStateUpdatedListener { state ->
        // A flexible update that has finished downloading is installed.
        if (state.installStatus() == InstallStatus.DOWNLOADED) appUpdateManager?.completeUpdate()
    }


    /**
     * Returning an inflated root that still sits in an old parent would fail when the container
     * adds it, since a view cannot have two parents. Detaching it first is what makes the reuse of
     * the binding work.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        if (binding == null) {
            binding = FragmentHomeBinding.inflate(inflater, container, false)
        } else {
            (binding!!.root.parent as? ViewGroup)?.removeView(binding!!.root)
        }

        return binding!!.root
    }


    /**
     * All cached lesson statuses go out in a single request, but only when the cache is non-empty
     * and a network is up. The cache is cleared only on a 200 status code. Any other reply leaves
     * it for the next call from onResume or onReviewClick.
     */
    fun uploadLessonStatus() {
        val lessonCachedList = preferenceHelper.lessonCachedList
        if (lessonCachedList.isNotEmpty()) {
            // Counts as offline when the fragment has no context or no active network is reported.
            val isConnected = context?.let {
                val connMgr =
                    it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = connMgr.activeNetworkInfo
                networkInfo?.isConnectedOrConnecting ?: false
            } ?: false

            if (isConnected) {
                val statusList = ArrayList<LessonStatusUpdateObject.Status>()
                // The token is overwritten on each pass, so the request carries the token of the
                // last cached lesson.
                var accessToken = ""
                for (lesson in lessonCachedList) {
                    val idLesson = lesson.idLesson ?: ""
                    val status = lesson.status ?: 0
                    accessToken = lesson.accessToken ?: ""
                    statusList.add(LessonStatusUpdateObject.Status(idLesson, status))
                }
                ApiService().updateLessonStatus(statusList, accessToken, object : ResponseCallback {
                    override fun onResponse(data: Any?) {
                        val message = data as MessageJSONObject?
                        if (message?.user?.statusCode == 200) {
                            preferenceHelper.lessonCachedJson = ""
                        }
                    }
                })
            }
        }
    }

    /**
     * Only the head of the queue is sent. LevelSyncCallback drops it after a 200 reply and calls
     * back here, so the queue drains one request per entry. A failed reply stops the chain with
     * the entry still at the head, ready for the next call from onResume, onFinishOnline or the
     * end of syncUserProgress.
     */
    fun uploadUserLevelCache() {
        val userLevelCachedList = preferenceHelper.userLevelCachedList
        if (userLevelCachedList.isNotEmpty()) {
            val isConnected = context?.let {
                val connMgr =
                    it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = connMgr.activeNetworkInfo
                networkInfo?.isConnectedOrConnecting ?: false
            } ?: false

            if (isConnected) {
                // The list is read fresh from preferences on every call, so each recursive call
                // and each callback-driven call sees the state persisted just before it.
                val levelUserCached = userLevelCachedList[0]
                val accessToken = levelUserCached.accessToken ?: ""
                val title = levelUserCached.title
                val content = levelUserCached.content

                // An entry with no title, content or token (one queued before the guest had one)
                // could never be sent. It is dropped and the
                // shortened list is persisted before recursing, because each call rereads the list
                // from preferences.
                if (title.isNullOrEmpty() || content.isNullOrEmpty() || accessToken.isEmpty()) {
                    // Drop the invalid entry and continue with the rest
                    userLevelCachedList.removeFirst()
                    if (userLevelCachedList.isEmpty()) {
                        preferenceHelper.userLevelCachedJson = ""
                    } else {
                        preferenceHelper.userLevelCachedJson = Gson().toJson(userLevelCachedList)
                    }
                    uploadUserLevelCache()
                } else {
                    // The callback gets this same list instance, so it can remove the entry just
                    // sent and persist what is left.
                    val levelSyncCallback = LevelSyncCallback(userLevelCachedList, this@HomeFragment)

                    ApiService().levelUp(title, content, accessToken, levelSyncCallback)
                }
            }
        }
    }
    /**
     * Pulls the user's server-side level data, a list of title and content pairs, and writes each
     * known title into its preference. A null response stops here. Any non-null response, even
     * with no user list, continues into syncUserProgress, so local temporary values are always
     * added on top of the server's values.
     */
    fun fetchUserLevels() {
        val accessToken = preferenceHelper.accessToken

        val fetchCallBack = object : ResponseCallback {
            override fun onResponse(data: Any?) {
                val responseData = data as UserLevelObject?
                if (responseData != null) {
                    var isDataChanged = false

                    responseData.user?.let { userList ->
                        if (userList.isNotEmpty()) {
                            userList.forEach {
                                // Entries without a title are skipped, and a missing content is
                                // treated as an empty string.
                                val key = it.title ?: return@forEach
                                val serverValue = it.content ?: ""

                                when (key) {
                                    "experience" -> {
                                        // Non-numeric experience becomes the -1 sentinel and
                                        // leaves the local value alone. For example, "120" against
                                        // a local 100 sets 120, while "abc" changes nothing.
                                        val serverExp = try {
                                            serverValue.toInt()
                                        } catch (e: NumberFormatException) {
                                            -1
                                        }
                                        // Chỉ cập nhật nếu giá trị trên SV khác với máy
                                        if (serverExp != -1 && preferenceHelper.experience != serverExp) {
                                            preferenceHelper.experience = serverExp
                                            isDataChanged = true
                                        }
                                    }

                                    "percent_correct" -> {
                                        if (preferenceHelper.percentCorrect != serverValue) {
                                            preferenceHelper.percentCorrect = serverValue
                                            isDataChanged = true
                                        }
                                    }

                                    "login_daily" -> {
                                        if (preferenceHelper.loginDaily != serverValue) {
                                            preferenceHelper.loginDaily = serverValue
                                            isDataChanged = true
                                        }
                                    }

                                    "process_daily" -> {
                                        // Unlike the other keys, process_daily and achievement are
                                        // overwritten and flagged as changed without comparing
                                        // against the stored value first.
                                        preferenceHelper.processDailyJson = serverValue
                                        isDataChanged = true
                                    }

                                    "achievement" -> {
                                        preferenceHelper.achievementJson = serverValue
                                        isDataChanged = true
                                    }

                                    "process_week" -> {
                                        if (preferenceHelper.processWeekJson != serverValue) {
                                            preferenceHelper.processWeekJson = serverValue
                                            isDataChanged = true
                                        }
                                    }
                                }
                            }

                            // At most one refresh event is posted per fetch, however many fields
                            // changed.
                            if (isDataChanged) {
                                EventBus.getDefault().post(LessonEvent(8))
                            }
                        }
                    }

                    syncUserProgress()
                }
            }
        }

        val apiService = ApiService()
        apiService.getUserLevelData(accessToken, fetchCallBack)
    }
    /**
     * Runs seven merges in order. Each moves a temporary preference into its live value, clears
     * the temporary one, and swaps that user's first queued entry with the same title for the new
     * value. The cache is reread from preferences at every step, so later steps build on what
     * earlier steps persisted. The run always ends by uploading the queue.
     */
    private fun syncUserProgress() {
        var shouldSync = false
        val userId = preferenceHelper.userId
        val accessToken = preferenceHelper.accessToken

        // 1. Công đồn XP Tạm (Experience Cache)
        val tempExp = preferenceHelper.tempExperience
        // Example: with experience at 100 and 30 temporary points, experience becomes 130 and
        // "130" is queued under "experience".
        if (tempExp > 0) {
            preferenceHelper.experience = preferenceHelper.experience + tempExp
            preferenceHelper.tempExperience = 0
            val levelCachedList = preferenceHelper.userLevelCachedList
            // Xóa cache cũ nếu có
            val staleIndex = levelCachedList.indexOfFirst { it.title == "experience" && it.idUser == userId }
            if (staleIndex > -1) levelCachedList.removeAt(staleIndex)
            levelCachedList.add(LevelUserCachedObject(userId, "experience", preferenceHelper.experience.toString(), accessToken))
            preferenceHelper.userLevelCachedJson = Gson().toJson(levelCachedList)
            shouldSync = true
        }

        // 2. Điểm trung bình (Percent Correct Cache)
        val tempPercent = preferenceHelper.tempPercentCorrect
        if (tempPercent.isNotEmpty()) {
            // Both values use the "correct/total" form and are summed field by field. A live
            // "40/50" plus a temporary "8/10" gives "48/60".
            val splitTemp = tempPercent.split("/")
            val correctTemp = splitTemp[0].toIntOrNull() ?: 0
            val totalTemp = splitTemp[1].toIntOrNull() ?: 0

            // Cộng dồn vào tổng hiện tại
            val realCorrect: Int
            val realTotal: Int
            // When there is no live ratio yet, the temporary one becomes the live value unchanged.
            if (preferenceHelper.percentCorrect.isNotEmpty()) {
                val currentSplit = preferenceHelper.percentCorrect.split("/")
                realCorrect = (currentSplit[0].toIntOrNull() ?: 0) + correctTemp
                realTotal = (currentSplit[1].toIntOrNull() ?: 0) + totalTemp
            } else {
                realCorrect = correctTemp
                realTotal = totalTemp
            }

            preferenceHelper.percentCorrect = "$realCorrect/$realTotal"
            preferenceHelper.tempPercentCorrect = ""

            val levelCachedList = preferenceHelper.userLevelCachedList
            val staleIndex = levelCachedList.indexOfFirst { it.title == "percent_correct" && it.idUser == userId }
            if (staleIndex > -1) levelCachedList.removeAt(staleIndex)
            levelCachedList.add(LevelUserCachedObject(userId, "percent_correct", preferenceHelper.percentCorrect, accessToken))
            preferenceHelper.userLevelCachedJson = Gson().toJson(levelCachedList)
            shouldSync = true
        }

        // 3. Chuỗi Login Daily
        var currentLoginDay = 0
        // loginDaily is stored as the dd/MM/yyyy date, a dash, then the streak count. When it
        // already contains today's date, this step is skipped and currentLoginDay stays 0, which
        // also keeps step 5 from firing.
        val lastLoginToday = preferenceHelper.loginDaily
        if (!lastLoginToday.contains(preferenceHelper.currentDate)) {
            val parts = lastLoginToday.split("-")
            var newCount = 1
            if (parts.size == 2) {
                val lastDateObj = try { SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(parts[0]) } catch (e: ParseException) { null }
                val currentDateObj = try { SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(preferenceHelper.currentDate) } catch (e: ParseException) { null }
                if (lastDateObj != null && currentDateObj != null) {
                    // The millisecond gap is cut down to whole days. The streak grows only when
                    // the last login was exactly one day earlier, so a count of 5 becomes 6. A
                    // longer gap, or a date that will not parse, restarts the streak at 1.
                    val diffInDays = ((currentDateObj.time - lastDateObj.time) / (1000 * 60 * 60 * 24)).toInt()
                    if (diffInDays == 1) newCount = (parts[1].toIntOrNull() ?: 0) + 1
                }
            }
            currentLoginDay = newCount
            // The new value is today's date plus the count, so later calls on the same day stop at
            // the contains check above.
            preferenceHelper.loginDaily = "${preferenceHelper.currentDate}-$currentLoginDay"
            val levelCachedList = preferenceHelper.userLevelCachedList
            val staleIndex = levelCachedList.indexOfFirst { it.title == "login_daily" && it.idUser == userId }
            if (staleIndex > -1) levelCachedList.removeAt(staleIndex)
            levelCachedList.add(LevelUserCachedObject(userId, "login_daily", preferenceHelper.loginDaily, accessToken))
            preferenceHelper.userLevelCachedJson = Gson().toJson(levelCachedList)
            shouldSync = true
        }

        // 4. Merge Achievement Tạm
        val tempAchievement = preferenceHelper.tempAchievementObject
        // Each achievement counter keeps the larger of its temporary and live values rather than
        // their sum. With a live 3, a temporary 5 gives 5, and a temporary 2 leaves 3.
        if (tempAchievement != null) {
            val liveAchievement = preferenceHelper.achievementObject ?: AchievementJSONObject()
            tempAchievement.hocPhan?.let { if (it > (liveAchievement.hocPhan ?: 0)) liveAchievement.hocPhan = it }
            tempAchievement.dungLienTiep?.let { if (it > (liveAchievement.dungLienTiep ?: 0)) liveAchievement.dungLienTiep = it }
            tempAchievement.saiLienTiep?.let { if (it > (liveAchievement.saiLienTiep ?: 0)) liveAchievement.saiLienTiep = it }
            tempAchievement.khongSai?.let { if (it > (liveAchievement.khongSai ?: 0)) liveAchievement.khongSai = it }
            tempAchievement.vuotCap?.let { if (it > (liveAchievement.vuotCap ?: 0)) liveAchievement.vuotCap = it }
            tempAchievement.luyenNoi?.let { if (it > (liveAchievement.luyenNoi ?: 0)) liveAchievement.luyenNoi = it }
            tempAchievement.onTap?.let { if (it > (liveAchievement.onTap ?: 0)) liveAchievement.onTap = it }
            tempAchievement.expMax?.let { if (it > (liveAchievement.expMax ?: 0)) liveAchievement.expMax = it }
            // Double quotes in the JSON are replaced with "()" before it is stored, and the same
            // replaced string is what gets queued.
            preferenceHelper.achievementJson = Gson().toJson(liveAchievement).replace("\"", "()")
            preferenceHelper.tempAchievementJson = ""
            val levelCachedList = preferenceHelper.userLevelCachedList
            val staleIndex = levelCachedList.indexOfFirst { it.title == "achievement" && it.idUser == userId }
            if (staleIndex > -1) levelCachedList.removeAt(staleIndex)
            levelCachedList.add(LevelUserCachedObject(userId, "achievement", preferenceHelper.achievementJson, accessToken))
            preferenceHelper.userLevelCachedJson = Gson().toJson(levelCachedList)
            shouldSync = true
        }

        // 5. Cập nhật Huy hiệu đăng nhập
        val finalAchievement = preferenceHelper.achievementObject ?: AchievementJSONObject()
        // dangNhap only ever goes up, so each milestone (7, 14, 30 or 60 days) adds its
        // achievement id and shows it only the first time the streak passes the stored best. A
        // later streak that climbs back to 7 does not fire again.
        if (currentLoginDay > (finalAchievement.dangNhap ?: 0)) {
            finalAchievement.dangNhap = currentLoginDay
            preferenceHelper.achievementJson = Gson().toJson(finalAchievement).replace("\"", "()")
            val levelCachedList = preferenceHelper.userLevelCachedList
            val staleIndex = levelCachedList.indexOfFirst { it.title == "achievement" && it.idUser == userId }
            if (staleIndex > -1) levelCachedList.removeAt(staleIndex)
            levelCachedList.add(LevelUserCachedObject(userId, "achievement", preferenceHelper.achievementJson, accessToken))
            preferenceHelper.userLevelCachedJson = Gson().toJson(levelCachedList)

            // This queues a second "achievement" entry that replaces the one step 4 may have just
            // queued, so only the latest achievement JSON is sent.
            when (currentLoginDay) {
                7 -> { preferenceHelper.addNewAchievement(10); (activity as? MainActivity)?.showNewAchievement() }
                14 -> { preferenceHelper.addNewAchievement(11); (activity as? MainActivity)?.showNewAchievement() }
                30 -> { preferenceHelper.addNewAchievement(12); (activity as? MainActivity)?.showNewAchievement() }
                60 -> { preferenceHelper.addNewAchievement(13); (activity as? MainActivity)?.showNewAchievement() }
            }
            shouldSync = true
        }

        // 6. Cập nhật Process Week
        val currentWeekProcess = preferenceHelper.processWeekObject
        // The week record carries the date it was last stamped (day_of_month) and that day's
        // weekday value (day_of_week). A record that lacks either is rebuilt as a zeroed week in
        // the else branch.
        val saveDayOfMonth = currentWeekProcess?.day_of_month
        val saveDayOfWeek = currentWeekProcess?.day_of_week

        if (currentWeekProcess != null && saveDayOfMonth != null && saveDayOfWeek != null) {
            var isResetWeek = false
            // Nothing is written on the day the record was already stamped. On a new day, the
            // record is stamped with today, and its daily XP is zeroed when a new week has begun.
            if (saveDayOfMonth != preferenceHelper.currentDate) {
                val dateSave = try { SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(saveDayOfMonth) } catch (e: ParseException) { null }
                val dateNow = try { SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(preferenceHelper.currentDate) } catch (e: ParseException) { null }

                if (dateSave != null && dateNow != null) {
                    val daysAgo = (dateNow.time - dateSave.time) / (1000 * 60 * 60 * 24)
                    // A gap of seven or more days always starts a new week, whatever the weekday
                    // values are.
                    if (daysAgo >= 7L) isResetWeek = true
                }

                val dayWeek = globalHelper.getDayOfWeek(preferenceHelper.currentTime)

                // An earlier weekday than the saved one means a new week has started
                if (!isResetWeek && dayWeek < saveDayOfWeek) {
                    isResetWeek = true
                }

                currentWeekProcess.day_of_month = preferenceHelper.currentDate
                currentWeekProcess.day_of_week = dayWeek

                // Example: with a saved weekday value of 5 and today's value of 2, today's value
                // is lower, so all seven exp fields are reset before the record is stored and
                // queued.
                if (isResetWeek) {
                    currentWeekProcess.exp_mon = 0; currentWeekProcess.exp_tue = 0; currentWeekProcess.exp_wed = 0
                    currentWeekProcess.exp_thu = 0; currentWeekProcess.exp_fri = 0; currentWeekProcess.exp_sat = 0
                    currentWeekProcess.exp_sun = 0
                }
                preferenceHelper.processWeekJson = Gson().toJson(currentWeekProcess).replace("\"", "()")
                val levelCachedList = preferenceHelper.userLevelCachedList
                val staleIndex = levelCachedList.indexOfFirst { it.title == "process_week" && it.idUser == userId }
                if (staleIndex > -1) levelCachedList.removeAt(staleIndex)
                levelCachedList.add(LevelUserCachedObject(userId, "process_week", preferenceHelper.processWeekJson, accessToken))
                preferenceHelper.userLevelCachedJson = Gson().toJson(levelCachedList)
                shouldSync = true
            }
        } else {
            // Tạo mới nếu chưa có
            val defaultWeekProcess = ExpObject(0, 0, 0, 0, 0, 0, 0, globalHelper.getDayOfWeek(preferenceHelper.currentTime), preferenceHelper.currentDate)
            preferenceHelper.processWeekJson = Gson().toJson(defaultWeekProcess).replace("\"", "()")
            val levelCachedList = preferenceHelper.userLevelCachedList
            val staleIndex = levelCachedList.indexOfFirst { it.title == "process_week" && it.idUser == userId }
            if (staleIndex > -1) levelCachedList.removeAt(staleIndex)
            levelCachedList.add(LevelUserCachedObject(userId, "process_week", preferenceHelper.processWeekJson, accessToken))
            preferenceHelper.userLevelCachedJson = Gson().toJson(levelCachedList)
            shouldSync = true
        }

        // 7. Add the temporary week XP to Process Week unless a new week has started
        val xpTmp = preferenceHelper.tempProcessWeekObject
        // Temporary week XP is added into the live week record only when no new week has started
        // since the temporary record was stamped. Once the temporary record has both date fields,
        // it is cleared either way. A temporary record missing either field is left untouched.
        if (xpTmp != null) {
            val saveTmpDayMonth = xpTmp.day_of_month
            val saveTmpDayOfWeek = xpTmp.day_of_week
            if (saveTmpDayMonth != null && saveTmpDayOfWeek != null) {
                val currentDailyObj = preferenceHelper.processWeekObject ?: ExpObject(0, 0, 0, 0, 0, 0, 0, globalHelper.getDayOfWeek(preferenceHelper.currentTime), preferenceHelper.currentDate)

                var isResetDaily = false
                val currentSaveDayOfMonth = currentDailyObj.day_of_month ?: preferenceHelper.currentDate
                // The live record's date was stamped to today by step 6 whenever the stored dates
                // differed, so the gap is in effect measured from the temporary record's date up
                // to today.
                val dSave = try { SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(saveTmpDayMonth) } catch (e: ParseException) { null }
                val dNow = try { SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(currentSaveDayOfMonth) } catch (e: ParseException) { null }

                if (dSave != null && dNow != null) {
                    val daysAgo = (dNow.time - dSave.time) / (1000 * 60 * 60 * 24)
                    if (daysAgo >= 7L) isResetDaily = true
                }

                val dayWeek = currentDailyObj.day_of_week ?: globalHelper.getDayOfWeek(preferenceHelper.currentTime)
                // Example: if the temporary record was stamped with weekday value 3 and the live
                // record now holds 5, the values are added. If the live record holds 1, the
                // temporary XP is dropped as belonging to an earlier week.
                if (!isResetDaily && dayWeek < saveTmpDayOfWeek) isResetDaily = true

                if (!isResetDaily) {
                    currentDailyObj.exp_mon = (currentDailyObj.exp_mon ?: 0) + (xpTmp.exp_mon ?: 0)
                    currentDailyObj.exp_tue = (currentDailyObj.exp_tue ?: 0) + (xpTmp.exp_tue ?: 0)
                    currentDailyObj.exp_wed = (currentDailyObj.exp_wed ?: 0) + (xpTmp.exp_wed ?: 0)
                    currentDailyObj.exp_thu = (currentDailyObj.exp_thu ?: 0) + (xpTmp.exp_thu ?: 0)
                    currentDailyObj.exp_fri = (currentDailyObj.exp_fri ?: 0) + (xpTmp.exp_fri ?: 0)
                    currentDailyObj.exp_sat = (currentDailyObj.exp_sat ?: 0) + (xpTmp.exp_sat ?: 0)
                    currentDailyObj.exp_sun = (currentDailyObj.exp_sun ?: 0) + (xpTmp.exp_sun ?: 0)
                    preferenceHelper.processWeekJson = Gson().toJson(currentDailyObj).replace("\"", "()")
                    val levelCachedList = preferenceHelper.userLevelCachedList
                    val staleIndex = levelCachedList.indexOfFirst { it.title == "process_week" && it.idUser == userId }
                    if (staleIndex > -1) levelCachedList.removeAt(staleIndex)
                    levelCachedList.add(LevelUserCachedObject(userId, "process_week", preferenceHelper.processWeekJson, accessToken))
                    preferenceHelper.userLevelCachedJson = Gson().toJson(levelCachedList)
                    shouldSync = true
                }
                // The temporary record is cleared even when its XP was dropped, so stale XP never
                // carries into a later week.
                preferenceHelper.tempProcessWeekJson = ""
            }
        }

        // 7b. Merge process daily tạm (theo từng ngày) vào process_daily chính
        val tmpDailyList = preferenceHelper.tempProcessDailyList
        // The daily list is merged by date. A matching date adds the temporary exp to the live
        // one, and a new date is appended. For example, a live list [A:20] and a temporary list
        // [A:5, B:10] give [A:25, B:10]. Entries without a date are skipped.
        if (!tmpDailyList.isNullOrEmpty()) {
            val liveDailyList = (preferenceHelper.processDailyList ?: ArrayList())
            tmpDailyList.forEach { tmpDay ->
                val tmpDate = tmpDay.date ?: return@forEach
                val match = liveDailyList.find { it.date == tmpDate }
                if (match != null) {
                    match.exp = (match.exp ?: 0) + (tmpDay.exp ?: 0)
                } else {
                    liveDailyList.add(ProcessDailyObject(tmpDate, tmpDay.exp ?: 0))
                }
            }
            val liveDailyJson = Gson().toJson(liveDailyList)
            preferenceHelper.processDailyJson = liveDailyJson.replace("\"", "()")
            // Queue process_daily for upload
            val levelCachedList = preferenceHelper.userLevelCachedList
            val liveDailyUserCached = levelCachedList.find { it.title == "process_daily" && it.idUser == userId }
            if (liveDailyUserCached != null) {
                levelCachedList.remove(liveDailyUserCached)
            }
            levelCachedList.add(LevelUserCachedObject(userId, "process_daily", preferenceHelper.processDailyJson, accessToken))
            val mergedJson = Gson().toJson(levelCachedList)
            preferenceHelper.userLevelCachedJson = mergedJson
            preferenceHelper.tempProcessDailyJson = ""
            shouldSync = true
        }

        // One refresh event covers all the merged steps, and nothing is posted when every step was
        // a no-op.
        if (shouldSync) {
            EventBus.getDefault().post(LessonEvent(8))
        }

        // The upload runs even when nothing new was queued, so entries left over from earlier
        // failed sends are retried here too.
        uploadUserLevelCache()
    }
    /**
     * The tab indexes follow the order in which onViewCreated adds fragments to the adapter, and
     * they are also the numbers in the restored fragments' tags. The request code ties the update
     * flow to onActivityResult.
     */
    companion object {
        private const val PRACTICE_TAB = 0
        private const val ACCOUNT_TAB = 1
        private const val EXAM_TAB = 2
        private const val PREMIUM_TAB = 3
        private const val MORE_TAB = 4
        private const val UPDATE_REQUEST_CODE = 99
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The view does not exist yet, so selectTab only records the saved index here, and
        // onViewCreated later applies it to the pager and the bar.
        if (savedInstanceState != null) {
            selectTab(savedInstanceState.getInt("posTabSelected"))
            // A cast that fails or a missing tag leaves the field null, and onViewCreated then
            // builds a new fragment for that tab.
            practiceFragment =
                childFragmentManager.findFragmentByTag("f$PRACTICE_TAB") as? PracticeFragment
            accountFragment =
                childFragmentManager.findFragmentByTag("f$ACCOUNT_TAB") as? AccountFragment
            premiumFragment =
                childFragmentManager.findFragmentByTag("f$PREMIUM_TAB") as? PremiumFragment
            moreFragment =
                childFragmentManager.findFragmentByTag("f$MORE_TAB") as? MoreFragment
            examFragment =
                childFragmentManager.findFragmentByTag("f$EXAM_TAB") as? ExamFragment
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The key matches the one onCreate reads when home is recreated.
        outState.putInt("posTabSelected", selectedTab)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the update flow are handled. MoreFragment receives -1 when the user
        // accepted the update and 1 in every other case.
        if (requestCode == UPDATE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && requestCode != 0) {
                moreFragment?.onUpdateResult(-1)
            } else {
                moreFragment?.onUpdateResult(1)
            }
        }
    }

    /**
     * Each branch switches and logs the screen only when the tapped tab is not already shown. It
     * still returns true so the bar marks the item; unknown item ids return false.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_account -> {
                if (selectedTab != ACCOUNT_TAB) {
                    selectTab(ACCOUNT_TAB)
                    logScreenView("Home - User Screen")
                }
                true
            }

            R.id.action_exam -> {
                if (selectedTab != EXAM_TAB) {
                    selectTab(EXAM_TAB)
                    logScreenView("Home - Exam Screen")
                }
                true
            }

            R.id.action_more -> {
                if (selectedTab != MORE_TAB) {
                    selectTab(MORE_TAB)
                    logScreenView("Home - More Screen")
                }
                true
            }

            R.id.action_practice -> {
                if (selectedTab != PRACTICE_TAB) {
                    selectTab(PRACTICE_TAB)
                    logScreenView("Home - Practice Screen")
                }
                true
            }

            R.id.action_premium -> {
                if (selectedTab != PREMIUM_TAB) {
                    selectTab(PREMIUM_TAB)
                    logScreenView("Home - Premium Screen")
                }
                true
            }

            else -> false
        }
    }

    /**
     * The whole setup runs once per fragment instance, behind the isInitialized flag. When the
     * view is rebuilt from the kept binding, the pager, listeners, level fetch and update check
     * are not set up again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!isInitialized) {
            navController = Navigation.findNavController(view)
            isInitialized = true
            appUpdateManager = AppUpdateManagerFactory.create(requireContext())
            // Each tab is either built with this instance's listener and callbacks or, if onCreate
            // restored it, has them reassigned.
            if (activity != null && context != null) {
                if (practiceFragment == null)
                    practiceFragment = PracticeFragment(navigationListener)
                else practiceFragment!!.listener = navigationListener

                if (accountFragment == null)
                    accountFragment = AccountFragment(navigationListener)
                else accountFragment!!.listener = navigationListener

                if (examFragment == null) {
                    examFragment = ExamFragment(navigationListener, examLoginCallback).apply {
                        arguments = Bundle()
                    }
                } else {
                    examFragment!!.listener = navigationListener
                    examFragment!!.examSelectCallback = examLoginCallback
                }


                if (premiumFragment == null)
                    premiumFragment = PremiumFragment(navigationListener)
                else premiumFragment!!.listener = navigationListener
                if (moreFragment == null)
                    moreFragment = MoreFragment(
                        navigationListener,
                        downloadCallback,
                        reviewCallback
                    )
                else {
                    moreFragment!!.listener = navigationListener
                    moreFragment!!.downloadCallback = downloadCallback
                    moreFragment!!.reviewCallback = reviewCallback
                }
                // The order in which fragments are added fixes their indexes, and it must match
                // PRACTICE_TAB through MORE_TAB.
                val adapter = ViewPagerAdapter(this)
                adapter.addFragment(practiceFragment!!)
                adapter.addFragment(accountFragment!!)
                adapter.addFragment(examFragment!!)
                adapter.addFragment(premiumFragment!!)
                adapter.addFragment(moreFragment!!)

                // An optional action from the launching notification picks the start tab. "1"
                // opens the exam tab; "2", "4" and "5" open the account tab; "3" opens the tips
                // screen; "6" to "9" open the more tab. Any other value keeps selectedTab.
                val newAction = requireActivity().intent.getStringExtra("notifi_action")

                binding?.run {
                    vpContent.adapter = adapter
                    // An offscreen limit equal to the page count keeps all five tab fragments
                    // alive, so switching tabs never rebuilds them.
                    vpContent.offscreenPageLimit = adapter.itemCount
                    if (!newAction.isNullOrEmpty()) {
                        when (newAction) {
                            "1" -> {
                                selectTab(EXAM_TAB)
                            }

                            "2" -> {
                                selectTab(ACCOUNT_TAB)
                            }

                            "3" -> {
                                navigationListener.onTipsClick()
                            }

                            "4" -> {
                                selectTab(ACCOUNT_TAB)
                            }

                            "5" -> {
                                selectTab(ACCOUNT_TAB)
                            }

                            "6" -> {
                                selectTab(MORE_TAB)
                            }

                            "7" -> {
                                selectTab(MORE_TAB)
                            }

                            "8" -> {
                                selectTab(MORE_TAB)
                            }

                            "9" -> {
                                selectTab(MORE_TAB)
                            }
                        }
                    } else {
                        selectTab(selectedTab)
                    }
                    // Swiping is turned off, so only the bar changes tabs. With pager state saving
                    // turned off, the shown tab is restored only through selectedTab.
                    vpContent.isUserInputEnabled = false
                    vpContent.isSaveEnabled = false
                    navigation.setOnItemSelectedListener(this@HomeFragment)
                    // The bar's checked item is synced to selectedTab after this fragment becomes
                    // its listener. selectedTab already matches, so the handler's guard does not
                    // log a screen view a second time.
                    navigation.selectedItemId =
                        when (selectedTab) {
                            ACCOUNT_TAB -> R.id.action_account
                            PREMIUM_TAB -> R.id.action_premium
                            MORE_TAB -> R.id.action_more
                            EXAM_TAB -> R.id.action_exam
                            else -> R.id.action_practice
                        }
                    // With the tint cleared, the menu icons are drawn in their own colours.
                    navigation.itemIconTintList = null
                    // At night the bar takes the night background, under which the theme's light labels read.
                    if (preferenceHelper.isNightMode) navigation.setBackgroundColor(getColorCompat(R.color.colorBackgroundLessonLock_Night))
                }

                val prefs = preferenceHelper.preferences

                // The ads dialog appears at most once per app version code, and only for users
                // without premium. The version is stored before the dialog is shown, so dismissing
                // it does not bring it back. Premium users never have it stored, so the check runs
                // again at each setup.
                if (prefs.getInt("check_open_app", 0) != preferenceHelper.appVersionCode) {
                    if (!preferenceHelper.isPremium) {
                        preferenceHelper.preferences.edit().putInt("check_open_app", preferenceHelper.appVersionCode).apply()
                        val dialog = AdsDialogFragment(navigationListener)
                        if (!dialog.isAdded)
                            dialog.show(parentFragmentManager, dialog.tag)
                    }
                }

                // Logic Login background (Fake email)
                if (preferenceHelper.loginStatus == 0 && prefs.getBoolean("isLoginFake", false) == false) {
                    // A guest that has a stored fake user name is signed in quietly, using an
                    // address built from that name. On success, the returned token and user id
                    // replace the stored ones and isLoginFake is set, so this runs only until one
                    // login succeeds.
                    val fakeEmail = preferenceHelper.fakeUserName
                    if (!fakeEmail.isNullOrEmpty()) {
                        val emailToLogin = "$fakeEmail@gmail.com"
                        ApiService().login(
                            "user",
                            emailToLogin,
                            "YOUR_FAKE_LOGIN_PASSWORD",
                            21,
                            6,
                            2000,
                            ResponseCallback { data ->
                                // The guest's progress is kept on the server under the account
                                // the login gave; a failed login is tried again next time.
                                val user = (data as UserProfileJSONObject?)?.user
                                if (user?.accessToken != null && user.id != null) {
                                    preferenceHelper.accessToken = user.accessToken
                                    preferenceHelper.userId = user.id
                                    prefs.edit().putBoolean("isLoginFake", true).apply()
                                }
                            }
                        )
                    }
                }

            }
            // The fetch chains into syncUserProgress and then into the upload, so progress is
            // synced once when home first sets up.
            fetchUserLevels()
            appUpdateManager!!.appUpdateInfo.addOnSuccessListener { info ->
                // The store offers a flexible update; its result comes back with request code 99.
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    activity?.let {
                        appUpdateManager?.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, it, UPDATE_REQUEST_CODE)
                    }
                }
            }
            // Registration happens once per instance, at the end of setup, and pairs with the
            // unregister call in onDestroy.
            appUpdateManager!!.registerListener(installStateListener)
        }
    }

    override fun onResume() {
        super.onResume()
        // Example: with a total of 1000, a pause at second 5000 and a resume at 5060, the total
        // becomes 1060. The time away counts toward the clock.
        if (totalOnlineSeconds == 0L) {
            totalOnlineSeconds = preferenceHelper.serverStartTime
        }
        if (sessionStartSeconds > 0L) {
            val sessionEndSeconds = Date().time / 1000
            totalOnlineSeconds =
                (sessionEndSeconds - sessionStartSeconds + totalOnlineSeconds)
        }
        // Today's online time counts from here, so the time away is left out of it.
        preferenceHelper.serverStartTime = totalOnlineSeconds

        if (timer == null) {
            // java.util.Timer runs this task on its own background thread once a second, starting
            // at once. The period is fixed, and there is never more than one timer.
            timer = Timer().also { it.scheduleAtFixedRate(timerTask {
                // Home's server clock, in seconds, goes on by one each tick.
                totalOnlineSeconds++
                preferenceHelper.serverCurrentTime = totalOnlineSeconds
            }, 0, 1000) }
        }
        // Each resume retries both upload queues and shows any achievement that was earned while
        // home was away.
        uploadLessonStatus()

        (activity as? MainActivity)?.showNewAchievement()
        uploadUserLevelCache()
        // A sign-in posts its refresh while home is away; home takes it on its return.
        EventBus.getDefault().removeStickyEvent(LessonEvent::class.java)?.let { onLessonEvent(it) }

        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { info ->
            // An update downloaded while the app was away is installed now.
            if (info.installStatus() == InstallStatus.DOWNLOADED) appUpdateManager?.completeUpdate()
        }
    }


    /**
     * Registration is guarded by isInitialized and done once per instance, so releasing it here
     * matches that single call.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The update manager outlives home, so the listener registered at setup is let go.
        appUpdateManager?.unregisterListener(installStateListener)
    }

    /**
     * On pause, the wall-clock second is recorded for onResume and the clock is stopped. Then the
     * daily online tally is updated by comparing last_online against the local day that contains
     * serverStartTime.
     */
    override fun onPause() {
        super.onPause()
        val endTime = Date().time
        sessionStartSeconds = endTime / 1000
        timer?.cancel()
        timer = null
        val calendarToday = Calendar.getInstance().apply {
            // serverStartTime is in seconds, so it is scaled to milliseconds before being cut back
            // to that day's local midnight.
            timeInMillis = preferenceHelper.serverStartTime * 1000
            set(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DAY_OF_MONTH), 0, 0, 0)
        }
        // The day of the month plus one rolls over into the next month or year, because the
        // calendar is lenient by default.
        val calendarTomorrow = Calendar.getInstance().apply {
            set(
                calendarToday.get(Calendar.YEAR),
                calendarToday.get(Calendar.MONTH),
                calendarToday.get(Calendar.DAY_OF_MONTH) + 1,
                0, 0, 0
            )
        }

        val todayStart = calendarToday.timeInMillis
        val tomorrowStart = calendarTomorrow.timeInMillis

        val prefs = preferenceHelper.preferences
        // last_online is stored in seconds
        val lastOnlineNextDayMillis = prefs.getLong("last_online", 0L) * 1000L + 86400000

        // Adding a day to last_online and landing within today means the last recorded use was on
        // the previous day. For example, a last use at 20:00 yesterday maps to 20:00 today. That
        // earlier day is counted toward onlineDayCount when it reached 1800 online seconds, and
        // only once per instance.
        if (todayStart <= lastOnlineNextDayMillis && lastOnlineNextDayMillis <= tomorrowStart) {
            // Last online yesterday: count the day if at least 1800 seconds were spent online
            if (!onlineTimeCounted && prefs.getInt("time_online_daily", 0) >= 1800) {
                preferenceHelper.onlineDayCount = preferenceHelper.onlineDayCount + 1
            }
            // Today's online time starts from nothing, whether or not yesterday counted.
            prefs.edit().putInt("time_online_daily", 0).apply()
            onlineTimeCounted = true
        } else {
            val lastSavedMillis = prefs.getLong("last_online", 0L) * 1000L

            // When last_online falls outside today as well, the gap is longer than a day or
            // nothing was ever stored. The count restarts at 1 and today's tally at 0.
            if (!(todayStart <= lastSavedMillis && lastSavedMillis <= tomorrowStart)) {
                preferenceHelper.onlineDayCount = 1
                prefs.edit().putInt("time_online_daily", 0).apply()
            } else {
                // Same day: add the online time measured against the server time
                val timeOnline = prefs.getInt("time_online_daily", 0)
                val serverNow = preferenceHelper.serverCurrentTime
                val lastServerStart = prefs.getLong("time_server_start", 0L)
                val referenceSeconds = if (lastServerStart == 0L) Date().time / 1000 else lastServerStart
                // Example: with 600 seconds already tallied, a server clock of 10,300 and a stored
                // start of 10,000, the tally becomes 900 and the start moves to 10,300. When no
                // start was ever stored, the wall-clock second is used as the reference.
                val timeTmp = (serverNow - referenceSeconds).toInt()
                prefs.edit().putInt("time_online_daily", timeOnline + timeTmp).apply()
                prefs.edit().putLong("time_server_start", preferenceHelper.serverCurrentTime).apply()
                onlineTimeCounted = true
            }
        }
        // The pause moment is saved on the server clock in seconds, and the next onPause compares
        // against it.
        prefs.edit().putLong("last_online", preferenceHelper.serverCurrentTime).apply()
    }


    override fun onLessonEvent(event: LessonEvent?) {
        super.onLessonEvent(event)
        event?.let {
            when (it.type) {
                // Only type 5 is handled here. It refetches level data and refreshes the exam tab,
                // and for a guest it also resets the day count to 1, marks the online time as
                // counted and clears the guest cache.
                5 -> {
                    fetchUserLevels()
                    if (preferenceHelper.loginStatus == 0){
                        preferenceHelper.onlineDayCount = 1
                        onlineTimeCounted = true
                        preferenceHelper.guestCacheJson = ""
                    }
                    examFragment?.refreshData()
                }
                else -> {}
            }
        }
    }

}
