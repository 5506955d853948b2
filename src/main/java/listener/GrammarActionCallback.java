/*
 * Passes back position and holder, letting the receiver redraw that row.
 */
package listener;

import adapter.GrammarAdapter;

/** A tap on a saved grammar point's bookmark. */
public interface GrammarActionCallback {
    void onGrammarAction(int position, GrammarAdapter.ViewHolder holder);
}
