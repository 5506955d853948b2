/*
 * Shows the result screen after a test-out and folds the session's scores into the progress stored
 * in preferences. onCreate reads the scores, streaks and key ids from the arguments. onViewCreated
 * runs its work once per instance: it draws the result, updates totals, weekly and daily
 * experience and achievement counters, and refreshes the per-user cached copies when an access
 * token exists. When the test was not passed and key ids exist, each key's lesson status is
 * updated locally. It is then either sent to the server or, when offline or the send fails, queued
 * in the cached lesson list. Listeners hear of the changes through EventBus posts.
 */
package com.belmevex.heykorea.view.fragment.test_out

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.Navigation
import q5.ApiService
import base.BaseFragment
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.MessageJSONObject
import com.belmevex.heykorea.model.lesson.LessonStatusUpdateObject
import com.belmevex.heykorea.model.practice.LessonCachedObject
import com.belmevex.heykorea.model.user.AchievementJSONObject
import com.belmevex.heykorea.model.user.ExpObject
import com.belmevex.heykorea.model.user.LevelUserCachedObject
import com.belmevex.heykorea.model.user.ProcessDailyObject
import com.belmevex.heykorea.view.activity.MainActivity
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.belmevex.heykorea.databinding.FragmentTestOutCompleteBinding
import event.LessonEvent
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import java.lang.reflect.Type
import java.util.Calendar

class TestOutCompleteFragment : BaseFragment() {
    /**
     * Kept for the whole life of the fragment rather than cleared when the view goes away, so a
     * recreated view reuses the same inflated layout.
     */
    var binding: FragmentTestOutCompleteBinding? = null
    /**
     * Set from the TOTAL_QUESTION argument in onCreate. It is added to the stored total in
     * percentCorrect.
     */
    var totalQuestion = 0
    /**
     * Set from the SCORE_CORRECT argument. It feeds the shown result, percentCorrect, total
     * experience and the weekly and daily experience.
     */
    var scoreCorrect = 0
    /**
     * When true, onViewCreated stops after the progress updates and skips the lesson status update
     * and sync.
     */
    var isPass = false
    /**
     * Stays null when the KEY_IDS argument is missing, empty or not a valid JSON string array. A
     * null or empty list also stops onViewCreated before the lesson status update.
     */
    var keyIds: List<String>? = null
    /**
     * Longest correct streak of the session. It is compared with the stored best and also decides
     * the no-mistake counter.
     */
    var correctContinuously = 0
    var wrongContinuously = 0

    /**
     * A subclass is needed so Gson can read the full List<String> type through getType, which a
     * plain class literal loses to type erasure.
     */
    class StringListTypeToken : TypeToken<List<String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * With no arguments bundle, every field keeps its initial value: zero counts, isPass false
         * and keyIds null.
         */
        if (arguments != null) {
            totalQuestion = requireArguments().getInt("TOTAL_QUESTION", DEFAULT_VALUE)
            scoreCorrect = requireArguments().getInt("SCORE_CORRECT", DEFAULT_VALUE)
            isPass = requireArguments().getBoolean("IS_PASS", false)
            val keyIdsString: String = requireArguments().getString("KEY_IDS", "")
            if (!keyIdsString.isEmpty()) {
                val type: Type = StringListTypeToken().type
                // Malformed JSON is swallowed and leaves keyIds null, so the status update later
                // is skipped instead of crashing.
                keyIds = try {
                    Gson().fromJson<List<String>>(keyIdsString, type)
                } catch (ignore: JsonSyntaxException) {
                    null
                }
            }
            correctContinuously = requireArguments().getInt("CORRECT_CONTINUOUSLY", DEFAULT_VALUE)
            wrongContinuously = requireArguments().getInt("WRONG_CONTINUOUSLY", DEFAULT_VALUE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The first call inflates the binding. Later calls reuse it, keeping the state set during
        // the single initialisation pass.
        if (binding == null) {
            binding = FragmentTestOutCompleteBinding.inflate(inflater, container, false)
        } else {
            // A reused root may still be attached to the old container. Android throws if a view
            // that already has a parent is added again, so it is detached first.
            val parent: ViewGroup? = binding!!.root.parent as? ViewGroup
            parent?.removeView(binding!!.root)
        }
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // isInitialized makes the UI setup and every stored-progress update run once per fragment
        // instance, even if the view is created again.
        if (!isInitialized) {
            isInitialized = true
            navController = Navigation.findNavController(view)
            // The only button returns to the previous destination by popping the back stack.
            binding?.btnNext?.setOnClickListener { navController.popBackStack() }
            // All updates below need a context. A detached fragment therefore stores nothing,
            // although the flag is already set.
            if (context != null) {
                val statusBarHeight: Int = preferenceHelper().statusBarHeight
                // The top margin of viewProgress is set only when a positive status bar height has
                // been stored. It equals that height plus the 24dp conversion, cut to an Int.
                if (statusBarHeight > 0) {
                    val marginBinding = binding
                    if (marginBinding != null) {
                        val layoutParams: ConstraintLayout.LayoutParams =
                            marginBinding.viewProgress.getLayoutParams() as ConstraintLayout.LayoutParams
                        layoutParams.setMargins(
                            0,
                            (statusBarHeight + globalHelper().dpToPx(24.0f, requireContext())).toInt(),
                            0,
                            0
                        )
                    }
                }
                // The pass sound plays only while sound is enabled in preferences.
                if (preferenceHelper().isSoundEnabled()) {
                    globalHelper().playSound(requireContext(), "lessonpassed.mp3", 100)
                }
                val resultBinding = binding
                if (resultBinding != null) {
                    // The result ring is always animated to 100 in green, whatever the score. The
                    // description text shows the raw count of correct answers.
                    resultBinding.pbResult.setProgressWidth(globalHelper().dpToPx(12.0f, requireContext()).toInt())
                    val green: Int = ContextCompat.getColor(requireContext(), R.color.colorProgress_Green)
                    resultBinding.pbResult.setColors(green, green, green)
                    resultBinding.tvResult.setTextColor(green)
                    resultBinding.pbResult.startAngle = 120.0f
                    resultBinding.pbResult.sweepAngle = 300.0f
                    resultBinding.pbResult.animateProgress(100, true)
                    resultBinding.tvResult.setText("")
                    resultBinding.tvDescResult.setText(scoreCorrect.toString())
                }

                // Example: a stored percentCorrect of "7/10" gives correct 7 and total 10. A part
                // that does not parse as an Int is counted as 0.
                var total = 0
                var correct = 0
                if (!preferenceHelper().percentCorrect.isEmpty()) {
                    val percentParts: Array<String> =
                        preferenceHelper().percentCorrect.split("/").toTypedArray()
                    try {
                        correct = percentParts[0].toInt()
                    } catch (ignore: NumberFormatException) {
                    }
                    try {
                        total = percentParts[1].toInt()
                    } catch (ignore: NumberFormatException) {
                    }
                }
                // Continuing the example with scoreCorrect 3 and totalQuestion 5, the stored value
                // becomes "10/15".
                preferenceHelper().percentCorrect = (correct + scoreCorrect).toString() + "/" + (total + totalQuestion)
                // Total experience grows by one point per correct answer.
                preferenceHelper().experience = preferenceHelper().experience + scoreCorrect

                //cập nhật xp trong lưu trữ xuất xp theo tuần
                var exp = 0
                var expObject: ExpObject? = preferenceHelper().processWeekObject
                // With no stored week, a fresh object starts at zero for every day, with its day
                // taken from currentTime and its date from currentDate.
                if (expObject == null) {
                    expObject = ExpObject(
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        globalHelper().getDayOfWeek(preferenceHelper().currentTime),
                        preferenceHelper().currentDate
                    )
                }
                // days are numbered from 2 (Monday) to 8 (Sunday)
                when (expObject.day_of_week ?: 0) {
                    // Example: day_of_week 2 with exp_mon 40 and scoreCorrect 5 sets exp_mon and
                    // exp to 45.
                    Calendar.MONDAY -> {
                        exp = (expObject.exp_mon ?: 0) + scoreCorrect
                        expObject.exp_mon = exp
                    }
                    Calendar.TUESDAY -> {
                        exp = (expObject.exp_tue ?: 0) + scoreCorrect
                        expObject.exp_tue = exp
                    }
                    Calendar.WEDNESDAY -> {
                        exp = (expObject.exp_wed ?: 0) + scoreCorrect
                        expObject.exp_wed = exp
                    }
                    Calendar.THURSDAY -> {
                        exp = (expObject.exp_thu ?: 0) + scoreCorrect
                        expObject.exp_thu = exp
                    }
                    Calendar.FRIDAY -> {
                        exp = (expObject.exp_fri ?: 0) + scoreCorrect
                        expObject.exp_fri = exp
                    }
                    Calendar.SATURDAY -> {
                        exp = (expObject.exp_sat ?: 0) + scoreCorrect
                        expObject.exp_sat = exp
                    }
                    8 -> {
                        exp = (expObject.exp_sun ?: 0) + scoreCorrect
                        expObject.exp_sun = exp
                    }
                }
                var json: String = Gson().toJson(expObject)
                // Every double quote in the JSON is replaced with "()" before it is stored. The
                // same replacement is applied before each store of processDailyJson and
                // achievementJson below.
                json = json.replace("\"", "()")
                preferenceHelper().processWeekJson = json
                // Every entry dated today is overwritten with exp, the day's running total. So
                // with exp 45, today's entry becomes 45, not 5.
                var processDailyObjects = preferenceHelper().processDailyList
                if (processDailyObjects == null) {
                    processDailyObjects = ArrayList()
                }
                var isTodayAvailable = false
                for (processDailyObject: ProcessDailyObject in processDailyObjects) {
                    if (processDailyObject.date != null && processDailyObject.date == preferenceHelper().currentDate) {
                        processDailyObject.exp = exp
                        isTodayAvailable = true
                    }
                }
                // With no entry for today, one is appended carrying the same day total.
                if (!isTodayAvailable) {
                    processDailyObjects.add(ProcessDailyObject(preferenceHelper().currentDate, exp))
                }
                json = Gson().toJson(processDailyObjects)
                json = json.replace("\"", "()")
                preferenceHelper().processDailyJson = json
                // The achievement object is updated in several independent steps below. Each step
                // that changes it stores the whole object again.
                var achievementJSONObject: AchievementJSONObject? = preferenceHelper().achievementObject
                if (achievementJSONObject == null) achievementJSONObject = AchievementJSONObject()
                // Example: a stored best of 8 and a session streak of 12 raises the best to 12. A
                // streak that is not larger changes nothing.
                var previousBest: Int = achievementJSONObject.dungLienTiep ?: 0
                if (correctContinuously > previousBest) {
                    achievementJSONObject.dungLienTiep = correctContinuously
                    json = Gson().toJson(achievementJSONObject)
                    json = json.replace("\"", "()")
                    preferenceHelper().achievementJson = json
                    // Cached level entries are refreshed only for a user with an access token.
                    // This user's "achievement" entry is removed and a new one is
                    // appended at the end.
                    if (preferenceHelper().accessToken.isNotEmpty()) {
                        // Example: with cached entries [achievement for this user, X], the result
                        // is [X, new achievement]. Only the first matching entry is removed.
                        val userId: Int = preferenceHelper().userId
                        val levelCachedList: ArrayList<LevelUserCachedObject> =
                            preferenceHelper().userLevelCachedList
                        var position = -1
                        for (i in levelCachedList.indices) {
                            if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser == userId) {
                                position = i
                                break
                            }
                        }
                        if (position > -1) levelCachedList.removeAt(position)
                        levelCachedList.add(
                            LevelUserCachedObject(
                                userId,
                                "achievement",
                                preferenceHelper().achievementJson,
                                preferenceHelper().accessToken
                            )
                        )
                        preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                    }
                    // The else-if grants one achievement per session. Going from a best of 8 to 16
                    // adds id 7 only, and going from 12 to 16 adds 7 because 10 was already
                    // passed.
                    if (correctContinuously >= 15 && previousBest < 15) {
                        preferenceHelper().addNewAchievement(7); (activity as? MainActivity)?.showNewAchievement()
                    } else if (correctContinuously >= 10 && previousBest < 10) {
                        preferenceHelper().addNewAchievement(6); (activity as? MainActivity)?.showNewAchievement()
                    }
                }
                // previousBest is reused here to hold the previous longest wrong streak.
                previousBest = achievementJSONObject.saiLienTiep ?: 0
                // Same pattern for the wrong streak: store a new best, refresh the cache and grant
                // id 9 or 8 when 15 or 10 is crossed.
                if (wrongContinuously > previousBest) {
                    achievementJSONObject.saiLienTiep = wrongContinuously
                    json = Gson().toJson(achievementJSONObject)
                    json = json.replace("\"", "()")
                    preferenceHelper().achievementJson = json
                    if (preferenceHelper().accessToken.isNotEmpty()) {
                        val userId: Int = preferenceHelper().userId
                        val levelCachedList: ArrayList<LevelUserCachedObject> =
                            preferenceHelper().userLevelCachedList
                        var position = -1
                        for (i in levelCachedList.indices) {
                            if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser == userId) {
                                position = i
                                break
                            }
                        }
                        if (position > -1) levelCachedList.removeAt(position)
                        levelCachedList.add(
                            LevelUserCachedObject(
                                userId,
                                "achievement",
                                preferenceHelper().achievementJson,
                                preferenceHelper().accessToken
                            )
                        )
                        preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                    }
                    if (wrongContinuously >= 15 && previousBest < 15) {
                        preferenceHelper().addNewAchievement(9); (activity as? MainActivity)?.showNewAchievement()
                    } else if (wrongContinuously >= 10 && previousBest < 10) {
                        preferenceHelper().addNewAchievement(8); (activity as? MainActivity)?.showNewAchievement()
                    }
                }
                var count: Int = achievementJSONObject.khongSai ?: 0
                // The counter grows only for a session with no wrong streak and at least one
                // correct answer. A session with no answers counted at all does not count.
                if (wrongContinuously == 0 && correctContinuously > 0) {
                    achievementJSONObject.khongSai = ++count
                    json = Gson().toJson(achievementJSONObject)
                    json = json.replace("\"", "()")
                    preferenceHelper().achievementJson = json
                    if (preferenceHelper().accessToken.isNotEmpty()) {
                        val userId: Int = preferenceHelper().userId
                        val levelCachedList: ArrayList<LevelUserCachedObject> =
                            preferenceHelper().userLevelCachedList
                        var position = -1
                        for (i in levelCachedList.indices) {
                            if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser == userId) {
                                position = i
                                break
                            }
                        }
                        if (position > -1) levelCachedList.removeAt(position)
                        levelCachedList.add(
                            LevelUserCachedObject(
                                userId,
                                "achievement",
                                preferenceHelper().achievementJson,
                                preferenceHelper().accessToken
                            )
                        )
                        preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                    }
                    // The achievement is granted exactly when the count reaches 1, 10, 20 or 50. A
                    // count that jumps past a value would miss it, but the count grows by one per
                    // counted session.
                    when (count) {
                        1 -> { preferenceHelper().addNewAchievement(14); (activity as? MainActivity)?.showNewAchievement() }
                        10 -> { preferenceHelper().addNewAchievement(15); (activity as? MainActivity)?.showNewAchievement() }
                        20 -> { preferenceHelper().addNewAchievement(16); (activity as? MainActivity)?.showNewAchievement() }
                        50 -> { preferenceHelper().addNewAchievement(17); (activity as? MainActivity)?.showNewAchievement() }
                    }
                }
                count = achievementJSONObject.vuotCap ?: 0
                // This counter is incremented on every pass through this block, pass or fail. Its
                // first and third increments grant ids 18 and 19.
                achievementJSONObject.vuotCap = ++count
                json = Gson().toJson(achievementJSONObject)
                json = json.replace("\"", "()")
                preferenceHelper().achievementJson = json
                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val userId: Int = preferenceHelper().userId
                    val levelCachedList: ArrayList<LevelUserCachedObject> =
                        preferenceHelper().userLevelCachedList
                    var position = -1
                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser == userId) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) levelCachedList.removeAt(position)
                    levelCachedList.add(
                        LevelUserCachedObject(
                            userId,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }
                when (count) {
                    1 -> { preferenceHelper().addNewAchievement(18); (activity as? MainActivity)?.showNewAchievement() }
                    3 -> { preferenceHelper().addNewAchievement(19); (activity as? MainActivity)?.showNewAchievement() }
                }
                previousBest = achievementJSONObject.expMax ?: 0
                // The best is compared with exp, the day's weekly-slot total, not this session's
                // score. Example: going from 90 to 150 grants id 28 only.
                if (exp > previousBest) {
                    achievementJSONObject.expMax = exp
                    json = Gson().toJson(achievementJSONObject)
                    json = json.replace("\"", "()")
                    preferenceHelper().achievementJson = json
                    if (preferenceHelper().accessToken.isNotEmpty()) {
                        val userId: Int = preferenceHelper().userId
                        val levelCachedList: ArrayList<LevelUserCachedObject> =
                            preferenceHelper().userLevelCachedList
                        var position = -1
                        for (i in levelCachedList.indices) {
                            if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser == userId) {
                                position = i
                                break
                            }
                        }
                        if (position > -1) levelCachedList.removeAt(position)
                        levelCachedList.add(
                            LevelUserCachedObject(
                                userId,
                                "achievement",
                                preferenceHelper().achievementJson,
                                preferenceHelper().accessToken
                            )
                        )
                        preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                    }
                    if (exp >= 400 && previousBest < 400) {
                        preferenceHelper().addNewAchievement(30); (activity as? MainActivity)?.showNewAchievement()
                    } else if (exp >= 200 && previousBest < 200) {
                        preferenceHelper().addNewAchievement(29); (activity as? MainActivity)?.showNewAchievement()
                    } else if (exp >= 100 && previousBest < 100) {
                        preferenceHelper().addNewAchievement(28); (activity as? MainActivity)?.showNewAchievement()
                    }
                }
                // This event is posted after the progress updates, for passed and failed tests
                // alike.
                EventBus.getDefault().post(LessonEvent(8))
                // The four progress entries for this user are each replaced by a fresh one at the
                // list end. The list is written back once after all four changes.
                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val levelCachedList: ArrayList<LevelUserCachedObject> =
                        preferenceHelper().userLevelCachedList
                    val userId: Int = preferenceHelper().userId
                    var position = -1
                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "experience" && levelCachedList[i].idUser == userId) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) levelCachedList.removeAt(position)
                    levelCachedList.add(
                        LevelUserCachedObject(
                            userId,
                            "experience",
                            preferenceHelper().experience.toString(),
                            preferenceHelper().accessToken
                        )
                    )
                    position = -1
                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "percent_correct" && levelCachedList[i].idUser == userId) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) levelCachedList.removeAt(position)
                    levelCachedList.add(
                        LevelUserCachedObject(
                            userId,
                            "percent_correct",
                            preferenceHelper().percentCorrect,
                            preferenceHelper().accessToken
                        )
                    )
                    position = -1
                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "process_week" && levelCachedList[i].idUser == userId) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) levelCachedList.removeAt(position)
                    levelCachedList.add(
                        LevelUserCachedObject(
                            userId,
                            "process_week",
                            preferenceHelper().processWeekJson,
                            preferenceHelper().accessToken
                        )
                    )
                    position = -1
                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "process_daily" && levelCachedList[i].idUser == userId) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) levelCachedList.removeAt(position)
                    levelCachedList.add(
                        LevelUserCachedObject(
                            userId,
                            "process_daily",
                            preferenceHelper().processDailyJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }
                // Only a test that was not passed and carries key ids goes on to the lesson status
                // update. In every other case the method ends here without posting LessonEvent(6).
                if (isPass || keyIds == null || keyIds!!.isEmpty()) return

                //update test_out status
                for (keyId: String in keyIds!!) {
                    // Each key is removed and then added again with the value 9, so the local
                    // status for these keys is rewritten before any sync.
                    preferenceHelper().removeLessonStatus(9, keyId)
                    preferenceHelper().addLessonStatus(9, keyId)
                }
                // A userId of 0 skips both the network send and the offline queue, and falls
                // through to the final event post.
                if (preferenceHelper().userId != 0) {
                    val userId: Int = preferenceHelper().userId
                    val isConnectedToInternet: Boolean
                    val connectivityManager: ConnectivityManager? =
                        if (context != null) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager else null
                    val networkInfo: NetworkInfo? =
                        if (connectivityManager != null) connectivityManager.getActiveNetworkInfo() else null
                    isConnectedToInternet = networkInfo != null && networkInfo.isConnectedOrConnecting()
                    if (isConnectedToInternet) {
                        val loadingBinding = binding
                        if (loadingBinding != null) {
                            // Next is hidden and the spinner shown while the request is pending.
                            // The callback reverses both.
                            loadingBinding.btnNext.setVisibility(View.INVISIBLE)
                            loadingBinding.pbLoading.setVisibility(View.VISIBLE)
                        }
                        // One Status per key, each with the value 909. The same value is used for
                        // every cached entry below.
                        val statusList: ArrayList<LessonStatusUpdateObject.Status> = ArrayList()
                        for (key: String in keyIds!!) {
                            statusList.add(
                                LessonStatusUpdateObject.Status(
                                    key,
                                    909
                                )
                            )
                        }
                        // all devices use the HTTPS endpoint
                        val url: String = "https://lessons.example/resapi/"
                        val token: String = preferenceHelper().accessToken
                        // The buttons come back whatever the answer. A send the server did not take
                        // is cached as the offline branch below caches it.
                        val callback = ApiService.answer<MessageJSONObject> { message ->
                            binding?.btnNext?.visibility = View.VISIBLE
                            binding?.pbLoading?.visibility = View.GONE
                            // A null message or user also fails this check, because null is not
                            // 200. So any answer without a 200 status is queued.
                            if (message?.user?.statusCode != 200) {
                                val cached = preferenceHelper().lessonCachedList
                                for (key in keyIds!!) {
                                    // Older cached entries for the same key and user are dropped
                                    // first, leaving one queued entry per key after the add.
                                    cached.removeAll { it.idLesson == key && it.idUser == userId }
                                    cached.add(LessonCachedObject(userId, key, 909, preferenceHelper().accessToken))
                                }
                                preferenceHelper().lessonCachedJson = Gson().toJson(cached)
                            }
                            EventBus.getDefault().post(LessonEvent(6))
                        }
                        val lessonStatusUpdateObject: LessonStatusUpdateObject =
                            LessonStatusUpdateObject(statusList)
                        // When create returns null, no request is enqueued and the spinner stays
                        // visible.
                        val endpoints = ApiService.create(url,
                            ApiService.ApiEndpoints::class.java
                        ) as ApiService.ApiEndpoints?
                        if (endpoints != null) {
                            val call: Call<MessageJSONObject>? = endpoints.updateLessonStatus(
                                Gson().toJson(lessonStatusUpdateObject),
                                token
                            )
                            // The result of the call, if one was produced, goes to a
                            // callback built for this user.
                            call?.enqueue(callback)
                        }
                        // Returning here skips the post at the end; the callback posts
                        // LessonEvent(6) itself once an answer arrives.
                        return
                    }
                    // Offline path: the keys are queued in the cached lesson list so they can be
                    // sent later.
                    val lessonCachedList: ArrayList<LessonCachedObject> =
                        preferenceHelper().lessonCachedList
                    // For each key, only the first entry matching key and user is removed. The
                    // isEmpty check just skips the search on an empty list.
                    for (key: String in keyIds!!) if (!lessonCachedList.isEmpty()) {
                        var position = -1
                        for (i in lessonCachedList.indices) {
                            if (lessonCachedList[i].idLesson == key && lessonCachedList[i].idUser == userId) {
                                position = i
                                break
                            }
                        }
                        if (position != -1) lessonCachedList.removeAt(position)
                    }
                    // Each key is then appended with the value 909 and the current access token,
                    // and the whole list is saved as JSON.
                    for (key: String in keyIds!!)
                        lessonCachedList.add(
                            LessonCachedObject(
                                userId,
                                key,
                                909,
                                preferenceHelper().accessToken
                            )
                        )
                    preferenceHelper().lessonCachedJson = Gson().toJson(lessonCachedList)
                }
                // This is reached only when key ids exist and no request was sent, either because
                // the device was offline or because no user is signed in.
                EventBus.getDefault().post(LessonEvent(6))
            }
        }
    }

    companion object {
        /**
         * Fallback for every missing Int argument in onCreate.
         */
        val DEFAULT_VALUE = 0
    }
}
