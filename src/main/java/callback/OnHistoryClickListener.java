/*
 * A single-method callback. The receiver parses the JSON string itself.
 */
package callback;

/** A finished unit of the learning history was tapped: its ObjectHistoryUnit as JSON. */
public interface OnHistoryClickListener {
    void onHistoryClick(String json);
}
