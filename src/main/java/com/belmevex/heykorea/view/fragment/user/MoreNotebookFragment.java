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

/**
 * Lists the current course's notebook lessons up to currentIndex, with a search box that filters
 * them by name.
 */
public final class MoreNotebookFragment extends BaseFragment {

    public static final int defaultIndex = 0;

    public FragmentMoreNotebookBinding binding;

    public int currentIndex;

    public LessonListAdapter lessonAdapter;

    /**
     * unitGroups holds lesson runs split by index_map. allLessons holds the listed lessons, one
     * per inner list. filteredLessons is the part of allLessons that matches the search.
     */
    public ArrayList<ArrayList<LessonListJSONObject.LessonObject>> unitGroups = new ArrayList<>();
    public ArrayList<ArrayList<LessonListJSONObject.LessonObject>> filteredLessons = new ArrayList<>();
    public ArrayList<ArrayList<LessonListJSONObject.LessonObject>> allLessons = new ArrayList<>();

    /**
     * Rebuilds filteredLessons from allLessons for the query and hands the result to the adapter.
     * A blank or whitespace-only query shows every lesson. Otherwise a group is kept when the
     * lowercased name of its first lesson contains the lowercased query. Groups with a null name
     * are skipped.
     */
    public static final void filterLessons(MoreNotebookFragment moreNotebookFragment, String str) {
        moreNotebookFragment.filteredLessons.clear();
        // find the bounds of the query without surrounding whitespace
        int length = str.length() - 1;
        int start = 0;
        boolean z = false;
        while (start <= length) {
            // Characters with code 32 or below count as blank, as in String.trim(). Example: for "
            // ab " the scan ends with start 2 and length 3, so the trimmed text is "ab".
            boolean z2 = Intrinsics.compare(str.charAt(!z ? start : length), 32) <= 0;
            if (!z) {
                if (!z2) {
                    z = true;
                } else {
                    start++;
                }
            } else if (!z2) {
                break;
            } else {
                length--;
            }
        }
        if (str.subSequence(start, length + 1).toString().length() > 0) {
            for (ArrayList<LessonListJSONObject.LessonObject> arrayList : moreNotebookFragment.allLessons) {
                // get(0) needs every group to hold at least one lesson. The groups built in f0
                // hold exactly one.
                String lesson_name = arrayList.get(0).getLesson_name();
                if (lesson_name != null) {
                    String lowerName = lesson_name.toLowerCase(Locale.getDefault());
                    Locale locale = Locale.getDefault();
                    Intrinsics.checkNotNullExpressionValue(locale, "getDefault()");
                    String lowerQuery = str.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(lowerQuery, "(this as java.lang.String).toLowerCase(locale)");
                    if (lowerName.contains(lowerQuery)) {
                        moreNotebookFragment.filteredLessons.add(arrayList);
                    }
                }
            }
        } else {
            moreNotebookFragment.filteredLessons.addAll(moreNotebookFragment.allLessons);
        }
        LessonListAdapter lessonListAdapter = moreNotebookFragment.lessonAdapter;
        if (lessonListAdapter != null) {
            ArrayList<ArrayList<LessonListJSONObject.LessonObject>> arrayList3 = moreNotebookFragment.filteredLessons;
            Intrinsics.checkNotNullParameter(arrayList3, "lessonList");
            // The adapter keeps this same list object, so the clear at the start of the next call
            // also empties the adapter's data until it is refilled.
            lessonListAdapter.lessonList = arrayList3;
            lessonListAdapter.notifyDataSetChanged();
        }
    }

    public final LessonClickListener lessonClickListener = new LessonClickListener() {

        @Override
        public void onLessonClick(String str, boolean z, boolean z2) {
            String str2 = null;
            LessonListJSONObject.LessonObject lessonObject = null;
            NavDestination c;
            // An empty string, or a parse failure caught as p, leaves lessonObject null, and "ID"
            // is then stored as null.
            if ((str.length() == 0 ? 1 : 0) == 0) {
                try {
                    lessonObject = new Gson().fromJson(str, LessonListJSONObject.LessonObject.class);
                } catch (JsonSyntaxException e) {
                    lessonObject = null;
                }
            }
            boolean z4 = false;
            c = MoreNotebookFragment.this.getNavController().getCurrentDestination();
            // Navigation happens only when c.u equals R.id.notebook_fragment; otherwise the click
            // is dropped.
            if (c != null && c.getId() == R.id.notebook_fragment) {
                z4 = true;
            }
            if (!z4) {
                return;
            }
            Bundle bundle = new Bundle();
            if (lessonObject != null) {
                str2 = lessonObject.getId();
            }
            bundle.putString("ID", str2);
            bundle.putInt("POS_UNIT", 0);
            bundle.putString("KEY_ID", "keyId");
            MoreNotebookFragment.this.getNavController().navigate(R.id.notebook_fragment_start_theory_screen, bundle);
        }

        @Override
        public void onLessonAction(String str, boolean z, boolean z2, boolean z3) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater LayoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ViewGroup viewGroup2;
        Intrinsics.checkNotNullParameter(LayoutInflater, "inflater");
        FragmentMoreNotebookBinding fragmentMoreNotebookBinding = this.binding;
        bind:
        if (fragmentMoreNotebookBinding == null) {
            View Object = LayoutInflater.inflate(R.layout.fragment_more_notebook, viewGroup, false);
            // missingId is set before each lookup, so the exception names the first view that was
            // not found.
            int missingId = R.id.btn_back;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(Object, R.id.btn_back);
            if (imageView != null) {
                missingId = R.id.nested_content;
                NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(Object, R.id.nested_content);
                if (nestedScrollView != null) {
                    RelativeLayout relativeLayout = (RelativeLayout) Object;
                    missingId = R.id.rv_lesson;
                    RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(Object, R.id.rv_lesson);
                    if (recyclerView != null) {
                        missingId = R.id.search_view;
                        SearchView searchView = (SearchView) ViewBindings.findChildViewById(Object, R.id.search_view);
                        if (searchView != null) {
                            missingId = R.id.tool_bar;
                            Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(Object, R.id.tool_bar);
                            if (toolbar != null) {
                                missingId = R.id.tv_star;
                                TextView textView = (TextView) ViewBindings.findChildViewById(Object, R.id.tv_star);
                                if (textView != null) {
                                    this.binding = FragmentMoreNotebookBinding.bind(relativeLayout);
                                    break bind;
                                }
                            }
                        }
                    }
                }
            }
            throw new NullPointerException("Missing required view with ID: ".concat(Object.getResources().getResourceName(missingId)));
        } else {
            Intrinsics.checkNotNull(fragmentMoreNotebookBinding);
            // A reused root may still sit in its old parent. A view can have only one parent, so
            // it is detached first, or adding it again would throw IllegalStateException.
            ViewParent parent = fragmentMoreNotebookBinding.getRoot().getParent();
            if (parent instanceof ViewGroup) {
                viewGroup2 = (ViewGroup) parent;
            } else {
                viewGroup2 = null;
            }
            if (viewGroup2 != null) {
                FragmentMoreNotebookBinding fragmentMoreNotebookBinding2 = this.binding;
                Intrinsics.checkNotNull(fragmentMoreNotebookBinding2);
                viewGroup2.removeView(fragmentMoreNotebookBinding2.getRoot());
            }
        }
        FragmentMoreNotebookBinding fragmentMoreNotebookBinding3 = this.binding;
        Intrinsics.checkNotNull(fragmentMoreNotebookBinding3);
        RelativeLayout relativeLayout = fragmentMoreNotebookBinding3.getRoot();
        Intrinsics.checkNotNullExpressionValue(relativeLayout, "binding!!.root");
        return relativeLayout;
    }

    /**
     * this function is called after the view has been created and.can be used to perform
     * any additional setup or configuration of the UI elements.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Setup runs once per instance. A recreated view keeps the reused binding, adapter and
        // listeners.
        if (isInitialized()) {
            return;
        }
        setInitialized(true);
        setNavController(Navigation.findNavController(view));
        // Pushes the toolbar below the status bar. The cast expects the toolbar's parent to be a
        // RelativeLayout.
        if (getPreferences().getStatusBarHeight() > 0) {
            FragmentMoreNotebookBinding fragmentMoreNotebookBinding = this.binding;
            if (fragmentMoreNotebookBinding != null) {
                ViewGroup toolBar = fragmentMoreNotebookBinding.toolBar;
                if (toolBar != null) {
                    ViewGroup.LayoutParams layoutParams = toolBar.getLayoutParams();
                    if (layoutParams != null) {
                        ((RelativeLayout.LayoutParams) layoutParams).setMargins(0, getPreferences().getStatusBarHeight(), 0, 0);
                    }
                }
            }
        }
        if (getArguments() != null && getContext() != null) {
            this.currentIndex = requireArguments().getInt("currentIndex", 0);
            FragmentMoreNotebookBinding fragmentMoreNotebookBinding2 = this.binding;
            if (fragmentMoreNotebookBinding2 != null) {
                RecyclerView recyclerView = fragmentMoreNotebookBinding2.rvLesson;
                // The list sits inside nested_content. With nested scrolling off, the outer scroll
                // view scrolls it as a whole.
                recyclerView.setHasFixedSize(true);
                recyclerView.setNestedScrollingEnabled(false);
                fragmentMoreNotebookBinding2.btnBack.setOnClickListener(v -> getNavController().navigateUp());
                View findViewById = fragmentMoreNotebookBinding2.searchView.findViewById(R.id.search_src_text);
                Intrinsics.checkNotNullExpressionValue(findViewById, "searchView.findViewById(R.id.search_src_text)");
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) findViewById;
                // Search text is white in night mode and black otherwise.
                int colorRes = getPreferences().isNightMode() ? R.color.colorWhite : R.color.colorBlack;
                Context context = requireContext();
                searchAutoComplete.setTextColor(ContextCompat.getColor(context, colorRes));
                fragmentMoreNotebookBinding2.searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> { if (!hasFocus) fragmentMoreNotebookBinding2.searchView.clearFocus(); });
                fragmentMoreNotebookBinding2.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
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
                // Course lessons are cached under "unit_list_" plus the course id. Missing, empty
                // or unparsable data builds nothing.
                LessonDBItem lessonItem = LessonDB.Companion.getLesson(requireContext(), "unit_list_" + getPreferences().getUnitListId());
                List<LessonListJSONObject.LessonObject> lessons = null;
                String str = lessonItem != null ? lessonItem.dataJson : null;
                if (!(str == null || str.length() == 0)) {
                    try {
                        lessons = new Gson().fromJson(str, LessonListJSONObject.class).getLessons();
                    } catch (JsonSyntaxException e) {
                        lessons = null;
                    }
                }
                if (!(lessons == null || lessons.isEmpty())) {
                    // group the lessons of the course by their index on the map
                    ArrayList<LessonListJSONObject.LessonObject> arrayList = new ArrayList<>();
                    int startIndex = -1;
                    int maxIndex = -1;
                    boolean z = false;
                    // Only lessons with an index_map and type lesson, test or pronunciation take
                    // part. A new group starts whenever index_map rises above the highest seen so
                    // far. Every lesson after the first test is locked, and each test stores in
                    // index_map_start the index_map where its run began. Example: lesson 1, test
                    // 1, lesson 2 give groups [lesson 1, test 1] and [lesson 2]; the test gets
                    // start 1 and lesson 2 is locked.
                    for (LessonListJSONObject.LessonObject lessonObject : lessons) {
                        Integer index_map = lessonObject.getIndex_map();
                        String type = lessonObject.getType();
                        if (index_map != null && type != null && (Intrinsics.areEqual(type, "lesson") || Intrinsics.areEqual(type, "test") || Intrinsics.areEqual(type, "pronunciation"))) {
                            if (startIndex == -1) {
                                startIndex = index_map.intValue();
                            }
                            if (index_map.intValue() > maxIndex) {
                                maxIndex = index_map.intValue();
                                if (!arrayList.isEmpty()) {
                                    this.unitGroups.add(arrayList);
                                    arrayList = new ArrayList<>();
                                }
                            }
                            lessonObject.set_lock(z);
                            if (Intrinsics.areEqual(type, "test")) {
                                lessonObject.setIndex_map_start(startIndex);
                                startIndex = -1;
                                z = true;
                            }
                            arrayList.add(lessonObject);
                        }
                    }
                    if (!arrayList.isEmpty()) {
                        this.unitGroups.add(arrayList);
                    }
                    int shownIndex = this.currentIndex;
                    if (getContext() != null) {
                        StringBuilder unitKey = new StringBuilder("unit_list_");
                        unitKey.append(getPreferences().getUnitListId());
                        // The same cached entry is read again. This pass builds allLessons for the
                        // shown index.
                        LessonDBItem lessonItem2 = LessonDB.Companion.getLesson(requireContext(), unitKey.toString());
                        String str2 = lessonItem2 != null ? lessonItem2.dataJson : null;
                        List<LessonListJSONObject.LessonObject> unitLessons = null;
                        if (!(str2 == null || str2.length() == 0)) {
                            try {
                                unitLessons = new Gson().fromJson(str2, LessonListJSONObject.class).getLessons();
                            } catch (JsonSyntaxException e2) {
                                unitLessons = null;
                            }
                        }
                        if (!(unitLessons == null || unitLessons.isEmpty())) {
                            ArrayList<ArrayList<LessonListJSONObject.LessonObject>> arrayList2 = new ArrayList<>();
                            for (LessonListJSONObject.LessonObject lessonObject2 : unitLessons) {
                                // The scan stops at the first lesson whose index_map exceeds
                                // shownIndex, and later lessons are not checked even if their
                                // index is lower. A lesson without index_map never stops it.
                                if (lessonObject2.getIndex_map() != null && lessonObject2.getIndex_map().intValue() > shownIndex) {
                                    break;
                                } else if (!(lessonObject2.getKey_id() == null || lessonObject2.getKey_id().length() == 0)) {
                                    int learned = getPreferences().getLessonProgress(lessonObject2.getKey_id());
                                    int total = getPreferences().getLessonTotal(lessonObject2.getKey_id());
                                    Integer tag_free = lessonObject2.getTag_free();
                                    int intValue = tag_free != null ? tag_free.intValue() : 0;
                                    // Progress is a percent of total minus tag_free, and 0 when
                                    // nothing is learned or total is 0. Example: learned 6, total
                                    // 12, tag_free 2 gives 600 / 10 = 60; learned 10 or more gives
                                    // 100.
                                    int progress = (learned == 0 || total == 0) ? 0 : learned >= total - intValue ? 100 : (learned * 100) / (total - intValue);
                                    Integer index_map2 = lessonObject2.getIndex_map();
                                    // A lesson is listed unless it sits at shownIndex with
                                    // progress below 100. A test or pronunciation is never listed,
                                    // and a null type passes.
                                    if ((index_map2 == null || index_map2.intValue() != shownIndex || progress >= 100) && (lessonObject2.getType() == null || (!Intrinsics.areEqual(lessonObject2.getType(), "test") && !Intrinsics.areEqual(lessonObject2.getType(), "pronunciation")))) {
                                        // When the allowed id string is non-empty, a lesson with
                                        // an id is kept only if that id occurs in the string as a
                                        // substring. Lessons without an id always pass.
                                        if (getPreferences().getDownloadedLessonsList().length() <= 0 || lessonObject2.getId() == null || lessonObject2.getId().length() == 0 || getPreferences().getDownloadedLessonsList().contains(lessonObject2.getId())) {
                                            ArrayList<LessonListJSONObject.LessonObject> arrayList3 = new ArrayList<>();
                                            arrayList3.add(lessonObject2);
                                            arrayList2.add(arrayList3);
                                        }
                                    }
                                }
                            }
                            this.allLessons = arrayList2;
                            LessonListAdapter lessonListAdapter = this.lessonAdapter;
                            // An existing adapter keeps its own list. Only its currentIndex
                            // changes and it is refreshed, and the new allLessons is not handed to
                            // it.
                            if (lessonListAdapter != null) {
                                lessonListAdapter.currentIndex = shownIndex;
                                lessonListAdapter.notifyDataSetChanged();
                                return;
                            }
                            // On first creation the adapter and allLessons share one list, until a
                            // search hands the adapter filteredLessons instead.
                            this.lessonAdapter = new LessonListAdapter(requireContext(), arrayList2, shownIndex, this.lessonClickListener);
                            FragmentMoreNotebookBinding fragmentMoreNotebookBinding3 = this.binding;
                            if (fragmentMoreNotebookBinding3 != null) {
                                RecyclerView recyclerView = fragmentMoreNotebookBinding3.rvLesson;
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
