package com.belmevex.heykorea.viewmodel.database.DataDB;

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
import java.util.Objects;
import java.util.Set;

import datadb.DataDao;
import datadb.DataDao_Impl;

/**
 * Concrete database for the single table data_db, keyed by type.
 */
public final class DataDB_Impl extends DataDB {
   public volatile DataDao _dataDao;

   @Override
   public h1.c_2 d(m_2 config) {
      k0_2 _openCallback = new k0_2(config, new k0_2.a_2(1) {
         @Override
         public void b(h1.b_2 db) {
            // Dropping data_db discards every stored row; nothing is carried over.
            db.A("DROP TABLE IF EXISTS `data_db`");
            List<j0_2.b_2> callbacks = DataDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  Objects.requireNonNull(DataDB_Impl.this.g.get(i));
               }
            }

         }

         @Override
         public void c(h1.b_2 db) {
            List<j0_2.b_2> callbacks = DataDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  Objects.requireNonNull(DataDB_Impl.this.g.get(i));
               }
            }

         }

         @Override
         public void d(h1.b_2 db) {
            DataDB_Impl.this.a = db;
            DataDB_Impl.this.i(db);
            List<j0_2.b_2> callbacks = DataDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  DataDB_Impl.this.g.get(i).a(db);
               }
            }

         }

         @Override
         public void a(h1.b_2 db) {
            // type is the non-null primary key, so there is one row per type string; data_json may
            // be null.
            db.A("CREATE TABLE IF NOT EXISTS `data_db` (`type` TEXT NOT NULL, `data_json` TEXT, PRIMARY KEY(`type`))");
            db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // This hash string is the same one passed to the callback constructor below; the two
            // must stay identical.
            db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e6a94af44c771c5578138c7ad994ca5f')");
         }

         @Override
         public void e(h1.b_2 db) {
         }

         @Override
         public void f(h1.b_2 db) {
            g1.c_2.a(db);
         }

         // Compares the table found on disk with the expected schema
         @Override
         public k0_2.b_2 g(h1.b_2 _db) {
            // The expected columns must mirror the CREATE statement: type is TEXT, not null,
            // primary-key position 1; data_json is nullable TEXT; there are no foreign keys or
            // indices. Editing only one side makes the comparison fail.
            HashMap<String, g1.d_2.a_2> columns = new HashMap<>(2);
            columns.put("type", new g1.d_2.a_2("type", "TEXT", true, 1, (String)null, 1));
            columns.put("data_json", new g1.d_2.a_2("data_json", "TEXT", false, 0, (String)null, 1));
            HashSet<g1.d_2.b_2> foreignKeys = new HashSet<>(0);
            HashSet<g1.d_2.d_3> indices = new HashSet<>(0);
            g1.d_2 expected = new g1.d_2("data_db", columns, foreignKeys, indices);
            g1.d_2 found = g1.d_2.a(_db, "data_db");
            // A mismatch is reported with both the expected and the found table in the message.
            return !expected.equals(found) ? new k0_2.b_2(false, "data_db(com.belmevex.heykorea.viewmodel.database.DataDB.DataDBItem).\n Expected:\n" + expected + "\n Found:\n" + found) : new k0_2.b_2(true, (String)null);
         }
      }, "e6a94af44c771c5578138c7ad994ca5f", "0f7fcd475d27e1afcce8bbb7cbf74603");
      Context context = config.b;
      String name = config.c;
      // A null context is rejected here, before any open helper is built.
      if (context == null) {
         throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
      } else {
         h1.c_2.b_2 openHelperConfig = new h1.c_2.b_2(context, name, _openCallback, false);
         h1.c_2 openHelper = config.a.a(openHelperConfig);
         return openHelper;
      }
   }

   @Override
   public r c() {
      HashMap<String, String> shadowTables = new HashMap<>(0);
      HashMap<String, Set<String>> viewTables = new HashMap<>(0);
      // data_db is the only table listed and must match the CREATE and DROP statements.
      return new r(this, shadowTables, viewTables, "data_db");
   }

   @Override
   public Map<Class<?>, List<Class<?>>> e() {
      HashMap result = new HashMap();
      result.put(DataDao.class, Collections.emptyList());
      return result;
   }

   @Override
   public DataDao dataDao() {
      // The volatile field is read without the lock, then checked again inside it, so only one
      // DataDao_Impl is created.
      if (this._dataDao != null) {
         return this._dataDao;
      } else {
         synchronized(this) {
            if (this._dataDao == null) {
               this._dataDao = new DataDao_Impl(this);
            }

            return this._dataDao;
         }
      }
   }
}
