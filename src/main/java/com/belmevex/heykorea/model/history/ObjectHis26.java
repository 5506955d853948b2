/*
 * Holder for two history strings, the choices and the recorded result, both starting empty. Their
 * setters refuse null, so getters never return null.
 */
package com.belmevex.heykorea.model.history;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectHis26 {
    /**
     * Both fields start as empty strings and never become null afterwards.
     */
    private String listChoose = "";
    private String resultRecord = "";

    public final String getListChoose() {
        return this.listChoose;
    }

    public final String getResultRecord() {
        return this.resultRecord;
    }

    public final void setListChoose(String listChoose) {
        Intrinsics.checkNotNullParameter(listChoose, "<set-?>");
        this.listChoose = listChoose;
    }

    public final void setResultRecord(String resultRecord) {
        Intrinsics.checkNotNullParameter(resultRecord, "<set-?>");
        this.resultRecord = resultRecord;
    }
}
