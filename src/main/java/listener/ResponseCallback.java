/*
 * Object lets one callback serve every call; a wrong cast throws ClassCastException in the
 * receiver.
 */
package listener;

/**
 * The result of a server call, null when the call failed; the caller casts it to the model it asked for.
 */
public interface ResponseCallback {
    void onResponse(Object data);
}
