/*
 * Selectable word chip for question items: a RelativeLayout that wraps a CardView holding a bold
 * TextView. The four-argument constructor first sets up the lazy preference lookup through
 * this(context) and then builds the views. A tap reports the position given at construction to a
 * ChoiceCallback. setSelect swaps the card background and text colour between a green selected
 * look and the day or night look read from PreferenceHelper. updateTextSize adjusts the label size
 * in sp relative to a base size.
 */
package com.belmevex.heykorea.model.item_question;

import kotlin.LazyKt;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belmevex.heykorea.R;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

import k5.ChoiceCallback;

import p5.GlobalHelper;
import p5.PreferenceHelper;

import kotlin.Lazy;

public final class ItemTextView extends RelativeLayout {
    private CardView cardView;
    /**
     * Creates the PreferenceHelper on first use and reuses it, so the night-mode colours in initUI
     * and setSelect read one instance.
     */
    private final Lazy preferenceHelperDelegate;
    private TextView tv_word;

    private final void initUI(Context context, String word, int position, ChoiceCallback clickListener) {
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Margin 2dp, vertical padding 8dp and horizontal padding 16dp, each cast to whole pixels.
        int margin = (int) new GlobalHelper().dpToPx(2.0f, context);
        int paddingVertical = (int) new GlobalHelper().dpToPx(8.0f, context);
        int paddingHorizontal = (int) new GlobalHelper().dpToPx(16.0f, context);
        this.cardView = new CardView(context, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(margin, margin, margin, margin);
        this.cardView.setLayoutParams(layoutParams);
        addView(this.cardView);
        // The unselected background depends on night mode, and setSelect(false) restores this same
        // drawable.
        this.cardView.setBackground(ContextCompat.getDrawable(context, !getPreferenceHelper().isNightMode() ? R.drawable.bg_button_white_28_light : R.drawable.bg_button_white_28_night));
        TextView textView = new TextView(context);
        this.tv_word = textView;
        textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        this.tv_word.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // Day mode uses the app text colour and night mode uses white, matching the unselected
        // colours in setSelect.
        this.tv_word.setTextColor(getResources().getColor(!getPreferenceHelper().isNightMode() ? R.color.colorText_Day : android.R.color.white));
        // Bold, keeping the current typeface family.
        this.tv_word.setTypeface(this.tv_word.getTypeface(), Typeface.BOLD);
        // In sp, so 16 follows the user's font scale.
        this.tv_word.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.tv_word.setGravity(Gravity.CENTER_HORIZONTAL);
        this.tv_word.setText(word);
        this.cardView.addView(this.tv_word);
        TypedValue typedValue = new TypedValue();
        // Resolving the theme's selectableItemBackground gives the label the standard touch ripple
        // or highlight without a custom drawable.
        getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        this.tv_word.setBackgroundResource(typedValue.resourceId);
        // Captures the constructor's position, so every tap reports the same index however the
        // view is later moved.
        this.tv_word.setOnClickListener(view -> onWordClicked(clickListener, position, view));
    }

    /**
     * The tapped view is ignored, and only the position reaches the callback.
     */
    private static final void onWordClicked(ChoiceCallback clickListener, int position, View view) {
        Intrinsics.checkNotNullParameter(clickListener, "$clickListener");
        clickListener.onChoice(position);
    }

    private final PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) this.preferenceHelperDelegate.getValue();
    }

    /**
     * Selected shows a green background with white text, while unselected returns to the day or
     * night background and text colour.
     */
    public final void setSelect(boolean selected) {
        if (this.cardView != null) {
            this.cardView.setBackground(ContextCompat.getDrawable(getContext(), selected ? R.drawable.bg_button_green_6 : !getPreferenceHelper().isNightMode() ? R.drawable.bg_button_white_28_light : R.drawable.bg_button_white_28_night));
        }
        TextView textView = this.tv_word;
        // Throws if initUI never ran, for example when only the one-argument constructor was used,
        // because tv_word is then null.
        Intrinsics.checkNotNull(textView);
        textView.setTextColor(ContextCompat.getColor(getContext(), selected ? android.R.color.white : getPreferenceHelper().isNightMode() ? android.R.color.white : R.color.colorText_Day));
    }

    /**
     * Sizes are worked out in pixels and then turned back into sp. The current size loses the
     * pixel size of baseSize and gains the pixel size of baseSize + delta. If convertSpToPixel
     * turns n sp into n × scaledDensity px, then a 32px label with scaledDensity 2, baseSize 16
     * and delta 2 gives 32 − 32 + 36 = 36px. That is set as 36 / 2 = 18sp, because
     * setTextSize(float) takes sp.
     */
    public final void updateTextSize(int delta, int baseSize) {
        // A zero delta leaves the size as it is.
        if (delta == 0) return;
        if (getContext() != null) {
            if (this.tv_word != null) {
                float textSize = this.tv_word.getTextSize();
                if (delta != 0) {
                    textSize -= new GlobalHelper().convertSpToPixel(baseSize, getContext());
                }
                float newSize = textSize + new GlobalHelper().convertSpToPixel(baseSize + delta, getContext());
                this.tv_word.setTextSize(newSize / getContext().getResources().getDisplayMetrics().scaledDensity);
            }
        }
    }

    /**
     * Only prepares the lazy PreferenceHelper and builds no child views, so tv_word and cardView
     * stay null.
     */
    public ItemTextView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.preferenceHelperDelegate = LazyKt.lazy(() -> new PreferenceHelper(context, null));
    }

    public ItemTextView(Context context, String word, int position, ChoiceCallback clickListener) {
        // Must run before initUI, because initUI reads getPreferenceHelper and needs the delegate
        // set.
        this(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");
        initUI(context, word, position, clickListener);
    }
}
