package widget;

/** Told the line count and first line's height of a FlowLayout after each layout pass. */
public interface HeightListener {
    void onLineChanged(int lineCount, int firstLineHeight);
}
