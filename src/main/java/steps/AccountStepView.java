/*
 * Builds the account page from its binding and wires its two buttons. Google starts a sign-in
 * through the listener and puts the page into a waiting state; Later moves to the next page
 * through the choice callback. The host ends the wait through cancelSignIn and
 * onSignInUnavailable.
 */
package steps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belmevex.heykorea.databinding.StepAccountBinding;
import com.belmevex.heykorea.model.user.UserProfileJSONObject;

import k5.ChoiceCallback;

/**
 * Onboarding page 4, for a new user: keep the progress in an account made with Google, or go on
 * as a guest to the level page. While a sign-in runs the Google button waits behind a progress bar.
 */
public final class AccountStepView extends FrameLayout {

    /** Sign-in between the onboarding pages and the screen that holds them. */
    public interface SignInListener {
        /** The user signed in; the device is to be registered for them. */
        void onSignedIn(UserProfileJSONObject user);

        /** A page's Google button was tapped. */
        void onSignInRequested();
    }

    public final StepAccountBinding binding;

    public AccountStepView(Context context, ChoiceCallback choice, SignInListener listener) {
        super(context);
        binding = StepAccountBinding.inflate(LayoutInflater.from(context), this, true);
        // The button stays off and the progress bar stays on until cancelSignIn; an error shown by
        // an earlier try is hidden.
        binding.btnAccountGoogle.setOnClickListener(v -> {
            binding.btnAccountGoogle.setEnabled(false);
            binding.pbAccount.setVisibility(View.VISIBLE);
            binding.tvAccountError.setVisibility(View.GONE);
            listener.onSignInRequested();
        });
        // The choice callback takes the number of the page to go to: 5 is the level page.
        binding.btnAccountLater.setOnClickListener(v -> choice.onChoice(5));
    }

    /** The sign-in ended without a user: the Google button comes back. */
    public void cancelSignIn() {
        binding.btnAccountGoogle.setEnabled(true);
        binding.pbAccount.setVisibility(View.GONE);
    }

    /**
     * Only the error shows; the button stays off and the progress bar stays on unless cancelSignIn
     * is also called.
     */
    public void onSignInUnavailable() {
        binding.tvAccountError.setVisibility(View.VISIBLE);
    }
}
