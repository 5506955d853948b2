// Replacement for CardStackView (com.yuyakaido.android:card-stack-view, not served here): only the members
// the app calls.
package com.yuyakaido.android.cardstackview;

/** The side the cards under the top card peek out from. */
public enum StackFrom {
    /**
     * Library has more sides.
     */
    None,
    Right
}
