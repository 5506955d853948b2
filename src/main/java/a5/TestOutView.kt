/*
 * Prepares a test-out for taking. loadContent requests the test for the given lesson ids, saves
 * the response as the lesson row that the taking screen reads, and queues the package links.
 * Packages are handled strictly one after another: downloadNext enqueues one with Fetch, the
 * listener's completion calls unzip, and a successful unzip calls downloadNext again. When the
 * queue is empty, the lesson is marked downloaded and the content and start button appear. Any
 * failure stops the chain on a status message, and release halts the download, a pending response
 * and a running unzip.
 */
package a5

import android.content.Context
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.ViewTestOutBinding
import com.belmevex.heykorea.model.test_out.IdsObject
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
import n5.TestOutListener
import p5.GlobalHelper
import p5.PreferenceHelper
import q5.ApiService
import java.io.File

/**
 * The test-out before it is taken: it fetches the test over the lessons [setIds] (kept in LessonDB
 * as HeyK_<id>), downloads each of its packages to filesDir/<id>.zip and unzips them into
 * filesDir/HeyK_<id>/, then shows what the test covers and a start button (onLessonShown).
 */
class TestOutView(context: Context, private val listener: TestOutListener) : FrameLayout(context) {
    val binding = ViewTestOutBinding.inflate(LayoutInflater.from(context), this, true)
    private val preferenceHelper = PreferenceHelper(context)
    private var lessonId: String? = null
    private var ids: List<String>? = null
    private var urlDomain = ""
    /** The packages still to download, in order. */
    private val links = ArrayDeque<String>()
    private var fetch: Fetch? = null
    private var job: Job? = null
    private var released = false

    private val downloadListener = object : AbstractFetchListener() {
        override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
            // A negative progress value is shown as 0.
            binding.progressStatus.progress = download.progress.coerceAtLeast(0)
        }

        override fun onError(download: Download, error: Error, throwable: Throwable?) {
            // An error ends the chain; nothing calls downloadNext again until loadContent runs
            // anew.
            showStatus(R.string.loadingError, false)
        }

        override fun onCompleted(download: Download) {
            unzip(File(download.file))
        }
    }

    init {
        binding.btnBack.setOnClickListener { listener.onProcessLost() }
        binding.btnStart.setOnClickListener { listener.onLessonShown() }
    }

    fun setId(id: String?) {
        lessonId = id
    }

    fun setIds(ids: List<String>?) {
        this.ids = ids
        // The description counts the ids given, or 0 when the list is null.
        binding.tvDesc.text = context.getString(R.string.test_out_desc, ids?.size ?: 0)
    }

    /** Without a test there is only a notice. */
    fun setEmptyState(empty: Boolean) {
        if (empty) showStatus(R.string.test_out_empty, false)
    }

    /** The test is on the device: what it covers and the start button. */
    fun setHasData(hasData: Boolean) {
        // The status area and the content with its actions are never shown together; showStatus
        // relies on this to hide the content.
        binding.layoutStatus.visibility = if (hasData) View.GONE else View.VISIBLE
        binding.layoutContent.visibility = if (hasData) View.VISIBLE else View.GONE
        binding.layoutAction.visibility = if (hasData) View.VISIBLE else View.GONE
    }

    /** Fetches the test and downloads its packages. */
    fun loadContent() {
        val id = lessonId
        // With no id there is nothing to request, so the empty notice is shown and no network call
        // is made.
        if (id.isNullOrEmpty()) return setEmptyState(true)
        // Clears the flag from an earlier release so this load's callbacks are acted on.
        released = false
        val network = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without a connection, the chain stops on a notice before any request is made.
        if (network.activeNetworkInfo?.isConnectedOrConnecting != true) return showStatus(R.string.no_connect, false)
        showStatus(R.string.test_out_loading, true, waiting = true)
        ApiService.create(ApiService.LESSONS_URL, ApiService.ApiEndpoints::class.java)
            .getTestOut(Gson().toJson(IdsObject(ids)), preferenceHelper.accessToken)
            .enqueue(ApiService.answer { body ->
                if (released) return@answer
                // An answer with no tests or no contents counts as a load error, and nothing is
                // saved.
                val tests = body?.tests
                if (tests == null || tests.contents.isNullOrEmpty()) return@answer showStatus(R.string.loadingError, false)
                // The whole response is stored as HeyK_<id>, the row that LessonView.setId parses.
                LessonDB.Companion.saveLesson(context, LessonDBItem("HeyK_$id", Gson().toJson(body)))
                urlDomain = tests._url_ ?: ""
                links.clear()
                // A test with no package links goes straight to the finished state when
                // downloadNext runs.
                links.addAll(tests.link_data.orEmpty())
                downloadNext()
            })
    }

    private fun downloadNext() {
        val id = lessonId ?: return
        // Each call takes one link off the front. An empty queue means every package has been
        // unzipped, so the lesson is recorded and the content is shown.
        val link = links.removeFirstOrNull()
        if (link == null) {
            preferenceHelper.addDownloadedLesson(id, 0)
            setHasData(true)
            return
        }
        showStatus(R.string.test_out_downloading, true)
        // One Fetch instance, limited to one download at a time, is made on first use and kept,
        // with the listener added once. release clears it, so the next load makes a new one.
        val downloader = fetch ?: Fetch.getInstance(
            FetchConfiguration.Builder(context).setDownloadConcurrentLimit(1).build()
        ).addListener(downloadListener).also { fetch = it }
        // Every package downloads to the same <id>.zip, which unzip deletes before the next
        // package is requested. A failed enqueue shows the load error.
        downloader.enqueue(Request(ApiService.url(urlDomain + link), File(context.filesDir, "$id.zip").path), {}, {
            showStatus(R.string.loadingError, false)
        })
    }

    private fun unzip(zip: File) {
        val id = lessonId ?: return
        showStatus(R.string.decompressing_data, true)
        // The unzip runs on the main dispatcher and is kept in job so release can cancel it.
        job = CoroutineScope(Dispatchers.Main).launch {
            val folder = File(context.filesDir, "HeyK_$id")
            val unzipped = GlobalHelper().unzip(zip, folder, ChoiceCallback { percent ->
                binding.progressStatus.progress = percent ?: 0
            }, folder.canonicalPath)
            // The zip is deleted whether or not unzipping worked.
            zip.delete()
            // After release, the chain stops here without touching the view further.
            if (released) return@launch
            if (!unzipped) return@launch showStatus(R.string.decompressing_data_failed, false)
            downloadNext()
        }
    }

    /** A status line, with a progress bar while [busy] (running to no known end while [waiting]). */
    private fun showStatus(text: Int, busy: Boolean, waiting: Boolean = false) {
        // Every status hides the content and restarts the bar from 0.
        setHasData(false)
        binding.progressStatus.isIndeterminate = waiting
        binding.progressStatus.progress = 0
        binding.progressStatus.visibility = if (busy) View.VISIBLE else View.GONE
        binding.tvStatus.setText(text)
    }

    /** Stops the running download and unzip. */
    fun release() {
        // The flag is set first, so a response or unzip already under way stops at its released
        // check.
        released = true
        job?.cancel()
        fetch?.close()
        fetch = null
    }
}
