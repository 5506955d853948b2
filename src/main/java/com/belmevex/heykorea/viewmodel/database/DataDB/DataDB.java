/*
 * Keeps one process-wide Room database, stored in the file "Data-db", and saves items through its
 * DAO. getInstance builds the database on first use and returns the same object on every later
 * call. saveData reaches the DAO only through getInstance, so callers never open the database
 * themselves.
 */
package com.belmevex.heykorea.viewmodel.database.DataDB;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import datadb.DataDBItem;
import datadb.DataDao;

public abstract class DataDB extends RoomDatabase {
    /**
     * Volatile so that a thread reading it outside the lock sees a fully built database once it
     * has been set.
     */
    public static volatile DataDB instance;
    public static final Companion Companion = new Companion(null);

    public abstract DataDao dataDao();

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public final DataDB getInstance(Context context) {
            DataDB current = DataDB.instance;
            if (current != null) {
                return current;
            } else {
                DataDB created;
                // Locks on the Companion object; the second null check keeps two threads that both
                // missed the fast path from building two databases.
                synchronized (this) {
                    if (DataDB.instance != null) return DataDB.instance;
                    RoomDatabase.Builder<DataDB> builder = Room.databaseBuilder(context.getApplicationContext(), DataDB.class, "Data-db");
                    // Main-thread queries are allowed, so saveData and the other DAO calls may run
                    // on the UI thread.
                    builder.allowMainThreadQueries();
                    created = builder.build();
                    DataDB.instance = created;
                }
                return created;
            }
        }

        public final void saveData(Context context, DataDBItem dataItem, String previousDataType) {
            // Existence is checked under the combined key "<type>_<suffix>"
            String typeData = dataItem.type + "_" + previousDataType;
            Intrinsics.checkNotNullParameter(typeData, "type");
            DataDBItem data = getInstance(context).dataDao().findData(typeData);
            boolean hasData = false;
            if (data != null) {
                String jsonData = data.dataJson;
                // A stored row whose JSON is null or "" counts as absent, so the item is inserted
                // rather than updated.
                boolean isEmpty = jsonData == null || jsonData.length() == 0;
                hasData = !isEmpty;
            }

            if (hasData) {
                getInstance(context).dataDao().updateData(dataItem);
                return;
            }

            getInstance(context).dataDao().insertData(dataItem);
        }
    }
}
