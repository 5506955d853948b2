package event

/**
 * An EventBus message between screens. Types: 6 a lesson status saved or cached, 7 quit the lesson
 * in progress, 8 the user's progress changed, 17 a unit's history saved (position = the unit).
 */
class LessonEvent(var type: Int) {
    var position: Int? = null
}
