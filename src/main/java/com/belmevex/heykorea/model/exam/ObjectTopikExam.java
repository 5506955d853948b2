/*
 * Models a list of exam entries that Gson maps from JSON, where only the annotated fields come
 * from the payload. The rest of each entry is progress state set by callers: score, time values,
 * current question and result status. Setting a score recomputes a pass or fail status from the
 * entry's level, and that is the only logic held here.
 */
package com.belmevex.heykorea.model.exam;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public final class ObjectTopikExam {
    /**
     * Filled from the "Questions" key, and stays null if the JSON has no such key.
     */
    @SerializedName("Questions")
    private List<Question> questions;

    public static final class Question {
        @SerializedName("id")
        private Integer id;
        /**
         * Starts at -1, meaning no current question has been recorded.
         */
        private int idQuestionCurrent = -1;
        @SerializedName("level")
        private Integer level;
        @SerializedName("name")
        private String name;
        @SerializedName("premium")
        private Integer premium;
        private int scoreAchieve;
        private int statusExam;
        /**
         * Starts at -1, while statusExam starts at 0, which is also what it stays at until a score
         * or end time triggers updateSaveStatus.
         */
        private int statusObjectResult = -1;
        @SerializedName("sum_score")
        private Integer sumScore;
        private long timeEnd;
        private long timeDateSubmit;

        // Marks the exam as passed (1) or failed (-1) against the pass score of its level
        private final void updateSaveStatus() {
            // With both scoreAchieve and timeEnd at zero or below, statusExam is left unchanged,
            // so an untouched entry keeps 0.
            if (this.scoreAchieve > 0 || this.timeEnd > 0) {
                // Level 2 raises the threshold to 120, while level 1, any other level and a null
                // level all use 80. For example, level 2 with a score of 100 gives 100 < 120, so
                // the status is -1, and level 1 with 100 gives 1.
                int passScore = 80;
                Integer level = this.level;
                if (level != null && level.intValue() == 1) {
                    passScore = 80;
                } else if (level != null && level.intValue() == 2) {
                    passScore = 120;
                }
                this.statusExam = this.scoreAchieve < passScore ? -1 : 1;
            }
        }

        public final Integer getId() {
            return this.id;
        }

        public final int getIdQuestionCurrent() {
            return this.idQuestionCurrent;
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

        public final int getScoreAchieve() {
            return this.scoreAchieve;
        }

        public final int getStatusExam() {
            return this.statusExam;
        }

        public final int getStatusObjectResult() {
            return this.statusObjectResult;
        }

        public final Integer getSumScore() {
            return this.sumScore;
        }

        public final long getTimeDateSubmit() {
            return this.timeDateSubmit;
        }

        public final long getTimeEnd() {
            return this.timeEnd;
        }

        public final void setId(Integer id) {
            this.id = id;
        }

        public final void setIdQuestionCurrent(int idQuestionCurrent) {
            this.idQuestionCurrent = idQuestionCurrent;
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

        public final void setScoreAchieve(int scoreAchieve) {
            this.scoreAchieve = scoreAchieve;
            // Only this setter recomputes statusExam, and setTimeEnd does not. A score of 0
            // therefore counts as failed only if timeEnd was already positive when the score was
            // set.
            updateSaveStatus();
        }

        public final void setStatusObjectResult(int statusObjectResult) {
            this.statusObjectResult = statusObjectResult;
        }

        public final void setSumScore(Integer sumScore) {
            this.sumScore = sumScore;
        }

        public final void setTimeDateSubmit(long timeDateSubmit) {
            this.timeDateSubmit = timeDateSubmit;
        }

        public final void setTimeEnd(long timeEnd) {
            // Does not trigger updateSaveStatus, so set the end time before the score if a zero
            // score should be marked failed.
            this.timeEnd = timeEnd;
        }
    }

    public final List<Question> getQuestions() {
        return this.questions;
    }

    public final void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}
