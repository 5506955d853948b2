// Replacement for Fetch2 (not served by any registry here): only the members the app calls.
package com.tonyodev.fetch2;

/** The state of one download. */
public class Download {
    private final Request request;
    volatile int progress = -1;

    Download(Request request) {
        this.request = request;
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    /** Percent downloaded, -1 while the size is unknown. */
    public int getProgress() {
        return progress;
    }
}
