/*
 * Binds a list of lessons to download rows, each showing its name, a state label, a download or
 * retry button and a progress bar, all drawn from the lesson's status. A tap on the button reads
 * the row's current position, reports failed rows to the choice callback, and hands the id, key,
 * version, joined link and the holder to the download callback. The downloader later calls
 * setDownloadState on that holder, which writes the status back into the shared list and redraws
 * the row. update replaces the list contents and redraws one row.
 */
package a4

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.ItemDownloadLessonBinding
import com.belmevex.heykorea.model.lesson.LessonListJSONObject
import k5.ChoiceCallback
import k5.DownloadRequestCallback
import java.io.File

/**
 * The rows of the download manager, one a lesson with its state (status): 0 not downloaded,
 * 1 downloaded, 2 waiting or downloading, 3 failed. A row not downloaded asks for its download; a
 * failed one first reports its position to [choiceCallback] (it counts as not downloaded again).
 */
class LessonAdapter(
    private val context: Context,
    private val activity: Activity,
    private var lessons: MutableList<LessonListJSONObject.LessonObject>,
    private val downloadCallback: DownloadRequestCallback,
    private val choiceCallback: ChoiceCallback
) : RecyclerView.Adapter<LessonAdapter.LessonViewHolder>() {

    /** Whether the lesson is listed here and its package is on the device. */
    fun containsId(id: String): Boolean =
        lessons.any { it.id == id } && File(activity.filesDir, "HeyK_$id/audios").exists()

    /**
     * Copies list into the adapter's own list unless it is that same object, because clearing
     * first would empty the source before addAll could copy it. Only the row at position is
     * redrawn, so other changed rows keep their old drawing until they are rebound.
     */
    fun update(list: List<LessonListJSONObject.LessonObject>, position: Int) {
        if (list !== lessons) {
            lessons.clear()
            lessons.addAll(list)
        }
        notifyItemChanged(position)
    }

    override fun getItemCount() = lessons.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LessonViewHolder(ItemDownloadLessonBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        val lesson = lessons[position]
        holder.binding.tvLessonName.text = lesson.lesson_name
        holder.show(lesson.status ?: 0)
        holder.binding.btnDownload.setOnClickListener {
            // The position is read at tap time rather than captured at bind, so a row that has
            // moved since binding still starts the right lesson. A row already removed gives
            // NO_POSITION, and the tap is dropped.
            val index = holder.bindingAdapterPosition
            if (index == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = lessons[index]
            // A failed row is reported first and then still goes on to request its download below.
            if (item.status == 3) choiceCallback.onChoice(index)
            // The link is the domain followed by the package path, so "a/" and "b.zip" give
            // "a/b.zip". If either part is null or empty, the link is empty rather than
            // half-built.
            val link = if (!item._url_.isNullOrEmpty() && !item.link_data.isNullOrEmpty()) item._url_ + item.link_data else ""
            downloadCallback.startDownload(index, item.id, item.key_id ?: "", item.version ?: 0, link, holder)
        }
    }

    inner class LessonViewHolder(val binding: ItemDownloadLessonBinding) : RecyclerView.ViewHolder(binding.root) {
        /** Sets the row's lesson to [state] and shows it. */
        fun setDownloadState(state: Int) {
            val index = bindingAdapterPosition
            // Writing the state into the list keeps it across rebinding. With no position the row
            // is still redrawn, but the list is left as it was.
            if (index != RecyclerView.NO_POSITION) lessons[index].status = state
            show(state)
        }

        fun show(state: Int) {
            // Any value other than 1, 2 or 3 gets the not-downloaded label, but only 0 and 3 show
            // the button below.
            binding.tvState.setText(
                when (state) {
                    1 -> R.string.state_downloaded
                    2 -> R.string.state_waiting
                    3 -> R.string.state_failed
                    else -> R.string.state_not_downloaded
                }
            )
            binding.btnDownload.visibility = if (state == 0 || state == 3) View.VISIBLE else View.GONE
            binding.btnDownload.setText(if (state == 3) R.string.retry else R.string.download)
            binding.pbDownload.visibility = if (state == 2) View.VISIBLE else View.GONE
            // The bar restarts at 0 each time the waiting state is shown.
            if (state == 2) binding.pbDownload.progress = 0
        }
    }
}
