/*
 * Parses the lesson's grammar JSON once, when the view is created, and hands the list with one
 * PreferenceHelper to a private adapter. On every bind the adapter reads bookmark state through
 * Bookmarks, and on a tap it writes the state back. It keeps each model object's isSave flag in
 * step with the saved-key list.
 */
package lesson

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.databinding.FragmentGrammarBinding
import com.belmevex.heykorea.databinding.ItemGrammarBinding
import com.belmevex.heykorea.model.theory.TheoryGrammarLessonObject
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import p5.PreferenceHelper

/**
 * The grammar tab of a lesson's theory: each point of the lesson (argument JSON_GRAMMAR, a
 * TheoryGrammarLessonObject as JSON) with its example in Hangeul, romanisation and explanation, and a bookmark.
 */
class GrammarFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentGrammarBinding.inflate(inflater, container, false)
        // A missing argument makes Gson return null, and bad JSON throws JsonSyntaxException.
        // Either way the tab shows an empty list instead of failing; other exceptions are not
        // caught.
        val grammars = try {
            Gson().fromJson(arguments?.getString("JSON_GRAMMAR"), TheoryGrammarLessonObject::class.java)
                ?.theorize?.grammars
        } catch (e: JsonSyntaxException) {
            null
        } ?: emptyList()
        binding.rvGrammar.layoutManager = LinearLayoutManager(requireContext())
        // One PreferenceHelper is shared by all rows for reading and writing bookmarks.
        binding.rvGrammar.adapter = GrammarAdapter(grammars, PreferenceHelper(requireContext()))
        return binding.root
    }

    private class GrammarAdapter(val grammars: List<TheoryGrammarLessonObject.TheorizeObj.Grammar>, val prefs: PreferenceHelper) :
        RecyclerView.Adapter<GrammarAdapter.Holder>() {

        class Holder(val binding: ItemGrammarBinding) : RecyclerView.ViewHolder(binding.root)

        override fun getItemCount() = grammars.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemGrammarBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val grammar = grammars[position]
            holder.binding.tvGrammar.text = grammar.grammar
            holder.binding.tvHangul.text = grammar.hangul
            holder.binding.tvRomaja.text = grammar.romaja
            holder.binding.tvExplain.text = grammar.explain_grammar
            // The bookmark saves the point for the saved grammar screen, or takes it off again.
            val key = Bookmarks.key(grammar.id_grammar, "Grammar", prefs)
            // The key is built even for a point without an id (it then starts with "null"), so the
            // icon can still be drawn; only the tap checks the id. The saved list is parsed again
            // on each bind, so a change made on another screen shows once the row is rebound.
            grammar.isSave = Bookmarks.savedKeys(prefs).contains(key)
            Bookmarks.showIcon(holder.binding.bookmarkIcon, grammar.isSave, prefs)
            // A new listener is set on every bind and replaces the one from the holder's previous
            // row, so the closure always refers to this row's grammar and key.
            holder.binding.bookmarkIcon.setOnClickListener {
                // A point without an id has no usable key, so the tap does nothing and the icon
                // stays as it is.
                if (grammar.id_grammar.isNullOrEmpty()) return@setOnClickListener
                // The flag is flipped before serialising, so the stored JSON of a saved point
                // carries isSave true.
                grammar.isSave = !grammar.isSave
                // Uses the tapped view's context; the icon is redrawn only after setSaved has
                // written the lists.
                Bookmarks.setSaved(it.context, prefs, key, Gson().toJson(grammar), "", grammar.isSave)
                Bookmarks.showIcon(holder.binding.bookmarkIcon, grammar.isSave, prefs)
            }
        }
    }
}
