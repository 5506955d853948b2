/*
 * Inflates the intro page and sends its one button on through the choice callback.
 */
package steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belmevex.heykorea.databinding.StepIntroBinding;

import k5.ChoiceCallback;

/**
 * Onboarding page 1: what the app teaches. Next goes on to the survey.
 */
public final class IntroStepView extends FrameLayout {
    public final StepIntroBinding binding;

    public IntroStepView(Context context, ChoiceCallback choice) {
        super(context);
        binding = StepIntroBinding.inflate(LayoutInflater.from(context), this, true);
        // The number is the page to go to: 2 is the survey.
        binding.btnIntroNext.setOnClickListener(v -> choice.onChoice(2));
    }
}
