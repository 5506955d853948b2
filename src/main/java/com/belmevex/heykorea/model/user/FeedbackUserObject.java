/*
 * Holds one feedback entry as seven strings that are all required to be non-null at construction
 * and cannot change afterwards. The constructor checks every parameter before it assigns any
 * field, so a null argument throws an exception naming that parameter, and no partly filled object
 * is created. Because the fields are final and start non-null, every getter returns a non-null
 * string.
 */
package com.belmevex.heykorea.model.user;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackUserObject {
    private final String name;
    /**
     * star is kept as a String, not a number, so any numeric comparison or averaging has to parse
     * it first; its format is not checked here.
     */
    private final String star;
    private final String content;
    private final String language;
    private final String urlImage;
    /**
     * date and time are kept as two separate strings in whatever format the caller passes; they
     * are never combined or parsed here.
     */
    private final String date;
    private final String time;

    public FeedbackUserObject(String name, String star, String content, String language, String urlImage, String date, String time) {
        // Each argument is passed to Intrinsics.checkNotNullParameter with its own parameter name before any field is
        // assigned. Keep the name string in step if a parameter is renamed.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(star, "star");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(language, "language");
        Intrinsics.checkNotNullParameter(urlImage, "urlImage");
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(time, "time");
        this.name = name;
        this.star = star;
        this.content = content;
        this.language = language;
        this.urlImage = urlImage;
        this.date = date;
        this.time = time;
    }

    public final String getContent() {
        return content;
    }

    public final String getDate() {
        return date;
    }

    public final String getLanguage() {
        return language;
    }

    public final String getName() {
        return name;
    }

    public final String getStar() {
        return star;
    }

    public final String getTime() {
        return time;
    }

    public final String getUrlImage() {
        return urlImage;
    }
}
