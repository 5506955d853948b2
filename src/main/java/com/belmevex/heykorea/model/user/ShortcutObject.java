/*
 * Holds a shortcut's int id, its int image value and a text string. id and image are fixed, while
 * text can be replaced; the constructor and the setter both reject null text, so getText never
 * returns null.
 */
package com.belmevex.heykorea.model.user;

import kotlin.jvm.internal.Intrinsics;

public final class ShortcutObject {
    private final int id;
    private final int image;
    private String text;

    public ShortcutObject(int id, int image, String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.id = id;
        this.image = image;
        this.text = text;
    }

    public final int getId() {
        return this.id;
    }

    public final int getImage() {
        return this.image;
    }

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        // Like the constructor, the setter passes text to Intrinsics.checkNotNullParameter before storing it.
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        this.text = text;
    }
}
