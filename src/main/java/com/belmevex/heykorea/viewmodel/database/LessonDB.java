package com.belmevex.heykorea.viewmodel.database;

import android.content.Context;

import e1.g0_2;
import e1.j0_2;

import jh.e_2;
import jh.j_2;

import lessondb.LessonDBItem;
import lessondb.LessonDao;

/**
 * Holds one database per process in the volatile instance field; every save and read below goes
 * through getInstance.
 */
public abstract class LessonDB extends j0_2 {
    public static volatile LessonDB instance;
    public static final LessonDB.Companion Companion = new LessonDB.Companion((e_2)null);

    public abstract LessonDao lessonDao();

    public static final class Companion {
        public Companion(e_2 marker) {
        }

        /**
         * The application context is used so the built database keeps no reference to a
         * shorter-lived context such as an activity.
         */
        public final LessonDB getInstance(Context context) {
            LessonDB current = LessonDB.instance;
            if (current != null) {
                return current;
            } else {
                LessonDB created;
                synchronized(this) {
                    j0_2.a_2 builder = g0_2.a(context.getApplicationContext(), LessonDB.class, "Lesson-db");
                    builder.h = true;
                    created = (LessonDB) builder.b();
                    LessonDB.instance = created;
                }
                return created;
            }
        }

        /**
         * A stored row whose dataJson is null or empty counts as absent, so insert is chosen even
         * if a row with that type already exists.
         */
        public final void saveLesson(Context context, LessonDBItem lesson) {
            // Update when the stored lesson already has data, otherwise insert
            if (this.hasLessonData(context, lesson.type)) {
                getInstance(context).lessonDao().updateLesson(lesson);
            } else {
                getInstance(context).lessonDao().insertLesson(lesson);
            }
        }

        public final boolean hasLessonData(Context context, String lessonType) {
            j_2.e(lessonType, "type");
            boolean hasData;
            LessonDBItem item = getLesson(context, lessonType);
            if (item != null) {
                String data = item.dataJson;
                // Null and "" are both treated as no data.
                boolean isEmpty = data == null || data.length() == 0;
                hasData = !isEmpty;
            } else {
                hasData = false;
            }

            return hasData;
        }

        public final LessonDBItem getLesson(Context context, String lessonType) {
            j_2.e(context, "context");
            j_2.e(lessonType, "type");
            return getInstance(context).lessonDao().findLesson(lessonType);
        }
    }
}
