/*
 * Backs WordDB with one table, word_db, keyed by the text column word, plus nullable data_json and
 * id text columns. h wraps create, drop, open and check steps for that table in a p0_2 callback
 * and gives it, with values from the configuration, to configuration.a for the helper. g tracks
 * changes to the same table, and getDao builds one WordDao_Impl per database object on first use.
 * The identity string inserted into room_master_table equals the first string argument passed to
 * p0_2.
 */
package com.belmevex.heykorea.database;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;

import dao.WordDao;
import dao.WordDao_Impl;

import q4.n_2;
import q4.p0_2;

import v4.i_2;
import v4.j_2;

public final class WordDB_Impl extends WordDB {
  /**
   * Volatile and read ahead of any lock in getDao, so once assigned it is seen by all threads
   * without synchronizing.
   */
  public volatile WordDao _dao;

  @Override
  public j_2 h(n_2 configuration) {
    final p0_2 _openCallback = new p0_2(configuration, new p0_2.a_2(1) {
      @Override
      public void a(i_2 db) {
        // word is the primary key, so each word has at most one row; data_json and id are both
        // nullable and id is not unique.
        db.r("CREATE TABLE IF NOT EXISTS `word_db` (`word` TEXT NOT NULL, `data_json` TEXT, `id` TEXT, PRIMARY KEY(`word`))");
        db.r("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on id 42 leaves a single row, so a repeat run overwrites it; the
        // string equals the first string given to p0_2 below.
        db.r("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f76acfef7bf2e28f26b477445d742ab')");
      }

      @Override
      public void b(i_2 db) {
        // Drops word_db only, leaving room_master_table, then each element of h, in list order,
        // receives b with the same db.
        db.r("DROP TABLE IF EXISTS `word_db`");
        if (WordDB_Impl.this.h != null) {
          for (int _i = 0, _size = WordDB_Impl.this.h.size(); _i < _size; _i++) {
            WordDB_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      public void c(i_2 db) {
        if (WordDB_Impl.this.h != null) {
          for (int _i = 0, _size = WordDB_Impl.this.h.size(); _i < _size; _i++) {
            WordDB_Impl.this.h.get(_i).a(db);
          }
        }
      }

      // Keeps the opened database, starts invalidation tracking and notifies the callbacks.
      @Override
      public void d(i_2 db) {
        // Puts db into a before t and the loop, so anything they read from a already refers to
        // this database.
        WordDB_Impl.this.a = db;
        WordDB_Impl.this.t(db);
        if (WordDB_Impl.this.h != null) {
          for (int _i = 0, _size = WordDB_Impl.this.h.size(); _i < _size; _i++) {
            WordDB_Impl.this.h.get(_i).c(db);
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
        // Expected shape: word is TEXT, not null, primary-key position 1; data_json and id are
        // TEXT, nullable and outside the key; no foreign keys and no indices.
        final HashMap<String, s4.g_2.a_2> _columnsWordDb = new HashMap<String, s4.g_2.a_2>(3);
        _columnsWordDb.put("word", new s4.g_2.a_2("word", "TEXT", true, 1, null, 1));
        _columnsWordDb.put("data_json", new s4.g_2.a_2("data_json", "TEXT", false, 0, null, 1));
        _columnsWordDb.put("id", new s4.g_2.a_2("id", "TEXT", false, 0, null, 1));
        final HashSet<s4.g_2.b_2> _foreignKeysWordDb = new HashSet<s4.g_2.b_2>(0);
        final HashSet<s4.g_2.d_2> _indicesWordDb = new HashSet<s4.g_2.d_2>(0);
        final s4.g_2 _infoWordDb = new s4.g_2("word_db", _columnsWordDb, _foreignKeysWordDb, _indicesWordDb);
        final s4.g_2 _existingWordDb = s4.g_2.a(db, "word_db");
        // Compares with what s4.g_2.a reads from the open file; when equals fails, the result is
        // false and the message prints both the expected and the found description.
        if (!_infoWordDb.equals(_existingWordDb)) {
          return new p0_2.b_2(false, "word_db(com.belmevex.heykorea.database.WordDBItem).\n"
                  + " Expected:\n" + _infoWordDb + "\n"
                  + " Found:\n" + _existingWordDb);
        }
        return new p0_2.b_2(true, null);
      }
    }, "6f76acfef7bf2e28f26b477445d742ab", "e93cc3fd2010e4389f2c727923fca4f1");
    // Passes configuration.b, configuration.c and the open callback through the builder chain, and
    // configuration.a produces the helper from the result.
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
    // Tracks word_db alone; both maps are empty, so no shadow tables or views feed the tracker.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "word_db");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Registers the list WordDao_Impl reports, keyed by the WordDao interface.
    _typeConvertersMap.put(WordDao.class, WordDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends r4.a_2>> n() {
    // Empty: no auto-migration specs, consistent with j below returning an empty list.
    final HashSet<Class<? extends r4.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends r4.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<r4.b_2> j(
      final Map<Class<? extends r4.a_2>, r4.a_2> autoMigrationSpecsMap) {
    return Arrays.asList(new r4.b_2[0]);
  }

  @Override
  public WordDao getDao() {
    // Double-checked: the lock is taken only while _dao is null, and the inner test stops two
    // racing threads from each creating a WordDao_Impl.
    if (_dao != null) {
      return _dao;
    } else {
      synchronized(this) {
        if(_dao == null) {
          _dao = new WordDao_Impl(this);
        }
        return _dao;
      }
    }
  }
}
