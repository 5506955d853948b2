/*
 * Implements WordDB on Room's runtime for one table, word_db, keyed by a text word with nullable
 * data_json and id columns. createOpenHelper gives SQLite a RoomOpenHelper whose delegate creates,
 * validates and drops that table, and passes lifecycle events on to the registered callbacks.
 * onOpen records the open database and starts the invalidation tracker for word_db. wordDao lazily
 * creates one WordDao_Impl per database, and clearAllTables deletes every row and then compacts
 * the file.
 */
package com.belmevex.heykorea.viewmodel.database.wordDB;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import word.WordDao;
import word.WordDao_Impl;

public final class WordDB_Impl extends WordDB {
   public volatile WordDao _wordDao;

   @Override
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // Schema version 1. The two trailing strings are identity hashes that RoomOpenHelper checks
      // against room_master_table when the file is opened.
      RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
         @Override
         public void createAllTables(SupportSQLiteDatabase _db) {
            // word is the only key and may not be null; data_json and id are nullable and not part
            // of the key.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `word_db` (`word` TEXT NOT NULL, `data_json` TEXT, `id` TEXT, PRIMARY KEY(`word`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // INSERT OR REPLACE keeps exactly one row at the fixed id, so recreating the tables
            // replaces the stored hash.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f76acfef7bf2e28f26b477445d742ab')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `word_db`");
            // Callbacks are notified only after the drop, so each onDestructiveMigration sees the
            // table already gone.
            List<RoomDatabase.Callback> callbacks = WordDB_Impl.this.mCallbacks;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  WordDB_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
               }
            }

         }

         @Override
         public void onCreate(SupportSQLiteDatabase _db) {
            List<RoomDatabase.Callback> callbacks = WordDB_Impl.this.mCallbacks;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  WordDB_Impl.this.mCallbacks.get(i).onCreate(_db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase _db) {
            // Storing the database and starting the tracker before the callbacks lets a callback's
            // onOpen query through this instance.
            WordDB_Impl.this.mDatabase = _db;
            WordDB_Impl.this.internalInitInvalidationTracker(_db);
            List<RoomDatabase.Callback> callbacks = WordDB_Impl.this.mCallbacks;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  WordDB_Impl.this.mCallbacks.get(i).onOpen(_db);
               }
            }

         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase _db) {
         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Removes any full-text-search sync triggers before migration; word_db declares none.
            DBUtil.dropFtsSyncTriggers(_db);
         }

         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsWordDb = new HashMap<>(3);
            // The arguments are name, type, not-null, primary-key position and default; word is
            // key column 1, and position 0 marks data_json and id as outside the key.
            _columnsWordDb.put("word", new TableInfo.Column("word", "TEXT", true, 1, null, 1));
            _columnsWordDb.put("data_json", new TableInfo.Column("data_json", "TEXT", false, 0, null, 1));
            _columnsWordDb.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysWordDb = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesWordDb = new HashSet<>(0);
            TableInfo _infoWordDb = new TableInfo("word_db", _columnsWordDb, _foreignKeysWordDb, _indicesWordDb);
            TableInfo _existingWordDb = TableInfo.read(_db, "word_db");
            // Any mismatch in columns, keys or indices fails validation, and the message gives
            // both the expected and the found table.
            if (!_infoWordDb.equals(_existingWordDb)) {
               return new RoomOpenHelper.ValidationResult(false, "word_db(com.belmevex.heykorea.viewmodel.database.wordDB.WordDBItem).\n Expected:\n" + _infoWordDb + "\n" + " Found:\n" + _existingWordDb);
            } else {
               return new RoomOpenHelper.ValidationResult(true, null);
            }
         }
      }, "6f76acfef7bf2e28f26b477445d742ab", "e93cc3fd2010e4389f2c727923fca4f1");
      Context context = config.context;
      String name = config.name;
      // Without a context the helper cannot be configured, so this throws instead of returning a
      // helper.
      if (context != null) {
         return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build());
      } else {
         throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
      }
   }

   @Override
   public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
      _typeConvertersMap.put(WordDao.class, Collections.emptyList());
      return _typeConvertersMap;
   }

   @Override
   public InvalidationTracker createInvalidationTracker() {
      HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
      HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
      // With no shadow tables or views, only writes to word_db reach observers.
      return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "word_db");
   }

   @Override
   public void clearAllTables() {
      // Throws on the main thread, although the accessor allows main-thread queries for ordinary
      // calls.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `word_db`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // Runs in finally, so it follows even a failed delete; the full checkpoint writes the log
         // back into the main file before VACUUM.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // VACUUM is skipped while an enclosing transaction is open because SQLite rejects it
         // inside one.
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   public WordDao wordDao() {
      if (this._wordDao != null) {
         return this._wordDao;
      } else {
         synchronized(this) {
            // Checked again under the lock, so threads racing past the unlocked read still share a
            // single WordDao_Impl.
            if (this._wordDao == null) {
               this._wordDao = new WordDao_Impl(this);
            }

            return this._wordDao;
         }
      }
   }
}
