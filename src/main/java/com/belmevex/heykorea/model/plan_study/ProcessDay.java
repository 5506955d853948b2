/*
 * Holds a day label with two independent boolean flags. isSelected is set in the constructor,
 * while isClick stays false until setClick is called. Each setter changes only its own flag.
 */
package com.belmevex.heykorea.model.plan_study;

public final class ProcessDay {

    private String day;
    /**
     * Not set by the constructor, so every new instance starts with isClick false.
     */
    private boolean isClick;
    private boolean isSelected;

    public ProcessDay(String day, boolean isSelected) {
        this.day = day;
        this.isSelected = isSelected;
    }

    public final String getDay() {
        return day;
    }

    public final boolean isClick() {
        return isClick;
    }

    public final boolean isSelected() {
        return isSelected;
    }

    public final void setClick(boolean click) {
        isClick = click;
    }

    public final void setDay(String day) {
        this.day = day;
    }

    public final void setSelected(boolean selected) {
        isSelected = selected;
    }
}
