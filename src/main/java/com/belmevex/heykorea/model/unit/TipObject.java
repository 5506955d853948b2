/*
 * Holds an int STT, six tip strings and a favorite flag. STT and the strings are fixed at
 * construction, while isFavorite can change.
 */
package com.belmevex.heykorea.model.unit;

import kotlin.jvm.internal.Intrinsics;

public final class TipObject {
    private final int STT;
    private final String Tips_DE;
    private final String Tips_EN;
    private final String Tips_ES;
    private final String Tips_FR;
    private final String Tips_RU;
    private final String Tips_VN;
    private Boolean isFavorite;

    /**
     * The parameters run VN, EN, ES, FR, RU, DE, unlike the field order, which starts with DE.
     * Since all six are Strings, passing them in field order still compiles and stores the DE text
     * as Tips_VN.
     */
    public TipObject(int stt, String tipsVn, String tipsEn, String tipsEs,
                     String tipsFr, String tipsRu, String tipsDe, Boolean isFavorite) {
        // The labels are the field names, not the parameter names, so a null tipsVn is reported as
        // "Tips_VN"; stt and isFavorite are not checked.
        Intrinsics.checkNotNullParameter(tipsVn, "Tips_VN");
        Intrinsics.checkNotNullParameter(tipsEn, "Tips_EN");
        Intrinsics.checkNotNullParameter(tipsEs, "Tips_ES");
        Intrinsics.checkNotNullParameter(tipsFr, "Tips_FR");
        Intrinsics.checkNotNullParameter(tipsRu, "Tips_RU");
        Intrinsics.checkNotNullParameter(tipsDe, "Tips_DE");
        this.STT = stt;
        this.Tips_VN = tipsVn;
        this.Tips_EN = tipsEn;
        this.Tips_ES = tipsEs;
        this.Tips_FR = tipsFr;
        this.Tips_RU = tipsRu;
        this.Tips_DE = tipsDe;
        this.isFavorite = isFavorite;
    }

    public final int getSTT() {
        return this.STT;
    }

    public final String getTips_VN() {
        return this.Tips_VN;
    }

    public final String getTips_EN() {
        return this.Tips_EN;
    }

    public final String getTips_ES() {
        return this.Tips_ES;
    }

    public final String getTips_FR() {
        return this.Tips_FR;
    }

    public final String getTips_RU() {
        return this.Tips_RU;
    }

    public final String getTips_DE() {
        return this.Tips_DE;
    }

    /**
     * Returns a Boolean that can be null, and unboxing it in a condition throws
     * NullPointerException.
     */
    public final Boolean isFavorite() {
        return this.isFavorite;
    }

    public final void setFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
