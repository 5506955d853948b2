/*
 * Describes one entry keyed by day, with percent and status ints, a default time and a list of
 * TimeMode entries. Each TimeMode holds lesson strings, a time, a list of Trophy counters (current
 * against total) and a list of StatusLessonObjectV2 records. All classes here are mutable holders
 * with plain getters and setters. No logic links them: nothing derives percent or status from
 * trophy counts or lesson records. Fields with SerializedName take their Gson keys from that
 * annotation.
 */
package com.belmevex.heykorea.model.plan_study;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class ModelPlanStudyDaily {

    @SerializedName("day")
    private Integer day;

    /**
     * Primitive ints without an annotation default to 0 when never set, while the boxed Integer
     * fields default to null.
     */
    private int percent;

    private int status;

    @SerializedName("timeDefault")
    private Integer timeDefault;

    /**
     * Declared as ArrayList rather than List, so the getter and setter expose the concrete type.
     * The reference is stored without copying.
     */
    @SerializedName("timeMode")
    private ArrayList<TimeMode> timeMode;

    public final Integer getDay() {
        return day;
    }

    public final int getPercent() {
        return percent;
    }

    public final int getStatus() {
        return status;
    }

    public final Integer getTimeDefault() {
        return timeDefault;
    }

    public final ArrayList<TimeMode> getTimeMode() {
        return timeMode;
    }

    public final void setDay(Integer day) {
        this.day = day;
    }

    public final void setPercent(int percent) {
        this.percent = percent;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setTimeDefault(Integer timeDefault) {
        this.timeDefault = timeDefault;
    }

    public final void setTimeMode(ArrayList<TimeMode> timeMode) {
        this.timeMode = timeMode;
    }

    /**
     * Holds a name, an id, stt and tagFree. The accessors for stt are named getStatus and
     * setStatus rather than after the field.
     */
    public static final class StatusLessonObjectV2 {

        private String name;
        private String id;
        private int stt;
        private int tagFree;

        public StatusLessonObjectV2(String name, String id, int stt, int tagFree) {
            // name and id pass through Intrinsics.checkNotNullParameter here and in their setters. stt and tagFree are ints
            // and skip that step.
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(id, "id");
            this.name = name;
            this.id = id;
            this.stt = stt;
            this.tagFree = tagFree;
        }

        public final String getId() {
            return id;
        }

        public final String getName() {
            return name;
        }

        public final int getStatus() {
            return stt;
        }

        public final int getTagFree() {
            return tagFree;
        }

        public final void setId(String id) {
            // The label passed to the check is <set-?>, so a failing check here reports that label
            // rather than id.
            Intrinsics.checkNotNullParameter(id, "<set-?>");
            this.id = id;
        }

        public final void setName(String name) {
            Intrinsics.checkNotNullParameter(name, "<set-?>");
            this.name = name;
        }

        public final void setStatus(int stt) {
            this.stt = stt;
        }

        public final void setTagFree(int tagFree) {
            this.tagFree = tagFree;
        }
    }

    public static final class TimeMode {

        /**
         * Unlike the three fields below, it has no SerializedName annotation. It stays null until
         * setArraystatusLesson or other code assigns it.
         */
        private ArrayList<StatusLessonObjectV2> arraystatusLesson;

        @SerializedName("lesson")
        private ArrayList<String> lesson;

        @SerializedName("time")
        private Integer time;

        @SerializedName("trophy")
        private ArrayList<Trophy> trophy;

        public final ArrayList<StatusLessonObjectV2> getArraystatusLesson() {
            return arraystatusLesson;
        }

        public final ArrayList<String> getLesson() {
            return lesson;
        }

        public final Integer getTime() {
            return time;
        }

        public final ArrayList<Trophy> getTrophy() {
            return trophy;
        }

        public final void setArraystatusLesson(ArrayList<StatusLessonObjectV2> arraystatusLesson) {
            this.arraystatusLesson = arraystatusLesson;
        }

        public final void setLesson(ArrayList<String> lesson) {
            this.lesson = lesson;
        }

        public final void setTime(Integer time) {
            this.time = time;
        }

        public final void setTrophy(ArrayList<Trophy> trophy) {
            this.trophy = trophy;
        }
    }

    public static final class Trophy {

        /**
         * current is an unannotated primitive int that defaults to 0. id and total are boxed and
         * annotated, so total can be null where current cannot.
         */
        private int current;

        @SerializedName("id")
        private Integer id;

        @SerializedName("total")
        private Integer total;

        public final int getCurrent() {
            return current;
        }

        public final Integer getId() {
            return id;
        }

        public final Integer getTotal() {
            return total;
        }

        public final void setCurrent(int current) {
            this.current = current;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public final void setTotal(Integer total) {
            this.total = total;
        }
    }
}
