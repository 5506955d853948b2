package com.belmevex.heykorea.view.fragment.onboarding;

import actions.PendingAction;

import ah.q_2;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.activity.result.c_2;

import api.DeviceIdCallback;
import api.UserApi;

import base.BaseFragment;
import base.FadeRunnable;
import base.HideRunnable;
import base.IntPreferenceWriter;

import callbacks.ChoiceCallback;
import callbacks.OnAdClosedCallback;

import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.user.IdDeviceJSONObject;
import com.belmevex.heykorea.model.user.UserProfileJSONObject;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import common.BooleanPreferenceWriter;
import common.DeferredRunnable;
import common.LayoutBinding;
import common.PostRunnable;
import common.QueuedRunnable;
import common.ValueObserver;

import f8.b_2;

import factory.RetrofitServiceFactory;

import helpers.ApiHelper;
import helpers.PurchaseModeRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import jh.j_2;
import jh.k_2;
import jh.o_2;

import ki.a0;

import listeners.LevelListener;

import steps.AccountStepView;
import steps.ActivityResultHandler;
import steps.DeviceRegistrationHandler;
import steps.IntroStepView;
import steps.LanguageStepView;
import steps.LevelStepView;
import steps.ProcessDayAdapter;
import steps.SignInStepView;
import steps.SurveyStepView;

import tasks.PendingTask;

import utils.FadeAnimationListener;
import utils.PreferenceHelper;
import utils.SlideAnimationListener;

import viewmodels.OnboardingViewModel;

/**
 * Onboarding flow of seven step pages shown one at a time in a single FrameLayout. Each page view
 * is built once per fragment and then moved in and out of the container. currentStep names the
 * page showing or sliding in, and previousStep names the page to fade out on the next switch.
 */
public final class OnboardingFragment extends BaseFragment {

    public static final int ZERO_INDEX = 0;

    public LayoutBinding binding;
    public final zg.d_2 viewModel;

    /**
     * Incoming choices are compared against this value, so asking for the step already shown does
     * nothing.
     */
    public int currentStep;
    /**
     * -1 means no page is shown yet, so the first switch only slides a page in and fades nothing
     * out.
     */
    public int previousStep;

    /**
     * Stays null when the availability check in f0 does not return 0. Sign-in requests then take
     * the unavailable path instead of launching an intent.
     */
    public b_2 signInClient;

    public final c_2<Intent> signInLauncher;

    /**
     * Raised when an outgoing page starts to fade. choiceCallback drops every choice while this is
     * true.
     */
    public boolean isAnimating;

    /**
     * Each page is created on its first access and reused afterwards. The same view object is
     * therefore re-added to the container each time its step returns, and keeps its state.
     */
    public final zg.d_2 page0Lazy;
    public final LanguageStepView getPage0() { return (LanguageStepView) page0Lazy.getValue(); }

    public final zg.d_2 page1Lazy;
    public final IntroStepView getPage1() { return (IntroStepView) page1Lazy.getValue(); }

    public final zg.d_2 page2Lazy;
    public final SurveyStepView getPage2() { return (SurveyStepView) page2Lazy.getValue(); }

    public final zg.d_2 page3Lazy;
    public final SignInStepView getPage3() { return (SignInStepView) page3Lazy.getValue(); }

    public final zg.d_2 page4Lazy;
    public final AccountStepView getPage4() { return (AccountStepView) page4Lazy.getValue(); }

    public final zg.d_2 page5Lazy;
    public final LevelStepView getPage5() { return (LevelStepView) page5Lazy.getValue(); }

    public final zg.d_2 page6Lazy;
    public final ProcessDayAdapter getPage6() { return (ProcessDayAdapter) page6Lazy.getValue(); }

    public final OnAdClosedCallback finishCallback;

    public final ChoiceCallback choiceCallback;

    public final AccountStepView.SignInListener sheetListener;

    public final LevelListener levelListener;

    public OnboardingFragment() {
        // The view model comes from the activity's store and factory. It is shared with the
        // activity and outlives this fragment's view.
        this.viewModel = q_2.o(this, o_2.a(OnboardingViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this));
        this.previousStep = -1;

        this.page0Lazy = ae.b_2.F(new Page0Initializer());
        this.page1Lazy = ae.b_2.F(new Page1Initializer());
        this.page2Lazy = ae.b_2.F(new Page2Initializer());
        this.page3Lazy = ae.b_2.F(new Page3Initializer());
        this.page4Lazy = ae.b_2.F(new Page4Initializer());
        this.page5Lazy = ae.b_2.F(new Page5Initializer());
        this.page6Lazy = ae.b_2.F(new Page6Initializer());

        // Ends onboarding from the level page. The show_on_boarding flag is cleared before
        // leaving, so the flag is stored even when no navigation happens.
        this.finishCallback = new OnAdClosedCallback() {

            @Override
            public void onAdClosed() {
                SharedPreferences.Editor editor = getPreferenceHelper().sharedPreferences.edit();
                BooleanPreferenceWriter.write(PreferenceHelper.Companion, editor, "show_on_boarding", false);
                androidx.navigation.i_2 currentDestination = getNavController().c();
                // Navigation fires only while this fragment is the current destination. This keeps
                // the action from running from another destination, for example after an earlier
                // call has already left.
                boolean isOnBoardingDestination = currentDestination != null && currentDestination.u == R.id.on_boarding_fragment;

                if (isOnBoardingDestination) {
                    Bundle bundle = new Bundle();
                    getNavController().d(R.id.start_home_screen_on_boarding, bundle);
                    // Once the navigation has fired, the level page's next button is disabled.
                    getPage5().binding.nextButton.setEnabled(false);
                }
            }
        };

        // Handles step choices from every page. A null choice is ignored, -1 ends onboarding, and
        // any other value switches pages unless it is already the current step.
        this.choiceCallback = new ChoiceCallback() {
            @Override
            public void onChoice(Integer step) {
                if (isAnimating) return;

                if (step != null) {
                    int result = step;
                    // -1 clears the flag and leaves the same way finishCallback does, but does not
                    // touch the level page's button.
                    if (result == -1) {
                        SharedPreferences.Editor editor = getPreferenceHelper().sharedPreferences.edit();
                        editor.putBoolean("show_on_boarding", false).apply();
                        androidx.navigation.i_2 currentDestination = getNavController().c();
                        boolean isOnBoardingDestination = currentDestination != null && currentDestination.u == R.id.on_boarding_fragment;
                        if (isOnBoardingDestination) {
                            Bundle bundle = new Bundle();
                            getNavController().d(R.id.start_home_screen_on_boarding, bundle);
                        }
                    } else {
                        if (currentStep != result) {
                            switchPage(result);
                        }
                    }
                }
            }
        };

        // Sign-in events from the sign-in and account pages.
        this.sheetListener = new AccountStepView.SignInListener() {

            @Override
            public void onSignedIn(UserProfileJSONObject user) {
                // A completed sign-in goes straight to device registration, with 1 passed as the
                // step argument to the handler.
                registerDevice(OnboardingFragment.this, user, 1);
            }

            @Override
            public void onSignInRequested() {
                // Without a sign-in client, the visible sign-in page cancels its pending sign-in
                // and is told sign-in is unavailable. Nothing is launched.
                if (signInClient != null) {
                    Intent signInIntent = signInClient.d();
                    signInLauncher.a(signInIntent, null);
                } else {
                    if (currentStep == 5) {
                        getPage4().cancelSignIn();
                        getPage4().onSignInUnavailable();
                    }

                    if (currentStep == 4) {
                        getPage3().cancelSignIn();
                        getPage3().onSignInUnavailable();
                    }
                }
            }
        };

        // Both values are written on every selection: the chosen level under
        // level_language_current, and the purchase level through the preference helper.
        this.levelListener = new LevelListener() {
            @Override
            public void onLevelSelected(int selectedLv, int purchaseLevel) {
                SharedPreferences.Editor editor = getPreferenceHelper().sharedPreferences.edit();
                IntPreferenceWriter.write(PreferenceHelper.Companion, editor, "level_language_current", selectedLv);
                getPreferenceHelper().setPrefsLevelLanguageSelected(purchaseLevel);
            }
        };

        this.signInLauncher = l0(new d.c_2(), new ActivityResultHandler(this, 0));
    }

    // Requests the device id for the user's access token and hands the answer to the step handler.
    public static final void registerDevice(OnboardingFragment host, UserProfileJSONObject user, int step) {
        UserProfileJSONObject.UserObject userObject = user.getUser();
        String token;
        // A missing user object or access token is sent as an empty token; the request is not
        // skipped.
        if (userObject == null || (token = userObject.getAccessToken()) == null) {
            token = "";
        }

        // The handler receives the user and the step, so its reaction to the answer depends on
        // which caller started the request.
        DeviceRegistrationHandler callback = new DeviceRegistrationHandler(host, user, step);
        a0.b_2 builder = new a0.b_2();
        // The converter factory must be in the builder's list before the service is created, or
        // responses would not be converted.
        mi.b_2 converterFactory = ApiHelper.withBaseUrl(builder, "https://api.example/resapi/");
        builder.c.add(converterFactory);
        li.a_2 adapterFactory = li.a_2.c();
        UserApi.Service service = (UserApi.Service) RetrofitServiceFactory.create(builder.c, adapterFactory, builder,
                UserApi.Service.class);
        // If the service or the call cannot be created, no request is sent and the handler is
        // never called.
        if (service != null) {
            ki.b_2<IdDeviceJSONObject> call = service.getIdDevice(token);
            if (call != null) {
                // The request runs asynchronously. The answer reaches the handler through
                // DeviceIdCallback, after this method has returned.
                call.p0(new DeviceIdCallback(callback));
            }
        }
    }

    @Override
    public void S(Bundle savedInstanceState) {
        // Observing in this method means the pageStep observer is registered once per fragment
        // instance, with this fragment as lifecycle owner.
        super.S(savedInstanceState);

        ((OnboardingViewModel) viewModel.getValue()).pageStep.d(this, new ValueObserver(this, 1));
    }

    // Fades out the page of the previous step, then slides in the page of the new step.
    public final void switchPage(int step) {
        // currentStep changes at once, while previousStep still names the page that has to fade
        // out.
        currentStep = step;

        View outgoing;
        OnAdClosedCallback hideCallback;
        AlphaAnimation fade;
        AnimationSet fadeSet;
        FadeAnimationListener fadeListener;

        // Nothing fades when previousStep is -1 or outside 0 to 6. isAnimating is then left as it
        // was.
        switch (previousStep) {
            case 0:
                // isAnimating is raised before every fade. The task posted after hiding runs only
                // once the old page is gone.
                isAnimating = true;
                outgoing = getPage0();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getPage0().setVisibility(View.GONE);
                        // Posting to the main looper runs the follow-up after the animation
                        // callback has returned, not inside it.
                        new Handler(Looper.getMainLooper()).post(new PostRunnable(OnboardingFragment.this, 2));
                    }
                };
                // Without a view, the hide step runs at once and the animation is skipped.
                if (outgoing == null) {
                    hideCallback.onAdClosed();
                    break;
                }
                // Fades from fully opaque to transparent over 300 ms. AnimationSet(false) lets the
                // fade keep its own decelerate interpolator.
                fade = new AlphaAnimation(1.0F, 0.0F);
                fade.setInterpolator(new DecelerateInterpolator());
                fade.setDuration(300L);
                fadeSet = new AnimationSet(false);
                fadeListener = new FadeAnimationListener(hideCallback);
                fadeSet.setAnimationListener(fadeListener);
                fadeSet.addAnimation(fade);
                // The fade runs alongside the incoming slide started below. The old page is set to
                // GONE only when the fade ends.
                outgoing.startAnimation(fadeSet);
                break;

            // Cases 1 to 6 repeat case 0 for their own page. Only the task posted after hiding
            // differs.
            case 1:
                isAnimating = true;
                outgoing = getPage1();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getPage1().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(new PendingTask(OnboardingFragment.this, 5));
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
                outgoing = getPage2();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getPage2().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(new PendingAction(OnboardingFragment.this, 4));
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
                outgoing = getPage3();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getPage3().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(new HideRunnable(OnboardingFragment.this, 3));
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
                outgoing = getPage4();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getPage4().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(new QueuedRunnable(OnboardingFragment.this, 3));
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
                outgoing = getPage5();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getPage5().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(new FadeRunnable(OnboardingFragment.this, 3));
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
                outgoing = getPage6();
                hideCallback = new OnAdClosedCallback() {
                    @Override
                    public void onAdClosed() {
                        getPage6().setVisibility(View.GONE);
                        new Handler(Looper.getMainLooper()).post(new DeferredRunnable(OnboardingFragment.this, 2));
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

        // Updated before the slide-in, so the next switch fades out the page shown now.
        previousStep = step;

        View incoming;
        TranslateAnimation slide;
        AnimationSet slideSet;
        SlideAnimationListener slideListener;

        // An unknown step returns from the default branch. Both currentStep and previousStep are
        // already set to it, but no page is shown.
        switch (currentStep) {
            case 0: {
                // A view can have only one parent, so a reused page is detached from its old
                // parent before being added again.
                ViewParent parent = getPage0().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getPage0());
                }
                // -1 is MATCH_PARENT, so the page fills the container in both directions.
                getPage0().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                LayoutBinding currentBinding = this.binding;
                // Before the layout binding exists the page is not attached, but it is still made
                // visible and animated.
                if (currentBinding != null) {
                    FrameLayout container = (FrameLayout) currentBinding.container;
                    if (container != null) {
                        container.addView(getPage0());
                    }
                }
                getPage0().setVisibility(View.VISIBLE);
                incoming = getPage0();
                if (incoming == null) {
                    return;
                }
                // Type 2 is RELATIVE_TO_PARENT. The page starts one full parent width to the right
                // (1.0) and slides to 0 on the x axis, with no vertical movement.
                slide = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
                slideSet = PurchaseModeRegistry.prepareAnimationSet(slide, 300L, false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            // Cases 1 to 6 repeat case 0 for their own page.
            case 1: {
                ViewParent parent = getPage1().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getPage1());
                }
                getPage1().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                LayoutBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = (FrameLayout) currentBinding.container;
                    if (container != null) {
                        container.addView(getPage1());
                    }
                }
                getPage1().setVisibility(View.VISIBLE);
                incoming = getPage1();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
                slideSet = PurchaseModeRegistry.prepareAnimationSet(slide, 300L, false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 2: {
                ViewParent parent = getPage2().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getPage2());
                }
                getPage2().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                LayoutBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = (FrameLayout) currentBinding.container;
                    if (container != null) {
                        container.addView(getPage2());
                    }
                }
                getPage2().setVisibility(View.VISIBLE);
                incoming = getPage2();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
                slideSet = PurchaseModeRegistry.prepareAnimationSet(slide, 300L, false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 3: {
                ViewParent parent = getPage3().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getPage3());
                }
                getPage3().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                LayoutBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = (FrameLayout) currentBinding.container;
                    if (container != null) {
                        container.addView(getPage3());
                    }
                }
                getPage3().setVisibility(View.VISIBLE);
                incoming = getPage3();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
                slideSet = PurchaseModeRegistry.prepareAnimationSet(slide, 300L, false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 4: {
                ViewParent parent = getPage4().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getPage4());
                }
                getPage4().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                LayoutBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = (FrameLayout) currentBinding.container;
                    if (container != null) {
                        container.addView(getPage4());
                    }
                }
                getPage4().setVisibility(View.VISIBLE);
                incoming = getPage4();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
                slideSet = PurchaseModeRegistry.prepareAnimationSet(slide, 300L, false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 5: {
                ViewParent parent = getPage5().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getPage5());
                }
                getPage5().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                LayoutBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = (FrameLayout) currentBinding.container;
                    if (container != null) {
                        container.addView(getPage5());
                    }
                }
                getPage5().setVisibility(View.VISIBLE);
                incoming = getPage5();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
                slideSet = PurchaseModeRegistry.prepareAnimationSet(slide, 300L, false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            case 6: {
                ViewParent parent = getPage6().getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getPage6());
                }
                getPage6().setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                LayoutBinding currentBinding = this.binding;
                if (currentBinding != null) {
                    FrameLayout container = (FrameLayout) currentBinding.container;
                    if (container != null) {
                        container.addView(getPage6());
                    }
                }
                getPage6().setVisibility(View.VISIBLE);
                incoming = getPage6();
                if (incoming == null) {
                    return;
                }
                slide = new TranslateAnimation(2, 1.0F, 2, 0.0F, 2, 0.0F, 2, 0.0F);
                slideSet = PurchaseModeRegistry.prepareAnimationSet(slide, 300L, false);
                slideListener = new SlideAnimationListener(null);
                break;
            }
            default:
                return;
        }

        // The listener is set before the slide is added and started, so it is in place for the
        // whole animation.
        slideSet.setAnimationListener(slideListener);
        slideSet.addAnimation(slide);
        incoming.startAnimation(slideSet);
    }

    /**
     * The binding is reused when the view is recreated, so the pages and their state survive a
     * return to this fragment. A reused root is detached from its old parent first, because a view
     * may have only one parent.
     */
    @Override
    public View T(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        j_2.e(inflater, "inflater");

        if (binding == null) {
            View rootView = inflater.inflate(R.layout.fragment_onboarding, container, false);
            Objects.requireNonNull(rootView, "rootView");
            FrameLayout layout = (FrameLayout) rootView;
            binding = new LayoutBinding(layout, layout, 2);
        } else {
            ViewParent parent = ((FrameLayout) binding.root).getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView((FrameLayout) binding.root);
            }
        }

        return (FrameLayout) binding.root;
    }

    @Override
    public void f0(View view, Bundle savedInstanceState) {
        j_2.e(view, "view");

        // Setup runs once per binding. The root view is reused, so a second run would restart the
        // page flow and rebuild the sign-in client.
        if (!hasInitializedRootView) {
            hasInitializedRootView = true;
        } else {
            return;
        }

        // The nav controller is taken from the view before any page is switched in, because the
        // finish callbacks use it.
        setNavController(androidx.navigation.p.a(view));

        SharedPreferences preferences = getPreferenceHelper().sharedPreferences;
        // Starts at step 1 when choose_language_first is set, and otherwise at step 0, the
        // language page.
        switchPage(preferences.getBoolean("choose_language_first", false) ? 1 : 0);

        // A sign-in client is built only when this check returns 0. Otherwise signInClient stays
        // null.
        if (i8.e_2.d.d(o0(), i8.f_2.a) == 0) {
            GoogleSignInOptions defaults = GoogleSignInOptions.C;
            new HashSet<>();
            new HashMap<>();
            Objects.requireNonNull(defaults, "null reference");
            // The scopes are copied into a new set, so the default options themselves are not
            // changed.
            HashSet scopes = new HashSet<>(defaults.t);
            boolean authCodeRequested = defaults.w;
            boolean forceRefresh = defaults.x;
            String existingClientId = defaults.y;
            Account account = defaults.u;
            String hostedDomain = defaults.z;
            Map<Integer, g8.a_2> extensions = GoogleSignInOptions.d0(defaults.A);
            String sessionId = defaults.B;
            String webClientId = L(R.string.default_web_client_id);
            l8.o_2.e(webClientId);
            boolean allowed = true;
            // Throws when the default options already carry a server client id that differs from
            // the web client id. A null or equal id passes.
            l8.o_2.b(existingClientId != null && !existingClientId.equals(webClientId) ? false : allowed,
                    "two different server client ids provided");
            scopes.add(GoogleSignInOptions.E);
            // When scope H is present, scope G is removed, so the two are never requested
            // together.
            if (scopes.contains(GoogleSignInOptions.H)) {
                Scope scope = GoogleSignInOptions.G;
                if (scopes.contains(scope)) {
                    scopes.remove(scope);
                }
            }
            // E was just added, so the set is never empty here and F is always added.
            if (account == null || !scopes.isEmpty()) {
                scopes.add(GoogleSignInOptions.F);
            }
            GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<>(scopes), account, true,
                    authCodeRequested, forceRefresh, webClientId, hostedDomain, extensions, sessionId);
            Context ctx = o0();
            signInClient = new b_2(ctx, gso);
        }
    }

    /**
     * Builds the language page. Its listener gets this fragment, not choiceCallback.
     */
    final class Page0Initializer extends k_2 implements ih.a_2 {

        Page0Initializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            return new LanguageStepView(o0(), new LanguageStepListener(OnboardingFragment.this));
        }
    }

    /**
     * Pages 1 to 6 all report step choices through choiceCallback. The sign-in and account pages
     * also get sheetListener, and the level page gets levelListener and finishCallback.
     */
    final class Page1Initializer extends k_2 implements ih.a_2 {

        Page1Initializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            IntroStepView page = new IntroStepView(o0(), OnboardingFragment.this.choiceCallback);
            return page;
        }
    }

    final class Page2Initializer extends k_2 implements ih.a_2 {

        Page2Initializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            SurveyStepView page = new SurveyStepView(o0(), OnboardingFragment.this.choiceCallback);
            return page;
        }
    }

    final class Page3Initializer extends k_2 implements ih.a_2 {

        Page3Initializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            SignInStepView page = new SignInStepView(o0(), OnboardingFragment.this.choiceCallback, OnboardingFragment.this.sheetListener);
            return page;
        }
    }

    final class Page4Initializer extends k_2 implements ih.a_2 {

        Page4Initializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            AccountStepView page = new AccountStepView(o0(), OnboardingFragment.this.choiceCallback, OnboardingFragment.this.sheetListener);
            return page;
        }
    }

    final class Page5Initializer extends k_2 implements ih.a_2 {

        Page5Initializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            LevelStepView page = new LevelStepView(o0(), OnboardingFragment.this.choiceCallback, OnboardingFragment.this.levelListener, OnboardingFragment.this.finishCallback);
            return page;
        }
    }

    final class Page6Initializer extends k_2 implements ih.a_2 {

        Page6Initializer() {
            super(0);
        }

        @Override
        public Object invoke() {
            ProcessDayAdapter page = new ProcessDayAdapter(o0(), OnboardingFragment.this.choiceCallback);
            return page;
        }
    }
}
