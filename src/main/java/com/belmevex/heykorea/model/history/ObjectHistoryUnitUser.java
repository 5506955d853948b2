/*
 * Immutable pairing of a long time value with an ObjectHistoryUnit, where the unit reference is
 * stored as given and may be null.
 */
package com.belmevex.heykorea.model.history;

public final class ObjectHistoryUnitUser {
    private final ObjectHistoryUnit data;
    private final long time;

    public ObjectHistoryUnitUser(long time, ObjectHistoryUnit data) {
        this.time = time;
        this.data = data;
    }

    public final ObjectHistoryUnit getData() {
        return this.data;
    }

    public final long getTime() {
        return this.time;
    }
}
