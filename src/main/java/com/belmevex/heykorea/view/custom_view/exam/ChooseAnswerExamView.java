/*
 * Shows a multiple-choice exam question with up to four answer options and records which one the
 * user picks. The constructor inflates the layout and sends clicks on all four buttons to onClick.
 * While no result is shown and no flash is running, onClick restores the old choice's outline,
 * stores the new choice, notifies the listener and calls flashChoice. reset sets the theme,
 * answers and result mode, repaints every option as an outline and hides unused buttons, then
 * calls updateState. updateState paints the chosen option yellow or, in result mode, marks the
 * correct option green and a wrong choice red and shows a result icon.
 */
package com.belmevex.heykorea.view.custom_view.exam;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevex.heykorea.R;

import androidx.core.content.ContextCompat;

import androidx.viewbinding.ViewBindings;

import k5.ChoiceCallback;
import k5.OnAdClosedCallback;

import helpers.ClickAnimation;
import p5.DrawableUtils;
import p5.GlobalHelper;

import com.belmevex.heykorea.databinding.FragmentChooseAnswerBinding;

public final class ChooseAnswerExamView extends LinearLayout implements View.OnClickListener {

    /**
     * Assigned only once every required child view is found; the option TextViews tv1 to tv4 and
     * buttons btn1 to btn4 are reached through it.
     */
    public final FragmentChooseAnswerBinding binding;
    /**
     * May be null; onClick checks it before each call.
     */
    public ChoiceCallback listener;
    /**
     * Option number 1 to 4 of the right answer; any other value leaves every option without the
     * green mark in updateState.
     */
    public int correctAnswer = 0;
    /**
     * Option number 1 to 4 the user picked, or 0 for none; in result mode 0 makes updateState show
     * the warning icon and paint no red option.
     */
    public int yourChoose = 0;
    /**
     * When true, updateState shows the result icon and colours, and onClick ignores every click.
     */
    public boolean showResult = false;
    /**
     * Set by flashChoice and cleared 250 ms later on the main thread; while true, onClick ignores
     * clicks, so quick repeated taps cannot change the choice mid-flash.
     */
    public boolean isAnswered = false;
    // 0 selects the day colours, any other value the white ones
    public int themeMode;

  public static final int DEFAULT_INDEX = 0;

  /**
   * Each required child is looked up in order, and notFound is moved to that ID just before the
   * lookup, so the exception names the first missing view; if tv_3 is absent, the message names
   * tv_3 and no listener is set.
   */
  public ChooseAnswerExamView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    // attachToRoot is false so that addView below adds the root as this view's single child; the
    // root must be a LinearLayout for the cast further down.
    View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_choose_answer, this, false);
    addView(rootView);
    int notFound = R.id.btn_1;
    FrameLayout btn1 = ViewBindings.findChildViewById(rootView, R.id.btn_1);
    if (btn1 != null) {
      notFound = R.id.btn_2;
      FrameLayout btn2 = ViewBindings.findChildViewById(rootView, R.id.btn_2);
      if (btn2 != null) {
        notFound = R.id.btn_3;
        FrameLayout btn3 = ViewBindings.findChildViewById(rootView, R.id.btn_3);
        if (btn3 != null) {
          notFound = R.id.btn_4;
          FrameLayout btn4 = ViewBindings.findChildViewById(rootView, R.id.btn_4);
          if (btn4 != null) {
            notFound = R.id.iv_result;
            ImageView ivResult = ViewBindings.findChildViewById(rootView, R.id.iv_result);
            if (ivResult != null) {
              LinearLayout rootLayout = (LinearLayout) rootView;
              notFound = R.id.tv_1;
              TextView tv1 = ViewBindings.findChildViewById(rootView, R.id.tv_1);
              if (tv1 != null) {
                notFound = R.id.tv_2;
                TextView tv2 = ViewBindings.findChildViewById(rootView, R.id.tv_2);
                if (tv2 != null) {
                  notFound = R.id.tv_3;
                  TextView tv3 = ViewBindings.findChildViewById(rootView, R.id.tv_3);
                  if (tv3 != null) {
                    notFound = R.id.tv_4;
                    TextView tv4 = ViewBindings.findChildViewById(rootView, R.id.tv_4);
                    if (tv4 != null) {
                        // Binding happens only after every lookup succeeded, so all its fields
                        // refer to real views.
                        this.binding = FragmentChooseAnswerBinding.bind(rootView);
                        btn1.setOnClickListener(this);
                        btn2.setOnClickListener(this);
                        btn3.setOnClickListener(this);
                        btn4.setOnClickListener(this);
                    return;
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // Reached only when some lookup returned null, because the success path returns early.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(notFound)));
  }

    @Override
    public void onClick(View v) {
      if (v == null) {
        return;
      }

      // The choice logic runs inside the callback handed to animateClick together with 0.96f, not
      // directly in onClick.
      ClickAnimation.INSTANCE.animateClick(v, new OnAdClosedCallback() {
        @Override
        public void onAdClosed() {
          // Clicks do nothing after results are shown or while a previous flash is still pending.
          if (showResult || isAnswered) {
            return;
          }

          switch (v.getId()) {
            case R.id.btn_1:
              // Tapping the option already chosen changes nothing.
              if (yourChoose == 1)
                return;
              // Restores the outline on the previous choice before yourChoose is overwritten; when
              // yourChoose is still 0, setChoiceBackground returns without change.
              setChoiceBackground(ChooseAnswerExamView.this, yourChoose);
              yourChoose = 1;
              if (listener != null) {
                // The listener gets 0 as its argument for every one of the four buttons.
                listener.onChoice(0);
              }
              // flashChoice marks the view answered and paints the outline. ChoiceRefresh then
              // lets updateState paint the new choice yellow.
              flashChoice(1, binding.tv1, new ChoiceRefresh(ChooseAnswerExamView.this));
              break;
            case R.id.btn_2:
              if (yourChoose == 2)
                return;
              setChoiceBackground(ChooseAnswerExamView.this, yourChoose);
              yourChoose = 2;
              if (listener != null) {
                listener.onChoice(0);
              }
              flashChoice(1, binding.tv2, new ChoiceRefresh(ChooseAnswerExamView.this));
              break;
            case R.id.btn_3:
              if (yourChoose == 3)
                return;
              setChoiceBackground(ChooseAnswerExamView.this, yourChoose);
              yourChoose = 3;
              if (listener != null) {
                listener.onChoice(0);
              }
              flashChoice(1, binding.tv3, new ChoiceRefresh(ChooseAnswerExamView.this));
              break;
            case R.id.btn_4:
              if (yourChoose == 4)
                return;
              setChoiceBackground(ChooseAnswerExamView.this, yourChoose);
              yourChoose = 4;
              if (listener != null) {
                listener.onChoice(0);
              }
              flashChoice(1, binding.tv4, new ChoiceRefresh(ChooseAnswerExamView.this));
              break;
          }
        }
      }, 0.96f);
    }

    public final void setListener(ChoiceCallback listener) {
        this.listener = listener;
    }

    /**
     * Repaints through updateState without restoring the previous choice's outline, so an option
     * painted yellow earlier keeps that colour.
     */
    public final void setYourChoose(int yourChoose) {
        this.yourChoose = yourChoose;
        updateState();
    }

    /**
     * Restores the plain outline on one option, and the outline's text colour with it.
     * A choice of 0 or outside 1 to 4 leaves everything as it is.
     */
    public static final void setChoiceBackground(ChooseAnswerExamView view, int choice) {
        // Both outlines are built on each call with a 1.0f stroke, and a non-zero themeMode
        // selects the white one.
        Context context = view.getContext();
        GradientDrawable outline = DrawableUtils.createStrokeDrawable(context, R.color.colorText_Day, 1.0f);
        GradientDrawable nightOutline = DrawableUtils.createStrokeDrawable(context, R.color.colorWhite, 1.0f);
        if (view.themeMode != 0) {
            outline = nightOutline;
        }

        switch (choice) {
            case 1:
                view.binding.tv1.setBackground(outline);
                break;
            case 2:
                view.binding.tv2.setBackground(outline);
                break;
            case 3:
                view.binding.tv3.setBackground(outline);
                break;
            case 4:
                view.binding.tv4.setBackground(outline);
                break;
            default:
                return;
        }
        // The yellow of the choice left the day text colour, which the night outline cannot carry.
        TextView[] options = {view.binding.tv1, view.binding.tv2, view.binding.tv3, view.binding.tv4};
        // choice is 1 to 4 here because the default case returned, so choice - 1 is a valid index
        // from 0 to 3.
        options[choice - 1].setTextColor(ContextCompat.getColor(context, view.themeMode != 0 ? R.color.colorWhite : R.color.colorText_Day));
    }

    /**
     * Paints only the options that need a state colour and never clears the others, so plain
     * outlines must be restored first, as reset does for all options and onClick does for the old
     * choice.
     */
    public final void updateState() {
        binding.ivResult.setVisibility(showResult ? VISIBLE : GONE);
        if (showResult) {
            // With correctAnswer 2 and yourChoose 3 the wrong icon shows; yourChoose 0 gives the
            // warning icon whatever correctAnswer is.
            binding.ivResult.setImageResource(yourChoose == 0 ? R.drawable.ic_warning_exam : correctAnswer == yourChoose ? R.drawable.ic_ticked : R.drawable.ic_wrong);
            // In result mode the correct option always gets the green background, with text in the
            // theme's colour.
            switch (correctAnswer) {
                case 1:
                    binding.tv1.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_green_v3));
                    binding.tv1.setTextColor(ContextCompat.getColor(getContext(), themeMode == 0 ? R.color.colorText_Day : R.color.colorWhite));
                    break;
                case 2:
                    binding.tv2.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_green_v3));
                    binding.tv2.setTextColor(ContextCompat.getColor(getContext(), themeMode == 0 ? R.color.colorText_Day : R.color.colorWhite));
                    break;
                case 3:
                    binding.tv3.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_green_v3));
                    binding.tv3.setTextColor(ContextCompat.getColor(getContext(), themeMode == 0 ? R.color.colorText_Day : R.color.colorWhite));
                    break;
                case 4:
                    binding.tv4.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_green_v3));
                    binding.tv4.setTextColor(ContextCompat.getColor(getContext(), themeMode == 0 ? R.color.colorText_Day : R.color.colorWhite));
                    break;
            }
            // The red oval is built even when the early return below leaves it unused.
            Context context = getContext();
            Integer color = ContextCompat.getColor(context, R.color.colorRed);
            Float radius = 0f;
            String shape = "OVAL";
            GradientDrawable drawable = new GradientDrawable();
            // shape is the literal OVAL, so this check always selects GradientDrawable.OVAL and
            // the else branch is never taken.
            if (!(shape.equals("RECTANGLE")) && shape.equals("OVAL")) {
                drawable.setShape(GradientDrawable.OVAL);
            } else {
                drawable.setShape(GradientDrawable.RECTANGLE);
            }
            if (color != null) {
                drawable.setColor(color);
            }
            if (radius != null) {
                drawable.setCornerRadius(radius);
            }
            // A right answer or no answer needs no red mark; with correctAnswer 2 and yourChoose
            // 3, tv3 turns red with white text while tv2 stays green.
            if (correctAnswer == yourChoose || yourChoose == 0) {
                return;
            }
            switch (yourChoose) {
                case 1:
                    binding.tv1.setBackground(drawable);
                    binding.tv1.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    break;
                case 2:
                    binding.tv2.setBackground(drawable);
                    binding.tv2.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    break;
                case 3:
                    binding.tv3.setBackground(drawable);
                    binding.tv3.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    break;
                case 4:
                    binding.tv4.setBackground(drawable);
                    binding.tv4.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    break;
            }
        } else if (yourChoose != 0) {
            Context context = getContext();
            Integer color = ContextCompat.getColor(context, R.color.colorProgress_Yellow);
            Float radius = 0f;
            String shape = "OVAL";
            GradientDrawable drawable = new GradientDrawable();
            if (!(shape.equals("RECTANGLE")) && shape.equals("OVAL")) {
                drawable.setShape(GradientDrawable.OVAL);
            } else {
                drawable.setShape(GradientDrawable.RECTANGLE);
            }
            if (color != null) {
                drawable.setColor(color);
            }
            if (radius != null) {
                drawable.setCornerRadius(radius);
            }
            switch (yourChoose) {
                case 1:
                    binding.tv1.setBackground(drawable);
                    binding.tv1.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText_Day));
                    break;
                case 2:
                    binding.tv2.setBackground(drawable);
                    binding.tv2.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText_Day));
                    break;
                case 3:
                    binding.tv3.setBackground(drawable);
                    binding.tv3.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText_Day));
                    break;
                case 4:
                    binding.tv4.setBackground(drawable);
                    binding.tv4.setTextColor(ContextCompat.getColor(getContext(), R.color.colorText_Day));
                    break;
            }
        }
    }

    /**
     * Recursively redraws the option's background, counting index down by one per step: an odd
     * index draws a one-dp day-colour outline and an even index a yellow oval. For index 3 the
     * steps are outline, yellow, outline, and the callback runs once, at index 1. Every step runs
     * synchronously on the calling thread and sets isAnswered.
     */
    public final void flashChoice(int index, View view, OnAdClosedCallback onAdClosedCallback) {
        isAnswered = true;
        if (view != null) {
            if (index % 2 == 0) {
                Context context = getContext();
                Integer color = ContextCompat.getColor(context, R.color.colorProgress_Yellow);
                Float radius = (float) 0;
                String shape = "OVAL";
                GradientDrawable drawable = new GradientDrawable();
                if (!(shape.equals("RECTANGLE")) && shape.equals("OVAL")) {
                    drawable.setShape(GradientDrawable.OVAL);
                } else {
                    drawable.setShape(GradientDrawable.RECTANGLE);
                }
                if (color != null) {
                    drawable.setColor(color);
                }
                if (radius != null) {
                    drawable.setCornerRadius(radius);
                }
                view.setBackground(drawable);
            } else {
                Context context = getContext();
                Integer strokeColor = ContextCompat.getColor(context, R.color.colorText_Day);
                // 1 dp converted to pixels through GlobalHelper and truncated to an int for
                // setStroke.
                Integer strokeWidth = (int) new GlobalHelper().dpToPx(1.0f, context);
                Float radius1 = (float) 0;
                String shape = "OVAL";
                GradientDrawable drawable1 = new GradientDrawable();
                if (!(shape.equals("RECTANGLE")) && shape.equals("OVAL")) {
                    drawable1.setShape(GradientDrawable.OVAL);
                } else {
                    drawable1.setShape(GradientDrawable.RECTANGLE);
                }
                if (strokeColor != null && strokeWidth != null) {
                    drawable1.setStroke(strokeWidth, strokeColor);
                }
                if (radius1 != null) {
                    drawable1.setCornerRadius(radius1);
                }
                view.setBackground(drawable1);
            }
        }
        // The callback runs only at the last step, after the final outline is drawn, and the 250
        // ms timer is posted after the callback returns.
        if (index == 1) {
            if (onAdClosedCallback != null) {
                onAdClosedCallback.onAdClosed();
            }
            // Accept clicks again once the flash is over
            new Handler(Looper.getMainLooper()).postDelayed(() -> isAnswered = false, 250);
            return;
        }
        flashChoice(index - 1, view, onAdClosedCallback);
    }

    /**
     * Order matters: the fields are stored first, then all four options get the theme's outline
     * and text colour, then button visibility is set, and updateState runs last to paint choice or
     * result colours over the outlines.
     */
    public final void reset(int correctAnswer,
                      int yourChoose,
                      int numberAnswer,
                      boolean showResult,
                      int themeMode) {
        this.themeMode = themeMode;
        this.correctAnswer = correctAnswer;
        this.yourChoose = yourChoose;
        this.showResult = showResult;

      Context context = getContext();
      GradientDrawable dayOutline = DrawableUtils.createStrokeDrawable(context, R.color.colorText_Day, 1.0f);
      GradientDrawable nightOutline = DrawableUtils.createStrokeDrawable(context, R.color.colorWhite, 1.0f);
      binding.tv1.setBackground(themeMode == 0 ? dayOutline : nightOutline);
      binding.tv1.setTextColor(ContextCompat.getColor(getContext(), themeMode == 0 ? R.color.colorText_Day : R.color.colorWhite));
      binding.tv2.setBackground(themeMode == 0 ? dayOutline : nightOutline);
      binding.tv2.setTextColor(ContextCompat.getColor(getContext(), themeMode == 0 ? R.color.colorText_Day : R.color.colorWhite));
      binding.tv3.setBackground(themeMode == 0 ? dayOutline : nightOutline);
      binding.tv3.setTextColor(ContextCompat.getColor(getContext(), themeMode == 0 ? R.color.colorText_Day : R.color.colorWhite));

      binding.tv4.setBackground(themeMode == 0 ? dayOutline : nightOutline);
      binding.tv4.setTextColor(ContextCompat.getColor(getContext(), themeMode == 0 ? R.color.colorText_Day : R.color.colorWhite));
      Log.d("check_audio", "resetChoose");
      this.setNumberAnswer(numberAnswer);
      this.updateState();
    }

    /**
     * btn1 is never hidden. For numberAnswer 3, btn2 and btn3 show and btn4 is hidden; for 2 only
     * btn2 stays; a value above 4, such as 5, hides btn4 because it needs exactly 4. Zero or a
     * negative value shows all four.
     */
    private final void setNumberAnswer(int numberAnswer) {
        if (numberAnswer > 0) {
            FrameLayout button = binding.btn4;
            int visibility;
            if (numberAnswer == 4) {
                visibility = VISIBLE;
            } else {
                visibility = GONE;
            }

            button.setVisibility(visibility);
            button = binding.btn3;
            if (numberAnswer >= 3) {
                visibility = VISIBLE;
            } else {
                visibility = GONE;
            }

            button.setVisibility(visibility);
            button = binding.btn2;
            if (numberAnswer >= 2) {
                visibility = VISIBLE;
            } else {
                visibility = GONE;
            }

            button.setVisibility(visibility);
        } else {
            binding.btn2.setVisibility(VISIBLE);
            binding.btn3.setVisibility(VISIBLE);
            binding.btn4.setVisibility(VISIBLE);
        }

    }
}
