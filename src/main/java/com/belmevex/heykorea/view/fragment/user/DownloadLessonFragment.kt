/*
 * Lists the current unit's lessons and downloads each one's content for offline use, one lesson at
 * a time. Lessons are read from the cached unit list in LessonDB, filtered to type "lesson", and
 * given a status from the downloaded-lessons preference and the files on disk. A request from a
 * row or from Download All goes through downloadCallback, which fetches the lesson JSON;
 * LessonDataCallback then caches it and its words and enqueues the zip on a Fetch instance whose
 * listener unzips it. The isDownloading flag, downloadQueue and the current* fields are shared
 * state: only one lesson is in flight, others wait in the queue, and each completion or failure
 * starts the next through downloadFirst or downloadNextLesson.
 */
package com.belmevex.heykorea.view.fragment.user

import a4.LessonAdapter
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.lesson.LessonListJSONObject
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.viewmodel.database.LessonDB
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import lessondb.LessonDBItem
import k5.ChoiceCallback
import k5.DownloadRequestCallback
import k5.OnAdClosedCallback
import listener.ResponseCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import com.belmevex.heykorea.databinding.FragmentDownloadLessonBinding
import q5.ApiService
import com.belmevex.heykorea.viewmodel.database.theoryDB.ResultDB
import theory.TheoryDBItem
import r4.ConfirmDialog
import event.LessonEvent
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import io.github.muddz.styleabletoast.StyleableToast
import kotlinx.coroutines.Dispatchers
import base.BaseFragment

class DownloadLessonFragment : BaseFragment() {

    /**
     * Version, position and holder of the lesson now in flight; set in startDownload and read by
     * the Fetch listener when the zip arrives or fails, so they must stay unchanged until that
     * download ends.
     */
    var currentVersion: Int = 0
    var currentPosition: Int = 0
    var currentHolder: LessonAdapter.LessonViewHolder? = null

    /**
     * Created lazily by LessonDataCallback with downloadListener attached, and closed in
     * onDestroyView.
     */
    var downloader: Fetch? = null
    var binding: FragmentDownloadLessonBinding? = null

    var adapter: LessonAdapter? = null
    var lessons = mutableListOf<LessonListJSONObject.LessonObject>()

    /**
     * True while Download All walks the list; pageIndex is the list position it has reached.
     */
    var isPaging: Boolean = false
    var pageIndex: Int = 0

    /**
     * Keeps the one-at-a-time rule: while true, new requests only wait in downloadQueue.
     */
    var isDownloading: Boolean = false
    /**
     * Lessons requested but not yet finished, in request order and unique by id; downloadFirst
     * starts the head.
     */
    val downloadQueue = mutableListOf<LessonListJSONObject.LessonObject>()
    var currentLessonId = ""

    companion object {
        const val initialIndex: Int = 0
    }

    /**
     * Entry point for every download, called by the adapter rows, by downloadNextLesson and by
     * downloadFirst.
     */
    val downloadCallback: DownloadRequestCallback = object : DownloadRequestCallback {
        override fun startDownload(
            position: Int,
            lessonId: String?,
            keyId: String?,
            version: Int,
            link: String?,
            holder: LessonAdapter.LessonViewHolder?
        ) {
            val lesson = lessons[position]
            // A lesson requested twice is queued once.
            if (downloadQueue.none { it.id == lesson.id }) {
                downloadQueue.add(lesson)
            }

            // During Download All the counter belongs to downloadNextLesson, which shows the
            // lessons left rather than the queue size.
            if (!isPaging) {
                binding?.let {
                    it.pbCoutDown.visibility = View.VISIBLE
                    it.tvCoutDown.visibility = View.VISIBLE
                    it.tvCoutDown.text = downloadQueue.size.toString()
                }
            }

            // Offline, this marks the lesson failed (3), moves Download All to the next index, and
            // drops the queue head if a download is running. Offline, each paged lesson fails in
            // turn until pageIndex reaches the end.
            // Offline, nothing is requested: the lesson leaves the queue and the user is told there
            // is no internet.
            if (handleNoNetwork(this@DownloadLessonFragment, position)) {
                downloadQueue.removeAll { it.id == lesson.id }
                StyleableToast.makeText(requireContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT, R.style.toast_internet).show()
                downloadFirst(downloadQueue)
                return
            }

            // 2: waiting for download
            if (isDownloading) {
                holder?.setDownloadState(2)
                return
            }

            // From here on this lesson is the one in flight; onCompleted and onError of the
            // listener read these fields.
            isDownloading = true
            this@DownloadLessonFragment.currentVersion = version
            this@DownloadLessonFragment.currentPosition = position
            this@DownloadLessonFragment.currentLessonId = lessonId ?: ""
            currentHolder = holder

            holder?.setDownloadState(2)

            // lessonId is required from here; every caller in this file passes the lesson's id.
            val id = lessonId!!
            val token = preferenceHelper.accessToken
            val lessonDataCallback = LessonDataCallback(
                holder, this@DownloadLessonFragment, position,
                Ref.ObjectRef(), id, link, version, keyId
            )

            // First step: fetch the lesson JSON; LessonDataCallback continues with the words and
            // the zip download.
            Retrofit.Builder()
                .baseUrl(ApiService.url("https://lessons.example/resapi/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.ApiEndpoints::class.java)
                ?.getLesson(id, token)
                ?.enqueue(ApiService.answer(lessonDataCallback::onResponse))
        }
    }

    val downloadListener = object : AbstractFetchListener() {
        // Only one download runs at a time, so the progress always belongs to currentHolder's row.
        override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
            currentHolder?.let {
                val progress = download.progress
                it.binding.pbDownload.setProgress(progress, false)
            }
        }

        override fun onError(download: Download, error: Error, throwable: Throwable?) {
            // A detached fragment gets no UI updates.
            if (context == null) return
            // 3: download failed
            currentHolder?.setDownloadState(3)
            // failed=true makes handleNoNetwork move on to the next lesson even when online; its
            // result only picks the message, so a connected device gets false and the
            // download-failed text.
            val offline = handleNoNetwork(this@DownloadLessonFragment, currentPosition, true)
            StyleableToast.makeText(
                requireContext(),
                requireContext().getString(if (offline) R.string.no_internet else R.string.lesson_download_failed),
                Toast.LENGTH_SHORT, R.style.toast_internet
            ).show()
        }

        override fun onCompleted(download: Download) {
            val file = download.file
            if (context != null) {
                // Unzipping is file work, so it runs on the IO dispatcher; list state and views
                // are touched only back on Main.
                CoroutineScope(Dispatchers.IO).launch(
                    block = {
                        // The package is unzipped into filesDir/HeyK_<id>/; then the lesson counts
                        // as downloaded (failed if the zip is broken) and the next download starts:
                        // Download All's next lesson, or the head of the queue.
                        val zip = File(file)
                        val folder = File(zip.parentFile, "HeyK_$currentLessonId")
                        val unzipped = globalHelper.unzip(zip, folder, ChoiceCallback { }, folder.canonicalPath)
                        zip.delete()
                        withContext(Dispatchers.Main) {
                            // The fragment may have detached while the zip was being unpacked.
                            if (context == null) return@withContext
                            // Only a successful unzip is recorded, together with its version.
                            if (unzipped) preferenceHelper.addDownloadedLesson(currentLessonId, currentVersion)
                            lessons[currentPosition].status = if (unzipped) 1 else 3
                            adapter?.update(lessons, currentPosition)
                            downloadQueue.removeAll { it.id == currentLessonId }
                            // In Download All, isDownloading is cleared first so the next
                            // startDownload runs at once instead of waiting; otherwise
                            // downloadFirst clears it itself.
                            if (isPaging) {
                                pageIndex++
                                isDownloading = false
                                downloadNextLesson(lessons, pageIndex)
                            } else {
                                downloadFirst(downloadQueue)
                            }
                            // Re-evaluates the Download All button now that one more lesson has
                            // finished.
                            adapterListener.onChoice(null)
                        }
                    }
                )
            }
        }
    }

    /**
     * Shared by the adapter rows and the download paths to refresh the Download All button.
     */
    val adapterListener = LessonStateObserver(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The binding is kept across view recreation, so its root is detached from any old parent
        // before being returned; a view that still has a parent cannot be added again.
        binding = binding ?: FragmentDownloadLessonBinding.inflate(inflater, container, false)

        (binding!!.root.parent as? ViewGroup)?.removeView(binding!!.root)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup runs once per fragment instance, so lessons are not appended a second time when
        // the view is recreated.
        if (!isInitialized) {
            isInitialized = true
            navController = view.findNavController()

            if (preferenceHelper.statusBarHeight > 0) {
                binding?.toolBar?.layoutParams?.let { params ->
                    (params as AppBarLayout.LayoutParams).setMargins(
                        0, preferenceHelper.statusBarHeight, 0, 0
                    )
                }
            }

            binding!!.lineBack.setOnClickListener {
                stopDownloadWithConfirm()
            }

            if (context != null && activity != null) {
                // The unit's lesson list comes from the local cache under
                // "unit_list_<unitListId>"; a missing, empty or unparsable entry leaves the screen
                // empty.
                val dbLesson = LessonDB.Companion.getLesson(requireContext(), "unit_list_" + preferenceHelper.unitListId.toString())
                val lessonList = dbLesson?.dataJson?.takeIf { it.isNotEmpty() }?.let { jsonText ->
                    try {
                        Gson().fromJson(jsonText, LessonListJSONObject::class.java).lessons
                    } catch (e: JsonSyntaxException) {
                        null  // trả về null khi parse lỗi
                    }
                }

                if (lessonList == null) return

                for (lesson in lessonList) {
                    if (lesson.type == "lesson") {
                        this.lessons.add(lesson)
                    }
                }

                // 0: not downloaded, 1: downloaded
                for (lesson in this.lessons) {
                    var downloadState = 0

                    // A lesson counts as downloaded only if its id is in the downloaded list in
                    // "(id)" form and its audios folder exists.
                    if (preferenceHelper.downloadedLessonsList.contains("(" + lesson.id + ")")) {
                        val storagePath = activity?.filesDir
                        val audioDir = java.io.File(
                            storagePath,
                            "HeyK_${lesson.id!!}/audios"
                        )

                        if (audioDir.exists()) {
                            val storedVersion = preferenceHelper.getLessonVersion(lesson.id)
                            // Example: stored version 2 and lesson version 3 delete the old zip
                            // and HeyK_ folder, reset the stored record and show the lesson as not
                            // downloaded; a null lesson version keeps it downloaded.
                            if (lesson.version != null && storedVersion < lesson.version!!.toInt()) {
                                val zip = java.io.File(requireContext().filesDir, "${lesson.id}.zip")
                                if (zip.exists()) {
                                    globalHelper.deleteFile(requireActivity(), "${lesson.id}.zip")
                                }

                                val appDir = java.io.File(requireActivity().filesDir, "HeyK_${lesson.id}")
                                if (appDir.exists()) {
                                    globalHelper.deleteFile(requireActivity(), "HeyK_${lesson.id}")
                                }
                                preferenceHelper.resetLesson(lesson.id)
                                downloadState = 0
                            } else {
                                downloadState = 1
                            }
                        }
                    }
                    lesson.status = downloadState
                }

                // The adapter, like lessons, outlives a recreated view.
                if (adapter == null) {
                    adapter = LessonAdapter(
                        requireContext(),
                        requireActivity(),
                        this.lessons,
                        downloadCallback,
                        choiceCallback = adapterListener
                    )
                }

                binding?.recylerDowloadLesson?.apply {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(requireContext())
                    adapter = this@DownloadLessonFragment.adapter
                }

                // Download All is hidden when every lesson is downloaded; an empty list hides it
                // too, since 0 equals 0.
                var count = 0
                for (lesson in lessons) {
                    if (adapter?.containsId(lesson.id!!) == true &&
                        preferenceHelper.downloadedLessonsList.contains("(" + lesson.id + ")")
                    ) {
                        count++
                    }
                }

                if (count == lessons.size) {
                    binding?.btnDownloadAll?.visibility = View.GONE
                }

                binding?.btnDownloadAll?.setOnClickListener {
                    // Starts the sequential walk at the first lesson; downloadNextLesson skips
                    // those already downloaded.
                    isPaging = true
                    pageIndex = 0
                    downloadNextLesson(lessons, pageIndex)
                }
            }
        }
    }

    override fun onLessonEvent(event: LessonEvent?) {
        super.onLessonEvent(event)
        event?.let {
            // Event type 7 takes the same confirm-and-leave path as the back button.
            if (it.type != 0) {
                when (it.type) {
                    7 -> stopDownloadWithConfirm()
                }
            }
        }
    }

    /**
     * Drives Download All one lesson per call; it is called again from onCompleted or
     * handleNoNetwork after each lesson ends, and recursively to skip lessons already downloaded,
     * until pageIndex equals the list size.
     */
    fun downloadNextLesson(lessonList: List<LessonListJSONObject.LessonObject>, index: Int) {
        // The end test reads pageIndex, which every caller keeps equal to index.
        if (pageIndex == lessonList.size) {
            isPaging = false
            binding?.let {
                it.pbCoutDown.visibility = View.GONE
                it.tvCoutDown.visibility = View.GONE
            }
            return
        }

        // The counter shows lessons not yet downloaded: 5 lessons with 2 downloaded shows 3.
        var size = lessonList.size
        for (lesson in lessonList) {
            if (adapter?.containsId(lesson.id!!) == true &&
                preferenceHelper.downloadedLessonsList.contains("(" + lesson.id + ")")
            ) {
                size--
            }
        }

        binding?.let {
            it.pbCoutDown.visibility = View.VISIBLE
            it.tvCoutDown.visibility = View.VISIBLE
            it.tvCoutDown.text = size.toString()
        }

        // Download when the lesson is not recorded as downloaded; otherwise skip to the next
        // index.
        if (adapter?.containsId(lessonList[index].id!!) == false ||
            !preferenceHelper.downloadedLessonsList.contains("(" + lessonList[index].id + ")")
        ) {
            // An off-screen row gives a null holder, so only the list status changes for it.
            val holder = binding?.recylerDowloadLesson?.findViewHolderForAdapterPosition(index)
            val item = lessonList[index]
            // The zip link is _url_ followed by link_data; if either part is missing the link is
            // empty.
            val link = if (!item._url_.isNullOrEmpty() && !item.link_data.isNullOrEmpty()) {
                item._url_ + item.link_data
            } else {
                ""
            }
            downloadCallback.startDownload(
                index, item.id, item.key_id ?: "",
                item.version?.toInt() ?: 0, link,
                holder as LessonAdapter.LessonViewHolder?
            )
        } else {
            pageIndex++
            downloadNextLesson(lessonList, pageIndex)
        }
    }

    /**
     * Linear, case-sensitive match by id; -1 when no lesson in lessons has that id.
     */
    fun indexOfLesson(lesson: LessonListJSONObject.LessonObject?): Int {
        for (index in this.lessons.indices) {
            if (this.lessons[index].id.equals(lesson?.id, ignoreCase = false)) {
                return index
            }
        }
        return -1
    }

    /**
     * Leaving while a download runs asks first; confirming pops the back stack, dismissing stays
     * on the screen.
     */
    fun stopDownloadWithConfirm() {
        if (isDownloading) {
            ConfirmDialog(requireActivity(), object : OnAdClosedCallback {
                override fun onAdClosed() {
                    navController.popBackStack()
                }
            }, NoOpDismissListener()).show(requireActivity().getString(R.string.download_process))
        } else {
            navController.popBackStack()
        }
    }

    /**
     * Starts the head of the queue, or hides the counter when the queue is empty; isDownloading is
     * cleared first so startDownload does not treat the head as waiting behind itself.
     */
    fun downloadFirst(readyToDownload: List<LessonListJSONObject.LessonObject>?) {
        isDownloading = false
        if (readyToDownload.isNullOrEmpty()) {
            binding?.let {
                it.pbCoutDown.visibility = View.GONE
                it.tvCoutDown.visibility = View.GONE
            }
            return
        }

        // The head is located in lessons by id, since queue entries carry no position.
        val holder = binding?.recylerDowloadLesson?.findViewHolderForAdapterPosition(indexOfLesson(readyToDownload[0]))
        val lesson = lessons[indexOfLesson(readyToDownload[0])]
        val link = if (!lesson._url_.isNullOrEmpty() && !lesson.link_data.isNullOrEmpty()) {
            lesson._url_ + lesson.link_data
        } else {
            ""
        }
        downloadCallback.startDownload(
            indexOfLesson(readyToDownload[0]),
            lesson.id,
            lesson.key_id ?: "",
            lesson.version?.toInt() ?: 0,
            link,
            holder as LessonAdapter.LessonViewHolder?
        )
    }

    /**
     * Closing the Fetch instance stops further listener callbacks into this view;
     * LessonDataCallback opens a new one if it finds this one closed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        downloader?.let {
            if (!it.isClosed) {
                it.removeListener(downloadListener)
                it.close()
            }
        }
    }
}

/**
 * Second step of a download, run with the lesson JSON response: it caches the lesson, fetches its
 * words, then enqueues the zip on the fragment's Fetch instance.
 */
class LessonDataCallback(
    private val currentHolder: LessonAdapter.LessonViewHolder?,
    private val fragment: DownloadLessonFragment,
    private val position: Int,
    private val lessonsRef: Ref.ObjectRef<LessonJSONObject.Lessons>,
    private val lessonId: String,
    private val link: String?,
    private val version: Int,
    private val keyId: String?
) : ResponseCallback {
    override fun onResponse(data: Any?) {
        val response = data as LessonJSONObject?
        val lessons = response?.lessons
        // A null body or missing lessons counts as a failed download: the row shows failed and
        // handleNoNetwork moves on to the next lesson.
        if (lessons == null) {
            currentHolder?.setDownloadState(3)
            val offline = handleNoNetwork(fragment, position, true)
            // Detached from its context (the user left the screen), no toast is shown.
            if (fragment.context == null) return
            StyleableToast.makeText(
                fragment.requireContext(),
                fragment.context?.getString(if (offline) R.string.no_internet else R.string.lesson_download_failed),
                Toast.LENGTH_SHORT, R.style.toast_internet
            ).show()
            return
        }

        // The ObjectRef arrives empty from startDownload and is filled here with the parsed
        // lessons.
        lessonsRef.element = lessons
        if (fragment.context != null) {
            val lessonData = lessonsRef.element
            if (lessonData != null) {
                // The unit count is stored against keyId, and the lesson JSON is cached under
                // "HeyK_<lessonId>", the same prefix as its files folder.
                fragment.preferenceHelper.setUnitCount(lessonData.units?.size ?: 0, keyId)
                LessonDB.Companion.saveLesson(
                    fragment.context!!,
                    LessonDBItem("HeyK_" + lessonId, Gson().toJson(lessonData))
                )
            }

            val wordKey = lessonId + "word"
            val token = fragment.preferenceHelper.accessToken
            // The words are cached under wordKey, then the lesson package is downloaded to
            // filesDir/<lessonId>.zip; the fragment's listener takes it from there.
            val wordsCallback = ResponseCallback { words ->
                val context = fragment.context ?: return@ResponseCallback
                // An empty words response is not cached, but the zip download still goes ahead.
                if (!(words as String?).isNullOrEmpty()) ResultDB.Companion.saveItem(context, TheoryDBItem(wordKey, words))
                // An open downloader is reused; a closed or missing one is replaced by a new
                // instance limited to one concurrent download, with the fragment's listener
                // attached and stored back on the fragment.
                val downloader = fragment.downloader?.takeIf { !it.isClosed } ?: Fetch.getInstance(
                    FetchConfiguration.Builder(context).setDownloadConcurrentLimit(1).build()
                ).addListener(fragment.downloadListener).also { fragment.downloader = it }
                downloader.enqueue(Request(ApiService.url(link ?: ""), File(context.filesDir, "$lessonId.zip").path), {}, {})
            }
            Retrofit.Builder()
                .baseUrl(ApiService.url("https://lessons.example/resapi/"))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.ApiEndpoints::class.java)
                ?.fetchLessonTheory(lessonId, "word", token)
                ?.enqueue(ApiService.answer(wordsCallback::onResponse))
        }
    }
}

/**
 * Dismiss handler for the confirm dialog that does nothing, so dismissing keeps the user on the
 * screen.
 */
class NoOpDismissListener : OnAdClosedCallback {
    override fun onAdClosed() {}
}

class LessonStateObserver(private val fragment: DownloadLessonFragment) : ChoiceCallback {
    /**
     * position is null when called after a download finishes or fails; a row passes its own
     * position.
     */
    override fun onChoice(position: Int?) {
        if (fragment.lessons.isEmpty()) return

        var size = 0
        for (lesson in fragment.lessons) {
            if (fragment.adapter?.containsId(lesson.id!!) == true &&
                fragment.preferenceHelper.downloadedLessonsList.contains("(" + lesson.id + ")")
            ) {
                size++
            }
        }

        // The button hides when all lessons are downloaded or while Download All runs, and shows
        // again otherwise.
        if (size == fragment.lessons.size || fragment.isPaging) {
            fragment.binding?.btnDownloadAll?.let {
                it.visibility = View.GONE
            }
        } else {
            fragment.binding?.btnDownloadAll?.let {
                it.visibility = View.VISIBLE
            }
            // A given row is reset to not downloaded (0) only while some lessons remain
            // undownloaded.
            position?.let {
                fragment.lessons[it].status = 0
            }
        }
    }
}

/**
 * Acts when there is no active network or the download [failed]; otherwise it does nothing.
 * Returns whether there is no active network (false once the fragment is detached).
 */
fun handleNoNetwork(fragment: DownloadLessonFragment, position: Int, failed: Boolean = false): Boolean {
    if (fragment.context != null) {
        val cm = fragment.requireContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        var isConnected = false
        // A network that is still connecting counts as available.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting) {
            isConnected = true
        }
        // Example: connected but failed=true marks the lesson 3, runs the next step and returns
        // false.
        if (!isConnected || failed) {
            fragment.lessons[position].status = 3
            fragment.adapter?.update(fragment.lessons, position)
            // Download All moves past the failed lesson to the next index.
            if (fragment.isPaging) {
                fragment.pageIndex++
                if (fragment.isPaging) {
                    fragment.downloadNextLesson(fragment.lessons, fragment.pageIndex)
                }
            }
            // When a download was in flight, the queue head is dropped and the next queued lesson
            // is started.
            if (fragment.isDownloading) {
                if (fragment.downloadQueue.isNotEmpty()) {
                    fragment.downloadQueue.removeAt(DownloadLessonFragment.initialIndex)
                }
                fragment.downloadFirst(fragment.downloadQueue)
            }
            fragment.adapterListener.onChoice(null)
        }
        return !isConnected
    }
    return false
}
