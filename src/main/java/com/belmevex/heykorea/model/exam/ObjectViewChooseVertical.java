/*
 * Data behind one vertical multiple-choice item: its position, the option list, title, correct
 * option and the user's choice, plus a flag asking for analysis. Position, options and correct
 * option are fixed at construction, while the title, choice and flag can change later.
 */
package com.belmevex.heykorea.model.exam;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ObjectViewChooseVertical {
    /**
     * Fixed at construction, unlike yourChoose, so a later choice can be compared against it.
     */
    private final int correctAnswer;
    private final ArrayList<String> listQuestion;
    private final int pos;
    /**
     * Not set by the constructor, so it starts false until setRequestAnalysis is called.
     */
    private boolean requestAnalysis;
    private String title;
    private int yourChoose;

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getListQuestion.
     */
    public ObjectViewChooseVertical(int pos, int yourChoose, int correctAnswer, ArrayList<String> listQuestion, String title) {
        Intrinsics.checkNotNullParameter(listQuestion, "listQuestion");
        Intrinsics.checkNotNullParameter(title, "title");
        this.pos = pos;
        this.yourChoose = yourChoose;
        this.correctAnswer = correctAnswer;
        this.listQuestion = listQuestion;
        this.title = title;
    }

    public final int getCorrectAnswer() {
        return this.correctAnswer;
    }

    public final ArrayList<String> getListQuestion() {
        return this.listQuestion;
    }

    public final int getPos() {
        return this.pos;
    }

    public final boolean getRequestAnalysis() {
        return this.requestAnalysis;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getYourChoose() {
        return this.yourChoose;
    }

    public final void setRequestAnalysis(boolean requestAnalysis) {
        this.requestAnalysis = requestAnalysis;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }

    public final void setYourChoose(int yourChoose) {
        this.yourChoose = yourChoose;
    }
}
