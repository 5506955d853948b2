package com.belmevex.heykorea.viewmodel.database.theoryDB;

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

import theory.TheoryDao;
import theory.TheoryDao_Impl;

public final class ResultDB_Impl extends ResultDB {
   public volatile TheoryDao _theoryDao;

   @Override
   public h1.c_2 d(m_2 config) {
      // The hash here must equal the identity_hash written into room_master_table below.
      k0_2 _openCallback = new k0_2(config, new k0_2.a_2(1) {
         @Override
         public void a(h1.b_2 _db) {
            // id is the text primary key and must be non-null; data_json may be null.
            _db.A("CREATE TABLE IF NOT EXISTS `theory_db` (`id` TEXT NOT NULL, `data_json` TEXT, PRIMARY KEY(`id`))");
            _db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // Row 42 holds the identity hash; INSERT OR REPLACE keeps a single row across repeated
            // creates.
            _db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '82eb5471fc9fd18d21772bc5af49ee99')");
         }

         @Override
         public void b(h1.b_2 _db) {
            // Drops `theory_db` with every stored row; nothing is copied across.
            _db.A("DROP TABLE IF EXISTS `theory_db`");
            List<j0_2.b_2> callbacks = ResultDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  ResultDB_Impl.this.g.get(i);
               }
            }

         }

         @Override
         public void c(h1.b_2 _db) {
            List<j0_2.b_2> callbacks = ResultDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  ResultDB_Impl.this.g.get(i);
               }
            }

         }

         @Override
         public void d(h1.b_2 _db) {
            // The opened database is stored before i and the callbacks run.
            ResultDB_Impl.this.a = _db;
            ResultDB_Impl.this.i(_db);
            List<j0_2.b_2> callbacks = ResultDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int size = callbacks.size(); i < size; ++i) {
                  ResultDB_Impl.this.g.get(i).a(_db);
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
            HashMap<String, g1.d_2.a_2> _columnsTheoryDb = new HashMap<>(2);
            // id: TEXT, not null, first primary-key column.
            _columnsTheoryDb.put("id", new g1.d_2.a_2("id", "TEXT", true, 1, null, 1));
            // data_json: TEXT, nullable, not part of the key.
            _columnsTheoryDb.put("data_json", new g1.d_2.a_2("data_json", "TEXT", false, 0, null, 1));
            HashSet<g1.d_2.b_2> _foreignKeysTheoryDb = new HashSet<>(0);
            HashSet<g1.d_2.d_3> _indicesTheoryDb = new HashSet<>(0);
            g1.d_2 _infoTheoryDb = new g1.d_2("theory_db", _columnsTheoryDb, _foreignKeysTheoryDb, _indicesTheoryDb);
            g1.d_2 _existingTheoryDb = g1.d_2.a(_db, "theory_db");
            // Any difference from the on-disk table fails the check, and the message shows both
            // the expected and found schemas.
            if (!_infoTheoryDb.equals(_existingTheoryDb)) {
               return new k0_2.b_2(false, "theory_db(com.belmevex.heykorea.viewmodel.database.theoryDB.TheoryDBItem).\n Expected:\n" + _infoTheoryDb + "\n" + " Found:\n" + _existingTheoryDb);
            } else {
               return new k0_2.b_2(true, null);
            }
         }
      }, "82eb5471fc9fd18d21772bc5af49ee99", "9cbae0eb840f428c9e90fb688d857919");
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
      // No converter classes are registered for the DAO.
      _typeConvertersMap.put(TheoryDao.class, Collections.emptyList());
      return _typeConvertersMap;
   }

   @Override
   public r c() {
      HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
      HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
      // The table name here must match the one created above.
      return new r(this, _shadowTablesMap, _viewTables, "theory_db");
   }

   @Override
   public TheoryDao theoryDao() {
      // Fast path reads the volatile field without locking.
      if (this._theoryDao != null) {
         return this._theoryDao;
      } else {
         synchronized(this) {
            // Checked again under the lock so two racing callers still share one DAO.
            if (this._theoryDao == null) {
               this._theoryDao = new TheoryDao_Impl(this);
            }

            return this._theoryDao;
         }
      }
   }
}
