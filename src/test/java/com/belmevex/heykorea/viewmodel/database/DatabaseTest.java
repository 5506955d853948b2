package com.belmevex.heykorea.viewmodel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.viewmodel.database.DataDB.DataDB;
import com.belmevex.heykorea.viewmodel.database.question.QuestionDB;
import com.belmevex.heykorea.viewmodel.database.theoryDB.ResultDB;
import com.belmevex.heykorea.viewmodel.database.wordDB.WordDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import datadb.DataDBItem;
import lessondb.LessonDBItem;
import questiondb.QuestionDBItem;
import theory.TheoryDBItem;
import word.WordDBItem;

/**
 * Saves a row through each database's Companion and reads it back. Every test starts from a fresh
 * database file, so the singletons are closed and cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabases() {
        AppHost.closeDatabases();
    }

    @Test
    public void lessonIsSavedAndThenUpdated() {
        LessonDB.Companion.saveLesson(context, new LessonDBItem("HeyK_12", "{\"id\":\"12\"}"));
        assertTrue(LessonDB.Companion.hasLessonData(context, "HeyK_12"));
        assertEquals("{\"id\":\"12\"}", LessonDB.Companion.getLesson(context, "HeyK_12").dataJson);

        LessonDB.Companion.saveLesson(context, new LessonDBItem("HeyK_12", "{\"id\":\"12\",\"v\":2}"));
        assertEquals("{\"id\":\"12\",\"v\":2}", LessonDB.Companion.getLesson(context, "HeyK_12").dataJson);
        assertEquals(null, LessonDB.Companion.getLesson(context, "HeyK_13"));
    }

    @Test
    public void questionIsSavedAndRead() {
        QuestionDB.Companion.saveQuestion(context, new QuestionDBItem("data_json_object_practice_3_0", "[1,2]"));
        QuestionDBItem item = QuestionDB.Companion.getQuestion(context, "data_json_object_practice_3_0");
        assertNotNull(item);
        assertEquals("[1,2]", item.dataJson);
    }

    @Test
    public void wordIsSavedAndRead() {
        WordDB.Companion.saveItem(context, new WordDBItem("7_key_theory_Word_en", "{\"w\":\"사랑\"}", "7"));
        WordDBItem item = WordDB.Companion.getItem(context, "7_key_theory_Word_en");
        assertNotNull(item);
        assertEquals("{\"w\":\"사랑\"}", item.dataJson);
        assertEquals("7", item.id);
    }

    @Test
    public void theoryIsSavedAndRead() {
        ResultDB.Companion.saveItem(context, new TheoryDBItem("12word", "{\"words\":[]}"));
        assertTrue(ResultDB.Companion.hasData(context, "12word"));
        assertEquals("{\"words\":[]}", ResultDB.Companion.getItem(context, "12word").dataJson);
    }

    @Test
    public void dataIsSavedAndRead() {
        DataDB.Companion.saveData(context, new DataDBItem("data_jsonplan", "[{\"day\":1}]"), "vn");
        // DataDB's Companion has no reader, so the row is read through its DAO.
        DataDBItem item = DataDB.Companion.getInstance(context).dataDao().findData("data_jsonplan");
        assertNotNull(item);
        assertEquals("[{\"day\":1}]", item.dataJson);
    }
}
