/*
 * Keeps one process-wide Room database for theory results, read and written through the Companion
 * accessor. Every accessor call goes through getInstance, which builds the database on first use
 * under a lock and reuses it after that. saveItem picks update or insert by first reading the same
 * id back through hasData and getItem.
 */
package com.belmevex.heykorea.viewmodel.database.theoryDB;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import theory.TheoryDBItem;
import theory.TheoryDao;

public abstract class ResultDB extends RoomDatabase {
    /**
     * Set once by getInstance and read on its unlocked fast path; volatile makes a fully built
     * database visible to other threads.
     */
    public static volatile ResultDB instance = null;

    public static final ResultDB.Accessor Companion = new ResultDB.Accessor(null);

    public abstract TheoryDao theoryDao();

    // Named apart from its field, Companion, so that Kotlin callers reach the field.
    public static final class Accessor {

        /**
         * The marker is ignored; the only caller passes null.
         */
        public Accessor(DefaultConstructorMarker marker) {
        }

        public final boolean hasData(Context context, String itemId) {
            Intrinsics.checkNotNullParameter(itemId, "id");
            TheoryDBItem item = getItem(context, itemId);
            if (item != null) {
                String dataJson = item.dataJson;
                // Null and empty JSON both count as no data, so a row stored with an empty payload
                // reads as absent.
                return !(dataJson == null || dataJson.length() == 0);
            }

            return false;
        }

        public final TheoryDBItem getItem(Context context, String itemId) {
            Intrinsics.checkNotNullParameter(itemId, "id");
            return getInstance(context).theoryDao().getItem(itemId);
        }

        public final void saveItem(Context context, TheoryDBItem item) {
            // A row whose data_json is null or empty takes the insert path, the same as a missing
            // row.
            if (this.hasData(context, item.id)) {
                getInstance(context).theoryDao().update(item);
            } else {
                getInstance(context).theoryDao().insert(item);
            }

        }

        public final ResultDB getInstance(Context context) {
            ResultDB current = ResultDB.instance;
            if (current != null) {
                return current;
            }
            ResultDB db;
            synchronized (this) {
                // Checked again under the lock, because another thread may have built the database
                // between the unlocked read and here.
                if (ResultDB.instance != null) return ResultDB.instance;
                // The application context keeps the singleton from holding an activity;
                // "Theory-db" is the database file name.
                RoomDatabase.Builder<ResultDB> builder = Room.databaseBuilder(context.getApplicationContext(), ResultDB.class, "Theory-db");
                // Without this, Room throws on queries run on the main thread.
                builder.allowMainThreadQueries();
                db = ResultDB.instance = builder.build();
            }
            return db;
        }
    }
}
