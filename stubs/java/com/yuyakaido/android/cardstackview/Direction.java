// Replacement for CardStackView (com.yuyakaido.android:card-stack-view, not served here): only the members
// the app calls.
package com.yuyakaido.android.cardstackview;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The way a card leaves the stack. */
public enum Direction {
    /**
     * Library also has Top and Bottom.
     */
    Left,
    Right;

    public static final List<Direction> HORIZONTAL = Collections.unmodifiableList(Arrays.asList(Left, Right));
}
