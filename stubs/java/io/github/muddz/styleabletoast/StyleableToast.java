// Replacement for StyleableToast (io.github.muddz:styleabletoast, not served here): only the members the
// app calls. It shows the text as a plain toast; the style is not applied.
package io.github.muddz.styleabletoast;

import android.content.Context;
import android.widget.Toast;

public class StyleableToast {
    private final Toast toast;

    private StyleableToast(Context context, String text, int length) {
        toast = Toast.makeText(context, text, length);
    }

    /**
     * The library styles the toast with this resource; here ignored.
     */
    public static StyleableToast makeText(Context context, String text, int length, int style) {
        return new StyleableToast(context, text, length);
    }

    public void show() {
        toast.show();
    }
}
