/*
 * Binds each ModelPlanStudyDaily to a row. The text colour is set first. Then the row takes either
 * the extra-time layout (day -3, which returns early) or the day, percent, task lines and
 * background. The background falls back in order: the selected day, then a score of 70 or more,
 * then the theme's card colour. The text colour mirrors that choice, so light fills keep dark
 * text. items and selectedDay are public, and a change shows only on the next bind.
 */
package c4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.databinding.ItemPlanDayBinding;
import com.belmevex.heykorea.model.plan_study.ModelPlanStudyDaily;

import java.util.ArrayList;

/**
 * The plan's days, one row each: the day, its score and the lessons and trophies it asks for the
 * chosen minutes a day. A day of -3 is the extra-time row. The selected day and the days scored 70
 * or more stand out.
 */
public final class PlanDayAdapter extends RecyclerView.Adapter<PlanDayAdapter.DayHolder> {
    public ArrayList<ModelPlanStudyDaily> items;
    private final Context context;
    public int selectedDay;
    private final boolean nightMode;

    public PlanDayAdapter(ArrayList<ModelPlanStudyDaily> items, Context context, int selectedDay, boolean nightMode) {
        this.items = items;
        this.context = context;
        this.selectedDay = selectedDay;
        this.nightMode = nightMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayHolder(ItemPlanDayBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        ItemPlanDayBinding binding = holder.binding;
        ModelPlanStudyDaily daily = items.get(position);
        // A null day becomes 0, which is never -3, so it is drawn as an ordinary row for day 0.
        int day = daily.getDay() != null ? daily.getDay() : 0;
        // Light text on the night card only: the extra-time, selected and done fills stay light at night.
        boolean nightCard = nightMode && day != -3 && day != selectedDay && daily.getPercent() < 70;
        int text = ContextCompat.getColor(context, nightCard ? R.color.colorCardText_Night : R.color.colorText_Day);
        binding.tvDay.setTextColor(text);
        binding.tvPercent.setTextColor(text);
        binding.tvTasks.setTextColor(text);
        // The extra-time row has no percent and no tasks. Its fill is a fixed green whatever the
        // selection or score.
        if (day == -3) {
            binding.tvDay.setText(R.string.plan_extra_time);
            binding.tvPercent.setText("");
            binding.tvTasks.setVisibility(View.GONE);
            binding.layoutDay.setBackgroundColor(ContextCompat.getColor(context, R.color.colorGreen_4));
            return;
        }
        binding.tvDay.setText(context.getString(R.string.plan_day, day));
        binding.tvPercent.setText(context.getString(R.string.plan_percent, daily.getPercent()));
        // Restores the visibility a recycled holder may have lost when it was last bound as the
        // extra-time row.
        binding.tvTasks.setVisibility(View.VISIBLE);
        binding.tvTasks.setText(tasks(daily));
        // The order settles ties: a selected day scored 80 still shows the selected fill, not the
        // done fill.
        int background = day == selectedDay ? R.color.colorPlanSelected
                : daily.getPercent() >= 70 ? R.color.colorPlanDone
                : nightMode ? R.color.colorCard_Night : R.color.colorCard_Day;
        binding.layoutDay.setBackgroundColor(ContextCompat.getColor(context, background));
    }

    /** The day's lessons (units done of units) and trophies (count of goal) for its minutes a day, one a line. */
    private String tasks(ModelPlanStudyDaily daily) {
        ModelPlanStudyDaily.TimeMode mode = null;
        if (daily.getTimeMode() != null) {
            // The loop does not break, so when several TimeMode entries share the default time the
            // last one wins. A null timeDefault never matches, because equals is called on the
            // candidate's time.
            for (ModelPlanStudyDaily.TimeMode candidate : daily.getTimeMode()) {
                if (candidate.getTime() != null && candidate.getTime().equals(daily.getTimeDefault())) mode = candidate;
            }
        }
        StringBuilder lines = new StringBuilder();
        // With no entry for the chosen minutes the task text is empty, not an error.
        if (mode == null) return "";
        if (mode.getArraystatusLesson() != null) {
            for (ModelPlanStudyDaily.StatusLessonObjectV2 lesson : mode.getArraystatusLesson()) {
                String name = lesson.getName().isEmpty() ? context.getString(R.string.plan_lesson_unnamed) : lesson.getName();
                // status holds both numbers. A status of 1204 gives 1204 % 100 = 4 and 1204 / 100
                // = 12 as the format's second and third arguments.
                append(lines, context.getString(R.string.plan_lesson, name, lesson.getStatus() % 100, lesson.getStatus() / 100));
            }
        }
        if (mode.getTrophy() != null) {
            String[] names = context.getResources().getStringArray(R.array.trophy_names);
            for (ModelPlanStudyDaily.Trophy trophy : mode.getTrophy()) {
                int id = trophy.getId() != null ? trophy.getId() : 0;
                int total = trophy.getTotal() != null ? trophy.getTotal() : 0;
                // Trophy ids index trophy_names from 1, so id 1 takes names[0]. An id of 0, a
                // negative one or one past the array falls back to the generic level label.
                String name = id >= 1 && id <= names.length ? names[id - 1] : context.getString(R.string.plan_level);
                // current is capped at total, so 7 against a goal of 5 shows 5 of 5. A missing
                // total becomes 0 and caps any count at 0.
                append(lines, context.getString(R.string.plan_trophy, name, Math.min(trophy.getCurrent(), total), total));
            }
        }
        return lines.toString();
    }

    private static void append(StringBuilder lines, String line) {
        // The separator goes before every line but the first, so the text has no trailing newline.
        if (lines.length() > 0) lines.append('\n');
        lines.append(line);
    }

    static final class DayHolder extends RecyclerView.ViewHolder {
        final ItemPlanDayBinding binding;

        DayHolder(ItemPlanDayBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
