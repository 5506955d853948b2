/*
 * Binds a list of ProcessDay items to single text cells whose colours follow isSelected. The
 * adapter never changes the selection itself. It only reports a tapped position through
 * listener.onChoice, so the caller must update the items and rebind before the highlight moves.
 * items is public and used as given.
 */
package c4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.databinding.ItemProcessDayBinding;
import com.belmevex.heykorea.model.plan_study.ProcessDay;

import java.util.ArrayList;

import k5.ChoiceCallback;

/**
 * The plan's day strip: "Day\nNN" per day, the selected one highlighted; a tap hands the day's
 * position to the listener.
 */
public final class ProcessDayAdapter extends RecyclerView.Adapter<ProcessDayAdapter.DayHolder> {
    public ArrayList<ProcessDay> items;
    private final ChoiceCallback listener;
    private final Context context;

    public ProcessDayAdapter(ArrayList<ProcessDay> items, ChoiceCallback listener, Context context) {
        this.items = items;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayHolder(ItemProcessDayBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        ProcessDay day = items.get(position);
        holder.binding.tvDay.setText(day.getDay());
        // Background and text colour are both set in each case, so a recycled cell does not keep
        // the accent fill of a selected day.
        holder.binding.tvDay.setBackgroundColor(ContextCompat.getColor(context,
                day.isSelected() ? R.color.colorAccent : R.color.colorGray_4));
        holder.binding.tvDay.setTextColor(ContextCompat.getColor(context,
                day.isSelected() ? R.color.colorWhite : R.color.colorText_Day));
        // The listener is replaced on each bind, so a recycled cell never reports the item it
        // showed before.
        holder.binding.tvDay.setOnClickListener(v -> {
            // The position is read at tap time because the bound position goes stale after changes
            // above it. NO_POSITION, as during a removal, is ignored.
            int at = holder.getAdapterPosition();
            if (at != RecyclerView.NO_POSITION) listener.onChoice(at);
        });
    }

    static final class DayHolder extends RecyclerView.ViewHolder {
        final ItemProcessDayBinding binding;

        DayHolder(ItemProcessDayBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
