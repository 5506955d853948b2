// Replacement for Fetch2 (not served by any registry here): only the members the app calls.
package com.tonyodev.fetch2core;

/** A result handed back by the downloader. */
public interface Func<R> {
    void call(R result);
}
