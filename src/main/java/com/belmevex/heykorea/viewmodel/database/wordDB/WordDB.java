package com.belmevex.heykorea.viewmodel.database.wordDB;

import android.content.Context;

import e1.g0_2;
import e1.j0_2;

import jh.e_2;
import jh.j_2;

import word.WordDBItem;
import word.WordDao;

/**
 * Single database over the `word_db` table, kept in `instance` once built.
 */
public abstract class WordDB extends j0_2 {
    public static volatile WordDB instance = null;

    public static final WordDB.Companion Companion = new WordDB.Companion(null);

    public abstract WordDao wordDao();

    public static final class Companion {

        public Companion(e_2 marker) {
        }

        /**
         * Looks the row up by its `word` primary key, even though the parameter is named type.
         */
        public final WordDBItem getItem(Context context, String type) {
            j_2.e(context, "context");
            j_2.e(type, "type");
            return getInstance(context).wordDao().getItem(type);
        }

        public final void saveItem(Context context, WordDBItem item) {
            j_2.e(context, "context");
            // The lookup uses item.word, the primary key; item.id plays no part in choosing update
            // or insert.
            String word = item.word;
            j_2.e(word, "type");
            WordDBItem dataWord = getItem(context, word);
            boolean hasData = false;
            if (dataWord != null) {
                String dataJson = dataWord.dataJson;
                hasData = !(dataJson == null || dataJson.length() == 0);
            }

            // Update only when the stored row has non-empty data_json; a missing row or one with
            // null or empty data_json goes to insert.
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
                // The application context keeps the shared instance from holding the caller's
                // context.
                j0_2.a_2 builder = g0_2.a(context.getApplicationContext(), WordDB.class, "Word-db");
                builder.h = true;
                db = WordDB.instance = (WordDB) builder.b();
            }
            return db;
        }
    }
}
