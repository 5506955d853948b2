/*
 * Turns each DAO call into SQL on the given RoomDatabase. The two write adapters are built once in
 * the constructor and reused, and each write runs inside its own transaction. The read borrows a
 * pooled query, binds the key, maps the first row and returns the query to the pool. Null fields
 * are bound as SQL NULL throughout.
 */
package lessondb;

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
 * LessonDao over lesson_db, in the shape Room generates: one insertion adapter (INSERT OR REPLACE),
 * one update adapter keyed by the primary key, and a query that returns null for a missing row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LessonDao_Impl implements LessonDao {
    // Shared by both adapters and by every call; all transactions and queries go through it.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<LessonDBItem> __insertionAdapterOfLessonDBItem;

    private final EntityDeletionOrUpdateAdapter<LessonDBItem> __updateAdapterOfLessonDBItem;

    public LessonDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter prepares its statement once and binds each entity. REPLACE deletes any row
        // with the same type before inserting, so insert also works as an overwrite.
        this.__insertionAdapterOfLessonDBItem = new EntityInsertionAdapter<LessonDBItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `lesson_db` (`type`,`data_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LessonDBItem value) {
                // Parameter 1 is type and parameter 2 is data_json, in the column order of the SQL
                // above.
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
        // ABORT makes a conflicting update fail and rolls back that statement.
        this.__updateAdapterOfLessonDBItem = new EntityDeletionOrUpdateAdapter<LessonDBItem>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `lesson_db` SET `type` = ?,`data_json` = ? WHERE `type` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LessonDBItem value) {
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
                // The third parameter binds type again, for the WHERE clause, so an update writes
                // into the row with the same key and never changes the key itself.
                if (value.type == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.type);
                }
            }
        };
    }

    @Override
    public void insertLesson(final LessonDBItem lesson) {
        // Room's check throws if this blocking call comes from inside a suspending transaction,
        // which it cannot join.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLessonDBItem.insert(lesson);
            // Marked successful only after the insert returns; if the insert throws,
            // endTransaction rolls it back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateLesson(final LessonDBItem lesson) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle runs the UPDATE for the item; finding no matching row is not an error.
            __updateAdapterOfLessonDBItem.handle(lesson);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LessonDBItem findLesson(final String type) {
        final String _sql = "SELECT * FROM lesson_db WHERE type = ?";
        // acquire takes a pooled statement sized for one argument. It must be released after use,
        // which the finally block below does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds NULL, and in SQL "type = NULL" matches no row, so the result is null.
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        // false means the cursor is not copied into memory; null means there is no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Throws IllegalArgumentException if the table lacks the column, instead of reading a
            // wrong index.
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "data_json");
            final LessonDBItem _result;
            // Only the first row is read; type being the primary key leaves at most one.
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
                _result = new LessonDBItem(_tmpType, _tmpDataJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Closed and released even when mapping throws, so the pooled statement always goes
            // back.
            _cursor.close();
            _statement.release();
        }
    }

    // No type converters are needed, because both columns are plain strings.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
