package com.belmevex.heykorea.view.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.viewmodel.database.wordDB.WordDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;

import p5.PreferenceHelper;
import stubs.BackendServer;
import w4.AccountTab;

@RunWith(RobolectricTestRunner.class)
public class MoreVocabGrammarFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        prefs.setStatusLessonJson("[{\"id\":\"0edeebc98104e389640b6ecba87204b1\",\"stt\":404}]");
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    @Test
    public void aWordSavedFromTheoryIsListedKeepsItsNoteAndUnbookmarkingRemovesIt() throws Exception {
        MainActivity activity = AccountTab.start();
        AppHost.openLesson(activity, "2");
        AppHost.idleUntil(() -> {
            RecyclerView units = activity.findViewById(R.id.rv_unit);
            return units != null && units.isShown() && units.getChildCount() > 0;
        }, 20000);
        ((RecyclerView) activity.findViewById(R.id.rv_unit)).getChildAt(0).findViewById(R.id.view_unit).performClick();
        AppHost.idleUntil(() -> {
            RecyclerView words = activity.findViewById(R.id.rv_vocabulary);
            return words != null && words.isShown() && words.getChildCount() > 0;
        }, 20000);
        ((RecyclerView) activity.findViewById(R.id.rv_vocabulary)).getChildAt(0).findViewById(R.id.bookmark_icon).performClick();
        String key = "201_key_theory_Word_" + prefs.getLanguage();
        assertTrue(prefs.savedKeysJson().contains(key));

        Navigation.findNavController(activity, R.id.nav_host_fragment).popBackStack(R.id.home_fragment, false);
        AccountTab.tap(AccountTab.open(activity), R.id.btn_saved_words);
        RecyclerView saved = activity.findViewById(R.id.recycler_more);
        assertTrue(AppHost.visibleText(saved).startsWith("안녕하세요\nannyeonghaseyo\nHello\n"));
        // The word plays the lesson's recording, which is on the device: nothing is spoken.
        saved.getChildAt(0).findViewById(R.id.speaker_icon).performClick();
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        saved.getChildAt(0).findViewById(R.id.btn_notes).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("a greeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AppHost.visibleText(saved).contains("Hello\na greeting\n"));
        assertTrue(WordDB.Companion.getItem(app, key).dataJson.contains("\"string_notes\":\"a greeting\""));

        saved.getChildAt(0).findViewById(R.id.bookmark_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, saved.getAdapter().getItemCount());
        assertFalse(prefs.savedKeysJson().contains(key));
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
