/*
 * Pairs a fixed Integer id and word with a mutable isChoose flag that setChoose replaces. Nothing
 * is validated.
 */
package com.belmevex.heykorea.model.practice;

public final class WordChooseObject {

    private final Integer id;
    private final String word;
    private Boolean isChoose;

    public WordChooseObject(Integer id, String word, Boolean isChoose) {
        this.id = id;
        this.word = word;
        this.isChoose = isChoose;
    }

    public final Integer getId() {
        return id;
    }

    public final String getWord() {
        return word;
    }

    /**
     * Returns the boxed Boolean as stored, so a null passed to the constructor or to setChoose
     * comes back unchanged.
     */
    public final Boolean isChoose() {
        return isChoose;
    }

    public final void setChoose(Boolean choose) {
        isChoose = choose;
    }
}
