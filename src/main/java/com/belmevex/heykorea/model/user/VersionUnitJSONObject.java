/*
 * Wraps a list of version entries, each holding one nullable integer, and hands back the same list
 * reference from its getter.
 */
package com.belmevex.heykorea.model.user;

import java.util.List;

public final class VersionUnitJSONObject {
    private final List<VersionObject> Version;

    public static final class VersionObject {
        private final Integer version;

        public VersionObject(Integer version) {
            this.version = version;
        }

        public final Integer getVersion() {
            return this.version;
        }
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getVersion.
     */
    public VersionUnitJSONObject(List<VersionObject> version) {
        this.Version = version;
    }

    public final List<VersionObject> getVersion() {
        return this.Version;
    }

}
