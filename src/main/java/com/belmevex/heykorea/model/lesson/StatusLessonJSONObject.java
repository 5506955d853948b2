/*
 * Holds a list of StatusLessonObject entries in the field User. Each entry pairs a final String id
 * with a boxed Integer stt that stays writable through setStt.
 */
package com.belmevex.heykorea.model.lesson;

import java.util.List;

public final class StatusLessonJSONObject {

    private final List<StatusLessonObject> User;

    public StatusLessonJSONObject(List<StatusLessonObject> User) {
        this.User = User;
    }

    public final List<StatusLessonObject> getUser() {
        return User;
    }

    public static final class StatusLessonObject {

        private final String id;
        /**
         * Non-final and boxed, so setStt can replace it after construction and it may hold null.
         */
        private Integer stt;

        public StatusLessonObject(String id, Integer stt) {
            this.id = id;
            this.stt = stt;
        }

        public final String getId() {
            return id;
        }

        public final Integer getStt() {
            return stt;
        }

        public final void setStt(Integer stt) {
            this.stt = stt;
        }

    }
}
