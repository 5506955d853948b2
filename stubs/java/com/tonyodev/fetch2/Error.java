// Replacement for Fetch2 (not served by any registry here): only the members the app calls.
package com.tonyodev.fetch2;

/** Why a download failed. */
public enum Error {
    UNKNOWN,
    REQUEST_NOT_SUCCESSFUL,
    FETCH_ALREADY_CLOSED
}
