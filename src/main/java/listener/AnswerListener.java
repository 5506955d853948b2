/*
 * The request is passed as a string, leaving parsing to the receiver.
 */
package listener;

/**
 * Asks to review the answers of a finished unit; request is the JSON of its ObjectHistoryUnit.
 */
public interface AnswerListener {
    void onOpenAnswer(String request);
}
