/*
 * One method whose string argument the receiver parses; usable as a lambda.
 */
package listener;

/**
 * A list asks its screen to open something for the items it hands over, as JSON.
 */
public interface ItemClickListener {
    void onItemSelected(String listWord);
}
