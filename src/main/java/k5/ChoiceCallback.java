/*
 * One method takes a boxed Integer, so an implementer may be handed null.
 */
package k5;

/**
 * A choice or a number handed back to the caller: a position, a version, a percentage.
 */
public interface ChoiceCallback {
    void onChoice(Integer value);
}
