/*
 * Robolectric tests of a lesson's unit list. Each test boots MainActivity against a local stub
 * backend and waits for the splash to cache lesson data and icons. It then opens lesson 2 and
 * checks what the unit RecyclerView shows and what the download left on disk, in preferences and
 * in the databases. startApp must come first in every test: it starts the server that tearDown
 * stops, and it writes preferences before the activity is built because the activity reads them
 * during setup.
 */
package com.belmevex.heykorea.view.fragment.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.unit.LessonJSONObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.viewmodel.database.LessonDB;
import com.belmevex.heykorea.viewmodel.database.theoryDB.ResultDB;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UnitFragmentTest {
    /**
     * Robolectric's runtime gives the same Application the activity runs in, so its files dir is
     * the one the assertions inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until startApp runs; a test may stop it and assign a new one, so tearDown always stops
     * whichever server is current.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        // The null check covers a test that failed before startApp assigned a server, so tearDown
        // does not throw on top of the real failure.
        if (server != null) server.stop();
        AppHost.closeDatabases();
    }

    /** Starts the app for a returning user and waits until the splash has cached the lessons and icons. */
    private MainActivity startApp() throws Exception {
        server = AppHost.startServer();
        // A PreferenceHelper made over the same application reads and writes the store the app
        // uses; show_on_boarding false makes the app skip onboarding.
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Hangeul is done (4 of 4 units), so the course map is open up to Greetings.
        prefs.setStatusLessonJson("[{\"id\":\"0edeebc98104e389640b6ecba87204b1\",\"stt\":404}]");
        // setup() drives the activity through create, start and resume, so its views and
        // navigation exist before the wait below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for both the first cached unit list and an icon file, failing after 20000 ms, so a
        // test opens a lesson only once the splash's caching is done.
        AppHost.idleUntil(() -> LessonDB.Companion.hasLessonData(app, "unit_list_0")
                && new File(app.getFilesDir(), "icon/icon_numbers_hidden.png").exists(), 20000);
        return activity;
    }

    /**
     * True only when the list exists, is on screen and has laid out at least one row; the download
     * and listing finish asynchronously, so tests poll this after opening a lesson.
     */
    private static boolean unitsListed(MainActivity activity) {
        RecyclerView units = activity.findViewById(R.id.rv_unit);
        return units != null && units.isShown() && units.getChildCount() > 0;
    }

    @Test
    public void openingALessonDownloadsItsPackageAndListsItsUnits() throws Exception {
        MainActivity activity = startApp();
        // Lesson id 2 maps to the HeyK_2 folder and database key and to the 2.zip download checked
        // below.
        AppHost.openLesson(activity, "2");
        AppHost.idleUntil(() -> unitsListed(activity), 20000);

        RecyclerView units = activity.findViewById(R.id.rv_unit);
        // Six adapter items against the five units counted below: a Theory row sits at position 0,
        // so unit n is at adapter position n.
        assertEquals(6, units.getAdapter().getItemCount());
        assertEquals("Theory\n", AppHost.visibleText(units.getChildAt(0)));
        // Each row's visible text is its title line followed by its state label; the first unit
        // can be started while the next is locked.
        assertEquals("Hello and thanks\nStart\n", AppHost.visibleText(units.getChildAt(1)));
        assertEquals("Listen and look\nLocked\n", AppHost.visibleText(units.getChildAt(2)));
        assertTrue(new File(app.getFilesDir(), "HeyK_2/audios/annyeonghaseyo.mp3").exists());
        assertTrue(new File(app.getFilesDir(), "HeyK_2/images/annyeonghaseyo.png").exists());
        // The package is unpacked into HeyK_2 with audios and images subfolders, and the
        // downloaded zip must be removed afterwards.
        assertFalse(new File(app.getFilesDir(), "2.zip").exists());
        // Parsing the stored JSON with Gson counts the units independently of what the adapter
        // shows.
        LessonJSONObject.Lessons lesson = new Gson().fromJson(
                LessonDB.Companion.getLesson(app, "HeyK_2").dataJson, LessonJSONObject.Lessons.class);
        assertEquals(5, lesson.getUnits().size());
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        // Each downloaded lesson id is wrapped in parentheses, so one lesson gives "(2)".
        assertEquals("(2)", prefs.getDownloadedLessonsList());
        assertEquals(1, prefs.getLessonVersion("2"));
        // The theory results may be written after the list appears, so the test waits for the
        // grammar entry before reading the word entry.
        AppHost.idleUntil(() -> ResultDB.Companion.hasData(app, "2grammar"), 20000);
        assertTrue(ResultDB.Companion.getItem(app, "2word").dataJson.contains("annyeonghaseyo"));
    }

    @Test
    public void aRefusedDownloadIsShownAndRetried() throws Exception {
        MainActivity activity = startApp();
        // Stopping the server before opening the lesson makes the package request fail, which must
        // show the retry button and the failure status text.
        server.stop();
        AppHost.openLesson(activity, "2");
        AppHost.idleUntil(() -> activity.findViewById(R.id.btn_retry) != null
                && activity.findViewById(R.id.btn_retry).isShown(), 20000);
        View retry = activity.findViewById(R.id.btn_retry);
        assertEquals(app.getString(R.string.lesson_download_failed),
                ((TextView) activity.findViewById(R.id.tv_status)).getText().toString());

        // A new server is started before the retry click so the second attempt can succeed;
        // assigning the field lets tearDown stop it.
        server = AppHost.startServer();
        retry.performClick();
        AppHost.idleUntil(() -> unitsListed(activity), 20000);
        assertTrue(new File(app.getFilesDir(), "HeyK_2/audios/annyeonghaseyo.mp3").exists());
    }

    @Test
    public void aUnitWithoutATitleIsListedWithAnEmptyTitle() throws Exception {
        MainActivity activity = startApp();
        AppHost.openLesson(activity, "2");
        AppHost.idleUntil(() -> unitsListed(activity), 20000);
        // The stored lesson's second unit comes without a title.
        AppHost.editStored("HeyK_2", lesson -> lesson.getAsJsonArray("units").get(1).getAsJsonObject().remove("unit"));
        // Going back and reopening makes the fragment read the edited stored lesson again instead
        // of keeping its drawn rows.
        activity.getOnBackPressedDispatcher().onBackPressed();
        AppHost.openLesson(activity, "2");
        AppHost.idleUntil(() -> unitsListed(activity), 20000);

        RecyclerView units = activity.findViewById(R.id.rv_unit);
        assertEquals(6, units.getAdapter().getItemCount());
        assertEquals("Hello and thanks\nStart\n", AppHost.visibleText(units.getChildAt(1)));
        // The untitled unit still gets its row and keeps its Locked state; only the title part of
        // its visible text is gone.
        assertEquals("Locked\n", AppHost.visibleText(units.getChildAt(2)));
    }
}
