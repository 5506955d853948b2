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

    /** The user's Korean level, from 1, picked in onboarding; 0 until picked. */
    var level: Int
        get() = preferences.getInt("level", 0)
        set(value) = int("level", value)

    /** The minutes a day the user means to study: 15, 30 or 60. */
    var studyTime: Int
        get() = preferences.getInt("study_time", 15)
        set(value) = int("study_time", value)
}
