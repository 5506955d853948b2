package t4

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.belmevex.heykorea.R
import com.belmevex.heykorea.model.history.ObjectHis26
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.view.custom_view.flow_layout.FlowLayout
import com.belmevex.heykorea.view.custom_view.question.Question1ItemView
import com.belmevex.heykorea.view.fragment.question.QuestionListener
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import questionview.Question10View
import questionview.Question11View
import questionview.Question12View
import questionview.Question13View
import questionview.Question15View
import questionview.Question1View
import questionview.Question2View
import questionview.Question3View
import questionview.Question4View
import questionview.Question5View
import questionview.Question6View
import questionview.Question7View
import questionview.Question8View
import questionview.Question9View

// The answer review's page of each question kind. Kinds 1-15 show the quiz view of their kind;
// kinds 17-32 show their question plainly until their quiz views are written. Each page's views that
// the review's settings reach are under the names of its kind.

/** The meaning line of a page. */
class MeaningViews(val btnQuestionMorph: View)

/** The meaning line and the cards of the answer given. */
class ArrangeViews(val btnQuestionMorph: View, val flowLayout: FlowLayout)

/** Kinds 9 and 15 name their meaning line tvQuestion. */
class ReadViews(val tvQuestion: View)

class ReadArrangeViews(val tvQuestion: View, val flowLayout: FlowLayout)

class ExplainViews(val tvExplain: View)

/** Kind 1's question card and its three answer cards. */
class CardViews(
    val tcQuestion: Question1ItemView, val tc1: Question1ItemView, val tc2: Question1ItemView, val tc3: Question1ItemView
)

/** Kind 1: the cards, the one picked and the right one coloured. */
class Question1Fragment : QuestionPageFragment() {
    /** A question with fewer than three answers leaves an empty card in the missing places. */
    val binding: CardViews?
        get() = (questionView as? Question1View)?.cards?.let { cards ->
            val card = { i: Int -> cards.getOrNull(i) ?: Question1ItemView(requireContext(), null) }
            CardViews(card(0), card(1), card(2), card(3))
        }

    override fun quizView(context: Context) = Question1View(context)

    override fun onPageBuilt(content: LessonJSONObject.Content) {
        val cards = (questionView as? Question1View)?.cards ?: return
        for (card in cards.drop(1)) {
            val item = card.itemObject ?: continue
            if (item.correct) card.applyColorState(true)
            else if (item.hangeul == content.yourAnswer) card.applyColorState(false)
        }
    }
}

class Question2Fragment : QuestionPageFragment() {
    override fun quizView(context: Context) = Question2View(context)
}

class Question3Fragment : QuestionPageFragment() {
    override fun quizView(context: Context) = Question3View(context)
}

class Question4Fragment : QuestionPageFragment() {
    override fun quizView(context: Context) = Question4View(context)
}

class Question5Fragment : QuestionPageFragment() {
    val binding get() = if (isSafe()) MeaningViews(meaningLine) else null

    override fun quizView(context: Context) = Question5View(context)
}

class Question6Fragment : QuestionPageFragment() {
    val binding get() = if (isSafe()) MeaningViews(meaningLine) else null

    override fun quizView(context: Context) = Question6View(context)
}

class Question7Fragment : QuestionPageFragment() {
    override fun quizView(context: Context) = Question7View(context)
}

/** A typed answer: the first accepted answer is the right one. */
abstract class InputPageFragment : QuestionPageFragment() {
    override fun rightPieces(content: LessonJSONObject.Content) = listOfNotNull(content.corectAnswer?.firstOrNull())
}

class Question8Fragment : InputPageFragment() {
    override fun quizView(context: Context) = Question8View(context)
}

/** An answer put together from pieces: the given and the right one show as cards, piece by piece. */
abstract class ArrangePageFragment(override val joiner: String) : QuestionPageFragment() {
    override val showsCards = true

    override fun rightPieces(content: LessonJSONObject.Content) = content.corectAnswer.orEmpty()
}

class Question9Fragment : ArrangePageFragment(" ") {
    val binding get() = if (isSafe()) ReadArrangeViews(meaningLine, answerFlow) else null

    override fun quizView(context: Context) = Question9View(context)
}

class Question10Fragment : ArrangePageFragment(" ") {
    val binding get() = if (isSafe()) ArrangeViews(meaningLine, answerFlow) else null

    override fun quizView(context: Context) = Question10View(context)
}

class Question11Fragment : ArrangePageFragment(" ") {
    val binding get() = if (isSafe()) ArrangeViews(meaningLine, answerFlow) else null

    override fun quizView(context: Context) = Question11View(context)
}

class Question12Fragment : ArrangePageFragment("") {
    val binding get() = if (isSafe()) ArrangeViews(meaningLine, answerFlow) else null

    override fun quizView(context: Context) = Question12View(context)
}

class Question13Fragment : InputPageFragment() {
    val binding get() = if (isSafe()) MeaningViews(meaningLine) else null

    override fun quizView(context: Context) = Question13View(context)
}

class Question15Fragment : InputPageFragment() {
    val binding get() = if (isSafe()) ReadViews(meaningLine) else null

    override fun quizView(context: Context) = Question15View(context)
}

// Kinds shown plainly.

class Question17Fragment : QuestionPageFragment() {
    fun setQuestionText(hangeul: String, romaja: String, mean: String) {
        questionLines?.show(hangeul, romaja, mean)
    }
}

/** Kind 18: the question, and the answer to say under it. */
class Question18Fragment : QuestionPageFragment() {
    val binding get() = if (isSafe()) MeaningViews(meaningLine) else null
    var hangeul_Answers = ""
    var romaja_Answers = ""
    var mean_Answers = ""
    private var answerLines: TextLines? = null

    override fun onPlainQuestion(box: LinearLayout, content: LessonJSONObject.Content) {
        hangeul_Answers = content.corectAnswer?.firstOrNull() ?: content.answer?.firstOrNull().orEmpty()
        romaja_Answers = content.romajaAnswer?.firstOrNull().orEmpty()
        mean_Answers = content.meanQuestion.orEmpty()
        answerLines = TextLines(box, 20f)
        setAnswerText(hangeul_Answers, romaja_Answers, mean_Answers)
    }

    fun setAnswerText(hangeul: String, romaja: String, mean: String) {
        answerLines?.show(hangeul, romaja, mean)
    }

    override fun onDestroyView() {
        answerLines = null
        super.onDestroyView()
    }
}

class Question21Fragment : QuestionPageFragment() {
    override val showsCards = true
    override val showsOptions = true
    val binding get() = if (isSafe()) MeaningViews(meaningLine) else null
    val questionText get() = content?.textQuestion.orEmpty()
    val romajaText get() = content?.romajaQuestion.orEmpty()
}

class Question22Fragment : QuestionPageFragment() {
    override val showsCards = true
    override val showsOptions = true
    val binding get() = if (isSafe()) MeaningViews(meaningLine) else null
}

class Question23Fragment : QuestionPageFragment() {
    val binding get() = if (isSafe()) MeaningViews(meaningLine) else null
}

/** Kind 25: the words chosen, joined as the quiz joins them. */
class Question25Fragment : ArrangePageFragment(", ") {
    val binding get() = if (isSafe()) ArrangeViews(meaningLine, answerFlow) else null
}

/** Kind 26: the quiz keeps an ObjectHis26; the words put in order show as cards, what was said under them. */
class Question26Fragment : ArrangePageFragment(" ") {
    val binding get() = if (isSafe()) ArrangeViews(meaningLine, answerFlow) else null

    private fun saved(content: LessonJSONObject.Content) = try {
        Gson().fromJson(content.yourAnswer, ObjectHis26::class.java)
    } catch (e: JsonSyntaxException) {
        null
    } ?: ObjectHis26()

    override fun givenAnswer(content: LessonJSONObject.Content): String = saved(content).listChoose

    override fun onPageBuilt(content: LessonJSONObject.Content) {
        val said = saved(content).resultRecord
        page?.tvSaid?.text = getString(R.string.answer_said, said)
        page?.tvSaid?.visibility = if (said.isEmpty()) View.GONE else View.VISIBLE
    }
}

/** Kind 32 has no result to open: a tap on its answer asks to report the question. */
class Question32Fragment : QuestionPageFragment() {
    var questionListener: QuestionListener? = null
    val binding get() = if (isSafe()) ExplainViews(requireView().findViewById(R.id.tv_explain)) else null

    override fun onAnswerTapped(content: LessonJSONObject.Content) {
        questionListener?.onReportRequested()
    }
}
