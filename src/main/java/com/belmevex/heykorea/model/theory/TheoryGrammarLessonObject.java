/*
 * Holds a grammar lesson. The outer object wraps one TheorizeObj, which carries id, id_lesson,
 * language and type strings plus a list of Grammar entries. All of it is mutable and is filled
 * through setters after construction. Each Grammar must have its TYPE from the start, and its text
 * fields and save flag are set later. Apart from Grammar's constructor and setType, no method here
 * checks its argument for null.
 */
package com.belmevex.heykorea.model.theory;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TheoryGrammarLessonObject {

    /**
     * May be null, since the constructor accepts it unchecked and setTheorize can replace it, so
     * callers of getTheorize must allow for null.
     */
    private TheorizeObj Theorize;

    public TheoryGrammarLessonObject(TheorizeObj Theorize) {
        this.Theorize = Theorize;
    }

    public final TheorizeObj getTheorize() {
        return Theorize;
    }

    public final void setTheorize(TheorizeObj theorizeObj) {
        this.Theorize = theorizeObj;
    }

    /**
     * Only the implicit no-argument constructor exists, so a new TheorizeObj has all five fields
     * null until its setters run.
     */
    public static final class TheorizeObj {

        private String id;
        private String id_lesson;
        private String language;
        private String type;
        /**
         * getGrammars returns the same list object that setGrammars stored, so changes a caller
         * makes to that list show up here.
         */
        private List<Grammar> grammars;

        public final String getId() {
            return id;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final String getId_lesson() {
            return id_lesson;
        }

        public final void setId_lesson(String id_lesson) {
            this.id_lesson = id_lesson;
        }

        public final String getLanguage() {
            return language;
        }

        public final void setLanguage(String language) {
            this.language = language;
        }

        public final String getType() {
            return type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final List<Grammar> getGrammars() {
            return grammars;
        }

        public final void setGrammars(List<Grammar> grammars) {
            this.grammars = grammars;
        }

        /**
         * Not the same class as LessonJSONObject.Grammar, which maps JSON keys and holds an audio
         * map; this one adds an id, hangul, romaja, a TYPE and a save flag.
         */
        public static final class Grammar {

            private String explain_grammar;
            private String id_grammar;
            private String hangul;
            private String romaja;
            private String grammar;
            private TYPE type;
            /**
             * A primitive boolean, so isSave() never returns null, unlike the Boolean flags in
             * other model classes.
             */
            private boolean isSave;

            /**
             * type is the only required value and is passed to Intrinsics.checkNotNullParameter. The strings
             * start as null and isSave starts as false.
             */
            public Grammar(TYPE type) {
                Intrinsics.checkNotNullParameter(type, "type");
                this.type = type;
            }

            public final String getExplain_grammar() {
                return explain_grammar;
            }

            public final void setExplain_grammar(String explain_grammar) {
                this.explain_grammar = explain_grammar;
            }

            public final String getId_grammar() {
                return id_grammar;
            }

            public final void setId_grammar(String id_grammar) {
                this.id_grammar = id_grammar;
            }

            public final String getHangul() {
                return hangul;
            }

            public final void setHangul(String hangul) {
                this.hangul = hangul;
            }

            public final String getRomaja() {
                return romaja;
            }

            public final void setRomaja(String romaja) {
                this.romaja = romaja;
            }

            public final String getGrammar() {
                return grammar;
            }

            public final void setGrammar(String grammar) {
                this.grammar = grammar;
            }

            public final TYPE getType() {
                return type;
            }

            /**
             * Same check as the constructor; "<set-?>" is only the label handed to Intrinsics.checkNotNullParameter.
             */
            public final void setType(TYPE type) {
                Intrinsics.checkNotNullParameter(type, "<set-?>");
                this.type = type;
            }

            public final boolean isSave() {
                return isSave;
            }

            public final void setSave(boolean isSave) {
                this.isSave = isSave;
            }

            /**
             * Only two constants exist. Code that walks a grammars list must also expect
             * NATIVE_ADS entries, whose text fields may still be null because only type is
             * required.
             */
            public enum TYPE {
                GRAMMAR,
                NATIVE_ADS
            }
        }
    }
}
