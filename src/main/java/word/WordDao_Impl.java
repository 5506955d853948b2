/*
 * Runs the word_db reads and writes against a RoomDatabase. Each write goes through a
 * prepared-statement adapter, built once in the constructor and run inside its own transaction.
 * The read binds the key into a pooled query and maps the first cursor row to a WordDBItem. The
 * column order word, data_json, id appears in both adapters' SQL, in their bind indices and in the
 * cursor mapping, so a change to the table has to touch all three places together.
 */
package word;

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
 * WordDao over word_db, in the shape Room generates: one insertion adapter (INSERT OR REPLACE),
 * one update adapter keyed by the primary key, and a query that returns null for a missing row.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class WordDao_Impl implements WordDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<WordDBItem> __insertionAdapterOfWordDBItem;

    private final EntityDeletionOrUpdateAdapter<WordDBItem> __updateAdapterOfWordDBItem;

    public WordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Positions 1 to 3 follow the column list in the SQL. A null field is bound as SQL NULL
        // rather than skipped, so every placeholder always gets a value.
        this.__insertionAdapterOfWordDBItem = new EntityInsertionAdapter<WordDBItem>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `word_db` (`word`,`data_json`,`id`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WordDBItem value) {
                if (value.word == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.word);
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
        this.__updateAdapterOfWordDBItem = new EntityDeletionOrUpdateAdapter<WordDBItem>(__db) {
            @Override
            public String createQuery() {
                // The fourth placeholder is the WHERE key. Under OR ABORT, a constraint violation
                // raised by this statement undoes only that statement and throws, and the
                // enclosing transaction then ends without being marked successful.
                return "UPDATE OR ABORT `word_db` SET `word` = ?,`data_json` = ?,`id` = ? WHERE `word` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, WordDBItem value) {
                if (value.word == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.word);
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
                // The WHERE key is the item's own word. The update can change data_json and id,
                // but only on the row already stored under that word, and a word with no row
                // changes nothing.
                if (value.word == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.word);
                }
            }
        };
    }

    @Override
    public void insert(final WordDBItem item) {
        // This is Room's check against running a blocking call inside a suspending transaction. It
        // happens before the transaction opens, so a failed check leaves nothing to roll back.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfWordDBItem.insert(item);
            // The transaction is marked successful only after the insert returns. If the insert
            // throws, endTransaction in finally rolls the write back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final WordDBItem item) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle returns the number of rows changed, and this method drops it. An update whose
            // word matches no row therefore ends quietly, with no error.
            __updateAdapterOfWordDBItem.handle(item);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public WordDBItem getItem(final String word) {
        final String _sql = "SELECT * FROM word_db WHERE word = ?";
        // The statement is taken from Room's pool with room for one argument. It must go back
        // through release(), which the finally block does even when mapping throws.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Under SQL rules, word = NULL never matches, so a null key always yields a null result
        // rather than the rows whose word is NULL.
        if (word == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, word);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before any row is read. A table missing
            // one of these columns throws here instead of returning a half-filled item.
            final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
            final int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "data_json");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final WordDBItem _result;
            // Only the first row is mapped, and any later rows are ignored. An empty cursor gives
            // null, which is how a missing word reaches the caller.
            if (_cursor.moveToFirst()) {
                final String _tmpWord;
                if (_cursor.isNull(_cursorIndexOfWord)) {
                    _tmpWord = null;
                } else {
                    _tmpWord = _cursor.getString(_cursorIndexOfWord);
                }
                final String _tmpDataJson;
                if (_cursor.isNull(_cursorIndexOfDataJson)) {
                    _tmpDataJson = null;
                } else {
                    _tmpDataJson = _cursor.getString(_cursorIndexOfDataJson);
                }
                final String _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getString(_cursorIndexOfId);
                }
                _result = new WordDBItem(_tmpWord, _tmpDataJson, _tmpId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool, on both the return
            // path and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    // The list is empty because all three columns map straight to strings, with no type converter
    // involved.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
