package r4

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.belmevex.heykorea.R
import k5.OnAdClosedCallback

/** Asks the user to confirm a step (leaving a lesson, stopping a download): OK or Cancel. */
class ConfirmDialog(
    private val activity: Activity,
    private val onConfirm: OnAdClosedCallback,
    private val onCancel: OnAdClosedCallback
) {
    fun show(message: String) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.ok) { _, _ -> onConfirm.onAdClosed() }
            .setNegativeButton(R.string.cancel) { _, _ -> onCancel.onAdClosed() }
            .show()
    }
}
