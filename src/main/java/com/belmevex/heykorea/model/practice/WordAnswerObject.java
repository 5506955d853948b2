/*
 * Describes one answer option: Hangeul, romaja, an audio URL and an int item id, all final. Its
 * isAnswerCorrect flag is the only field that setAnswerCorrect can change later.
 */
package com.belmevex.heykorea.model.practice;

public final class WordAnswerObject {

    private final String hangeul;
    private final String romaja;
    private final String audioUrl;
    /**
     * Boxed Boolean, so it can be null as well as true or false, and the constructor accepts
     * whatever is given.
     */
    private Boolean isAnswerCorrect;
    /**
     * Primitive int, so idItem always has a value, unlike the Integer id in HangeulChooseObject
     * and WordChooseObject, which can be null.
     */
    private final int idItem;

    public WordAnswerObject(String hangeul, String romaja, String audioUrl, Boolean isAnswerCorrect, int idItem) {
        this.hangeul = hangeul;
        this.romaja = romaja;
        this.audioUrl = audioUrl;
        this.isAnswerCorrect = isAnswerCorrect;
        this.idItem = idItem;
    }

    public final String getAudioUrl() {
        return audioUrl;
    }

    public final String getHangeul() {
        return hangeul;
    }

    public final int getIdItem() {
        return idItem;
    }

    public final String getRomaja() {
        return romaja;
    }

    public final Boolean isAnswerCorrect() {
        return isAnswerCorrect;
    }

    public final void setAnswerCorrect(Boolean answerCorrect) {
        isAnswerCorrect = answerCorrect;
    }
}
