/*
 * An OnAdClosedCallback that holds one ChooseAnswerExamView and calls its updateState when
 * onAdClosed fires.
 */
package com.belmevex.heykorea.view.custom_view.exam;

import k5.OnAdClosedCallback;

/**
 * Runs after the flash so updateState repaints the chosen option.
 */
public final class ChoiceRefresh implements OnAdClosedCallback {
    public final ChooseAnswerExamView view;

    @Override
    public void onAdClosed() {
        this.view.updateState();
    }

    public ChoiceRefresh(ChooseAnswerExamView view) {
        this.view = view;
    }
}
