/*
 * Letter-tile kinds share a base that adds a header without picture or question lines, then the
 * mean_question line, then one HangeulChooseObject per answer option in the shown order. Each
 * kind's buildLetters then adds its own lines and tiles to a wrapping grid. A tap plays the tile's
 * audio and does one of three things: it answers at once (28, 30), toggles the tile into a spelled
 * syllable that a button checks (29), or takes part in letter-to-romanisation matching that
 * answers once every pair is matched (31). Taps stop reaching the kind once the question is
 * answered.
 */
package questionview

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.practice.HangeulChooseObject
import com.belmevex.heykorea.model.practice.WordAnswerObject
import com.belmevex.heykorea.view.custom_view.flow_layout.FlowLayout
import widget.LineMarker

/** Kind 28: listen, then tap the letter heard. */
class Question28View(context: Context) : LetterQuestionView(context) {
    override fun buildLetters() {
        for (letter in letters) addTile(letter.hangeul) {
            play(letter.audioUrl)
            // Right only when the tapped option equals the corect_answer entries joined by spaces,
            // so a one-entry list such as ["ㄱ"] expects the tile ㄱ.
            submit(isCorrectOption(letter.id!!), letter.hangeul)
        }
    }
}

/** Kind 29: listen, then tap the letters that make up the syllable, in order, and Check. */
class Question29View(context: Context) : LetterQuestionView(context) {
    /**
     * Letters in the order tapped; the answer is built from this order, not from the grid's order.
     */
    private val chosen = ArrayList<HangeulChooseObject>()
    private lateinit var built: TextView

    /**
     * Entries are joined with no separator: ["ㅎ","ㅏ","ㄴ"] expects the taps ㅎ, ㅏ, ㄴ, giving "ㅎㅏㄴ".
     */
    override val correctAnswer: String
        get() = content.corectAnswer.orEmpty().joinToString("")

    override fun buildLetters() {
        built = addLine(BLANK, 36f)
        for (letter in letters) addTile(letter.hangeul) { tile ->
            play(letter.audioUrl)
            // A second tap on a chosen letter unchooses it and removes it from the sequence; the
            // tile stays dimmed to 0.4 while chosen.
            letter.setChoose(letter.isChoose != true)
            if (letter.isChoose == true) chosen += letter else chosen -= letter
            tile.alpha = if (letter.isChoose == true) 0.4f else 1f
            // The line spaces the letters out for reading and shows the blank mark when nothing is
            // chosen.
            built.text = chosen.joinToString(" ") { it.hangeul }.ifEmpty { BLANK }
        }
        addCheckButton {
            val answer = chosen.joinToString("") { it.hangeul }
            // Check with no letters chosen does nothing.
            if (answer.isNotEmpty()) submit(answer == correctAnswer, answer)
        }
    }
}

/** Kind 30: the letter is shown and heard; tap its sound (the options are romanisations). */
class Question30View(context: Context) : LetterQuestionView(context) {
    override fun buildLetters() {
        // The question's Hangeul text, drawn large above the tiles.
        addLine(content.textQuestion.orEmpty(), 56f)
        for (letter in letters) addTile(letter.hangeul) {
            play(letter.audioUrl)
            submit(isCorrectOption(letter.id!!), letter.hangeul)
        }
    }
}

/**
 * Kind 31: match each letter (answer) with its romanisation (romaja_answer): tap one, then the
 * other. A matched pair fades; a wrong pair is a mistake. With every pair matched it is right when
 * no mistake was made.
 */
class Question31View(context: Context) : LetterQuestionView(context) {
    /**
     * One pair per letter, in the shown option order, each with its letter text, romanisation,
     * audio and option index.
     */
    private val pairs = ArrayList<WordAnswerObject>()
    /**
     * Wrong pairings since the question opened; none are forgiven by a later match.
     */
    private var mistakes = 0
    /** The pair of the letter tapped first, waiting for its romanisation. */
    private var waiting: WordAnswerObject? = null

    /**
     * Lists every pair as "letter romanisation", e.g. "ㄱ g, ㄴ n".
     */
    override val correctAnswer: String
        get() = pairs.joinToString(", ") { "${it.hangeul} ${it.romaja}" }

    override fun buildLetters() {
        for (letter in letters) pairs += WordAnswerObject(letter.hangeul, letter.romaja, letter.audioUrl, null, letter.id!!)
        // Letter tiles come first in pair order, then a marker, then the romanisation tiles in a
        // fresh shuffle, so the two halves need not line up.
        val letterTiles = pairs.map { pair -> addTile(pair.hangeul) { choose(pair, true) } }
        grid.addView(LineMarker(context))
        val romajaTiles = pairs.shuffled().map { pair -> pair to addTile(pair.romaja) { choose(pair, false) } }.toMap()
        for ((i, pair) in pairs.withIndex()) {
            // Ties each pair to its letter tile at index 0 and its romanisation tile at index 1;
            // choose relies on this layout.
            pairTiles[pair] = listOf(letterTiles[i], romajaTiles.getValue(pair))
        }
    }

    /**
     * Filled in buildLetters; although it is declared here, it is initialised with the other
     * fields at construction, before build runs.
     */
    private val pairTiles = HashMap<WordAnswerObject, List<TextView>>()

    private fun choose(pair: WordAnswerObject, isLetter: Boolean) {
        // Taps on an already matched pair are ignored on either side.
        if (pair.isAnswerCorrect == true) return
        if (isLetter) {
            // Only one letter waits at a time: tapping another letter moves the selection to it.
            waiting?.let { pairTiles.getValue(it)[0].isSelected = false }
            waiting = pair
            pairTiles.getValue(pair)[0].isSelected = true
            play(pair.audioUrl)
            return
        }
        // A romanisation tapped with no letter waiting does nothing and is not a mistake.
        val letter = waiting ?: return
        waiting = null
        pairTiles.getValue(letter)[0].isSelected = false
        // Compared by identity, so two pairs with equal text still count as different.
        if (letter !== pair) {
            mistakes++
            return
        }
        pair.setAnswerCorrect(true)
        pairTiles.getValue(pair).forEach { it.alpha = 0.3f }
        // Answers only after the last pair is matched; e.g. three pairs matched with one wrong
        // pairing on the way submit wrong, with the mistakes string for 1 as the answer.
        if (pairs.all { it.isAnswerCorrect == true }) submit(mistakes == 0, context.getString(R.string.mistakes, mistakes))
    }
}

/**
 * A question on Hangeul letters: the letters stand as they are written, so the script and text
 * size settings do not apply (the quiz hides its settings button for these kinds). The options are
 * letter tiles (answer, romaja_answer and audio_answer of each); the instruction is mean_question.
 */
abstract class LetterQuestionView(context: Context) : QuestionView(context) {
    /**
     * Filled in build, one per option, with the option index as id so that taps can test and look
     * up the option.
     */
    protected val letters = ArrayList<HangeulChooseObject>()
    /**
     * Created on first use and added to the body then, so it sits below whatever lines the kind
     * added before its first tile, such as kind 29's built line.
     */
    protected val grid by lazy { FlowLayout(context, null).also { body.addView(it) } }

    override fun build() {
        // Leaves only the listen button: letters get no picture or script lines, and the
        // instruction is added below as a fixed line instead of the settings-driven meaning.
        addHeader(image = false, texts = false, mean = false)
        addLine(content.meanQuestion.orEmpty(), 16f)
        for (index in optionOrder()) {
            letters += HangeulChooseObject(
                index, option(index), content.romajaAnswer?.getOrNull(index).orEmpty(), content.audioAnswer?.getOrNull(index), false
            )
        }
        buildLetters()
    }

    /** Adds the kind's lines and tiles. */
    protected abstract fun buildLetters()

    /**
     * Adds a centred line at a fixed size; the text-size setting does not resize it.
     */
    protected fun addLine(text: String, size: Float) = TextView(context).apply {
        this.text = text
        textSize = size
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.colorText_Day))
        body.addView(this)
    }

    /** A letter tile in the grid; a tap runs [onTap]. */
    protected fun addTile(text: String, onTap: (TextView) -> Unit) = TextView(context).apply {
        this.text = text
        textSize = 28f
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER
        minWidth = dp(72)
        minHeight = dp(72)
        setTextColor(ContextCompat.getColor(context, R.color.colorText_Day))
        background = ContextCompat.getDrawable(context, R.drawable.bg_letter_tile)
        setOnClickListener { if (!answered) onTap(this) }
        grid.addView(this)
    }

    /**
     * Plays with a count of 1, whereas the opening question audio passes the audioPlays setting.
     */
    protected fun play(audio: String?) {
        globalHelper.playLessonAudio(context, lessonId, audio, 1)
    }

    companion object {
        /**
         * Shown in kind 29's built line while no letter is chosen.
         */
        const val BLANK = "＿"
    }
}
