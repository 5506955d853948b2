/*
 * Binds saved words to rows, each with its romanisation and meaning, plus its first example and
 * its note when they exist, and a bookmark icon chosen by saved flag and night mode. setItems
 * swaps in a copy and redraws everything. refreshItem adopts the caller's list as is and redraws
 * one row, so a change made in place through a callback can be shown without a full refresh. Every
 * tap reports a position read at tap time.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.databinding.ItemSavedWordBinding
import com.belmevex.heykorea.model.theory.TheoryWordLessonObject.TheorizeObject
import k5.ChoiceCallback
import listener.AudioCallback
import listener.NotesSavedCallback
import listener.WordActionCallback
import p5.GlobalHelper
import p5.PreferenceHelper

/**
 * The saved words: each word with its romanisation, meaning, first example and the user's note. The
 * speaker (action 1) and the bookmark (action 2) go to [wordActionCallback], the example's speaker
 * to [audioCallback] with the example text, the notes link to [notesListener] with the position.
 */
class WordAdapter(
    private var items: MutableList<TheorizeObject.Word>,
    private val context: Context,
    private val wordActionCallback: WordActionCallback,
    private val languageKey: String,
    private val selectedPosition: Int,
    private val isLessonList: Boolean,
    private val preferenceHelper: PreferenceHelper,
    private val globalHelper: GlobalHelper,
    private val notesSavedCallback: NotesSavedCallback,
    private val notesListener: ChoiceCallback,
    private val audioCallback: AudioCallback
) : RecyclerView.Adapter<WordAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemSavedWordBinding?, view: View) : RecyclerView.ViewHolder(view)

    fun setItems(list: List<TheorizeObject.Word>) {
        /**
         * A copy is kept here, unlike in refreshItem.
         */
        items = list.toMutableList()
        notifyDataSetChanged()
    }

    fun refreshItem(list: MutableList<TheorizeObject.Word>, position: Int) {
        // The list is kept by reference, not copied. An out-of-range position still swaps in the
        // list but redraws nothing.
        items = list
        if (position in list.indices) notifyItemChanged(position)
    }

    /** The word shown at [position], which a search may have narrowed. */
    fun getItem(position: Int) = items[position]

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSavedWordBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val word = items[position]
        val binding = holder.binding ?: return
        binding.tvWord.text = word.word
        binding.tvRomaja.text = word.romaja
        binding.tvMean.text = word.mean
        // Only the first result's content is shown; no results or empty content hides the example
        // row.
        val example = word.results?.firstOrNull()?.content
        binding.layoutExample.visibility = if (example.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvExample.text = example
        // Null or empty notes hide the note text.
        binding.tvNotes.visibility = if (word.string_notes.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.tvNotes.text = word.string_notes
        binding.bookmarkIcon.setImageResource(
            if (word.isSave) com.belmevex.heykorea.R.drawable.ic_bookmark1
            else if (preferenceHelper.isNightMode) com.belmevex.heykorea.R.drawable.ic_bookmark3
            else com.belmevex.heykorea.R.drawable.ic_bookmark
        )
        // The word is the one bound here while the position is read at tap time, so both name the
        // same row unless the list changed without a rebind.
        binding.speakerIcon.setOnClickListener { wordActionCallback.onWordAction(word, holder.adapterPosition, 1, holder) }
        binding.bookmarkIcon.setOnClickListener { wordActionCallback.onWordAction(word, holder.adapterPosition, 2, holder) }
        // The example passed is the one bound, null or empty when the word has none; it always
        // goes with action 1.
        binding.audioIcon.setOnClickListener { audioCallback.onAudioAction(example, holder.adapterPosition, 1, holder) }
        // Only the position goes to the notes listener, which looks up the word itself.
        binding.btnNotes.setOnClickListener { notesListener.onChoice(holder.adapterPosition) }
    }
}
