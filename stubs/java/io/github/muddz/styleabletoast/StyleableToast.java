// Replacement for the StyleableToast library (io.github.muddz:styleabletoast), which no registry here
// serves: the members the app calls, showing the text as a plain Toast; the style is not applied.
package io.github.muddz.styleabletoast;

import android.content.Context;
import android.widget.Toast;

public final class StyleableToast {
    private final Toast toast;

    private StyleableToast(Context context, String text, int length) {
        toast = Toast.makeText(context, text, length);
    }

    public static StyleableToast makeText(Context context, String text, int length, int style) {
        return new StyleableToast(context, text, length);
    }

    public void show() {
        toast.show();
    }
}
