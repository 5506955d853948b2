/*
 * Exercises the flash cards of lesson 2: a right swipe counts a word remembered and fills the
 * progress bar, a left swipe counts it for review and puts it back at the end of the stack, and
 * refresh starts over. It also checks that the speaker plays a stored recording and falls back to
 * text-to-speech once that file is deleted, and that a lesson with no words gives an empty stack.
 * setUp reaches the flash cards through openUnit with -1 and the theory's flash-card button, then
 * waits until the card stack has children.
 */
package com.belmevex.heykorea.view.fragment.theory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.yuyakaido.android.cardstackview.CardStackView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TheoryFlashCardFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private MainActivity activity;

    /** Opens the flash cards of lesson 2 "Greetings" from its theory. */
    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        PreferenceHelper prefs = new PreferenceHelper(app, null);
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        // Hangeul is done, so the course map is open up to Greetings.
        prefs.setStatusLessonJson("[{\"id\":\"0edeebc98104e389640b6ecba87204b1\",\"stt\":404}]");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.openUnit(activity, "2", -1);
        AppHost.idleUntil(() -> activity.findViewById(R.id.btn_flash_card) != null
                && activity.findViewById(R.id.btn_flash_card).isShown(), 20000);
        activity.findViewById(R.id.btn_flash_card).performClick();
        AppHost.idleUntil(() -> cards() != null && cards().getChildCount() > 0, 10000);
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    private CardStackView cards() {
        return activity.findViewById(R.id.card_stack_view);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags the top card a part of the stack's width to one side and lets it go. */
    private void drag(float part) {
        CardStackView cards = cards();
        // The drag starts mid-width, a third of the way down the stack.
        float x = cards.getWidth() / 2f;
        float y = cards.getHeight() / 3f;
        // end is part of the width past the start: with part 2/3 and a width of 900, 450 + 600 =
        // 1050.
        float end = x + part * cards.getWidth();
        long down = SystemClock.uptimeMillis();
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves 10 ms apart, each an equal fifth of the way, then the release at 60 ms.
        for (int step = 1; step <= 5; step++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x + (end - x) * step / 5, y, 0));
        }
        cards.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, end, y, 0));
        // 400 ms of looper time lets the card finish moving and the counters update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private void swipe(boolean right) {
        // Two thirds of the width passes the swipe threshold either way; the 0.25 drag does not.
        drag(right ? 2f / 3f : -2f / 3f);
    }

    /** The word on the top card, the one drawn last. */
    private String topWord() {
        CardStackView cards = cards();
        // The top card is drawn last, so it is the last child.
        return ((TextView) cards.getChildAt(cards.getChildCount() - 1).findViewById(R.id.tv_word)).getText().toString();
    }

    @Test
    public void swipesCountRememberedAndToReviewUntilEveryWordIsRemembered() {
        // A drag short of the threshold puts the card back and counts nothing.
        drag(0.25f);
        assertEquals("0", text(R.id.tv_remember));
        assertEquals("안녕하세요", topWord());
        // A translation of 0 means the card went back to its place.
        assertEquals(0f, cards().getChildAt(cards().getChildCount() - 1).getTranslationX(), 0.01f);

        swipe(true);
        assertEquals("1", text(R.id.tv_remember));
        // Each remembered word adds 10: one gives 10 here, and ten give 100 below.
        assertEquals(10, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertEquals("안녕히 가세요", topWord());
        swipe(false);
        assertEquals("1", text(R.id.tv_review));
        // The card to review goes back at the end of the stack.
        assertEquals(11, cards().getAdapter().getItemCount());

        // Nine more right swipes use up the rest, including the re-added card: 1 + 9 = 10
        // remembered, review still 1.
        for (int i = 0; i < 9; i++) swipe(true);
        assertEquals("10", text(R.id.tv_remember));
        assertEquals("1", text(R.id.tv_review));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        assertFalse(cards().isShown());
        assertTrue(activity.findViewById(R.id.tv_great_job).isShown());

        // Refresh clears both counters and deals the first word again.
        activity.findViewById(R.id.btn_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0", text(R.id.tv_remember));
        assertEquals("0", text(R.id.tv_review));
        assertTrue(cards().isShown());
        assertEquals("안녕하세요", topWord());
    }

    @Test
    public void aWordPlaysItsRecordingAndIsSpokenWhenTheLessonLacksIt() {
        View speaker = cards().getChildAt(cards().getChildCount() - 1).findViewById(R.id.btn_speaker);
        speaker.performClick();
        // No TextToSpeech was created, so the stored recording played instead.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // assertTrue shows the recording existed before it was deleted.
        assertTrue(new File(app.getFilesDir(), "HeyK_2/audios/annyeonghaseyo.mp3").delete());
        speaker.performClick();
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not initialise by itself, so onInit is called with SUCCESS to let the
        // queued word be spoken.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("안녕하세요", speech.getLastSpokenText());
    }

    @Test
    public void aLessonWithNoStoredWordsAndNoWordListShowsNoCards() {
        // Lesson 3's words were never fetched, and no word list comes with its id.
        Bundle args = new Bundle();
        // The flash-card destination reads the lesson id from the "ID" argument.
        args.putString("ID", "3");
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.theoryFlashCardFragment, args);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(cards().isShown());
        // The stack is shown but empty, counters stay 0, and no great-job view appears.
        assertEquals(0, cards().getAdapter().getItemCount());
        assertEquals("0", text(R.id.tv_remember));
        assertFalse(activity.findViewById(R.id.tv_great_job).isShown());
    }
}
