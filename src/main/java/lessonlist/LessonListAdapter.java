/*
 * Shows one row per inner list and builds each row from that list's first lesson only. A row's
 * name, open state and click are fixed when it is bound. After changing the public lessonList or
 * currentIndex, the caller must notify the adapter before rows show the change. The click always
 * reports the lesson as not locked for non-premium users.
 */
package lessonlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.databinding.ItemNotebookLessonBinding;
import com.belmevex.heykorea.model.lesson.LessonListJSONObject;
import com.google.gson.Gson;

import java.util.ArrayList;

import listener.LessonClickListener;

/**
 * The notebook's lessons, one row per group, named by its first lesson. A tap hands that lesson as
 * JSON to the listener; a lesson at or before currentIndex counts as open.
 */
public final class LessonListAdapter extends RecyclerView.Adapter<LessonListAdapter.ViewHolder> {
    private final Context context;
    public ArrayList<ArrayList<LessonListJSONObject.LessonObject>> lessonList;
    /**
     * Public and mutable; rows take up a new value only when they are rebound.
     */
    public int currentIndex;
    private final LessonClickListener listener;

    public LessonListAdapter(Context context, ArrayList<ArrayList<LessonListJSONObject.LessonObject>> lessonList, int currentIndex, LessonClickListener listener) {
        this.context = context;
        this.lessonList = lessonList;
        this.currentIndex = currentIndex;
        this.listener = listener;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final ItemNotebookLessonBinding binding;

        ViewHolder(ItemNotebookLessonBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    @Override
    public int getItemCount() {
        return lessonList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView
        // attaches it.
        return new ViewHolder(ItemNotebookLessonBinding.inflate(LayoutInflater.from(context), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An empty inner list throws here, so every group needs at least one lesson.
        LessonListJSONObject.LessonObject lesson = lessonList.get(position).get(0);
        holder.binding.tvLessonName.setText(lesson.getLesson_name());
        Integer indexMap = lesson.getIndex_map();
        // A null index_map counts as open. Otherwise, with currentIndex 3, a lesson with index_map
        // 3 is open and one with 4 is not. The null check comes first, so unboxing cannot throw.
        boolean open = indexMap == null || indexMap <= currentIndex;
        // The lambda captures this bind's lesson and open flag, serialises the lesson anew with
        // Gson on every tap, and always passes false as the third argument.
        holder.binding.getRoot().setOnClickListener(v -> listener.onLessonClick(new Gson().toJson(lesson), open, false));
    }
}
