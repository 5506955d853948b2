package com.belmevex.heykorea.view.custom_view.exam;

import k5.OnAdClosedCallback;

/**
 * Runs after the flash so updateState repaints the fourth option.
 */
public final class ChoiceRefresh4 implements OnAdClosedCallback {
    public final ChooseAnswerExamView view;

    @Override
    public void onAdClosed() {
        this.view.updateState();
    }

    public ChoiceRefresh4(ChooseAnswerExamView view) {
        this.view = view;
    }
}
