/*
 * Wires the sign-in page the same way AccountStepView wires the account page, sharing its
 * SignInListener. Google starts a sign-in and waits; New moves on through the choice callback. The
 * host ends the wait through cancelSignIn and onSignInUnavailable.
 */
package steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belmevex.heykorea.databinding.StepSignInBinding;

import k5.ChoiceCallback;

/**
 * Onboarding page 3, for a returning user: sign in with Google, or go on as a new user to the
 * account page. While a sign-in runs the Google button waits behind a progress bar.
 */
public final class SignInStepView extends FrameLayout {
    public final StepSignInBinding binding;

    public SignInStepView(Context context, ChoiceCallback choice, AccountStepView.SignInListener listener) {
        super(context);
        binding = StepSignInBinding.inflate(LayoutInflater.from(context), this, true);
        // The button stays off and the progress bar stays on until cancelSignIn; an error from an
        // earlier try is hidden.
        binding.btnSignInGoogle.setOnClickListener(v -> {
            binding.btnSignInGoogle.setEnabled(false);
            binding.pbSignIn.setVisibility(View.VISIBLE);
            binding.tvSignInError.setVisibility(View.GONE);
            listener.onSignInRequested();
        });
        // 4 is the account page.
        binding.btnSignInNew.setOnClickListener(v -> choice.onChoice(4));
    }

    /** The sign-in ended without a user: the Google button comes back. */
    public void cancelSignIn() {
        binding.btnSignInGoogle.setEnabled(true);
        binding.pbSignIn.setVisibility(View.GONE);
    }

    /**
     * Only the error shows; the wait ends only through cancelSignIn.
     */
    public void onSignInUnavailable() {
        binding.tvSignInError.setVisibility(View.VISIBLE);
    }
}
