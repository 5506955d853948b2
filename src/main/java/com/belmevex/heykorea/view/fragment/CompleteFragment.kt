/*
 * Shows the result screen after a lesson and records the outcome in stored preferences. onCreate
 * copies the lesson results from the fragment arguments into fields. The first onViewCreated calls
 * updateResultView once, and it does the rest in a fixed order. First it draws the score and
 * experience. Then it adds to the running totals: correct/total, experience, and weekly and daily
 * experience. Next it checks each achievement counter, awarding trophies through newTrophy, and
 * saves the achievement object. For signed-in users it refreshes the per-user cache entries. Last,
 * when isPass is false, it saves the next unit position and sends it to the server, or caches it
 * when offline or when the request fails.
 */
package com.belmevex.heykorea.view.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.navigation.findNavController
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
import com.belmevex.heykorea.databinding.FragmentCompleteBinding
import event.AdsIntervalEvent
import event.LessonEvent
import listener.ResponseCallback
import org.greenrobot.eventbus.EventBus
import androidx.core.content.ContextCompat
import java.util.Calendar

/**
 * The fields hold the results that onCreate reads from the arguments, and updateResultView reads
 * only these fields. The binding is kept on the fragment rather than released with the view, so a
 * recreated view reuses the same layout and the result logic is not run again.
 */
class CompleteFragment : BaseFragment() {

    private var binding: FragmentCompleteBinding? = null
    private var unitPosition: Int = 0
    private var unitName: String = ""
    private var totalQuestions: Int = 0
    private var scoreCorrect: Int = 0
    private var isPass: Boolean = false
    private var keyId: String = ""
    private var totalUnits: Int = 0
    private var correctContinuously: Int = 0
    private var wrongContinuously: Int = 0
    private var tagUnit: String = ""
    private var lessonType: String = ""
    private var finishTimeSeconds: Int = 0
    private var jsonHistory: String = ""

    companion object {
        /**
         * Used as the default for every integer argument, and for TIME_FINISH after it is widened
         * to Long.
         */
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments bundle every field keeps its initial value. An absent key falls back
        // to 0, an empty string or false. A missing TIME_FINISH therefore gives finishTimeSeconds
        // 0, which meets every time limit checked later.
        arguments?.let { bundle ->
            unitPosition = bundle.getInt("POS_UNIT", DEFAULT_INDEX)
            unitName = bundle.getString("NAME", "")
            totalQuestions = bundle.getInt("TOTAL_QUESTION", DEFAULT_INDEX)
            scoreCorrect = bundle.getInt("SCORE_CORRECT", DEFAULT_INDEX)
            keyId = bundle.getString("KEY_ID", "")
            isPass = bundle.getBoolean("IS_PASS", false)
            totalUnits = bundle.getInt("TOTAL_UNIT", DEFAULT_INDEX)
            correctContinuously = bundle.getInt("CORRECT_CONTINUOUSLY", DEFAULT_INDEX)
            wrongContinuously = bundle.getInt("WRONG_CONTINUOUSLY", DEFAULT_INDEX)
            tagUnit = bundle.getString("TAG_UNIT", "")
            lessonType = bundle.getString("TYPE", "")
            // TIME_FINISH is stored as a Long and is narrowed to Int here. The speed achievements
            // compare it as seconds.
            finishTimeSeconds = bundle.getLong("TIME_FINISH", DEFAULT_INDEX.toLong()).toInt()
            jsonHistory = bundle.getString("JSON_HISTORY", "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The first call inflates the layout. Later calls reuse it and detach its root from the
        // old parent first, because a view that still has a parent cannot be returned and attached
        // again.
        if (binding == null) {
            binding = FragmentCompleteBinding.inflate(inflater, container, false)
        } else {
            (binding?.root?.parent as? ViewGroup)?.removeView(binding?.root)
        }
        // binding is non-null here, since it was either just inflated or kept from an earlier
        // call.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Once isInitialized is true this whole block is skipped. When the view is recreated with
        // the same binding, the preference updates in updateResultView are therefore not applied a
        // second time.
        if (!isInitialized) {
            isInitialized = true
            // navController is set before any listener can use it. Both buttons depend on it.
            navController = view.findNavController()
            // Next simply pops this screen off the back stack.
            binding?.btnNext?.setOnClickListener { navController.popBackStack() }
            Log.d("TAG", "onViewCreated: ${lessonType} ${tagUnit}")
            updateResultView()
            // Posted once per fragment instance, together with the result logic, because it sits
            // inside the same one-time block.
            EventBus.getDefault().post(AdsIntervalEvent(1))
            binding?.btnReview?.setOnClickListener {
                // The review screen receives the answer history JSON unchanged under the key
                // JSON_DATA.
                navController.navigate(R.id.action_complete_fragment_to_answerQuestionFragment, Bundle().apply {
                    putString("JSON_DATA", jsonHistory)
                })
            }
        }
    }

    /**
     * Awards trophy [id]: it is shown as new and kept among the titles earned (listDanhHieu), whose
     * count earns trophies 31, 32 and 33 at 10, 20 and 50 titles. The caller saves the object.
     */
    private fun newTrophy(achievementObject: AchievementJSONObject, id: Int) {
        // These two calls run before the duplicate check, so awarding an id that is already listed
        // still records it as new and shows the indicator.
        preferenceHelper().addNewAchievement(id)
        (activity as? MainActivity)?.showNewAchievement()
        // A null title list is replaced with a new empty list, which is stored back on the object
        // below.
        val titles = achievementObject.listDanhHieu ?: ArrayList()
        if (titles.contains(id)) return
        titles.add(id)
        achievementObject.listDanhHieu = titles
        // The check runs on the size right after this id is added. Adding the 10th title awards
        // 31, which becomes the 11th, so the chain stops there. Crossing 20 or 50 works the same
        // way.
        when (titles.size) {
            10 -> newTrophy(achievementObject, 31)
            20 -> newTrophy(achievementObject, 32)
            50 -> newTrophy(achievementObject, 33)
        }
    }

    private fun updateResultView() {

        // Without an attached context the requireContext calls below would throw, so nothing is
        // drawn or saved.
        if (context == null) return

        // When a status bar height is stored, the top margin is that height plus 24dp converted to
        // pixels. Otherwise the layout margin stays as it is.
        if (preferenceHelper().statusBarHeight > 0) {
            binding?.let {
                (it.viewProgress.layoutParams as ConstraintLayout.LayoutParams).setMargins(
                    0,
                    (preferenceHelper().statusBarHeight + globalHelper().dpToPx(24f, requireContext())).toInt(),
                    0,
                    0
                )
            }
        }

        if (preferenceHelper().isSoundEnabled())
            globalHelper().playSound(requireContext(), "lessonpassed.mp3", 100)

        binding?.let { v ->
            v.btnReview.isGone = jsonHistory.isEmpty()

            // The string resource has two placeholders: "[[]]" takes the unit name and "{{}}" the
            // 1-based unit number. For example, unitPosition 2 shows 3.
            v.tvDescResult.text = getString(R.string.pass_lesson)
                .replace("[[]]", unitName)
                .replace("{{}}", (unitPosition + 1).toString())
            v.pbResult.setProgressWidth(globalHelper().dpToPx(12f, requireContext()).toInt())
            // With no questions the score is 0 rather than a division by zero. Integer division
            // rounds down, so 7 of 9 gives 700/9 = 77.
            val scorePercent = if (totalQuestions == 0) 0 else (100 * scoreCorrect) / totalQuestions
            // The ranges are 80 and above green, 50 to 79 yellow, and below 50 red. 77 is
            // therefore yellow, and 49 is red.
            val color = when {
                scorePercent > 79 -> R.color.colorProgress_Green
                scorePercent > 49 -> R.color.colorProgress_Yellow
                else -> R.color.colorProgress_Red
            }

            ContextCompat.getColor(requireContext(), color).let { c ->
                v.pbResult.apply {
                    // The same color is used for all three color slots of the ring and for the
                    // score text.
                    setColors(c, c, c)
                }
                v.tvResult.setTextColor(c)
            }

            // The ring is drawn over a partial arc, and the percent is animated on it.
            v.pbResult.setArcRange(120f, 300f)
            v.pbResult.animateProgress(scorePercent, true)

            v.tvResult.text = "$scoreCorrect / $totalQuestions"
            v.tvExpBasic.text = scoreCorrect.toString()
            // The bonus applies only when isPass is false, and it depends on how many answers were
            // wrong. 0 wrong gives 5, 1 gives 3, 2 gives 1, and 3 or more give 0. For example, 9
            // of 10 gives a bonus of 3.
            val expBonus = when (isPass) {
                false -> when (totalQuestions - scoreCorrect) {
                    0 -> 5
                    1 -> 3
                    2 -> 1
                    else -> 0
                }

                true -> 0
            }
            v.tvExpBonus.text = expBonus.toString()

            var oldScore = 0
            var oldTotal = 0

            // The stored value has the form "score/total". A part that is not a number leaves its
            // value at 0, so a damaged value restarts that part of the count.
            if (preferenceHelper().percentCorrect.isNotEmpty()) {
                val oldPc = preferenceHelper().percentCorrect.split("/")
                try {
                    oldScore = oldPc[0].toInt()
                } catch (ex: NumberFormatException) {
                } // nosonar
                try {
                    oldTotal = oldPc[1].toInt()
                } catch (ex: NumberFormatException) {
                } // nosonar
            }

            // The totals accumulate across lessons. For example, stored "12/15" plus 7 of 10
            // becomes "19/25".
            val newScore = scoreCorrect + oldScore
            val newTotal = totalQuestions + oldTotal

            preferenceHelper().percentCorrect = "$newScore/$newTotal"
            // Experience gained is the same basic plus bonus amount that is added to the day
            // below.
            preferenceHelper().experience = preferenceHelper().experience + scoreCorrect + expBonus

            var expObject = preferenceHelper().processWeekObject
            // With nothing stored, a new object is built from zeros, the day of week of the current
            // time, and today's date.
            if (expObject == null) expObject = ExpObject(
                0, 0, 0, 0, 0, 0, 0,
                globalHelper().getDayOfWeek(
                    preferenceHelper().currentTime
                ), preferenceHelper().currentDate
            )

            // Day codes run from Monday = 2 to Sunday = 8
            val totalDayExp: Int = when (expObject.day_of_week) {
                // Calendar.MONDAY through Calendar.SATURDAY are 2 through 7. Each branch adds this
                // lesson's experience to that day's field and yields the new day total.
                Calendar.MONDAY -> {
                    val exp = (expObject.exp_mon ?: 0) + scoreCorrect + expBonus
                    expObject.exp_mon = exp
                    exp
                }

                Calendar.TUESDAY -> {
                    val exp = (expObject.exp_tue ?: 0) + scoreCorrect + expBonus
                    expObject.exp_tue = exp
                    exp
                }

                Calendar.WEDNESDAY -> {
                    val exp = (expObject.exp_wed ?: 0) + scoreCorrect + expBonus
                    expObject.exp_wed = exp
                    exp
                }

                Calendar.THURSDAY -> {
                    val exp = (expObject.exp_thu ?: 0) + scoreCorrect + expBonus
                    expObject.exp_thu = exp
                    exp
                }

                Calendar.FRIDAY -> {
                    val exp = (expObject.exp_fri ?: 0) + scoreCorrect + expBonus
                    expObject.exp_fri = exp
                    exp
                }

                Calendar.SATURDAY -> {
                    val exp = (expObject.exp_sat ?: 0) + scoreCorrect + expBonus
                    expObject.exp_sat = exp
                    exp
                }

                // The value 8 is matched literally and fills the Sunday field.
                8 -> {
                    val exp = (expObject.exp_sun ?: 0) + scoreCorrect + expBonus
                    expObject.exp_sun = exp
                    exp
                }

                else -> {
                    // Any other day code adds nothing to the object, and it makes totalDayExp 0,
                    // which the daily list and the expMax check then use.
                    0
                }
            }

            // Quotes are stored as "()" in the preferences
            preferenceHelper().processWeekJson = Gson().toJson(expObject).replace("\"", "()")

            // The daily entry gets the day's running total from the week object, not just this
            // lesson's gain. Every entry dated today is overwritten. An entry is appended only
            // when none matches, and entries with a null date are skipped.
            val processDailyList = preferenceHelper().processDailyList ?: ArrayList()
            var isTodayAvailable = false
            for (processDailyObject in processDailyList) {
                val today = processDailyObject.date
                today?.let {
                    if (it == preferenceHelper().currentDate) {
                        processDailyObject.exp = totalDayExp
                        isTodayAvailable = true
                    }
                }
            }
            if (!isTodayAvailable) {
                processDailyList.add(ProcessDailyObject(preferenceHelper().currentDate, totalDayExp))
            }
            preferenceHelper().processDailyJson = Gson().toJson(processDailyList).replace("\"", "()")

            // With nothing stored, a fresh object is used, and every counter read below falls back
            // to 0.
            val achievementObject = preferenceHelper().achievementObject ?: AchievementJSONObject()

            // dungLienTiep holds the best correct-answer streak. Trophies are given only when the
            // new streak first crosses 10 or 15.
            val dungLienTiep = achievementObject.dungLienTiep ?: 0
            if (correctContinuously > dungLienTiep) {
                achievementObject.dungLienTiep = correctContinuously
                // The JSON is saved before the cache entry is rebuilt, so the new entry holds the
                // updated object.
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                // This runs only for a user with an access token. It replaces this user's
                // "achievement" entry with a new one at the end of the list, and an entry with a
                // null idUser is never treated as a match. The same replacement follows every
                // achievement update below.
                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                // The first true branch wins. A jump from a record of 8 to a streak of 16 awards
                // only 7, not 6. A jump from 12 to 16 also awards 7.
                when (true) {
                    (correctContinuously >= 15 && dungLienTiep < 15) -> {
                        newTrophy(achievementObject, 7)
                    }

                    (correctContinuously >= 10 && dungLienTiep < 10) -> {
                        newTrophy(achievementObject, 6)
                    }
                    else -> {}
                }
            }

            // saiLienTiep holds the worst wrong-answer streak. It awards 9 on first crossing 15,
            // or else 8 on first crossing 10, with the same first-match rule.
            val saiLienTiep = achievementObject.saiLienTiep ?: 0
            if (wrongContinuously > saiLienTiep) {
                achievementObject.saiLienTiep = wrongContinuously
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                when (true) {
                    (wrongContinuously >= 15 && saiLienTiep < 15) -> {
                        newTrophy(achievementObject, 9)
                    }

                    (wrongContinuously >= 10 && saiLienTiep < 10) -> {
                        newTrophy(achievementObject, 8)
                    }
                    else -> {}
                }
            }

            val maTocDo = achievementObject.maTocDo ?: 0
            // This flag is set once. It needs a finish time of 300 seconds or less and a unit tag
            // other than speaking or review, and then it awards 34.
            if (finishTimeSeconds <= 300 && maTocDo == 0 && tagUnit != "speaking" && tagUnit != "review") {
                achievementObject.maTocDo = 1
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                newTrophy(achievementObject, 34)
            }

            val theFlash = achievementObject.theFlash ?: 0
            // The limits tighten through the three flags: under 180 seconds gives 35, and under 60
            // below gives 36. Each flag is checked on its own, so a first 50-second lesson earns
            // 34, 35 and 36 in one pass.
            if (finishTimeSeconds < 180 && theFlash == 0 && tagUnit != "speaking" && tagUnit != "review") {
                achievementObject.theFlash = 1
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                newTrophy(achievementObject, 35)
            }

            val tiaChopDen = achievementObject.tiaChopDen ?: 0
            // This is the strictest of the three time flags, under 60 seconds. Like the others, it
            // is skipped for speaking and review units.
            if (finishTimeSeconds < 60 && tiaChopDen == 0 && tagUnit != "speaking" && tagUnit != "review") {
                achievementObject.tiaChopDen = 1
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                newTrophy(achievementObject, 36)
            }

            // Streak record is stored as "count-dayOfMonth"
            if (preferenceHelper().streakRecord().isEmpty()) preferenceHelper().setStreakRecord("0-0")
            // Both parts are parsed with toInt, and the "0-0" written above guarantees a first
            // value of that form.
            val streakRecord = preferenceHelper().streakRecord().split("-")
            val streak = streakRecord[0].toInt()
            var streakCurrent = streak
            val dayOfMonth = streakRecord[1].toInt()
            val calendar = Calendar.getInstance()
            // Only the day of month is compared. A stored "3-14" becomes "4-14" when today is the
            // 14th, and "1-15" on the 15th. A stored day of 0 never matches, so the first run
            // starts at 1.
            if (dayOfMonth == calendar[Calendar.DAY_OF_MONTH]) {
                streakCurrent += 1
                preferenceHelper().setStreakRecord("$streakCurrent-${calendar[Calendar.DAY_OF_MONTH]}")
            } else {
                streakCurrent = 1
                preferenceHelper().setStreakRecord("$streakCurrent-${calendar[Calendar.DAY_OF_MONTH]}")
            }

            val xmen = achievementObject.xmen ?: 0
            // xmen keeps the highest count reached. Trophy 39 is given only when the count is
            // exactly 5 and this raises the record.
            if (xmen < streakCurrent) {
                achievementObject.xmen = streakCurrent
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                when (streakCurrent) {
                    5 -> {
                        newTrophy(achievementObject, 39)
                    }
                }
            }

            var khongSai = achievementObject.khongSai ?: 0
            // A lesson counts here when no wrong streak was recorded and at least one correct
            // answer was. The 1st, 10th, 20th and 50th such lesson award trophies 14 to 17.
            if (wrongContinuously == 0 && correctContinuously > 0) {
                achievementObject.khongSai = ++khongSai
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                when (khongSai) {
                    1 -> {
                        newTrophy(achievementObject, 14)
                    }

                    10 -> {
                        newTrophy(achievementObject, 15)
                    }

                    20 -> {
                        newTrophy(achievementObject, 16)
                    }

                    50 -> {
                        newTrophy(achievementObject, 17)
                    }
                }
            }

            // Speaking units count when any answer streak was recorded. Counts of 1, 3, 7, 14 and
            // 21 award trophies 20 to 24.
            if (tagUnit == "speaking" && (correctContinuously > 0 || wrongContinuously > 0)) {
                var luyenNoi = achievementObject.luyenNoi ?: 0
                achievementObject.luyenNoi = ++luyenNoi
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                when (luyenNoi) {
                    1 -> {
                        newTrophy(achievementObject, 20)
                    }

                    3 -> {
                        newTrophy(achievementObject, 21)
                    }

                    7 -> {
                        newTrophy(achievementObject, 22)
                    }

                    14 -> {
                        newTrophy(achievementObject, 23)
                    }

                    21 -> {
                        newTrophy(achievementObject, 24)
                    }
                }
            }

            // Writing units count only when a correct streak was recorded. Counts of 1, 3, 7 and
            // 14 award trophies 47 to 50.
            if (tagUnit == "writing" && correctContinuously > 0) {
                var luyenViet = achievementObject.luyenViet ?: 0
                achievementObject.luyenViet = ++luyenViet
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                when (luyenViet) {
                    1 -> {
                        newTrophy(achievementObject, 47)
                    }

                    3 -> {
                        newTrophy(achievementObject, 48)
                    }

                    7 -> {
                        newTrophy(achievementObject, 49)
                    }

                    14 -> {
                        newTrophy(achievementObject, 50)
                    }
                }
            }

            // Review units count like speaking units. Counts of 1, 7 and 14 award trophies 25 to
            // 27.
            if (tagUnit == "review" && (correctContinuously > 0 || wrongContinuously > 0)) {
                var onTap = achievementObject.onTap ?: 0
                achievementObject.onTap = ++onTap
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                when (onTap) {
                    1 -> {
                        newTrophy(achievementObject, 25)
                    }

                    7 -> {
                        newTrophy(achievementObject, 26)
                    }

                    14 -> {
                        newTrophy(achievementObject, 27)
                    }
                }
            }

            // expMax is the best day total seen. Thresholds are checked from the highest down, so
            // a record of 150 rising to 250 awards only 29.
            val expMax = achievementObject.expMax ?: 0
            if (totalDayExp > expMax) {
                achievementObject.expMax = totalDayExp
                preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

                if (preferenceHelper().accessToken.isNotEmpty()) {
                    val idUser = preferenceHelper().userId
                    val levelCachedList = preferenceHelper().userLevelCachedList
                    var position = -1

                    for (i in levelCachedList.indices) {
                        if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                            position = i
                            break
                        }
                    }
                    if (position > -1) {
                        levelCachedList.removeAt(position)
                    }

                    levelCachedList.add(
                        LevelUserCachedObject(
                            idUser,
                            "achievement",
                            preferenceHelper().achievementJson,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
                }

                when (true) {
                    (totalDayExp >= 400 && expMax < 400) -> {
                        newTrophy(achievementObject, 30)
                    }

                    (totalDayExp >= 200 && expMax < 200) -> {
                        newTrophy(achievementObject, 29)
                    }

                    (totalDayExp >= 100 && expMax < 100) -> {
                        newTrophy(achievementObject, 28)
                    }
                    else -> {}
                }
            }

            // hocPhan counts the units finished (a unit played again counts no more): trophies 1
            // to 5 at 1, 10, 20, 50 and 100. The object is saved after the awards, which add to
            // its titles (listDanhHieu).
            if (!isPass) {
                var hocPhan = achievementObject.hocPhan ?: 0
                achievementObject.hocPhan = ++hocPhan
                when (hocPhan) {
                    1 -> newTrophy(achievementObject, 1)
                    10 -> newTrophy(achievementObject, 2)
                    20 -> newTrophy(achievementObject, 3)
                    50 -> newTrophy(achievementObject, 4)
                    100 -> newTrophy(achievementObject, 5)
                }
            }
            // This final save also stores the titles that newTrophy added after the earlier saves
            // above, because newTrophy itself does not save.
            preferenceHelper().achievementJson = Gson().toJson(achievementObject).replace("\"", "()")

            if (preferenceHelper().accessToken.isNotEmpty()) {
                val idUser = preferenceHelper().userId
                val levelCachedList = preferenceHelper().userLevelCachedList
                var position = -1

                for (i in levelCachedList.indices) {
                    if (levelCachedList[i].title == "achievement" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                        position = i
                        break
                    }
                }
                if (position > -1) {
                    levelCachedList.removeAt(position)
                }

                levelCachedList.add(
                    LevelUserCachedObject(
                        idUser,
                        "achievement",
                        preferenceHelper().achievementJson,
                        preferenceHelper().accessToken
                    )
                )
                preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
            }

            // Posted only after the achievement JSON and its cache entry are saved.
            EventBus.getDefault().post(LessonEvent(8))

            if (preferenceHelper().accessToken.isNotEmpty()) {
                // The list is read again from preferences, so it already contains the achievement
                // entry written just above.
                val levelCachedList = preferenceHelper().userLevelCachedList
                val idUser = preferenceHelper().userId

                var position = -1

                for (i in levelCachedList.indices) {
                    if (levelCachedList[i].title == "experience" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                        position = i
                        break
                    }
                }
                if (position > -1) {
                    levelCachedList.removeAt(position)
                }

                // Each of the four entries (experience, percent_correct, process_week and
                // process_daily) is removed for this user and appended again with the current
                // stored value. The list is written once at the end.
                levelCachedList.add(
                    LevelUserCachedObject(
                        idUser,
                        "experience",
                        preferenceHelper().experience.toString(),
                        preferenceHelper().accessToken
                    )
                )

                position = -1

                for (i in levelCachedList.indices) {
                    if (levelCachedList[i].title == "percent_correct" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                        position = i
                        break
                    }
                }
                if (position > -1) {
                    levelCachedList.removeAt(position)
                }

                levelCachedList.add(
                    LevelUserCachedObject(
                        idUser,
                        "percent_correct",
                        preferenceHelper().percentCorrect,
                        preferenceHelper().accessToken
                    )
                )

                position = -1

                for (i in levelCachedList.indices) {
                    if (levelCachedList[i].title == "process_week" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                        position = i
                        break
                    }
                }
                if (position > -1) {
                    levelCachedList.removeAt(position)
                }

                levelCachedList.add(
                    LevelUserCachedObject(
                        idUser,
                        "process_week",
                        preferenceHelper().processWeekJson,
                        preferenceHelper().accessToken
                    )
                )

                position = -1

                for (i in levelCachedList.indices) {
                    if (levelCachedList[i].title == "process_daily" && levelCachedList[i].idUser != null && levelCachedList[i].idUser == idUser) {
                        position = i
                        break
                    }
                }
                if (position > -1) {
                    levelCachedList.removeAt(position)
                }

                levelCachedList.add(
                    LevelUserCachedObject(
                        idUser,
                        "process_daily",
                        preferenceHelper().processDailyJson,
                        preferenceHelper().accessToken
                    )
                )
                preferenceHelper().userLevelCachedJson = Gson().toJson(levelCachedList)
            }

            if (!isPass) {
                // The next position is saved even before any network call, so local progress does
                // not depend on the server reply.
                preferenceHelper().saveUnitPosition(unitPosition + 1, keyId)

                val idUser = preferenceHelper().userId
                // A stored non-zero unit count for this lesson takes priority over the TOTAL_UNIT
                // argument.
                val totalUnit =
                    if (preferenceHelper().getUnitCount(keyId) != 0) preferenceHelper().getUnitCount(
                        keyId
                    ) else totalUnits
                // The position is encoded as units times 100 plus the 1-based unit number. For
                // example, 12 units at unitPosition 3 gives 1204.
                val newPosition = ((totalUnit) * 100) + (unitPosition + 1)

                val connectivityManager =
                    context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                val activeNetworkInfo = connectivityManager?.activeNetworkInfo
                // Uses the legacy network info. No active network means the offline branch caches
                // the update at once.
                val isOnline =
                    activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting

                if (isOnline) {
                    // Next is hidden while the request is pending, so the screen cannot be left
                    // before the callback restores it.
                    v.btnNext.visibility = View.INVISIBLE
                    v.pbLoading.visibility = View.VISIBLE

                    val statusList = ArrayList<LessonStatusUpdateObject.Status>()
                    statusList.add(LessonStatusUpdateObject.Status(keyId, newPosition))

                    val baseUrl = "https://lessons.example/resapi/"
                    val token = preferenceHelper().accessToken
                    val callback = object : ResponseCallback {
                        // The callback restores the buttons whatever the outcome. It treats only a
                        // reply whose user has statusCode 200 as success, and any other reply,
                        // including null, is cached for later.
                        override fun onResponse(response: Any?) {
                            v.btnNext.visibility = View.VISIBLE
                            v.pbLoading.visibility = View.GONE

                            val messageJSONObject = response as MessageJSONObject?
                            val isSuccess =
                                messageJSONObject != null && messageJSONObject.user != null && messageJSONObject.user!!.statusCode != null && messageJSONObject.user!!.statusCode == 200
                            if (!isSuccess) {

                                var pos = -1
                                val lessonCachedList = preferenceHelper().lessonCachedList
                                if (!lessonCachedList.isEmpty()) {
                                    for (i in lessonCachedList.indices) {
                                        // Any earlier cached update for the same lesson and user
                                        // is replaced, so at most one pending position per lesson
                                        // and user is added by this code.
                                        if (lessonCachedList[i].idLesson == keyId && lessonCachedList[i].idUser != null && lessonCachedList[i].idUser == idUser) {
                                            pos = i
                                            break
                                        }
                                    }
                                    if (pos != -1) {
                                        lessonCachedList.removeAt(pos)
                                    }
                                }
                                lessonCachedList.add(
                                    LessonCachedObject(
                                        idUser,
                                        keyId,
                                        newPosition,
                                        preferenceHelper().accessToken
                                    )
                                )
                                preferenceHelper().lessonCachedJson = Gson().toJson(lessonCachedList)
                            }
                            // Posted after both success and failure, once the cache is written.
                            EventBus.getDefault().post(LessonEvent(6))
                        }
                    }
                    val statusJSONObject = LessonStatusUpdateObject(statusList)

                    val endpoint = ApiService.create(baseUrl, ApiService.ApiEndpoints::class.java)
                    // The status list is sent as JSON text with the access token, and the reply
                    // reaches the callback through ApiService.answer.
                    endpoint.updateLessonStatus(
                        Gson().toJson(statusJSONObject),
                        token
                    )
                        .enqueue(ApiService.answer(callback::onResponse))
                } else {
                    // Offline, the same cache replacement runs as for a failed request, and the
                    // event is posted immediately.
                    var pos = -1
                    val lessonCachedList = preferenceHelper().lessonCachedList
                    if (!lessonCachedList.isEmpty()) {
                        for (i in lessonCachedList.indices) {
                            if (lessonCachedList[i].idLesson == keyId && lessonCachedList[i].idUser != null && lessonCachedList[i].idUser == idUser) {
                                pos = i
                                break
                            }
                        }
                        if (pos != -1) {
                            lessonCachedList.removeAt(pos)
                        }
                    }
                    lessonCachedList.add(
                        LessonCachedObject(
                            idUser,
                            keyId,
                            newPosition,
                            preferenceHelper().accessToken
                        )
                    )
                    preferenceHelper().lessonCachedJson = Gson().toJson(lessonCachedList)

                    EventBus.getDefault().post(LessonEvent(6))
                }
            }
        }
    }

}
