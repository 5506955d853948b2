/*
 * Five callbacks, of which only onTestComplete carries results: the question count, the correct
 * count, the pass flag, the key ids, and the continuous correct and wrong counts.
 */
package n5;

import java.util.List;

/**
 * What the test-out views tell their screen: leave (asking first during the test), the content is
 * ready and the test is to be shown, the settings are asked for, the test is failed or finished.
 */
public interface TestOutListener {
    void onProcessLost();

    void onLessonShown();

    void onStartTest();

    void onTestFailed();

    void onTestComplete(int totalQuestion, int scoreCorrect, boolean isPass, List<String> keyIds,
                        int correctContinuously, int wrongContinuously);
}
