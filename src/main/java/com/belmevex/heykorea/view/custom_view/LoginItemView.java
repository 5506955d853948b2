/*
 * A text-input row built from an inflated layout. The constructor binds its child views, applies
 * XML attributes for the hint, input type, mandatory asterisk, focusability and icons, and paints
 * a normal outline. Callers then switch between setNormalState and showError, which swap the
 * outline colour, the icon and the warning text, and they read or write the input through
 * getContent and setContent. The outline colour depends on night mode, read from a
 * PreferenceHelper that is created lazily the first time an outline is drawn.
 */
package com.belmevex.heykorea.view.custom_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.belmevex.heykorea.R;

import com.belmevex.heykorea.databinding.ItemViewLoginBinding;

import kotlin.Lazy;
import kotlin.LazyKt;


import p5.DrawableUtils;
import p5.PreferenceHelper;

public final class LoginItemView extends LinearLayout {
    public final ItemViewLoginBinding binding;
    /**
     * Created on the first getValue call, which happens in the constructor when the initial
     * outline is drawn.
     */
    public final Lazy preferenceHelper;
    /**
     * Read from attributes in the constructor; either drawable may be null, and the icon view then
     * keeps whatever it already shows.
     */
    public Drawable iconDrawable;
    public Drawable errorIconDrawable;

    private PreferenceHelper getPreferenceHelper() {
        return (PreferenceHelper) preferenceHelper.getValue();
    }

    public final void addTextWatcher(TextWatcher textWatcher) {
        binding.etContent.addTextChangedListener(textWatcher);
    }

    /**
     * Undoes showError: the outline returns to the day or night colour, the normal icon is
     * restored if one was given, and the warning is hidden; if iconDrawable is null, the error
     * icon stays visible.
     */
    public final void setNormalState() {
        binding.viewContent.setBackground(DrawableUtils.createStrokeDrawable(getContext(), (getPreferenceHelper().isNightMode()) ? R.color.colorText_Night_2 : R.color.colorText_Day_2, 1.0F, 8.0F));
        if (iconDrawable != null) {
            binding.ivIcon.setImageDrawable(iconDrawable);
        }

        binding.tvWarning.setVisibility(GONE);
    }

    public final boolean isInputFocused() {
        return binding.etContent.isFocused();
    }

    /**
     * Sets a red outline, the error icon when one was given, and shows the warning text; the text
     * in the input field is not changed.
     */
    public final void showError(String error) {
        binding.viewContent.setBackground(DrawableUtils.createStrokeDrawable(getContext(), R.color.colorRed, 1.0F, 8.0F));
        if (errorIconDrawable != null) {
            binding.ivIcon.setImageDrawable(errorIconDrawable);
        }

        binding.tvWarning.setVisibility(VISIBLE);
        binding.tvWarning.setText(error);
    }

    public final String getContent() {
        return binding.etContent.getText().toString();
    }

    public final View getViewContent() {
        return binding.viewContent;
    }

    public final View getViewEditContent() {
        return binding.etContent;
    }

    public final void setContent(String content) {
        binding.etContent.setText(content);
    }

    public LoginItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Context context_ = context;
        AttributeSet attrs_ = attrs;

        preferenceHelper = LazyKt.lazy(() -> new PreferenceHelper(context_, null));

        // Inflated with attachToRoot false and then added by hand, so the layout's root becomes
        // this LinearLayout's child.
        View view = LayoutInflater.from(context_).inflate(R.layout.item_view_login, this, false);
        addView(view);
        // id always names the view about to be looked up, and each view that is found advances it;
        // if a lookup fails, the exception below names that child, so a missing iv_icon produces
        // the message followed by iv_icon's resource name.
        int id = R.id.et_content;
        EditText text = ViewBindings.findChildViewById(view, R.id.et_content);
        if (text != null) {
            id = R.id.iv_icon;

            ImageView icon = ViewBindings.findChildViewById(view, R.id.iv_icon);
            if (icon != null) {
                id = R.id.line;

                DashedLineView line = ViewBindings.findChildViewById(view, R.id.line);
                if (line != null) {
                    id = R.id.tv_asterisk;

                    TextView asterisk = ViewBindings.findChildViewById(view, R.id.tv_asterisk);
                    if (asterisk != null) {
                        id = R.id.tv_warning;

                        TextView warning = ViewBindings.findChildViewById(view, R.id.tv_warning);
                        if (warning != null) {
                            id = R.id.view_content;

                            RelativeLayout content = ViewBindings.findChildViewById(view, R.id.view_content);
                            if (content != null) {
                                // binding is assigned only here, on the path where all six views
                                // exist; every other path ends in the throw, which keeps the final
                                // field definitely assigned.
                                binding = ItemViewLoginBinding.bind(view);
                                // Indices must match R.styleable.LoginItemView: 0 is clickable, 1
                                // inputType, 2 mandatory, 3 hint, 4 icon, 5 error icon.
                                TypedArray typedArray = context_.getTheme().obtainStyledAttributes(attrs_, R.styleable.LoginItemView, 0, 0);

                                String hint;
                                boolean isMandatory;
                                boolean isClickable;
                                int inputType;

                                try {
                                    iconDrawable = typedArray.getDrawable(4);
                                    errorIconDrawable = typedArray.getDrawable(5);
                                    hint = typedArray.getString(3);
                                    isMandatory = typedArray.getBoolean(2, false);
                                    inputType = typedArray.getInt(1, 0);
                                    // Defaults when unset: not mandatory, input type 0, focusable
                                    // true, and a null hint and null drawables.
                                    isClickable = typedArray.getBoolean(0, true);
                                } finally {
                                    typedArray.recycle();
                                }

                                binding.viewContent.setBackground(DrawableUtils.createStrokeDrawable(context_, (getPreferenceHelper().isNightMode()) ? R.color.colorText_Night_2 : R.color.colorText_Day_2, 1.0F, 8.0F));
                                if (iconDrawable != null) {
                                    binding.ivIcon.setImageDrawable(iconDrawable);
                                }

                                binding.etContent.setHint(hint);
                                binding.tvAsterisk.setVisibility((isMandatory) ? VISIBLE : GONE);
                                binding.etContent.setInputType(inputType);
                                // When clickable is false the field cannot take focus, so the user
                                // cannot type in it, though setContent can still fill it.
                                binding.etContent.setFocusable(isClickable);
                                return;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a required child is missing, so the constructor fails instead of
        // returning with binding unset.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
