package event

/** An EventBus message of a user action; type 1: a lesson was left before its end. */
class ActionEvent(var type: Int)
