/*
 * All state is static, so every instance shares one TextToSpeech engine, its readiness, a single
 * waiting word and the map from utterance ids to callbacks. speak() builds the engine when there
 * is none or the application context has changed, gives each request a new id, and then either
 * speaks at once or leaves the word for the init callback. finished() removes a request's callback
 * and runs it; progress events reach it on the main thread.
 */
package helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import k5.OnAdClosedCallback;

/**
 * Speaks a Korean word with the device's text-to-speech, for words whose lesson holds no recording.
 * One engine serves the app; a word asked for before the engine is ready is spoken once it is, and
 * a later word takes the place of one still waiting. The callback runs when the word has been
 * spoken, or could not be.
 */
public class WordAudioHelper {
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Keyed by utterance id; an entry is removed when its word finishes or fails, or when a
     * waiting word is replaced.
     */
    private static final Map<String, OnAdClosedCallback> callbacks = new HashMap<>();
    private static TextToSpeech engine;
    private static Context engineContext;
    private static boolean ready;
    private static String waitingWord;
    private static String waitingId;
    private static int utterances;

    public void speak(Activity activity, String word, OnAdClosedCallback callback) {
        if (word == null || word.isEmpty()) {
            if (callback != null) callback.onAdClosed();
            return;
        }
        Context context = activity.getApplicationContext();
        if (engine == null || engineContext != context) start(context);
        // Ids run "word_1", "word_2" and on from a counter that is never reset, so a new engine
        // does not reuse an id whose callback may still be stored.
        String id = "word_" + (++utterances);
        if (callback != null) callbacks.put(id, callback);
        if (ready) {
            // QUEUE_FLUSH cuts off any word still being spoken.
            engine.speak(word, TextToSpeech.QUEUE_FLUSH, null, id);
        } else {
            // The word being replaced is never spoken, so its callback runs now.
            if (waitingId != null) finished(waitingId);
            waitingWord = word;
            waitingId = id;
        }
    }

    private static void start(Context context) {
        engineContext = context;
        ready = false;
        waitingWord = null;
        waitingId = null;
        engine = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                ready = true;
                // The language is set on success, before the waiting word is spoken.
                engine.setLanguage(Locale.KOREAN);
                if (waitingId != null) engine.speak(waitingWord, TextToSpeech.QUEUE_FLUSH, null, waitingId);
            } else if (waitingId != null) {
                finished(waitingId);
            }
            waitingWord = null;
            waitingId = null;
        });
        engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // The engine reports progress on its own thread; posting to main keeps the map and
                // the callbacks on the main thread.
                main.post(() -> finished(utteranceId));
            }

            @Override
            public void onError(String utteranceId) {
                main.post(() -> finished(utteranceId));
            }
        });
    }

    private static void finished(String utteranceId) {
        OnAdClosedCallback callback = callbacks.remove(utteranceId);
        if (callback != null) callback.onAdClosed();
    }
}
