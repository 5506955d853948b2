/*
 * Pairs a Hangeul string with its romaja and an audio URL under an Integer id, all four final.
 * isChoose is the only field that can change after construction, through setChoose.
 */
package com.belmevex.heykorea.model.practice;

public final class HangeulChooseObject {

    private final Integer id;
    private final String hangeul;
    private final String romaja;
    private final String audioUrl;
    private Boolean isChoose;

    public HangeulChooseObject(Integer id, String hangeul, String romaja, String audioUrl, Boolean isChoose) {
        this.id = id;
        this.hangeul = hangeul;
        this.romaja = romaja;
        this.audioUrl = audioUrl;
        this.isChoose = isChoose;
    }

    public final String getAudioUrl() {
        return audioUrl;
    }

    public final String getHangeul() {
        return hangeul;
    }

    public final Integer getId() {
        return id;
    }

    public final String getRomaja() {
        return romaja;
    }

    /**
     * Returns the boxed Boolean, which is null if null was passed in. Testing it directly in an if
     * would then throw NullPointerException when unboxed.
     */
    public final Boolean isChoose() {
        return isChoose;
    }

    public final void setChoose(Boolean choose) {
        isChoose = choose;
    }
}
