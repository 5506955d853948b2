/*
 * Gives one shared QuestionDB per process through Companion.getDatabase, which reads the volatile
 * INSTANCE without a lock and only locks to build when it is still null. findByType runs the dao's
 * getItem lookup on that same instance.
 */
package com.belmevex.heykorea.database;

import android.content.Context;

import dao.QuestionDBItem;
import dao.QuestionDao;

import q4.k0_2;
import q4.n0_2;

public abstract class QuestionDB extends n0_2 {

    /**
     * Volatile, so the unlocked read in getDatabase only sees a reference that was stored under
     * the lock.
     */
    public static volatile QuestionDB INSTANCE;
    public static final Companion Companion = new Companion();

    public abstract QuestionDao getDao();

    // Builds the database once and hands out the shared instance.
    public static final class Companion {

        public final QuestionDB getDatabase(Context context) {
            QuestionDB db = INSTANCE;
            if (db != null) {
                return db;
            }
            QuestionDB created;
            synchronized (this) {
                // Rechecked under the lock: a thread that waited while another built the database
                // returns that one instead of building again.
                if (INSTANCE != null) return INSTANCE;
                // Hands over the application context rather than the caller's, so the shared
                // instance never keeps the passed context.
                created = k0_2.a(context.getApplicationContext(), QuestionDB.class, "Question-db")
                        .c()
                        .d();
                INSTANCE = created;
            }
            return created;
        }

        public final QuestionDBItem findByType(Context context, String type) {
            return getDatabase(context).getDao().getItem(type);
        }
    }
}
