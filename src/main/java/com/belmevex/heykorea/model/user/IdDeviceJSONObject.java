/*
 * Wraps one nested UserObject that pairs an Integer id with a device string; the outer object only
 * stores and returns that reference, which may be null.
 */
package com.belmevex.heykorea.model.user;

public final class IdDeviceJSONObject {
    private final UserObject User;

    public IdDeviceJSONObject(UserObject userObject) {
        this.User = userObject;
    }

    public final UserObject getUser() {
        return this.User;
    }

    /**
     * Static nested class, so it can be built without an outer IdDeviceJSONObject.
     */
    public static final class UserObject {
        private final Integer id;
        private final String device;

        public UserObject(Integer id, String device) {
            this.id = id;
            this.device = device;
        }

        public final String getDevice() {
            return this.device;
        }

        public final Integer getId() {
            return this.id;
        }
    }
}
