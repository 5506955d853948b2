/*
 * Shows the notebook: the lessons of the current unit list up to a map index passed in the
 * arguments, with a search box that filters them by name, and opens a lesson's theory screen when
 * one is clicked. onCreateView inflates the binding once and returns the same root on later calls.
 * onViewCreated runs its setup only once: it reads the cached unit list JSON from LessonDB, builds
 * one-lesson rows into allLessons and shows them through a LessonListAdapter. Typing in the search
 * view calls filterLessons, which rebuilds filteredLessons from allLessons and hands it to the
 * adapter. A click on a row reaches lessonClickListener, which parses the lesson JSON and
 * navigates with its id.
 */
package com.belmevex.heykorea.view.fragment.user;

import androidx.navigation.Navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.navigation.NavDestination;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.lesson.LessonListJSONObject;
import com.belmevex.heykorea.viewmodel.database.LessonDB;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import androidx.core.content.ContextCompat;


import lessondb.LessonDBItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import androidx.viewbinding.ViewBindings;

import listener.LessonClickListener;

import com.belmevex.heykorea.databinding.FragmentMoreNotebookBinding;

import base.BaseFragment;

import lessonlist.LessonListAdapter;

public final class MoreNotebookFragment extends BaseFragment {

    public static final int defaultIndex = 0;

    /**
     * Kept across view recreation: onCreateView inflates only while this is null and otherwise
     * returns the same root, so the views and listeners set up on the first onViewCreated stay
     * attached.
     */
    public FragmentMoreNotebookBinding binding;

    /**
     * Map index read from the "currentIndex" argument, 0 when absent. Lessons with a larger
     * index_map end the notebook list, and the adapter receives this value as its current index.
     */
    public int currentIndex;

    /**
     * Created once, on the first build of the list. filterLessons swaps its lessonList, and later
     * builds only update its currentIndex.
     */
    public LessonListAdapter lessonAdapter;

    /**
     * Groups built in onViewCreated. A new group opens each time a lesson's index_map exceeds
     * every index seen before it, so each group holds the consecutive lessons of one map step.
     */
    public ArrayList<ArrayList<LessonListJSONObject.LessonObject>> unitGroups = new ArrayList<>();
    /**
     * Search result. After the first filter the adapter holds this same list object, so it is
     * refilled in place on every query.
     */
    public ArrayList<ArrayList<LessonListJSONObject.LessonObject>> filteredLessons = new ArrayList<>();
    /**
     * Unfiltered rows, each a one-element list wrapping a single lesson. Every filter runs over
     * this list, and it stays empty until onViewCreated has read the lesson list.
     */
    public ArrayList<ArrayList<LessonListJSONObject.LessonObject>> allLessons = new ArrayList<>();

    /**
     * Static, so the query listener calls it with the enclosing instance. An empty or
     * all-whitespace query restores every row. Any other query keeps, in allLessons order, the
     * rows whose first lesson's name contains the query, both lower-cased in the default locale.
     * Rows with a null name never match.
     */
    public static final void filterLessons(MoreNotebookFragment fragment, String query) {
        fragment.filteredLessons.clear();
        // find the bounds of the query without surrounding whitespace
        int length = query.length() - 1;
        int start = 0;
        boolean startFound = false;
        while (start <= length) {
            // Until the start is found the front character is tested; after that the back one,
            // moving length down until a non-blank character stops the loop.
            boolean isBlank = Intrinsics.compare(query.charAt(!startFound ? start : length), 32) <= 0;
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isBlank) {
                break;
            } else {
                length--;
            }
        }
        // Only the trimmed length decides between filtering and showing all rows; the name match
        // below uses the query as passed in.
        if (query.subSequence(start, length + 1).toString().length() > 0) {
            for (ArrayList<LessonListJSONObject.LessonObject> group : fragment.allLessons) {
                // get(0) needs every group to hold at least one lesson. The groups built in onViewCreated
                // hold exactly one.
                String lessonName = group.get(0).getLesson_name();
                if (lessonName != null) {
                    String lowerName = lessonName.toLowerCase(Locale.getDefault());
                    Locale locale = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
                    String lowerQuery = query.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerQuery, "(this as java.lang.String).toLowerCase(locale)");
                    if (lowerName.contains(lowerQuery)) {
                        fragment.filteredLessons.add(group);
                    }
                }
            }
        } else {
            fragment.filteredLessons.addAll(fragment.allLessons);
        }
        // Null until onViewCreated has built the list; in that case only filteredLessons changes
        // and nothing is redrawn.
        LessonListAdapter lessonListAdapter = fragment.lessonAdapter;
        if (lessonListAdapter != null) {
            ArrayList<ArrayList<LessonListJSONObject.LessonObject>> shownLessons = fragment.filteredLessons;
            Intrinsics.checkNotNullParameter(shownLessons, "lessonList");
            // The adapter now shares filteredLessons itself, and notifyDataSetChanged redraws
            // every row because no finer change is reported.
            lessonListAdapter.lessonList = shownLessons;
            lessonListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives clicks from the lesson rows. onLessonAction is empty, so only plain clicks lead
     * anywhere.
     */
    public final LessonClickListener lessonClickListener = new LessonClickListener() {

        @Override
        public void onLessonClick(String lessonJson, boolean isUnlocked, boolean isLocked) {
            String lessonId = null;
            LessonListJSONObject.LessonObject lessonObject = null;
            NavDestination destination;
            // An empty string, or a parse failure caught as JsonSyntaxException, leaves lessonObject null, and "ID"
            // is then stored as null.
            if ((lessonJson.length() == 0 ? 1 : 0) == 0) {
                try {
                    lessonObject = new Gson().fromJson(lessonJson, LessonListJSONObject.LessonObject.class);
                } catch (JsonSyntaxException e) {
                    lessonObject = null;
                }
            }
            boolean atNotebook = false;
            destination = MoreNotebookFragment.this.getNavController().getCurrentDestination();
            // Navigation happens only when destination.id equals R.id.notebook_fragment; otherwise the click
            // is dropped.
            if (destination != null && destination.getId() == R.id.notebook_fragment) {
                atNotebook = true;
            }
            if (!atNotebook) {
                return;
            }
            // The theory screen gets the parsed lesson's id, unit position 0 and the fixed string
            // "keyId".
            Bundle bundle = new Bundle();
            if (lessonObject != null) {
                lessonId = lessonObject.getId();
            }
            bundle.putString("ID", lessonId);
            bundle.putInt("POS_UNIT", 0);
            bundle.putString("KEY_ID", "keyId");
            MoreNotebookFragment.this.getNavController().navigate(R.id.notebook_fragment_start_theory_screen, bundle);
        }

        @Override
        public void onLessonAction(String lessonJson, boolean isUnlocked, boolean isLocked, boolean isPassed) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the same root on every call once bound. The first call inflates
        // fragment_more_notebook and checks the required children in order, setting missingId
        // before each lookup so the exception names the first one absent. Later calls first remove
        // the kept root from its old parent, because Android refuses to add a view that already
        // has a parent.
        ViewGroup parentGroup;
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        FragmentMoreNotebookBinding existing = this.binding;
        bind:
        if (existing == null) {
            View root = inflater.inflate(R.layout.fragment_more_notebook, container, false);
            int missingId = R.id.btn_back;
            ImageView imageView = ViewBindings.findChildViewById(root, R.id.btn_back);
            if (imageView != null) {
                missingId = R.id.nested_content;
                NestedScrollView nestedScrollView = ViewBindings.findChildViewById(root, R.id.nested_content);
                if (nestedScrollView != null) {
                    // The layout root is cast to RelativeLayout and passed to bind; it is also
                    // what getRoot returns below.
                    RelativeLayout relativeLayout = (RelativeLayout) root;
                    missingId = R.id.rv_lesson;
                    RecyclerView recyclerView = ViewBindings.findChildViewById(root, R.id.rv_lesson);
                    if (recyclerView != null) {
                        missingId = R.id.search_view;
                        SearchView searchView = ViewBindings.findChildViewById(root, R.id.search_view);
                        if (searchView != null) {
                            missingId = R.id.tool_bar;
                            Toolbar toolbar = ViewBindings.findChildViewById(root, R.id.tool_bar);
                            if (toolbar != null) {
                                missingId = R.id.tv_star;
                                TextView textView = ViewBindings.findChildViewById(root, R.id.tv_star);
                                if (textView != null) {
                                    this.binding = FragmentMoreNotebookBinding.bind(relativeLayout);
                                    break bind;
                                }
                            }
                        }
                    }
                }
            }
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        } else {
            Intrinsics.checkNotNull(existing);
            ViewParent parent = existing.getRoot().getParent();
            if (parent instanceof ViewGroup) {
                parentGroup = (ViewGroup) parent;
            } else {
                parentGroup = null;
            }
            if (parentGroup != null) {
                FragmentMoreNotebookBinding reused = this.binding;
                Intrinsics.checkNotNull(reused);
                parentGroup.removeView(reused.getRoot());
            }
        }
        FragmentMoreNotebookBinding bound = this.binding;
        Intrinsics.checkNotNull(bound);
        RelativeLayout relativeLayout = bound.getRoot();
        Intrinsics.checkNotNullExpressionValue(relativeLayout, "binding!!.root");
        return relativeLayout;
    }

    /**
     * this function is called after the view has been created and.can be used to perform
     * any additional setup or configuration of the UI elements.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Runs the setup once per fragment. Because the binding is reused, the listeners and
        // adapter from the first pass remain on the views, so any later pass returns here.
        if (isInitialized()) {
            return;
        }
        setInitialized(true);
        setNavController(Navigation.findNavController(view));
        // Pushes the tool bar down by the stored status bar height. The cast requires the tool
        // bar's layout params to be RelativeLayout.LayoutParams.
        if (getPreferenceHelper().getStatusBarHeight() > 0) {
            FragmentMoreNotebookBinding binding = this.binding;
            if (binding != null) {
                ViewGroup toolBar = binding.toolBar;
                if (toolBar != null) {
                    ViewGroup.LayoutParams layoutParams = toolBar.getLayoutParams();
                    if (layoutParams != null) {
                        ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, getPreferenceHelper().getStatusBarHeight(), 0, 0);
                    }
                }
            }
        }
        // Without arguments or an attached context nothing below runs. The list then stays empty
        // and the back button gets no listener.
        if (getArguments() != null && getContext() != null) {
            this.currentIndex = requireArguments().getInt("currentIndex", 0);
            FragmentMoreNotebookBinding binding = this.binding;
            if (binding != null) {
                RecyclerView recyclerView = binding.rvLesson;
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                binding.btnBack.setOnClickListener(v -> getNavController().navigateUp());
                View searchText = binding.searchView.findViewById(R.id.search_src_text);
                Intrinsics.checkNotNullExpressionValue(searchText, "searchView.findViewById(R.id.search_src_text)");
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchText;
                // The search text is white in night mode and black otherwise, with the color read
                // through ContextCompat.
                int colorRes = getPreferenceHelper().isNightMode() ? R.color.colorWhite : R.color.colorBlack;
                Context context = requireContext();
                searchAutoComplete.setTextColor(ContextCompat.getColor(context, colorRes));
                binding.searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> { if (!hasFocus) binding.searchView.clearFocus(); });
                binding.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    // Submitting only consumes the event. Filtering already runs on each text
                    // change, including when the box is cleared, which brings back every row.
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        filterLessons(MoreNotebookFragment.this, newText);
                        return true;
                    }
                });
            }
            if (getContext() != null) {
                // The unit list is stored as JSON under "unit_list_" plus the saved unit list id.
                // A missing item, empty text or malformed JSON all leave lessons null, and then
                // nothing is shown.
                LessonDBItem lessonItem = LessonDB.Companion.getLesson(requireContext(), "unit_list_" + getPreferenceHelper().getUnitListId());
                List<LessonListJSONObject.LessonObject> lessons = null;
                String lessonJson = lessonItem != null ? lessonItem.dataJson : null;
                if (!(lessonJson == null || lessonJson.length() == 0)) {
                    try {
                        lessons = new Gson().fromJson(lessonJson, LessonListJSONObject.class).getLessons();
                    } catch (JsonSyntaxException e) {
                        lessons = null;
                    }
                }
                if (!(lessons == null || lessons.isEmpty())) {
                    // group the lessons of the course by their index on the map
                    ArrayList<LessonListJSONObject.LessonObject> group = new ArrayList<>();
                    int startIndex = -1;
                    int maxIndex = -1;
                    boolean locked = false;
                    for (LessonListJSONObject.LessonObject lessonObject : lessons) {
                        Integer indexMap = lessonObject.getIndex_map();
                        String type = lessonObject.getType();
                        if (indexMap != null && type != null && (Intrinsics.areEqual(type, "lesson") || Intrinsics.areEqual(type, "test") || Intrinsics.areEqual(type, "pronunciation"))) {
                            if (startIndex == -1) {
                                startIndex = indexMap.intValue();
                            }
                            if (indexMap.intValue() > maxIndex) {
                                maxIndex = indexMap.intValue();
                                if (!group.isEmpty()) {
                                    this.unitGroups.add(group);
                                    group = new ArrayList<>();
                                }
                            }
                            lessonObject.set_lock(locked);
                            if (Intrinsics.areEqual(type, "test")) {
                                lessonObject.setIndex_map_start(startIndex);
                                startIndex = -1;
                                locked = true;
                            }
                            group.add(lessonObject);
                        }
                    }
                    // Closes the last group, since no larger index follows it.
                    if (!group.isEmpty()) {
                        this.unitGroups.add(group);
                    }
                    int shownIndex = this.currentIndex;
                    if (getContext() != null) {
                        // Reads and parses the same key a second time. The rows shown are these
                        // freshly parsed objects, not the ones changed by the grouping above.
                        StringBuilder unitKey = new StringBuilder("unit_list_");
                        unitKey.append(getPreferenceHelper().getUnitListId());
                        LessonDBItem lessonItem2 = LessonDB.Companion.getLesson(requireContext(), unitKey.toString());
                        String unitJson = lessonItem2 != null ? lessonItem2.dataJson : null;
                        List<LessonListJSONObject.LessonObject> unitLessons = null;
                        if (!(unitJson == null || unitJson.length() == 0)) {
                            try {
                                unitLessons = new Gson().fromJson(unitJson, LessonListJSONObject.class).getLessons();
                            } catch (JsonSyntaxException e) {
                                unitLessons = null;
                            }
                        }
                        if (!(unitLessons == null || unitLessons.isEmpty())) {
                            ArrayList<ArrayList<LessonListJSONObject.LessonObject>> shownLessons = new ArrayList<>();
                            for (LessonListJSONObject.LessonObject unitLesson : unitLessons) {
                                // The scan stops at the first lesson whose index_map passes
                                // shownIndex, so it relies on the stored order. Lessons without a
                                // key_id are skipped.
                                if (unitLesson.getIndex_map() != null && unitLesson.getIndex_map().intValue() > shownIndex) {
                                    break;
                                } else if (!(unitLesson.getKey_id() == null || unitLesson.getKey_id().length() == 0)) {
                                    int learned = getPreferenceHelper().getLessonProgress(unitLesson.getKey_id());
                                    int total = getPreferenceHelper().getLessonTotal(unitLesson.getKey_id());
                                    Integer tagFree = unitLesson.getTag_free();
                                    int freeCount = tagFree != null ? tagFree.intValue() : 0;
                                    // Progress is a percentage, with free items subtracted from
                                    // the total. Example: learned 6, total 10, tag_free 2 gives
                                    // 600 / 8 = 75, and learned 8 gives 100. The division runs
                                    // only when learned is below total minus free, which keeps the
                                    // divisor above zero whenever learned is positive.
                                    int progress = (learned == 0 || total == 0) ? 0 : learned >= total - freeCount ? 100 : (learned * 100) / (total - freeCount);
                                    Integer indexMap = unitLesson.getIndex_map();
                                    // Lessons at the current index appear only once finished, and
                                    // earlier ones always. Tests and pronunciation lessons are
                                    // left out whatever their index.
                                    if ((indexMap == null || indexMap.intValue() != shownIndex || progress >= 100) && (unitLesson.getType() == null || (!Intrinsics.areEqual(unitLesson.getType(), "test") && !Intrinsics.areEqual(unitLesson.getType(), "pronunciation")))) {
                                        // A lesson passes when the downloaded-lessons string is
                                        // empty or the lesson has no id. Otherwise its id must
                                        // occur in that string, which is a substring check.
                                        if (getPreferenceHelper().getDownloadedLessonsList().length() <= 0 || unitLesson.getId() == null || unitLesson.getId().length() == 0 || getPreferenceHelper().getDownloadedLessonsList().contains(unitLesson.getId())) {
                                            // One lesson per row, which matches the get(0) lookup
                                            // in filterLessons.
                                            ArrayList<LessonListJSONObject.LessonObject> row = new ArrayList<>();
                                            row.add(unitLesson);
                                            shownLessons.add(row);
                                        }
                                    }
                                }
                            }
                            this.allLessons = shownLessons;
                            // An existing adapter only gets the new current index and a full
                            // redraw. The new rows go into allLessons, where later searches use
                            // them.
                            LessonListAdapter lessonListAdapter = this.lessonAdapter;
                            if (lessonListAdapter != null) {
                                lessonListAdapter.currentIndex = shownIndex;
                                lessonListAdapter.notifyDataSetChanged();
                                return;
                            }
                            this.lessonAdapter = new LessonListAdapter(requireContext(), shownLessons, shownIndex, this.lessonClickListener);
                            FragmentMoreNotebookBinding bound = this.binding;
                            if (bound != null) {
                                RecyclerView recyclerView = bound.rvLesson;
                                if (recyclerView != null) {
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setAdapter(this.lessonAdapter);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
