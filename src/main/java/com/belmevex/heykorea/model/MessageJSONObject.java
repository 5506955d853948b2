/*
 * Maps a JSON object whose "User" key holds a nested object with "message" and "statusCode" keys,
 * using the Gson SerializedName annotations. Both nested fields are reference types and have no
 * initializers, so a key missing from the input leaves that field null, not zero or empty.
 */
package com.belmevex.heykorea.model;

import com.google.gson.annotations.SerializedName;

public final class MessageJSONObject {
    @SerializedName("User")
    private User user;

    public MessageJSONObject() {
    }

    public final User getUser() {
        return user;
    }

    public final void setUser(User user) {
        this.user = user;
    }

    public static final class User {
        @SerializedName("message")
        private String message;
        @SerializedName("statusCode")
        private Integer statusCode;

        public User() {
        }

        public final String getMessage() {
            return message;
        }

        public final Integer getStatusCode() {
            return statusCode;
        }

        public final void setMessage(String message) {
            this.message = message;
        }

        public final void setStatusCode(Integer statusCode) {
            this.statusCode = statusCode;
        }
    }
}
