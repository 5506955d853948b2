/*
 * Carries seven Integer values, exp_mon through exp_sun, plus an Integer day_of_week and a String
 * day_of_month, with a getter and setter for each. All nine values come in through the constructor
 * and can be overwritten one at a time afterwards. Nothing here sums the seven values, checks
 * their ranges, or links day_of_week to any of them.
 */
package com.belmevex.heykorea.model.user;

public final class ExpObject {
    private Integer exp_mon;
    private Integer exp_tue;
    private Integer exp_wed;
    private Integer exp_thu;
    private Integer exp_fri;
    private Integer exp_sat;
    private Integer exp_sun;
    /**
     * day_of_week is a number but day_of_month is a String, so the two are compared or parsed
     * differently; neither is checked against the other.
     */
    private Integer day_of_week;
    private String day_of_month;

    /**
     * The parameters are positional and the first eight are all Integer, so swapping two of them
     * still compiles; keep the order exp_mon, exp_tue, exp_wed, exp_thu, exp_fri, exp_sat,
     * exp_sun, day_of_week, then day_of_month.
     */
    public ExpObject(Integer exp_mon, Integer exp_tue, Integer exp_wed, Integer exp_thu,
                     Integer exp_fri, Integer exp_sat, Integer exp_sun, Integer day_of_week,
                     String day_of_month) {
        this.exp_mon = exp_mon;
        this.exp_tue = exp_tue;
        this.exp_wed = exp_wed;
        this.exp_thu = exp_thu;
        this.exp_fri = exp_fri;
        this.exp_sat = exp_sat;
        this.exp_sun = exp_sun;
        this.day_of_week = day_of_week;
        this.day_of_month = day_of_month;
    }

    /**
     * Getters return stored values unchanged; a value passed as null stays null.
     */
    public final String getDay_of_month() { return day_of_month; }

    public final Integer getDay_of_week() { return day_of_week; }

    public final Integer getExp_fri() { return exp_fri; }

    public final Integer getExp_mon() { return exp_mon; }

    public final Integer getExp_sat() { return exp_sat; }

    public final Integer getExp_sun() { return exp_sun; }

    public final Integer getExp_thu() { return exp_thu; }

    public final Integer getExp_tue() { return exp_tue; }

    public final Integer getExp_wed() { return exp_wed; }

    /**
     * Each setter replaces one value and accepts null.
     */
    public final void setDay_of_month(String day_of_month) { this.day_of_month = day_of_month; }

    public final void setDay_of_week(Integer day_of_week) { this.day_of_week = day_of_week; }

    public final void setExp_fri(Integer exp_fri) { this.exp_fri = exp_fri; }

    public final void setExp_mon(Integer exp_mon) { this.exp_mon = exp_mon; }

    public final void setExp_sat(Integer exp_sat) { this.exp_sat = exp_sat; }

    public final void setExp_sun(Integer exp_sun) { this.exp_sun = exp_sun; }

    public final void setExp_thu(Integer exp_thu) { this.exp_thu = exp_thu; }

    public final void setExp_tue(Integer exp_tue) { this.exp_tue = exp_tue; }

    public final void setExp_wed(Integer exp_wed) { this.exp_wed = exp_wed; }
}
