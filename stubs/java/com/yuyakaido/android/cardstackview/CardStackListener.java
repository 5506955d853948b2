// Replacement for CardStackView (com.yuyakaido.android:card-stack-view, not served here): only the members
// the app calls.
package com.yuyakaido.android.cardstackview;

import android.view.View;

/** What happens to the top card of a stack. */
public interface CardStackListener {
    /** The top card is being dragged; ratio is how far, 0 to 1 where 1 is half the stack's width. */
    void onCardDragging(Direction direction, float ratio);

    /** The top card has left the stack. */
    void onCardSwiped(Direction direction);

    void onCardRewound();

    /** A drag ended short of a swipe and the card went back. */
    void onCardCanceled();

    /** The card at position is now the top card. */
    void onCardAppeared(View view, int position);

    /** The top card at position starts to leave the stack. */
    void onCardDisappeared(View view, int position);
}
