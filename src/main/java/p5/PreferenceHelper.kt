package p5

import android.content.Context
import android.content.SharedPreferences
import com.belmevex.heykorea.model.practice.LessonCachedObject
import com.belmevex.heykorea.model.user.AchievementJSONObject
import com.belmevex.heykorea.model.user.ExpObject
import com.belmevex.heykorea.model.user.LevelUserCachedObject
import com.belmevex.heykorea.model.user.ProcessDailyObject
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every stored setting and progress value of the app, over one SharedPreferences file.
 */
class PreferenceHelper(context: Context, name: String? = null) {
    val preferences: SharedPreferences =
        context.getSharedPreferences(name ?: "heykorea_preferences", Context.MODE_PRIVATE)

    private fun int(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
    private fun string(key: String, value: String) = preferences.edit().putString(key, value).apply()

    /** The app language the user chose ("vn", "en", "ru", "es", "fr", "id"), "" until one is chosen. */
    var language: String
        get() = preferences.getString("language", "") ?: ""
        set(value) = string("language", value)

    /** The locale code of the app language: "vi" for "vn", the language key otherwise. */
    val languageCode: String
        get() = if (language == "vn") "vi" else language

    /** The daily reminder time, "H:m". */
    var reminderTime: String
        get() = preferences.getString("reminder_time", "") ?: ""
        set(value) = string("reminder_time", value)

    var reminderEnabled: Boolean
        get() = preferences.getBoolean("reminder_enabled", false)
        set(value) = preferences.edit().putBoolean("reminder_enabled", value).apply()

    /** The title and text of the next daily reminder. */
    var titleNotify: String
        get() = preferences.getString("title_notify", "") ?: ""
        set(value) = string("title_notify", value)

    var contentNotify: String
        get() = preferences.getString("content_notify", "") ?: ""
        set(value) = string("content_notify", value)

    var accessToken: String
        get() = preferences.getString("access_token", "") ?: ""
        set(value) = string("access_token", value)

    /** 0 for a guest. */
    var userId: Int
        get() = preferences.getInt("user_id", 0)
        set(value) = int("user_id", value)

    /** ANDROID_ID, or "hey_korea" where the device has none. */
    var idDevice: String
        get() = preferences.getString("id_device", "") ?: ""
        set(value) = string("id_device", value)

    /** The icon and lesson-list version the app holds; 0 until an update completes. */
    var versionUnit: Int
        get() = preferences.getInt("version_unit", 0)
        set(value) = int("version_unit", value)

    /** The suffix of the LessonDB key unit_list_<id> under which the lesson list is cached. */
    var unitListId: Int
        get() = preferences.getInt("unit_list_id", 0)
        set(value) = int("unit_list_id", value)

    /** The local lesson statuses: a JSON array of StatusLessonJSONObject.StatusLessonObject. */
    var statusLessonJson: String
        get() = preferences.getString("status_lesson_json", "") ?: ""
        set(value) = string("status_lesson_json", value)

    /** The content of the tips.json asset. */
    var tips: String
        get() = preferences.getString("tips", "") ?: ""
        set(value) = string("tips", value)

    var countOpenApp: Int
        get() = preferences.getInt("check_open_app", 0)
        set(value) = int("check_open_app", value)

    var statusBarHeight: Int
        get() = preferences.getInt("status_bar_height", 0)
        set(value) = int("status_bar_height", value)

    var actionBarHeight: Int
        get() = preferences.getInt("action_bar_height", 0)
        set(value) = int("action_bar_height", value)

    var widthScreen: Int
        get() = preferences.getInt("width_screen", 0)
        set(value) = int("width_screen", value)

    /** The width in px of a lesson tile on the course map. */
    var lessonItemWidth: Int
        get() = preferences.getInt("lesson_item_width", 0)
        set(value) = int("lesson_item_width", value)

    // ---- The quiz and its result (QuestionFragment, CompleteFragment, the question views) ----

    /** 0 for a guest; above 0 the history and progress are kept under userId, else under idDevice. */
    var loginStatus: Int
        get() = preferences.getInt("login_status", 0)
        set(value) = int("login_status", value)

    var isNightMode: Boolean
        get() = preferences.getBoolean("night_mode", false)
        set(value) = preferences.edit().putBoolean("night_mode", value).apply()

    /** The media address (the lesson's _url_) of the lesson last opened. */
    var urlDomain: String
        get() = preferences.getString("url_domain", "") ?: ""
        set(value) = string("url_domain", value)

    // The seven lesson settings of the settings dialog (TestResultDialog), in its order.
    /** Show the Hangeul line of questions and answers. */
    var isHangeulEnabled: Boolean
        get() = preferences.getBoolean("show_hangeul", true)
        set(value) = preferences.edit().putBoolean("show_hangeul", value).apply()

    /** Show the romanisation line. With neither line on, the romanisation takes the Hangeul line. */
    var isRomajaEnabled: Boolean
        get() = preferences.getBoolean("show_romaja", true)
        set(value) = preferences.edit().putBoolean("show_romaja", value).apply()

    /** Show the meaning (translation) line of a question. */
    var isResume: Boolean
        get() = preferences.getBoolean("show_meaning", true)
        set(value) = preferences.edit().putBoolean("show_meaning", value).apply()

    /** Shuffle the answer options of each question when it opens. */
    var isShuffle: Boolean
        get() = preferences.getBoolean("shuffle_options", false)
        set(value) = preferences.edit().putBoolean("shuffle_options", value).apply()

    /** The text-size step added to the question texts, in sp: the dialog's 0..4 stored as -2..2. */
    var maxScore: Int
        get() = preferences.getInt("text_size_step", 0)
        set(value) = int("text_size_step", value)

    /** The tries a picture or word-order question allows before it counts as wrong. */
    var hp: Int
        get() = preferences.getInt("question_tries", 1)
        set(value) = int("question_tries", value)

    /** How many times a question's audio plays when the question opens. */
    var multiplier: Int
        get() = preferences.getInt("audio_autoplay", 1)
        set(value) = int("audio_autoplay", value)

    fun isSoundEnabled(): Boolean = preferences.getBoolean("sound_enabled", true)

    /** The last unit reached (1-based) per lesson key. */
    fun getUnitPosition(keyId: String): Int = preferences.getInt("unit_position_$keyId", 0)

    fun saveUnitPosition(position: Int, keyId: String) = int("unit_position_$keyId", position)

    /** The unit count of a lesson as the server last told it, 0 when unknown. */
    fun getUnitCount(keyId: String): Int = preferences.getInt("unit_count_$keyId", 0)

    /** "correct/total" over every finished unit. */
    var percentCorrect: String
        get() = preferences.getString("percent_correct", "") ?: ""
        set(value) = string("percent_correct", value)

    var experience: Int
        get() = preferences.getInt("experience", 0)
        set(value) = int("experience", value)

    /** Now, in seconds. */
    val currentTime: Long
        get() = System.currentTimeMillis() / 1000

    /** Today as dd/MM/yyyy. */
    val currentDate: String
        get() = SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date())

    // The JSON values below are stored with every quote written as "()".
    private fun json(key: String) = (preferences.getString(key, "") ?: "").replace("()", "\"")

    /** The week's EXP per day (an ExpObject). */
    var processWeekJson: String
        get() = preferences.getString("process_week", "") ?: ""
        set(value) = string("process_week", value)

    val processWeekObject: ExpObject?
        get() = Gson().fromJson(json("process_week"), ExpObject::class.java)

    /** The EXP per date (a list of ProcessDailyObject). */
    var processDailyJson: String
        get() = preferences.getString("process_daily", "") ?: ""
        set(value) = string("process_daily", value)

    val processDailyList: ArrayList<ProcessDailyObject>?
        get() = Gson().fromJson(json("process_daily"), object : TypeToken<ArrayList<ProcessDailyObject>>() {}.type)

    var achievementJson: String
        get() = preferences.getString("achievement", "") ?: ""
        set(value) = string("achievement", value)

    val achievementObject: AchievementJSONObject?
        get() = Gson().fromJson(json("achievement"), AchievementJSONObject::class.java)

    /** Achievements won and not shown yet, as "id,id,...". */
    var newAchievements: String
        get() = preferences.getString("new_achievements", "") ?: ""
        set(value) = string("new_achievements", value)

    fun addNewAchievement(id: Int) {
        newAchievements = if (newAchievements.isEmpty()) "$id" else "$newAchievements,$id"
    }

    /** The level values waiting to be sent to the server (a list of LevelUserCachedObject). */
    var userLevelCachedJson: String
        get() = preferences.getString("user_level_cached", "") ?: ""
        set(value) = string("user_level_cached", value)

    val userLevelCachedList: ArrayList<LevelUserCachedObject>
        get() = Gson().fromJson(userLevelCachedJson, object : TypeToken<ArrayList<LevelUserCachedObject>>() {}.type)
            ?: ArrayList()

    fun levelCacheSize(): Int = userLevelCachedList.size

    /** The lesson statuses that could not be sent yet (a list of LessonCachedObject). */
    var lessonCachedJson: String
        get() = preferences.getString("lesson_cached", "") ?: ""
        set(value) = string("lesson_cached", value)

    val lessonCachedList: ArrayList<LessonCachedObject>
        get() = Gson().fromJson(lessonCachedJson, object : TypeToken<ArrayList<LessonCachedObject>>() {}.type)
            ?: ArrayList()

    /** The days in a row with a finished unit, as "count-dayOfMonth". */
    fun streakRecord(): String = preferences.getString("streak_record", "") ?: ""

    fun setStreakRecord(value: String) = string("streak_record", value)

    // The names CompleteFragment calls these values by.
    fun token() = accessToken
    fun userId() = userId
    fun levelUserList() = userLevelCachedList
    @JvmName("saveAchievementJson")
    fun setAchievementJson(json: String) { achievementJson = json }
}
