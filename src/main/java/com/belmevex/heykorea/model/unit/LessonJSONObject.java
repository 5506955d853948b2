/*
 * Describes a lesson document as read by Gson. The root holds one Lessons object, Lessons holds
 * lesson metadata and a list of Unit, each Unit holds a list of Content questions, and each
 * Content may hold a list of Grammar notes. No class here declares a constructor, so Gson builds
 * each one through its implicit no-argument constructor. It then writes only the keys present in
 * the JSON and leaves the other fields at their Java defaults. Besides parsed data, Content keeps
 * answer state for a question (yourAnswer, statusCorrect, isRedo), which its setters can change
 * after reading.
 */
package com.belmevex.heykorea.model.unit;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import com.google.gson.annotations.SerializedName;

public final class LessonJSONObject {

    /**
     * The JSON key is capitalised "Lessons" while the field is lower-case. The annotation string,
     * not the field name, is what has to match the data.
     */
    @SerializedName("Lessons")
    private Lessons lessons;

    /**
     * Null when the JSON had no "Lessons" key or after setLessons(null).
     */
    public final Lessons getLessons() {
        return this.lessons;
    }

    public final void setLessons(Lessons lessons) {
        this.lessons = lessons;
    }

    public static final class Lessons {

        /**
         * Integer rather than int, so a missing "active" key leaves null, and unboxing it throws,
         * for example when comparing it with == against an int. The same holds for every Integer
         * field in this class.
         */
        @SerializedName("active")
        private Integer active;

        @SerializedName("icon_hidden")
        private String iconHidden;

        @SerializedName("icon_show")
        private String iconShow;

        @SerializedName("id")
        private String id;

        @SerializedName("id_count_lesson")
        private Integer idCountLesson;

        @SerializedName("index_map")
        private Integer indexMap;

        /**
         * Stored apart from id; nothing here derives one from the other.
         */
        @SerializedName("key_id")
        private String keyId;

        @SerializedName("language")
        private String language;

        @SerializedName("lesson_name")
        private String lessonName;

        /**
         * A single String here, whereas TestOutJSONObject.TestsObject reads link_data as a
         * List<String>, so a JSON array under this key does not fit this field.
         */
        @SerializedName("link_data")
        private String linkData;

        @SerializedName("tag_free")
        private Integer tagFree;

        @SerializedName("type")
        private String type;

        /**
         * Null, not empty, when the key is absent, so check it before iterating.
         */
        @SerializedName("units")
        private List<Unit> units;

        /**
         * Read as its own number and never compared with units, so it can differ from
         * units.size(). For example, a "units_count" of 3 with two entries in "units" parses
         * without complaint.
         */
        @SerializedName("units_count")
        private Integer unitsCount;

        /**
         * The key keeps its underscores, "_url_", while the Java name is plain url.
         */
        @SerializedName("_url_")
        private String url;

        @SerializedName("version")
        private Integer version;

        public final String getId() {
            return this.id;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final Integer getVersion() {
            return this.version;
        }

        public final void setVersion(Integer version) {
            this.version = version;
        }

        public final String getKeyId() {
            return this.keyId;
        }

        public final void setKeyId(String keyId) {
            this.keyId = keyId;
        }

        public final Integer getActive() {
            return this.active;
        }

        public final void setActive(Integer active) {
            this.active = active;
        }

        public final String getType() {
            return this.type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final Integer getIdCountLesson() {
            return this.idCountLesson;
        }

        public final void setIdCountLesson(Integer idCountLesson) {
            this.idCountLesson = idCountLesson;
        }

        public final String getLessonName() {
            return this.lessonName;
        }

        public final void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

        public final Integer getUnitsCount() {
            return this.unitsCount;
        }

        public final void setUnitsCount(Integer unitsCount) {
            this.unitsCount = unitsCount;
        }

        public final String getLanguage() {
            return this.language;
        }

        public final void setLanguage(String language) {
            this.language = language;
        }

        public final Integer getTagFree() {
            return this.tagFree;
        }

        public final void setTagFree(Integer tagFree) {
            this.tagFree = tagFree;
        }

        public final String getUrl() {
            return this.url;
        }

        public final void setUrl(String url) {
            this.url = url;
        }

        public final Integer getIndexMap() {
            return this.indexMap;
        }

        public final void setIndexMap(Integer indexMap) {
            this.indexMap = indexMap;
        }

        public final String getIconShow() {
            return this.iconShow;
        }

        public final void setIconShow(String iconShow) {
            this.iconShow = iconShow;
        }

        public final String getIconHidden() {
            return this.iconHidden;
        }

        public final void setIconHidden(String iconHidden) {
            this.iconHidden = iconHidden;
        }

        public final List<Unit> getUnits() {
            return this.units;
        }

        public final void setUnits(List<Unit> units) {
            this.units = units;
        }

        public final String getLinkData() {
            return this.linkData;
        }

        public final void setLinkData(String linkData) {
            this.linkData = linkData;
        }
    }

    /**
     * A static member of LessonJSONObject, yet in the data it appears inside the Lessons "units"
     * array, not beside Lessons.
     */
    public static final class Unit {

        /**
         * Each Content here is a separate question object; Unit keeps no index or current position
         * into the list.
         */
        @SerializedName("content")
        private List<Content> content;

        @SerializedName("tag")
        private String tag;

        /**
         * The "unit" key holds a String and unit_id is a separate Integer; nothing here keeps the
         * two consistent.
         */
        @SerializedName("unit")
        private String unit;

        @SerializedName("unit_id")
        private Integer unitId;

        public final String getTag() {
            return this.tag;
        }

        public final void setTag(String tag) {
            this.tag = tag;
        }

        public final String getUnit() {
            return this.unit;
        }

        public final void setUnit(String unit) {
            this.unit = unit;
        }

        public final Integer getUnitId() {
            return this.unitId;
        }

        public final void setUnitId(Integer unitId) {
            this.unitId = unitId;
        }

        public final List<Content> getContent() {
            return this.content;
        }

        public final void setContent(List<Content> content) {
            this.content = content;
        }
    }

    /**
     * Also the element type of TestOutJSONObject.TestsObject's contents, so adding, removing or
     * re-keying a field here changes both.
     */
    public static final class Content {

        /**
         * answer, audioAnswer, imageAnswer and romajaAnswer are separate lists; nothing here makes
         * them the same length or lines them up by index.
         */
        @SerializedName("answer")
        private List<String> answer;

        @SerializedName("audio_answer")
        private List<String> audioAnswer;

        @SerializedName("audio_explain")
        private String audioExplain;

        @SerializedName("audio_question")
        private String audioQuestion;

        /**
         * The key must stay spelled "corect_answer" to match the data. It is a list, so it can
         * carry several entries, and nothing here compares it with yourAnswer.
         */
        @SerializedName("corect_answer")
        private List<String> corectAnswer;

        @SerializedName("explain")
        private String explain;

        /**
         * Null when a question has no "grammar" key; the elements are the Grammar class declared
         * at the end of this file.
         */
        @SerializedName("grammar")
        private List<Grammar> grammar;

        @SerializedName("image_answer")
        private List<String> imageAnswer;

        @SerializedName("image_question")
        private String imageQuestion;
        private Boolean isRedo;

        @SerializedName("question_id")
        private Integer questionId;

        @SerializedName("romaja_answer")
        private List<String> romajaAnswer;

        @SerializedName("romaja_question")
        private String romajaQuestion;
        /**
         * The only primitive field in Content, so it reads 0 until it is set; this file defines no
         * constants for its other values.
         */
        private int statusCorrect;

        @SerializedName("mean_question")
        private String meanQuestion;
        /**
         * kind, kindDesc and textQuestion are plain optional strings; nothing here checks them
         * against a fixed set.
         */
        @SerializedName("kind")
        private String kind;
        @SerializedName("kind_desc")
        private String kindDesc;
        @SerializedName("text_question")
        private String textQuestion;

        /**
         * Starts as the empty string. Because Gson uses the implicit constructor, a parsed Content
         * without this key keeps "" rather than null.
         */
        private String yourAnswer = "";

        public final Integer getQuestionId() {
            return this.questionId;
        }

        public final void setQuestionId(Integer questionId) {
            this.questionId = questionId;
        }

        public final String getRomajaQuestion() {
            return this.romajaQuestion;
        }

        public final void setRomajaQuestion(String romajaQuestion) {
            this.romajaQuestion = romajaQuestion;
        }

        public final List<String> getRomajaAnswer() {
            return this.romajaAnswer;
        }

        public final void setRomajaAnswer(List<String> romajaAnswer) {
            this.romajaAnswer = romajaAnswer;
        }

        public final List<String> getAnswer() {
            return this.answer;
        }

        public final void setAnswer(List<String> answer) {
            this.answer = answer;
        }

        public final String getAudioQuestion() {
            return this.audioQuestion;
        }

        public final void setAudioQuestion(String audioQuestion) {
            this.audioQuestion = audioQuestion;
        }

        public final List<String> getAudioAnswer() {
            return this.audioAnswer;
        }

        public final void setAudioAnswer(List<String> audioAnswer) {
            this.audioAnswer = audioAnswer;
        }

        public final String getImageQuestion() {
            return this.imageQuestion;
        }

        public final void setImageQuestion(String imageQuestion) {
            this.imageQuestion = imageQuestion;
        }

        public final List<String> getImageAnswer() {
            return this.imageAnswer;
        }

        public final void setImageAnswer(List<String> imageAnswer) {
            this.imageAnswer = imageAnswer;
        }

        public final List<String> getCorectAnswer() {
            return this.corectAnswer;
        }

        public final void setCorectAnswer(List<String> corectAnswer) {
            this.corectAnswer = corectAnswer;
        }

        public final int getStatusCorrect() {
            return this.statusCorrect;
        }

        public final void setStatusCorrect(int statusCorrect) {
            this.statusCorrect = statusCorrect;
        }

        /**
         * Returns the boxed value, so if (content.isRedo()) throws NullPointerException while the
         * field is still null.
         */
        public final Boolean isRedo() {
            return this.isRedo;
        }

        public final void setRedo(Boolean isRedo) {
            this.isRedo = isRedo;
        }

        public final String getYourAnswer() {
            return this.yourAnswer;
        }

        /**
         * The only setter in this class that passes its argument to Intrinsics.checkNotNullParameter.
         */
        public final void setYourAnswer(String yourAnswer) {
            // Throws before the assignment, so a rejected null leaves the previous answer in
            // place.
            Intrinsics.checkNotNullParameter(yourAnswer, "<set-?>");
            this.yourAnswer = yourAnswer;
        }

        public final String getExplain() {
            return this.explain;
        }

        public final void setExplain(String explain) {
            this.explain = explain;
        }

        public final String getMeanQuestion() {
            return this.meanQuestion;
        }

        public final void setMeanQuestion(String meanQuestion) {
            this.meanQuestion = meanQuestion;
        }

        public final List<Grammar> getGrammar() {
            return this.grammar;
        }

        public final void setGrammar(List<Grammar> grammar) {
            this.grammar = grammar;
        }

        public final String getKind() {
            return this.kind;
        }

        public final void setKind(String kind) {
            this.kind = kind;
        }

        public final String getKindDesc() {
            return this.kindDesc;
        }

        public final void setKindDesc(String kindDesc) {
            this.kindDesc = kindDesc;
        }

        public final String getTextQuestion() {
            return this.textQuestion;
        }

        public final void setTextQuestion(String textQuestion) {
            this.textQuestion = textQuestion;
        }

        public final String getAudioExplain() {
            return this.audioExplain;
        }

        public final void setAudioExplain(String audioExplain) {
            this.audioExplain = audioExplain;
        }
    }

    /**
     * Not TheoryGrammarLessonObject's Grammar: this one is filled from JSON and has no type or
     * save flag.
     */
    public static final class Grammar {
        /**
         * Read from a JSON object whose keys and values are both strings. No key names are fixed
         * here, and the map is null when "audio_grammar" is absent.
         */
        @SerializedName("audio_grammar")
        private Map<String, String> audioGrammar;
        @SerializedName("explain_grammar")
        private String explainGrammar;
        @SerializedName("grammar")
        private String grammar;
        @SerializedName("value")
        private String value;

        public final String getExplainGrammar() {
            return this.explainGrammar;
        }

        public final void setExplainGrammar(String explainGrammar) {
            this.explainGrammar = explainGrammar;
        }

        public final String getGrammar() {
            return this.grammar;
        }

        public final void setGrammar(String grammar) {
            this.grammar = grammar;
        }

        public final String getValue() {
            return this.value;
        }

        public final void setValue(String value) {
            this.value = value;
        }

        /**
         * Returns the map itself, so changes a caller makes are seen by every other holder of this
         * Grammar.
         */
        public final Map<String, String> getAudioGrammar() {
            return audioGrammar;
        }

        public final void setAudioGrammar(Map<String, String> audioGrammar) {
            this.audioGrammar = audioGrammar;
        }
    }
}
