/*
 * Room's concrete database for the single table lesson_db, keyed by a text type and holding
 * nullable JSON. createOpenHelper supplies a version-1 delegate that creates, checks, drops and
 * opens this schema, and it forwards each of those events to the registered callbacks. The
 * invalidation tracker watches lesson_db, clearAllTables empties it, and lessonDao lazily creates
 * the one DAO that this database hands out.
 */
package com.belmevex.heykorea.viewmodel.database;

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

import lessondb.LessonDao;
import lessondb.LessonDao_Impl;

public final class LessonDB_Impl extends LessonDB {
   public volatile LessonDao _lessonDao;

   @Override
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // Version 1 is the schema version; the first hash after the delegate is the same one written
      // into room_master_table below, and the two must stay equal or the stored schema will be
      // judged different.
      RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
         @Override
         public void dropAllTables(SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `lesson_db`");
            // Once lesson_db is dropped, each registered callback hears of the destructive
            // migration.
            List<RoomDatabase.Callback> callbacks = LessonDB_Impl.this.mCallbacks;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  LessonDB_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
               }
            }

         }

         @Override
         public void onCreate(SupportSQLiteDatabase db) {
            List<RoomDatabase.Callback> callbacks = LessonDB_Impl.this.mCallbacks;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  LessonDB_Impl.this.mCallbacks.get(i).onCreate(db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase db) {
            // Storing the database and starting the invalidation tracker before the callbacks lets
            // those callbacks query and observe straight away.
            LessonDB_Impl.this.mDatabase = db;
            LessonDB_Impl.this.internalInitInvalidationTracker(db);
            List<RoomDatabase.Callback> callbacks = LessonDB_Impl.this.mCallbacks;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  LessonDB_Impl.this.mCallbacks.get(i).onOpen(db);
               }
            }

         }

         @Override
         public void createAllTables(SupportSQLiteDatabase db) {
            // With type as the primary key there is at most one row per lesson type.
            db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_db` (`type` TEXT NOT NULL, `data_json` TEXT, PRIMARY KEY(`type`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Row 42 keeps the identity hash that Room compares on later opens.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '607d38b4e088a373e8d431602a98f3a6')");
         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase db) {
         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase db) {
            DBUtil.dropFtsSyncTriggers(db);
         }

         // Compares the table found on disk with the expected schema
         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            HashMap<String, TableInfo.Column> columns = new HashMap<>(2);
            // type is non-null and the first key column; data_json is nullable and outside the
            // key; a table on disk that differs in any of these fails validation.
            columns.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
            columns.put("data_json", new TableInfo.Column("data_json", "TEXT", false, 0, null, 1));
            HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<>(0);
            HashSet<TableInfo.Index> indices = new HashSet<>(0);
            TableInfo expected = new TableInfo("lesson_db", columns, foreignKeys, indices);
            TableInfo found = TableInfo.read(_db, "lesson_db");
            // When the check fails, both table descriptions go into the message so the mismatch
            // can be seen.
            return !expected.equals(found) ? new RoomOpenHelper.ValidationResult(false, "lesson_db(com.belmevex.heykorea.viewmodel.database.LessonDBItem).\n Expected:\n" + expected + "\n Found:\n" + found) : new RoomOpenHelper.ValidationResult(true, null);
         }
      }, "607d38b4e088a373e8d431602a98f3a6", "d8f735099434f9861ee02108f46e8797");
      Context context = config.context;
      String name = config.name;
      if (context == null) {
         // Without a context the open-helper configuration cannot be built.
         throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
      } else {
         SupportSQLiteOpenHelper.Configuration openHelperConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(_openCallback).build();
         SupportSQLiteOpenHelper openHelper = config.sqliteOpenHelperFactory.create(openHelperConfig);
         return openHelper;
      }
   }

   @Override
   public InvalidationTracker createInvalidationTracker() {
      HashMap<String, String> shadowTables = new HashMap<>(0);
      HashMap<String, Set<String>> viewTables = new HashMap<>(0);
      // Only lesson_db is watched; the shadow-table and view maps are empty.
      return new InvalidationTracker(this, shadowTables, viewTables, "lesson_db");
   }

   @Override
   public void clearAllTables() {
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         // If setTransactionSuccessful is not reached, endTransaction in the finally block rolls
         // this delete back.
         _db.execSQL("DELETE FROM `lesson_db`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // The cursor exists only to run the checkpoint, which copies write-ahead log content into
         // the main file so that VACUUM can shrink it.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
         // still active.
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap result = new HashMap();
      // No type converters are needed by the DAO.
      result.put(LessonDao.class, Collections.emptyList());
      return result;
   }

   @Override
   public LessonDao lessonDao() {
      // The volatile read skips the lock once the DAO exists; the repeated check under the lock
      // creates it only once.
      if (this._lessonDao != null) {
         return this._lessonDao;
      } else {
         synchronized(this) {
            if (this._lessonDao == null) {
               this._lessonDao = new LessonDao_Impl(this);
            }

            return this._lessonDao;
         }
      }
   }
}
