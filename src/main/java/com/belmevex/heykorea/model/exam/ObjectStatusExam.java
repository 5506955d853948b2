/*
 * Immutable snapshot of a saved exam state: exam id, current question id, level, scores, save
 * status and two long time values. All of it is fixed by the constructor and only read back
 * through getters.
 */
package com.belmevex.heykorea.model.exam;

public final class ObjectStatusExam {
    private final int idExam;
    private final int idQuestionCurrent;
    private final int levelTopik;
    private final int saveStatus;
    private final int scoreAchieve;
    private final long timeEnd;
    private final long timeSave;
    private final int totalScore;

    /**
     * The parameter order differs from the field order, with timeSave first and idQuestionCurrent
     * last. Callers must follow this order, because swapping two int or two long arguments still
     * compiles and silently stores the values in the wrong fields.
     */
    public ObjectStatusExam(long timeSave, int idExam, int totalScore, int scoreAchieve, long timeEnd, int saveStatus, int levelTopik, int idQuestionCurrent) {
        this.timeSave = timeSave;
        this.idExam = idExam;
        this.totalScore = totalScore;
        this.scoreAchieve = scoreAchieve;
        this.timeEnd = timeEnd;
        this.saveStatus = saveStatus;
        this.levelTopik = levelTopik;
        this.idQuestionCurrent = idQuestionCurrent;
    }

    public final int getIdExam() {
        return this.idExam;
    }

    public final int getIdQuestionCurrent() {
        return this.idQuestionCurrent;
    }

    public final int getLevelTopik() {
        return this.levelTopik;
    }

    public final int getSaveStatus() {
        return this.saveStatus;
    }

    public final int getScoreAchieve() {
        return this.scoreAchieve;
    }

    public final long getTimeEnd() {
        return this.timeEnd;
    }

    public final long getTimeSave() {
        return this.timeSave;
    }

    public final int getTotalScore() {
        return this.totalScore;
    }
}
