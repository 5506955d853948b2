/*
 * Wraps one list of id strings in a final field, stored and returned as passed without any check.
 */
package com.belmevex.heykorea.model.test_out;

import java.util.List;

public final class IdsObject {

    private final List<String> ids;

    public IdsObject(List<String> ids) {
        this.ids = ids;
    }

    public final List<String> getIds() {
        return ids;
    }
}
