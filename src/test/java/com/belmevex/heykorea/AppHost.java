package com.belmevex.heykorea;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belmevex.heykorea.viewmodel.database.DataDB.DataDB;
import com.belmevex.heykorea.viewmodel.database.LessonDB;
import com.belmevex.heykorea.viewmodel.database.question.QuestionDB;
import com.belmevex.heykorea.viewmodel.database.theoryDB.ResultDB;
import com.belmevex.heykorea.viewmodel.database.wordDB.WordDB;

import java.io.IOException;
import java.util.function.BooleanSupplier;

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
        System.setProperty("heykorea.server", server.url());
        return server;
    }

    /** Runs the main looper, without moving its clock, until the condition holds. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for the app");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Each database is a process-wide singleton; a new test gets new files, so they are let go. */
    public static void closeDatabases() {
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

    /** The text of every shown TextView below a view, one a line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }
}
