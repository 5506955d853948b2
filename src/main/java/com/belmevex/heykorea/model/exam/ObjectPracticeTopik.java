/*
 * Maps a nested JSON document through Gson SerializedName annotations. The "Questions" object
 * holds an Intro and a list of Skill. Each Skill holds a list of Part. Each Part has its own Intro
 * and a list of Question, each Question has a General and a list of Content, and each Content has
 * an Explain. Every field is boxed or a reference, so any missing key yields null at that level,
 * and callers walking down the tree must null-check each step. Explain, GTextAudioTranslate and
 * GTextTranslate carry the same ten language keys, including "zh-CN" and "zh-TW".
 */
package com.belmevex.heykorea.model.exam;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The root has no setters, so its two fields are filled only by reflection, such as Gson, and
 * otherwise stay null.
 */
public final class ObjectPracticeTopik {
    @SerializedName("Questions")
    private Questions questions;
    /**
     * The key "__Url__" differs from the field name, so the annotation is what binds them.
     */
    @SerializedName("__Url__")
    private String url;

    public final Questions getQuestions() {
        return questions;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Unlike the root, every field has a setter, so a parsed tree can be edited in place.
     */
    public static final class Questions {
        @SerializedName("id")
        private Integer id;
        @SerializedName("intro")
        private Intro intro;
        @SerializedName("level")
        private Integer level;
        @SerializedName("name")
        private String name;
        @SerializedName("premium")
        private Integer premium;
        /**
         * Each Skill in this list carries its own parts, so question order follows skill order
         * first and then part order within a skill.
         */
        @SerializedName("skills")
        private List<Skill> skills;
        @SerializedName("sum_score")
        private Integer sumScore;

        public final Integer getId() {
            return this.id;
        }

        public final Intro getIntro() {
            return this.intro;
        }

        public final Integer getLevel() {
            return this.level;
        }

        public final String getName() {
            return this.name;
        }

        public final Integer getPremium() {
            return this.premium;
        }

        public final List<Skill> getSkills() {
            return this.skills;
        }

        public final Integer getSumScore() {
            return this.sumScore;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public final void setIntro(Intro intro) {
            this.intro = intro;
        }

        public final void setLevel(Integer level) {
            this.level = level;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setPremium(Integer premium) {
            this.premium = premium;
        }

        public final void setSkills(List<Skill> skills) {
            this.skills = skills;
        }

        public final void setSumScore(Integer sumScore) {
            this.sumScore = sumScore;
        }
    }

    /**
     * count, scores and time are boxed Integers and are null when the keys are missing.
     */
    public static final class Skill {
        @SerializedName("count")
        private Integer count;
        @SerializedName("name")
        private String name;
        @SerializedName("parts")
        private List<Part> parts;
        @SerializedName("scores")
        private Integer scores;
        @SerializedName("time")
        private Integer time;
        @SerializedName("type")
        private String type;

        public final Integer getCount() {
            return this.count;
        }

        public final String getName() {
            return this.name;
        }

        public final List<Part> getParts() {
            return this.parts;
        }

        public final Integer getScores() {
            return this.scores;
        }

        public final Integer getTime() {
            return this.time;
        }

        public final String getType() {
            return this.type;
        }

        public final void setCount(Integer count) {
            this.count = count;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final void setParts(List<Part> parts) {
            this.parts = parts;
        }

        public final void setScores(Integer scores) {
            this.scores = scores;
        }

        public final void setTime(Integer time) {
            this.time = time;
        }

        public final void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Has its own Intro, separate from the Intro on Questions. The same Intro type serves both
     * levels.
     */
    public static final class Part {
        @SerializedName("intro")
        private Intro intro;
        @SerializedName("question")
        private List<Question> question;
        @SerializedName("title")
        private String title;

        public final Intro getIntro() {
            return this.intro;
        }

        public final List<Question> getQuestion() {
            return this.question;
        }

        public final String getTitle() {
            return this.title;
        }

        public final void setIntro(Intro intro) {
            this.intro = intro;
        }

        public final void setQuestion(List<Question> question) {
            this.question = question;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * All four keys are plain strings. kind is a String here, not a number or enum.
     */
    public static final class Intro {
        @SerializedName("audio")
        private String audio;
        @SerializedName("image")
        private String image;
        @SerializedName("kind")
        private String kind;
        @SerializedName("title")
        private String title;

        public final String getAudio() {
            return this.audio;
        }

        public final String getImage() {
            return this.image;
        }

        public final String getKind() {
            return this.kind;
        }

        public final String getTitle() {
            return this.title;
        }

        public final void setAudio(String audio) {
            this.audio = audio;
        }

        public final void setImage(String image) {
            this.image = image;
        }

        public final void setKind(String kind) {
            this.kind = kind;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * A Question holds a list of Content plus one shared General, so one block of General material
     * can sit over several Content entries.
     */
    public static final class Question {
        @SerializedName("content")
        private List<Content> content;
        @SerializedName("general")
        private General general;
        @SerializedName("id")
        private Integer id;
        @SerializedName("kind")
        private String kind;
        @SerializedName("title")
        private String title;

        public final List<Content> getContent() {
            return this.content;
        }

        public final General getGeneral() {
            return this.general;
        }

        public final Integer getId() {
            return this.id;
        }

        public final String getKind() {
            return this.kind;
        }

        public final String getTitle() {
            return this.title;
        }

        public final void setContent(List<Content> content) {
            this.content = content;
        }

        public final void setGeneral(General general) {
            this.general = general;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public final void setKind(String kind) {
            this.kind = kind;
        }

        public final void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Content exposes setters only for chooseAnswer and explain. qAnswer, qCorrect, qImage, qPoint
     * and qText are read-only after parsing.
     */
    public static final class Content {
        /**
         * The only field in this class without SerializedName. Gson then matches it by its field
         * name, chooseAnswer, and leaves it null when that key is absent, which is also its value
         * until setChooseAnswer runs.
         */
        private Integer chooseAnswer;
        @SerializedName("explain")
        private Explain explain;
        /**
         * A list of answer strings. getQAnswer returns the parsed list itself, not a copy.
         */
        @SerializedName("q_answer")
        private List<String> qAnswer;
        /**
         * qCorrect and qPoint are boxed, so a missing key gives null rather than 0.
         */
        @SerializedName("q_correct")
        private Integer qCorrect;
        @SerializedName("q_image")
        private String qImage;
        @SerializedName("q_point")
        private Integer qPoint;
        @SerializedName("q_text")
        private String qText;

        public final Integer getChooseAnswer() {
            return this.chooseAnswer;
        }

        public final Explain getExplain() {
            return this.explain;
        }

        public final List<String> getQAnswer() {
            return this.qAnswer;
        }

        public final Integer getQCorrect() {
            return this.qCorrect;
        }

        public final String getQImage() {
            return this.qImage;
        }

        public final Integer getQPoint() {
            return this.qPoint;
        }

        public final String getQText() {
            return this.qText;
        }

        public final void setChooseAnswer(Integer chooseAnswer) {
            this.chooseAnswer = chooseAnswer;
        }

        public final void setExplain(Explain explain) {
            this.explain = explain;
        }
    }

    /**
     * Ten language keys, all annotated. "zh-CN" and "zh-TW" contain a hyphen, which a Java
     * identifier cannot hold, so those two need the annotation to bind to zhCN and zhTW.
     */
    public static final class Explain {
        @SerializedName("de")
        private String de;
        @SerializedName("en")
        private String en;
        @SerializedName("es")
        private String es;
        @SerializedName("fr")
        private String fr;
        @SerializedName("id")
        private String id;
        @SerializedName("ja")
        private String ja;
        @SerializedName("ru")
        private String ru;
        @SerializedName("vi")
        private String vi;
        @SerializedName("zh-CN")
        private String zhCN;
        @SerializedName("zh-TW")
        private String zhTW;

        public final String getDe() {
            return this.de;
        }

        public final String getEn() {
            return this.en;
        }

        public final String getEs() {
            return this.es;
        }

        public final String getFr() {
            return this.fr;
        }

        public final String getId() {
            return this.id;
        }

        public final String getJa() {
            return this.ja;
        }

        public final String getRu() {
            return this.ru;
        }

        public final String getVi() {
            return this.vi;
        }

        public final String getZhCN() {
            return this.zhCN;
        }

        public final String getZhTW() {
            return this.zhTW;
        }

        public final void setDe(String de) {
            this.de = de;
        }

        public final void setEn(String en) {
            this.en = en;
        }

        public final void setEs(String es) {
            this.es = es;
        }

        public final void setFr(String fr) {
            this.fr = fr;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setJa(String ja) {
            this.ja = ja;
        }

        public final void setRu(String ru) {
            this.ru = ru;
        }

        public final void setVi(String vi) {
            this.vi = vi;
        }

        public final void setZhCN(String zhCN) {
            this.zhCN = zhCN;
        }

        public final void setZhTW(String zhTW) {
            this.zhTW = zhTW;
        }
    }

    /**
     * Has the same ten annotated keys and accessors as Explain but is a separate type, so values
     * cannot be passed between the two without copying field by field.
     */
    public static final class GTextAudioTranslate {
        @SerializedName("de")
        private String de;
        @SerializedName("en")
        private String en;
        @SerializedName("es")
        private String es;
        @SerializedName("fr")
        private String fr;
        @SerializedName("id")
        private String id;
        @SerializedName("ja")
        private String ja;
        @SerializedName("ru")
        private String ru;
        @SerializedName("vi")
        private String vi;
        @SerializedName("zh-CN")
        private String zhCN;
        @SerializedName("zh-TW")
        private String zhTW;

        public final String getDe() {
            return this.de;
        }

        public final String getEn() {
            return this.en;
        }

        public final String getEs() {
            return this.es;
        }

        public final String getFr() {
            return this.fr;
        }

        public final String getId() {
            return this.id;
        }

        public final String getJa() {
            return this.ja;
        }

        public final String getRu() {
            return this.ru;
        }

        public final String getVi() {
            return this.vi;
        }

        public final String getZhCN() {
            return this.zhCN;
        }

        public final String getZhTW() {
            return this.zhTW;
        }

        public final void setDe(String de) {
            this.de = de;
        }

        public final void setEn(String en) {
            this.en = en;
        }

        public final void setEs(String es) {
            this.es = es;
        }

        public final void setFr(String fr) {
            this.fr = fr;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setJa(String ja) {
            this.ja = ja;
        }

        public final void setRu(String ru) {
            this.ru = ru;
        }

        public final void setVi(String vi) {
            this.vi = vi;
        }

        public final void setZhCN(String zhCN) {
            this.zhCN = zhCN;
        }

        public final void setZhTW(String zhTW) {
            this.zhTW = zhTW;
        }
    }

    /**
     * Getters only. gTextAudioTranslate and gTextTranslate are different types with the same
     * language set, so code reading them must use each type's own accessor names, for example
     * getZhCN here against getCn in GTextTranslate.
     */
    public static final class General {
        @SerializedName("g_audio")
        private String gAudio;
        @SerializedName("g_image")
        private String gImage;
        @SerializedName("g_text")
        private String gText;
        @SerializedName("g_text_audio")
        private String gTextAudio;
        @SerializedName("g_text_audio_translate")
        private GTextAudioTranslate gTextAudioTranslate;
        @SerializedName("g_text_translate")
        private GTextTranslate gTextTranslate;

        public final String getGAudio() {
            return this.gAudio;
        }

        public final String getGImage() {
            return this.gImage;
        }

        public final String getGText() {
            return this.gText;
        }

        public final String getGTextAudio() {
            return this.gTextAudio;
        }

        public final GTextAudioTranslate getGTextAudioTranslate() {
            return this.gTextAudioTranslate;
        }

        public final GTextTranslate getGTextTranslate() {
            return this.gTextTranslate;
        }
    }

    /**
     * Only the zh-CN and zh-TW fields are annotated. The other eight fields bind because Gson
     * defaults to the field name, and each name already equals its key, such as "de" or "vi".
     * Renaming any of those eight fields changes which key it reads.
     */
    public static final class GTextTranslate {
        /**
         * The field is named CN and its accessors are getCn and setCn. The JSON key is "zh-CN"
         * only through this annotation.
         */
        @SerializedName("zh-CN")
        private String CN;
        private String de;
        private String en;
        private String es;
        private String fr;
        private String id;
        private String ja;
        private String ru;
        /**
         * TW pairs with getTw and setTw and binds to "zh-TW" through the annotation, matching how
         * CN binds to "zh-CN".
         */
        @SerializedName("zh-TW")
        private String TW;
        private String vi;

        public final String getCn() {
            return this.CN;
        }

        public final String getDe() {
            return this.de;
        }

        public final String getEn() {
            return this.en;
        }

        public final String getEs() {
            return this.es;
        }

        public final String getFr() {
            return this.fr;
        }

        public final String getId() {
            return this.id;
        }

        public final String getJa() {
            return this.ja;
        }

        public final String getRu() {
            return this.ru;
        }

        public final String getTw() {
            return this.TW;
        }

        public final String getVi() {
            return this.vi;
        }

        public final void setCn(String cn) {
            this.CN = cn;
        }

        public final void setDe(String de) {
            this.de = de;
        }

        public final void setEn(String en) {
            this.en = en;
        }

        public final void setEs(String es) {
            this.es = es;
        }

        public final void setFr(String fr) {
            this.fr = fr;
        }

        public final void setId(String id) {
            this.id = id;
        }

        public final void setJa(String ja) {
            this.ja = ja;
        }

        public final void setRu(String ru) {
            this.ru = ru;
        }

        public final void setTw(String tw) {
            this.TW = tw;
        }

        public final void setVi(String vi) {
            this.vi = vi;
        }
    }
}
