/*
 * Inflates a card that compares the free and premium features, checks that its seven text views
 * exist, and styles the card from the night-mode flag of a lazily built PreferenceHelper. In night
 * mode it takes a rounded drawable from DrawableUtils and turns the free-column text white. In day
 * mode it builds a rounded rectangle filled with the day background color. A missing child view
 * stops construction with a NullPointerException that names the view.
 */
package com.belmevex.heykorea.view.custom_view.premium;

import ad.DimensionUtils;

import kotlin.LazyKt;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.belmevex.heykorea.R;

import androidx.core.content.ContextCompat;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import androidx.viewbinding.ViewBindings;

import p5.DrawableUtils;
import p5.PreferenceHelper;

import kotlin.Lazy;

public final class PremiumReviewView extends FrameLayout {
    /**
     * Holds the PreferenceHelper; the first getValue call builds it through
     * ReviewPreferenceHelperInitializer.
     */
    public final Lazy preferenceHelperLazy;

    /**
     * Both arguments must be non-null; the layout is inflated unattached and then added as this
     * frame's child.
     */
    public PremiumReviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        View root = LayoutInflater.from(context).inflate(R.layout.item_view_premium_review, this, false);

        addView(root);
        // The inflated root must be a CardView, or this cast throws ClassCastException before any
        // lookup.
        CardView rootView = (CardView) root;
        // Updated before each lookup, so the exception at the end names the first view that was
        // not found.
        int missingId = R.id.tv_ads;
        TextView tvAds = ViewBindings.findChildViewById(root, R.id.tv_ads);
        if (tvAds != null) {
            missingId = R.id.tv_learn_alphabet;
            TextView tvLearnAlphabet = ViewBindings.findChildViewById(root, R.id.tv_learn_alphabet);
            if (tvLearnAlphabet != null) {
                missingId = R.id.tv_limit;
                TextView tvLimit = ViewBindings.findChildViewById(root, R.id.tv_limit);
                if (tvLimit != null) {
                    missingId = R.id.tv_offline;
                    TextView tvOffline = ViewBindings.findChildViewById(root, R.id.tv_offline);
                    if (tvOffline != null) {
                        missingId = R.id.tv_unlock;
                        TextView tvUnlock = ViewBindings.findChildViewById(root, R.id.tv_unlock);
                        if (tvUnlock != null) {
                            missingId = R.id.txt_free;
                            TextView txtFree = ViewBindings.findChildViewById(root, R.id.txt_free);
                            if (txtFree != null) {
                                missingId = R.id.txt_pre;
                                TextView txtPre = ViewBindings.findChildViewById(root, R.id.txt_pre);
                                if (txtPre != null) {
                                    // Assigned before the night-mode check just below reads
                                    // through getPreferenceHelper.
                                    this.preferenceHelperLazy = LazyKt.lazy(new ReviewPreferenceHelperInitializer(context));
                                    GradientDrawable drawable;
                                    if (this.getPreferenceHelper().isNightMode()) {
                                        // The night background is built from both the night and
                                        // the day color resources together with the values 1.0F
                                        // and 12.0F.
                                        drawable = DrawableUtils.createRoundedDrawable(context, R.color.colorBackgroundChild_Night, R.color.colorBackgroundChild_Day, 1.0F, 12.0F);
                                        // The night fill is dark: the free column reads in white.
                                        for (TextView text : new TextView[]{txtFree, tvLearnAlphabet, tvUnlock, tvLimit, tvOffline, tvAds}) {
                                            // Applies to the six free-column and feature labels;
                                            // txtPre keeps its layout color.
                                            text.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                                        }
                                    } else {
                                        // Rounded rectangle filled with the day background color
                                        Number color = ContextCompat.getColor(context, R.color.colorBackgroundChild_Day);
                                        // The 12 given to DimensionUtils.dpToPx is the same corner
                                        // value passed to the night drawable.
                                        Number cornerRadius = DimensionUtils.dpToPx(12.0F, context);
                                        drawable = new GradientDrawable();
                                        drawable.setShape(GradientDrawable.RECTANGLE);
                                        if (color != null) {
                                            drawable.setColor(color.intValue());
                                        }
                                        if (cornerRadius != null) {
                                            drawable.setCornerRadius(cornerRadius.floatValue());
                                        }
                                    }
                                    // The card gets a background in both branches, so the layout's
                                    // own background is always replaced.
                                    rootView.setBackground(drawable);
                                    // Returning here skips the throw; the final lazy field is
                                    // assigned only on this path.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only if a lookup returned null; the message carries the missing view's full
        // resource name.
        String resourceName = root.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * The first call creates the helper; later calls return the same instance.
     */
    private final PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) this.preferenceHelperLazy.getValue();
    }

    /**
     * Zero-argument Kotlin function that supplies the lazy's value from the captured context.
     */
    final class ReviewPreferenceHelperInitializer extends Lambda implements Function0 {
        private final Context context;

        ReviewPreferenceHelperInitializer(Context context) {
            super(0);
            this.context = context;
        }

        @Override
        public Object invoke() {
            // The helper is built from the view's context with null as its second argument.
            return new PreferenceHelper(this.context, null);
        }
    }
}
