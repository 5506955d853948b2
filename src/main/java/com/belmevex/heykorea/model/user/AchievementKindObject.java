/*
 * Pairs a kind string with a list of TrophyJSONObject entries, both fixed at construction; the
 * list is returned as passed, without copying, so callers share it.
 */
package com.belmevex.heykorea.model.user;

import java.util.List;

public final class AchievementKindObject {
    private final String kind;
    private final List<TrophyJSONObject> trophyList;

    public AchievementKindObject(String kind, List<TrophyJSONObject> trophyList) {
        this.kind = kind;
        this.trophyList = trophyList;
    }

    public final String getKind() {
        return kind;
    }

    public final List<TrophyJSONObject> getTrophyList() {
        return trophyList;
    }
}
