/*
 * Implements ResultDB on Room's runtime for one table, theory_db, keyed by a text id, with a
 * nullable data_json column. createOpenHelper gives SQLite a RoomOpenHelper whose delegate
 * creates, validates and drops that table, and relays create, open and destructive-migration
 * events to the registered callbacks. onOpen stores the open database and starts the invalidation
 * tracker, which watches theory_db alone. theoryDao lazily builds one TheoryDao_Impl per database,
 * and clearAllTables empties the table and compacts the file.
 */
package com.belmevex.heykorea.viewmodel.database.theoryDB;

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

import theory.TheoryDao;
import theory.TheoryDao_Impl;

public final class ResultDB_Impl extends ResultDB {
   public volatile TheoryDao _theoryDao;

   @Override
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // Schema version 1. The two strings after the delegate are identity hashes that
      // RoomOpenHelper compares with the one stored in room_master_table to tell whether the file
      // matches this schema.
      RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
         @Override
         public void createAllTables(SupportSQLiteDatabase _db) {
            // id is the only key column and may not be null; data_json may be null.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `theory_db` (`id` TEXT NOT NULL, `data_json` TEXT, PRIMARY KEY(`id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // INSERT OR REPLACE keeps a single row under the fixed id, so recreating the tables
            // overwrites the stored hash instead of adding a row.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82eb5471fc9fd18d21772bc5af49ee99')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `theory_db`");
            // Callbacks run only after the table is dropped, so each onDestructiveMigration sees
            // the emptied schema.
            List<RoomDatabase.Callback> callbacks = ResultDB_Impl.this.mCallbacks;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  ResultDB_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
               }
            }

         }

         @Override
         public void onCreate(SupportSQLiteDatabase _db) {
            List<RoomDatabase.Callback> callbacks = ResultDB_Impl.this.mCallbacks;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  ResultDB_Impl.this.mCallbacks.get(i).onCreate(_db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase _db) {
            // The database is stored and the tracker started before the callbacks run, so a
            // callback's onOpen can already query through this instance.
            ResultDB_Impl.this.mDatabase = _db;
            ResultDB_Impl.this.internalInitInvalidationTracker(_db);
            List<RoomDatabase.Callback> callbacks = ResultDB_Impl.this.mCallbacks;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  ResultDB_Impl.this.mCallbacks.get(i).onOpen(_db);
               }
            }

         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase _db) {
         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Drops any full-text-search sync triggers before a migration alters tables; theory_db
            // declares none.
            DBUtil.dropFtsSyncTriggers(_db);
         }

         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> _columnsTheoryDb = new HashMap<>(2);
            // The arguments are name, type, not-null, primary-key position and default; id is key
            // column 1, and data_json has position 0, meaning it is not part of the key.
            _columnsTheoryDb.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
            _columnsTheoryDb.put("data_json", new TableInfo.Column("data_json", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> _foreignKeysTheoryDb = new HashSet<>(0);
            HashSet<TableInfo.Index> _indicesTheoryDb = new HashSet<>(0);
            TableInfo _infoTheoryDb = new TableInfo("theory_db", _columnsTheoryDb, _foreignKeysTheoryDb, _indicesTheoryDb);
            TableInfo _existingTheoryDb = TableInfo.read(_db, "theory_db");
            // Any difference in columns, keys or indices fails validation, and the message shows
            // both the expected and the found table.
            if (!_infoTheoryDb.equals(_existingTheoryDb)) {
               return new RoomOpenHelper.ValidationResult(false, "theory_db(com.belmevex.heykorea.viewmodel.database.theoryDB.TheoryDBItem).\n Expected:\n" + _infoTheoryDb + "\n" + " Found:\n" + _existingTheoryDb);
            } else {
               return new RoomOpenHelper.ValidationResult(true, null);
            }
         }
      }, "82eb5471fc9fd18d21772bc5af49ee99", "9cbae0eb840f428c9e90fb688d857919");
      Context context = config.context;
      String name = config.name;
      // Without a context the helper factory cannot be configured, so this throws instead of
      // returning a helper.
      if (context != null) {
         return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build());
      } else {
         throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
      }
   }

   @Override
   public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
      _typeConvertersMap.put(TheoryDao.class, Collections.emptyList());
      return _typeConvertersMap;
   }

   @Override
   public InvalidationTracker createInvalidationTracker() {
      HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
      HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
      // With no shadow tables or views, a write to theory_db invalidates observers of that table
      // alone.
      return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "theory_db");
   }

   @Override
   public void clearAllTables() {
      // Throws on the main thread, even though the accessor allows main-thread queries for
      // ordinary calls.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `theory_db`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // This runs in finally, so it happens even when the delete failed; the full checkpoint
         // writes the log back into the main file before VACUUM.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // VACUUM is skipped inside an enclosing transaction because SQLite rejects it there.
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   public TheoryDao theoryDao() {
      if (this._theoryDao != null) {
         return this._theoryDao;
      } else {
         synchronized(this) {
            // Checked again under the lock, so two threads racing past the unlocked read still
            // share one TheoryDao_Impl.
            if (this._theoryDao == null) {
               this._theoryDao = new TheoryDao_Impl(this);
            }

            return this._theoryDao;
         }
      }
   }
}
