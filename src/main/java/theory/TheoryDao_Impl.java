package theory;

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
 * TheoryDao over theory_db, in the shape Room generates: one insertion adapter (INSERT OR REPLACE),
 * one update adapter keyed by the primary key, and a query that returns null for a missing row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TheoryDao_Impl implements TheoryDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<TheoryDBItem> __insertionAdapterOfTheoryDBItem;

    private final EntityDeletionOrUpdateAdapter<TheoryDBItem> __updateAdapterOfTheoryDBItem;

    public TheoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTheoryDBItem = new EntityInsertionAdapter<TheoryDBItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `theory_db` (`id`,`data_json`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TheoryDBItem value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.dataJson == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.dataJson);
                }
            }
        };
        this.__updateAdapterOfTheoryDBItem = new EntityDeletionOrUpdateAdapter<TheoryDBItem>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `theory_db` SET `id` = ?,`data_json` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TheoryDBItem value) {
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.dataJson == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.dataJson);
                }
                if (value.id == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.id);
                }
            }
        };
    }

    @Override
    public void insert(final TheoryDBItem item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfTheoryDBItem.insert(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final TheoryDBItem item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfTheoryDBItem.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public TheoryDBItem getItem(final String id) {
        final String _sql = "SELECT * FROM theory_db WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "data_json");
            final TheoryDBItem _result;
            if (_cursor.moveToFirst()) {
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                final String _tmpDataJson;
                if (_cursor.isNull(_cursorIndexOfDataJson)) {
                    _tmpDataJson = null;
                } else {
                    _tmpDataJson = _cursor.getString(_cursorIndexOfDataJson);
                }
                _result = new TheoryDBItem(_tmpId, _tmpDataJson);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
