/*
 * The request also carries the row's view holder, so the receiver can reach that row's views
 * directly.
 */
package k5;

import a4.LessonAdapter;

/**
 * A download manager row asks to download its lesson (link is the lesson package's address).
 */
public interface DownloadRequestCallback {
    void startDownload(int position, String lessonId, String keyId, int version, String link, LessonAdapter.LessonViewHolder holder);
}
