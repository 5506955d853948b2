package com.belmevex.heykorea.viewmodel.database.wordDB;

import android.content.Context;

import e1.j0_2;
import e1.k0_2;
import e1.m_2;
import e1.r;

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
   public h1.c_2 d(m_2 config) {
      // The hash here must equal the identity_hash written into room_master_table below.
      k0_2 _openCallback = new k0_2(config, new k0_2.a_2(1) {
         @Override
         public void a(h1.b_2 _db) {
            // word is the text primary key and must be non-null; data_json and id may be null.
            _db.A("CREATE TABLE IF NOT EXISTS `word_db` (`word` TEXT NOT NULL, `data_json` TEXT, `id` TEXT, PRIMARY KEY(`word`))");
            _db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Row 42 holds the identity hash; INSERT OR REPLACE keeps a single row across repeated
            // creates.
            _db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f76acfef7bf2e28f26b477445d742ab')");
         }

         @Override
         public void b(h1.b_2 _db) {
            // Drops `word_db` with every stored row; nothing is copied across.
            _db.A("DROP TABLE IF EXISTS `word_db`");
            List<j0_2.b_2> callbacks = WordDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  WordDB_Impl.this.g.get(i);
               }
            }

         }

         @Override
         public void c(h1.b_2 _db) {
            List<j0_2.b_2> callbacks = WordDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  WordDB_Impl.this.g.get(i);
               }
            }

         }

         @Override
         public void d(h1.b_2 _db) {
            // The opened database is stored before i and the callbacks run.
            WordDB_Impl.this.a = _db;
            WordDB_Impl.this.i(_db);
            List<j0_2.b_2> callbacks = WordDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  WordDB_Impl.this.g.get(i).a(_db);
               }
            }

         }

         @Override
         public void e(h1.b_2 _db) {
         }

         @Override
         public void f(h1.b_2 _db) {
            g1.c_2.a(_db);
         }

         @Override
         public k0_2.b_2 g(h1.b_2 _db) {
            // Expected schema; it must mirror the CREATE statement above column by column.
            HashMap<String, g1.d_2.a_2> _columnsWordDb = new HashMap<>(3);
            // word: TEXT, not null, first primary-key column.
            _columnsWordDb.put("word", new g1.d_2.a_2("word", "TEXT", true, 1, null, 1));
            _columnsWordDb.put("data_json", new g1.d_2.a_2("data_json", "TEXT", false, 0, null, 1));
            // id: TEXT, nullable and outside the key, so duplicate ids are allowed.
            _columnsWordDb.put("id", new g1.d_2.a_2("id", "TEXT", false, 0, null, 1));
            HashSet<g1.d_2.b_2> _foreignKeysWordDb = new HashSet<>(0);
            HashSet<g1.d_2.d_3> _indicesWordDb = new HashSet<>(0);
            g1.d_2 _infoWordDb = new g1.d_2("word_db", _columnsWordDb, _foreignKeysWordDb, _indicesWordDb);
            g1.d_2 _existingWordDb = g1.d_2.a(_db, "word_db");
            // Any difference from the on-disk table fails the check, and the message shows both
            // the expected and found schemas.
            if (!_infoWordDb.equals(_existingWordDb)) {
               return new k0_2.b_2(false, "word_db(com.belmevex.heykorea.viewmodel.database.wordDB.WordDBItem).\n Expected:\n" + _infoWordDb + "\n" + " Found:\n" + _existingWordDb);
            } else {
               return new k0_2.b_2(true, null);
            }
         }
      }, "6f76acfef7bf2e28f26b477445d742ab", "e93cc3fd2010e4389f2c727923fca4f1");
      Context context = config.b;
      String name = config.c;
      // Without a context no helper can be built, so this fails at once.
      if (context != null) {
         return config.a.a(new h1.c_2.b_2(context, name, _openCallback, false));
      } else {
         throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
      }
   }

   @Override
   public Map<Class<?>, List<Class<?>>> e() {
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
      _typeConvertersMap.put(WordDao.class, Collections.emptyList());
      return _typeConvertersMap;
   }

   @Override
   public r c() {
      HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
      HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
      // The table name here must match the one created above.
      return new r(this, _shadowTablesMap, _viewTables, "word_db");
   }

   @Override
   public WordDao wordDao() {
      // Fast path reads the volatile field without locking.
      if (this._wordDao != null) {
         return this._wordDao;
      } else {
         synchronized(this) {
            // Checked again under the lock so two racing callers still share one DAO.
            if (this._wordDao == null) {
               this._wordDao = new WordDao_Impl(this);
            }

            return this._wordDao;
         }
      }
   }
}
