// Replacement for Fetch2 (not served by any registry here): only the members the app calls.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP on background threads, at most the configured number at once, and
 * reports to its listeners on the main thread.
 */
public class Fetch {
    private final ExecutorService executor;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AbstractFetchListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    private Fetch(FetchConfiguration configuration) {
        executor = Executors.newFixedThreadPool(Math.max(1, configuration.concurrentLimit));
    }

    public static Fetch getInstance(FetchConfiguration configuration) {
        return new Fetch(configuration);
    }

    public boolean isClosed() {
        return closed;
    }

    public Fetch addListener(AbstractFetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(AbstractFetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    public Fetch enqueue(Request request, Func<Request> onEnqueued, Func<Error> onFailed) {
        if (closed) {
            main.post(() -> onFailed.call(Error.FETCH_ALREADY_CLOSED));
            return this;
        }
        main.post(() -> onEnqueued.call(request));
        // Nothing is persisted, so a download lasts only as long as this instance, whereas Fetch2
        // first records each request in its database.
        executor.execute(() -> download(new Download(request)));
        return this;
    }

    public void close() {
        closed = true;
        listeners.clear();
        executor.shutdownNow();
    }

    private void download(Download download) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(download.getUrl()).openConnection();
            if (connection.getResponseCode() / 100 != 2) {
                fail(download, Error.REQUEST_NOT_SUCCESSFUL, null);
                return;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            long start = System.currentTimeMillis();
            File file = new File(download.getFile());
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            // Always writes from the first byte and replaces any file already there, whereas
            // Fetch2 can resume a partial download.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (closed) return;
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) download.progress = (int) (done * 100 / total);
                    long elapsed = Math.max(1, System.currentTimeMillis() - start);
                    long perSecond = done * 1000 / elapsed;
                    long eta = total > 0 && perSecond > 0 ? (total - done) * 1000 / perSecond : -1;
                    // Progress is reported after every read of up to 8 KB, whereas Fetch2 reports
                    // at its progress interval, 2 seconds by default.
                    main.post(() -> {
                        for (AbstractFetchListener listener : listeners) listener.onProgress(download, eta, perSecond);
                    });
                }
            }
            download.progress = 100;
            main.post(() -> {
                for (AbstractFetchListener listener : listeners) listener.onCompleted(download);
            });
        } catch (Exception e) {
            fail(download, Error.UNKNOWN, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void fail(Download download, Error error, Throwable throwable) {
        main.post(() -> {
            for (AbstractFetchListener listener : listeners) listener.onError(download, error, throwable);
        });
    }
}
