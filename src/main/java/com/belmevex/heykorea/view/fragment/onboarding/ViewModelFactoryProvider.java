/*
 * Supplies the view-model factory for OnboardingFragment's viewModel, read from the host activity
 * when first invoked; requireActivity throws if the fragment is not attached then.
 */
package com.belmevex.heykorea.view.fragment.onboarding;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ViewModelFactoryProvider extends Lambda implements Function0 {
    public final Fragment fragment;

    public ViewModelFactoryProvider(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        return this.fragment.requireActivity().getDefaultViewModelProviderFactory();
    }
}
