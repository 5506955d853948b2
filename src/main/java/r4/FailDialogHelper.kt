/*
 * Connects the fail dialog's dismissal to a callback: FailDismissListener is set on the dialog and
 * passes every dismissal to FailDialogHelper.fail.
 */
package r4

import android.app.Activity
import android.content.DialogInterface

/** What happens once the test-out fail dialog is gone: [onFail] runs while [activity] is still on. */
class FailDialogHelper(private val activity: Activity, private val onFail: () -> Unit) {
    fun fail() {
        // A dismissal that comes while the activity is finishing runs nothing.
        if (!activity.isFinishing) onFail()
    }
}

/** Hands the fail dialog's dismissal to its [FailDialogHelper]. */
class FailDismissListener(private val helper: FailDialogHelper) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) = helper.fail()
}
