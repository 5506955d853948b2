/*
 * LanguageStepView calls this once a language is picked. It writes the language and the
 * choose_language_first flag to the shared preferences, then restarts the activity. The writes
 * come first so that the new instance reads them. The cast requires the fragment to be hosted by
 * MainActivity.
 */
package com.belmevex.heykorea.view.fragment.onboarding;

import com.belmevex.heykorea.view.activity.MainActivity;

import p5.PreferenceHelper;
import steps.LanguageStepView;

/**
 * Stores the language picked on the first onboarding page and starts the app anew in it.
 * choose_language_first makes the restarted onboarding go on at the intro page.
 */
final class LanguageStepListener implements LanguageStepView.Listener {
    private final OnboardingFragment fragment;

    LanguageStepListener(OnboardingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLanguageSelected(String language) {
        PreferenceHelper preferences = fragment.getPreferenceHelper();
        preferences.setLanguage(language);
        preferences.getPreferences().edit().putBoolean("choose_language_first", true).apply();
        ((MainActivity) fragment.requireActivity()).restart();
    }
}
