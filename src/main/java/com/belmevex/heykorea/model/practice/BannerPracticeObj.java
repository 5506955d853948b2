/*
 * Holds four immutable strings: title, description, action and link. All are set once in the
 * constructor with no checks, and there are no setters, so a null passed in is returned unchanged.
 */
package com.belmevex.heykorea.model.practice;

public final class BannerPracticeObj {

    private final String title;
    private final String description;
    private final String action;
    private final String link;

    public BannerPracticeObj(String title, String description, String action, String link) {
        this.title = title;
        this.description = description;
        this.action = action;
        this.link = link;
    }

    public final String getAction() {
        return action;
    }

    public final String getDescription() {
        return description;
    }

    public final String getLink() {
        return link;
    }

    public final String getTitle() {
        return title;
    }
}
