/*
 * Keeps one Room database, stored in the file "Question-db", and stores questions by type through
 * its DAO. getInstance builds it lazily once and shares it. getQuestion reads a row by type, and
 * saveQuestion uses that row to decide between insert and update.
 */
package com.belmevex.heykorea.viewmodel.database.question;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import questiondb.QuestionDBItem;
import questiondb.QuestionDao;

public abstract class QuestionDB extends RoomDatabase {
    /**
     * Volatile so that the unlocked read in getInstance sees a fully built database.
     */
    public static volatile QuestionDB instance;
    public static final Accessor Companion = new Accessor(null);

    public abstract QuestionDao questionDao();

    // Named apart from its field, Companion, so that Kotlin callers reach the field.
    public static final class Accessor {
        public Accessor(DefaultConstructorMarker marker) {
        }

        public final QuestionDB getInstance(Context context) {
            QuestionDB current = QuestionDB.instance;
            if (current != null) {
                return current;
            } else {
                QuestionDB created;
                synchronized (this) {
                    // The second check under the Accessor lock stops two first callers from each
                    // building a database.
                    if (QuestionDB.instance != null) return QuestionDB.instance;
                    // The application context keeps the singleton from holding an activity;
                    // main-thread queries are then allowed for every DAO call.
                    RoomDatabase.Builder<QuestionDB> builder = Room.databaseBuilder(context.getApplicationContext(), QuestionDB.class, "Question-db");
                    builder.allowMainThreadQueries();
                    created = builder.build();
                    QuestionDB.instance = created;
                }
                return created;
            }
        }

        public final void saveQuestion(Context context, QuestionDBItem question) {
            QuestionDBItem quest = getQuestion(context, question.type);
            // Insert when nothing with data is stored yet, otherwise update
            if ((quest != null ? quest.dataJson : null) == null) {
                getInstance(context).questionDao().insertQuestion(question);
            } else {
                getInstance(context).questionDao().updateQuestion(question);
            }
        }

        public final QuestionDBItem getQuestion(Context context, String questionType) {
            // A null type throws here, before the DAO is reached.
            Intrinsics.checkNotNullParameter(questionType, "type");
            return getInstance(context).questionDao().findQuestion(questionType);
        }
    }
}
