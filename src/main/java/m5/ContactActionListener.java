/*
 * One host implements every method, so tabs and dialogs only need a reference to it and never to
 * one another. A new action means a new method here and in every implementer.
 */
package m5;

/**
 * What the home tabs and dialogs ask their host to do: open a screen, switch tab, sync, follow a
 * banner or write to support.
 */
public interface ContactActionListener {
    void onVocabGrammarClick(int pos);

    void onReviewClick();

    void onExamClick(String json);

    void onNotebookClick(int currentIndex);

    /** A milestone of online time was reached. */
    void onFinishOnline();

    void onTrophyClick();

    void onTipsClick();

    void onLoginClick(boolean isLogin);

    /** Tabs by name: practice, account, exam, premium, more. */
    void onTabSelect(String oldTab, String newTab);

    /**
     * The banner's action, name and link are passed as they stand, for the host to act on.
     */
    void onBannerAction(String action, String name, String link);

    void onTestOutClick(String json, boolean isTestOut);

    void onHistoryClick();

    void onUnitClick(String json);

    void onReviewRouteClick();

    void onDownloadManagerClick();

    void onEditProfileClick();

    void onSupportEmailClick();
}
