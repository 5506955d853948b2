/*
 * onLessonAction adds a passed flag to the same three values that onLessonClick gets.
 */
package listener;

/**
 * A tap on a lesson: the lesson as JSON, whether it is open on the course map, whether it is
 * locked for non-premium users.
 */
public interface LessonClickListener {
    void onLessonClick(String lessonJson, boolean isUnlocked, boolean isLocked);

    void onLessonAction(String lessonJson, boolean isUnlocked, boolean isLocked, boolean isPassed);
}
