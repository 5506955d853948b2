/*
 * Callbacks only; the implementer decides what each one does. onAnswerSubmitted carries what is
 * needed to show the result of one answer, including the word's audio and whether it may play.
 * onQuestionFinished and onSkipped both report whether the last answer was correct.
 */
package com.belmevex.heykorea.view.fragment.question

/**
 * What a question view, the answer overlay and the settings dialog tell the quiz: the seven play
 * settings changed, an answer was given, the question is done or skipped, a report is asked for,
 * the time ran out.
 */
interface QuestionListener {
    fun onQuestionStateChanged(
        isHangeul: Boolean, isRomaja: Boolean, isMeaning: Boolean, isShuffle: Boolean,
        textSize: Int, tries: Int, audioPlays: Int
    )

    fun onAnswerSubmitted(
        isCorrect: Boolean, hangeul: String, romaja: String, mean: String, audioUrl: String,
        canPlayAudio: Boolean, yourAnswer: String
    )

    fun onQuestionFinished(wasCorrect: Boolean)

    fun onSkipped(wasCorrect: Boolean)

    fun onReportRequested()

    fun onTimeUp()
}
