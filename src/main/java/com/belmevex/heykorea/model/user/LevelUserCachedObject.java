/*
 * Immutable record of a user id, title, content and access token, each set once in the constructor
 * without null checks and returned unchanged.
 */
package com.belmevex.heykorea.model.user;

public final class LevelUserCachedObject {
    private final Integer idUser;
    private final String title;
    private final String content;
    /**
     * Held as a plain String and returned as it is by getAccessToken; nothing here validates it.
     */
    private final String accessToken;

    public LevelUserCachedObject(
            Integer idUser,
            String title,
            String content,
            String accessToken) {
        this.idUser = idUser;
        this.title = title;
        this.content = content;
        this.accessToken = accessToken;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getContent() {
        return content;
    }

    public final Integer getIdUser() {
        return idUser;
    }

    public final String getTitle() {
        return title;
    }
}
