/*
 * Robolectric tests for the saved-words screen reached from the account tab. openSavedWords is the
 * shared path: it opens a unit's theory, bookmarks the first vocabulary rows, returns home and
 * taps the saved-words button. Each test then works on rows of recycler_more, covering the
 * speaker, the note dialog and the bookmark icon. Results are checked in three places: the visible
 * text, the WordDB rows and the saved-keys JSON in preferences. setUp stores the preferences
 * before the activity starts; tearDown stops the server and closes the databases.
 */
package com.belmevex.heykorea.view.fragment.user;

import static android.os.Looper.getMainLooper;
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
import androidx.appcompat.widget.SearchView;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import p5.PreferenceHelper;
import stubs.BackendServer;
import w4.AccountTab;

@RunWith(RobolectricTestRunner.class)
public class MoreVocabGrammarFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One PreferenceHelper per test instance serves both the setup writes and the later reads;
     * every saved-word key ends with its getLanguage() value.
     */
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Only one lesson status is stored, in the same form the notebook test uses.
        prefs.setStatusLessonJson("[{\"id\":\"0edeebc98104e389640b6ecba87204b1\",\"stt\":404}]");
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    @Test
    public void aWordSavedFromTheoryIsListedKeepsItsNoteAndUnbookmarkingRemovesIt() throws Exception {
        MainActivity activity = openSavedWords(1);
        // The key of the first bookmarked word is "201_key_theory_Word_" followed by the language,
        // so a change of language would give a different key.
        String key = "201_key_theory_Word_" + prefs.getLanguage();
        assertTrue(prefs.savedKeysJson().contains(key));
        RecyclerView saved = activity.findViewById(R.id.recycler_more);
        // startsWith is used because the row's note text follows; the word, its romanisation and
        // its meaning each take one line.
        assertTrue(AppHost.visibleText(saved).startsWith("안녕하세요\nannyeonghaseyo\nHello\n"));
        // The word plays the lesson's recording, which is on the device: nothing is spoken.
        saved.getChildAt(0).findViewById(R.id.speaker_icon).performClick();
        // A null last instance means no TextToSpeech object was created at any point in this test.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        saved.getChildAt(0).findViewById(R.id.btn_notes).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The note field has no id the test knows, so editText finds the first EditText in the
        // dialog's view tree.
        editText(dialog.getWindow().getDecorView()).setText("a greeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AppHost.visibleText(saved).contains("Hello\na greeting\n"));
        // The note is stored in the WordDB row under the same key, as the JSON field string_notes.
        assertTrue(WordDB.Companion.getItem(app, key).dataJson.contains("\"string_notes\":\"a greeting\""));

        saved.getChildAt(0).findViewById(R.id.bookmark_icon).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Unbookmarking empties the adapter and drops the key from the preferences, so both lists
        // stay in step.
        assertEquals(0, saved.getAdapter().getItemCount());
        assertFalse(prefs.savedKeysJson().contains(key));
    }

    /** Bookmarks the first words of the Greetings vocabulary in its theory and opens the saved words from the account tab. */
    private MainActivity openSavedWords(int count) throws Exception {
        // AppHost.openUnit is called with "2" and -1 as they stand, which leaves the activity on
        // the theory's vocabulary list.
        MainActivity activity = AccountTab.start();
        AppHost.openUnit(activity, "2", -1);
        // Polls for up to 20000 ms until the list is shown with at least count children; without
        // this, getChildAt(i) below could return null and throw.
        AppHost.idleUntil(() -> {
            RecyclerView words = activity.findViewById(R.id.rv_vocabulary);
            return words != null && words.isShown() && words.getChildCount() >= count;
        }, 20000);
        // With count 2 the taps bookmark rows 0 and 1, whose keys the later assertions give as 201
        // and 202.
        for (int i = 0; i < count; i++) {
            ((RecyclerView) activity.findViewById(R.id.rv_vocabulary)).getChildAt(i).findViewById(R.id.bookmark_icon).performClick();
        }
        // Pops back to home_fragment and keeps it (inclusive false), so the account tab can be
        // opened from there.
        Navigation.findNavController(activity, R.id.nav_host_fragment).popBackStack(R.id.home_fragment, false);
        AccountTab.tap(AccountTab.open(activity), R.id.btn_saved_words);
        return activity;
    }

    @Test
    public void aRowOfASearchPlaysNotesAndUnsavesItsOwnWord() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Records every DataSource given to a MediaPlayer and returns a default MediaInfo, so the
        // last entry is the most recent recording played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        MainActivity activity = openSavedWords(2);
        RecyclerView saved = activity.findViewById(R.id.recycler_more);
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("goodbye", false);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        // Exactly one row matches "goodbye"; it shows "Notes" in place of a note because none has
        // been written yet.
        assertEquals("안녕히 가세요\nannyeonghi gaseyo\nGoodbye\nNotes\n", AppHost.visibleText(saved));

        saved.getChildAt(0).findViewById(R.id.speaker_icon).performClick();
        // The recording is read from the app's files directory at
        // HeyK_2/audios/annyeonghi_gaseyo.mp3, not from the network.
        assertEquals(DataSource.toDataSource(new File(app.getFilesDir(), "HeyK_2/audios/annyeonghi_gaseyo.mp3").getPath()),
                played.get(played.size() - 1));

        saved.getChildAt(0).findViewById(R.id.btn_notes).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("see you");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AppHost.visibleText(saved).contains("Goodbye\nsee you\n"));
        assertTrue(WordDB.Companion.getItem(app, "202_key_theory_Word_" + prefs.getLanguage()).dataJson.contains("\"string_notes\":\"see you\""));
        // The first saved word's row lacks the note, which shows the dialog wrote to the filtered
        // row's own key rather than to row 0 of the full list.
        assertFalse(WordDB.Companion.getItem(app, "201_key_theory_Word_" + prefs.getLanguage()).dataJson.contains("see you"));

        saved.getChildAt(0).findViewById(R.id.bookmark_icon).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(prefs.savedKeysJson().contains("202_key_theory_Word_"));
        // Unbookmarking inside the search removes only 202; 201 stays saved even though its row
        // was hidden.
        assertTrue(prefs.savedKeysJson().contains("201_key_theory_Word_"));
        assertFalse(AppHost.visibleText(saved).contains("Goodbye"));
    }

    @Test
    public void aWordStillPlayingWhenTheUserLeavesEndsQuietly() throws Exception {
        // A MediaInfo of 2000 ms keeps the recording playing past the back press; idling 3 seconds
        // later carries playback past its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity activity = openSavedWords(1);
        ((RecyclerView) activity.findViewById(R.id.recycler_more)).getChildAt(0).findViewById(R.id.speaker_icon).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The recording ends after the screen has gone.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The test passes only if the completion runs without throwing after the screen is gone
        // and the back stack rests on home_fragment.
        assertEquals(R.id.home_fragment, Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    /**
     * Depth-first search that returns the first EditText under view, or null if none; the callers
     * use the result directly, so a null would throw there.
     */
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
