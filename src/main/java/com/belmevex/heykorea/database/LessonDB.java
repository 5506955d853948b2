/*
 * Gives one shared LessonDB per process through Companion.getDatabase, which reads the volatile
 * INSTANCE without a lock and only enters the lock to build when it is still null. findByType goes
 * through that same instance to the dao's getItem lookup.
 */
package com.belmevex.heykorea.database;

import android.content.Context;

import dao.LessonDBItem;
import dao.LessonDao;

import q4.k0_2;
import q4.n0_2;

public abstract class LessonDB extends n0_2 {

    /**
     * Volatile, so the lock-free read in getDatabase sees a reference only after it has been
     * stored under the lock.
     */
    public static volatile LessonDB INSTANCE;
    public static final Companion Companion = new Companion();

    public abstract LessonDao getDao();

    // Builds the database once and hands out the shared instance.
    public static final class Companion {

        public final LessonDB getDatabase(Context context) {
            LessonDB db = INSTANCE;
            if (db != null) {
                return db;
            }
            LessonDB created;
            synchronized (this) {
                // Second check inside the lock: a thread that waited while another built the
                // database returns that instance rather than building a second one.
                if (INSTANCE != null) return INSTANCE;
                // Passes the application context, not the caller's context, so the shared instance
                // never holds on to the passed one.
                created = k0_2.a(context.getApplicationContext(), LessonDB.class, "Lesson-db")
                        .c()
                        .d();
                INSTANCE = created;
            }
            return created;
        }

        public final LessonDBItem findByType(Context context, String type) {
            return getDatabase(context).getDao().getItem(type);
        }
    }
}
