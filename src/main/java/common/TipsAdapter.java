/*
 * Shows TipObject rows in a RecyclerView, reading the shared items list at bind time and again at
 * tap time. onBindViewHolder fills each row with the tip's number, the text that text() picks for
 * the language stored in PreferenceHelper, a text colour chosen by nightMode and the favourite
 * icon. A tap on the icon hands the row's current position, its favourite flag and the holder to
 * the FavoriteListener, which can redraw the icon through the holder's public ivFavorite.
 */
package common;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.databinding.ItemTipBinding;
import com.belmevex.heykorea.model.unit.TipObject;
import com.belmevex.heykorea.view.fragment.user.FavoriteListener;

import java.util.List;

import p5.PreferenceHelper;

/**
 * The learning tips, each with its number, its text in the app language and a favourite mark the
 * user taps. nightMode is 1 for the night colours, 0 for the day ones.
 */
public final class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.TipViewHolder> {
    /**
     * Public and read at each bind and tap, so the caller can replace or edit the list; a change
     * shows only once the adapter is notified.
     */
    public List<TipObject> items;
    private final FavoriteListener listener;
    private final int nightMode;

    public TipsAdapter(List<TipObject> items, FavoriteListener listener, int nightMode) {
        this.items = items;
        this.listener = listener;
        this.nightMode = nightMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public TipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TipViewHolder(ItemTipBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TipViewHolder holder, int position) {
        TipObject tip = items.get(position);
        holder.binding.tvNumber.setText(String.valueOf(tip.getSTT()));
        // The language is read from a new PreferenceHelper on every bind, so a changed language
        // shows on the next bind without a new adapter.
        holder.binding.tvTip.setText(text(tip, new PreferenceHelper(holder.itemView.getContext(), null).getLanguage()));
        holder.binding.tvTip.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                nightMode == 1 ? R.color.colorCardText_Night : R.color.colorText_Day));
        // Boolean.TRUE.equals counts a null favourite flag as not favourite.
        holder.ivFavorite.setImageResource(Boolean.TRUE.equals(tip.isFavorite()) ? R.drawable.ic_favorite : R.drawable.ic_favorite_2);
        holder.ivFavorite.setOnClickListener(v -> {
            // The position is read at tap time, not taken from the bind, so a row that moved since
            // then still reports its index; NO_POSITION, as for a row being removed, ignores the
            // tap.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION) listener.onClick(at, items.get(at).isFavorite(), holder);
        });
    }

    /** The tip in the app language; English for a language the tips do not have. */
    private static String text(TipObject tip, String language) {
        // The language must not be null, since a switch on a null String throws; "de" picks the
        // German text, while a code such as "ko" falls to the default.
        switch (language) {
            case "vn":
                return tip.getTips_VN();
            case "es":
                return tip.getTips_ES();
            case "fr":
                return tip.getTips_FR();
            case "ru":
                return tip.getTips_RU();
            case "de":
                return tip.getTips_DE();
            default:
                return tip.getTips_EN();
        }
    }

    public static final class TipViewHolder extends RecyclerView.ViewHolder {
        final ItemTipBinding binding;
        public final ImageView ivFavorite;

        TipViewHolder(ItemTipBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.ivFavorite = binding.ivFavorite;
        }
    }
}
