/*
 * Shows a title-only row with a coloured dot and a "current" marker. The constructor checks three
 * child views and prepares a lazy PreferenceHelper. setText stores and shows the title. setPass
 * paints the dot as an oval and picks the title's font and colour from the pass flag and night
 * mode, without storing the flag.
 */
package com.belmevex.heykorea.view.custom_view.user;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.belmevex.heykorea.databinding.ItemViewAppellationBinding;

import com.belmevex.heykorea.R;

import p5.PreferenceHelper;

import androidx.viewbinding.ViewBindings;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AppellationItemView extends FrameLayout {
    public final ItemViewAppellationBinding binding;
    /**
     * Created on the first setPass call, which is the only place that reads night mode.
     */
    public final Lazy preferenceHelperLazy;
    public String text;

    public AppellationItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_view_appellation, this, false);
        addView(rootView);

        // bind view; the id of a missing child view is reported
        int missingId = R.id.iv_current;
        // Checks iv_current, iv_point and tv_title in that order; a missing one leaves the binding
        // unset and triggers the exception below.
        ImageView ivCurrent = ViewBindings.findChildViewById(rootView, R.id.iv_current);
        if (ivCurrent != null) {
            missingId = R.id.iv_point;
            View ivPoint = ViewBindings.findChildViewById(rootView, R.id.iv_point);
            if (ivPoint != null) {
                missingId = R.id.tv_title;
                TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
                if (tvTitle != null) {
                    binding = ItemViewAppellationBinding.bind(rootView);

                    // init props
                    preferenceHelperLazy = LazyKt.lazy(new Function0<PreferenceHelper>() {
                        public PreferenceHelper invoke() {
                            return new PreferenceHelper(context, null);
                        }
                    });
                    // Empty until setText runs; the constructor does not touch tvTitle, so the
                    // layout's own text shows.
                    text = "";
                    return;
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final String getText() {
        return text;
    }

    public final void setCurrent(boolean isCurrent) {
        // INVISIBLE keeps the marker's space, so hiding it does not shift the row.
        binding.ivCurrent.setVisibility(isCurrent ? VISIBLE : INVISIBLE);
    }

    public final void setText(String value) {
        text = value;
        binding.tvTitle.setText(value);
    }

    public final void setPass(boolean isPassed) {
        // get color and apply it to viewPoint background as an oval
        View viewPoint = binding.ivPoint;
        Context context = getContext();
        // Unpassed dots use gray_6; the boxed int is never null, so setColor always runs.
        Integer colorInt = ContextCompat.getColor(
                context,
                isPassed ? R.color.colorText_Green : R.color.colorGray_6
        );

        GradientDrawable gradient = new GradientDrawable();
        // Both comparisons are between constants and come out false, so the shape is always OVAL.
        if (Intrinsics.areEqual("OVAL", "RECTANGLE") || !Intrinsics.areEqual("OVAL", "OVAL")) {
            gradient.setShape(GradientDrawable.RECTANGLE);
        } else {
            gradient.setShape(GradientDrawable.OVAL);
        }
        if (colorInt != null) {
            gradient.setColor(colorInt);
        }
        // A radius of 0 has no effect on an oval.
        Float radiusPx = 0f;
        gradient.setCornerRadius(radiusPx);

        viewPoint.setBackground(gradient);

        // update tvTitle font and text color based on pass/night mode
        TextView tvTitle = binding.tvTitle;

        tvTitle.setTypeface(
                ResourcesCompat.getFont(
                        getContext(),
                        isPassed ? R.font.svn_avo_bold : R.font.svn_avo
                )
        );

        int titleColorRes;
        // Unpassed titles are gray_2 in both modes; passed titles follow the current mode, so they
        // keep their colour until setPass runs again.
        if (getPreferenceHelper().isNightMode()) {
            titleColorRes = isPassed ? R.color.colorText_Night : R.color.colorGray_2;
        } else {
            titleColorRes = isPassed ? R.color.colorText_Day : R.color.colorGray_2;
        }
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), titleColorRes));
    }

    private PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) preferenceHelperLazy.getValue();
    }
}
