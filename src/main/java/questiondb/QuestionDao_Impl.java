/*
 * Implements QuestionDao directly on a RoomDatabase. The insert and update adapters are built once
 * in the constructor and reused. Each write runs in its own transaction. The read binds its key
 * into a pooled query and maps the first cursor row into a QuestionDBItem.
 */
package questiondb;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

/**
 * QuestionDao over questions_db, in the shape Room generates: one insertion adapter (INSERT OR REPLACE),
 * one update adapter keyed by the primary key, and a query that returns null for a missing row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuestionDao_Impl implements QuestionDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<QuestionDBItem> __insertionAdapterOfQuestionDBItem;

    private final EntityDeletionOrUpdateAdapter<QuestionDBItem> __updateAdapterOfQuestionDBItem;

    public QuestionDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfQuestionDBItem = new EntityInsertionAdapter<QuestionDBItem>(__db) {
            @Override
            public String createQuery() {
                // REPLACE makes an insert whose type already has a row delete that row and write
                // the new one, so insertQuestion also overwrites a cached part.
                return "INSERT OR REPLACE INTO `questions_db` (`type`,`data_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QuestionDBItem value) {
                // Index 1 is type and index 2 is data_json, in the column order of the statement;
                // a null field binds SQL NULL instead of a string.
                if (value.type == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.type);
                }
                if (value.dataJson == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.dataJson);
                }
            }
        };
        this.__updateAdapterOfQuestionDBItem = new EntityDeletionOrUpdateAdapter<QuestionDBItem>(__db) {
            @Override
            public String createQuery() {
                // The same type is bound to the SET and WHERE parameters, so an update keeps the
                // row under its key and only replaces data_json. A type with no row updates
                // nothing, and OR ABORT undoes this statement on a constraint error.
                return "UPDATE OR ABORT `questions_db` SET `type` = ?,`data_json` = ? WHERE `type` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, QuestionDBItem value) {
                if (value.type == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.type);
                }
                if (value.dataJson == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.dataJson);
                }
                if (value.type == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.type);
                }
            }
        };
    }

    @Override
    public void insertQuestion(final QuestionDBItem question) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfQuestionDBItem.insert(question);
            // Marked successful only after the insert returns; if it throws, endTransaction in the
            // finally block rolls the write back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateQuestion(final QuestionDBItem question) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfQuestionDBItem.handle(question);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public QuestionDBItem findQuestion(final String type) {
        final String _sql = "SELECT * FROM questions_db WHERE type = ?";
        // Taken from Room's statement pool with one argument slot; it must go back through
        // release, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds NULL, and since type = NULL is never true in SQL, no row matches and
        // the method returns null.
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "data_json");
            final QuestionDBItem _result;
            // Only the first row is read; type is the primary key, so there is at most one, and an
            // empty cursor yields null.
            if (_cursor.moveToFirst()) {
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final String _tmpDataJson;
                if (_cursor.isNull(_cursorIndexOfDataJson)) {
                    _tmpDataJson = null;
                } else {
                    _tmpDataJson = _cursor.getString(_cursorIndexOfDataJson);
                }
                _result = new QuestionDBItem(_tmpType, _tmpDataJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released on every path, including an
            // exception while mapping.
            _cursor.close();
            _statement.release();
        }
    }

    // Empty, since both columns are strings that need no type converter.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
