package event

/** The LessonEvent types the unit screen names. */
object LessonEventType {
    /** A lesson's unit count changed: progress shown elsewhere is refreshed. */
    const val UPDATED = 8

    /** "Download all" was chosen in the unit screen's bottom sheet. */
    const val DOWNLOAD_ALL_PROMPT = 14

    /** A unit's history was saved; position is the unit. */
    const val SET_POS_PREV_HISTORY = 17
}
