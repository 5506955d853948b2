/*
 * Pairs a fixed date string with an exp value that setExp can replace later; only exp can change
 * after construction.
 */
package com.belmevex.heykorea.model.user;

public final class ProcessDailyObject {
    private final String date;
    private Integer exp;

    public ProcessDailyObject(String date, Integer exp) {
        this.date = date;
        this.exp = exp;
    }

    public final String getDate() { return date; }

    public final Integer getExp() { return exp; }

    public final void setExp(Integer exp) { this.exp = exp; }
}
