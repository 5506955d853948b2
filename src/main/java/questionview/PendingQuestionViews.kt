package questionview

import android.content.Context
import android.view.View
import com.belmevex.heykorea.model.unit.LessonJSONObject
import com.belmevex.heykorea.view.custom_view.flow_layout.FlowLayout
import com.belmevex.heykorea.view.fragment.question.QuestionListener
import k5.OnAdClosedCallback

// Kinds 14 and 17-32 have no view yet: until they are written each shows as an EmptyQuestionView,
// with the members the quiz calls doing nothing.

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

open class PendingSpeechQuestionView(context: Context) : PendingQuestionView(context) {
    fun setRecordWithDialogCallback(callback: OnAdClosedCallback) {}
    fun onPauseView() {}
    fun onResumeView() {}
    fun onSpeechResult(text: String) {}
}

class Question14View(context: Context) : PendingQuestionView(context)
class Question17View(context: Context) : PendingSpeechQuestionView(context)

class Question18View(context: Context) : PendingSpeechQuestionView(context) {
    var hangeul = ""
    var romaja = ""
    var mean = ""
    fun onPlaySettingChanged(hangeul: String, romaja: String, mean: String) {}
}

class Question21View(context: Context) : PendingQuestionView(context)
class Question22View(context: Context) : PendingQuestionView(context)
class Question23View(context: Context) : PendingQuestionView(context)

class Question25View(context: Context) : PendingQuestionView(context) {
    val binding = Binding(FlowLayout(context, null))
    fun onFlowLayoutChanged() {}

    class Binding(val flowLayout: View)
}

class Question26View(context: Context) : PendingSpeechQuestionView(context)
class Question27View(context: Context) : PendingQuestionView(context)
class Question28View(context: Context) : PendingQuestionView(context)
class Question29View(context: Context) : PendingQuestionView(context)
class Question30View(context: Context) : PendingQuestionView(context)
class Question31View(context: Context) : PendingQuestionView(context)
class Question32View(context: Context) : PendingQuestionView(context)
