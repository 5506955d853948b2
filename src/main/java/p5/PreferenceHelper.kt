package p5

import android.content.Context
import android.content.SharedPreferences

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

    // The unit screen and the download manager (lessons on the device, unit progress, premium).
    /** The lessons whose package is on the device, each written "(id)". */
    var downloadedLessonsList: String
        get() = preferences.getString("downloaded_lessons", "") ?: ""
        set(value) = string("downloaded_lessons", value)

    /** The version of a lesson's package on the device, 0 when none. */
    fun getLessonVersion(id: String?): Int = preferences.getInt("lesson_version_$id", 0)

    /** Records a lesson's package of [version] as on the device. */
    fun addDownloadedLesson(id: String?, version: Int) {
        int("lesson_version_$id", version)
        if (!downloadedLessonsList.contains("($id)")) downloadedLessonsList += "($id)"
    }

    /** Forgets a lesson's package: it counts as not downloaded again. */
    fun resetLesson(id: String?) {
        preferences.edit().remove("lesson_version_$id").apply()
        downloadedLessonsList = downloadedLessonsList.replace("($id)", "")
    }

    /** Clears the flag that forces a lesson's package to be downloaded again. */
    fun resetLessonError(id: String) = preferences.edit().remove("lesson_error_$id").apply()

    /** The position of the unit to learn next in a lesson (by key id). */
    fun getUnitPosition(keyId: String?): Int = preferences.getInt("unit_position_$keyId", 0)

    /** The number of units of a lesson (by key id). */
    fun getUnitCount(keyId: String?): Int = preferences.getInt("unit_count_$keyId", 0)

    fun setUnitCount(count: Int, keyId: String?) = int("unit_count_$keyId", count)

    /** The theory tags of the lessons seen: a JSON list of "<unit label><lesson name>". */
    val theoryLessonJson: String
        get() = preferences.getString("lesson_has_data_theory", "") ?: ""

    var isPremium: Boolean
        get() = preferences.getBoolean("is_premium", false)
        set(value) = preferences.edit().putBoolean("is_premium", value).apply()

    /** How the user is logged in; 0 for a guest. */
    var loginStatus: Int
        get() = preferences.getInt("login_status", 0)
        set(value) = int("login_status", value)
}
