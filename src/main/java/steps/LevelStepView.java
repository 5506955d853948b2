/*
 * Wires the level page. A pick in the radio group reports the level to the LevelListener and opens
 * Next, which moves on through the choice callback; Skip ends onboarding through the finish
 * callback.
 */
package steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belmevex.heykorea.databinding.StepLevelBinding;

import k5.ChoiceCallback;
import k5.OnAdClosedCallback;
import listeners.LevelListener;

/**
 * Onboarding page 5: how much Korean the user knows. Each option is tagged with its index (0 new
 * to Korean, 1 reads Hangeul, 2 knows basic words); its level is the index plus one. Next, open
 * once a level is picked, goes on to the study-time page; Skip ends onboarding at once.
 */
public final class LevelStepView extends FrameLayout {
    public final StepLevelBinding binding;

    public LevelStepView(Context context, ChoiceCallback choice, LevelListener levelListener, OnAdClosedCallback finish) {
        super(context);
        binding = StepLevelBinding.inflate(LayoutInflater.from(context), this, true);
        binding.rgLevel.setOnCheckedChangeListener((group, checkedId) -> {
            // The checked button's tag is parsed as its index: tag "1" gives selected 1 and level
            // 2.
            int selected = Integer.parseInt((String) group.findViewById(checkedId).getTag());
            levelListener.onLevelSelected(selected, selected + 1);
            // Next stays open from the first pick on.
            binding.nextButton.setEnabled(true);
        });
        binding.nextButton.setOnClickListener(v -> choice.onChoice(6));
        binding.btnLevelSkip.setOnClickListener(v -> finish.onAdClosed());
    }
}
