/*
 * Shows a lesson's units in a RecyclerView and passes taps to the UnitNavigationListener.
 * setUnitList copies the list into units and redraws it; the inner UnitAdapter reads each
 * UnitObject's posUnit, currentUnit and freeUnit to decide whether a row opens, which state label
 * it shows and how far it is dimmed. setUrlIcon draws the header icon and also keeps the URL that
 * every unit tap passes on. A saved result opens through the AnswerListener with the history as
 * JSON.
 */
package customview

import android.content.Context
import android.graphics.BitmapFactory
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.ItemUnitBinding
import com.belmevex.heykorea.databinding.ViewUnitListBinding
import com.belmevex.heykorea.model.unit.UnitObject
import com.google.gson.Gson
import listener.AnswerListener
import navlistener.UnitNavigationListener
import p5.PreferenceHelper
import java.io.File

/**
 * The units of a lesson: first the theory (or introduction) row at position -1, then each unit with
 * its state and its latest result. Units are taken in order: those before the current one are done,
 * the current one can be started, later ones are locked; past the lesson's free units (3 when the
 * lesson names none) a unit needs premium.
 */
class UnitListView(
    context: Context,
    private val listener: UnitNavigationListener,
    private val answerListener: AnswerListener
) : FrameLayout(context) {
    private val binding = ViewUnitListBinding.inflate(LayoutInflater.from(context), this, true)
    private val preferenceHelper = PreferenceHelper(context)
    /**
     * Owned by the view: setUnitList clears and refills it, so later edits to the caller's list do
     * not show.
     */
    private val units = ArrayList<UnitObject>()
    private var urlIcon: String? = null

    init {
        binding.btnBack.setOnClickListener { listener.onBack() }
        binding.btnMore.setOnClickListener { listener.onShowBottomSheet() }
        binding.rvUnit.layoutManager = LinearLayoutManager(context)
        binding.rvUnit.adapter = UnitAdapter()
    }

    /** Brings the unit whose history was just saved into view. */
    fun setPosPreViewHis(pos: Int) {
        // Adapter positions are one past posUnit because the theory row at -1 comes first, so unit
        // 0 sits at position 1.
        binding.rvUnit.scrollToPosition(pos + 1)
    }

    /** The lesson icon, found by its file name in filesDir/icon (the unzipped icon pack). */
    fun setUrlIcon(url: String?) {
        urlIcon = url
        // Only the last path segment is used: ".../img/a.png" is read from filesDir/icon/a.png,
        // and a null url gives an empty name, which the check below skips.
        val file = File(context.filesDir, "icon/" + (url ?: "").substringAfterLast('/'))
        // A missing file leaves the current icon as it is; use closes the stream after decoding.
        if (!url.isNullOrEmpty() && file.isFile) binding.ivIcon.setImageBitmap(file.inputStream().use { BitmapFactory.decodeStream(it) })
    }

    fun setNameLesson(name: String) {
        binding.tvName.text = name
    }

    fun setUnitList(list: List<UnitObject>) {
        units.clear()
        units.addAll(list)
        binding.rvUnit.adapter?.notifyDataSetChanged()
    }

    private inner class UnitHolder(val item: ItemUnitBinding) : RecyclerView.ViewHolder(item.root)

    private inner class UnitAdapter : RecyclerView.Adapter<UnitHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            UnitHolder(ItemUnitBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = units.size

        override fun onBindViewHolder(holder: UnitHolder, position: Int) {
            val unit = units[position]
            val pos = unit.posUnit ?: -1
            val current = unit.currentUnit ?: 0
            // A freeUnit that is null, 0 or negative counts as 3 free units.
            val free = unit.freeUnit?.takeIf { it > 0 } ?: 3
            val item = holder.item
            // Markup in the unit name is rendered; a null name shows as empty.
            item.tvUnitName.text = Html.fromHtml(unit.unitName ?: "")
            // Example with current 1 and free 3 for a non-premium user: unit 0 is open and done,
            // unit 1 is open to start, unit 2 is locked and unit 3 needs premium.
            val open = pos == -1 || (pos <= current && (pos < free || preferenceHelper.isPremium))
            item.tvUnitState.visibility = if (pos == -1) View.GONE else View.VISIBLE
            item.tvUnitState.setText(
                when {
                    pos < current && open -> R.string.unit_done
                    open -> R.string.unit_start
                    // The premium label wins over locked for every unit past the free count, even
                    // one beyond current.
                    pos >= free && !preferenceHelper.isPremium -> R.string.unit_premium
                    else -> R.string.unit_locked
                }
            )
            item.viewUnit.alpha = if (open) 1f else 0.5f
            item.viewUnit.setOnClickListener {
                // A tap on a closed row does nothing; a missing total is passed as 0.
                if (open) listener.onUnitClick(unit.type, pos, current, unit.totalUnit ?: 0, urlIcon, unit.unitName)
            }
            val history = unit.objectHistoryUnit
            // Visibility is set on every bind so that a recycled row keeps no label from the unit
            // it showed before.
            item.tvHistory.visibility = if (history == null) View.GONE else View.VISIBLE
            if (history != null) {
                item.tvHistory.text = context.getString(R.string.last_result, history.correctQues, history.totalQues)
                item.tvHistory.setOnClickListener { answerListener.onOpenAnswer(Gson().toJson(history)) }
            }
        }
    }
}
