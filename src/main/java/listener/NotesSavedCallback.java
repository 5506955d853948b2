/*
 * A single method, so callers may pass a lambda; notes is whatever was typed.
 */
package listener;

/** The notes dialog's save: the text the user wrote for a word. */
public interface NotesSavedCallback {
    void onNotesSaved(String notes);
}
