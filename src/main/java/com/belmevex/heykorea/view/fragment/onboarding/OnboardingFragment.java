/*
 * Runs a seven-page onboarding flow inside one fragment. A step number from 0 to 6 picks a page,
 * and switchPage fades out the page of previousStep and slides the new page into the binding's
 * container. Steps come from the view model's pageStep and from choiceCallback, which every page
 * but the language page receives; choice -1 ends onboarding by clearing show_on_boarding and
 * navigating home. The sign-in and account pages start Google sign-in through signInListener and
 * signInLauncher, and the result goes to registerDevice, whose stored device moves the flow to
 * step 5. isAnimating, shared by the fade callbacks and choiceCallback, blocks choices during a
 * transition.
 */
package com.belmevex.heykorea.view.fragment.onboarding;

import androidx.fragment.app.FragmentViewModelLazyKt;

import kotlin.jvm.internal.Reflection;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import api.ApiClient;

import base.BaseFragment;

import k5.ChoiceCallback;
import k5.OnAdClosedCallback;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.databinding.FragmentOnboardingBinding;
import com.belmevex.heykorea.model.user.IdDeviceJSONObject;
import com.belmevex.heykorea.model.user.UserProfileJSONObject;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import q5.ApiService;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

import kotlin.Unit;

import listeners.LevelListener;

import steps.AccountStepView;
import steps.IntroStepView;
import steps.LanguageStepView;
import steps.LevelStepView;
import steps.ProcessDayAdapter;
import steps.SignInStepView;
import steps.SurveyStepView;

import utils.FadeAnimationListener;
import utils.SlideAnimationListener;

import viewmodels.OnboardingViewModel;

public final class OnboardingFragment extends BaseFragment {

    public static final int ZERO_INDEX = 0;

    /**
     * Kept across view recreations: onCreateView inflates only while this is null and otherwise
     * hands back the same root.
     */
    public FragmentOnboardingBinding binding;
    /**
     * The store and factory both come from the host activity, so the view model and its pageStep
     * are scoped to the activity and outlive a recreated view.
     */
    public final Lazy viewModel;

    /**
     * The step whose page is showing or sliding in. It is set at the very start of switchPage, and
     * the sign-in paths read it to pick which page to cancel.
     */
    public int currentStep;
    /**
     * The step whose page switchPage fades out next. Its first value, -1, matches no fade case, so
     * the first switch only slides a page in.
     */
    public int previousStep;

    /**
     * Stays null when the availability check in onViewCreated fails. Sign-in requests then take
     * the unavailable path instead of launching an intent.
     */
    public GoogleSignInClient signInClient;

    /**
     * Registered in the constructor, before the fragment is created, as the Activity Result API
     * requires. It is launched only from onSignInRequested.
     */
    public final ActivityResultLauncher<Intent> signInLauncher;

    /**
     * True from the start of a fade-out until the reset posted after the old page is hidden; while
     * true, choiceCallback drops every choice. It is never raised when previousStep is outside 0
     * to 6.
     */
    public boolean isAnimating;

    /**
     * Each page is built on its first getter call with requireContext(), so that first call must
     * come while the fragment is attached. Later calls return the same view.
     */
    public final Lazy languagePageLazy;
    public final LanguageStepView getLanguagePage() { return (LanguageStepView) languagePageLazy.getValue(); }

    public final Lazy introPageLazy;
    public final IntroStepView getIntroPage() { return (IntroStepView) introPageLazy.getValue(); }

    public final Lazy surveyPageLazy;
    public final SurveyStepView getSurveyPage() { return (SurveyStepView) surveyPageLazy.getValue(); }

    public final Lazy signInPageLazy;
    public final SignInStepView getSignInPage() { return (SignInStepView) signInPageLazy.getValue(); }

    public final Lazy accountPageLazy;
    public final AccountStepView getAccountPage() { return (AccountStepView) accountPageLazy.getValue(); }

    public final Lazy levelPageLazy;
    public final LevelStepView getLevelPage() { return (LevelStepView) levelPageLazy.getValue(); }

    public final Lazy processDayPageLazy;
    public final ProcessDayAdapter getProcessDayPage() { return (ProcessDayAdapter) processDayPageLazy.getValue(); }

    /**
     * Handed only to the level page. It ends onboarding like choice -1 but does not check
     * isAnimating, and after navigating it disables the level page's next button.
     */
    public final OnAdClosedCallback finishCallback;

    /**
     * Shared step channel for pages 1 to 6 and for registerDevice. It ignores null and the current
     * step, treats -1 as finish, and passes any other value to switchPage.
     */
    public final ChoiceCallback choiceCallback;

    /**
     * Used by the sign-in and account pages; onSignedIn is also called from signInLauncher's
     * result handler.
     */
    public final AccountStepView.SignInListener signInListener;

    public final LevelListener levelListener;

    public OnboardingFragment() {
        // The two providers are called lazily, so their requireActivity runs only when viewModel
        // is first read in onCreate, after the fragment is attached.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(OnboardingViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this));
        this.previousStep = -1;

        this.languagePageLazy = LazyKt.lazy(new LanguagePageInitializer());
        this.introPageLazy = LazyKt.lazy(new IntroPageInitializer());
        this.surveyPageLazy = LazyKt.lazy(new SurveyPageInitializer());
        this.signInPageLazy = LazyKt.lazy(new SignInPageInitializer());
        this.accountPageLazy = LazyKt.lazy(new AccountPageInitializer());
        this.levelPageLazy = LazyKt.lazy(new LevelPageInitializer());
        this.processDayPageLazy = LazyKt.lazy(new ProcessDayPageInitializer());

        this.finishCallback = new OnAdClosedCallback() {

            @Override
            public void onAdClosed() {
                // The flag is written before the destination check, so it is stored even when
                // navigation is skipped.
                getPreferenceHelper().getPreferences().edit().putBoolean("show_on_boarding", false).apply();
                androidx.navigation.NavDestination currentDestination = getNavController().getCurrentDestination();
                // Navigating only from the onboarding destination keeps a repeat call, made after
                // the move home, from running the action on another screen.
                boolean isOnBoardingDestination = currentDestination != null && currentDestination.getId() == R.id.on_boarding_fragment;

                if (isOnBoardingDestination) {
                    Bundle bundle = new Bundle();
                    getNavController().navigate(R.id.start_home_screen_on_boarding, bundle);
                    getLevelPage().binding.nextButton.setEnabled(false);
                }
            }
        };

        this.choiceCallback = new ChoiceCallback() {
            @Override
            public void onChoice(Integer step) {
                // A choice made while a page is fading out is dropped, not queued.
                if (isAnimating) return;

                if (step != null) {
                    int result = step;
                    // -1 is the finish signal and never reaches switchPage.
                    if (result == -1) {
                        getPreferenceHelper().getPreferences().edit().putBoolean("show_on_boarding", false).apply();
                        androidx.navigation.NavDestination currentDestination = getNavController().getCurrentDestination();
                        boolean isOnBoardingDestination = currentDestination != null && currentDestination.getId() == R.id.on_boarding_fragment;
                        if (isOnBoardingDestination) {
                            Bundle bundle = new Bundle();
                            getNavController().navigate(R.id.start_home_screen_on_boarding, bundle);
                        }
                    } else {
                        // Choosing the step already shown does nothing, so the page does not fade
                        // out and slide back in.
                        if (currentStep != result) {
                            switchPage(result);
                        }
                    }
                }
            }
        };

        this.signInListener = new AccountStepView.SignInListener() {

            @Override
            public void onSignedIn(UserProfileJSONObject user) {
                // A completed sign-in goes straight to device registration.
                registerDevice(OnboardingFragment.this, user, 1);
            }

            @Override
            public void onSignInRequested() {
                // signInClient is set only in onViewCreated, so a request made before that also
                // takes the else branch.
                if (signInClient != null) {
                    Intent signInIntent = signInClient.getSignInIntent();
                    signInLauncher.launch(signInIntent);
                } else {
                    // Only the page of currentStep is reset; at any other step nothing happens.
                    if (currentStep == 4) {
                        getAccountPage().cancelSignIn();
                        getAccountPage().onSignInUnavailable();
                    }

                    if (currentStep == 3) {
                        getSignInPage().cancelSignIn();
                        getSignInPage().onSignInUnavailable();
                    }
                }
            }
        };

        this.levelListener = new LevelListener() {
            @Override
            public void onLevelSelected(int selectedLevel, int purchaseLevel) {
                // The chosen level and purchaseLevel are stored separately: the first under
                // level_language_current, the second through setLevel.
                getPreferenceHelper().getPreferences().edit().putInt("level_language_current", selectedLevel).apply();
                getPreferenceHelper().setLevel(purchaseLevel);
            }
        };

        // The Google account of a finished sign-in is the user registered with the backend. A
        // cancelled or failed sign-in gives the visible page its button back.
        this.signInLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            try {
                // getResult throws ApiException when the returned sign-in task did not succeed, so
                // account is non-null on the lines below.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(result.getData()).getResult(ApiException.class);
                // An account without a photo gives a null avatar rather than a failure.
                String avatar = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null;
                // The language comes from preferences, not from the account. The ID token exists
                // because onViewCreated asked for it with requestIdToken.
                signInListener.onSignedIn(new UserProfileJSONObject(null, new UserProfileJSONObject.UserObject(null, account.getEmail(),
                        account.getDisplayName(), avatar, null, null, null, getPreferenceHelper().getLanguage(), account.getIdToken(),
                        null, null, null, null)));
            } catch (ApiException e) {
                cancelVisibleSignIn();
            }
        });
    }

    // The sign-in page or the account page, whichever shows, stops waiting for a sign-in.
    final void cancelVisibleSignIn() {
        // Steps other than 3 and 4 have no page waiting on sign-in, so nothing changes at those
        // steps.
        if (currentStep == 3) {
            getSignInPage().cancelSignIn();
        }
        if (currentStep == 4) {
            getAccountPage().cancelSignIn();
        }
    }

    // Requests the device id for the user's access token. Once the backend has registered the
    // device, the user is signed in and onboarding goes on to the level page.
    public static final void registerDevice(OnboardingFragment host, UserProfileJSONObject user, int step) {
        UserProfileJSONObject.UserObject userObject = user.getUser();
        String token;
        // A missing profile object or access token becomes an empty token, and the request is
        // still made with it.
        if (userObject == null || (token = userObject.getAccessToken()) == null) {
            token = "";
        }

        final String accessToken = token;
        // A new service is created for each registration. When it or the call is null, the method
        // returns without a request, and no page is cancelled.
        ApiClient.Service service = ApiService.create("https://api.example/resapi/", ApiClient.Service.class);
        if (service != null) {
            retrofit2.Call<IdDeviceJSONObject> call = service.getIdDevice(token);
            if (call != null) {
                // The request runs asynchronously. The answer reaches the handler on the main
                // thread, after this method has returned.
                call.enqueue(ApiService.<IdDeviceJSONObject>answer(answer -> {
                    // A null answer and an answer without user data both take the failure branch
                    // below.
                    IdDeviceJSONObject.UserObject device = answer != null ? answer.getUser() : null;
                    // A reply that arrives after the fragment left its activity is dropped before
                    // any preference or page is touched.
                    if (!host.isAdded()) return Unit.INSTANCE;
                    if (device == null || device.getId() == null || device.getDevice() == null) {
                        // A refused or failed registration leaves the user a guest.
                        host.cancelVisibleSignIn();
                    } else {
                        // accessToken is the token captured before the call, possibly empty, so
                        // the stored token matches the one that was sent.
                        host.getPreferenceHelper().setAccessToken(accessToken);
                        host.getPreferenceHelper().setUserId(device.getId());
                        host.getPreferenceHelper().setIdDevice(device.getDevice());
                        // Because this goes through choiceCallback, it is dropped while a
                        // transition runs and skipped when step 5 already shows.
                        host.choiceCallback.onChoice(5);
                    }
                    return Unit.INSTANCE;
                }));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pageStep observer that follows uses the fragment, not its view, as owner, so steps
        // keep arriving across view recreations. Each value it gets, including one held from
        // earlier, calls switchPage.
        super.onCreate(savedInstanceState);

        ((OnboardingViewModel) viewModel.getValue()).pageStep.observe(this, step -> switchPage(step));
    }

    // Fades out the page of the previous step, then slides in the page of the new step.
    public final void switchPage(int step) {
        // Set before any animation, so choiceCallback and the sign-in paths see the new step at
        // once, even while the old page still fades.
        currentStep = step;

        View outgoing;
        OnAdClosedCallback hideCallback;
        AlphaAnimation fade;
        AnimationSet fadeSet;
        FadeAnimationListener fadeListener;

        // The outgoing page is chosen by previousStep; the seven cases differ only in which page
        // they fade and hide.
        switch (previousStep) {
            case 0:
                // Raised only here, for a page that actually fades out.
                isAnimating = true;
                outgoing = getLanguagePage();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getLanguagePage().setVisibility(View.GONE);
                        // isAnimating is cleared on a later main-thread turn, after the page is
                        // hidden.
                        new Handler(Looper.getMainLooper()).post(() -> isAnimating = false);
                    }
                };
                if (outgoing == null) {
                    hideCallback.onAdClosed();
                    break;
                }
                // A 300 ms fade from full to zero opacity. AnimationSet(false) lets the child keep
                // its own decelerate interpolator.
                fade = new AlphaAnimation(1.0F, 0.0F);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(300L);
                fadeSet = new AnimationSet(false);
                // The page is set GONE only through hideCallback, which is handed to
                // FadeAnimationListener here.
                fadeListener = new FadeAnimationListener(hideCallback);
                fadeSet.setAnimationListener(fadeListener);
                fadeSet.addAnimation(fade);
                outgoing.startAnimation(fadeSet);
                break;

            case 1:
                isAnimating = true;
                outgoing = getIntroPage();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getIntroPage().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(() -> isAnimating = false);
                    }
                };
                if (outgoing == null) {
                    hideCallback.onAdClosed();
                    break;
                }
                fade = new AlphaAnimation(1.0F, 0.0F);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(300L);
                fadeSet = new AnimationSet(false);
                fadeListener = new FadeAnimationListener(hideCallback);
                fadeSet.setAnimationListener(fadeListener);
                fadeSet.addAnimation(fade);
                outgoing.startAnimation(fadeSet);
                break;

            case 2:
                isAnimating = true;
                outgoing = getSurveyPage();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getSurveyPage().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(() -> isAnimating = false);
                    }
                };
                if (outgoing == null) {
                    hideCallback.onAdClosed();
                    break;
                }
                fade = new AlphaAnimation(1.0F, 0.0F);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(300L);
                fadeSet = new AnimationSet(false);
                fadeListener = new FadeAnimationListener(hideCallback);
                fadeSet.setAnimationListener(fadeListener);
                fadeSet.addAnimation(fade);
                outgoing.startAnimation(fadeSet);
                break;

            case 3:
                isAnimating = true;
                outgoing = getSignInPage();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getSignInPage().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(() -> isAnimating = false);
                    }
                };
                if (outgoing == null) {
                    hideCallback.onAdClosed();
                    break;
                }
                fade = new AlphaAnimation(1.0F, 0.0F);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(300L);
                fadeSet = new AnimationSet(false);
                fadeListener = new FadeAnimationListener(hideCallback);
                fadeSet.setAnimationListener(fadeListener);
                fadeSet.addAnimation(fade);
                outgoing.startAnimation(fadeSet);
                break;

            case 4:
                isAnimating = true;
                outgoing = getAccountPage();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getAccountPage().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(() -> isAnimating = false);
                    }
                };
                if (outgoing == null) {
                    hideCallback.onAdClosed();
                    break;
                }
                fade = new AlphaAnimation(1.0F, 0.0F);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(300L);
                fadeSet = new AnimationSet(false);
                fadeListener = new FadeAnimationListener(hideCallback);
                fadeSet.setAnimationListener(fadeListener);
                fadeSet.addAnimation(fade);
                outgoing.startAnimation(fadeSet);
                break;

            case 5:
                isAnimating = true;
                outgoing = getLevelPage();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getLevelPage().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(() -> isAnimating = false);
                    }
                };
                if (outgoing == null) {
                    hideCallback.onAdClosed();
                    break;
                }
                fade = new AlphaAnimation(1.0F, 0.0F);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(300L);
                fadeSet = new AnimationSet(false);
                fadeListener = new FadeAnimationListener(hideCallback);
                fadeSet.setAnimationListener(fadeListener);
                fadeSet.addAnimation(fade);
                outgoing.startAnimation(fadeSet);
                break;

            case 6:
                isAnimating = true;
                outgoing = getProcessDayPage();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getProcessDayPage().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(() -> isAnimating = false);
                    }
                };
                if (outgoing == null) {
                    hideCallback.onAdClosed();
                    break;
                }
                fade = new AlphaAnimation(1.0F, 0.0F);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(300L);
                fadeSet = new AnimationSet(false);
                fadeListener = new FadeAnimationListener(hideCallback);
                fadeSet.setAnimationListener(fadeListener);
                fadeSet.addAnimation(fade);
                outgoing.startAnimation(fadeSet);
                break;

            default:
                break;
        }

        // Recorded before the slide, so the next call fades out this page.
        previousStep = step;

        View incoming;
        TranslateAnimation slide;
        AnimationSet slideSet;
        SlideAnimationListener slideListener;

        // Each case detaches the page from any parent, since a view can have only one, adds it to
        // the container, and slides it in. The seven cases differ only in the page.
        switch (currentStep) {
            case 0: {
                ViewParent parent = getLanguagePage().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getLanguagePage());
                }
                // The page fills the container in both directions.
                getLanguagePage().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                FragmentOnboardingBinding currentBinding = this.binding;
                // Without a binding, the page is not added to the container but is still made
                // visible and animated.
                if (currentBinding != null) {
                    FrameLayout container = currentBinding.container;
                    if (container != null) {
                        container.addView(getLanguagePage());
                    }
                }
                getLanguagePage().setVisibility(View.VISIBLE);
                incoming = getLanguagePage();
                if (incoming == null) {
                    return;
                }
                // The page starts one full parent width to the right
                // (1.0) and slides to 0 on the x axis, with no vertical movement.
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                slide.setInterpolator(new DecelerateInterpolator());
                slide.setDuration(300L);
                slideSet = new AnimationSet(false);
                // No callback is given for the end of the slide; isAnimating is cleared only
                // through the fade-out path.
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 1: {
                ViewParent parent = getIntroPage().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getIntroPage());
                }
                getIntroPage().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                FragmentOnboardingBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = currentBinding.container;
                    if (container != null) {
                        container.addView(getIntroPage());
                    }
                }
                getIntroPage().setVisibility(View.VISIBLE);
                incoming = getIntroPage();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                slide.setInterpolator(new DecelerateInterpolator());
                slide.setDuration(300L);
                slideSet = new AnimationSet(false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 2: {
                ViewParent parent = getSurveyPage().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getSurveyPage());
                }
                getSurveyPage().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                FragmentOnboardingBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = currentBinding.container;
                    if (container != null) {
                        container.addView(getSurveyPage());
                    }
                }
                getSurveyPage().setVisibility(View.VISIBLE);
                incoming = getSurveyPage();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                slide.setInterpolator(new DecelerateInterpolator());
                slide.setDuration(300L);
                slideSet = new AnimationSet(false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 3: {
                ViewParent parent = getSignInPage().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getSignInPage());
                }
                getSignInPage().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                FragmentOnboardingBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = currentBinding.container;
                    if (container != null) {
                        container.addView(getSignInPage());
                    }
                }
                getSignInPage().setVisibility(View.VISIBLE);
                incoming = getSignInPage();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                slide.setInterpolator(new DecelerateInterpolator());
                slide.setDuration(300L);
                slideSet = new AnimationSet(false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 4: {
                ViewParent parent = getAccountPage().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getAccountPage());
                }
                getAccountPage().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                FragmentOnboardingBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = currentBinding.container;
                    if (container != null) {
                        container.addView(getAccountPage());
                    }
                }
                getAccountPage().setVisibility(View.VISIBLE);
                incoming = getAccountPage();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                slide.setInterpolator(new DecelerateInterpolator());
                slide.setDuration(300L);
                slideSet = new AnimationSet(false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 5: {
                ViewParent parent = getLevelPage().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getLevelPage());
                }
                getLevelPage().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                FragmentOnboardingBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = currentBinding.container;
                    if (container != null) {
                        container.addView(getLevelPage());
                    }
                }
                getLevelPage().setVisibility(View.VISIBLE);
                incoming = getLevelPage();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                slide.setInterpolator(new DecelerateInterpolator());
                slide.setDuration(300L);
                slideSet = new AnimationSet(false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 6: {
                ViewParent parent = getProcessDayPage().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getProcessDayPage());
                }
                getProcessDayPage().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                FragmentOnboardingBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = currentBinding.container;
                    if (container != null) {
                        container.addView(getProcessDayPage());
                    }
                }
                getProcessDayPage().setVisibility(View.VISIBLE);
                incoming = getProcessDayPage();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.0F);
                slide.setInterpolator(new DecelerateInterpolator());
                slide.setDuration(300L);
                slideSet = new AnimationSet(false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            default:
                // A step outside 0 to 6 still fades out the old page and becomes previousStep, but
                // no page is shown.
                return;
        }

        // The fade, if any, was started just before, so for a switch from step 1 to step 2 both
        // 300 ms animations run together.
        slideSet.setAnimationListener(slideListener);
        slideSet.addAnimation(slide);
        incoming.startAnimation(slideSet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated once. Later view creations return the same root after detaching
        // it from its old parent, since a view that has a parent cannot be added again.
        if (binding == null) {
            View rootView = inflater.inflate(R.layout.fragment_onboarding, container, false);
            binding = FragmentOnboardingBinding.bind(rootView);
        } else {
            ViewParent parent = binding.getRoot().getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(binding.getRoot());
            }
        }

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The initialized flag lets the setup below run once per fragment instance, so a recreated
        // view keeps the pages already in the reused container instead of restarting at the first
        // page.
        if (!isInitialized()) {
            setInitialized(true);
        } else {
            return;
        }

        // Stored before switchPage or any callback that navigates can need it.
        setNavController(androidx.navigation.Navigation.findNavController(view));

        SharedPreferences preferences = getPreferenceHelper().getPreferences();
        // Starts at step 1 when choose_language_first is true, else at step 0. previousStep is
        // still -1 here, so there is no fade and isAnimating stays false.
        switchPage(preferences.getBoolean("choose_language_first", false) ? 1 : 0);

        // A sign-in client is built only when Google Play services are available. Otherwise
        // signInClient stays null.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(requireContext()) == ConnectionResult.SUCCESS) {
            // The ID token is requested with the web client id from resources, along with the
            // email; signInLauncher reads both from the returned account.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            signInClient = GoogleSignIn.getClient(requireContext(), signInOptions);
        }
    }

    final class LanguagePageInitializer extends Lambda implements Function0 {

        LanguagePageInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            // The language page gets its own listener built on this fragment instead of
            // choiceCallback.
            return new LanguageStepView(requireContext(), new LanguageStepListener(OnboardingFragment.this));
        }
    }

    /**
     * Pages 1 to 6 all report step choices through choiceCallback. The sign-in and account pages
     * also get signInListener, and the level page gets levelListener and finishCallback.
     */
    final class IntroPageInitializer extends Lambda implements Function0 {

        IntroPageInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return new IntroStepView(requireContext(), OnboardingFragment.this.choiceCallback);
        }
    }

    final class SurveyPageInitializer extends Lambda implements Function0 {

        SurveyPageInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return new SurveyStepView(requireContext(), OnboardingFragment.this.choiceCallback);
        }
    }

    final class SignInPageInitializer extends Lambda implements Function0 {

        SignInPageInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            // The account page gets the same listener, so a sign-in from either page ends in
            // registerDevice.
            return new SignInStepView(requireContext(), OnboardingFragment.this.choiceCallback, OnboardingFragment.this.signInListener);
        }
    }

    final class AccountPageInitializer extends Lambda implements Function0 {

        AccountPageInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return new AccountStepView(requireContext(), OnboardingFragment.this.choiceCallback, OnboardingFragment.this.signInListener);
        }
    }

    final class LevelPageInitializer extends Lambda implements Function0 {

        LevelPageInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return new LevelStepView(requireContext(), OnboardingFragment.this.choiceCallback, OnboardingFragment.this.levelListener, OnboardingFragment.this.finishCallback);
        }
    }

    final class ProcessDayPageInitializer extends Lambda implements Function0 {

        ProcessDayPageInitializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return new ProcessDayAdapter(requireContext(), OnboardingFragment.this.choiceCallback);
        }
    }
}
