package questionview

import android.content.Context
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.view.fragment.question.QuestionListener

// Kind 14 has no view: the quiz shows an EmptyQuestionView in its place, and names Question14View
// only in casts, with the members the quiz calls doing nothing.

open class PendingQuestionView(context: Context) : EmptyQuestionView(context) {
    fun setId(id: String) {}
    fun setUrlDomain(url: String) {}
    fun setQuestionObject(content: LessonJSONObject.Content) {}
    fun setQuestionListener(listener: QuestionListener) {}
    fun onPlaySettingChanged() {}
    fun onResumeSettingChanged() {}
    fun onMaxScoreSettingChanged() {}
    fun onHpSettingChanged() {}
}

class Question14View(context: Context) : PendingQuestionView(context)
