/*
 * Helpers that let tests drive the Robolectric app. startServer has to run before MainActivity is
 * built, so that the app picks up the stub's URL. The navigation helpers build on each other:
 * openUnit calls openLesson, which calls openHome. The view helpers walk the window tree
 * recursively and count only views that are shown. idleUntil runs queued looper work against a
 * wall-clock deadline, while openHome and settle move the looper clock forward for timed
 * animations.
 */
package com.belmevex.heykorea;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.fragment.home.HomeFragment;
import com.belmevex.heykorea.view.custom_view.practice.PracticeLessonItemView;
import com.belmevex.heykorea.viewmodel.database.DataDB.DataDB;
import com.belmevex.heykorea.viewmodel.database.LessonDB;
import com.belmevex.heykorea.viewmodel.database.question.QuestionDB;
import com.belmevex.heykorea.viewmodel.database.theoryDB.ResultDB;
import com.belmevex.heykorea.viewmodel.database.wordDB.WordDB;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import lessondb.LessonDBItem;
import stubs.BackendServer;

/**
 * What the tests and the start share: the backend stub the app is pointed at, the main looper run
 * until the app has done its work, and the app's database singletons closed between runs.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the backend stub and points the app's server setting at it. */
    public static BackendServer startServer() throws IOException {
        BackendServer server = BackendServer.start();
        // Because the property is set here, this call has to come before the activity is built.
        System.setProperty("heykorea.server", server.url());
        return server;
    }

    /** Runs the main looper, without moving its clock, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline uses the wall clock because idle() runs due work without moving the
        // looper's clock, so looper time would never reach a timeout.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The condition is checked before the timeout. A condition that already holds returns
            // at once, even with a zero timeout.
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives work running off the main thread time to make progress
                // between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the method returns without failing, so the
                // caller carries on whether or not the condition holds.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the splash play to its end and waits for home with its tab pages built. */
    public static HomeFragment openHome(MainActivity activity) throws InterruptedException {
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        long end = System.currentTimeMillis() + 20000;
        while (nav.getCurrentDestination().getId() != R.id.home_fragment) {
            if (System.currentTimeMillis() > end) fail("home did not open");
            // Each step moves the looper clock 70 ms, the same frame step the splash loops in
            // StartApp and SplashFragmentTest use. The real sleep gives background work time to
            // finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
            Thread.sleep(10);
        }
        // Home's first layout builds the tab pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Home sits two levels down. The activity's primary navigation fragment is the nav host,
        // and that host's primary child is the destination on screen. The loop above guarantees
        // that child is home, so the cast holds.
        return (HomeFragment) activity.getSupportFragmentManager().getPrimaryNavigationFragment()
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Taps a lesson's tile on the home course map. */
    public static void openLesson(MainActivity activity, String id) throws Exception {
        openHome(activity);
        for (PracticeLessonItemView tile : tiles(activity.getWindow().getDecorView())) {
            // Every tile whose lesson id matches is clicked. An id with no tile clicks nothing and
            // ends in the destination check below.
            if (tile.getLessonObject().getId().equals(id)) tile.findViewById(R.id.view_background).performClick();
        }
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        if (nav.getCurrentDestination().getId() != R.id.unit_fragment) fail("lesson " + id + " did not open");
    }

    /** Opens unit [pos] of a lesson from its home tile and its unit list; -1 opens the row above the units. */
    public static void openUnit(MainActivity activity, String lessonId, int pos) throws Exception {
        openLesson(activity, lessonId);
        idleUntil(() -> {
            RecyclerView units = activity.findViewById(R.id.rv_unit);
            // Adapter positions are shifted by one because position 0 is the row above the units.
            // For example, pos 0 targets position 1 and needs at least two items, while pos -1
            // targets position 0.
            return units != null && units.isShown() && units.getChildCount() > 0 && units.getAdapter().getItemCount() > pos + 1;
        }, 20000);
        RecyclerView units = activity.findViewById(R.id.rv_unit);
        // The scroll and the settle come first so the target row is laid out.
        // findViewHolderForAdapterPosition gives null for a position that is not bound.
        units.scrollToPosition(pos + 1);
        settle();
        units.findViewHolderForAdapterPosition(pos + 1).itemView.findViewById(R.id.view_unit).performClick();
        settle();
    }

    /** The lesson tiles of the home course map under a view, in order. */
    public static List<PracticeLessonItemView> tiles(View view) {
        List<PracticeLessonItemView> tiles = new ArrayList<>();
        // Tiles are collected depth-first in child order. A tile's own children are not searched.
        if (view instanceof PracticeLessonItemView) tiles.add((PracticeLessonItemView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tiles.addAll(tiles(((ViewGroup) view).getChildAt(i)));
        }
        return tiles;
    }

    /** Each database is a process-wide singleton; a new test gets new files, so they are let go. */
    public static void closeDatabases() {
        // Each open instance is closed before its field is cleared, so no file handle stays open
        // once the field is null.
        if (LessonDB.instance != null) LessonDB.instance.close();
        if (QuestionDB.instance != null) QuestionDB.instance.close();
        if (WordDB.instance != null) WordDB.instance.close();
        if (ResultDB.instance != null) ResultDB.instance.close();
        if (DataDB.instance != null) DataDB.instance.close();
        LessonDB.instance = null;
        QuestionDB.instance = null;
        WordDB.instance = null;
        ResultDB.instance = null;
        DataDB.instance = null;
    }

    /** Rewrites what the app stored under a LessonDB key, as if the server had sent it so. */
    public static void editStored(String key, Consumer<JsonObject> edit) {
        // The stored dataJson is parsed, handed to the consumer to edit in place, and then saved
        // whole under the same key. The edit replaces the stored text rather than merging into it.
        JsonObject json = JsonParser.parseString(LessonDB.Companion.getLesson(RuntimeEnvironment.getApplication(), key).dataJson).getAsJsonObject();
        edit.accept(json);
        LessonDB.Companion.saveLesson(RuntimeEnvironment.getApplication(), new LessonDBItem(key, json.toString()));
    }

    /** Runs the main looper for a moment: what a tap started settles. */
    public static void settle() {
        // Fifty milliseconds of looper time are run, enough for the work a tap posts to the
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Taps the shown text as a user would: the text itself or the nearest view around it that takes taps. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) fail("no \"" + text + "\" on screen:\n" + visibleText(root));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** The shown TextView with exactly this text, null for none. */
    public static View find(View view, String text) {
        // isShown also checks every ancestor, so a hidden container hides its whole subtree. The
        // first match in depth-first order wins.
        if (!view.isShown()) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of every shown TextView below a view, one a line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        // Empty TextViews are skipped, so the joined text has no blank lines. Tests compare exact
        // runs of lines against it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
