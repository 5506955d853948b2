// Replacement for Fetch2 (not served by any registry here): only the members the app calls.
package com.tonyodev.fetch2;

/** A download of url into the file at file. */
public class Request {
    private final String url;
    private final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }
}
