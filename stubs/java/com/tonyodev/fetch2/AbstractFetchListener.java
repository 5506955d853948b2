// Replacement for Fetch2 (not served by any registry here): only the members the app calls.
package com.tonyodev.fetch2;

/** Download events, delivered on the main thread; override the ones wanted. */
public abstract class AbstractFetchListener {
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
    }

    public void onCompleted(Download download) {
    }

    public void onError(Download download, Error error, Throwable throwable) {
    }
}
