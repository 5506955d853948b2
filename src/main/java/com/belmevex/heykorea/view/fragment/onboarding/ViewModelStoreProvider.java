/*
 * Supplies the view-model store for OnboardingFragment's viewModel from the host activity, so the
 * view model is scoped to the activity rather than to the fragment.
 */
package com.belmevex.heykorea.view.fragment.onboarding;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelStoreProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    public ViewModelStoreProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return this.fragment.requireActivity().getViewModelStore();
    }
}
