package com.belmevex.heykorea.viewmodel.database.question;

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

import questiondb.QuestionDao;
import questiondb.QuestionDao_Impl;

/**
 * Concrete database for the single table questions_db, keyed by question type.
 */
public final class QuestionDB_Impl extends QuestionDB {
   public volatile QuestionDao _questionDao;

   @Override
   public h1.c_2 d(m_2 config) {
      k0_2 _openCallback = new k0_2(config, new k0_2.a_2(1) {
         @Override
         public void b(h1.b_2 db) {
            // Dropping questions_db discards every stored question; nothing is carried over.
            db.A("DROP TABLE IF EXISTS `questions_db`");
            List<j0_2.b_2> callbacks = QuestionDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  Objects.requireNonNull(QuestionDB_Impl.this.g.get(i));
               }
            }

         }

         @Override
         public void c(h1.b_2 db) {
            List<j0_2.b_2> callbacks = QuestionDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  Objects.requireNonNull(QuestionDB_Impl.this.g.get(i));
               }
            }

         }

         @Override
         public void d(h1.b_2 db) {
            QuestionDB_Impl.this.a = db;
            QuestionDB_Impl.this.i(db);
            List<j0_2.b_2> callbacks = QuestionDB_Impl.this.g;
            if (callbacks != null) {
               int i = 0;

               for(int _size = callbacks.size(); i < _size; ++i) {
                  QuestionDB_Impl.this.g.get(i).a(db);
               }
            }

         }

         @Override
         public void a(h1.b_2 db) {
            // The table name is plural, questions_db, and must match exactly in the DROP
            // statement, the schema check and the table list. type is the non-null primary key and
            // data_json may be null.
            db.A("CREATE TABLE IF NOT EXISTS `questions_db` (`type` TEXT NOT NULL, `data_json` TEXT, PRIMARY KEY(`type`))");
            db.A("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // This hash string is the same one passed to the callback constructor below; the two
            // must stay identical.
            db.A("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e67a552b31ae7c8c537fbfffd4087ed3')");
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
            g1.d_2 expected = new g1.d_2("questions_db", columns, foreignKeys, indices);
            g1.d_2 found = g1.d_2.a(_db, "questions_db");
            // A mismatch is reported with both the expected and the found table in the message.
            return !expected.equals(found) ? new k0_2.b_2(false, "questions_db(com.belmevex.heykorea.viewmodel.database.question.QuestionDBItem).\n Expected:\n" + expected + "\n Found:\n" + found) : new k0_2.b_2(true, (String)null);
         }
      }, "e67a552b31ae7c8c537fbfffd4087ed3", "b41d15f577a99ae8db1fd41ff922d9ae");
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
      // questions_db is the only table listed.
      return new r(this, shadowTables, viewTables, "questions_db");
   }

   @Override
   public Map<Class<?>, List<Class<?>>> e() {
      HashMap result = new HashMap();
      result.put(QuestionDao.class, Collections.emptyList());
      return result;
   }

   @Override
   public QuestionDao questionDao() {
      // The volatile field is read without the lock, then checked again inside it, so only one
      // QuestionDao_Impl is created.
      if (this._questionDao != null) {
         return this._questionDao;
      } else {
         synchronized(this) {
            if (this._questionDao == null) {
               this._questionDao = new QuestionDao_Impl(this);
            }

            return this._questionDao;
         }
      }
   }
}
