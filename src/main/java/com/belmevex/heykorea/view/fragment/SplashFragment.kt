/*
 * Runs the app's start screen. It plays a frame animation of a character while it checks the
 * server version of the lesson list, downloads and unpacks the icon archive when needed, and
 * uploads local lesson progress before moving on to onboarding or home. Control goes from
 * checkVersion either through loadLessons, downloadIcons and the listener's unzipIconFile, or
 * straight to checkLocation, and both paths reach proceedAfterCheck, which sets the single
 * checkConfig flag and marks iconsReady. animateSplash reads iconsReady on every 70 ms tick and
 * navigates after the last frame. Failures end in showError, which carries on with cached data
 * when an earlier update finished.
 */
package com.belmevex.heykorea.view.fragment

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import q5.ApiService
import api.IpApiClient
import base.BaseFragment
import k5.ChoiceCallback
import listener.ResponseCallback
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.TimeStampJSONObject
import com.belmevex.heykorea.model.lesson.LessonListJSONObject
import com.belmevex.heykorea.model.lesson.LessonStatusUpdateObject
import com.belmevex.heykorea.model.lesson.StatusLessonJSONObject
import com.belmevex.heykorea.viewmodel.database.LessonDB
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.belmevex.heykorea.viewmodel.notification.PremiumNotifyScheduler
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.tiktok.TikTokBusinessSdk
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.Func
import com.belmevex.heykorea.databinding.FragmentSplashBinding
import lessondb.LessonDBItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class SplashFragment : BaseFragment(){
    private var binding: FragmentSplashBinding? = null
    /**
     * Server version reported by getVersionIcons when an update is needed. It is written to
     * preferenceHelper.versionUnit only after the icons unpack, so an interrupted update never
     * counts as installed.
     */
    private var versionServer = DEFAULT_ZERO
    /**
     * One completion flag per startup check. proceedAfterCheck sets its only entry, and
     * isAllConfigChecked requires every entry before the animation may finish.
     */
    private val checkConfig: Array<Boolean> = arrayOf(false)
    /**
     * Frame names are resolved as drawables in setSplashImage. The list holds 45 entries, so index
     * 44 is the last frame, where animateSplash navigates; indices 0 to 36 form the waiting loop.
     */
    private val splashImages = arrayListOf("splash_00",
        "splash_01",
        "splash_02",
        "splash_03",
        "splash_04",
        "splash_05",
        "splash_06",
        "splash_07",
        "splash_08",
        "splash_09",
        "splash_10",
        "splash_11",
        "splash_11",
        "splash_10",
        "splash_09",
        "splash_08",
        "splash_07",
        "splash_06",
        "splash_05",
        "splash_04",
        "splash_03",
        "splash_02",
        "splash_01",
        "splash_00",
        "splash_00",
        "splash_01",
        "splash_02",
        "splash_03",
        "splash_04",
        "splash_05",
        "splash_06",
        "splash_07",
        "splash_08",
        "splash_09",
        "splash_10",
        "splash_11",
        "splash_12",
        "splash_14",
        "splash_16",
        "splash_17",
        "splash_18",
        "splash_20",
        "splash_22",
        "splash_23",
        "splash_25")
    /**
     * Position of the frame shown last; setSplashImage updates it even when the fragment is not
     * attached.
     */
    private var index = 0

    private var downloadedPath = ""
    /**
     * Main-thread handler that drives the frame loop.
     */
    private var handler = Handler(Looper.getMainLooper())
    /**
     * Created lazily in downloadIcons and closed in onDestroy; downloadIcons builds a new one when
     * it finds this one closed.
     */
    private var downloader: Fetch? = null

    /**
     * Set once the checks finish, or by the 13-second fallback; it lets animateSplash play through
     * to the last frame.
     */
    private var iconsReady = false
    /**
     * needsUpdate, lessonsLoaded and downloaded are set in that order as the update chain
     * advances. onResume resumes at the first one still false, and showError uses all three to
     * pick its message.
     */
    private var downloaded = false
    /**
     * Set in onPause. The frame loop stops at its next tick, and the 13-second fallback does
     * nothing while it is set.
     */
    private var paused = false
    /**
     * When set, onResume restarts the update chain at the step the flags point to.
     */
    private var pendingResume = false
    /**
     * Guards against navigating to onboarding twice, because the loop keeps calling animateSplash
     * at index 44 until the fragment pauses.
     */
    private var onBoardingNavigated = false
    private var needsUpdate = false
    private var lessonsLoaded = false

    /**
     * Receives unzip progress as a percentage. The isAdded check keeps it off the binding once the
     * fragment is detached, and null values are ignored.
     */
    private val progressListener = object : ChoiceCallback {
        override fun onChoice(t: Int?) {
            if (!isAdded) return
            t?.let {percent->
                binding!!.pbProgress.progress = percent
                binding!!.tvPercent.text = "$percent%"
            }
        }
    }

    /**
     * Fetch callbacks for the icon archive. Completion starts unpacking, progress mirrors the
     * percent in the bar, and an error hides the update panel and goes to showError.
     */
    private val downloadListener = object : AbstractFetchListener() {
        override fun onCompleted(download: Download) {
            downloaded = true
            // download.file is the path Fetch wrote to; unzipIconFile reads it and deletes it
            // after a successful unpack.
            downloadedPath = download.file
            unzipIconFile()
        }

        override fun onProgress(
            download: Download,
            etaInMilliSeconds: Long,
            downloadedBytesPerSecond: Long
        ) {
            val percent = download.progress
            binding?.run {
                tvPercent.text = "$percent%"
                pbProgress.progress = percent
            }
        }

        override fun onError(download: Download, error: Error, throwable: Throwable?) {
            binding?.viewUpdate?.visibility = View.GONE
            showError()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // One binding is kept for the fragment's lifetime, so the animation and the update panel
        // carry over when the view is created again.
        binding ?: run {
            binding = FragmentSplashBinding.inflate(inflater, container, false)
        }
        (binding!!.root.parent as? ViewGroup)?.removeView(binding!!.root)
        return binding!!.root
    }

    /**
     * Shows one frame and reschedules itself every 70 ms. Until iconsReady is set, frames loop
     * from 0 to 36: at index 36, which is above 35, the next frame is 0. Once ready, it plays on
     * to index 44 and then navigates. Example: becoming ready at index 10 leaves 34 more frames,
     * about 2.4 seconds, before leaving.
     */
    private fun animateSplash() {
        if (paused) return
        if (iconsReady) {
            if (index == 44) {
                // The preference defaults to true, so a start that never stored it goes to
                // onboarding; otherwise the home screen follows.
                val showOnBoarding = preferenceHelper.preferences.getBoolean("show_on_boarding", true)
                if (showOnBoarding) {
                    if (!paused) {
                        if (!onBoardingNavigated) {
                            onBoardingNavigated = true
                            navController.navigate(R.id.start_on_boarding_screen, Bundle())
                        }
                    } else {
                        pendingResume = true
                    }
                } else {
                    if (!paused) {
                        val currentDestination = navController.currentDestination
                        currentDestination?.id?.let {
                            // Navigating only while the splash is the current destination keeps
                            // repeated ticks at index 44 from opening the home screen again.
                            if (it == R.id.splash_fragment) {
                                navController.navigate(R.id.start_home_screen, Bundle())
                                if (!onBoardingNavigated) {
                                    onBoardingNavigated = true
                                }
                            }
                        }
                    } else {
                        pendingResume = true
                    }
                }
            } else {
                setSplashImage(index + 1)
            }
        } else {
            if (index > 35) {
                setSplashImage(0)
            } else {
                setSplashImage(index + 1)
            }
        }

        // Each call schedules the next frame; a call that finds paused set schedules nothing, and
        // onResume starts the loop again.
        handler.postDelayed({
            animateSplash()
        }, 70)
    }

    /**
     * Unpacks the downloaded archive into filesDir/icon and reports progress through
     * progressListener; globalHelper.unzip returns whether it succeeded. In the update chain
     * loadLessons has already reset versionUnit to 0, so a failure here makes showError show the
     * decompression message instead of falling back to cached data.
     */
    private fun unzipIconFile() {
        // The steps below need the activity's files directory and the binding, so a detached
        // fragment stops here.
        if (!isAdded || activity == null || context == null) return
        showUpdating()
        binding?.tvUpdate?.text = requireContext().getString(R.string.decompressing_data)
        CoroutineScope(Dispatchers.Main).launch {
            if (!isAdded) return@launch
            val unZipResult = globalHelper.unzip(
                File(downloadedPath),
                File(requireActivity().filesDir, "icon"),
                progressListener,
                requireActivity().filesDir.canonicalPath
            )

            withContext(Dispatchers.Main) {
                // The fragment may have been detached while the archive was unpacking.
                if (!isAdded) return@withContext
                binding?.viewUpdate?.visibility = View.GONE
                if (unZipResult) {
                    if (File(downloadedPath).exists()) {
                        globalHelper.deleteFile(downloadedPath)
                    }
                    // Storing the server version marks the update as finished, which lets later
                    // starts skip it and lets showError fall back to the cache.
                    preferenceHelper.versionUnit = versionServer
                    checkLocation(true)
                } else {
                    showError()
                }
            }
        }
    }

    /**
     * Switches the panel to the white in-progress style, with the bar at 0% and the reload button
     * hidden. The download and unzip steps both use it.
     */
    private fun showUpdating() {
        binding?.run {
            pbLoading.visibility = View.GONE
            viewUpdate.visibility = View.VISIBLE
            viewUpdate.setBackgroundResource(R.drawable.bg_white_stroke_dp8)
            tvUpdate.setTextColor(getColorCompat(R.color.colorText_Night))

            layoutPb.visibility = View.VISIBLE
            pbProgress.progress = 0
            tvPercent.visibility = View.VISIBLE
            tvPercent.text = "0%"
            btnReload.visibility = View.GONE
        }
    }

    /**
     * Starts the update chain; the reload button runs it again. A null or 0 version counts as
     * failure. Example: with versionUnit 5 stored, a server version of 6 starts a full update,
     * while 5 in the same language skips to the location check.
     */
    private fun checkVersion() {
        context ?: return
        binding?.run {
            viewUpdate.visibility = View.GONE
            pbLoading.visibility = View.VISIBLE
        }
        ApiService().getVersionIcons(
            getString(R.string.language_api),
            preferenceHelper.accessToken,
            object : ChoiceCallback {
                override fun onChoice(version: Int?) {
                    binding?.pbLoading?.visibility = View.GONE
                    if (version == null || version == DEFAULT_ZERO) {
                        showError()
                    } else {
                        // A list cached in another language than the one chosen is fetched anew
                        // (lists cached before the language was kept were all English).
                        if (version > preferenceHelper.versionUnit || preferenceHelper.preferences.getString("lessons_language", "en") != getString(R.string.language_api)) {
                            needsUpdate = true
                            versionServer = version
                            loadLessons()
                        } else {
                            checkLocation(true)
                        }
                    }
                }
            })
    }

    /**
     * Shows the spinner while the IP lookup runs. The callback ignores the lookup's result and
     * continues with proceedAfterCheck.
     */
    private fun checkLocation(version: Boolean) {
        binding?.pbLoading?.visibility = View.VISIBLE
        IpApiClient().getLocation { proceedAfterCheck() }
    }

    /**
     * Fetches the homepage lesson list and caches it in LessonDB under unit_list_<unitListId>, the
     * key that showError and proceedAfterCheck read. A missing or empty list goes to showError.
     */
    private fun loadLessons() {
        binding?.pbLoading?.visibility = View.VISIBLE
        context ?: return
        activity ?: return
        ApiService().getLessonsHomepageSimple(
            requireContext().getString(R.string.language_api),
            preferenceHelper.accessToken,
            object : ResponseCallback {
                override fun onResponse(response: Any?) {
                    val json = response as LessonListJSONObject?
                    context ?: return
                    activity ?: return
                    binding?.pbLoading?.visibility = View.GONE
                    val listLesson: ArrayList<LessonListJSONObject.LessonObject> = ArrayList()
                    if (json != null) {
                        json.lessons?.let { lessons ->
                            listLesson.addAll(lessons)
                        }
                    }
                    if (listLesson.isEmpty()) {
                        showError()
                    } else {
                        json?.lessons = listLesson
                        val lessonItem = LessonDBItem("unit_list_${preferenceHelper.unitListId}", Gson().toJson(json))
                        LessonDB.Companion.saveLesson(requireContext(), lessonItem)
                        // Records the language of the cached list; checkVersion compares it on the
                        // next start.
                        preferenceHelper.preferences.edit().putString("lessons_language", requireContext().getString(R.string.language_api)).apply()
                        lessonsLoaded = true
                        // Resetting versionUnit and removing the old archive and icon folder
                        // before the download means that, until the new icons unpack, the cache
                        // does not count as a finished update.
                        preferenceHelper.versionUnit = 0
                        if (File(requireActivity().filesDir, "icon_all.zip").exists()) {
                           globalHelper.deleteFile(requireActivity(), "icon_all.zip")
                        }
                        if (File(requireActivity().filesDir, "icon").exists()) {
                            globalHelper.deleteFile(requireActivity(), "icon")
                        }
                        downloadIcons()
                    }
                }
            })
    }

    /**
     * Queues the icon archive download. Completion and progress arrive through downloadListener,
     * and a failure to enqueue hides the panel and goes to showError.
     */
    private fun downloadIcons() {
        showUpdating()
        binding?.tvUpdate?.text = getString(R.string.updating_data)

        // A client is built only when none exists or the last one was closed, so downloadListener
        // is not added twice to a live client.
        if(downloader == null || downloader!!.isClosed) {
            val fetchConfiguration = FetchConfiguration.Builder(requireContext())
                .setDownloadConcurrentLimit(3)
                .build()
            downloader = Fetch.getInstance(fetchConfiguration)
            downloader!!.addListener(downloadListener)
        }
        val downloadUrl = ApiService.url("https://service.example/assets/icon_all.zip")
        // The file lands in filesDir under the text after the URL's last slash.
        val request = Request(downloadUrl, requireActivity().filesDir.toString() + "/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1))
        downloader!!.enqueue(request,
            object : Func<Request> {
                override fun call(result: Request) {
                }
            },
            object : Func<Error> {
                override fun call(result: Error) {
                    binding?.viewUpdate?.visibility = View.GONE
                    showError()
                }
            })
    }

    /**
     * A cached lesson list together with versionUnit above 0 means an earlier update finished, so
     * startup carries on with that data through checkLocation. Otherwise the red panel and reload
     * button appear. The message names a decompression failure when all three update flags are
     * set. Otherwise it shows a load error when the network is up, or a no-connection message when
     * it is not.
     */
    private fun showError() {
        context ?: return
        val lessonExisted = LessonDB.Companion.hasLessonData(requireContext(), "unit_list_${preferenceHelper.unitListId}")
        if (lessonExisted && preferenceHelper.versionUnit > 0) {
            checkLocation(true)
        }
        else {
            binding?.run {
                pbLoading.visibility = View.GONE
                viewUpdate.visibility = View.VISIBLE
                viewUpdate.setBackgroundResource(R.drawable.bg_red_stroke_dp8)
                tvUpdate.setTextColor(getColorCompat(R.color.colorRed_2))
                tvUpdate.text =
                    if (needsUpdate && lessonsLoaded && downloaded) getString(R.string.decompressing_data_failed)
                    else {
                        // activeNetworkInfo is null when there is no network, which counts as
                        // disconnected here.
                        val isConnected = context?.let {
                            (it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                                .activeNetworkInfo?.isConnectedOrConnecting == true
                        } ?: false
                        if (isConnected) getString(R.string.loadingError)
                        else getString(R.string.no_connect)
                    }

                layoutPb.visibility = View.GONE
                pbProgress.progress = 0
                tvPercent.visibility = View.GONE
                btnReload.visibility = View.VISIBLE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Once isInitialized is set, later view creations with the reused binding skip this setup.
        if (!isInitialized) {
            isInitialized = true
            // Kept for the navigation done in animateSplash.
            navController = Navigation.findNavController(view)
            if (activity != null) {
                // The device id is chosen once. A null or empty ANDROID_ID is replaced by the
                // fixed fallback id.
                if (preferenceHelper.idDevice.isEmpty()) {
                    val idDevice = Settings.Secure.getString(
                        requireActivity().contentResolver,
                        Settings.Secure.ANDROID_ID
                    )?.takeUnless { it.isEmpty() } ?: "hey_korea"
                    preferenceHelper.idDevice = idDevice
                    // Home logs the guest in in the background as <device id>@gmail.com.
                    preferenceHelper.fakeUserName = idDevice
                }
                // Each size is measured only while its stored value is 0, so later starts reuse
                // the first measurement.
                if (preferenceHelper.statusBarHeight == 0) {
                    preferenceHelper.statusBarHeight = globalHelper.getStatusBarHeight(requireActivity())
                }
                if (preferenceHelper.actionBarHeight == 0) {
                    preferenceHelper.actionBarHeight = globalHelper.getActionBarHeight(requireActivity())
                }
                // Width and height are measured together when either one is missing.
                if (preferenceHelper.widthScreen == 0 || preferenceHelper.preferences.getInt("height_screen", 0) == 0) {
                    val displayMetrics = DisplayMetrics()
                    activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                    preferenceHelper.widthScreen = displayMetrics.widthPixels
                    preferenceHelper.preferences.edit().putInt("height_screen", displayMetrics.heightPixels).apply()
                }
                // Three items per row across the screen width less 32 dp. Example: 1080 px wide at
                // 3x density makes 32 dp 96 px, giving (1080 - 96) / 3 = 328 px. A result of 0 or
                // less is not stored, so the width is computed again on the next start.
                if (preferenceHelper.lessonItemWidth == 0){
                    val padding = 32f
                    val itemWidth = (preferenceHelper.widthScreen - globalHelper.dpToPx(padding, requireContext())) / 3
                    if (itemWidth > 0) {
                        preferenceHelper.lessonItemWidth = itemWidth.toInt()
                    }
                }

                ApiService().getTimeStamp {
                    // Home counts online time from the server time of this start.
                    (it as TimeStampJSONObject?)?.version?.time?.let { time ->
                        preferenceHelper.serverStartTime = time
                        preferenceHelper.serverCurrentTime = time
                    }
                }
            }
            // The update chain starts here and runs alongside the remote config fetch below.
            checkVersion()

            // If setup raises IllegalStateException, it is only logged, and startup carries on
            // without remote values.
            try {
                // Remote config is fetched without a minimum fetch interval
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                val configSetting = FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .build()

                remoteConfig.setConfigSettingsAsync(configSetting)
                remoteConfig.setDefaultsAsync(R.xml.default_config)
                remoteConfig.fetchAndActivate()
                    .addOnCompleteListener {
                        // The remote values land where the app reads them: the in-house offer, and the
                        // premium notifications' texts and tracking, whose alarms follow the offer.
                        preferenceHelper.adsInhouseJson = remoteConfig.getString("ads_inhouse")
                        listOf("title_notify_premium", "content_notify_premium", "title_notify_premium_last",
                            "content_notify_premium_last", "tracking_noti", "tracking_package").forEach { key ->
                            preferenceHelper.preferences.edit().putString(key, remoteConfig.getString(key)).apply()
                        }
                        context?.let { PremiumNotifyScheduler.schedule(it) }
                    }
            } catch (e: java.lang.IllegalStateException) {
                Log.d("ERROR_LOG", e.toString())
            }

            // When a lesson list is already cached, the splash is released after 13 seconds even
            // if the checks are still running. It does nothing if they already finished or the
            // fragment is paused.
            val lessonSaved = LessonDB.Companion.hasLessonData(requireContext(), "unit_list_${preferenceHelper.unitListId}")
            if (lessonSaved) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!iconsReady && !paused) {
                        iconsReady = true
                        proceedAfterCheck()
                    }
                }, 13000L)
            }

            // Reload restarts the whole chain from the version check.
            binding!!.btnReload.setOnClickListener {
                checkVersion()
            }

            // A count of 1 after this increment marks the first start.
            preferenceHelper.run { countOpenApp++ }
            //Version first install
            if (preferenceHelper.countOpenApp == 1){
                // Only the first start sends the install event and records the first-install
                // version and time.
                TikTokBusinessSdk.trackEvent("Install")
                preferenceHelper.preferences.edit().putInt("version_first_install", 77).apply()
                preferenceHelper.firstOpenTime = System.currentTimeMillis()
            }
            // first_open_last_update is true only on a start whose stored current version differs
            // from 77. 77 is then stored, so later starts set the flag false.
            if (preferenceHelper.preferences.getInt("version_app_current", 0) != 77){
                preferenceHelper.preferences.edit().putBoolean("first_open_last_update", true).apply()
                preferenceHelper.preferences.edit().putInt("version_app_current", 77).apply()
            } else preferenceHelper.preferences.edit().putBoolean("first_open_last_update", false).apply()

            // The tips are seeded once: later starts keep the favourites the user marked.
            if (context != null && preferenceHelper.tipListJson.isEmpty()) preferenceHelper.tipListJson = globalHelper.readAsset(requireContext(), "tips.json")
        }
    }

    /**
     * Restarts the frame loop that onPause stopped. When a step was left pending, the chain
     * resumes at the first step not yet done: the version check, the lesson list, the download, or
     * else unpacking the downloaded file.
     */
    override fun onResume() {
        super.onResume()
        paused = false
        animateSplash()
        if (pendingResume) {
            pendingResume = false
            if (!needsUpdate) {
                checkVersion()
            } else if (!lessonsLoaded) {
                loadLessons()
            } else if (!downloaded) {
                downloadIcons()
            } else{
                unzipIconFile()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onDestroy() {
        // downloadListener is detached from the client before it is closed. downloadIcons builds a
        // new client if it is needed again.
        if (downloader?.isClosed == false) {
            downloader!!.removeListener(downloadListener)
            downloader!!.close()
        }
        super.onDestroy()
    }

    /**
     * Stores the position first, so the loop advances even while detached. The frame name is
     * looked up at runtime as a drawable of the app package.
     */
    private fun setSplashImage(index: Int) {
        this.index = index
        if (isAdded && context != null) {
            val image: Int = requireContext().resources.getIdentifier(splashImages[index], "drawable", requireContext().packageName)
            binding?.ivCharacter?.setImageResource(image)
        }
    }

    /**
     * Uploads lesson progress kept locally before the splash may finish. This runs only when the
     * isUpdateStatusLesson preference is true (its default) and a user id is set. When there is
     * something to post, completion waits for the server call's callback; otherwise the check is
     * marked done at once.
     */
    private fun proceedAfterCheck() {
        if (!isAdded) return
        val isUpdateStatusLesson = preferenceHelper.preferences.getBoolean("isUpdateStatusLesson", true)
        if (isUpdateStatusLesson && preferenceHelper.userId != 0) {
            val postedStatusList = ArrayList<LessonStatusUpdateObject.Status>()
            // A blank or "[]" value yields an empty list, and malformed JSON does too.
            val localStatusList: ArrayList<StatusLessonJSONObject.StatusLessonObject?> = if (preferenceHelper.statusLessonJson.isEmpty() || preferenceHelper.statusLessonJson == "[]") {
                arrayListOf()
            } else {
                try {
                    Gson().fromJson(
                        preferenceHelper.statusLessonJson,
                        object : TypeToken<ArrayList<StatusLessonJSONObject.StatusLessonObject>>() {}.type
                    )
                } catch (e: JsonSyntaxException) {
                    arrayListOf()
                }
            }
            if (localStatusList.isNotEmpty()) {
                val lesson = LessonDB.Companion.getLesson(requireContext(), "unit_list_${preferenceHelper.unitListId}")
                val lessonJson = lesson?.dataJson
                // The cached lesson list supplies current unit counts. If the cache is missing or
                // malformed, nothing is posted.
                val lessonList: List<LessonListJSONObject.LessonObject>? = if (lessonJson.isNullOrEmpty()) null else try {
                    Gson().fromJson(lessonJson, LessonListJSONObject::class.java).lessons
                } catch (e: JsonSyntaxException) {
                    null
                }
                if (!lessonList.isNullOrEmpty()) {
                    for (status in localStatusList) {
                        if (status == null) continue
                        val id = status.id ?: continue
                        val stt = status.stt ?: continue
                        // stt holds the unit count in the hundreds and the progress below
                        var units = stt / 100
                        val value = stt % 100
                        // Example: stt 305 gives units 3 and value 5, and if the matching lesson
                        // reports units_count 4, 405 is posted. Entries whose value is 0 are not
                        // posted.
                        if (value > 0) {
                            for (data in lessonList) {
                                // The first lesson with a matching key_id and a positive
                                // units_count wins. With no match, the unit count from stt is
                                // kept.
                                if (!data.key_id.isNullOrEmpty() && data.key_id == id) {
                                    val unitsCount = data.units_count
                                    if (unitsCount != null && unitsCount > 0) {
                                        units = unitsCount
                                        break
                                    }
                                }
                            }

                            postedStatusList.add(
                                LessonStatusUpdateObject.Status(
                                    id,
                                    units * 100 + value
                                )
                            )
                        }
                    }
                }
            }

            if(postedStatusList.isNotEmpty()){
                // The flag is set only in the callback, so the animation waits for the upload to
                // answer. The return skips the immediate marking below.
                ApiService().updateLessonStatus(postedStatusList, preferenceHelper.accessToken) {
                    checkConfig[0] = true
                    if (isAllConfigChecked()) {
                        markIconsReady(true)
                    }
                }
                return
            }
        }
        checkConfig[0] = true
        if (isAllConfigChecked()) {
            markIconsReady(true)
        }
    }

    /**
     * Logs the flags, then returns true only when every entry in checkConfig is set.
     */
    private fun isAllConfigChecked(): Boolean {
        Log.d("check_splash_ee", "checkConfig = " + Gson().toJson(checkConfig))
        for (checked in checkConfig) {
            if (!checked) return false
        }
        return true
    }

    /**
     * Lets animateSplash play to the last frame and hides the spinner.
     */
    private fun markIconsReady(ready: Boolean) {
        iconsReady = ready
        binding?.pbLoading?.visibility = View.GONE
    }

    companion object{
        /**
         * Starting value of versionServer, and the version checkVersion treats as no answer.
         */
        private const val DEFAULT_ZERO = 0
    }
}
