package com.belmevex.heykorea.view.fragment.onboarding;

import androidx.fragment.app.n_2;
import androidx.lifecycle.c0;

import jh.j_2;
import jh.k_2;

/**
 * Supplies the activity's default factory, which matches the activity-scoped store used for the
 * same view model.
 */
public final class ViewModelFactoryProvider extends k_2 implements ih.a_2 {
    public final n_2 fragment;

    public ViewModelFactoryProvider(n_2 fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        c0 factory = this.fragment.m0().o();
        j_2.b(factory, "requireActivity().defaultViewModelProviderFactory");
        return factory;
    }
}
