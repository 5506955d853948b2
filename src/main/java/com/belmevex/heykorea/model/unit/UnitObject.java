/*
 * Holds one unit record: seven values fixed in the constructor, plus an ObjectHistoryUnit that can
 * be attached or replaced later through setObjectHistoryUnit. Getters return the stored references
 * unchanged, so any Integer value may be null and must be checked before unboxing.
 */
package com.belmevex.heykorea.model.unit;

import com.belmevex.heykorea.model.history.ObjectHistoryUnit;

public final class UnitObject {
    private final String type;
    private final Integer posUnit;
    private final String unitName;
    private final Integer currentUnit;
    private final Integer totalUnit;
    private final Integer freeUnit;
    private final String tag;
    /**
     * The only non-final field; it stays null until setObjectHistoryUnit is called, so
     * getObjectHistoryUnit returns null before then.
     */
    private ObjectHistoryUnit objectHistoryUnit;

    /**
     * Stores every argument as given, with no null or range checks.
     */
    public UnitObject(String type, Integer posUnit, String unitName, Integer currentUnit, Integer totalUnit, Integer freeUnit, String tag) {
        this.type = type;
        this.posUnit = posUnit;
        this.unitName = unitName;
        this.currentUnit = currentUnit;
        this.totalUnit = totalUnit;
        this.freeUnit = freeUnit;
        this.tag = tag;
    }

    public final Integer getCurrentUnit() {
        return currentUnit;
    }

    public final Integer getFreeUnit() {
        return freeUnit;
    }

    public final ObjectHistoryUnit getObjectHistoryUnit() {
        return objectHistoryUnit;
    }

    public final Integer getPosUnit() {
        return posUnit;
    }

    public final String getTag() {
        return tag;
    }

    public final Integer getTotalUnit() {
        return totalUnit;
    }

    public final String getType() {
        return type;
    }

    public final String getUnitName() {
        return unitName;
    }

    /**
     * Overwrites any earlier history object; passing null clears it.
     */
    public final void setObjectHistoryUnit(ObjectHistoryUnit objectHistoryUnit) {
        this.objectHistoryUnit = objectHistoryUnit;
    }
}
