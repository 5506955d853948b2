/*
 * Shows one quiz answer card: an image loaded with Glide, plus Hangeul and romanized text whose
 * visibility and size follow the user's preferences. The constructor inflates the card, checks
 * that its three child views exist, creates lazy helpers and wires a card click that reports
 * itemPos, the item id, its correct flag and idItem to the listener. Callers set itemPos and the
 * listener, then call setItemObject. Later, applyColorState or setItemSelected recolour the card,
 * while refresh and updateTextSize re-read the preferences.
 */
package com.belmevex.heykorea.view.custom_view.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.belmevex.heykorea.R;

import com.belmevex.heykorea.databinding.ItemViewQuestion1Binding;

import p5.GlobalHelper;
import p5.PreferenceHelper;


import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;



public final class Question1ItemView extends FrameLayout {
    public final ItemViewQuestion1Binding binding;
    /**
     * Built on the first getPreferenceHelper call; each view creates its own PreferenceHelper from
     * the constructor's context.
     */
    public final Lazy preferenceHelperLazy;
    public final Lazy globalHelperLazy;

    /**
     * Reported as selectedValue on click; it is -1 until setItemObject copies data.idValue or
     * setIdItem overrides it.
     */
    public int idItem;
    public ItemData itemObject;
    public ItemSelectListener itemSelectListener;
    /**
     * Position passed to the listener; only the caller sets it, and it defaults to 0.
     */
    public int itemPos;

    public static final int ZERO = 0;

    // ---- Item data ----
    public static final class ItemData {
        public final String id;
        public final String image;
        public final String hangeul;
        public final String romaja;
        public final String audio;
        public final boolean correct;
        public final int idValue;

        public ItemData(String id, String image, String hangeul, String romaja, String audio, boolean correct, int idValue) {
            this.id = id;
            this.image = image;
            this.hangeul = hangeul;
            this.romaja = romaja;
            this.audio = audio;
            this.correct = correct;
            this.idValue = idValue;
        }
    }

    // ---- Listener interface ----
    public interface ItemSelectListener {
        void onItemSelected(int pos, String id, boolean isCorrect, int selectedValue);
    }

    public Question1ItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot false and then calling addView makes the inflated card the
        // single child of this FrameLayout.
        View rootView = inflater.inflate(R.layout.item_view_question_1, this, false);
        addView(rootView);

        // Assumes the layout's root is a CardView; any other root type fails here with
        // ClassCastException.
        CardView cardView = (CardView) rootView;
        // id of the child view that is looked up, reported if it is missing
        int missingId = R.id.iv_question;
        // Only when iv_question, tv_hangeul and tv_romaja are all found are the final fields
        // assigned and the constructor returns; the first null falls through to the throw below.
        ImageView ivQuestion = rootView.findViewById(R.id.iv_question);
        if (ivQuestion != null) {
            missingId = R.id.tv_hangeul;
            TextView tvHangeul = rootView.findViewById(R.id.tv_hangeul);
            if (tvHangeul != null) {
                missingId = R.id.tv_romaja;
                TextView tvRomaja = rootView.findViewById(R.id.tv_romaja);
                if (tvRomaja != null) {
                    binding = ItemViewQuestion1Binding.bind(rootView);
                    preferenceHelperLazy = LazyKt.lazy(new Function0<PreferenceHelper>() {
                        @Override
                        public PreferenceHelper invoke() {
                            return new PreferenceHelper(context, null);
                        }
                    });
                    globalHelperLazy = LazyKt.lazy(GlobalHelperProvider.INSTANCE);

                    // Size in sp is a base plus the preference step, e.g. step 2 gives 19 sp for
                    // Hangeul and 16 sp for romaja; updateTextSize repeats the same formula.
                    tvHangeul.setTextSize(17 + getPreferenceHelper().getTextSizeStep());
                    tvRomaja.setTextSize(14 + getPreferenceHelper().getTextSizeStep());

                    // The click is ignored until both the listener and the item are set; idItem is
                    // read at click time, so a later setIdItem changes what is reported.
                    cardView.setOnClickListener(v -> {
                        if (itemSelectListener != null && itemObject != null) {
                            itemSelectListener.onItemSelected(itemPos, itemObject.id, itemObject.correct, idItem);
                        }
                    });

                    // -1 means no item has been set yet.
                    idItem = -1;
                    return;
                }
            }
        }
        // getResourceName yields a "package:id/name" string, so the message names the first child
        // view that was not found.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Re-applies the texts of the current item.
     */
    public final void refresh() {
        // With no item this does nothing; otherwise it re-runs the preference-driven visibility
        // rules with the stored texts.
        if (itemObject != null) {
            updateTexts(itemObject.hangeul, itemObject.romaja);
        }
    }

    /**
     * Sets the item data and updates the view.
     */
    public final void setItemObject(ItemData data) {
        itemObject = data;
        // A null item only clears the reference: the previous image, texts and idItem stay on
        // screen, and clicks stop being reported.
        if (data == null) return;

        // Load image
        String imageUrl = getGlobalHelper().getImageUrl(getContext(), data.id, data.image);
        Glide.with(getContext())
                .load(imageUrl)
                .into(binding.ivQuestion);

        idItem = data.idValue;
        updateTexts(data.hangeul, data.romaja);
    }

    /**
     * Shows/hides Hangeul and Romaja based on user preference.
     */
    public final void updateTexts(String hangeul, String romaja) {
        boolean isHangeulEnabled = getPreferenceHelper().isHangeulEnabled();
        boolean isRomajaEnabled = getPreferenceHelper().isRomajaEnabled();

        // Only the both-enabled case uses two lines. Otherwise the top line shows Hangeul if it is
        // enabled and romaja in every other case, so with both disabled tv_hangeul shows the
        // romaja text.
        if (isHangeulEnabled && isRomajaEnabled) {
            binding.tvHangeul.setText(hangeul);
            binding.tvRomaja.setVisibility(VISIBLE);
            binding.tvRomaja.setText(romaja);
        } else {
            binding.tvRomaja.setVisibility(GONE);
            binding.tvHangeul.setText(isHangeulEnabled ? hangeul : romaja);
        }
    }

    /**
     * Applies card background color based on correct/wrong state.
     */
    public final void applyColorState(boolean isCorrect) {
        // The background is the primary colour for a correct answer and red for a wrong one; the
        // text uses the night text colour in both day and night mode.
        int bgColor = ContextCompat.getColor(getContext(),
                isCorrect ? R.color.colorPrimary : R.color.colorRed);
        binding.cardView.setCardBackgroundColor(bgColor);

        int textColor = ContextCompat.getColor(getContext(), R.color.colorText_Night);
        binding.tvHangeul.setTextColor(textColor);
        binding.tvRomaja.setTextColor(textColor);
    }

    public final void updateTextSize() {
        binding.tvHangeul.setTextSize(17 + getPreferenceHelper().getTextSizeStep());
        binding.tvRomaja.setTextSize(14 + getPreferenceHelper().getTextSizeStep());
    }

    public final int getIdItem() {
        return idItem;
    }

    public final ItemData getItemObject() {
        return itemObject;
    }

    public final int getItemPos() {
        return itemPos;
    }

    public final ItemSelectListener getItemSelectListener() {
        return itemSelectListener;
    }

    public final void setIdItem(int value) {
        idItem = value;
    }

    public final void setItemPos(int value) {
        itemPos = value;
    }

    public final void setItemSelectListener(ItemSelectListener value) {
        itemSelectListener = value;
    }

    /**
     * Background depends on both flags: selected gives accent at night and primary by day;
     * unselected gives the night or day child-background colour.
     */
    public final void setItemSelected(boolean selected) {
        if (selected) {
            binding.cardView.setCardBackgroundColor(ContextCompat.getColor(
                    getContext(),
                    getPreferenceHelper().isNightMode() ? R.color.colorAccent : R.color.colorPrimary
            ));
        } else {
            binding.cardView.setCardBackgroundColor(ContextCompat.getColor(
                    getContext(),
                    getPreferenceHelper().isNightMode() ? R.color.colorBackgroundChild_Night : R.color.colorBackgroundChild_Day
            ));
        }

        // Day text color only for an unselected item in day mode
        int textColor = ContextCompat.getColor(
                getContext(),
                !selected && !getPreferenceHelper().isNightMode() ? R.color.colorText_Day : R.color.colorText_Night
        );
        binding.tvHangeul.setTextColor(textColor);
        binding.tvRomaja.setTextColor(textColor);
    }

    private GlobalHelper getGlobalHelper() {
        return (GlobalHelper) globalHelperLazy.getValue();
    }

    private PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) preferenceHelperLazy.getValue();
    }

    /**
     * Singleton factory passed to LazyKt.lazy. Each invoke returns a new GlobalHelper, and the
     * Lazy of each view calls it at most once.
     */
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
