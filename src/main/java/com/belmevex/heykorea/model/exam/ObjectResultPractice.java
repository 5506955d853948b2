/*
 * Mutable record of one answered practice question: the kind and name of the question, its id, the
 * option picked, the correct option and a size value. Each getter and setter reads or writes one
 * field with no cross-field logic, so callers may fill it in any order.
 */
package com.belmevex.heykorea.model.exam;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectResultPractice {
    private int maxSize;
    private String idKind = "";
    private String nameQuestion = "";
    /**
     * The id, chosen option and correct option start at -1 as a not-yet-set value, while maxSize
     * starts at 0 and both strings start empty.
     */
    private int idQuestion = -1;
    private int yourChoose = -1;
    private int correctAnswer = -1;

    public final int getCorrectAnswer() {
        return correctAnswer;
    }

    public final String getIdKind() {
        return idKind;
    }

    public final int getIdQuestion() {
        return this.idQuestion;
    }

    public final int getMaxSize() {
        return this.maxSize;
    }

    public final String getNameQuestion() {
        return this.nameQuestion;
    }

    public final int getYourChoose() {
        return this.yourChoose;
    }

    public final void setCorrectAnswer(int correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public final void setIdKind(String idKind) {
        // Fails at once on null, so both string fields never hold null.
        Intrinsics.checkNotNullParameter(idKind, "<set-?>");
        this.idKind = idKind;
    }

    public final void setIdQuestion(int idQuestion) {
        this.idQuestion = idQuestion;
    }

    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public final void setNameQuestion(String nameQuestion) {
        Intrinsics.checkNotNullParameter(nameQuestion, "<set-?>");
        this.nameQuestion = nameQuestion;
    }

    public final void setYourChoose(int yourChoose) {
        this.yourChoose = yourChoose;
    }
}
