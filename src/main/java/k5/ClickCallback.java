/*
 * A single argument-free method, so a caller can pass it as a lambda.
 */
package k5;

/**
 * A tap that a page hands up to its host.
 */
public interface ClickCallback {
    void onClick();
}
