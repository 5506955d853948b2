/*
 * Carries everything shown for one answer: whether it was right, its text, meaning, audio and play
 * flag.
 */
package k5;

/** A page of the answer review hands up the answer it shows, so its host can show the result. */
public interface AnswerCallback {
    void onAnswer(boolean isCorrect, String hangeul, String romaja, String mean, String audio, boolean isPlayAudio);
}
