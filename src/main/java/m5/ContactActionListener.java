package m5;

/**
 * What the home tabs and the sheets they open ask of their host screen.
 */
public interface ContactActionListener {
    void onVocabGrammarClick(int pos);

    void onReviewClick();

    void onExamClick(String json);

    void onNotebookClick(int currentIndex);

    void onFinishOnline();

    void onTrophyClick();

    void onTipsClick();

    void onLoginClick(boolean isLogin);

    void onTabSelect(String index, String newIndex);

    void onBannerAction(String action, String name, String link);

    void onTestOutClick(String json, boolean isTestOut);

    void onHistoryClick();

    void onUnitClick(String json);

    void onReviewRouteClick();

    void onDownloadManagerClick();

    void onEditProfileClick();

    void onSupportEmailClick();
}
