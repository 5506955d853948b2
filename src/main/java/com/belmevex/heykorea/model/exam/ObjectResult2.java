/*
 * Mutable record of two int counts and a String idKind. The counts start at 0 and are stored
 * exactly as given, with no check that quesCorrect stays within 0..quesTotal. idKind starts as ""
 * and can never be set to null.
 */
package com.belmevex.heykorea.model.exam;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectResult2 {
    private int quesCorrect;
    private int quesTotal;
    /**
     * idKind starts as a non-null String, and setIdKind passes each new value through Intrinsics.checkNotNullParameter before
     * storing it.
     */
    private String idKind = "";

    public ObjectResult2() {
    }

    public final String getIdKind() {
        return idKind;
    }

    public final int getQuesCorrect() {
        return quesCorrect;
    }

    public final int getQuesTotal() {
        return quesTotal;
    }

    /**
     * A null argument throws from the check before the assignment runs, so idKind keeps its
     * previous value. "<set-?>" is only the parameter name used in that exception's message.
     */
    public final void setIdKind(String idKind) {
        Intrinsics.checkNotNullParameter(idKind, "<set-?>");
        this.idKind = idKind;
    }

    public final void setQuesCorrect(int quesCorrect) {
        this.quesCorrect = quesCorrect;
    }

    public final void setQuesTotal(int quesTotal) {
        this.quesTotal = quesTotal;
    }
}
