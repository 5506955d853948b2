package com.belmevex.heykorea.view.fragment.onboarding;

import androidx.fragment.app.n_2;
import androidx.lifecycle.g0_2;

import jh.j_2;
import jh.k_2;

/**
 * Supplies the hosting activity's ViewModelStore, so view models resolved through it are shared by
 * all fragments of that activity.
 */
public final class ViewModelStoreProvider extends k_2 implements ih.a_2 {
    public final n_2 fragment;

    public ViewModelStoreProvider(n_2 fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public Object invoke() {
        g0_2 store = this.fragment.m0().l();
        j_2.b(store, "requireActivity().viewModelStore");
        return store;
    }
}
