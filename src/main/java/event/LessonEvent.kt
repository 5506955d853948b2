package event

/**
 * What happened in a lesson, posted on EventBus to the screens that listen ([type] is a code such as
 * 7 for a quit request or one of [LessonEventType]); [position] is a unit position where one goes with it.
 */
class LessonEvent(var type: Int) {
    var position: Int? = null
}
