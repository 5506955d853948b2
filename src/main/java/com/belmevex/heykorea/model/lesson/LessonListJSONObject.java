/*
 * Holds a list of LessonObject records. Each record's identity and content fields are fixed in its
 * constructor, while lock state, map start index, status and unit progress stay writable through
 * setters. The outer holder stores and returns the caller's list reference as it is, so elements
 * added or removed through getLessons show up in the holder. No field anywhere is checked for
 * null. Nothing links units_count, current_unit and total_unit to each other.
 */
package com.belmevex.heykorea.model.lesson;

import java.util.List;

public final class LessonListJSONObject {

    /**
     * The constructor and setLessons both assign the passed reference directly, so a null list is
     * accepted and getLessons returns it as null.
     */
    private List<LessonObject> Lessons;

    public LessonListJSONObject(List<LessonObject> Lessons) {
        this.Lessons = Lessons;
    }

    public final List<LessonObject> getLessons() {
        return Lessons;
    }

    public final void setLessons(List<LessonObject> lessons) {
        Lessons = lessons;
    }

    /**
     * Has twenty fields. The fifteen final ones, id through key_ids, are set only by the
     * constructor. The five non-final ones, is_lock through total_unit, are the only ones the
     * setters below can change after creation.
     */
    public static final class LessonObject {

        private final String id;
        private final String lesson_name;
        private final String type;
        private final Integer tag_free;
        private final String language;
        private final Integer version;
        private final String icon_show;
        private final String icon_hidden;
        private final Integer units_count;
        private final String key_id;
        private final String link_data;
        private final Integer index_map;
        private final String _url_;
        /**
         * Only the references to ids and key_ids are final. The lists themselves are stored and
         * returned without copying, so code holding them can still change their contents.
         */
        private final List<String> ids;
        private final List<String> key_ids;
        private Boolean is_lock;
        private Integer index_map_start;
        private Integer status;
        private Integer current_unit;
        private Integer total_unit;

        /**
         * Takes its arguments in field declaration order and assigns them without checks. Every
         * parameter is a reference type, so any of them may be null.
         */
        public LessonObject(String id, String lesson_name, String type,
                            Integer tag_free, String language, Integer version, String icon_show,
                            String icon_hidden, Integer units_count, String key_id, String link_data,
                            Integer index_map, String _url_, List<String> ids,
                            List<String> key_ids, Boolean is_lock, Integer index_map_start, Integer status,
                            Integer current_unit, Integer total_unit) {
            this.id = id;
            this.lesson_name = lesson_name;
            this.type = type;
            this.tag_free = tag_free;
            this.language = language;
            this.version = version;
            this.icon_show = icon_show;
            this.icon_hidden = icon_hidden;
            this.units_count = units_count;
            this.key_id = key_id;
            this.link_data = link_data;
            this.index_map = index_map;
            this._url_ = _url_;
            this.ids = ids;
            this.key_ids = key_ids;
            this.is_lock = is_lock;
            this.index_map_start = index_map_start;
            this.status = status;
            this.current_unit = current_unit;
            this.total_unit = total_unit;
        }

        public final Integer getCurrent_unit() {
            return current_unit;
        }

        public final String getIcon_hidden() {
            return icon_hidden;
        }

        public final String getIcon_show() {
            return icon_show;
        }

        public final String getId() {
            return id;
        }

        public final List<String> getIds() {
            return ids;
        }

        public final Integer getIndex_map() {
            return index_map;
        }

        public final Integer getIndex_map_start() {
            return index_map_start;
        }

        public final String getKey_id() {
            return key_id;
        }

        public final List<String> getKey_ids() {
            return key_ids;
        }

        public final String getLanguage() {
            return language;
        }

        public final String getLesson_name() {
            return lesson_name;
        }

        public final String getLink_data() {
            return link_data;
        }

        public final Integer getStatus() {
            return status;
        }

        public final Integer getTag_free() {
            return tag_free;
        }

        public final Integer getTotal_unit() {
            return total_unit;
        }

        public final String getType() {
            return type;
        }

        public final Integer getUnits_count() {
            return units_count;
        }

        public final Integer getVersion() {
            return version;
        }

        public final String get_url_() {
            return _url_;
        }

        /**
         * Returns the boxed Boolean as stored, so it can be null. Using the result directly in a
         * condition would throw NullPointerException on unboxing.
         */
        public final Boolean is_lock() {
            return is_lock;
        }

        public final void setCurrent_unit(Integer current_unit) {
            this.current_unit = current_unit;
        }

        public final void setIndex_map_start(Integer index_map_start) {
            this.index_map_start = index_map_start;
        }

        public final void setStatus(Integer status) {
            this.status = status;
        }

        public final void setTotal_unit(Integer total_unit) {
            this.total_unit = total_unit;
        }

        /**
         * The setter name drops the is_ prefix, while the getter keeps the field name as
         * is_lock().
         */
        public final void set_lock(Boolean is_lock) {
            this.is_lock = is_lock;
        }
    }
}
