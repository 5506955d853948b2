/*
 * Holds two texts, an audio_url string and an Integer selectedAnswer. txt, audio_url and
 * selectedAnswer can be replaced through setters, while txt2 is fixed by the constructor. No
 * argument is checked for null.
 */
package com.belmevex.heykorea.model.unit;

public final class CommonModel {

    /**
     * A boxed Integer, so null is a valid value distinct from 0, and unboxing it without a check
     * throws.
     */
    private Integer selectedAnswer;
    private final String txt2;
    private String txt, audio_url;

    public CommonModel(String txt, String audio_url, Integer selectedAnswer, String txt2) {
        this.txt = txt;
        this.audio_url = audio_url;
        this.selectedAnswer = selectedAnswer;
        this.txt2 = txt2;
    }

    public final String getTxt() {
        return this.txt;
    }

    public final void setTxt(String txt) {
        this.txt = txt;
    }

    public final String getAudio_url() {
        return this.audio_url;
    }

    public final void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public final Integer getSelectedAnswer() {
        return this.selectedAnswer;
    }

    public final void setSelectedAnswer(Integer selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public final String getTxt2() {
        return this.txt2;
    }
}
