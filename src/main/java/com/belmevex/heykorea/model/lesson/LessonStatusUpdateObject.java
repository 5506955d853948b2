/*
 * Wraps a list of Status entries, each pairing a String id with an int stt. Every field is final
 * and set once in a constructor, and the list is stored and returned without copying.
 */
package com.belmevex.heykorea.model.lesson;

import java.util.List;

public final class LessonStatusUpdateObject {

    private final List<Status> status;

    public LessonStatusUpdateObject(List<Status> status) {
        this.status = status;
    }

    public final List<Status> getStatus() {
        return status;
    }

    public static final class Status {

        private final String id;
        /**
         * Primitive int, so stt always holds a number and can never be null, unlike the Integer
         * stt in StatusLessonJSONObject.
         */
        private final int stt;

        public Status(String id, int stt) {
            this.id = id;
            this.stt = stt;
        }

        public final String getId() {
            return id;
        }

        public final int getStt() {
            return stt;
        }
    }
}
