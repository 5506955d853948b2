/*
 * Exposes each stored value as a Kotlin property or a getter/setter pair over one private
 * SharedPreferences file, so every instance made with the same name shares the same data. Writes
 * go through apply(), which updates memory at once and saves to disk later, so a read right after
 * a write already sees the new value. Structured values are kept as JSON strings and turned into
 * objects with Gson on every read; some are stored with each quote written as "()" and read
 * through parseQuoted. Keys built from ids, such as lesson_version_<id>, keep one value per
 * lesson, unit or package.
 */
package p5

import android.content.Context
import android.content.SharedPreferences
import com.belmevex.heykorea.model.lesson.StatusLessonJSONObject
import com.belmevex.heykorea.model.practice.LessonCachedObject
import com.belmevex.heykorea.model.user.AchievementJSONObject
import com.belmevex.heykorea.model.user.ExpObject
import com.belmevex.heykorea.model.user.LevelUserCachedObject
import com.belmevex.heykorea.model.user.ProcessDailyObject
import com.belmevex.heykorea.model.user.UserProfileJSONObject
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every stored setting and progress value of the app, over one SharedPreferences file.
 */
class PreferenceHelper(context: Context, name: String? = null) {
    /**
     * A null name picks the default file heykorea_preferences; MODE_PRIVATE keeps the file to this
     * app.
     */
    val preferences: SharedPreferences =
        context.getSharedPreferences(name ?: "heykorea_preferences", Context.MODE_PRIVATE)

    /**
     * Each helper opens its own editor and applies one change, so two setter calls in a row are
     * two separate edits of the same file.
     */
    private fun int(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
    /**
     * String reads use getString with a "" default followed by ?: "", so an absent key comes back
     * as empty text and never as null.
     */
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

    /**
     * false until set, and it only records the switch.
     */
    var reminderEnabled: Boolean
        get() = preferences.getBoolean("reminder_enabled", false)
        set(value) = preferences.edit().putBoolean("reminder_enabled", value).apply()

    /** The title and text of the next daily reminder. */
    var titleNotify: String
        get() = preferences.getString("title_notify", "") ?: ""
        set(value) = string("title_notify", value)

    /**
     * Paired with titleNotify; both are "" until written.
     */
    var contentNotify: String
        get() = preferences.getString("content_notify", "") ?: ""
        set(value) = string("content_notify", value)

    /**
     * The token as last stored; "" when none has been saved.
     */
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

    /** The learning tips: a JSON list of TipObject, seeded from the tips.json asset, favourites marked. */
    var tipListJson: String
        get() = preferences.getString("tips", "") ?: ""
        set(value) = string("tips", value)

    /**
     * Getter and setter are separate, so counting an open is a read followed by a write of count +
     * 1.
     */
    var countOpenApp: Int
        get() = preferences.getInt("count_open_app", 0)
        set(value) = int("count_open_app", value)

    /**
     * Stored in px and 0 until set; GlobalHelper.getStatusBarHeight and getActionBarHeight measure
     * these two heights from an Activity.
     */
    var statusBarHeight: Int
        get() = preferences.getInt("status_bar_height", 0)
        set(value) = int("status_bar_height", value)

    var actionBarHeight: Int
        get() = preferences.getInt("action_bar_height", 0)
        set(value) = int("action_bar_height", value)

    /**
     * The screen width in px, 0 until stored.
     */
    var widthScreen: Int
        get() = preferences.getInt("width_screen", 0)
        set(value) = int("width_screen", value)

    /** The width in px of a lesson tile on the course map. */
    var lessonItemWidth: Int
        get() = preferences.getInt("lesson_item_width", 0)
        set(value) = int("lesson_item_width", value)

    /** The user's Korean level, from 1, picked in onboarding; 0 until picked. */
    var level: Int
        get() = preferences.getInt("level", 0)
        set(value) = int("level", value)

    /** The minutes a day the user means to study: 15, 30 or 60. */
    var studyTime: Int
        get() = preferences.getInt("study_time", 15)
        set(value) = int("study_time", value)

    // Home: the account state, the course map and the progress kept in step with the server.
    private fun long(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
    /**
     * bool and long follow int and string above, each applying a single change.
     */
    private fun bool(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
    /**
     * The same empty-text read as the string getters above, used by the later sections.
     */
    private fun text(key: String) = preferences.getString(key, "") ?: ""

    /** Reads stored JSON; null when absent or unreadable. */
    private fun <T> parse(json: String, type: java.lang.reflect.Type): T? = if (json.isEmpty()) null else try {
        // The type argument carries the generic type, so list keys come back with their element
        // classes; a stored JSON null also gives null.
        Gson().fromJson<T>(json, type)
    } catch (e: JsonSyntaxException) {
        // A malformed value reads as null instead of throwing, and callers then fall back to an
        // empty list, a status of 0 or a null object.
        null
    }

    /** Reads JSON stored with every double quote written as "()". */
    private fun <T> parseQuoted(json: String, type: java.lang.reflect.Type): T? = parse(json.replace("()", "\""), type)

    // The unit screen and the download manager (lessons on the device, unit progress, premium).
    /** The lessons whose package is on the device, each written "(id)". */
    var downloadedLessonsList: String
        get() = preferences.getString("downloaded_lessons", "") ?: ""
        set(value) = string("downloaded_lessons", value)

    /** The version of a lesson's package on the device, 0 when none. */
    fun getLessonVersion(id: String?): Int = preferences.getInt("lesson_version_$id", 0)

    /** Records a lesson's package of [version] as on the device. */
    fun addDownloadedLesson(id: String?, version: Int) {
        // The version goes under the lesson's own key, where getLessonVersion finds it; a null id
        // is written into the key as "null".
        int("lesson_version_$id", version)
        // The id is wrapped in parentheses before the search, so 12 is not found inside (112), and
        // an id already present is not added twice: with (3)(7) stored, adding 7 leaves it alone
        // and adding 12 gives (3)(7)(12).
        if (!downloadedLessonsList.contains("($id)")) downloadedLessonsList += "($id)"
    }

    /** Forgets a lesson's package: it counts as not downloaded again. */
    fun resetLesson(id: String?) {
        // Removing the version key makes getLessonVersion fall back to 0 for this id.
        preferences.edit().remove("lesson_version_$id").apply()
        // Every (id) is cut out of the list, and the whole list is written again.
        downloadedLessonsList = downloadedLessonsList.replace("($id)", "")
    }

    /** Clears the flag that forces a lesson's package to be downloaded again. */
    fun resetLessonError(id: String) = preferences.edit().remove("lesson_error_$id").apply()

    /** The position of the unit to learn next in a lesson (by key id). */
    fun getUnitPosition(keyId: String?): Int = preferences.getInt("unit_position_$keyId", 0)

    /** The number of units of a lesson (by key id). */
    fun getUnitCount(keyId: String?): Int = preferences.getInt("unit_count_$keyId", 0)

    /**
     * Keyed like getUnitCount, one value per key id; a key id never set counts 0 units.
     */
    fun setUnitCount(count: Int, keyId: String?) = int("unit_count_$keyId", count)

    /** The theory tags of the lessons seen: a JSON list of "<unit label><lesson name>". */
    val theoryLessonJson: String
        get() = preferences.getString("lesson_has_data_theory", "") ?: ""

    /** The kind of the exam being taken: 1 TOPIK I, 2 TOPIK II, 3 EPS TOPIK. */
    var examType: Int
        get() = preferences.getInt("exam_type", 0)
        set(value) = int("exam_type", value)

    /** The level tab of the exam being taken (0 for TOPIK I); part of its saved data's key. */
    var levelIndex: Int
        get() = preferences.getInt("level_index", 0)
        set(value) = int("level_index", value)

    /** One field of the exam candidate's details (3 name, 4..6 birthday parts, 9 country code); "" when unset. */
    fun getExamInfo(index: Int): String = preferences.getString("exam_info_$index", "") ?: ""

    /**
     * The index picks the key exam_info_<index>, so setting one field leaves the others as they
     * are.
     */
    fun setExamInfo(index: Int, value: String) = string("exam_info_$index", value)

    /** How the user is logged in; 0 for a guest. */
    var loginStatus: Int
        get() = preferences.getInt("login_status", 0)
        set(value) = int("login_status", value)

    /**
     * isNewUserOffer needs this false; firstOpenTime is in milliseconds and is divided by 1000
     * before 86400 s are added, so a first open at 1000000000 ms makes the offer last until
     * 1086400 s.
     */
    var isPremium: Boolean
        get() = preferences.getBoolean("is_premium", false)
        set(value) = bool("is_premium", value)

    var isNightMode: Boolean
        get() = preferences.getBoolean("night_mode", false)
        set(value) = bool("night_mode", value)

    /** The name a guest is logged in under in the background, as <name>@gmail.com; null for none. */
    var fakeUserName: String?
        get() = preferences.getString("fake_user_name", null)
        set(value) = preferences.edit().putString("fake_user_name", value).apply()

    /** The app's version code, as the splash stores it. */
    val appVersionCode: Int
        get() = preferences.getInt("version_app_current", 0)

    /** The in-house ads: the JSON of an AdsInhouseObject, "" for none. */
    var adsInhouseJson: String
        get() = text("ads_inhouse_json")
        set(value) = string("ads_inhouse_json", value)

    /** The keys of the bookmarked words and grammar points in WordDB, as a JSON list of strings. */
    fun savedKeysJson(): String? = preferences.getString("saved_keys", "")

    /**
     * Replaces the whole list in one write; savedKeysJson gives "" until the first save.
     */
    fun saveSavedKeys(json: String) = string("saved_keys", json)

    /** A lesson's progress on the course map: the units done, from stt = units * 100 + done. */
    fun getLessonProgress(keyId: String): Int = lessonStatus(keyId) % 100

    /** A lesson's number of units, from stt = units * 100 + done. */
    fun getLessonTotal(keyId: String): Int = lessonStatus(keyId) / 100

    /**
     * The status list is parsed again on each call and the first entry with this id is used; a
     * missing list, bad JSON or an unknown id gives 0. With stt 1207 the lesson has 12 units and 7
     * done: getLessonTotal gives 12 and getLessonProgress gives 7.
     */
    private fun lessonStatus(keyId: String): Int =
        parse<List<StatusLessonJSONObject.StatusLessonObject>>(statusLessonJson,
            object : TypeToken<List<StatusLessonJSONObject.StatusLessonObject>>() {}.type)
            ?.firstOrNull { it.id == keyId }?.stt ?: 0

    var experience: Int
        get() = preferences.getInt("experience", 0)
        set(value) = int("experience", value)

    /** Experience earned since the last sync, added to experience by home. */
    var tempExperience: Int
        get() = preferences.getInt("temp_experience", 0)
        set(value) = int("temp_experience", value)

    /** Answers as "correct/total". */
    var percentCorrect: String
        get() = text("percent_correct")
        set(value) = string("percent_correct", value)

    /**
     * Kept under its own key beside percentCorrect; both are "" until written.
     */
    var tempPercentCorrect: String
        get() = text("temp_percent_correct")
        set(value) = string("temp_percent_correct", value)

    /** The login streak as "dd/MM/yyyy-count". */
    var loginDaily: String
        get() = text("login_daily")
        set(value) = string("login_daily", value)

    /**
     * Stored with every double quote written as "()", which achievementObject turns back before
     * parsing: {()a():5} becomes {"a":5}.
     */
    var achievementJson: String
        get() = text("achievement_json")
        set(value) = string("achievement_json", value)

    /**
     * Parsed on every read, so each access gives a new object, and changing it saves nothing until
     * the JSON is written back.
     */
    val achievementObject: AchievementJSONObject?
        get() = parseQuoted(achievementJson, AchievementJSONObject::class.java)

    /**
     * Same quoted form as achievementJson, under its own key.
     */
    var tempAchievementJson: String
        get() = text("temp_achievement_json")
        set(value) = string("temp_achievement_json", value)

    /**
     * Null when the value is "" or still not valid JSON after the "()" swap.
     */
    val tempAchievementObject: AchievementJSONObject?
        get() = parseQuoted(tempAchievementJson, AchievementJSONObject::class.java)

    /** The experience of each day of this week. */
    var processWeekJson: String
        get() = text("process_week_json")
        set(value) = string("process_week_json", value)

    /**
     * Parsed straight into an ExpObject on each read; null for "" or a bad value.
     */
    val processWeekObject: ExpObject?
        get() = parseQuoted(processWeekJson, ExpObject::class.java)

    /**
     * Same quoted form as processWeekJson, kept under a separate key.
     */
    var tempProcessWeekJson: String
        get() = text("temp_process_week_json")
        set(value) = string("temp_process_week_json", value)

    /**
     * Null under the same rules as processWeekObject.
     */
    val tempProcessWeekObject: ExpObject?
        get() = parseQuoted(tempProcessWeekJson, ExpObject::class.java)

    /** The experience per date. */
    var processDailyJson: String
        get() = text("process_daily_json")
        set(value) = string("process_daily_json", value)

    /**
     * The TypeToken keeps ProcessDailyObject as the element type; without it Gson would fill the
     * list with maps.
     */
    val processDailyList: ArrayList<ProcessDailyObject>?
        get() = parseQuoted(processDailyJson, object : TypeToken<ArrayList<ProcessDailyObject>>() {}.type)

    /**
     * Same quoted form as processDailyJson, kept under a separate key.
     */
    var tempProcessDailyJson: String
        get() = text("temp_process_daily_json")
        set(value) = string("temp_process_daily_json", value)

    /**
     * Null for "" or bad JSON, like processDailyList.
     */
    val tempProcessDailyList: ArrayList<ProcessDailyObject>?
        get() = parseQuoted(tempProcessDailyJson, object : TypeToken<ArrayList<ProcessDailyObject>>() {}.type)

    /** The level values waiting to be sent, oldest first; a new list on every read. */
    var userLevelCachedJson: String
        get() = text("user_level_cached_json")
        set(value) = string("user_level_cached_json", value)

    /**
     * Unlike the quoted values, this one is plain JSON read with parse; it falls back to an empty
     * list, so callers can add to the result and write it back as JSON.
     */
    val userLevelCachedList: ArrayList<LevelUserCachedObject>
        get() = parse(userLevelCachedJson, object : TypeToken<ArrayList<LevelUserCachedObject>>() {}.type)
            ?: ArrayList()

    /** The lesson statuses that could not be sent yet. */
    var lessonCachedJson: String
        get() = text("lesson_cached_json")
        set(value) = string("lesson_cached_json", value)

    /**
     * Same rule: plain JSON, a fresh ArrayList on each read, empty when absent or unreadable.
     */
    val lessonCachedList: ArrayList<LessonCachedObject>
        get() = parse(lessonCachedJson, object : TypeToken<ArrayList<LessonCachedObject>>() {}.type)
            ?: ArrayList()

    /**
     * Raw JSON text only; nothing in this class parses it.
     */
    var guestCacheJson: String
        get() = text("guest_cache_json")
        set(value) = string("guest_cache_json", value)

    /** The days in a row with half an hour online. */
    var onlineDayCount: Int
        get() = preferences.getInt("online_day_count", 0)
        set(value) = int("online_day_count", value)

    /** The server time, in seconds, from which online time is counted. */
    var serverStartTime: Long
        get() = preferences.getLong("time_server_start", 0L)
        set(value) = long("time_server_start", value)

    /** The server time now, in seconds, as home's clock keeps it. */
    var serverCurrentTime: Long
        get() = preferences.getLong("time_server_current", 0L)
        set(value) = long("time_server_current", value)

    /** Now, in seconds. */
    val currentTime: Long
        get() = System.currentTimeMillis() / 1000

    /** Today as "dd/MM/yyyy". */
    val currentDate: String
        get() = SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(Date(currentTime * 1000))

    /** The achievements won and not shown yet. */
    var newAchievements: List<Int>
        get() = parse(text("new_achievements"), object : TypeToken<List<Int>>() {}.type) ?: emptyList()
        set(value) = string("new_achievements", Gson().toJson(value))

    /**
     * newAchievements is read, a new list is made with the id appended, and the whole list is
     * written back.
     */
    fun addNewAchievement(id: Int) {
        // An id already waiting is added again: [3] plus 3 gives [3, 3].
        newAchievements = newAchievements + id
    }

    // The quiz and its result (QuestionFragment, CompleteFragment, the question views).
    /** The media address (the lesson's _url_) of the lesson last opened. */
    var urlDomain: String
        get() = text("url_domain")
        set(value) = string("url_domain", value)

    // The seven lesson settings of the settings dialog (TestResultDialog), in its order.
    /** Show the Hangeul line of questions and answers. */
    var isHangeulEnabled: Boolean
        get() = preferences.getBoolean("show_hangeul", true)
        set(value) = bool("show_hangeul", value)

    /** Show the romanisation line. With neither line on, the romanisation takes the Hangeul line. */
    var isRomajaEnabled: Boolean
        get() = preferences.getBoolean("show_romaja", true)
        set(value) = bool("show_romaja", value)

    /** Show the meaning (translation) line of a question. */
    var isMeaningEnabled: Boolean
        get() = preferences.getBoolean("show_meaning", true)
        set(value) = bool("show_meaning", value)

    /** Shuffle the answer options of each question when it opens. */
    var isShuffle: Boolean
        get() = preferences.getBoolean("shuffle_options", false)
        set(value) = bool("shuffle_options", value)

    /** The text-size step added to the question texts, in sp: the dialog's 0..4 stored as -2..2. */
    var textSizeStep: Int
        get() = preferences.getInt("text_size_step", 0)
        set(value) = int("text_size_step", value)

    /** The tries a picture or word-order question allows before it counts as wrong. */
    var questionTries: Int
        get() = preferences.getInt("question_tries", 1)
        set(value) = int("question_tries", value)

    /** How many times a question's audio plays when the question opens. */
    var audioPlays: Int
        get() = preferences.getInt("audio_autoplay", 1)
        set(value) = int("audio_autoplay", value)

    /**
     * This class has no setter for it; true until sound_enabled is written.
     */
    fun isSoundEnabled(): Boolean = preferences.getBoolean("sound_enabled", true)

    /**
     * Writes the key that getUnitPosition reads, one per key id.
     */
    fun saveUnitPosition(position: Int, keyId: String) = int("unit_position_$keyId", position)

    /** The days in a row with a finished unit, as "count-dayOfMonth". */
    fun streakRecord(): String = text("streak_record")

    /**
     * Stored as given; the "count-dayOfMonth" form that streakRecord describes is up to the
     * caller.
     */
    fun setStreakRecord(value: String) = string("streak_record", value)

    // Premium: the plan bought, the new-user offer and the store's prices of the packages.
    /** The plan's product id (heyk_preforever, heyk_pre6months, ...), "" for none. */
    var premiumType: String
        get() = text("premium_type")
        set(value) = string("premium_type", value)

    /** Premium was bought through the store (it hides the purchase panel). */
    var isSubscribed: Boolean
        get() = preferences.getBoolean("is_subscribed", false)
        set(value) = bool("is_subscribed", value)

    /** When a plan was bought, in seconds; for heyk_precustom the time it ends. 0 for none. */
    fun getPurchaseTime(sku: String): Long = preferences.getLong("purchase_time_$sku", 0L)

    /**
     * Kept per package id under purchase_time_<sku>, where getPurchaseTime reads it back.
     */
    fun setPurchaseTime(sku: String, time: Long) = long("purchase_time_$sku", time)

    /** A package was chosen at least once. */
    var isSkuSaved: Boolean
        get() = preferences.getBoolean("sku_saved", false)
        set(value) = bool("sku_saved", value)

    /** When the app was first opened, in milliseconds; 0 where that was before it was recorded. */
    var firstOpenTime: Long
        get() = preferences.getLong("first_open_time", 0L)
        set(value) = long("first_open_time", value)

    /** The new-user offer runs for the 24 hours after the first open, for a user without premium. */
    val isNewUserOffer: Boolean
        get() = !isPremium && firstOpenTime > 0 && currentTime < firstOpenTime / 1000 + 24 * 3600

    /** The currency of the store's prices, as a symbol ("₫"). */
    var currencySymbol: String
        get() = text("currency_symbol")
        set(value) = string("currency_symbol", value)

    /** The store's full price of a package, in units of the currency. */
    fun setPrice(sku: String, price: Long) = long("price_$sku", price)

    /** A package's price with [percentSale] off. */
    fun getPriceValue(sku: String, percentSale: Int): Long = preferences.getLong("price_$sku", 0L) * (100 - percentSale) / 100

    /** That price as shown: the dong sign after the number, any other sign before it. */
    fun getPriceText(sku: String, percentSale: Int): String {
        // getPriceValue multiplies before it divides, so 200000 at 30 off gives 200000 * 70 / 100
        // = 140000, and formatNumber makes that "140,000"; a package with no stored price gives 0.
        val number = GlobalHelper().formatNumber(getPriceValue(sku, percentSale))
        // With the dong sign this shows "140,000 ₫"; with "$" it shows "$ 140,000", with a space
        // after the sign.
        return if (currencySymbol == "₫") "$number ₫" else "$currencySymbol $number"
    }

    // The test-out (TestOutFragment, TestOutCompleteFragment).
    /** Marks a lesson [status] of [status] units done in statusLessonJson (stt status * 101: 909 for a test-out pass). */
    fun addLessonStatus(status: Int, keyId: String) =
        editLessonStatuses { it.removeAll { s -> s.id == keyId }; it.add(StatusLessonJSONObject.StatusLessonObject(keyId, status * 101)) }

    /** Takes back a lesson's mark of [addLessonStatus] with that status; another status of it stays. */
    fun removeLessonStatus(status: Int, keyId: String) =
        editLessonStatuses { it.removeAll { s -> s.id == keyId && s.stt == status * 101 } }

    /**
     * Both status edits go through here: read the list, let the lambda change it, then write it
     * back whole.
     */
    private fun editLessonStatuses(edit: (MutableList<StatusLessonJSONObject.StatusLessonObject>) -> Unit) {
        // An ArrayList type is requested so the lambda can remove and add; a missing or bad value
        // starts from an empty list.
        val list = parse<ArrayList<StatusLessonJSONObject.StatusLessonObject>>(statusLessonJson,
            object : TypeToken<ArrayList<StatusLessonJSONObject.StatusLessonObject>>() {}.type) ?: ArrayList()
        // addLessonStatus(9, id) drops any entry for id and adds stt 909, which getLessonTotal
        // reads as 9 units and getLessonProgress as 9 done; removeLessonStatus(9, id) removes it
        // only while stt is still 909.
        edit(list)
        // The whole list is written out again, so entries the lambda left alone keep their order.
        statusLessonJson = Gson().toJson(list)
    }

    /** Offline mode: downloaded content is kept as it is rather than updated. */
    fun isOfflineMode(): Boolean = preferences.getBoolean("offline_mode", false)

    /** Clears the flag that has the test-out content downloaded again, and forgets the package [id] it deleted. */
    fun clearReloadFlag(id: String) {
        // Removing the key makes its default apply on the next read.
        preferences.edit().remove("reload_test_out").apply()
        // resetLesson then drops the package's version and its (id) mark, so the package counts as
        // not downloaded.
        resetLesson(id)
    }

    // The study plan (ReviewRouteFragment).
    /** The Korean the user already knows, picked in onboarding: 0 none, 1 or 2 lets the plan count the first lessons as done. */
    val skipLevel: Int
        get() = preferences.getInt("level_language_current", 0)

    /** The last day of the plan scored 70 or more. */
    var isPlanCompleted: Boolean
        get() = preferences.getBoolean("plan_completed", false)
        set(value) = bool("plan_completed", value)

    /** The key id of the lesson the plan continues with; "" until the plan's start button opens one. */
    var currentLessonKey: String
        get() = text("current_lesson_key")
        set(value) = string("current_lesson_key", value)

    /** The plan day (1 to 30) last shown; 0 until the plan is opened. */
    var planDay: Int
        get() = preferences.getInt("plan_day", 0)
        set(value) = int("plan_day", value)

    // Login and profile (LoginFragment, EditProfileFragment).
    /** The signed-in user's profile, from the JSON of a UserProfileJSONObject; null for a guest. */
    fun getUserProfile(): UserProfileJSONObject? = parse(text("user_profile"), UserProfileJSONObject::class.java)

    /**
     * Stores the text as given; getUserProfile parses it on each read and gives null for "" or bad
     * JSON.
     */
    fun saveProfile(json: String) = string("user_profile", json)
}
