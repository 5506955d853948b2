/*
 * Builds a report dialog around a fresh EditText each time show is called, passing the trimmed
 * text to one callback and every close to another.
 */
package r4

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.belmevex.heykorea.R
import k5.OnAdClosedCallback
import k5.ReportCallback

/** Lets the user describe what is wrong with a question; Send hands the text on. */
class ReportDialog(
    private val activity: Activity,
    private val onSubmit: ReportCallback,
    private val onDismiss: OnAdClosedCallback
) {
    fun show() {
        val input = EditText(activity).apply {
            id = R.id.et_report
            setHint(R.string.report_hint)
        }
        // onDismiss runs on every close, Send included, so a send reaches both callbacks; Cancel
        // and back only close. A blank field is sent as an empty string.
        AlertDialog.Builder(activity)
            .setTitle(R.string.report_title)
            .setView(input)
            .setPositiveButton(R.string.send) { _, _ -> onSubmit.onSubmit(input.text.toString().trim()) }
            .setNegativeButton(R.string.cancel, null)
            .setOnDismissListener { onDismiss.onAdClosed() }
            .show()
    }
}
