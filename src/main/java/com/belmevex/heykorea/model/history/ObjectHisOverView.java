/*
 * Immutable pair of a position and a status int, set once in the constructor.
 */
package com.belmevex.heykorea.model.history;

public final class ObjectHisOverView {
    private final int pos;
    private final int status;

    public ObjectHisOverView(int pos, int status) {
        this.pos = pos;
        this.status = status;
    }

    public final int getPos() {
        return this.pos;
    }

    public final int getStatus() {
        return this.status;
    }
}
