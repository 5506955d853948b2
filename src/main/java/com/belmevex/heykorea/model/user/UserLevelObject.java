/*
 * Wraps a list of nested UserObject title and content pairs; the list reference is stored and
 * returned as given, without copying or null checks.
 */
package com.belmevex.heykorea.model.user;

import java.util.List;

public final class UserLevelObject {
    private final List<UserObject> User;

    public UserLevelObject(List<UserObject> user) {
        this.User = user;
    }

    public final List<UserObject> getUser() {
        return this.User;
    }

    public static final class UserObject {
        private final String content;
        private final String title;

        /**
         * Takes title before content, the reverse of the field order; both parameters are Strings,
         * so swapped arguments still compile.
         */
        public UserObject(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public final String getContent() {
            return this.content;
        }

        public final String getTitle() {
            return this.title;
        }
    }
}
