package com.belmevex.heykorea.view.custom_view.exam;

import k5.OnAdClosedCallback;

/**
 * Runs after the flash so updateState repaints the third option.
 */
public final class ChoiceRefresh3 implements OnAdClosedCallback {
    public final ChooseAnswerExamView view;

    @Override
    public void onAdClosed() {
        this.view.updateState();
    }

    public ChoiceRefresh3(ChooseAnswerExamView view) {
        this.view = view;
    }
}
