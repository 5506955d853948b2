/*
 * Shows one row with a title, a description, a coloured dot and a "current" marker. The
 * constructor checks the four child views and prepares a lazy PreferenceHelper. setText and
 * setDesc store the value and write it to the matching TextView. setPass colours the dot, and it
 * sets the title's font and the title and description colours from the pass flag and night mode.
 * setCurrent toggles the marker.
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

import com.belmevex.heykorea.R;

import com.belmevex.heykorea.databinding.ItemViewAppellationDetailBinding;

import p5.PreferenceHelper;

import androidx.viewbinding.ViewBindings;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AppellationDetailItemView extends FrameLayout {
    public final ItemViewAppellationDetailBinding binding;
    /**
     * Built on the first setPass call from the constructor's context.
     */
    public final Lazy preferenceHelperLazy;
    /**
     * Written only by setPass and not read back by this class's other methods.
     */
    public boolean pass;
    public String text;
    public String desc;

    public AppellationDetailItemView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_view_appellation_detail, this, false);
        addView(rootView);

        // id of the child view that is looked up, reported if it is missing
        int missingId = R.id.iv_current;
        // Checks iv_current, iv_point, tv_content and tv_title in that order; the first missing
        // one skips binding and is named in the exception below.
        ImageView ivCurrent = ViewBindings.findChildViewById(rootView, R.id.iv_current);
        if (ivCurrent != null) {
            missingId = R.id.iv_point;
            View ivPoint = ViewBindings.findChildViewById(rootView, R.id.iv_point);
            if (ivPoint != null) {
                missingId = R.id.tv_content;
                TextView tvContent = ViewBindings.findChildViewById(rootView, R.id.tv_content);
                if (tvContent != null) {
                    missingId = R.id.tv_title;
                    TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
                    if (tvTitle != null) {
                        binding = ItemViewAppellationDetailBinding.bind(rootView);

                        preferenceHelperLazy = LazyKt.lazy(new Function0<PreferenceHelper>() {
                            @Override
                            public PreferenceHelper invoke() {
                                return new PreferenceHelper(context, null);
                            }
                        });

                        // The constructor never writes these to the TextViews, so until a setter
                        // runs the views keep the layout's own text.
                        text = "";  // -> Default title
                        desc = "";  // -> Default description
                        return;
                    }
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final String getDesc() {
        return desc;
    }

    public final String getText() {
        return text;
    }

    public final void setCurrent(boolean isCurrent) {
        // INVISIBLE instead of GONE keeps the marker's space, so hiding it does not move the other
        // views.
        binding.ivCurrent.setVisibility(isCurrent ? VISIBLE : INVISIBLE);
    }

    public final void setDesc(String value) {
        desc = value;
        binding.tvContent.setText(value);
    }

    public final void setPass(boolean isPassed) {
        pass = isPassed;

        // Coloured oval behind the point view
        View dot = binding.ivPoint;
        Context ctx = getContext();
        // Passed rows get the green text colour and others get green_4; the int is boxed, so the
        // null check below always passes.
        Integer colorInt = ContextCompat.getColor(
                ctx,
                pass ? R.color.colorText_Green : R.color.colorGreen_4
        );
        // A zero corner radius changes nothing on an oval shape.
        Float radiusPx = 0f;

        GradientDrawable drawable = new GradientDrawable();
        // Both tests compare constant strings, so the condition is false and the drawable is
        // always an OVAL.
        if (Intrinsics.areEqual("OVAL", "RECTANGLE") || !Intrinsics.areEqual("OVAL", "OVAL")) {
            drawable.setShape(GradientDrawable.RECTANGLE);
        } else {
            drawable.setShape(GradientDrawable.OVAL);
        }
        if (colorInt != null) {
            drawable.setColor(colorInt);
        }
        drawable.setCornerRadius(radiusPx);
        dot.setBackground(drawable);

        // Title styling bold if passed
        TextView tvTitle = binding.tvTitle;
        // Passed titles use the bold font and others use the regular one.
        tvTitle.setTypeface(ResourcesCompat.getFont(getContext(),
                isPassed ? R.font.svn_avo_bold : R.font.svn_avo));

        int titleColorRes;
        // Unpassed rows are gray_2 in both modes; passed rows use the day or night text colour, so
        // a night-mode switch needs setPass to be called again.
        if (getPreferenceHelper().isNightMode()) {
            titleColorRes = pass ? R.color.colorText_Night : R.color.colorGray_2;
        } else {
            titleColorRes = pass ? R.color.colorText_Day : R.color.colorGray_2;
        }
        tvTitle.setTextColor(ContextCompat.getColor(getContext(), titleColorRes));

        // Description (content) styling
        TextView tvContent = binding.tvContent;
        // The description follows the same colour rule as the title but keeps its font.
        int contentColorRes;
        if (getPreferenceHelper().isNightMode()) {
            contentColorRes = pass ? R.color.colorText_Night : R.color.colorGray_2;
        } else {
            contentColorRes = pass ? R.color.colorText_Day : R.color.colorGray_2;
        }
        tvContent.setTextColor(ContextCompat.getColor(getContext(), contentColorRes));
    }

    public final void setText(String value) {
        text = value;
        binding.tvTitle.setText(value);
    }

    private PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) preferenceHelperLazy.getValue();
    }
}
