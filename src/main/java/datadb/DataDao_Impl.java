/*
 * Carries out DataDao against a RoomDatabase. Each adapter holds its SQL and binds a DataDBItem's
 * fields to the placeholders. insertData and updateData run their adapter inside a transaction,
 * and findData binds the key to a pooled query and maps the cursor's first row back into a
 * DataDBItem. Every method first checks that it is not being called inside a suspending
 * transaction.
 */
package datadb;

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
 * DataDao over data_db, in the shape Room generates: one insertion adapter (INSERT OR REPLACE),
 * one update adapter keyed by the primary key, and a query that returns null for a missing row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DataDao_Impl implements DataDao {
    // Every call runs on this database, which also compiles the adapters' statements.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DataDBItem> __insertionAdapterOfDataDBItem;

    private final EntityDeletionOrUpdateAdapter<DataDBItem> __updateAdapterOfDataDBItem;

    public DataDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDataDBItem = new EntityInsertionAdapter<DataDBItem>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE removes a row with the same type before inserting, so insertData acts
                // as an upsert: writing ("a", "{}") over an existing "a" row leaves one row
                // holding "{}".
                return "INSERT OR REPLACE INTO `data_db` (`type`,`data_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataDBItem value) {
                // Placeholders are 1-based and follow the column order; a null field is bound with
                // bindNull.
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
        this.__updateAdapterOfDataDBItem = new EntityDeletionOrUpdateAdapter<DataDBItem>(__db) {
            @Override
            public String createQuery() {
                // The key is bound twice: placeholder 1 sets type to the value it already has and
                // placeholder 3 selects the row, so an update never moves a row to another key.
                return "UPDATE OR ABORT `data_db` SET `type` = ?,`data_json` = ? WHERE `type` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DataDBItem value) {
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
                // The WHERE key comes from the same field as placeholder 1.
                if (value.type == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.type);
                }
            }
        };
    }

    @Override
    public void insertData(final DataDBItem data) {
        // Room's check that this blocking call is not made from within a suspending transaction.
        __db.assertNotSuspendingTransaction();
        // The write commits only if insert returns normally; an exception skips
        // setTransactionSuccessful, so endTransaction rolls it back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfDataDBItem.insert(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateData(final DataDBItem data) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // A key with no row matches nothing, and the committed transaction leaves the table
            // unchanged.
            __updateAdapterOfDataDBItem.handle(data);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public DataDBItem findData(final String type) {
        final String _sql = "SELECT * FROM data_db WHERE type = ?";
        // Takes a statement with one argument slot from Room's pool; the finally block releases
        // it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null key binds NULL, and "type = NULL" matches no row in SQL, so the lookup returns
        // null.
        if (type == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, type);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are found by name, so the mapping does not depend on the column order of
            // SELECT *; a missing column throws.
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "data_json");
            final DataDBItem _result;
            // Only the first row is read; with type as the primary key there is at most one.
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
                _result = new DataDBItem(_tmpType, _tmpDataJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor is always closed and the statement
            // returned to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    // Room asks for the type converters this DAO needs; there are none, since both columns are
    // strings.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
