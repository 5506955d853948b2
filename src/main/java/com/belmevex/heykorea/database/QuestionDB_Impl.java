/*
 * Backs QuestionDB with one table, questions_db, keyed by the text column type with a nullable
 * data_json text column. h puts create, drop, open and check steps for that table in a p0_2
 * callback and gives it, with values from the configuration, to configuration.a to obtain the
 * helper. g tracks changes to the same table, and getDao creates one QuestionDao_Impl per database
 * object on first use. The identity string inserted into room_master_table equals the first string
 * argument passed to p0_2.
 */
package com.belmevex.heykorea.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;

import dao.QuestionDao;
import dao.QuestionDao_Impl;

import q4.n_2;
import q4.p0_2;

import s4.g_2;

import v4.i_2;
import v4.j_2;

public final class QuestionDB_Impl extends QuestionDB {
  /**
   * Volatile and read before any lock in getDao, so once assigned it is visible to every thread
   * without synchronizing.
   */
  public volatile QuestionDao _dao;

  @Override
  public j_2 h(n_2 configuration) {
    final p0_2 _openCallback = new p0_2(configuration, new p0_2.a_2(1) {
      @Override
      public void a(i_2 db) {
        // type is the primary key, so each type value has at most one row; data_json may be null.
        db.r("CREATE TABLE IF NOT EXISTS `questions_db` (`type` TEXT NOT NULL, `data_json` TEXT, PRIMARY KEY(`type`))");
        db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on id 42 keeps exactly one row, so a repeat run overwrites it instead
        // of adding another; the string equals the first string given to p0_2 below.
        db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e67a552b31ae7c8c537fbfffd4087ed3')");
      }

      @Override
      public void b(i_2 db) {
        // Drops questions_db only, keeping room_master_table, then each element of h, in list
        // order, receives b with the same db.
        db.r("DROP TABLE IF EXISTS `questions_db`");
        if (QuestionDB_Impl.this.h != null) {
          for (int _i = 0, _size = QuestionDB_Impl.this.h.size(); _i < _size; _i++) {
            QuestionDB_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      public void c(i_2 db) {
        if (QuestionDB_Impl.this.h != null) {
          for (int _i = 0, _size = QuestionDB_Impl.this.h.size(); _i < _size; _i++) {
            QuestionDB_Impl.this.h.get(_i).a(db);
          }
        }
      }

      // Keeps the opened database, starts invalidation tracking and notifies the callbacks.
      @Override
      public void d(i_2 db) {
        // Assigns db to a before t and the loop run, so anything they read from a already refers
        // to this database.
        QuestionDB_Impl.this.a = db;
        QuestionDB_Impl.this.t(db);
        if (QuestionDB_Impl.this.h != null) {
          for (int _i = 0, _size = QuestionDB_Impl.this.h.size(); _i < _size; _i++) {
            QuestionDB_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(i_2 db) {
      }

      @Override
      public void f(i_2 db) {
        s4.c_2.a(db);
      }

      @Override
      public p0_2.b_2 g(i_2 db) {
        // Expected shape: type is TEXT, not null, primary-key position 1; data_json is TEXT,
        // nullable and outside the key; no foreign keys and no indices.
        final HashMap<String, g_2.a_2> _columnsQuestionsDb = new HashMap<String, g_2.a_2>(2);
        _columnsQuestionsDb.put("type", new g_2.a_2("type", "TEXT", true, 1, null, 1));
        _columnsQuestionsDb.put("data_json", new g_2.a_2("data_json", "TEXT", false, 0, null, 1));
        final HashSet<g_2.b_2> _foreignKeysQuestionsDb = new HashSet<g_2.b_2>(0);
        final HashSet<g_2.d_2> _indicesQuestionsDb = new HashSet<g_2.d_2>(0);
        final g_2 _infoQuestionsDb = new g_2("questions_db", _columnsQuestionsDb, _foreignKeysQuestionsDb, _indicesQuestionsDb);
        final g_2 _existingQuestionsDb = g_2.a(db, "questions_db");
        // Compares with what g_2.a reads from the open file; if equals fails, the result is false
        // and its message shows both the expected and the found description.
        if (!_infoQuestionsDb.equals(_existingQuestionsDb)) {
          return new p0_2.b_2(false, "questions_db(com.belmevex.heykorea.database.QuestionDBItem).\n"
                  + " Expected:\n" + _infoQuestionsDb + "\n"
                  + " Found:\n" + _existingQuestionsDb);
        }
        return new p0_2.b_2(true, null);
      }
    }, "e67a552b31ae7c8c537fbfffd4087ed3", "b41d15f577a99ae8db1fd41ff922d9ae");
    // Runs configuration.b, configuration.c and the open callback through the builder chain, then
    // configuration.a produces the helper from it.
    final j_2.b_2 _sqliteConfig = j_2.b_2.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final j_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks questions_db alone; with both maps empty, no shadow tables or views feed the tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "questions_db");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the list QuestionDao_Impl reports, keyed by the QuestionDao interface.
    _typeConvertersMap.put(QuestionDao.class, QuestionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends r4.a_2>> n() {
    // Empty: no auto-migration specs, in line with j below returning an empty list.
    final HashSet<Class<? extends r4.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends r4.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<r4.b_2> j(
      final Map<Class<? extends r4.a_2>, r4.a_2> autoMigrationSpecsMap) {
    return Arrays.asList(new r4.b_2[0]);
  }

  @Override
  public QuestionDao getDao() {
    // Double-checked: the lock is entered only while _dao is null, and the inner test keeps two
    // racing threads from each building a QuestionDao_Impl.
    if (_dao != null) {
      return _dao;
    } else {
      synchronized(this) {
        if(_dao == null) {
          _dao = new QuestionDao_Impl(this);
        }
        return _dao;
      }
    }
  }
}
