package com.belmevex.heykorea.view.custom_view.exam;

import k5.OnAdClosedCallback;

/**
 * Runs after the flash so updateState repaints the first option.
 */
public final class ChoiceRefresh1 implements OnAdClosedCallback {
    public final ChooseAnswerExamView view;

    @Override
    public void onAdClosed() {
        this.view.updateState();
    }

    public ChoiceRefresh1(ChooseAnswerExamView view) {
        this.view = view;
    }
}
