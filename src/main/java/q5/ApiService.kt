/*
 * Wraps two Retrofit services, one per server host, each built lazily on first use through create,
 * which runs the base address through url. Every public method enqueues its call asynchronously
 * and gives the callback to answer. answer posts the parsed body back to the main thread, or null
 * after an HTTP error or a failed request. Endpoints declared as Call<String> return raw text,
 * while the others are parsed by Gson into model objects. Status codes and errors reach callers
 * only as null.
 */
package q5

import android.os.Handler
import android.os.Looper
import com.belmevex.heykorea.model.MessageJSONObject
import com.belmevex.heykorea.model.TimeStampJSONObject
import com.belmevex.heykorea.model.lesson.LessonListJSONObject
import com.belmevex.heykorea.model.lesson.LessonStatusUpdateObject
import com.belmevex.heykorea.model.user.UserLevelObject
import com.belmevex.heykorea.model.user.UserProfileJSONObject
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.model.test_out.TestOutJSONObject
import com.belmevex.heykorea.model.practice.ReportResultJSONObject
import com.belmevex.heykorea.model.user.VersionUnitJSONObject
import com.google.gson.Gson
import k5.ChoiceCallback
import listener.ResponseCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The client of the app's own backend. Each call answers on the main thread, with null when it
 * failed.
 */
class ApiService {

    /** The lesson service at lessons.example/resapi/. */
    interface ApiEndpoints {
        /** The practice exams (ObjectTopikExam JSON). */
        @FormUrlEncoded
        @POST("practice_exams")
        fun getPracticeExams(@Field("token") token: String?): Call<String>

        /** One practice exam (ObjectPracticeTopik JSON). */
        @FormUrlEncoded
        @POST("practice_exam")
        fun getPracticeExam(@Field("id") id: Int, @Field("token") token: String?): Call<String>

        /**
         * Sends one finished practice exam's score as correct and total counts for listening,
         * reading, speaking and writing, plus the answers as one string; the reply is read as raw
         * text. A null token is left out of the form, as Retrofit drops null field values.
         */
        @FormUrlEncoded
        @POST("submit_practice_result")
        fun submitPracticeResult(
            @Field("level") level: Int, @Field("title") title: String, @Field("exam_id") examId: String,
            @Field("correct_listen") correctListen: Int, @Field("total_listen") totalListen: Int,
            @Field("correct_read") correctRead: Int, @Field("total_read") totalRead: Int,
            @Field("correct_speak") correctSpeak: Int, @Field("total_speak") totalSpeak: Int,
            @Field("correct_write") correctWrite: Int, @Field("total_write") totalWrite: Int,
            @Field("answers") answers: String, @Field("token") token: String?
        ): Call<String>

        /**
         * Returns the version list whose first entry getVersionIcons reads.
         */
        @FormUrlEncoded
        @POST("version_icons")
        fun getVersionIcons(@Field("language") language: String, @Field("token") token: String): Call<VersionUnitJSONObject>

        /**
         * Returns the home screen lesson list for a language, parsed by Gson into a
         * LessonListJSONObject.
         */
        @FormUrlEncoded
        @POST("lessons_homepage_simple")
        fun getLessonsHomepageSimple(@Field("language") language: String, @Field("token") token: String): Call<LessonListJSONObject>

        @GET("timestamp")
        fun getTimeStamp(): Call<TimeStampJSONObject>

        /** status is the JSON of a LessonStatusUpdateObject. */
        @FormUrlEncoded
        @POST("update_status_lessons")
        fun updateLessonStatus(@Field("status") status: String, @Field("token") token: String): Call<MessageJSONObject>

        /** A lesson's theory as JSON text: kind "word" or "grammar". */
        @FormUrlEncoded
        @POST("lesson_theory")
        fun fetchLessonTheory(@Field("id") lessonId: String?, @Field("kind") kind: String, @Field("token") token: String?): Call<String>

        /** A lesson with its units. */
        @FormUrlEncoded
        @POST("lesson")
        fun getLesson(@Field("id") id: String, @Field("token") token: String?): Call<LessonJSONObject>

        /** A test-out over lessons: ids is the JSON of an IdsObject. */
        @FormUrlEncoded
        @POST("test_out")
        fun getTestOut(@Field("ids") ids: String, @Field("token") token: String?): Call<TestOutJSONObject>

        /** A user's report of a wrong question. */
        @FormUrlEncoded
        @POST("send_report")
        fun sendReport(
            @Field("key_id") keyId: String, @Field("lesson_id") lessonId: String, @Field("unit_id") unitId: Int,
            @Field("question_id") questionId: Int, @Field("language") language: String,
            @Field("description") description: String, @Field("version") version: Int,
            @Field("app_version") appVersion: String, @Field("os") os: String, @Field("user_id") userId: Int
        ): Call<ReportResultJSONObject>
    }

    /**
     * Built on first access and reused after, so the server property is read only once per
     * ApiService instance.
     */
    private val lessons: ApiEndpoints by lazy { create(LESSONS_URL, ApiEndpoints::class.java) }

    /** The server's icon and lesson-list version; null or 0 when it could not be had. */
    fun getVersionIcons(language: String, token: String, callback: ChoiceCallback) {
        // The callback gets the version of the first entry in the body's version list, or null
        // when the request failed, the body or list is null, or the list is empty.
        lessons.getVersionIcons(language, token).enqueue(answer { body ->
            callback.onChoice(body?.version?.firstOrNull()?.version)
        })
    }

    fun getLessonsHomepageSimple(language: String, token: String, callback: ResponseCallback) {
        lessons.getLessonsHomepageSimple(language, token).enqueue(answer(callback::onResponse))
    }

    fun getTimeStamp(callback: ResponseCallback) {
        // The timestamp call needs no token.
        lessons.getTimeStamp().enqueue(answer(callback::onResponse))
    }

    fun updateLessonStatus(status: List<LessonStatusUpdateObject.Status>, token: String, callback: ResponseCallback) {
        // The statuses are wrapped in one LessonStatusUpdateObject and turned into JSON text by
        // Gson, sent as the single status form field rather than one field per status.
        lessons.updateLessonStatus(Gson().toJson(LessonStatusUpdateObject(status)), token)
            .enqueue(answer(callback::onResponse))
    }

    /** The account service at api.example/resapi/: level data, login and the account itself. */
    interface UserEndpoints {
        /** content is the value of one level title, its quotes written as "()". */
        @FormUrlEncoded
        @POST("level_up")
        fun levelUp(@Field("title") title: String, @Field("content") content: String, @Field("token") token: String): Call<MessageJSONObject>

        /**
         * Returns the level data for the token's user, parsed into a UserLevelObject.
         */
        @FormUrlEncoded
        @POST("user_level_data")
        fun getUserLevelData(@Field("token") token: String): Call<UserLevelObject>

        /**
         * Logs in. type "email" needs an account; the guest login ("user") and Google sign-in
         * ("google") register an e-mail the server does not know, with the birthday sent.
         */
        @FormUrlEncoded
        @POST("login")
        fun login(
            @Field("type") type: String, @Field("email") email: String, @Field("password") password: String,
            @Field("day") day: Int, @Field("month") month: Int, @Field("year") year: Int
        ): Call<UserProfileJSONObject>

        // The account screens: register (an e-mail already held is refused), edit and delete.
        @FormUrlEncoded
        @POST("register")
        fun register(
            @Field("name") name: String, @Field("email") email: String, @Field("password") password: String,
            @Field("day") day: Int, @Field("month") month: Int, @Field("year") year: Int
        ): Call<UserProfileJSONObject>

        /**
         * Sends the new name, country and birthday with the token; the reply is parsed as a
         * UserProfileJSONObject.
         */
        @FormUrlEncoded
        @POST("update_profile")
        fun updateProfile(
            @Field("token") token: String, @Field("name") name: String, @Field("country") country: String,
            @Field("day") day: Int, @Field("month") month: Int, @Field("year") year: Int
        ): Call<UserProfileJSONObject>

        /**
         * Both passwords go as plain form fields next to the token; the reply is a
         * MessageJSONObject.
         */
        @FormUrlEncoded
        @POST("change_password")
        fun changePassword(@Field("token") token: String, @Field("old_password") oldPassword: String, @Field("new_password") newPassword: String): Call<MessageJSONObject>

        /**
         * Only the token identifies the account to delete.
         */
        @FormUrlEncoded
        @POST("delete_account")
        fun deleteAccount(@Field("token") token: String): Call<MessageJSONObject>
    }

    /**
     * Built by its own create call on the account host, on first use, apart from the lesson
     * service.
     */
    private val users: UserEndpoints by lazy { create(API_URL, UserEndpoints::class.java) }

    /**
     * Each account method below only forwards its arguments and wraps the callback's onResponse in
     * answer, so the callback runs on the main thread with the parsed body or null.
     */
    fun levelUp(title: String, content: String, token: String, callback: ResponseCallback) {
        users.levelUp(title, content, token).enqueue(answer(callback::onResponse))
    }

    fun getUserLevelData(token: String, callback: ResponseCallback) {
        users.getUserLevelData(token).enqueue(answer(callback::onResponse))
    }

    fun login(type: String, email: String, password: String, day: Int, month: Int, year: Int, callback: ResponseCallback) {
        users.login(type, email, password, day, month, year).enqueue(answer(callback::onResponse))
    }

    fun register(name: String, email: String, password: String, day: Int, month: Int, year: Int, callback: ResponseCallback) {
        users.register(name, email, password, day, month, year).enqueue(answer(callback::onResponse))
    }

    fun updateProfile(token: String, name: String, country: String, day: Int, month: Int, year: Int, callback: ResponseCallback) {
        users.updateProfile(token, name, country, day, month, year).enqueue(answer(callback::onResponse))
    }

    fun changePassword(token: String, oldPassword: String, newPassword: String, callback: ResponseCallback) {
        users.changePassword(token, oldPassword, newPassword).enqueue(answer(callback::onResponse))
    }

    fun deleteAccount(token: String, callback: ResponseCallback) {
        users.deleteAccount(token).enqueue(answer(callback::onResponse))
    }

    /** Sends a report about a question of a lesson; the answer is a ReportResultJSONObject, or null. */
    fun sendReport(
        keyId: String, lessonId: String, unitId: Int, questionId: Int, language: String, description: String,
        version: Int, appVersion: String, os: String, userId: Int, callback: ResponseCallback
    ) {
        // Sent through the lesson service, with the reporter's user id as one of the form fields.
        lessons.sendReport(keyId, lessonId, unitId, questionId, language, description, version, appVersion, os, userId)
            .enqueue(answer(callback::onResponse))
    }

    companion object {
        const val API_URL = "https://api.example/resapi/"
        const val LESSONS_URL = "https://lessons.example/resapi/"

        /**
         * The one setting for every server address, the system property heykorea.server: unset, the
         * app talks to its own hosts; set to a server such as http://127.0.0.1:8080, every host is
         * reached below it as <server>/<host>/<path>.
         */
        @JvmStatic
        fun url(address: String): String {
            // With the property unset, the elvis returns the address unchanged.
            val server = System.getProperty("heykorea.server") ?: return address
            // Only a leading http or https scheme with its slashes is replaced by the server value
            // and a slash. The host becomes the first path segment under that server, and the
            // trailing slash that Retrofit needs on a base URL is kept. An address without such a
            // scheme passes unchanged.
            return address.replaceFirst(Regex("^https?://"), "$server/")
        }

        /**
         * Scalars is added before Gson because Retrofit asks converters in order and Gson accepts
         * every type; in this order Call<String> bodies stay raw text while model types are parsed
         * as JSON.
         */
        @JvmStatic
        fun <T> create(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
            .baseUrl(url(baseUrl))
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)


        /** A Retrofit callback that hands the body, or null on any failure, to [result] on the main thread. */
        @JvmStatic
        fun <T> answer(result: (T?) -> Unit): Callback<T> = object : Callback<T> {
            // Any response arrives here, HTTP errors included; isSuccessful, a 2xx status, decides
            // between the body and null, so an error body is never passed on.
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Posting to the main looper lets callbacks touch views directly; a new Handler is
                // made for each answer.
                Handler(Looper.getMainLooper()).post { result(if (response.isSuccessful) response.body() else null) }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                // Network errors, cancellation and bodies that fail to convert all end here and
                // are reported like an HTTP error, as null.
                Handler(Looper.getMainLooper()).post { result(null) }
            }
        }
    }
}
