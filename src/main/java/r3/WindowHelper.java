/*
 * Paints a dialog window's background one solid colour through a ColorDrawable; a null window is
 * left alone.
 */
package r3;

import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/** Window looks for dialogs. */
public final class WindowHelper {
    private WindowHelper() {
    }

    /** Fills the window behind a dialog's own view with [color]; 0 leaves it see-through. */
    public static void setStatusBarColor(Window window, int color) {
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(color));
    }
}
