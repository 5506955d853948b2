/*
 * Inflates the survey page and gives all four answer buttons the same handler.
 */
package steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belmevex.heykorea.databinding.StepSurveyBinding;

import k5.ChoiceCallback;

/**
 * Onboarding page 2: why the user learns Korean. Any answer goes on to the sign-in page.
 */
public final class SurveyStepView extends FrameLayout {
    public final StepSurveyBinding binding;

    public SurveyStepView(Context context, ChoiceCallback choice) {
        super(context);
        binding = StepSurveyBinding.inflate(LayoutInflater.from(context), this, true);
        for (Button answer : new Button[]{binding.btnSurveyTravel, binding.btnSurveyCulture, binding.btnSurveyWork,
                binding.btnSurveyFun}) {
            // Every answer moves to page 3 and none is passed on, so which answer was tapped is
            // not kept anywhere.
            answer.setOnClickListener(v -> choice.onChoice(3));
        }
    }
}
