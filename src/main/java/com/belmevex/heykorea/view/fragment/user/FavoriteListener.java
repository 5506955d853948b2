/*
 * isFavorite is a boxed Boolean, so a listener must allow for null. The holder gives direct access
 * to the tapped row.
 */
package com.belmevex.heykorea.view.fragment.user;

import common.TipsAdapter;

/** A tap on a tip's favourite mark: the row's position, whether the tip was a favourite, and its row. */
public interface FavoriteListener {
    void onClick(int position, Boolean isFavorite, TipsAdapter.TipViewHolder holder);
}
