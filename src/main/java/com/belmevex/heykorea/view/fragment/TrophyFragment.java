/*
 * Shows the trophy screen as a RecyclerView of achievement groups, each a list of TrophyJSONObject
 * entries filled from the achievement object held by the preference helper, plus a "done/total"
 * progress string. onCreateView inflates the layout once and keeps the binding, so later calls
 * return the same root view after taking it out of its old parent. onViewCreated does its setup
 * only on the first call, guarded by the base class's initialized flag. That setup builds four
 * groups in a fixed order, counts completed trophies, and then either creates and attaches the
 * adapter or updates the existing one. The refresh listener handed to the adapter forwards to the
 * fragment callback's refresh().
 */
package com.belmevex.heykorea.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.user.AchievementJSONObject;
import com.belmevex.heykorea.model.user.AchievementKindObject;
import com.belmevex.heykorea.model.user.TrophyJSONObject;

import g4.TrophyAdapter;

import java.util.ArrayList;

import androidx.viewbinding.ViewBindings;

import com.belmevex.heykorea.databinding.FragmentTrophyBinding;
import base.BaseFragment;

public final class TrophyFragment extends BaseFragment {

    /**
     * Kept across view recreation rather than cleared, so the same inflated view tree is returned
     * each time onCreateView runs.
     */
    public FragmentTrophyBinding binding;
    /**
     * Starts as "0" and is overwritten only when setup reaches the counting step.
     */
    public String progress = "0";
    /**
     * Created on the first setup and reused afterwards, so its data fields are swapped instead of
     * a new adapter being built.
     */
    public TrophyAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only while no binding exists; every later call takes the else branch.
        if (binding == null) {
            View view = inflater.inflate(R.layout.fragment_trophy, container, false);
            // The list is the one child the screen needs, so its absence is checked before
            // binding.
            RecyclerView recyclerView = ViewBindings.findChildViewById(view, R.id.rv_trophy);
            if (recyclerView == null) {
                String resourceName = view.getResources().getResourceName(R.id.rv_trophy);
                // The message carries the full resource name of the missing id, which makes a
                // layout mismatch easy to find in the crash log.
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            binding = FragmentTrophyBinding.bind(view);
        } else {
            // The cached view is reused, so detach it from its old parent first
            ViewParent viewParent = binding.getRoot().getParent();
            // The parent is only used if it is a ViewGroup, because removeView is defined there;
            // otherwise nothing is detached.
            ViewGroup parent = viewParent instanceof ViewGroup
                    ? ((ViewGroup) viewParent) : null;

            // Without this removal, returning a view that still has a parent would fail when the
            // new container adds it.
            if (parent != null) {
                parent.removeView(binding.getRoot());
            }
        }
        // Both branches end here, so callers get the same root view on every call.
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Set up only once; later calls reuse the existing view
        if (!isInitialized()) {
            setInitialized(true);
            // Looked up from the created view, so it finds the navigation host that holds this
            // fragment.
            setNavController(Navigation.findNavController(view));
            // When getContext() returns null, no list is built and progress keeps its previous value. The
            // screen is still tracked.
            if (getContext() != null) {
                // A status bar height of 0 or less leaves the list's padding untouched.
                if (getPreferenceHelper().getStatusBarHeight() > 0) {
                    if (binding != null && binding.rvTrophy != null) {
                        // Top padding equals the stored status bar height so the first row sits
                        // below it. The bottom gets 24 dp converted to pixels for this context,
                        // and the left and right stay at 0.
                        binding.rvTrophy.setPadding(0, getPreferenceHelper().getStatusBarHeight(), 0, (int) globalHelper().dpToPx(24, requireContext()));
                    }
                }
                // May be null. Every entry below then falls back to a counter of 0, so the list
                // still shows with nothing complete.
                AchievementJSONObject achievement = getPreferenceHelper().getAchievementObject();

                ArrayList<AchievementKindObject> kinds = new ArrayList<>();
                // Reassigned to a fresh list for each group, so every AchievementKindObject keeps
                // its own list.
                ArrayList<TrophyJSONObject> trophies;

                //Đăng nhập liên tục
                trophies = new ArrayList<>();
                // Each entry gets a constant first and third argument, with the stored counter in
                // between. The counter is 0 when the achievement object or that getter is null,
                // and several entries share one counter.
                trophies.add(new TrophyJSONObject(10, achievement != null && achievement.getDangNhap() != null ? achievement.getDangNhap() : 0, 7));
                trophies.add(new TrophyJSONObject(11, achievement != null && achievement.getDangNhap() != null ? achievement.getDangNhap() : 0, 14));
                trophies.add(new TrophyJSONObject(12, achievement != null && achievement.getDangNhap() != null ? achievement.getDangNhap() : 0, 30));
                trophies.add(new TrophyJSONObject(13, achievement != null && achievement.getDangNhap() != null ? achievement.getDangNhap() : 0, 60));
                // These three entries take the size of getListDanhHieu() as their counter, not a
                // stored number.
                trophies.add(new TrophyJSONObject(31, achievement != null && achievement.getListDanhHieu() != null ? achievement.getListDanhHieu().size() : 0, 10));
                trophies.add(new TrophyJSONObject(32, achievement != null && achievement.getListDanhHieu() != null ? achievement.getListDanhHieu().size() : 0, 20));
                trophies.add(new TrophyJSONObject(33, achievement != null && achievement.getListDanhHieu() != null ? achievement.getListDanhHieu().size() : 0, 50));
                trophies.add(new TrophyJSONObject(37, achievement != null && achievement.getCudem() != null ? achievement.getCudem() : 0, 1));
                trophies.add(new TrophyJSONObject(44, achievement != null && achievement.getFanHamMo() != null ? achievement.getFanHamMo() : 0, 1));
                trophies.add(new TrophyJSONObject(38, achievement != null && achievement.getAnhNangCuaAnh() != null ? achievement.getAnhNangCuaAnh() : 0, 1));
                trophies.add(new TrophyJSONObject(45, achievement != null && achievement.getFanCuong() != null ? achievement.getFanCuong() : 0, 5));
                trophies.add(new TrophyJSONObject(46, achievement != null && achievement.getConNghien() != null ? achievement.getConNghien() : 0, 60000));
                trophies.add(new TrophyJSONObject(43, achievement != null && achievement.getCunTuGiac() != null ? achievement.getCunTuGiac() : 0, 1));
                // The group title comes from a string resource, so it follows the device language.
                kinds.add(new AchievementKindObject(getString(R.string.continuous_learning), trophies));

                //Nỗ lực học tập
                trophies = new ArrayList<>();
                trophies.add(new TrophyJSONObject(1, achievement != null && achievement.getHocPhan() != null ? achievement.getHocPhan() : 0, 1));
                trophies.add(new TrophyJSONObject(2, achievement != null && achievement.getHocPhan() != null ? achievement.getHocPhan() : 0, 10));
                trophies.add(new TrophyJSONObject(3, achievement != null && achievement.getHocPhan() != null ? achievement.getHocPhan() : 0, 20));
                trophies.add(new TrophyJSONObject(4, achievement != null && achievement.getHocPhan() != null ? achievement.getHocPhan() : 0, 50));
                trophies.add(new TrophyJSONObject(5, achievement != null && achievement.getHocPhan() != null ? achievement.getHocPhan() : 0, 100));
                trophies.add(new TrophyJSONObject(18, achievement != null && achievement.getVuotCap() != null ? achievement.getVuotCap() : 0, 1));
                trophies.add(new TrophyJSONObject(19, achievement != null && achievement.getVuotCap() != null ? achievement.getVuotCap() : 0, 3));
                trophies.add(new TrophyJSONObject(20, achievement != null && achievement.getLuyenNoi() != null ? achievement.getLuyenNoi() : 0, 1));
                trophies.add(new TrophyJSONObject(21, achievement != null && achievement.getLuyenNoi() != null ? achievement.getLuyenNoi() : 0, 3));
                trophies.add(new TrophyJSONObject(22, achievement != null && achievement.getLuyenNoi() != null ? achievement.getLuyenNoi() : 0, 7));
                trophies.add(new TrophyJSONObject(23, achievement != null && achievement.getLuyenNoi() != null ? achievement.getLuyenNoi() : 0, 14));
                trophies.add(new TrophyJSONObject(24, achievement != null && achievement.getLuyenNoi() != null ? achievement.getLuyenNoi() : 0, 21));
                trophies.add(new TrophyJSONObject(47, achievement != null && achievement.getLuyenViet() != null ? achievement.getLuyenViet() : 0, 1));
                trophies.add(new TrophyJSONObject(48, achievement != null && achievement.getLuyenViet() != null ? achievement.getLuyenViet() : 0, 3));
                trophies.add(new TrophyJSONObject(49, achievement != null && achievement.getLuyenViet() != null ? achievement.getLuyenViet() : 0, 7));
                trophies.add(new TrophyJSONObject(50, achievement != null && achievement.getLuyenViet() != null ? achievement.getLuyenViet() : 0, 14));
                trophies.add(new TrophyJSONObject(25, achievement != null && achievement.getOnTap() != null ? achievement.getOnTap() : 0, 1));
                trophies.add(new TrophyJSONObject(26, achievement != null && achievement.getOnTap() != null ? achievement.getOnTap() : 0, 7));
                trophies.add(new TrophyJSONObject(27, achievement != null && achievement.getOnTap() != null ? achievement.getOnTap() : 0, 14));
                trophies.add(new TrophyJSONObject(39, achievement != null && achievement.getXmen() != null ? achievement.getXmen() : 0, 5));
                // Added second, so the adapter receives the groups in the order they are added
                // here.
                kinds.add(new AchievementKindObject(getString(R.string.effort_learning), trophies));

                //Cần mẫn học tập
                trophies = new ArrayList<>();
                trophies.add(new TrophyJSONObject(6, achievement != null && achievement.getDungLienTiep() != null ? achievement.getDungLienTiep() : 0, 10));
                trophies.add(new TrophyJSONObject(7, achievement != null && achievement.getDungLienTiep() != null ? achievement.getDungLienTiep() : 0, 15));
                trophies.add(new TrophyJSONObject(8, achievement != null && achievement.getSaiLienTiep() != null ? achievement.getSaiLienTiep() : 0, 10));
                trophies.add(new TrophyJSONObject(9, achievement != null && achievement.getSaiLienTiep() != null ? achievement.getSaiLienTiep() : 0, 15));
                trophies.add(new TrophyJSONObject(14, achievement != null && achievement.getKhongSai() != null ? achievement.getKhongSai() : 0, 1));
                trophies.add(new TrophyJSONObject(15, achievement != null && achievement.getKhongSai() != null ? achievement.getKhongSai() : 0, 10));
                trophies.add(new TrophyJSONObject(16, achievement != null && achievement.getKhongSai() != null ? achievement.getKhongSai() : 0, 20));
                trophies.add(new TrophyJSONObject(17, achievement != null && achievement.getKhongSai() != null ? achievement.getKhongSai() : 0, 50));
                kinds.add(new AchievementKindObject(getString(R.string.focus_learning), trophies));

                //Năng khiếu đặc biệt
                trophies = new ArrayList<>();
                trophies.add(new TrophyJSONObject(28, achievement != null && achievement.getExpMax() != null ? achievement.getExpMax() : 0, 100));
                trophies.add(new TrophyJSONObject(29, achievement != null && achievement.getExpMax() != null ? achievement.getExpMax() : 0, 200));
                trophies.add(new TrophyJSONObject(30, achievement != null && achievement.getExpMax() != null ? achievement.getExpMax() : 0, 400));
                trophies.add(new TrophyJSONObject(34, achievement != null && achievement.getMaTocDo() != null ? achievement.getMaTocDo() : 0, 1));
                trophies.add(new TrophyJSONObject(35, achievement != null && achievement.getTheFlash() != null ? achievement.getTheFlash() : 0, 1));
                trophies.add(new TrophyJSONObject(36, achievement != null && achievement.getTiaChopDen() != null ? achievement.getTiaChopDen() : 0, 1));
                trophies.add(new TrophyJSONObject(40, achievement != null && achievement.getPremium() != null ? achievement.getPremium() : 0, 1));
                trophies.add(new TrophyJSONObject(41, achievement != null && achievement.getGioiThieu() != null ? achievement.getGioiThieu() : 0, 1));
                trophies.add(new TrophyJSONObject(42, achievement != null && achievement.getFiveStar() != null ? achievement.getFiveStar() : 0, 1));
                // The fourth and last group; with the lists as built, the groups hold 13, 20, 8
                // and 9 entries.
                kinds.add(new AchievementKindObject(getString(R.string.talent_learning), trophies));

                // Count trophies whose goal (at least 1) has been reached
                int total = 0;
                int complete = 0;
                // The count relies only on each trophy's getTotal() and getCurrent(), not on the
                // arguments used above.
                for (AchievementKindObject item : kinds) {
                    // A group with a null list adds nothing to either count.
                    if (item.getTrophyList() != null) {
                        for (TrophyJSONObject trophy : item.getTrophyList()) {
                            // Example: total 7 with current 9 counts as complete, while total 7
                            // with current 6 does not. A total of 0 or a null value never counts.
                            if (trophy.getTotal() != null && trophy.getCurrent() != null
                                    && (trophy.getTotal() >= 1 && trophy.getTotal() <= trophy.getCurrent())) {
                                complete++;
                            }
                        }
                        // Adds every entry, complete or not, so the denominator is the full size
                        // of each list.
                        total += item.getTrophyList().size();
                    }
                }
                // Example: if each group returns the list it was given, total is 50, and 12
                // completed entries give "12/50". "0" appears only when no list was counted.
                progress = total == 0 ? "0" : complete + "/" + total;

                // A fragment that already holds an adapter keeps it. Only its data fields are
                // replaced, and notifyDataSetChanged() is called after all three are set.
                if (adapter == null) {
                    // The adapter gets the context, the groups, the progress text and the refresh
                    // listener at construction.
                    adapter = new TrophyAdapter(requireContext(), kinds, progress, listener);
                    // If the binding or list view is missing, the adapter is still created but
                    // never attached.
                    if (binding != null && binding.rvTrophy != null) {
                        RecyclerView recyclerView = binding.rvTrophy;
                        // Tells the RecyclerView that content changes do not change its own size,
                        // so it can skip re-measuring itself.
                        recyclerView.setHasFixedSize(true);
                        // vertical, not reversed
                        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false));
                        recyclerView.setAdapter(adapter);
                    }
                } else {
                    // These three assignments must all come before notifyDataSetChanged so
                    // rebinding reads the new groups, progress and listener together.
                    adapter.achievementKinds = kinds;
                    adapter.progress = progress;
                    adapter.listener = listener;
                    // Rebinds every row, since the whole group list was replaced.
                    adapter.notifyDataSetChanged();
                }
            }
            // Called once per fragment instance, on the first onViewCreated, whether or not the
            // list was built.
            logScreenView("TrophyVC");
        }
    }

    /**
     * Built at construction, so it already exists when setup passes it to the adapter. Each call
     * asks the fragment callback to refresh.
     */
    public final OnRefreshListener listener = () -> getFragmentCallback().refresh();

    /**
     * Single-method callback, which lets the field above be written as a lambda.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }
}
