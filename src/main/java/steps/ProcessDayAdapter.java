/*
 * Wires the study-time page: each pick in the radio group is stored at once and opens Start, which
 * ends onboarding through the choice callback.
 */
package steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belmevex.heykorea.databinding.StepStudyTimeBinding;

import k5.ChoiceCallback;
import p5.PreferenceHelper;

/**
 * Onboarding page 6, the last: the minutes a day the user means to study (15, 30 or 60, the
 * daily plan's time modes), stored as picked. Start, open once a time is picked, ends onboarding.
 */
public final class ProcessDayAdapter extends FrameLayout {
    public final StepStudyTimeBinding binding;

    public ProcessDayAdapter(Context context, ChoiceCallback choice) {
        super(context);
        binding = StepStudyTimeBinding.inflate(LayoutInflater.from(context), this, true);
        binding.rgStudyTime.setOnCheckedChangeListener((group, checkedId) -> {
            // The tag is parsed as minutes ("30" stores 30) and stored on every change, so the
            // last pick is the one kept.
            new PreferenceHelper(context, null).setStudyTime(Integer.parseInt((String) group.findViewById(checkedId).getTag()));
            binding.btnTimeStart.setEnabled(true);
        });
        // -1 is the number that ends onboarding; the pages use 0 and up.
        binding.btnTimeStart.setOnClickListener(v -> choice.onChoice(-1));
    }
}
