package com.belmevex.heykorea.view.fragment.user;

import androidx.core.os.BundleKt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavDestination;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.history.ObjectHistoryUnit;
import com.belmevex.heykorea.model.history.ObjectHistoryUnitUser;
import com.google.android.material.appbar.AppBarLayout;

import kotlin.TuplesKt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import callback.OnHistoryClickListener;

import com.belmevex.heykorea.databinding.FragmentMoreHistoryUnitBinding;

import base.BaseFragment;

import historylist.HistoryUnitAdapter;

/**
 * Lists the user's history units grouped by day. Tapping an entry opens the answer screen with
 * that entry's JSON.
 */
public final class MoreHistoryUnitFragment extends BaseFragment {

    public static final int defaultIndex = 0;

    /*
     * this field represents the binding object associated with the
     * FragmentMoreHistoryUnitBinding class.
     */
    public FragmentMoreHistoryUnitBinding binding;

    /*
     * this function is used to inflate the layout of this more history unit
     * fragment and bind it to the FragmentMoreHistoryUnitBinding object. It also
     * handles the removal of the view from its parent, if necessary, and returns
     * the root view of the binding object.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The binding is kept between calls, so the layout is inflated once per instance and later
        // calls reuse the same views.
        FragmentMoreHistoryUnitBinding existing = this.binding;
        bind:
        if (existing == null) {
            // attachToRoot is false because the returned root is attached by the caller. Attaching
            // it here too would give it two parents.
            View root = inflater.inflate(R.layout.fragment_more_history_unit, container, false);
            // missingId is set before each lookup, so the exception names the first view that was
            // not found.
            int missingId = R.id.app_bar;
            AppBarLayout appBarLayout = root.findViewById(R.id.app_bar);
            if (appBarLayout != null) {
                missingId = R.id.img_back;
                ImageView imageView = root.findViewById(R.id.img_back);
                if (imageView != null) {
                    missingId = R.id.rv_history;
                    RecyclerView recyclerView = root.findViewById(R.id.rv_history);
                    if (recyclerView != null) {
                        missingId = R.id.tool_bar;
                        Toolbar toolbar = root.findViewById(R.id.tool_bar);
                        if (toolbar != null) {
                            missingId = R.id.tv_title;
                            TextView textView = root.findViewById(R.id.tv_title);
                            if (textView != null) {
                                this.binding = FragmentMoreHistoryUnitBinding.bind(root);
                                break bind;
                            }
                        }
                    }
                }
            }
            throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
        } else {
            Intrinsics.checkNotNull(existing);
            // A reused root may still sit in its old parent. A view can have only one parent, so
            // it is detached first, or adding it again would throw IllegalStateException.
            ViewParent parent = existing.getRoot().getParent();
            ViewGroup parentGroup = null;
            if (parent instanceof ViewGroup) {
                parentGroup = (ViewGroup) parent;
            }
            if (parentGroup != null) {
                FragmentMoreHistoryUnitBinding reused = this.binding;
                Intrinsics.checkNotNull(reused);
                parentGroup.removeView(reused.getRoot());
            }
        }
        FragmentMoreHistoryUnitBinding bound = this.binding;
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
        // Setup runs once per instance. A recreated view keeps the reused binding with its adapter
        // and listeners already set.
        if (isInitialized()) {
            return;
        }
        setInitialized(true);
        setNavController(androidx.navigation.Navigation.findNavController(view));

        // Pushes the toolbar below the status bar. The cast expects the toolbar's parent to be an
        // AppBarLayout.
        if (getPreferenceHelper().getStatusBarHeight() > 0) {
            FragmentMoreHistoryUnitBinding binding = this.binding;
            if (binding != null) {
                Toolbar toolbar = binding.toolBar;
                if (toolbar != null) {
                    ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
                    if (layoutParams != null) {
                        ((AppBarLayout.LayoutParams) layoutParams).setMargins(0, getPreferenceHelper().getStatusBarHeight(), 0, 0);
                    }
                }
            }
        }
        if (isAdded()) {
            // Users with an account id above zero are keyed by user id; everyone else is keyed by
            // guest id.
            ArrayList<ObjectHistoryUnit> units = getHistoryHelper().getHistoryUnits(requireActivity(), getPreferenceHelper().getLoginStatus() > 0 ? String.valueOf(getPreferenceHelper().getUserId()) : getPreferenceHelper().getIdDevice());
            ArrayList<ObjectHistoryUnitUser> rows = new ArrayList<>();
            if (units.size() > 1) {
                kotlin.collections.CollectionsKt.sortWith(units, (a, b) -> Long.compare(b.getTime(), a.getTime()));
            }
            String shownDay = "";
            for (ObjectHistoryUnit unit : units) {
                // Entries without a positive time are dropped and get no row.
                if (unit.getTime() > 0L) {
                    long time = unit.getTime();

                    // Days are compared as formatted text in the default time zone. Two entries
                    // share a header only when they print the same date.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

                    Date date = new Date(time);
                    String day = simpleDateFormat.format(date);
                    Intrinsics.checkNotNullExpressionValue(day, "SimpleDateFormat(\"dd/MM/\u2026etDefault()).format(date)");
                    // shownDay starts empty, which no formatted date equals, so the first kept entry
                    // always opens a header. Only adjacent entries share a header, which is why
                    // the list is sorted first. Example: two units on one day and one on the next
                    // give five rows: header, unit, unit, header, unit.
                    if (Intrinsics.areEqual(shownDay, day)) {
                        rows.add(new ObjectHistoryUnitUser(unit.getTime(), unit));
                    } else {
                        // a new day starts with a header entry without a unit
                        rows.add(new ObjectHistoryUnitUser(unit.getTime(), null));
                        rows.add(new ObjectHistoryUnitUser(unit.getTime(), unit));
                        shownDay = day;
                    }
                }
            }
            // With no rows, the RecyclerView is left without an adapter.
            if (!rows.isEmpty()) {
                // Night mode is passed as 1, otherwise 0.
                HistoryUnitAdapter historyUnitAdapter = new HistoryUnitAdapter(requireContext(), rows, this.jsonDataListener, getPreferenceHelper().isNightMode() ? 1 : 0);
                FragmentMoreHistoryUnitBinding binding = this.binding;
                Intrinsics.checkNotNull(binding);
                RecyclerView recyclerView = binding.rvHistory;
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setHasFixedSize(false);
                recyclerView.setAdapter(historyUnitAdapter);
            }
        }
        FragmentMoreHistoryUnitBinding binding = this.binding;
        Intrinsics.checkNotNull(binding);
        binding.imgBack.setOnClickListener(v -> getNavController().popBackStack());
    }

    public final OnHistoryClickListener jsonDataListener = new OnHistoryClickListener() {

        /*
         * this function is used to handle the logic when history json data is
         * received.It is used to navigate to another fragment with the provided data.
         */
        @Override
        public void onHistoryClick(String json) {
            // Null or empty data is ignored.
            if (json == null || json.length() == 0) {
                return;
            }
            boolean atHistory = false;
            NavDestination destination = MoreHistoryUnitFragment.this.getNavController().getCurrentDestination();
            // The click navigates only when the current destination is R.id.moreHistoryUnitFragment;
            // otherwise it is dropped.
            if (destination != null && destination.getId() == R.id.moreHistoryUnitFragment) {
                atHistory = true;
            }
            if (!atHistory) {
                return;
            }
            // The receiving screen reads the entry under "JSON_DATA".
            Bundle bundle = BundleKt.bundleOf(TuplesKt.to("JSON_DATA", json));
            MoreHistoryUnitFragment.this.getNavController().navigate(R.id.action_moreHistoryUnitFragment_to_answerQuestionFragment, bundle);
        }
    };
}
