/*
 * Holds a single Room database, stored in the file "Lesson-db", and reads and writes lessons by
 * type through its DAO. getInstance builds the database once and shares it afterwards. getLesson
 * fetches a row through it, hasLessonData turns that row into a yes or no, and saveLesson uses the
 * answer to choose between update and insert. Main-thread queries are allowed, so all of these
 * calls can run on the UI thread.
 */
package com.belmevex.heykorea.viewmodel.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import lessondb.LessonDBItem;
import lessondb.LessonDao;

public abstract class LessonDB extends RoomDatabase {
    /**
     * Volatile so that readers outside the lock see the finished database once it has been
     * published.
     */
    public static volatile LessonDB instance;
    public static final LessonDB.Accessor Companion = new LessonDB.Accessor(null);

    public abstract LessonDao lessonDao();

    // Named apart from its field, Companion, so that Kotlin callers reach the field.
    public static final class Accessor {
        public Accessor(DefaultConstructorMarker marker) {
        }

        public final LessonDB getInstance(Context context) {
            LessonDB current = LessonDB.instance;
            if (current != null) {
                return current;
            } else {
                LessonDB created;
                // The lock on the Accessor, together with the second check, keeps concurrent first
                // calls from building two databases.
                synchronized(this) {
                    if (LessonDB.instance != null) return LessonDB.instance;
                    // Using the application context keeps the singleton from tying itself to a
                    // short-lived activity.
                    RoomDatabase.Builder<LessonDB> builder = Room.databaseBuilder(context.getApplicationContext(), LessonDB.class, "Lesson-db");
                    builder.allowMainThreadQueries();
                    created = builder.build();
                    LessonDB.instance = created;
                }
                return created;
            }
        }

        public final void saveLesson(Context context, LessonDBItem lesson) {
            // Update when the stored lesson already has data, otherwise insert
            if (this.hasLessonData(context, lesson.type)) {
                getInstance(context).lessonDao().updateLesson(lesson);
            } else {
                getInstance(context).lessonDao().insertLesson(lesson);
            }
        }

        public final boolean hasLessonData(Context context, String lessonType) {
            // Throws when lessonType is null, before any database access.
            Intrinsics.checkNotNullParameter(lessonType, "type");
            boolean hasData;
            LessonDBItem item = getLesson(context, lessonType);
            if (item != null) {
                String data = item.dataJson;
                // Both null and "" count as no data, so a stored row with empty JSON is treated
                // like a missing one, and saveLesson inserts it.
                boolean isEmpty = data == null || data.length() == 0;
                hasData = !isEmpty;
            } else {
                hasData = false;
            }

            return hasData;
        }

        public final LessonDBItem getLesson(Context context, String lessonType) {
            // Both arguments must be non-null; otherwise the call throws.
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(lessonType, "type");
            return getInstance(context).lessonDao().findLesson(lessonType);
        }
    }
}
