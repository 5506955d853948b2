/*
 * Binds one card view per word of the list it is given, stored as is without a copy. Card and text
 * colours follow nightMode, fixed at construction. showInfo is read on every bind, so a caller who
 * flips it must have the cards rebound before the romanisation and meaning show or hide. A speaker
 * tap reports the card's position at tap time to audioListener, so it still points at the right
 * word after the list has shifted.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.databinding.ItemWordCardBinding;
import com.belmevex.heykorea.model.theory.TheoryWordLessonObject;

import java.util.List;

import k5.ChoiceCallback;

/**
 * The flash cards of a lesson's words: the Korean word on each card, its romanisation and meaning
 * only while showInfo is on. The speaker asks audioListener to play the card at its position.
 */
public class WordCardAdapter extends RecyclerView.Adapter<WordCardAdapter.CardHolder> {
    private final Context context;
    public final List<TheoryWordLessonObject.TheorizeObject.Word> wordList;
    private final ChoiceCallback audioListener;
    private final boolean nightMode;
    public boolean showInfo;

    public WordCardAdapter(Context context, List<TheoryWordLessonObject.TheorizeObject.Word> wordList,
                           ChoiceCallback audioListener, boolean nightMode) {
        this.context = context;
        this.wordList = wordList;
        this.audioListener = audioListener;
        this.nightMode = nightMode;
    }

    @Override
    public int getItemCount() {
        return wordList.size();
    }

    @NonNull
    @Override
    public CardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardHolder(ItemWordCardBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CardHolder holder, int position) {
        TheoryWordLessonObject.TheorizeObject.Word word = wordList.get(position);
        holder.binding.cardWord.setCardBackgroundColor(ContextCompat.getColor(context,
                nightMode ? R.color.colorBackgroundChild_Night : R.color.colorBackgroundChild_Day));
        // Word and meaning share one text colour. The romanisation keeps the colour its layout
        // gives it.
        int text = ContextCompat.getColor(context, nightMode ? R.color.colorWhite : R.color.colorText_Day);
        holder.binding.tvWord.setTextColor(text);
        holder.binding.tvMean.setTextColor(text);
        holder.binding.tvWord.setText(word.getWord());
        holder.binding.tvRomaja.setText(word.getRomaja());
        holder.binding.tvMean.setText(word.getMean());
        // INVISIBLE rather than GONE keeps the space of the hidden lines, so a card's height stays
        // the same when showInfo changes.
        holder.binding.tvRomaja.setVisibility(showInfo ? View.VISIBLE : View.INVISIBLE);
        holder.binding.tvMean.setVisibility(showInfo ? View.VISIBLE : View.INVISIBLE);
        // The listener is set again on every bind, replacing the one a recycled holder still
        // carried.
        holder.binding.btnSpeaker.setOnClickListener(v -> {
            // The position is looked up at tap time because the bound position goes stale after
            // inserts or removals. NO_POSITION, as during a removal, is ignored.
            int index = holder.getBindingAdapterPosition();
            if (index != RecyclerView.NO_POSITION) audioListener.onChoice(index);
        });
    }

    static class CardHolder extends RecyclerView.ViewHolder {
        final ItemWordCardBinding binding;

        CardHolder(ItemWordCardBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
