/*
 * Carries a lesson event through EventBus. type is fixed at construction; position is a nullable
 * field that the sender sets afterwards and that stays null otherwise.
 */
package event;

/**
 * An EventBus event about lessons and progress. type: 5 refetch the user's level data, 6 a lesson
 * status was saved or cached, 7 leave the running lesson, 8 progress changed, 10 premium changed,
 * 13 notebook changed, 17 a unit's history was saved (position is the unit).
 */
public class LessonEvent {
    public final int type;
    public Integer position;

    public LessonEvent(int type) {
        this.type = type;
    }
}
