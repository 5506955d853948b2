package com.belmevex.heykorea.viewmodel.database;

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

import lessondb.LessonDao;
import lessondb.LessonDao_Impl;

/**
 * Concrete database for the single table lesson_db, keyed by lesson type.
 */
public final class LessonDB_Impl extends LessonDB {
   public volatile LessonDao _lessonDao;

   @Override
   public h1.c_2 d(m_2 config) {
      k0_2 _openCallback = new k0_2(config, new k0_2.a_2(1) {
         @Override
         public void b(h1.b_2 db) {
            // Dropping lesson_db discards every stored lesson; no rows are carried over.
            db.A("DROP TABLE IF EXISTS `lesson_db`");
            List<j0_2.b_2> callbacks = LessonDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  Objects.requireNonNull(LessonDB_Impl.this.g.get(i));
               }
            }

         }

         @Override
         public void c(h1.b_2 db) {
            List<j0_2.b_2> callbacks = LessonDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  Objects.requireNonNull(LessonDB_Impl.this.g.get(i));
               }
            }

         }

         @Override
         public void d(h1.b_2 db) {
            LessonDB_Impl.this.a = db;
            LessonDB_Impl.this.i(db);
            List<j0_2.b_2> callbacks = LessonDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  LessonDB_Impl.this.g.get(i).a(db);
               }
            }

         }

         @Override
         public void a(h1.b_2 db) {
            // type is the non-null primary key, so there is at most one row per lesson type;
            // data_json may be null.
            db.A("CREATE TABLE IF NOT EXISTS `lesson_db` (`type` TEXT NOT NULL, `data_json` TEXT, PRIMARY KEY(`type`))");
            db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // This hash string is the same one passed to the callback constructor below; the two
            // must stay identical.
            db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '607d38b4e088a373e8d431602a98f3a6')");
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
            // indices. A change to one without the other makes the comparison fail.
            HashMap<String, g1.d_2.a_2> columns = new HashMap<>(2);
            columns.put("type", new g1.d_2.a_2("type", "TEXT", true, 1, (String)null, 1));
            columns.put("data_json", new g1.d_2.a_2("data_json", "TEXT", false, 0, (String)null, 1));
            HashSet<g1.d_2.b_2> foreignKeys = new HashSet<>(0);
            HashSet<g1.d_2.d_3> indices = new HashSet<>(0);
            g1.d_2 expected = new g1.d_2("lesson_db", columns, foreignKeys, indices);
            g1.d_2 found = g1.d_2.a(_db, "lesson_db");
            // A mismatch is reported with both the expected and the found table in the message.
            return !expected.equals(found) ? new k0_2.b_2(false, "lesson_db(com.belmevex.heykorea.viewmodel.database.LessonDBItem).\n Expected:\n" + expected + "\n Found:\n" + found) : new k0_2.b_2(true, (String)null);
         }
      }, "607d38b4e088a373e8d431602a98f3a6", "d8f735099434f9861ee02108f46e8797");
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
      // lesson_db is the only table listed and must match the name used in the CREATE and DROP
      // statements.
      return new r(this, shadowTables, viewTables, "lesson_db");
   }

   @Override
   public Map<Class<?>, List<Class<?>>> e() {
      HashMap result = new HashMap();
      result.put(LessonDao.class, Collections.emptyList());
      return result;
   }

   @Override
   public LessonDao lessonDao() {
      // The volatile field is read once without the lock, then checked again inside it, so only
      // one LessonDao_Impl is ever created.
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
