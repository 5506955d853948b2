package widget;

import android.content.Context;
import android.view.View;

/** A child of a FlowLayout that starts a new line there; it is not drawn. */
public final class LineMarker extends View {
    public LineMarker(Context context) {
        super(context);
    }
}
