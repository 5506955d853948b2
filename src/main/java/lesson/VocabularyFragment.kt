/*
 * Parses the lesson's word JSON once, when the view is created, and stamps each word with its
 * lesson id. It then hands the list to a private adapter that shows and bookmarks each word
 * through Bookmarks. The flash-card button serialises the same word objects the list shows,
 * including the isSave flags set while binding. The host must set listener for that button to do
 * anything.
 */
package lesson

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.databinding.FragmentVocabularyBinding
import com.belmevex.heykorea.databinding.ItemVocabularyBinding
import com.belmevex.heykorea.model.theory.TheoryWordLessonObject
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import listener.ItemClickListener
import p5.PreferenceHelper

/**
 * The vocabulary tab of a lesson's theory (argument ID): its words (argument JSON_VOCA_GRAMA, a
 * TheoryWordLessonObject as JSON) with romanisation, meaning and a bookmark; the flash-card button hands the
 * words to [listener].
 */
class VocabularyFragment : Fragment() {
    /**
     * Set by the host; while it is null, the flash-card button does nothing.
     */
    var listener: ItemClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentVocabularyBinding.inflate(inflater, container, false)
        // With no argument Gson returns null, and malformed JSON throws JsonSyntaxException. Both
        // leave an empty list, which also hides the flash-card button below.
        val words = try {
            Gson().fromJson(arguments?.getString("JSON_VOCA_GRAMA"), TheoryWordLessonObject::class.java)
                ?.theorize?.words
        } catch (e: JsonSyntaxException) {
            null
        } ?: emptyList()
        // A word is saved with its lesson (argument ID), whose package holds its recording.
        for (word in words) word.idLesson = word.idLesson ?: arguments?.getString("ID")
        // The stamping above keeps any idLesson a word already has and only fills blanks, possibly
        // with null when there is no ID argument.
        binding.rvVocabulary.layoutManager = LinearLayoutManager(requireContext())
        binding.rvVocabulary.adapter = WordAdapter(words, PreferenceHelper(requireContext()))
        // Hidden for an empty list, so flash cards never open without words.
        binding.btnFlashCard.visibility = if (words.isEmpty()) View.GONE else View.VISIBLE
        // Serialised at tap time, so the JSON includes idLesson and the isSave flags from the
        // latest binds.
        binding.btnFlashCard.setOnClickListener { listener?.onItemSelected(Gson().toJson(words)) }
        return binding.root
    }

    private class WordAdapter(val words: List<TheoryWordLessonObject.TheorizeObject.Word>, val prefs: PreferenceHelper) :
        RecyclerView.Adapter<WordAdapter.Holder>() {

        class Holder(val binding: ItemVocabularyBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = words.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemVocabularyBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val word = words[position]
            holder.binding.tvWord.text = word.word
            holder.binding.tvRomaja.text = word.romaja
            holder.binding.tvMean.text = word.mean
            // The bookmark saves the word for the saved words screen, or takes it off again.
            val key = Bookmarks.key(word.id_word, "Word", prefs)
            // The key is built even when id_word is null, giving a key that starts with "null";
            // only the tap below checks the id. The key list is parsed on every bind, so bookmarks
            // changed elsewhere show when the row is rebound.
            word.isSave = Bookmarks.savedKeys(prefs).contains(key)
            Bookmarks.showIcon(holder.binding.bookmarkIcon, word.isSave, prefs)
            // Each bind replaces the listener, so a reused holder never acts on its previous word.
            holder.binding.bookmarkIcon.setOnClickListener {
                // A word without an id cannot be bookmarked: the tap is ignored and the icon
                // stays.
                if (word.id_word.isNullOrEmpty()) return@setOnClickListener
                word.isSave = !word.isSave
                // Serialised after the flip, so a saved word's JSON has isSave true; the icon is
                // redrawn once setSaved returns.
                Bookmarks.setSaved(it.context, prefs, key, Gson().toJson(word), key, word.isSave)
                Bookmarks.showIcon(holder.binding.bookmarkIcon, word.isSave, prefs)
            }
        }
    }
}
