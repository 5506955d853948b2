package listeners;

/**
 * Told of the level the user picks on the onboarding level page.
 */
public interface LevelListener {
    /**
     * @param selectedLv    the option picked: 0 new to Korean, 1 reads Hangeul, 2 knows basic words
     * @param purchaseLevel the user's Korean level that option stands for, from 1
     */
    void onLevelSelected(int selectedLv, int purchaseLevel);
}
