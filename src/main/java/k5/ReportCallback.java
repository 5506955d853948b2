/*
 * A single-method interface: the receiver gets only the message text, nothing about the sender.
 */
package k5;

/** Delivers the text of an error report the user typed. */
public interface ReportCallback {
    void onSubmit(String message);
}
