package com.belmevex.heykorea.viewmodel.database.DataDB;

import android.content.Context;

import e1.g0_2;
import e1.j0_2;

import jh.e_2;
import jh.j_2;

import datadb.DataDBItem;
import datadb.DataDao;

/**
 * Holds one database per process in the volatile instance field; all access goes through
 * getInstance.
 */
public abstract class DataDB extends j0_2 {
    public static volatile DataDB instance;
    public static final Companion Companion = new Companion((e_2) null);

    public abstract DataDao dataDao();

    public static final class Companion {
        public Companion(e_2 marker) {
        }

        public final DataDB getInstance(Context context) {
            DataDB current = DataDB.instance;
            if (current != null) {
                return current;
            } else {
                DataDB created;
                synchronized (this) {
                    j0_2.a_2 builder = g0_2.a(context.getApplicationContext(), DataDB.class, "Data-db");
                    builder.h = true;
                    created = (DataDB) builder.b();
                    DataDB.instance = created;
                }
                return created;
            }
        }

        /**
         * The lookup key differs from the saved item's own key. For example, type "vocab" with
         * previousDataType "3" looks up "vocab_3". A null suffix gives "vocab_null" through string
         * concatenation.
         */
        public final void saveData(Context context, DataDBItem dataItem, String previousDataType) {
            // Existence is checked under the combined key "<type>_<suffix>"
            String typeData = dataItem.type + "_" + previousDataType;
            j_2.e(typeData, "type");
            DataDBItem data = getInstance(context).dataDao().findData(typeData);
            boolean hasData = false;
            if (data != null) {
                String jsonData = data.dataJson;
                // Null and "" both count as no data, so insert is used for them.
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
