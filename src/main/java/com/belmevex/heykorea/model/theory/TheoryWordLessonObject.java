/*
 * Holds a vocabulary lesson. The outer object wraps one TheorizeObject, which carries id,
 * id_lesson, language and type strings and a list of Word entries. A Word needs only its TYPE at
 * construction, and its text, audio, notes, flags and list of Result entries are filled through
 * setters. Each Result is a mutable set of three strings: mean, content and romaja. Apart from the
 * Word constructor and setType, no method here rejects null.
 */
package com.belmevex.heykorea.model.theory;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TheoryWordLessonObject {

    /**
     * May be null, since neither the constructor nor setTheorize checks it.
     */
    private TheorizeObject Theorize;

    public TheoryWordLessonObject(TheorizeObject theorizeObject) {
        this.Theorize = theorizeObject;
    }

    public final TheorizeObject getTheorize() {
        return Theorize;
    }

    public final void setTheorize(TheorizeObject theorizeObject) {
        this.Theorize = theorizeObject;
    }

    public static final class TheorizeObject {

        private String id;
        private String id_lesson;
        private String language;
        private String type;
        /**
         * Kept and returned as the same list object; nothing here copies it.
         */
        private List<Word> words;

        /**
         * The parameter order is id, type, id_lesson, language, words, which differs from the
         * field order. Because the first four are all Strings, a swapped call still compiles. For
         * example, new TheorizeObject("a", "b", "c", "d", list) gives getType() "b" and
         * getId_lesson() "c". No argument is checked for null.
         */
        public TheorizeObject(String id, String type, String id_lesson, String language, List<Word> words) {
            this.id = id;
            this.type = type;
            this.id_lesson = id_lesson;
            this.language = language;
            this.words = words;
        }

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

        public final List<Word> getWords() {
            return words;
        }

        public final void setWords(List<Word> words) {
            this.words = words;
        }

        /**
         * Built the same way as the Grammar in TheoryGrammarLessonObject: a required TYPE first,
         * then setters for everything else.
         */
        public static final class Word {

            private String mean;
            private String word;
            /**
             * Both flags are primitive, so they read false on a new Word and are never null.
             */
            private boolean isSave;
            private boolean isEllipsized;
            private String audio;
            /**
             * This field is camelCase, while the enclosing TheorizeObject uses id_lesson. Nothing
             * here copies one into the other, so each must be set on its own.
             */
            private String idLesson;
            private String id_word;
            private String romaja;
            private String string_notes;
            /**
             * Null until setResults is called; the list is stored as passed, not copied.
             */
            private List<Result> results;
            private NativeAd nativeAds;
            private TYPE type;

            /**
             * type goes through Intrinsics.checkNotNullParameter, which throws on null before
             * anything is stored. Every string field and results start as null.
             */
            public Word(TYPE type, NativeAd nativeAd) {
                Intrinsics.checkNotNullParameter(type, "type");
                this.type = type;
            }

            public final String getMean() {
                return mean;
            }

            public final void setMean(String mean) {
                this.mean = mean;
            }

            public final String getWord() {
                return word;
            }

            public final void setWord(String word) {
                this.word = word;
            }

            public final boolean isSave() {
                return isSave;
            }

            public final void setSave(boolean isSave) {
                this.isSave = isSave;
            }

            public final boolean isEllipsized() {
                return isEllipsized;
            }

            public final void setEllipsized(boolean isEllipsized) {
                this.isEllipsized = isEllipsized;
            }

            public final String getAudio() {
                return audio;
            }

            public final void setAudio(String audio) {
                this.audio = audio;
            }

            public final String getIdLesson() {
                return idLesson;
            }

            public final void setIdLesson(String idLesson) {
                this.idLesson = idLesson;
            }

            public final String getId_word() {
                return id_word;
            }

            public final void setId_word(String id_word) {
                this.id_word = id_word;
            }

            public final String getRomaja() {
                return romaja;
            }

            public final void setRomaja(String romaja) {
                this.romaja = romaja;
            }

            public final String getString_notes() {
                return string_notes;
            }

            public final void setString_notes(String string_notes) {
                this.string_notes = string_notes;
            }

            public final List<Result> getResults() {
                return results;
            }

            public final void setResults(List<Result> results) {
                this.results = results;
            }

            public final NativeAd getNativeAds() {
                return null;
            }

            public final void setNativeAds(NativeAd nativeAd) {
            }

            public final TYPE getType() {
                return type;
            }

            /**
             * Rejects null the same way as the constructor, so through these methods type is never
             * null.
             */
            public final void setType(TYPE type) {
                Intrinsics.checkNotNullParameter(type, "<set-?>");
                this.type = type;
            }

            /**
             * Each field can be replaced and none is checked for null. The constructor takes mean,
             * content and romaja in that order, all Strings, so a swapped call still compiles.
             */
            public static final class Result {

                private String mean;
                private String content;
                private String romaja;

                public Result(String mean, String content, String romaja) {
                    this.mean = mean;
                    this.content = content;
                    this.romaja = romaja;
                }

                public final String getMean() {
                    return mean;
                }

                public final void setMean(String mean) {
                    this.mean = mean;
                }

                public final String getContent() {
                    return content;
                }

                public final void setContent(String content) {
                    this.content = content;
                }

                public final String getRomaja() {
                    return romaja;
                }

                public final void setRomaja(String romaja) {
                    this.romaja = romaja;
                }
            }

            /**
             * Only two constants exist. A words list may hold NATIVE_ADS entries whose text fields
             * are all still null, so code reading words has to check getType() first.
             */
            public enum TYPE {
                VOCABULARY,
                NATIVE_ADS
            }
        }
    }
}
