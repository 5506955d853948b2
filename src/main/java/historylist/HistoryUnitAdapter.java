/*
 * Binds a flat list of ObjectHistoryUnitUser to two row types, which getItemViewType chooses by
 * whether getData() is null. A date row formats the entry's own time as a day; a unit row reads
 * the ObjectHistoryUnit for the lesson and unit names, the time of day and the score. Colours
 * follow nightMode on every bind, and a tap on a unit row hands that unit, serialised with Gson,
 * to the OnHistoryClickListener. The caller orders the list and places the day entries.
 */
package historylist;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.databinding.ItemHistoryDateBinding;
import com.belmevex.heykorea.databinding.ItemHistoryUnitBinding;
import com.belmevex.heykorea.model.history.ObjectHistoryUnit;
import com.belmevex.heykorea.model.history.ObjectHistoryUnitUser;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import callback.OnHistoryClickListener;

/**
 * The rows of the learning history: an entry without a unit is the header of its day, the others
 * are finished units (lesson, unit, time and score). A tap on a unit hands its JSON to the listener.
 */
public final class HistoryUnitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_DATE = 0;
    private static final int TYPE_UNIT = 1;

    private final Context context;
    /**
     * The caller's own list; the adapter reads it at each bind and count.
     */
    private final ArrayList<ObjectHistoryUnitUser> items;
    private final OnHistoryClickListener listener;
    /** 1 in night mode, 0 otherwise. */
    private final int nightMode;

    public HistoryUnitAdapter(Context context, ArrayList<ObjectHistoryUnitUser> items, OnHistoryClickListener listener, int nightMode) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.nightMode = nightMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null data marks a day header; onBindViewHolder tells the two apart by holder class,
        // which follows from this choice.
        return items.get(position).getData() == null ? TYPE_DATE : TYPE_UNIT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_DATE) return new DateHolder(ItemHistoryDateBinding.inflate(inflater, parent, false));
        return new UnitHolder(ItemHistoryUnitBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ObjectHistoryUnitUser item = items.get(position);
        // Computed once and used by both row types.
        int textColor = ContextCompat.getColor(context, nightMode == 1 ? R.color.colorWhite : R.color.colorText_Day);
        if (holder instanceof DateHolder) {
            ItemHistoryDateBinding binding = ((DateHolder) holder).binding;
            // The entry's time is in milliseconds since the epoch, shown as day, month and
            // four-digit year in the device locale.
            binding.tvDate.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(item.getTime())));
            binding.tvDate.setTextColor(textColor);
            return;
        }
        ObjectHistoryUnit unit = item.getData();
        ItemHistoryUnitBinding binding = ((UnitHolder) holder).binding;
        binding.layoutUnit.setBackgroundColor(ContextCompat.getColor(context,
                nightMode == 1 ? R.color.colorBackgroundChild_Night : R.color.colorBackgroundChild_Day));
        binding.tvNameLesson.setText(unit.getNameLesson());
        binding.tvNameLesson.setTextColor(textColor);
        // Unit names mark their key words with <h> as the unit list shows them.
        binding.tvNameUnit.setText(Html.fromHtml(unit.getNameUnit()));
        binding.tvNameUnit.setTextColor(textColor);
        // Only the 24-hour time, since the day is in the header row above.
        binding.tvTime.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(unit.getTime())));
        binding.tvScore.setText(context.getString(R.string.history_score, unit.getCorrectQues(), unit.getTotalQues()));
        // A full score uses the primary colour and any other uses the accent: 10 of 10 is primary,
        // 9 of 10 is accent.
        binding.tvScore.setTextColor(ContextCompat.getColor(context,
                unit.getCorrectQues() == unit.getTotalQues() ? R.color.colorPrimary : R.color.colorAccent));
        // The unit is serialised when the row is tapped, from the object bound to it.
        binding.layoutUnit.setOnClickListener(v -> listener.onHistoryClick(new Gson().toJson(unit)));
    }

    static final class DateHolder extends RecyclerView.ViewHolder {
        final ItemHistoryDateBinding binding;

        DateHolder(ItemHistoryDateBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static final class UnitHolder extends RecyclerView.ViewHolder {
        final ItemHistoryUnitBinding binding;

        UnitHolder(ItemHistoryUnitBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
