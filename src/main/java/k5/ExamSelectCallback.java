/*
 * The position is a boxed Integer, and the exam arrives as a string rather than a model object.
 */
package k5;

/**
 * The exam the user picked on the exam tab: its position and the exam as JSON.
 */
public interface ExamSelectCallback {
    void onExamSelect(Integer position, String examJson);
}
