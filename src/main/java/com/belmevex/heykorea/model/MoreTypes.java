package com.belmevex.heykorea.model;

/**
 * Seventeen constants. Their ordinal values follow the declared order, so inserting or moving a
 * constant shifts the ordinal of every constant after it.
 */
public enum MoreTypes {
    VERSION_APP,
    TITLE_ACCOUNT,
    LOG_OUT,
    TITLE_OVERVIEW,
    LANGUAGE_DEVICE,
    THEME_APP,
    MANAGE_NOTIFY,
    DISPLAY,
    ROUTE,
    DOWNLOAD_MANAGER,
    REMINDER,
    POLICY,
    RELATED_APPS,
    TITLE_SUPPORT,
    FEEDBACK,
    TELL_FRIEND,
    RATE
}
