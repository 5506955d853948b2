/*
 * Holds ten required strings: five named vn, en, es, fr and ru, and five matching *_content
 * values. All ten are final with getters only, so an instance never changes after construction.
 */
package com.belmevex.heykorea.model.unit;

import kotlin.jvm.internal.Intrinsics;

public final class NotifyObject {

    private final String vn, en, es, fr, ru;
    /**
     * Each *_content field pairs with the short field of the same prefix, such as vn_content with
     * vn. The pairing exists only in the names and the constructor order, not in any code.
     */
    private final String vn_content, en_content, es_content, fr_content, ru_content;

    /**
     * All ten parameters are Strings, so swapping two still compiles. The order is the five short
     * fields first, then the five *_content fields in the same sequence. Each one goes through
     * Intrinsics.checkNotNullParameter before any field is set.
     */
    public NotifyObject(String vn, String en, String es, String fr, String ru, String vn_content, String en_content, String es_content, String fr_content, String ru_content) {
        // The checks run in parameter order, so the first null decides the label in the exception.
        // With en and fr both null, the message names "en".
        Intrinsics.checkNotNullParameter(vn, "vn");
        Intrinsics.checkNotNullParameter(en, "en");
        Intrinsics.checkNotNullParameter(es, "es");
        Intrinsics.checkNotNullParameter(fr, "fr");
        Intrinsics.checkNotNullParameter(ru, "ru");
        Intrinsics.checkNotNullParameter(vn_content, "vn_content");
        Intrinsics.checkNotNullParameter(en_content, "en_content");
        Intrinsics.checkNotNullParameter(es_content, "es_content");
        Intrinsics.checkNotNullParameter(fr_content, "fr_content");
        Intrinsics.checkNotNullParameter(ru_content, "ru_content");
        // Reached only when all ten checks pass, so through this constructor every getter below
        // returns a non-null value.
        this.vn = vn;
        this.en = en;
        this.es = es;
        this.fr = fr;
        this.ru = ru;
        this.vn_content = vn_content;
        this.en_content = en_content;
        this.es_content = es_content;
        this.fr_content = fr_content;
        this.ru_content = ru_content;
    }

    public final String getVn() {
        return this.vn;
    }

    public final String getEn() {
        return this.en;
    }

    public final String getEs() {
        return this.es;
    }

    public final String getFr() {
        return this.fr;
    }

    public final String getRu() {
        return this.ru;
    }

    public final String getVn_content() {
        return this.vn_content;
    }

    public final String getEn_content() {
        return this.en_content;
    }

    public final String getEs_content() {
        return this.es_content;
    }

    public final String getFr_content() {
        return this.fr_content;
    }

    public final String getRu_content() {
        return this.ru_content;
    }
}
