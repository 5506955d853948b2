/*
 * Binds the trophy screen's RecyclerView with two view types: position 0 is the header, and
 * position n shows achievementKinds[n - 1]. Each group row is rebuilt on every bind: its trophy
 * rows are removed and inflated again from the kind's list, and the same loop sums the group's
 * count with isDone(). The header's back button calls the fragment's OnRefreshListener. The fields
 * are public so the caller can swap the data or the progress text before notifying.
 */
package g4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.databinding.ItemTrophyBinding;
import com.belmevex.heykorea.databinding.ItemTrophyGroupBinding;
import com.belmevex.heykorea.databinding.ItemTrophyHeaderBinding;
import com.belmevex.heykorea.model.user.AchievementKindObject;
import com.belmevex.heykorea.model.user.TrophyJSONObject;
import com.belmevex.heykorea.view.fragment.TrophyFragment;

import java.util.ArrayList;

/**
 * The trophy screen's list: a header with the overall "done/total" and a way back, then one row per
 * trophy group with its own count and its trophies. A trophy is done when its goal is reached.
 */
public final class TrophyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int GROUP = 1;

    private final Context context;
    public ArrayList<AchievementKindObject> achievementKinds;
    public String progress;
    public TrophyFragment.OnRefreshListener listener;

    public TrophyAdapter(Context context, ArrayList<AchievementKindObject> achievementKinds, String progress,
                         TrophyFragment.OnRefreshListener listener) {
        this.context = context;
        this.achievementKinds = achievementKinds;
        this.progress = progress;
        this.listener = listener;
    }

    /** Reached: a goal of at least 1 that the counter has met, as the screen's overall count has it. */
    public static boolean isDone(TrophyJSONObject trophy) {
        // Both values must be present, and a goal of 0 never counts: total 5 with current 7 is
        // done, total 0 with current 0 is not.
        return trophy.getTotal() != null && trophy.getCurrent() != null
                && trophy.getTotal() >= 1 && trophy.getTotal() <= trophy.getCurrent();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : GROUP;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows it.
        return achievementKinds.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == HEADER) {
            return new HeaderHolder(ItemTrophyHeaderBinding.inflate(inflater, parent, false));
        }
        return new GroupHolder(ItemTrophyGroupBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            ItemTrophyHeaderBinding binding = ((HeaderHolder) holder).binding;
            binding.tvProgress.setText(context.getString(R.string.trophies_done, progress));
            // With a null listener the back button does nothing.
            binding.btnBack.setOnClickListener(v -> {
                if (listener != null) listener.onRefresh();
            });
            return;
        }
        ItemTrophyGroupBinding binding = ((GroupHolder) holder).binding;
        AchievementKindObject kind = achievementKinds.get(position - 1);
        binding.tvKind.setText(kind.getKind());
        // Clearing first keeps a recycled holder from showing the trophies of the group it showed
        // before.
        binding.layoutTrophies.removeAllViews();
        // Trophy ids start at 1 and index this array from its first entry.
        String[] names = context.getResources().getStringArray(R.array.trophy_names);
        int done = 0;
        int total = 0;
        if (kind.getTrophyList() != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (TrophyJSONObject trophy : kind.getTrophyList()) {
                ItemTrophyBinding row = ItemTrophyBinding.inflate(inflater, binding.layoutTrophies, true);
                int id = trophy.getId() != null ? trophy.getId() : 0;
                // Id 1 takes the first name; an id that is null, 0 or past the end of the array
                // gets an empty name.
                row.tvName.setText(id >= 1 && id <= names.length ? names[id - 1] : "");
                int goal = trophy.getTotal() != null ? trophy.getTotal() : 0;
                // current is capped at the goal, so 7 of 5 shows as "5/5"; a missing value shows
                // as 0, and a goal of 0 shows "0/0".
                int current = trophy.getCurrent() != null ? Math.min(trophy.getCurrent(), goal) : 0;
                row.tvProgress.setText(context.getString(R.string.trophy_progress, current, goal));
                // The bar uses the separate process value, not current and goal.
                row.pbTrophy.setProgress(trophy.getProcess());
                // Trophies not yet reached are dimmed to 30%.
                row.ivTrophy.setAlpha(isDone(trophy) ? 1f : 0.3f);
                if (isDone(trophy)) done++;
                total++;
            }
        }
        // The total counts every trophy row in the group, reached or not.
        binding.tvCount.setText(context.getString(R.string.trophy_progress, done, total));
    }

    static final class HeaderHolder extends RecyclerView.ViewHolder {
        final ItemTrophyHeaderBinding binding;

        HeaderHolder(ItemTrophyHeaderBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    static final class GroupHolder extends RecyclerView.ViewHolder {
        final ItemTrophyGroupBinding binding;

        GroupHolder(ItemTrophyGroupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
