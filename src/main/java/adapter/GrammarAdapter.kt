/*
 * Binds grammar points to rows showing the point, its Hangul, its romanisation and the
 * explanation, with an optional bookmark. The bookmark icon reflects the saved flag and night
 * mode. setItems replaces the list and redraws all rows, and a bookmark tap hands the row's
 * current position and its holder to the callback.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belmevex.heykorea.R
import com.belmevex.heykorea.databinding.ItemGrammarBinding
import com.belmevex.heykorea.model.theory.TheoryGrammarLessonObject.TheorizeObj
import listener.GrammarActionCallback
import p5.GlobalHelper
import p5.PreferenceHelper

/** The saved grammar points, each with its example and explanation; the bookmark goes to [callback]. */
class GrammarAdapter(
    private var items: MutableList<TheorizeObj.Grammar>,
    private val callback: GrammarActionCallback,
    private val showBookmark: Boolean,
    private val context: Context,
    private val preferenceHelper: PreferenceHelper,
    private val globalHelper: GlobalHelper
) : RecyclerView.Adapter<GrammarAdapter.ViewHolder>() {

    /**
     * The binding may be null, and then onBindViewHolder leaves the row unbound.
     */
    class ViewHolder(val binding: ItemGrammarBinding?, view: View) : RecyclerView.ViewHolder(view)

    fun setItems(list: List<TheorizeObj.Grammar>) {
        /**
         * The list is copied, so later changes to the caller's list do not reach the adapter.
         */
        items = list.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemGrammarBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding, binding.root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val grammar = items[position]
        val binding = holder.binding ?: return
        binding.tvGrammar.text = grammar.grammar
        binding.tvHangul.text = grammar.hangul
        binding.tvRomaja.text = grammar.romaja
        binding.tvExplain.text = grammar.explain_grammar
        binding.bookmarkIcon.visibility = if (showBookmark) View.VISIBLE else View.GONE
        // A saved point gets ic_bookmark1 in either mode; only unsaved points follow night mode.
        binding.bookmarkIcon.setImageResource(
            if (grammar.isSave) R.drawable.ic_bookmark1
            else if (preferenceHelper.isNightMode) R.drawable.ic_bookmark3 else R.drawable.ic_bookmark
        )
        // The position is read at tap time, so it stays right if rows have moved since binding.
        binding.bookmarkIcon.setOnClickListener { callback.onGrammarAction(holder.adapterPosition, holder) }
    }
}
