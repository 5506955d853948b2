/*
 * Inflates the language page and gives its six buttons one click handler, which passes the tapped
 * button's tag to the listener.
 */
package steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belmevex.heykorea.databinding.StepLanguageBinding;

/**
 * Onboarding page 0: the app languages to choose from, each button tagged with the language key the
 * app stores ("en", "vn", "ru", "es", "fr", "id").
 */
public final class LanguageStepView extends FrameLayout {

    /** Told of the language the user picks. */
    public interface Listener {
        void onLanguageSelected(String language);
    }

    public final StepLanguageBinding binding;

    public LanguageStepView(Context context, Listener listener) {
        super(context);
        binding = StepLanguageBinding.inflate(LayoutInflater.from(context), this, true);
        for (Button button : new Button[]{binding.btnLanguageEn, binding.btnLanguageVn, binding.btnLanguageRu,
                binding.btnLanguageEs, binding.btnLanguageFr, binding.btnLanguageId}) {
            // The tag is read at tap time, so the layout's tag values are what the listener gets.
            // A button with no tag passes null, and a tag that isn't a String throws on the cast.
            button.setOnClickListener(v -> listener.onLanguageSelected((String) v.getTag()));
        }
    }
}
