/*
 * Shows an image-only answer card with a selection overlay (view_select) and a tick or cancel icon
 * (iv_select). The constructor checks the three child views, preloads the tick icon and wires a
 * click that reports itemPos, the item's checked flag and idItem. updateIcon chooses tick, cancel
 * or hidden from the checked flag and a selected id given by the caller. setItemSelected only
 * toggles visibility and leaves the current icon drawable unchanged.
 */
package com.belmevex.heykorea.view.custom_view.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.belmevex.heykorea.R;

import com.belmevex.heykorea.databinding.ItemViewQuestion23Binding;


import p5.GlobalHelper;


import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class Question23ItemView extends FrameLayout {
    public final ItemViewQuestion23Binding binding;
    /**
     * Created on the first image load in setItemObject.
     */
    public final Lazy globalHelperLazy;

    /**
     * -1 until setItemObject copies data.idValue; updateIcon compares it with the selected id.
     */
    public int idItem;
    public ItemData itemObject;
    public ItemSelectListener itemSelectListener;
    public int itemPos;

    public static final int ZERO = 0;

    // ---- Item data ----
    public static final class ItemData {
        public final String id;
        public final String image;
        public final boolean checked; // shows the tick icon in updateIcon
        public final int idValue;     // identifies the item for a selection

        public ItemData(String id, String image, boolean checked, int idValue) {
            this.id = id;
            this.image = image;
            this.checked = checked;
            this.idValue = idValue;
        }
    }

    // ---- Listener interface ----
    public interface ItemSelectListener {
        void onItemSelected(int pos, boolean isChecked, int selectedValue);
    }

    public Question23ItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_view_question_23, this, false);
        addView(rootView);

        // Assumes the layout's root is a CardView; any other root type throws ClassCastException.
        CardView cardView = (CardView) rootView;
        // id of the child view that is looked up, reported if it is missing
        int missingId = R.id.iv_question;
        // Only when iv_question, iv_select and view_select are all found does construction finish;
        // the first null falls through to the throw naming that view.
        ImageView ivQuestion = rootView.findViewById(R.id.iv_question);
        if (ivQuestion != null) {
            missingId = R.id.iv_select;
            ImageView ivSelect = rootView.findViewById(R.id.iv_select);
            if (ivSelect != null) {
                missingId = R.id.view_select;
                View viewSelect = rootView.findViewById(R.id.view_select);
                if (viewSelect != null) {
                    binding = ItemViewQuestion23Binding.bind(rootView);

                    globalHelperLazy = LazyKt.lazy(GlobalHelperProvider.INSTANCE);

                    // Reports the checked flag, not a separate correctness flag; the click does
                    // nothing until both the listener and the item are set.
                    cardView.setOnClickListener(v -> { if (itemSelectListener != null && itemObject != null) itemSelectListener.onItemSelected(itemPos, itemObject.checked, idItem); });

                    // The tick is the starting icon, so setItemSelected(true) shows a tick until
                    // updateIcon swaps in another drawable.
                    ivSelect.setImageDrawable(ContextCompat.getDrawable(context,
                            R.drawable.ic_tick_3));

                    idItem = -1;
                    return;
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Updates the icon (tick/cancel/hidden) based on the checked flag and the given selection.
     */
    public final void updateIcon(int currentSelectedId) {
        // A missing item counts as unchecked.
        boolean isCorrect = itemObject != null && itemObject.checked;

        // The checked flag wins over selection: if a checked item's idItem equals
        // currentSelectedId, it still shows the tick, not the cancel mark.
        if (isCorrect) {
            // Tick for a checked item
            binding.ivSelect.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.ic_tick_3));
            binding.ivSelect.setVisibility(VISIBLE);
            binding.viewSelect.setVisibility(VISIBLE);
        } else if (currentSelectedId == idItem) {
            // Cancel mark for the selected item
            binding.ivSelect.setImageDrawable(ContextCompat.getDrawable(
                    getContext(), R.drawable.ic_cancel_3));
            binding.ivSelect.setVisibility(VISIBLE);
            binding.viewSelect.setVisibility(VISIBLE);
        } else {
            // Otherwise hide everything
            binding.ivSelect.setVisibility(GONE);
            binding.viewSelect.setVisibility(GONE);
        }
    }

    /**
     * Sets the item data and loads the image.
     */
    public final void setItemObject(ItemData data) {
        itemObject = data;
        // A null item keeps the previous image and idItem; only the click reporting stops.
        if (data == null) return;

        // idItem is updated before the image request, so updateIcon can match this item at once,
        // even while the image is still loading.
        idItem = data.idValue;

        // Load image
        String imageUrl = getGlobalHelper().getImageUrl(getContext(), data.id, data.image);
        Glide.with(getContext())
                .load(imageUrl)
                .into(binding.ivQuestion);
    }

    /**
     * Shows/hides the selection overlay and check icon.
     */
    public final void setItemSelected(boolean isSelected) {
        // The overlay and icon always share one visibility state here; which drawable shows
        // depends on the last updateIcon call or the constructor.
        if (isSelected) {
            binding.viewSelect.setVisibility(VISIBLE);
            binding.ivSelect.setVisibility(VISIBLE);
        } else {
            binding.viewSelect.setVisibility(GONE);
            binding.ivSelect.setVisibility(GONE);
        }
    }

    // ---- Getters / Setters ----

    public final int getIdItem() {
        return idItem;
    }

    public final void setIdItem(int value) {
        idItem = value;
    }

    public final ItemData getItemObject() {
        return itemObject;
    }

    public final int getItemPos() {
        return itemPos;
    }

    public final void setItemPos(int value) {
        itemPos = value;
    }

    public final ItemSelectListener getItemSelectListener() {
        return itemSelectListener;
    }

    public final void setItemSelectListener(ItemSelectListener value) {
        itemSelectListener = value;
    }

    private GlobalHelper getGlobalHelper() {
        return (GlobalHelper) globalHelperLazy.getValue();
    }

    private static final class GlobalHelperProvider extends Lambda implements Function0 {
        public static final GlobalHelperProvider INSTANCE = new GlobalHelperProvider();

        private GlobalHelperProvider() {
            super(0);
        }

        @Override
        public GlobalHelper invoke() {
            return new GlobalHelper();
        }
    }
}
