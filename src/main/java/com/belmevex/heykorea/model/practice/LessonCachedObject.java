/*
 * Bundles an Integer user id, a String lesson id, an Integer status and an access token string.
 * All four are final, set together in the constructor without checks, and can only be read
 * afterward.
 */
package com.belmevex.heykorea.model.practice;

public final class LessonCachedObject {

    private final Integer idUser;
    private final String idLesson;
    private final Integer status;
    private final String accessToken;

    public LessonCachedObject(Integer idUser, String idLesson, Integer status, String accessToken) {
        this.idUser = idUser;
        this.idLesson = idLesson;
        this.status = status;
        this.accessToken = accessToken;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getIdLesson() {
        return idLesson;
    }

    public final Integer getIdUser() {
        return idUser;
    }

    public final Integer getStatus() {
        return status;
    }
}
