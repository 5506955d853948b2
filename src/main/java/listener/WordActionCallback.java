/*
 * Passes the word model itself with its position and holder, so the receiver can act on the word
 * and redraw its row.
 */
package listener;

import adapter.WordAdapter;
import com.belmevex.heykorea.model.theory.TheoryWordLessonObject;

/** A tap on a saved word's row: action 1 the speaker, 2 the bookmark. */
public interface WordActionCallback {
    void onWordAction(TheoryWordLessonObject.TheorizeObject.Word word, int position, int action, WordAdapter.ViewHolder holder);
}
