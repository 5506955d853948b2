/*
 * Immutable pair of a non-null type string and a non-null url string, both checked and fixed in
 * the constructor.
 */
package com.belmevex.heykorea.model.exam;

import kotlin.jvm.internal.Intrinsics;

public final class PracticeDownloadObject {
    private final String type;
    private final String url;

    public PracticeDownloadObject(String type, String url) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(url, "url");
        this.type = type;
        this.url = url;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUrl() {
        return this.url;
    }
}
