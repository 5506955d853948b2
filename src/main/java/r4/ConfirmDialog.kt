/*
 * Wraps an AlertDialog with yes and no buttons around two callbacks, showing the given message
 * each time show is called.
 */
package r4

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.belmevex.heykorea.R
import k5.OnAdClosedCallback

/**
 * Asks the user to confirm: yes runs [onConfirm], no or a dismissal runs [onCancel].
 */
class ConfirmDialog(
    private val activity: Activity,
    private val onConfirm: OnAdClosedCallback,
    private val onCancel: OnAdClosedCallback
) {
    /**
     * Exactly one callback runs per showing: the buttons dismiss without cancelling, while back or
     * a tap outside cancels and goes to onCancel.
     */
    fun show(message: String) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(R.string.yes) { _, _ -> onConfirm.onAdClosed() }
            .setNegativeButton(R.string.no) { _, _ -> onCancel.onAdClosed() }
            .setOnCancelListener { onCancel.onAdClosed() }
            .show()
    }
}
