/*
 * Two 60 ms scale animations run one after the other, about 120 ms in all; onEnd may be null and
 * runs once the view is back at full size.
 */
package helpers

import android.view.View
import k5.OnAdClosedCallback

/** The press feedback of a tapped view: it shrinks to [scale] and back, then [onEnd] runs. */
object ClickAnimation {
    fun animateClick(view: View, onEnd: OnAdClosedCallback?, scale: Float) {
        view.animate().scaleX(scale).scaleY(scale).setDuration(60).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(60).withEndAction { onEnd?.onAdClosed() }.start()
        }.start()
    }
}
