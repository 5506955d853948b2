/*
 * Shows one entry with a date label and a vertical progress bar inside a rounded card with a thin
 * border. The constructor checks four child views, then sets a transparent rounded background and
 * a stroke border with DrawableUtils. setSelect switches the date's auto-size maximum, its font
 * and the progress drawable between the selected and unselected looks. setProgress stores the raw
 * value and shows it capped at 100.
 */
package com.belmevex.heykorea.view.custom_view.user;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.AutoSizeableTextView;

import com.belmevex.heykorea.R;

import com.belmevex.heykorea.databinding.ItemViewProcessWeekBinding;

import p5.DrawableUtils;

import androidx.viewbinding.ViewBindings;

public final class ProcessWeekItemView extends FrameLayout {
    public final ItemViewProcessWeekBinding binding;
    /**
     * Raw value from setProgress, which may be above 100; the bar receives the capped value.
     */
    public int progress;
    public String text;

    public ProcessWeekItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // inflate layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_view_process_week, this, false);
        addView(rootView);

        // bind view; the id of a missing child view is reported
        int missingId = R.id.layout_progress;
        // Checks layout_progress, pb_practice, tv_date and view_border in order; a missing one is
        // named in the exception below.
        CardView layoutProgress = ViewBindings.findChildViewById(rootView, R.id.layout_progress);
        if (layoutProgress != null) {
            missingId = R.id.pb_practice;
            ProgressBar pbPractice = ViewBindings.findChildViewById(rootView, R.id.pb_practice);
            if (pbPractice != null) {
                missingId = R.id.tv_date;
                TextView tvDate = ViewBindings.findChildViewById(rootView, R.id.tv_date);
                if (tvDate != null) {
                    missingId = R.id.view_border;
                    View viewBorder = ViewBindings.findChildViewById(rootView, R.id.view_border);
                    if (viewBorder != null) {
                        binding = ItemViewProcessWeekBinding.bind(rootView);

                        // init view
                        binding.layoutProgress.setBackground(DrawableUtils.createRoundedBackground(context, R.color.colorTransparent, 30.0f));
                        // The stroke width of 1 and the corner radius of 30 match the background's
                        // radius; DrawableUtils decides their units.
                        binding.viewBorder.setBackground(
                                DrawableUtils.createStrokeDrawable(
                                        context,
                                        R.color.colorText_Night,
                                        1f,
                                        30.0f
                                )
                        );

                        // init props
                        text = "";
                        return;
                    }
                }
            }
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    public final int getProgress() {
        return progress;
    }

    public final String getText() {
        return text;
    }

    public final void setSelect(boolean isSelected) {
        // The selected date may grow to 15 sp and the others to 13 sp.
        int sizeSp;
        if (isSelected) {
            sizeSp = 15;
        } else {
            sizeSp = 13;
        }

        // Auto-size can shrink the date text to 4 sp in steps of 1 sp.
        int minSp = 4;

        // auto-size the date text up to sizeSp
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            binding.tvDate.setAutoSizeTextTypeUniformWithConfiguration(
                    minSp,
                    sizeSp,
                    1,
                    TypedValue.COMPLEX_UNIT_SP
            );
        } else {
            if (binding.tvDate instanceof AutoSizeableTextView) {
                ((AutoSizeableTextView) binding.tvDate).setAutoSizeTextTypeUniformWithConfiguration(
                        minSp,
                        sizeSp,
                        1,
                        TypedValue.COMPLEX_UNIT_SP
                );
            }
        }

        // set font
        binding.tvDate.setTypeface(
                ResourcesCompat.getFont(
                        getContext(),
                        isSelected ? R.font.svn_avo_bold : R.font.svn_avo
                )
        );

        // set Progress Bar Drawable
        ProgressBar progressBar = binding.pbPractice;

        Context context = getContext();
        int drawableRes;
        if (isSelected) {
            // Orange for the selected entry, white otherwise; the progress value is kept when the
            // drawable changes.
            drawableRes = R.drawable.progress_bar_vertical_orange;
        } else {
            drawableRes = R.drawable.progress_bar_vertical_white;
        }
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);

        progressBar.setProgressDrawable(drawable);
    }

    public final void setProgress(int value) {
        progress = value;
        // Only the upper bound is capped: 130 becomes 100, while values of 100 or less, negatives
        // included, pass through unchanged.
        int safeProgress = value > 100 ? 100 : value;

        binding.pbPractice.setProgress(safeProgress);
    }

    public final void setText(String value) {
        text = value;
        binding.tvDate.setText(value);
    }
}
