/*
 * Shows a 30-day study route screen. onCreateView inflates and checks the layout once.
 * onViewCreated loads the day plans from an asset plus the stored unit lesson list, lesson
 * statuses and achievements, then builds a horizontal day strip and a vertical plan list.
 * updateSelectedDay picks the highlighted day from the current lesson key or the stored plan day,
 * and updatePlanDays fills each day's lesson statuses, trophy counts and percent for the chosen
 * minutes a day, saves the plan and starts the entry animation. Tapping the 15, 30 or 60 minute
 * card runs refreshRoute, which rebuilds dailyPlans, processDays, selectedDay and both adapters;
 * the start card hands off to continuePlan.
 */
package com.belmevex.heykorea.view.fragment.user;

import ad.DimensionUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c4.PlanDayAdapter;
import c4.ProcessDayAdapter;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.lesson.LessonListJSONObject;
import com.belmevex.heykorea.model.lesson.StatusLessonJSONObject;
import com.belmevex.heykorea.model.plan_study.ModelPlanStudyDaily;
import com.belmevex.heykorea.model.plan_study.ProcessDay;
import com.belmevex.heykorea.model.user.AchievementJSONObject;
import com.belmevex.heykorea.viewmodel.database.DataDB.DataDB;
import com.belmevex.heykorea.viewmodel.database.LessonDB;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import com.google.gson.reflect.TypeToken;

import lessondb.LessonDBItem;

import datadb.DataDBItem;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import androidx.viewbinding.ViewBindings;

import p5.DrawableUtils;
import p5.GlobalHelper;

import com.belmevex.heykorea.databinding.FragmentReviewRouteBinding;

import event.LessonEvent;

import base.BaseFragment;

public final class ReviewRouteFragment extends BaseFragment {
   /**
    * Created once in onCreateView and kept across view recreations, so later onCreateView calls
    * return the same root instead of inflating again.
    */
   public FragmentReviewRouteBinding binding;
   /**
    * Parsed from the plan asset and changed in place: updatePlanDays writes time defaults, status
    * lists, trophy counts and percents into it and may insert a day -3 entry that refreshRoute
    * removes again.
    */
   public ArrayList<ModelPlanStudyDaily> dailyPlans;
   /**
    * The 1-based day highlighted on the strip; -1 until updateSelectedDay resolves it, and code
    * that indexes processDays with selectedDay - 1 relies on it then being between 1 and
    * totalDays.
    */
   public int selectedDay;
   /**
    * Set to 30 in onViewCreated; it bounds the day strip, caps selectedDay and gates the save in
    * updatePlanDays.
    */
   public int totalDays;
   /**
    * One entry per strip day, where index i holds day i + 1; the selected flag on an entry drives
    * the highlight drawn by processAdapter.
    */
   public ArrayList<ProcessDay> processDays;
   public ProcessDayAdapter processAdapter;
   public PlanDayAdapter planAdapter;
   /**
    * Layout manager of the vertical plan list, not of the day strip; scrollToDay uses it to put a
    * day's row at the top.
    */
   public LinearLayoutManager daysLayoutManager;
   public AchievementJSONObject achievement;
   /**
    * Returned by getAchievementValue for trophy ids 100 to 105.
    */
   public int currentLevel;
   /**
    * Stays null when no unit list row is stored or its JSON fails to parse; every reader checks
    * for that.
    */
   public LessonListJSONObject lessonList;
   /**
    * Per-lesson status records from preferences; buildStatusLesson reads the stt value from the
    * record whose id matches a key.
    */
   public List<StatusLessonJSONObject.StatusLessonObject> statusLessons;
   public static final int defaultPosition = 0;

   public ReviewRouteFragment() {
      // -1 marks that no day has been chosen yet; updateSelectedDay replaces it before the strip
      // is built.
      this.selectedDay = -1;
   }

   /**
    * Loads the plan asset, the unit lessons, the lesson statuses and the achievements, resolves
    * the selected day, then builds the day strip and the plan list. The work runs only while
    * isInitialized is false, and the flag is set before anything else.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      if (!this.isInitialized()) {
         this.setInitialized(true);
         this.setNavController(androidx.navigation.Navigation.findNavController(view));
         // Pushes the toolbar down by the stored status bar height so it is not drawn under the
         // status bar; a height of 0 leaves the layout margin as it is.
         if (this.getPreferenceHelper().getStatusBarHeight() > 0) {
            if (this.binding != null) {
               ViewGroup toolBar = this.binding.toolBar;
               if (toolBar != null) {
                  ViewGroup.LayoutParams layoutParams = toolBar.getLayoutParams();
                  if (layoutParams != null) {
                     ((AppBarLayout.LayoutParams) layoutParams).setMargins(0, this.getPreferenceHelper().getStatusBarHeight(), 0, 0);
                  }
               }
            }
         }

         // Everything below calls requireContext, which throws when the fragment is detached;
         // returning here still leaves isInitialized set, so a later onViewCreated will not retry
         // the setup.
         if (this.getContext() == null) {
            return;
         }

         if (this.getContext() != null) {
            this.totalDays = 30;
            String planJson = "";

            try {
               // When the read fails with an IOException, planJson stays empty, the parse below is
               // skipped and dailyPlans keeps its previous value.
               planJson = (new GlobalHelper()).readAsset(this.requireContext(), "plan_study_daily.json");
            } catch (Exception e) {
               // readAsset does not declare the IOException it may throw
               if (!(e instanceof IOException)) {
                  throw e;
               }
            }

            if (planJson.length() > 0) {
               Type planType = new TypeToken<ArrayList<ModelPlanStudyDaily>>() {}.getType();

               try {
                  // Malformed plan JSON yields an empty list, so the plan list shows no days
                  // rather than the fragment failing.
                  this.dailyPlans = (new Gson()).fromJson(planJson, planType);
               } catch (com.google.gson.JsonSyntaxException e) {
                  this.dailyPlans = new ArrayList<>();
               }
            }

            // The row key joins a prefix with the unit list id, so id 5 reads the row
            // "unit_list_5"; with no row, unitJson stays null.
            LessonDBItem lessonDBItem = LessonDB.Companion.getLesson(this.requireContext(), "unit_list_" + this.getPreferenceHelper().getUnitListId());
            String unitJson;
            if (lessonDBItem != null) {
               unitJson = lessonDBItem.dataJson;
            } else {
               unitJson = null;
            }

            try {
               // Gson returns null for a null JSON string, so a missing row leaves lessonList
               // null, the same result as bad JSON.
               this.lessonList = (new Gson()).fromJson(unitJson, LessonListJSONObject.class);
            } catch (com.google.gson.JsonSyntaxException e) {
               this.lessonList = null;
            }

            // An empty string or an empty JSON array skips parsing and gives an empty list
            // directly.
            if (this.getPreferenceHelper().getStatusLessonJson().length() != 0 && !"[]".equals(this.getPreferenceHelper().getStatusLessonJson())) {
               Type statusType = new TypeToken<List<StatusLessonJSONObject.StatusLessonObject>>() {}.getType();

               try {
                  this.statusLessons = (new Gson()).fromJson(this.getPreferenceHelper().getStatusLessonJson(), statusType);
               } catch (com.google.gson.JsonSyntaxException e) {
                  this.statusLessons = new ArrayList<>();
               }
            } else {
               this.statusLessons = new ArrayList<>();
            }

            this.achievement = this.getPreferenceHelper().getAchievementObject();
            this.currentLevel = this.getPreferenceHelper().getLevel();
            // updateSelectedDay needs lessonList and dailyPlans loaded above; achievement and
            // currentLevel are read later, when updatePlanDays fills trophy counts.
            this.updateSelectedDay();
            SharedPreferences preferences = this.getPreferenceHelper().getPreferences();
            // firstOpenApp defaults to true, so the start label reads start_2 until continuePlan
            // stores false, after which it reads continues.
            if (preferences.getBoolean("firstOpenApp", true)) {
               if (this.binding != null) {
                  TextView txtStart = this.binding.txtStart;
                  if (txtStart != null) {
                     txtStart.setText(this.requireContext().getText(R.string.start_2));
                  }
               }
            } else if (this.binding != null) {
               TextView txtStart = this.binding.txtStart;
               if (txtStart != null) {
                  txtStart.setText(this.requireContext().getText(R.string.continues));
               }
            }

            FrameLayout cradStart = null;
            if (this.binding != null) {
               cradStart = this.binding.cradStart;
            }

            if (cradStart != null) {
               Context context = this.requireContext();
               // The start card gets a solid accent-colored rounded rectangle with 30dp corners
               // converted to pixels for this screen's density.
               Number fillColor = ContextCompat.getColor(context, R.color.colorAccent);
               Number cornerRadius = DimensionUtils.dpToPx(30.0F, context);
               String shape = "RECTANGLE";
               GradientDrawable drawable = new GradientDrawable();
               // The shape string is fixed at RECTANGLE, so the rectangle branch is the one taken.
               if (shape.equals("RECTANGLE") || !shape.equals("OVAL")) {
                  drawable.setShape(GradientDrawable.RECTANGLE);
               } else {
                  drawable.setShape(GradientDrawable.OVAL);
               }

               if (fillColor != null) {
                  drawable.setColor(fillColor.intValue());
               }

               if (cornerRadius != null) {
                  drawable.setCornerRadius(cornerRadius.floatValue());
               }

               cradStart.setBackground(drawable);
            }

            if (this.binding != null) {
               TextView txt15phut = this.binding.txt15phut;
               if (txt15phut != null) {
                  txt15phut.setText(this.requireContext().getText(R.string.phut_15));
               }
            }

            if (this.binding != null) {
               TextView txt30phut = this.binding.txt30phut;
               if (txt30phut != null) {
                  txt30phut.setText(this.requireContext().getText(R.string.phut_30));
               }
            }

            if (this.binding != null) {
               TextView txt60phut = this.binding.txt60phut;
               if (txt60phut != null) {
                  txt60phut.setText(this.requireContext().getText(R.string.phut_60));
               }
            }

            // The minute cards are colorBlack_6 at night (updateTimeButtons): their text reads in white.
            if (this.binding != null && this.getPreferenceHelper().isNightMode()) {
               for (TextView minutes : new TextView[]{this.binding.txt15phut, this.binding.txt30phut, this.binding.txt60phut}) {
                  minutes.setTextColor(ContextCompat.getColor(this.requireContext(), R.color.colorWhite));
               }
            }

            // The day strip scrolls sideways inside the nested scroll parent; fixed size lets
            // RecyclerView skip re-measuring when items change.
            if (this.binding != null) {
               RecyclerView recyclerDay = this.binding.recyclerDay;
               if (recyclerDay != null) {
                  recyclerDay.setNestedScrollingEnabled(true);
               }
            }

            if (this.binding != null) {
               RecyclerView recyclerDay = this.binding.recyclerDay;
               if (recyclerDay != null) {
                  recyclerDay.setHasFixedSize(true);
               }
            }

            if (this.binding != null) {
               RecyclerView recyclerDay = this.binding.recyclerDay;
               if (recyclerDay != null) {
                  recyclerDay.setLayoutManager(new LinearLayoutManager(this.requireContext(), RecyclerView.HORIZONTAL, false));
               }
            }

            // Builds one title per day from 1 to totalDays, padding single digits so the numbers
            // line up: day 7 becomes the route_day text, a line break and "07", while day 12 ends
            // in "12".
            this.processDays = new ArrayList<>();
            int lastDay = this.totalDays;
            if (1 <= lastDay) {
               int day = 1;

               while (true) {
                  if (day < 10) {
                     String title = this.requireContext().getText(R.string.route_day) + "\n0" + day;
                     this.processDays.add(new ProcessDay(title, false));
                  } else {
                     String title = this.requireContext().getText(R.string.route_day) + "\n" + day;
                     this.processDays.add(new ProcessDay(title, false));
                  }

                  if (day == lastDay) {
                     break;
                  }

                  ++day;
               }
            }

            // Marks the resolved day on the strip; this needs selectedDay between 1 and
            // processDays.size(), which updateSelectedDay keeps by clamping to totalDays and
            // turning a stored 0 into 1.
            this.processDays.get(this.selectedDay - 1).setSelected(true);
            int currentDay = this.selectedDay;
            // For day 2 or later, the strip scrolls to the previous day's position so it is
            // visible too: day 5 scrolls to position 3, which is day 4.
            if (currentDay >= 2 && this.binding != null) {
               RecyclerView recyclerDay = this.binding.recyclerDay;
               if (recyclerDay != null) {
                  recyclerDay.scrollToPosition(currentDay - 2);
               }
            }

            // The adapter reports a tapped item's 0-based position, and selectDay turns it into
            // day position + 1.
            this.processAdapter = new ProcessDayAdapter(this.processDays, position -> this.selectDay(position), this.requireContext());
            if (this.binding != null) {
               RecyclerView recyclerDay = this.binding.recyclerDay;
               if (recyclerDay != null) {
                  recyclerDay.setAdapter(this.processAdapter);
               }
            }

            if (this.binding != null) {
               RecyclerView recyclerProcess = this.binding.recyclerProcessDailyLesson;
               if (recyclerProcess != null) {
                  recyclerProcess.setHasFixedSize(true);
               }
            }

            if (this.binding != null) {
               RecyclerView recyclerProcess = this.binding.recyclerProcessDailyLesson;
               if (recyclerProcess != null) {
                  recyclerProcess.setNestedScrollingEnabled(true);
               }
            }

            // Kept in daysLayoutManager because scrollToDay needs scrollToPositionWithOffset,
            // which RecyclerView itself does not offer.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.requireContext(), RecyclerView.VERTICAL, false);
            this.daysLayoutManager = layoutManager;
            if (this.binding != null) {
               RecyclerView recyclerProcess = this.binding.recyclerProcessDailyLesson;
               if (recyclerProcess != null) {
                  recyclerProcess.setLayoutManager(layoutManager);
               }
            }

            // Runs after the plan list has its layout manager, since updatePlanDays ends with
            // scrollToDay and the entry animation on that list.
            this.updatePlanDays();
            // Highlights the card matching the stored minutes a day; a value other than 15, 30 or
            // 60 leaves all three cards unstyled.
            this.updateTimeButtons(this.getPreferenceHelper().getStudyTime());
            if (this.binding != null) {
               FrameLayout startButton = this.binding.cradStart;
               if (startButton != null) {
                  startButton.setOnClickListener(v -> this.continuePlan());
               }
            }

            if (this.binding != null) {
               FrameLayout card15phut = this.binding.card15phut;
               if (card15phut != null) {
                  // The new time is stored before refreshRoute because updateSelectedDay and
                  // updatePlanDays both read the study time from preferences, not from this
                  // handler.
                  card15phut.setOnClickListener(v -> { this.getPreferenceHelper().setStudyTime(15); this.updateTimeButtons(15); this.refreshRoute(); });
               }
            }

            if (this.binding != null) {
               FrameLayout card30phut = this.binding.card30phut;
               if (card30phut != null) {
                  card30phut.setOnClickListener(v -> { this.getPreferenceHelper().setStudyTime(30); this.updateTimeButtons(30); this.refreshRoute(); });
               }
            }

            if (this.binding != null) {
               FrameLayout card60phut = this.binding.card60phut;
               if (card60phut != null) {
                  card60phut.setOnClickListener(v -> { this.getPreferenceHelper().setStudyTime(60); this.updateTimeButtons(60); this.refreshRoute(); });
               }
            }
         }
      }

   }

   @Override
   public void onLessonEvent(LessonEvent event) {
      // The base class handles the event first; only event type 7 leaves this screen by popping
      // the back stack.
      super.onLessonEvent(event);
      if (event != null) {
         int type = event.type;
         if (type != 0 && type == 7) {
            this.getNavController().navigateUp();
         }
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      created: {
         // On the first call the view is inflated and every required child is looked up; later
         // calls skip straight to reusing the existing binding.
         if (this.binding == null) {
            View view = inflater.inflate(R.layout.fragment_review_route, container, false);
            int id;
            // Each lookup stores its id before checking, so breaking out of this block leaves id
            // naming the first missing view for the error message below.
            lookup: {
               id = R.id.app_bar_plan_study;
               AppBarLayout appBarPlanStudy = ViewBindings.findChildViewById(view, id);
               if (appBarPlanStudy == null) {
                  break lookup;
               }

               id = R.id.btn_cancel;
               ImageView btnCancel = ViewBindings.findChildViewById(view, id);
               if (btnCancel == null) {
                  break lookup;
               }

               id = R.id.card_15phut;
               CardView card15phut = ViewBindings.findChildViewById(view, id);
               if (card15phut == null) {
                  break lookup;
               }

               id = R.id.card_30phut;
               CardView card30phut = ViewBindings.findChildViewById(view, id);
               if (card30phut == null) {
                  break lookup;
               }

               id = R.id.card_60phut;
               CardView card60phut = ViewBindings.findChildViewById(view, id);
               if (card60phut == null) {
                  break lookup;
               }

               CoordinatorLayout root = (CoordinatorLayout) view;
               id = R.id.crad_start;
               CardView cradStart = ViewBindings.findChildViewById(view, id);
               if (cradStart == null) {
                  break lookup;
               }

               id = R.id.line_title;
               RelativeLayout lineTitle = ViewBindings.findChildViewById(view, id);
               if (lineTitle == null) {
                  break lookup;
               }

               id = R.id.pb_loading;
               ProgressBar pbLoading = ViewBindings.findChildViewById(view, id);
               if (pbLoading == null) {
                  break lookup;
               }

               id = R.id.recycler_day;
               RecyclerView recyclerDay = ViewBindings.findChildViewById(view, id);
               if (recyclerDay == null) {
                  break lookup;
               }

               id = R.id.recycler_process_daily_lesson;
               RecyclerView recyclerProcessDailyLesson = ViewBindings.findChildViewById(view, id);
               if (recyclerProcessDailyLesson == null) {
                  break lookup;
               }

               id = R.id.rela_ticker15;
               RelativeLayout relaTicker15 = ViewBindings.findChildViewById(view, id);
               if (relaTicker15 == null) {
                  break lookup;
               }

               id = R.id.rela_ticker30;
               RelativeLayout relaTicker30 = ViewBindings.findChildViewById(view, id);
               if (relaTicker30 == null) {
                  break lookup;
               }

               id = R.id.rela_ticker60;
               RelativeLayout relaTicker60 = ViewBindings.findChildViewById(view, id);
               if (relaTicker60 == null) {
                  break lookup;
               }

               id = R.id.relative_waiting;
               RelativeLayout relativeWaiting = ViewBindings.findChildViewById(view, id);
               if (relativeWaiting == null) {
                  break lookup;
               }

               id = R.id.tool_bar;
               Toolbar toolBar = ViewBindings.findChildViewById(view, id);
               if (toolBar == null) {
                  break lookup;
               }

               id = R.id.txt1;
               TextView txt1 = ViewBindings.findChildViewById(view, id);
               if (txt1 == null) {
                  break lookup;
               }

               id = R.id.txt_15phut;
               TextView txt15phut = ViewBindings.findChildViewById(view, id);
               if (txt15phut == null) {
                  break lookup;
               }

               id = R.id.txt_30phut;
               TextView txt30phut = ViewBindings.findChildViewById(view, id);
               if (txt30phut == null) {
                  break lookup;
               }

               id = R.id.txt_60phut;
               TextView txt60phut = ViewBindings.findChildViewById(view, id);
               if (txt60phut == null) {
                  break lookup;
               }

               id = R.id.txt_start;
               TextView txtStart = ViewBindings.findChildViewById(view, id);
               if (txtStart == null) {
                  break lookup;
               }

               // Binding happens only after all children were found, so a partial binding is never
               // stored.
               this.binding = FragmentReviewRouteBinding.bind(view);
               break created;
            }

            String resourceName = view.getResources().getResourceName(id);
            // A layout missing any required child fails at once with that child's resource name
            // instead of failing later on a null field.
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
         }

         // A reused root can still be attached to the container of an earlier view; detaching it
         // first lets the fragment manager add it again without an exception for a child that
         // already has a parent.
         ViewParent parent = this.binding.getRoot().getParent();
         ViewGroup parentGroup;
         if (parent instanceof ViewGroup) {
            parentGroup = (ViewGroup) parent;
         } else {
            parentGroup = null;
         }

         if (parentGroup != null) {
            parentGroup.removeView(this.binding.getRoot());
         }
      }

      CoordinatorLayout root = this.binding.getRoot();
      return root;
   }

   /**
    * Recomputes every day's data for the current minutes a day, persists the 30-day plan, then
    * binds the list and starts the entry animation; onViewCreated calls it once and refreshRoute
    * calls it after each time change.
    */
   public final void updatePlanDays() {
      // The bound is read once; this first loop only updates entries and never inserts, so the
      // size stays valid.
      int size = this.dailyPlans.size();
      for (int i = 0; i < size; i++) {
         int studyTime = this.getPreferenceHelper().getStudyTime();
         this.dailyPlans.get(i).setTimeDefault(studyTime);
         int modeIndex;
         // Study time chooses the time-mode slot: 15 is index 0, 30 is 1 and 60 is 2; any other
         // value skips the whole day, leaving its percent and the completed flag untouched for
         // that pass.
         if (studyTime == 15) {
            modeIndex = 0;
         } else if (studyTime == 30) {
            modeIndex = 1;
         } else if (studyTime == 60) {
            modeIndex = 2;
         } else {
            continue;
         }

         ModelPlanStudyDaily.TimeMode mode = this.dailyPlans.get(i).getTimeMode().get(modeIndex);
         ArrayList<ModelPlanStudyDaily.StatusLessonObjectV2> statusLessonList = new ArrayList<>();
         boolean hasLessons;
         if (studyTime == 30) {
            hasLessons = mode.getLesson() != null && mode.getLesson().size() > 0;
         } else {
            hasLessons = mode != null && mode.getLesson() != null && mode.getLesson().size() > 0;
         }

         // Each lesson key of the chosen mode becomes a status object carrying name, stt and free
         // count; the new list replaces the mode's stored list only when the mode has lessons.
         if (hasLessons) {
            for (String keyId : mode.getLesson()) {
               statusLessonList.add(this.buildStatusLesson(keyId));
            }

            mode.setArraystatusLesson(statusLessonList);
         }

         // only the 60-minute mode may be missing from a day
         if (studyTime == 15) {
            Objects.requireNonNull(mode);
         }

         // Each trophy's current count comes from the achievement counter mapped to its id; a null
         // id maps to 0, which getAchievementValue answers with 0.
         if (mode != null && mode.getTrophy() != null && mode.getTrophy().size() > 0) {
            for (ModelPlanStudyDaily.Trophy trophy : mode.getTrophy()) {
               Integer id = trophy.getId();
               trophy.setCurrent(this.getAchievementValue(id != null ? id : 0));
            }
         }

         // The day's percent combines up to 70 points from lessons and up to 30 from trophies, as
         // traced in calculatePercent.
         this.dailyPlans.get(i).setPercent(this.calculatePercent(mode != null ? mode.getArraystatusLesson() : null,
               mode != null ? mode.getTrophy() : null));
         if (this.getPreferenceHelper().getSkipLevel() >= 1) {
            ArrayList<ModelPlanStudyDaily.StatusLessonObjectV2> statusList = mode != null ? mode.getArraystatusLesson() : null;
            String firstLessonId = statusList != null && statusList.get(0) != null ? statusList.get(0).getId() : null;
            // With skip level 1 or more, a day whose first lesson status has this key id shows 70
            // percent; skip level 2 adds two more key ids to that set.
            if ("0edeebc98104e389640b6ecba87204b1".equals(firstLessonId)) {
               this.dailyPlans.get(i).setPercent(70);
            }

            if (this.getPreferenceHelper().getSkipLevel() == 2) {
               if ("cd4e09115f92d0a23645916ffd6b85a6".equals(firstLessonId)
                     || "ba4412fa969a92ce8a62dca057152bf8".equals(firstLessonId)) {
                  this.dailyPlans.get(i).setPercent(70);
               }
            }
         }

         // Every day but the last clears the completed flag if it is set, so after the loop the
         // flag depends on the last day alone: true when that day reached 70 percent or more.
         if (i == this.dailyPlans.size() - 1 && this.dailyPlans.get(i).getPercent() >= 70) {
            this.getPreferenceHelper().setPlanCompleted(true);
         } else if (this.getPreferenceHelper().isPlanCompleted()) {
            this.getPreferenceHelper().setPlanCompleted(false);
         }
      }

      // Runs only while the plan holds exactly totalDays entries; once a day -3 entry is inserted
      // the size is 31, so later calls neither save nor insert again until refreshRoute strips it.
      if (this.dailyPlans.size() == this.totalDays) {
         Context context = this.requireContext();
         // The plan is saved before the insertion below, so the stored JSON never contains the day
         // -3 entry.
         String planJson = new Gson().toJson(this.dailyPlans);
         DataDB.Companion.saveData(context, new DataDBItem("data_jsonplan", planJson), "vn");
         int planSize = this.dailyPlans.size();
         for (int i = 0; i < planSize; i++) {
            ModelPlanStudyDaily daily = this.dailyPlans.get(i);
            boolean hasExtraTime = false;
            if (daily.getTimeMode() != null && !daily.getTimeMode().isEmpty()) {
               int studyTime = this.getPreferenceHelper().getStudyTime();
               int modeIndex;
               if (studyTime == 15) {
                  modeIndex = 0;
               } else if (studyTime == 30) {
                  modeIndex = 1;
               } else if (studyTime == 60) {
                  modeIndex = 2;
               } else {
                  modeIndex = -1;
               }

               if (modeIndex != -1) {
                  // Only the mode for the current minutes a day is checked for this lesson key, so
                  // switching study time can move or drop the extra-time entry.
                  ModelPlanStudyDaily.TimeMode mode = this.dailyPlans.get(i).getTimeMode().get(modeIndex);
                  hasExtraTime = mode != null && mode.getLesson() != null
                        && mode.getLesson().contains("7a493b60f31aa1e81681a5c5d91d5a16");
               }
            }

            if (hasExtraTime) {
               // an extra-time day (-3) follows the day that holds this lesson
               ModelPlanStudyDaily extraDay = new ModelPlanStudyDaily();
               extraDay.setDay(-3);
               this.dailyPlans.add(i + 1, extraDay);
               // The break stops after the first match, so at most one extra-time entry is added
               // per call.
               break;
            }
         }
      }

      // The adapter is created once; later calls swap its items and selected day and redraw the
      // whole list.
      if (this.planAdapter == null) {
         this.planAdapter = new PlanDayAdapter(this.dailyPlans, this.requireContext(), this.selectedDay, this.getPreferenceHelper().isNightMode());
         if (this.binding != null) {
            RecyclerView recyclerProcess = this.binding.recyclerProcessDailyLesson;
            if (recyclerProcess != null) {
               recyclerProcess.setAdapter(this.planAdapter);
            }
         }
      } else {
         PlanDayAdapter adapter = this.planAdapter;
         adapter.items = this.dailyPlans;
         adapter.selectedDay = this.selectedDay;
         adapter.notifyDataSetChanged();
      }

      // INVISIBLE keeps the layout space. animateSection shows the app bar
      // at step 0 and the start card at step 1.
      if (this.binding != null) {
         AppBarLayout appBar = this.binding.appBarPlanStudy;
         if (appBar != null) {
            appBar.setVisibility(View.INVISIBLE);
         }
      }

      if (this.binding != null) {
         CardView startButton = this.binding.cradStart;
         if (startButton != null) {
            startButton.setVisibility(View.INVISIBLE);
         }
      }

      // Scrolls the plan list to the selected day before the animation reveals it.
      this.scrollToDay(this.selectedDay);
      this.animateSection(0);
   }

   /**
    * Handles a change of minutes a day: drops the extra-time entries, resolves the selected day
    * again, moves the strip highlight and rebuilds the plan through updatePlanDays.
    */
   public final void refreshRoute() {
      // The iterator's remove deletes entries while scanning; day -3 entries must go before
      // updateSelectedDay indexes time modes and before the size check in updatePlanDays.
      Iterator<ModelPlanStudyDaily> iterator = this.dailyPlans.iterator();

      while (iterator.hasNext()) {
         Integer day = iterator.next().getDay();
         if (day != null && day == -3) {
            iterator.remove();
         }
      }

      this.updateSelectedDay();
      ArrayList<ProcessDay> days = this.processDays;
      // The strip is only updated once onViewCreated has built it and its adapter.
      if (days != null && days.size() > 0 && this.processAdapter != null) {
         int size = this.processDays.size();

         // Only the first highlighted day is cleared, which matches onViewCreated and selectDay
         // leaving exactly one highlighted.
         for (int i = 0; i < size; i++) {
            if (this.processDays.get(i).isSelected()) {
               this.processDays.get(i).setSelected(false);
               break;
            }
         }

         this.processDays.get(this.selectedDay - 1).setSelected(true);
         ProcessDayAdapter adapter = this.processAdapter;
         adapter.items = this.processDays;
         adapter.notifyDataSetChanged();
         if (this.binding != null) {
            RecyclerView recyclerDay = this.binding.recyclerDay;
            if (recyclerDay != null) {
               // Unlike the first build, the strip here scrolls to the selected day's own
               // position, for example position 11 for day 12.
               recyclerDay.scrollToPosition(this.selectedDay - 1);
            }
         }
      }

      this.updatePlanDays();
   }

   /**
    * Styles the three time cards so the card for studyTime stands out and shows its ticker, while
    * the other two get a plain fill; night mode swaps the white fill for colorBlack_6. Values
    * other than 15, 30 or 60 change nothing.
    */
   public final void updateTimeButtons(int studyTime) {
      boolean nightMode = this.getPreferenceHelper().isNightMode();
      switch (studyTime) {
      case 15: {
         if (this.binding != null) {
            FrameLayout card15phut = this.binding.card15phut;
            if (card15phut != null) {
               // The selected card's drawable comes from DrawableUtils.createRoundedDrawable with
               // the fill color, colorPrimary and two sizes, unlike the plain fill of the other
               // cards.
               card15phut.setBackground(DrawableUtils.createRoundedDrawable(this.requireContext(),
                     !nightMode ? R.color.colorWhite : R.color.colorBlack_6, R.color.colorPrimary, 1.0F, 6.0F));
            }
         }

         if (this.binding != null) {
            FrameLayout card30phut = this.binding.card30phut;
            if (card30phut != null) {
               Context context = this.requireContext();
               // An unselected card gets a plain rounded rectangle of the fill color with 6dp
               // corners and no colorPrimary.
               Number fillColor = ContextCompat.getColor(context, !nightMode ? R.color.colorWhite : R.color.colorBlack_6);
               Number cornerRadius = DimensionUtils.dpToPx(6.0F, context);
               String shape = "RECTANGLE";
               GradientDrawable drawable = new GradientDrawable();
               if (shape.equals("RECTANGLE") || !shape.equals("OVAL")) {
                  drawable.setShape(GradientDrawable.RECTANGLE);
               } else {
                  drawable.setShape(GradientDrawable.OVAL);
               }

               if (fillColor != null) {
                  drawable.setColor(fillColor.intValue());
               }

               if (cornerRadius != null) {
                  drawable.setCornerRadius(cornerRadius.floatValue());
               }

               card30phut.setBackground(drawable);
            }
         }

         if (this.binding != null) {
            FrameLayout card60phut = this.binding.card60phut;
            if (card60phut != null) {
               Context context = this.requireContext();
               Number fillColor = ContextCompat.getColor(context, !nightMode ? R.color.colorWhite : R.color.colorBlack_6);
               Number cornerRadius = DimensionUtils.dpToPx(6.0F, context);
               String shape = "RECTANGLE";
               GradientDrawable drawable = new GradientDrawable();
               if (shape.equals("RECTANGLE") || !shape.equals("OVAL")) {
                  drawable.setShape(GradientDrawable.RECTANGLE);
               } else {
                  drawable.setShape(GradientDrawable.OVAL);
               }

               if (fillColor != null) {
                  drawable.setColor(fillColor.intValue());
               }

               if (cornerRadius != null) {
                  drawable.setCornerRadius(cornerRadius.floatValue());
               }

               card60phut.setBackground(drawable);
            }
         }

         if (this.binding != null) {
            // Only the selected card's ticker is visible; INVISIBLE on the others keeps their
            // layout space so the cards do not shift.
            RelativeLayout relaTicker15 = this.binding.relaTicker15;
            if (relaTicker15 != null) {
               relaTicker15.setVisibility(View.VISIBLE);
            }
         }

         if (this.binding != null) {
            RelativeLayout relaTicker30 = this.binding.relaTicker30;
            if (relaTicker30 != null) {
               relaTicker30.setVisibility(View.INVISIBLE);
            }
         }

         if (this.binding != null) {
            RelativeLayout relaTicker60 = this.binding.relaTicker60;
            if (relaTicker60 != null) {
               relaTicker60.setVisibility(View.INVISIBLE);
            }
         }
         break;
      }
      case 30: {
         if (this.binding != null) {
            FrameLayout card15phut = this.binding.card15phut;
            if (card15phut != null) {
               Context context = this.requireContext();
               Number fillColor = ContextCompat.getColor(context, !nightMode ? R.color.colorWhite : R.color.colorBlack_6);
               Number cornerRadius = DimensionUtils.dpToPx(6.0F, context);
               String shape = "RECTANGLE";
               GradientDrawable drawable = new GradientDrawable();
               if (shape.equals("RECTANGLE") || !shape.equals("OVAL")) {
                  drawable.setShape(GradientDrawable.RECTANGLE);
               } else {
                  drawable.setShape(GradientDrawable.OVAL);
               }

               if (fillColor != null) {
                  drawable.setColor(fillColor.intValue());
               }

               if (cornerRadius != null) {
                  drawable.setCornerRadius(cornerRadius.floatValue());
               }

               card15phut.setBackground(drawable);
            }
         }

         if (this.binding != null) {
            FrameLayout card30phut = this.binding.card30phut;
            if (card30phut != null) {
               // Same highlight drawable as the 15-minute case, here on the 30-minute card while
               // the other two get the plain fill.
               card30phut.setBackground(DrawableUtils.createRoundedDrawable(this.requireContext(),
                     !nightMode ? R.color.colorWhite : R.color.colorBlack_6, R.color.colorPrimary, 1.0F, 6.0F));
            }
         }

         if (this.binding != null) {
            FrameLayout card60phut = this.binding.card60phut;
            if (card60phut != null) {
               Context context = this.requireContext();
               Number fillColor = ContextCompat.getColor(context, !nightMode ? R.color.colorWhite : R.color.colorBlack_6);
               Number cornerRadius = DimensionUtils.dpToPx(6.0F, context);
               String shape = "RECTANGLE";
               GradientDrawable drawable = new GradientDrawable();
               if (shape.equals("RECTANGLE") || !shape.equals("OVAL")) {
                  drawable.setShape(GradientDrawable.RECTANGLE);
               } else {
                  drawable.setShape(GradientDrawable.OVAL);
               }

               if (fillColor != null) {
                  drawable.setColor(fillColor.intValue());
               }

               if (cornerRadius != null) {
                  drawable.setCornerRadius(cornerRadius.floatValue());
               }

               card60phut.setBackground(drawable);
            }
         }

         if (this.binding != null) {
            RelativeLayout relaTicker15 = this.binding.relaTicker15;
            if (relaTicker15 != null) {
               relaTicker15.setVisibility(View.INVISIBLE);
            }
         }

         if (this.binding != null) {
            RelativeLayout relaTicker30 = this.binding.relaTicker30;
            if (relaTicker30 != null) {
               relaTicker30.setVisibility(View.VISIBLE);
            }
         }

         if (this.binding != null) {
            RelativeLayout relaTicker60 = this.binding.relaTicker60;
            if (relaTicker60 != null) {
               relaTicker60.setVisibility(View.INVISIBLE);
            }
         }
         break;
      }
      case 60: {
         if (this.binding != null) {
            FrameLayout card15phut = this.binding.card15phut;
            if (card15phut != null) {
               Context context = this.requireContext();
               Number fillColor = ContextCompat.getColor(context, !nightMode ? R.color.colorWhite : R.color.colorBlack_6);
               Number cornerRadius = DimensionUtils.dpToPx(6.0F, context);
               String shape = "RECTANGLE";
               GradientDrawable drawable = new GradientDrawable();
               if (shape.equals("RECTANGLE") || !shape.equals("OVAL")) {
                  drawable.setShape(GradientDrawable.RECTANGLE);
               } else {
                  drawable.setShape(GradientDrawable.OVAL);
               }

               if (fillColor != null) {
                  drawable.setColor(fillColor.intValue());
               }

               if (cornerRadius != null) {
                  drawable.setCornerRadius(cornerRadius.floatValue());
               }

               card15phut.setBackground(drawable);
            }
         }

         if (this.binding != null) {
            FrameLayout card30phut = this.binding.card30phut;
            if (card30phut != null) {
               Context context = this.requireContext();
               Number fillColor = ContextCompat.getColor(context, !nightMode ? R.color.colorWhite : R.color.colorBlack_6);
               Number cornerRadius = DimensionUtils.dpToPx(6.0F, context);
               String shape = "RECTANGLE";
               GradientDrawable drawable = new GradientDrawable();
               if (shape.equals("RECTANGLE") || !shape.equals("OVAL")) {
                  drawable.setShape(GradientDrawable.RECTANGLE);
               } else {
                  drawable.setShape(GradientDrawable.OVAL);
               }

               if (fillColor != null) {
                  drawable.setColor(fillColor.intValue());
               }

               if (cornerRadius != null) {
                  drawable.setCornerRadius(cornerRadius.floatValue());
               }

               card30phut.setBackground(drawable);
            }
         }

         if (this.binding != null) {
            FrameLayout card60phut = this.binding.card60phut;
            if (card60phut != null) {
               // In the 60-minute case the highlight drawable goes on the 60-minute card and only
               // its ticker shows.
               card60phut.setBackground(DrawableUtils.createRoundedDrawable(this.requireContext(),
                     !nightMode ? R.color.colorWhite : R.color.colorBlack_6, R.color.colorPrimary, 1.0F, 6.0F));
            }
         }

         if (this.binding != null) {
            RelativeLayout relaTicker15 = this.binding.relaTicker15;
            if (relaTicker15 != null) {
               relaTicker15.setVisibility(View.INVISIBLE);
            }
         }

         if (this.binding != null) {
            RelativeLayout relaTicker30 = this.binding.relaTicker30;
            if (relaTicker30 != null) {
               relaTicker30.setVisibility(View.INVISIBLE);
            }
         }

         if (this.binding != null) {
            RelativeLayout relaTicker60 = this.binding.relaTicker60;
            if (relaTicker60 != null) {
               relaTicker60.setVisibility(View.VISIBLE);
            }
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Runs the two-step entry animation: step 0 drops in the app bar and, when that ends, step 1
    * raises the start card. Any other step does nothing.
    */
   public final void animateSection(int step) {
      if (step != 0) {
         if (step == 1) {
            Animation animation = AnimationUtils.loadAnimation(this.requireContext(), R.anim.bottom_up);
            animation.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public void onAnimationRepeat(Animation animation) {
               }

               @Override
               public void onAnimationEnd(Animation animation) {
               }

               @Override
               public void onAnimationStart(Animation animation) {
                  AnimationUtils.loadAnimation(ReviewRouteFragment.this.requireContext(), R.anim.slide_in_left);
               }
            });
            if (this.binding != null) {
               FrameLayout startButton = this.binding.cradStart;
               if (startButton != null) {
                  // The card becomes visible before setAnimation attaches bottom_up, which then
                  // runs on the card's next draw.
                  startButton.setVisibility(View.VISIBLE);
               }
            }

            CardView startCard = null;
            if (this.binding != null) {
               startCard = this.binding.cradStart;
            }

            if (startCard != null) {
               startCard.setAnimation(animation);
            }
         }
      } else {
         // Step 0 slides the app bar in with top_down_2; its listener reveals the plan list when
         // it starts and chains step 1 when it ends.
         Animation animation = AnimationUtils.loadAnimation(this.requireContext(), R.anim.top_down_2);
         animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
               ReviewRouteFragment.this.animateSection(1);
            }

            @Override
            public void onAnimationStart(Animation animation) {
               ViewGroup recyclerProcess = null;
               if (ReviewRouteFragment.this.binding != null) {
                  recyclerProcess = ReviewRouteFragment.this.binding.recyclerProcessDailyLesson;
               }

               if (recyclerProcess != null) {
                  // The plan list turns visible and gets a bottom-up layout animation, and
                  // scheduleLayoutAnimation makes its rows animate in on the next layout pass.
                  recyclerProcess.setVisibility(View.VISIBLE);
               }

               ReviewRouteFragment fragment = ReviewRouteFragment.this;
               ViewGroup animatedList = null;
               if (fragment.binding != null) {
                  animatedList = fragment.binding.recyclerProcessDailyLesson;
               }

               if (animatedList != null) {
                  animatedList.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(fragment.requireContext(), R.anim.layout_animation_bottom_up));
               }

               if (ReviewRouteFragment.this.binding != null) {
                  ViewGroup list = ReviewRouteFragment.this.binding.recyclerProcessDailyLesson;
                  if (list != null) {
                     list.scheduleLayoutAnimation();
                  }
               }

            }
         });
         AppBarLayout appBar = null;
         if (this.binding != null) {
            appBar = this.binding.appBarPlanStudy;
         }

         if (appBar != null) {
            // The app bar was hidden in updatePlanDays, so it is shown here just before its
            // animation starts.
            appBar.setVisibility(View.VISIBLE);
         }

         if (this.binding != null) {
            AppBarLayout animatedBar = this.binding.appBarPlanStudy;
            if (animatedBar != null) {
               animatedBar.startAnimation(animation);
            }
         }
      }

   }

   /**
    * Scrolls the plan list to a 1-based day. From day 3 on, the row is pinned at the top with a
    * zero offset, so day 5 puts position 4 at the top; days 1 and 2 only need scrolling into view.
    * Positions count every row of dailyPlans, including any day -3 entry.
    */
   public final void scrollToDay(int day) {
      if (day > 2) {
         LinearLayoutManager layoutManager = this.daysLayoutManager;
         if (layoutManager != null) {
            layoutManager.scrollToPositionWithOffset(day - 1, 0);
         }
      } else if (this.binding != null) {
         RecyclerView recyclerProcess = this.binding.recyclerProcessDailyLesson;
         if (recyclerProcess != null) {
            recyclerProcess.scrollToPosition(day - 1);
         }
      }

   }

   /**
    * Resolves selectedDay and stores it as the plan day. With a current lesson key, it picks the
    * first plan day whose lessons for the current minutes a day contain that key; otherwise it
    * uses the stored plan day.
    */
   public final void updateSelectedDay() {
      LessonListJSONObject list = this.lessonList;
      if (list != null) {
         List<LessonListJSONObject.LessonObject> lessons = list.getLessons();
         if (lessons != null && !lessons.isEmpty()) {
            int size = this.lessonList.getLessons().size();
            int searchIndex = size - 1;

            // Scans the unit list from the last lesson backwards for a lesson with stored progress
            // above 0.
            for (int position = searchIndex; position > -1; position--) {
               LessonListJSONObject.LessonObject lesson = this.lessonList.getLessons().get(position);
               if (lesson.getType() != null && "lesson".equals(lesson.getType())
                     && this.getPreferenceHelper().getLessonProgress(lesson.getKey_id()) > 0) {
                  int total = this.getPreferenceHelper().getLessonTotal(lesson.getKey_id());
                  int progress = this.getPreferenceHelper().getLessonProgress(lesson.getKey_id());
                  Integer tagFree = lesson.getTag_free();
                  int freeCount;
                  // The free count follows tag_free: null gives 0, 0 gives 3, and any other value
                  // is used as is; a lesson counts as done when progress reaches total minus that
                  // count.
                  if (tagFree == null || tagFree != 0) {
                     Integer tagFreeValue = lesson.getTag_free();
                     freeCount = tagFreeValue != null ? tagFreeValue : 0;
                  } else {
                     freeCount = 3;
                  }

                  if (total - freeCount <= progress) {
                     boolean found = false;

                     while (searchIndex > -1) {
                        LessonListJSONObject current = this.lessonList;
                        List<LessonListJSONObject.LessonObject> currentLessons;
                        if (current != null) {
                           currentLessons = current.getLessons();
                        } else {
                           currentLessons = null;
                        }

                        LessonListJSONObject.LessonObject other = currentLessons.get(searchIndex);
                        if (other.getType() != null && "lesson".equals(other.getType())
                              && Objects.equals(lesson.getId(), other.getId())) {
                           other.getKey_id();
                           found = true;
                           break;
                        }

                        --searchIndex;
                     }

                     if (!found) {
                        for (int next = position + 1; next < size; next++) {
                           LessonListJSONObject current = this.lessonList;
                           List<LessonListJSONObject.LessonObject> currentLessons;
                           if (current != null) {
                              currentLessons = current.getLessons();
                           } else {
                              currentLessons = null;
                           }

                           LessonListJSONObject.LessonObject other = currentLessons.get(next);
                           if (other.getType() != null && "lesson".equals(other.getType())) {
                              other.getKey_id();
                              break;
                           }
                        }
                     }
                     break;
                  }

                  // A lesson with progress that is not done ends the scan here, and a null key_id
                  // throws NullPointerException.
                  Objects.requireNonNull(lesson.getKey_id());
                  break;
               }
            }
         }
      }

      String currentKey = this.getPreferenceHelper().getCurrentLessonKey();
      // Reset before the search, so a key found on no day is detectable after the loop.
      this.selectedDay = -1;
      if (currentKey.length() > 0) {
         int size = this.dailyPlans.size();
         int i = 0;

         while (i < size) {
            int studyTime = this.getPreferenceHelper().getStudyTime();
            // The time default is written onto each day visited, but days after the matching one
            // are not reached.
            this.dailyPlans.get(i).setTimeDefault(studyTime);
            if (studyTime == 15) {
               ModelPlanStudyDaily.TimeMode mode = this.dailyPlans.get(i).getTimeMode().get(0);
               ArrayList<String> lessonKeys = mode != null ? mode.getLesson() : null;
               if (lessonKeys != null) {
                  for (int k = 0; k < lessonKeys.size(); k++) {
                     if (currentKey.equals(lessonKeys.get(k))) {
                        this.selectedDay = this.dailyPlans.get(i).getDay();
                        // A current key equal to this key id selects day 3 in the 15-minute mode
                        // whatever day holds it; the 30-minute branch below selects day 2 for the
                        // same key.
                        if (currentKey.equals("0edeebc98104e389640b6ecba87204b1")) {
                           this.selectedDay = 3;
                        }
                        break;
                     }
                  }
               }
            } else if (studyTime == 30) {
               ModelPlanStudyDaily.TimeMode mode = this.dailyPlans.get(i).getTimeMode().get(1);
               ArrayList<String> lessonKeys = mode != null ? mode.getLesson() : null;
               for (int k = 0; lessonKeys != null && k < lessonKeys.size(); k++) {
                  if (currentKey.equals(lessonKeys.get(k))) {
                     this.selectedDay = this.dailyPlans.get(i).getDay();
                     if (currentKey.equals("0edeebc98104e389640b6ecba87204b1")) {
                        this.selectedDay = 2;
                     }
                     break;
                  }
               }
            } else if (studyTime == 60) {
               ModelPlanStudyDaily.TimeMode mode = this.dailyPlans.get(i).getTimeMode().get(2);
               ArrayList<String> lessonKeys = mode != null ? mode.getLesson() : null;
               for (int k = 0; lessonKeys != null && k < lessonKeys.size(); k++) {
                  if (currentKey.equals(lessonKeys.get(k))) {
                     this.selectedDay = this.dailyPlans.get(i).getDay();
                     break;
                  }
               }
            }

            // No match on this day moves on to the next; a match ends the loop after clamping and
            // storing the day.
            if (this.selectedDay == -1) {
               ++i;
               continue;
            }

            // A matching day number above totalDays is capped, so day 31 would give 30 and keep
            // processDays.get(selectedDay - 1) in range.
            if (this.selectedDay > this.totalDays) {
               this.selectedDay = this.totalDays;
            }

            this.getPreferenceHelper().setPlanDay(this.selectedDay);
            break;
         }

         // A key found on no day, or a study time other than 15, 30 or 60, selects the last day,
         // 30.
         if (this.selectedDay == -1) {
            this.selectedDay = this.totalDays;
         }
      } else if ((this.selectedDay = this.getPreferenceHelper().getPlanDay()) == 0) {
         this.selectedDay = 1;
      }

      this.getPreferenceHelper().setPlanDay(this.selectedDay);
   }

   /**
    * Scores a day out of 100: lessons share 70 points and trophies share 30, with integer division
    * throughout. A full set of lessons or trophies gets its whole share even when the split leaves
    * a remainder.
    */
   public final int calculatePercent(ArrayList<ModelPlanStudyDaily.StatusLessonObjectV2> statusLessonList, ArrayList<ModelPlanStudyDaily.Trophy> trophies) {
      int trophyCounter = 0;
      // lessonScore keeps 70 only if every lesson reached 100 percent; otherwise the summed shares
      // replace it.
      int lessonScore = 70;
      int completedLessons;
      int lessonSum;
      if (statusLessonList != null && statusLessonList.size() > 0) {
         completedLessons = 0;
         lessonSum = 0;

         for (ModelPlanStudyDaily.StatusLessonObjectV2 statusLesson : statusLessonList) {
            int progress = this.getPreferenceHelper().getLessonProgress(statusLesson.getId());
            int total = this.getPreferenceHelper().getLessonTotal(statusLesson.getId());
            int freeCount;
            // A tag-free value of 0 counts as 3 free items, matching updateSelectedDay;
            // buildStatusLesson stores 0 for keys it cannot find.
            if (statusLesson.getTagFree() == 0) {
               freeCount = 3;
            } else {
               freeCount = statusLesson.getTagFree();
            }

            Log.d("TAG", "getPercentDay:" + progress + " " + total);
            int lessonPercent;
            // Lesson percent: with total 10 and 3 free, 7 items are required, so progress 5 gives
            // 500 / 7 = 71 and progress 7 gives 100. When total equals the free count, required is
            // 0 and the lesson counts as 100 without dividing.
            if (total == 0) {
               lessonPercent = 0;
            } else if (total < freeCount) {
               lessonPercent = progress * 100 / total;
            } else {
               int required = total - freeCount;
               if (progress < required) {
                  lessonPercent = progress * 100 / required;
               } else {
                  lessonPercent = 100;
               }
            }

            // A lesson with total 0 (none stored yet) adds nothing to the running sum.
            if (total == 0) {
               // lessonSum stays as it is
            } else if (progress >= total) {
               // Each finished lesson adds 70 / count points, so 3 lessons give 23 each; 2
               // finished out of 3 sum to 46.
               lessonSum = 70 / statusLessonList.size() + lessonSum;
            } else {
               // ratio is lessonPercent / 100 in integers, 1 at 100 percent and 0 below, so an
               // unfinished lesson adds a full share only when its required items are done.
               int ratio = lessonPercent / 100;
               lessonSum = 70 / statusLessonList.size() * ratio + lessonSum;
            }

            if (lessonPercent == 100) {
               completedLessons++;
            }
         }
      } else {
         completedLessons = 0;
         lessonSum = 0;
      }

      // With 3 lessons all at 100 percent the score stays 70 rather than 3 * 23 = 69; a null list
      // scores 0, while an empty list keeps 70 because 0 completed equals its size 0.
      if (statusLessonList == null || completedLessons != statusLessonList.size()) {
         lessonScore = lessonSum;
      }

      int trophyScore = 30;
      int trophySum;
      // Each finished trophy adds 30 / count: with 2 trophies and one finished, trophySum is 15; a
      // null or empty trophy list gives the full 30.
      if (trophies != null && trophies.size() > 0) {
         int completedTrophies = 0;

         for (ModelPlanStudyDaily.Trophy trophy : trophies) {
            int current = trophy.getCurrent();
            int total = trophy.getTotal();
            int part;
            if (current >= total) {
               completedTrophies++;
               part = 30 / trophies.size();
            } else {
               int ratio = current / total;
               part = 30 / trophies.size() * ratio;
            }

            trophyCounter = part + trophyCounter;
         }

         trophySum = trophyCounter;
         // From here trophyCounter holds the number of finished trophies, which decides below
         // whether the rounded sum or the full 30 is used.
         trophyCounter = completedTrophies;
      } else {
         trophySum = 30;
      }

      // With 4 trophies all finished, the sum is 4 * 7 = 28, but the counter equals the size, so
      // trophyScore stays 30.
      if (trophies != null) {
         if (trophyCounter != trophies.size()) {
            trophyScore = trophySum;
         }
      } else {
         trophyScore = trophySum;
      }

      // Worked total: 2 of 3 lessons finished and 1 of 2 trophies finished give 46 + 15 = 61.
      return lessonScore + trophyScore;
   }

   /**
    * Maps a trophy id to the achievement counter it measures; several ids share a counter in
    * ranges such as 1 to 5 or 20 to 24. Ids not listed give 0, and a missing achievement object
    * gives 0 for every id.
    */
   public final int getAchievementValue(int id) {
      AchievementJSONObject achievement = this.achievement;
      int value = 0;
      if (achievement == null) {
         return 0;
      }

      // Each branch returns its counter, treating a null counter as 0.
      switch (id) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
         if (achievement != null) {
            Integer hocPhan = achievement.getHocPhan();
            if (hocPhan != null) {
               value = hocPhan;
            }
         }

         return value;
      case 6:
      case 7:
         if (achievement != null) {
            Integer dungLienTiep = achievement.getDungLienTiep();
            if (dungLienTiep != null) {
               value = dungLienTiep;
            }
         }

         return value;
      case 8:
      case 9:
         if (achievement != null) {
            Integer saiLienTiep = achievement.getSaiLienTiep();
            if (saiLienTiep != null) {
               value = saiLienTiep;
            }
         }

         return value;
      case 10:
      case 11:
      case 12:
      case 13:
         if (achievement != null) {
            Integer dangNhap = achievement.getDangNhap();
            if (dangNhap != null) {
               value = dangNhap;
            }
         }

         return value;
      case 14:
      case 15:
      case 16:
      case 17:
         if (achievement != null) {
            Integer khongSai = achievement.getKhongSai();
            if (khongSai != null) {
               value = khongSai;
            }
         }

         return value;
      case 18:
      case 19:
         if (achievement != null) {
            Integer vuotCap = achievement.getVuotCap();
            if (vuotCap != null) {
               value = vuotCap;
            }
         }

         return value;
      case 20:
      case 21:
      case 22:
      case 23:
      case 24:
         if (achievement != null) {
            Integer luyenNoi = achievement.getLuyenNoi();
            if (luyenNoi != null) {
               value = luyenNoi;
            }
         }

         return value;
      case 25:
      case 26:
      case 27:
         if (achievement != null) {
            Integer onTap = achievement.getOnTap();
            if (onTap != null) {
               value = onTap;
            }
         }

         return value;
      case 28:
      case 29:
      case 30:
         if (achievement != null) {
            Integer expMax = achievement.getExpMax();
            if (expMax != null) {
               value = expMax;
            }
         }

         return value;
      case 31:
      case 32:
      case 33:
         if (achievement != null) {
            ArrayList<Integer> listDanhHieu = achievement.getListDanhHieu();
            if (listDanhHieu != null) {
               // This group counts entries in the list instead of reading a single number, so
               // three list entries give 3.
               value = listDanhHieu.size();
            }
         }

         return value;
      case 34:
         if (achievement != null) {
            Integer maTocDo = achievement.getMaTocDo();
            if (maTocDo != null) {
               value = maTocDo;
            }
         }

         return value;
      case 35:
         if (achievement != null) {
            Integer theFlash = achievement.getTheFlash();
            if (theFlash != null) {
               value = theFlash;
            }
         }

         return value;
      case 36:
         if (achievement != null) {
            Integer tiaChopDen = achievement.getTiaChopDen();
            if (tiaChopDen != null) {
               value = tiaChopDen;
            }
         }

         return value;
      case 37:
         if (achievement != null) {
            Integer cudem = achievement.getCudem();
            if (cudem != null) {
               value = cudem;
            }
         }

         return value;
      case 38:
         if (achievement != null) {
            Integer anhNangCuaAnh = achievement.getAnhNangCuaAnh();
            if (anhNangCuaAnh != null) {
               value = anhNangCuaAnh;
            }
         }

         return value;
      case 39:
         if (achievement != null) {
            Integer xmen = achievement.getXmen();
            if (xmen != null) {
               value = xmen;
            }
         }

         return value;
      case 40:
         if (achievement != null) {
            Integer premium = achievement.getPremium();
            if (premium != null) {
               value = premium;
            }
         }

         return value;
      case 41:
         if (achievement != null) {
            Integer gioiThieu = achievement.getGioiThieu();
            if (gioiThieu != null) {
               value = gioiThieu;
            }
         }

         return value;
      case 42:
         if (achievement != null) {
            Integer fiveStar = achievement.getFiveStar();
            if (fiveStar != null) {
               value = fiveStar;
            }
         }

         return value;
      case 43:
         if (achievement != null) {
            Integer cunTuGiac = achievement.getCunTuGiac();
            if (cunTuGiac != null) {
               value = cunTuGiac;
            }
         }

         return value;
      case 44:
         if (achievement != null) {
            Integer fanHamMo = achievement.getFanHamMo();
            if (fanHamMo != null) {
               value = fanHamMo;
            }
         }

         return value;
      case 45:
         if (achievement != null) {
            Integer fanCuong = achievement.getFanCuong();
            if (fanCuong != null) {
               value = fanCuong;
            }
         }

         return value;
      case 46:
         if (achievement != null) {
            Integer conNghien = achievement.getConNghien();
            if (conNghien != null) {
               value = conNghien;
            }
         }

         return value;
      case 47:
      case 48:
      case 49:
      case 50:
         if (achievement != null) {
            Integer luyenViet = achievement.getLuyenViet();
            if (luyenViet != null) {
               value = luyenViet;
            }
         }

         return value;
      default:
         // Ids 100 to 105 are scored against the user level read in onViewCreated rather than an
         // achievement field.
         switch (id) {
         case 100:
         case 101:
         case 102:
         case 103:
         case 104:
         case 105:
            return this.currentLevel;
         default:
            return 0;
         }
      }
   }

   /**
    * Builds the status object for one lesson key from the unit list and the stored statuses. It
    * falls back to an empty name, stt 0 and free count 0 when the unit list is null or empty, and
    * calculatePercent then counts that 0 as 3.
    */
   public final ModelPlanStudyDaily.StatusLessonObjectV2 buildStatusLesson(String keyId) {
      LessonListJSONObject list = this.lessonList;
      int stt = 0;
      String lessonName = "";
      int tagFreeCount;
      // Breaking out of this block means a matching status record supplied stt; falling off the
      // end leaves stt at 0.
      found: {
         if (list != null && list.getLessons() != null && !list.getLessons().isEmpty()) {
            tagFreeCount = 0;

            // Only entries of type "lesson" with this key_id match; the first match gives the name
            // and the free count.
            for (LessonListJSONObject.LessonObject lesson : this.lessonList.getLessons()) {
               if (lesson.getType() == null) {
                  continue;
               }

               if (!"lesson".equals(lesson.getType()) || !Objects.equals(lesson.getKey_id(), keyId)) {
                  continue;
               }

               lessonName = String.valueOf(lesson.getLesson_name());
               Integer tagFree = lesson.getTag_free();
               int tagFreeValue = tagFree != null ? tagFree : 0;
               // A matched lesson gets 3 free items unless its tag_free is positive, in which case
               // tag_free is used; a key with no match keeps 0.
               tagFreeCount = 3;
               if (tagFreeValue > 0) {
                  Integer tagFreeAgain = lesson.getTag_free();
                  if (tagFreeAgain != null) {
                     tagFreeCount = tagFreeAgain;
                  }
               }
               break;
            }

            // The first status whose id equals the key supplies stt; this is read only when the
            // unit list has lessons.
            for (StatusLessonJSONObject.StatusLessonObject status : this.statusLessons) {
               if (Objects.equals(status.getId(), keyId)) {
                  Integer statusStt = status.getStt();
                  if (statusStt != null) {
                     stt = statusStt;
                  }
                  break found;
               }
            }
         } else {
            tagFreeCount = 0;
         }
      }

      return new ModelPlanStudyDaily.StatusLessonObjectV2(lessonName, keyId, stt, tagFreeCount);
   }

   /**
    * A tap on the day strip: that day is highlighted and the plan list scrolls to it.
    */
   public final void selectDay(int position) {
      // The tapped day's entry is the only one marked, and the whole strip redraws.
      for (ProcessDay day : this.processDays) {
         day.setSelected(false);
      }
      this.processDays.get(position).setSelected(true);
      this.processAdapter.notifyDataSetChanged();
      // Only the plan list scrolls; selectedDay is left as is, so continuePlan still starts from
      // the day updateSelectedDay chose.
      this.scrollToDay(position + 1);
   }

   /**
    * The start card goes on with the plan: the first lesson, from the selected day on, of the
    * chosen minutes a day that is not finished and is on the course map opens on its unit screen
    * and becomes the plan's current lesson. With none left, the course map shows again.
    */
   public final void continuePlan() {
      // Storing false here switches the start label to continues the next time the screen is
      // built.
      this.getPreferenceHelper().getPreferences().edit().putBoolean("firstOpenApp", false).apply();
      int studyTime = this.getPreferenceHelper().getStudyTime();
      // 60 minutes maps to slot 2 and 30 to slot 1; 15 and any other value use slot 0.
      int modeIndex = studyTime == 60 ? 2 : studyTime == 30 ? 1 : 0;
      for (ModelPlanStudyDaily daily : this.dailyPlans) {
         // Days without a number, days before the selected one, and days with no lessons for this
         // slot are skipped.
         if (daily.getDay() == null || daily.getDay() < this.selectedDay || daily.getTimeMode() == null
               || daily.getTimeMode().size() <= modeIndex || daily.getTimeMode().get(modeIndex).getLesson() == null) {
            continue;
         }
         for (String keyId : daily.getTimeMode().get(modeIndex).getLesson()) {
            int total = this.getPreferenceHelper().getLessonTotal(keyId);
            LessonListJSONObject.LessonObject lesson = this.lessonOf(keyId);
            // A key counts as open when it is in the unit list and either has no stored total or
            // has progress below its total. For example, progress 4 of 10 opens that lesson, while
            // 10 of 10 moves on to the next key.
            if (lesson != null && (total == 0 || this.getPreferenceHelper().getLessonProgress(keyId) < total)) {
               this.getPreferenceHelper().setCurrentLessonKey(keyId);
               Bundle bundle = new Bundle();
               // The unit screen receives the whole lesson object as JSON under the key "JSON",
               // and the key becomes the current lesson so updateSelectedDay selects its day on
               // return.
               bundle.putString("JSON", new Gson().toJson(lesson));
               this.getNavController().navigate(R.id.review_route_start_unit_screen, bundle);
               return;
            }
         }
      }
      // With no open lesson from the selected day on, the screen closes and the previous one shows
      // again.
      this.getNavController().navigateUp();
   }

   /**
    * Returns the first unit-list entry whose key_id equals keyId, of any type, or null when the
    * list or its lessons are missing; keyId must not be null.
    */
   private LessonListJSONObject.LessonObject lessonOf(String keyId) {
      if (this.lessonList == null || this.lessonList.getLessons() == null) {
         return null;
      }
      for (LessonListJSONObject.LessonObject lesson : this.lessonList.getLessons()) {
         if (keyId.equals(lesson.getKey_id())) {
            return lesson;
         }
      }
      return null;
   }
}
