/*
 * The caller sets the id, the package URL and the version through the setters, then calls
 * refresh(). It fetches the lesson through ApiService, stores its JSON in LessonDB, and enqueues
 * the package on one Fetch instance whose listener moves the progress bar. On completion, unzip()
 * extracts on a main-thread coroutine and records the version through PreferenceHelper. release()
 * sets a flag that drops a late API answer, cancels the extraction and closes the downloader.
 */
package customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.ViewLessonBinding
import com.belmevex.heykorea.viewmodel.database.LessonDB
import com.google.gson.Gson
import com.tonyodev.fetch2.AbstractFetchListener
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.Request
import k5.ChoiceCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lessondb.LessonDBItem
import navlistener.UnitNavigationListener
import p5.GlobalHelper
import p5.PreferenceHelper
import q5.ApiService
import java.io.File

/**
 * The unit screen while its lesson is not on the device: it fetches the lesson (kept in LessonDB as
 * HeyK_<id>), downloads the lesson package to filesDir/<id>.zip, unzips it into filesDir/HeyK_<id>/
 * and then asks the screen to show the units (onRefresh). A failure is shown with a retry button.
 */
class LessonView(context: Context, private val listener: UnitNavigationListener) : FrameLayout(context) {
    private val binding = ViewLessonBinding.inflate(LayoutInflater.from(context), this, true)
    private val preferenceHelper = PreferenceHelper(context)
    private var lessonId: String? = null
    private var keyId = ""
    private var urlData: String? = null
    /**
     * Stored with the lesson id through addDownloadedLesson, only after a successful unzip.
     */
    private var versionLesson = 0
    /**
     * Built on the first API answer and reused by later refreshes; release() closes it and clears
     * it, so the next refresh builds a new one and attaches the listener again.
     */
    private var fetch: Fetch? = null
    private var job: Job? = null
    /**
     * Set by release() and cleared by refresh(); an API answer that arrives while it is set is
     * ignored.
     */
    private var released = false

    private val downloadListener = object : AbstractFetchListener() {
        override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
            // A negative progress value is shown as 0.
            binding.pbStatus.progress = download.progress.coerceAtLeast(0)
        }

        override fun onError(download: Download, error: Error, throwable: Throwable?) {
            showError(R.string.lesson_download_failed)
        }

        override fun onCompleted(download: Download) {
            // download.file is the path given in the Request, filesDir/<id>.zip.
            unzip(File(download.file))
        }
    }

    init {
        binding.btnBack.setOnClickListener { listener.onBack() }
        binding.btnRetry.setOnClickListener { refresh() }
    }

    fun setId(id: String?) {
        lessonId = id
    }

    fun setKeyId(keyId: String) {
        this.keyId = keyId
    }

    fun setNameLesson(name: String) {
        binding.tvName.text = name
    }

    /** The address of the lesson package: the lesson's _url_ and link_data. */
    fun setUrlData(url: String?) {
        urlData = url
    }

    fun setVersionLesson(version: Int) {
        versionLesson = version
    }

    /**
     * The status text is set to loading and retry is hidden even when loading is false; only the
     * bar depends on the flag.
     */
    fun setLoading(loading: Boolean) {
        binding.pbStatus.isIndeterminate = loading
        binding.pbStatus.visibility = if (loading) View.VISIBLE else View.GONE
        binding.tvStatus.setText(R.string.loading)
        binding.btnRetry.visibility = View.GONE
    }

    /** Starts the download of the lesson and its package. */
    fun refresh() {
        val id = lessonId
        // Without an id nothing starts and the panel keeps its current state.
        if (id.isNullOrEmpty()) return
        // Clearing the flag lets the new answer through after an earlier release().
        released = false
        showStatus(R.string.lesson_downloading)
        ApiService.create(ApiService.LESSONS_URL, ApiService.ApiEndpoints::class.java)
            .getLesson(id, preferenceHelper.accessToken)
            .enqueue(ApiService.answer { body ->
                if (released) return@answer
                val lesson = body?.lessons
                val url = urlData
                // A missing lesson in the answer, or no package address, ends in the error state
                // before anything is saved.
                if (lesson == null || url.isNullOrEmpty()) {
                    showError(R.string.lesson_download_failed)
                    return@answer
                }
                // The lesson JSON is saved before the package download, so it stays stored if the
                // download then fails; the key matches the folder name unzip() uses.
                LessonDB.Companion.saveLesson(context, LessonDBItem("HeyK_$id", Gson().toJson(lesson)))
                // The Elvis operator reuses an existing instance, so downloadListener is added
                // once per instance; the limit of 1 runs one download at a time.
                val downloader = fetch ?: Fetch.getInstance(
                    FetchConfiguration.Builder(context).setDownloadConcurrentLimit(1).build()
                ).addListener(downloadListener).also { fetch = it }
                // The first lambda ignores a successful enqueue; the second shows the error when
                // Fetch rejects the request.
                downloader.enqueue(Request(ApiService.url(url), File(context.filesDir, "$id.zip").path), {}, {
                    showError(R.string.lesson_download_failed)
                })
            })
    }

    private fun unzip(zip: File) {
        val id = lessonId ?: return
        showStatus(R.string.decompressing_data)
        // Kept in job so that release() can cancel it; on Dispatchers.Main the progress callback
        // and listener.onRefresh() touch the views from the main thread.
        job = CoroutineScope(Dispatchers.Main).launch {
            val folder = File(context.filesDir, "HeyK_$id")
            val unzipped = GlobalHelper().unzip(zip, folder, ChoiceCallback { percent ->
                binding.pbStatus.progress = percent ?: 0
            }, folder.canonicalPath)
            // The zip is deleted whether or not extraction worked, so a retry downloads it again.
            zip.delete()
            if (!unzipped) {
                showError(R.string.decompressing_data_failed)
                return@launch
            }
            preferenceHelper.addDownloadedLesson(id, versionLesson)
            listener.onRefresh()
        }
    }

    /**
     * Resets the bar to a determinate 0 so that download and unzip progress each start from empty.
     */
    private fun showStatus(text: Int) {
        binding.pbStatus.isIndeterminate = false
        binding.pbStatus.progress = 0
        binding.pbStatus.visibility = View.VISIBLE
        binding.tvStatus.setText(text)
        binding.btnRetry.visibility = View.GONE
    }

    /**
     * The retry button shown here runs refresh() again.
     */
    private fun showError(text: Int) {
        binding.pbStatus.visibility = View.GONE
        binding.tvStatus.setText(text)
        binding.btnRetry.visibility = View.VISIBLE
    }

    /** Stops the running download; the view may start again with refresh(). */
    fun release() {
        // The flag is set first, so an answer still in flight is ignored even though the call
        // itself is not cancelled.
        released = true
        job?.cancel()
        fetch?.close()
        fetch = null
    }
}
