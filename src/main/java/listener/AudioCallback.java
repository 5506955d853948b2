/*
 * Also passes the row position and its holder, so the receiver can update that row.
 */
package listener;

import adapter.WordAdapter;

/** A tap on a saved word's second speaker (action 1): the text to speak. */
public interface AudioCallback {
    void onAudioAction(String path, int position, int action, WordAdapter.ViewHolder holder);
}
