package com.belmevex.heykorea.model.exam;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectDesPartExam {
    private final int timePart;

    private final int typePractice;

    private final ArrayList<Integer> listNumber;

    private final ArrayList<Float> listScore;

    /**
     * Both lists go through Intrinsics.checkNotNullParameter before any field is set. They are kept and returned as the same
     * instances, so later edits by the caller show through getListNumber and getListScore.
     */
    public ObjectDesPartExam(int timePart, int typePractice,
                             ArrayList<Integer> listNumber, ArrayList<Float> listScore) {
        Intrinsics.checkNotNullParameter(listNumber, "listNumber");
        Intrinsics.checkNotNullParameter(listScore, "listScore");

        this.timePart = timePart;
        this.typePractice = typePractice;
        this.listNumber = listNumber;
        this.listScore = listScore;
    }

    public final ArrayList<Integer> getListNumber() {
        return listNumber;
    }

    public final ArrayList<Float> getListScore() {
        return listScore;
    }

    public final int getTimePart() {
        return timePart;
    }

    public final int getTypePractice() {
        return typePractice;
    }
}
