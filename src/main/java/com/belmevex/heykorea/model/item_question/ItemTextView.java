package com.belmevex.heykorea.model.item_question;

import kotlin.LazyKt;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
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

/**
 * Word chip: a card holding one bold, centered text that reports its position on click. Only the
 * four-argument constructor builds cardView and tv_word; the one-argument form leaves both null.
 */
public final class ItemTextView extends RelativeLayout {
    private CardView cardView;
    private final Lazy preferenceHelperDelegate;
    private TextView tv_word;

    private final void initUI(Context context, String word, int position, ChoiceCallback clickListener) {
        // -2 is WRAP_CONTENT for both width and height.
        setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        // Sizes are given in dp and turned into pixels: 2 dp margin, 8 dp vertical and 16 dp
        // horizontal padding.
        int margin = (int) new GlobalHelper().dpToPx(2.0f, context);
        int paddingVertical = (int) new GlobalHelper().dpToPx(8.0f, context);
        int paddingHorizontal = (int) new GlobalHelper().dpToPx(16.0f, context);
        this.cardView = new CardView(context, null);
        LayoutParams layoutParams2 = new LayoutParams(-2, -2);
        layoutParams2.setMargins(margin, margin, margin, margin);
        FrameLayout frameLayout = this.cardView;
        Intrinsics.checkNotNull(frameLayout);
        frameLayout.setLayoutParams(layoutParams2);
        addView(this.cardView);
        FrameLayout frameLayout2 = this.cardView;
        Intrinsics.checkNotNull(frameLayout2);
        // Night mode is read once here; setSelect reads it again each time it runs.
        frameLayout2.setBackground(ContextCompat.getDrawable(context, !getPreferenceHelper().isNightMode() ? R.drawable.bg_button_white_28_light : R.drawable.bg_button_white_28_night));
        TextView textView = new TextView(context);
        this.tv_word = textView;
        textView.setLayoutParams(new LayoutParams(-2, -2));
        TextView textView2 = this.tv_word;
        Intrinsics.checkNotNull(textView2);
        textView2.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        TextView textView3 = this.tv_word;
        Intrinsics.checkNotNull(textView3);
        textView3.setTextColor(getResources().getColor(!getPreferenceHelper().isNightMode() ? R.color.colorText_Day : android.R.color.white));
        TextView textView4 = this.tv_word;
        Intrinsics.checkNotNull(textView4);
        TextView textView5 = this.tv_word;
        Intrinsics.checkNotNull(textView5);
        // Style 1 is bold, keeping the current typeface family.
        textView4.setTypeface(textView5.getTypeface(), 1);
        TextView textView6 = this.tv_word;
        Intrinsics.checkNotNull(textView6);
        // Unit 2 is sp, so 16 follows the user's font scale.
        textView6.setTextSize(2, 16.0f);
        TextView textView7 = this.tv_word;
        Intrinsics.checkNotNull(textView7);
        // Gravity 1 centers the text horizontally.
        textView7.setGravity(1);
        TextView textView8 = this.tv_word;
        Intrinsics.checkNotNull(textView8);
        textView8.setText(word);
        FrameLayout frameLayout3 = this.cardView;
        Intrinsics.checkNotNull(frameLayout3);
        frameLayout3.addView(this.tv_word);
        TypedValue typedValue = new TypedValue();
        // The theme's touch feedback goes on the text view, so it shows on the text while the card
        // keeps its own background.
        getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        TextView textView9 = this.tv_word;
        Intrinsics.checkNotNull(textView9);
        textView9.setBackgroundResource(typedValue.resourceId);
        TextView textView10 = this.tv_word;
        Intrinsics.checkNotNull(textView10);
        // The position is captured now and reported unchanged on every click.
        textView10.setOnClickListener(view -> onWordClicked(clickListener, position, view));
    }

    private static final void onWordClicked(ChoiceCallback clickListener, int position, View view) {
        Intrinsics.checkNotNullParameter(clickListener, "$clickListener");
        clickListener.onChoice(position);
    }

    private final PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) this.preferenceHelperDelegate.getValue();
    }

    /**
     * tv_word must already exist; on a view built with the one-argument constructor checkNotNull
     * throws.
     */
    public final void setSelect(boolean selected) {
        if (this.cardView != null) {
            CardView cardView2 = this.cardView;
            Intrinsics.checkNotNull(cardView2);
            cardView2.setBackground(ContextCompat.getDrawable(getContext(), selected ? R.drawable.bg_button_green_6 : !getPreferenceHelper().isNightMode() ? R.drawable.bg_button_white_28_light : R.drawable.bg_button_white_28_night));
        }
        TextView textView = this.tv_word;
        Intrinsics.checkNotNull(textView);
        textView.setTextColor(ContextCompat.getColor(selected ? getContext() : getContext(), selected ? android.R.color.white : getPreferenceHelper().isNightMode() ? android.R.color.white : R.color.colorText_Day));
    }

    public final void updateTextSize(int delta, int baseSize) {
        // A zero delta leaves the size as it is.
        if (delta == 0) return;
        if (getContext() != null) {
            if (this.tv_word != null) {
                TextView textView = this.tv_word;
                Intrinsics.checkNotNull(textView);
                float textSize = textView.getTextSize();
                // With a nonzero delta the baseSize in pixels is taken off and baseSize + delta
                // added back, a net shift of delta sp. Example at scaledDensity 2: 32 px, base 16,
                // delta 2 gives 32 - 32 + 36 = 36 px, set as 18 sp.
                if (delta != 0) {
                    GlobalHelper globalHelper = new GlobalHelper();
                    Context context = getContext();
                    Intrinsics.checkNotNullExpressionValue(context, "context");
                    textSize -= globalHelper.convertSpToPixel(baseSize, context);
                }
                GlobalHelper globalHelper2 = new GlobalHelper();
                Context context2 = getContext();
                Intrinsics.checkNotNullExpressionValue(context2, "context");
                float newSize = textSize + globalHelper2.convertSpToPixel(baseSize + delta, context2);
                TextView textView2 = this.tv_word;
                Intrinsics.checkNotNull(textView2);
                Object companion = GlobalHelper.Companion;
                Context context3 = getContext();
                Intrinsics.checkNotNullExpressionValue(context3, "context");
                // setTextSize(float) expects sp, so the pixel value is divided by scaledDensity.
                textView2.setTextSize(newSize / context3.getResources().getDisplayMetrics().scaledDensity);
            }
        }
    }

    /**
     * PreferenceHelper is built lazily on first use from this context.
     */
    public ItemTextView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        this.preferenceHelperDelegate = LazyKt.lazy(() -> new PreferenceHelper(context, null));
    }

    public ItemTextView(Context context, String word, int position, ChoiceCallback clickListener) {
        this(context);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");
        initUI(context, word, position, clickListener);
    }
}
