/*
 * Shows one row per exam result entry. onBindViewHolder adds up the right and total points of the
 * entry's parts, names the skill by its type, colours both texts for night or day, and passes taps
 * to the choice callback as a position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.databinding.ItemExamResultBinding;
import com.belmevex.heykorea.model.exam.ObjectResult1;
import com.belmevex.heykorea.model.exam.ObjectResult2;

import java.util.ArrayList;

import k5.ChoiceCallback;

/**
 * The exam's answer summary: one row per skill with its right and total points; a tap gives the
 * skill's index.
 */
public final class ExamResultAdapter extends RecyclerView.Adapter<ExamResultAdapter.Holder> {
    /**
     * Indexed by result type 0, 1 and 2.
     */
    private static final int[] SKILL_NAMES = {R.string.exam_skill_listen, R.string.exam_skill_read, R.string.exam_skill_write};
    private final Context context;
    private final ArrayList<ObjectResult1> results;
    private final boolean nightMode;
    private final ChoiceCallback listener;

    public ExamResultAdapter(Context context, ArrayList<ObjectResult1> results, Boolean nightMode, ChoiceCallback listener) {
        this.context = context;
        this.results = results;
        // A null night-mode flag counts as day.
        this.nightMode = nightMode != null && nightMode;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(ItemExamResultBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ObjectResult1 result = results.get(position);
        int right = 0;
        int total = 0;
        // Parts are summed, so parts of 3 out of 5 and 2 out of 4 show "5/9". A missing part list
        // shows "0/0".
        if (result.getListObjectResult2() != null) {
            for (ObjectResult2 part : result.getListObjectResult2()) {
                right += part.getQuesCorrect();
                total += part.getQuesTotal();
            }
        }
        int type = result.getType();
        // A type outside 0..2 falls back to the first skill name.
        holder.binding.tvSkill.setText(type >= 0 && type < SKILL_NAMES.length ? SKILL_NAMES[type] : SKILL_NAMES[0]);
        holder.binding.tvResult.setText(right + "/" + total);
        int color = ContextCompat.getColor(context, nightMode ? R.color.colorWhite : R.color.colorText_Day);
        holder.binding.tvSkill.setTextColor(color);
        holder.binding.tvResult.setTextColor(color);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so it follows the row if it has moved since
            // binding; with a null listener, taps are ignored.
            if (listener != null) listener.onChoice(holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ItemExamResultBinding binding;

        Holder(ItemExamResultBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
