/*
 * Pairs a word string with an svg string. Both are mutable through setters, and neither value is
 * checked.
 */
package com.belmevex.heykorea.model.lesson;

public final class StrokeObject {
    private String word;
    private String svg;

    public StrokeObject(String word, String svg) {
        this.word = word;
        this.svg = svg;
    }

    public final String getSvg() {
        return svg;
    }

    public final String getWord() {
        return word;
    }

    public final void setSvg(String svg) {
        this.svg = svg;
    }

    public final void setWord(String word) {
        this.word = word;
    }
}
