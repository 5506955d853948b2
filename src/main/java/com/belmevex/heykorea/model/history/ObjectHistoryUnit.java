/*
 * Immutable record of one unit attempt: key, lesson id and name, unit name, unit size and
 * position, question totals, lesson version, unit id, a time value and a type. Every string is
 * checked non-null in the constructor, and every field is read through a getter, so an instance
 * cannot change after it is built.
 */
package com.belmevex.heykorea.model.history;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectHistoryUnit {
    private final int correctQues;
    private final String idLesson;
    private final String keyID;
    private final String nameLesson;
    private final String nameUnit;
    private final int posUnit;
    private final int sizeUnit;
    /**
     * A long time value taken as given, with no unit or range enforced here.
     */
    private final long time;
    private final int totalQues;
    private final String type;
    private final int unitID;
    private final int versionLesson;

    /**
     * Twelve positional arguments, with eight of them numeric ints or a long. Swapping two int
     * arguments, such as totalQues and correctQues, compiles without error, so callers must follow
     * this exact order.
     */
    public ObjectHistoryUnit(String keyID, String idLesson, String nameLesson, String nameUnit, int sizeUnit, int posUnit, int totalQues, int correctQues, int versionLesson, int unitID, long time, String type) {
        // All five string arguments are checked before any field is set, so a null string fails
        // before an instance exists.
        Intrinsics.checkNotNullParameter(keyID, "keyID");
        Intrinsics.checkNotNullParameter(idLesson, "idLesson");
        Intrinsics.checkNotNullParameter(nameLesson, "nameLesson");
        Intrinsics.checkNotNullParameter(nameUnit, "nameUnit");
        Intrinsics.checkNotNullParameter(type, "type");
        this.keyID = keyID;
        this.idLesson = idLesson;
        this.nameLesson = nameLesson;
        this.nameUnit = nameUnit;
        this.sizeUnit = sizeUnit;
        this.posUnit = posUnit;
        this.totalQues = totalQues;
        this.correctQues = correctQues;
        this.versionLesson = versionLesson;
        this.unitID = unitID;
        this.time = time;
        this.type = type;
    }

    public final int getCorrectQues() {
        return this.correctQues;
    }

    public final String getIdLesson() {
        return this.idLesson;
    }

    public final String getKeyID() {
        return this.keyID;
    }

    public final String getNameLesson() {
        return this.nameLesson;
    }

    public final String getNameUnit() {
        return this.nameUnit;
    }

    public final int getPosUnit() {
        return this.posUnit;
    }

    public final int getSizeUnit() {
        return this.sizeUnit;
    }

    public final long getTime() {
        return this.time;
    }

    public final int getTotalQues() {
        return this.totalQues;
    }

    public final String getType() {
        return this.type;
    }

    public final int getUnitID() {
        return this.unitID;
    }

    public final int getVersionLesson() {
        return this.versionLesson;
    }
}
