/*
 * Runs without the backend server: only the Robolectric application context and LessonDB's
 * Companion methods are used.
 */
package com.belmevex.heykorea.viewmodel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmevex.heykorea.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lessondb.LessonDBItem;

/**
 * Saves a lesson through LessonDB's Companion and reads it back: a second save of its key replaces the
 * row. The test starts from a fresh database file, so the singletons are closed and cleared after it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test, so the database file written here cannot leak into later tests in the
     * same run.
     */
    @After
    public void closeDatabases() {
        AppHost.closeDatabases();
    }

    @Test
    public void lessonIsSavedAndThenUpdated() {
        LessonDB.Companion.saveLesson(context, new LessonDBItem("HeyK_12", "{\"id\":\"12\"}"));
        assertTrue(LessonDB.Companion.hasLessonData(context, "HeyK_12"));
        assertEquals("{\"id\":\"12\"}", LessonDB.Companion.getLesson(context, "HeyK_12").dataJson);

        // The same key is saved again with new JSON; reading it back checks that the row was
        // replaced.
        LessonDB.Companion.saveLesson(context, new LessonDBItem("HeyK_12", "{\"id\":\"12\",\"v\":2}"));
        assertEquals("{\"id\":\"12\",\"v\":2}", LessonDB.Companion.getLesson(context, "HeyK_12").dataJson);
        // An unknown key gives null, not an exception.
        assertEquals(null, LessonDB.Companion.getLesson(context, "HeyK_13"));
    }
}
