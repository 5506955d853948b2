/*
 * Keeps one process-wide Room database for words, read and written through the Companion accessor.
 * getInstance builds it on first use under a lock and returns the same instance after that.
 * saveItem looks the word up first: it updates when the stored row has a non-empty data_json and
 * inserts otherwise.
 */
package com.belmevex.heykorea.viewmodel.database.wordDB;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import word.WordDBItem;
import word.WordDao;

public abstract class WordDB extends RoomDatabase {
    /**
     * Written once by getInstance and read without a lock on its fast path; volatile publishes the
     * finished database to other threads.
     */
    public static volatile WordDB instance = null;

    public static final WordDB.Accessor Companion = new WordDB.Accessor(null);

    public abstract WordDao wordDao();

    public static final class Accessor {

        /**
         * The marker is ignored; the only caller passes null.
         */
        public Accessor(DefaultConstructorMarker marker) {
        }

        /**
         * Looks the row up by its `word` primary key.
         */
        public final WordDBItem getItem(Context context, String word) {
            // A null argument throws here, before the database is opened.
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(word, "type");
            return getInstance(context).wordDao().getItem(word);
        }

        public final void saveItem(Context context, WordDBItem item) {
            Intrinsics.checkNotNullParameter(context, "context");
            String word = item.word;
            // item.word is the lookup key, so a null word throws before any query runs.
            Intrinsics.checkNotNullParameter(word, "type");
            WordDBItem dataWord = getItem(context, word);
            boolean hasData = false;
            if (dataWord != null) {
                String dataJson = dataWord.dataJson;
                // A stored row with null or empty data_json counts as absent, so it takes the
                // insert path the same way a missing word does.
                hasData = !(dataJson == null || dataJson.length() == 0);
            }

            if (hasData) {
                getInstance(context).wordDao().update(item);
            } else {
                getInstance(context).wordDao().insert(item);
            }

        }

        public final WordDB getInstance(Context context) {
            WordDB current = WordDB.instance;
            if (current != null) {
                return current;
            }
            WordDB db;
            synchronized (this) {
                // Checked again under the lock, because another thread may have finished building
                // between the unlocked read and here.
                if (WordDB.instance != null) return WordDB.instance;
                // The application context stops the singleton from holding an activity; "Word-db"
                // is the file name.
                RoomDatabase.Builder<WordDB> builder = Room.databaseBuilder(context.getApplicationContext(), WordDB.class, "Word-db");
                // Lets the accessor's reads and writes run on the main thread, where Room would
                // otherwise throw.
                builder.allowMainThreadQueries();
                db = WordDB.instance = builder.build();
            }
            return db;
        }
    }
}
