/*
 * Robolectric tests of the download manager screen. Each test starts the app against the stub
 * backend, navigates to the screen and drives the per-row buttons or download-all. It then follows
 * each row's visible text from Download through Waiting… to Downloaded or Download failed.
 * Failures come from stopping the server, asking it to fail one path once, removing the active
 * network, or holding a request on a raw socket. Toasts, lesson folders and the downloaded-lessons
 * preference confirm each outcome. Leaving while something is queued must ask for confirmation;
 * leaving when nothing is queued must not.
 */
package com.belmevex.heykorea.view.fragment.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.viewmodel.database.LessonDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadLessonFragmentTest {
    /**
     * The same Application the activity runs in, so its files dir and system services are the ones
     * the app uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until startApp runs; tests that restart the server assign the new one here so tearDown
     * stops it.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        // Guards a test that failed before startApp assigned a server.
        if (server != null) server.stop();
        AppHost.closeDatabases();
    }

    /** Starts the app for a returning user and waits until the splash has cached the lessons. */
    private MainActivity startApp() throws Exception {
        server = AppHost.startServer();
        // The preference is written before the activity is built because setup reads it, and it
        // makes the app skip onboarding.
        new PreferenceHelper(app, null).getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to 20000 ms for the cached unit list and an icon file, so the download manager
        // opens on cached course data.
        AppHost.idleUntil(() -> LessonDB.Companion.hasLessonData(app, "unit_list_0")
                && new File(app.getFilesDir(), "icon/icon_numbers_hidden.png").exists(), 20000);
        return activity;
    }

    /** Opens the download manager as its entry in the More tab does. */
    private RecyclerView openDownloadManager(MainActivity activity) {
        // Navigates straight to the destination id, then waits up to 5000 ms until the list holds
        // its two rows, one per lesson (Greetings and Numbers).
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.download_lesson_fragment);
        AppHost.idleUntil(() -> activity.findViewById(R.id.recyler_dowload_lesson) != null
                && ((RecyclerView) activity.findViewById(R.id.recyler_dowload_lesson)).getChildCount() == 2, 5000);
        return activity.findViewById(R.id.recyler_dowload_lesson);
    }

    /**
     * Looks the row up by adapter position so the text belongs to that lesson whatever child order
     * the list has; findViewHolderForAdapterPosition returns null for a position that is not laid
     * out, and this then throws.
     */
    private static String row(RecyclerView rows, int position) {
        return AppHost.visibleText(rows.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void downloadAllShowsEachStateAndDownloadsEveryLesson() throws Exception {
        MainActivity activity = startApp();
        RecyclerView rows = openDownloadManager(activity);
        assertEquals("Greetings\nDownload\nNot downloaded\n", row(rows, 0));
        assertEquals("Numbers\nDownload\nNot downloaded\n", row(rows, 1));

        activity.findViewById(R.id.btn_download_all).performClick();
        // Read before any idling: the first row shows Waiting… and the counter shows 2 right after
        // the click, so queueing updates the screen synchronously.
        assertEquals("Greetings\nWaiting…\n", row(rows, 0));
        assertEquals("2", ((TextView) activity.findViewById(R.id.tv_cout_down)).getText().toString());
        // endsWith is used because each row's text ends with its state line; both rows must reach
        // Downloaded within 20000 ms.
        AppHost.idleUntil(() -> row(rows, 0).endsWith("Downloaded\n") && row(rows, 1).endsWith("Downloaded\n"), 20000);

        // Once every lesson is downloaded the download-all button is hidden.
        assertFalse(activity.findViewById(R.id.btn_download_all).isShown());
        assertTrue(new File(app.getFilesDir(), "HeyK_2/audios/annyeonghaseyo.mp3").exists());
        assertTrue(new File(app.getFilesDir(), "HeyK_3/images/hana.png").exists());
        assertTrue(LessonDB.Companion.hasLessonData(app, "HeyK_3"));
        // Both lessons are recorded in the order they finished, each id in parentheses.
        assertEquals("(2)(3)", new PreferenceHelper(app, null).getDownloadedLessonsList());
    }

    @Test
    public void aServerErrorEndsTheDownloadAndRetryDownloadsOnceTheServerAnswers() throws Exception {
        MainActivity activity = startApp();
        // failOnce fails only the next request to the package path, so the first tap ends in
        // Download failed and the second tap on the same button gets the real file.
        server.failOnce("/lessons.example/data/lesson_2.zip");
        RecyclerView rows = openDownloadManager(activity);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download).performClick();
        AppHost.idleUntil(() -> row(rows, 0).endsWith("Download failed\n"), 20000);

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download).performClick();
        AppHost.idleUntil(() -> row(rows, 0).endsWith("Downloaded\n"), 20000);
        assertTrue(new File(app.getFilesDir(), "HeyK_2/audios/annyeonghaseyo.mp3").exists());
    }

    @Test
    public void aServerErrorIsShownAsAFailedDownloadNotAsNoInternetAndTheQueueGoesOn() throws Exception {
        MainActivity activity = startApp();
        // Here the lesson request fails rather than the package. The first row must end failed
        // while the second row, queued behind it, still downloads, and the toast must be the
        // download-failed text, not no-internet.
        server.failOnce("/lessons.example/resapi/lesson");
        RecyclerView rows = openDownloadManager(activity);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download).performClick();
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_download).performClick();
        AppHost.idleUntil(() -> row(rows, 0).endsWith("Download failed\n") && row(rows, 1).endsWith("Downloaded\n"), 20000);
        assertEquals(app.getString(R.string.lesson_download_failed), ShadowToast.getTextOfLatestToast());

        // The package itself fails to download.
        server.failOnce("/lessons.example/data/lesson_2.zip");
        // Clearing the toasts makes the next assertion see only a toast from this second attempt.
        ShadowToast.reset();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download).performClick();
        AppHost.idleUntil(() -> row(rows, 0).endsWith("Download failed\n"), 20000);
        assertEquals(app.getString(R.string.lesson_download_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineDownloadAllFailsEveryLessonAtOnceAndRequestsNothing() throws Exception {
        MainActivity activity = startApp();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the app see no connection, so download-all must mark
        // both rows failed at once and show the no-internet toast.
        shadowOf(network).setActiveNetworkInfo(null);
        RecyclerView rows = openDownloadManager(activity);

        activity.findViewById(R.id.btn_download_all).performClick();
        AppHost.idleUntil(() -> row(rows, 0).endsWith("Download failed\n") && row(rows, 1).endsWith("Download failed\n"), 5000);
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // The hidden counter and the missing HeyK_2 folder show that nothing was queued or
        // fetched.
        assertFalse(activity.findViewById(R.id.tv_cout_down).isShown());
        assertFalse(new File(app.getFilesDir(), "HeyK_2").exists());

        // Nothing is downloading, so back leaves without asking.
        activity.findViewById(R.id.line_back).performClick();
        // Navigation runs on the main looper, so it is idled before the current destination is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertNotEquals(R.id.download_lesson_fragment, navController.getCurrentDestination().getId());
    }

    @Test
    public void aLessonAnswerThatArrivesAfterLeavingTheScreenIsDropped() throws Exception {
        MainActivity activity = startApp();
        RecyclerView rows = openDownloadManager(activity);
        // A separate thread holds the blocking accept so the test thread can keep clicking while
        // the app connects.
        ExecutorService listener = Executors.newSingleThreadExecutor();
        // The lesson request goes to a socket that answers only once the user has left.
        try (ServerSocket later = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free port with a backlog of one on loopback; the heykorea.server
            // property points the app's next lesson request at this socket.
            System.setProperty("heykorea.server", "http://127.0.0.1:" + later.getLocalPort());
            Future<Socket> accepted = listener.submit(later::accept);
            rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download).performClick();
            // Waits up to 10 seconds for the app's connection, then points the property back at
            // the stub server so later requests go there.
            try (Socket request = accepted.get(10, TimeUnit.SECONDS)) {
                System.setProperty("heykorea.server", server.url());
                activity.findViewById(R.id.line_back).performClick();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                assertNotEquals(R.id.download_lesson_fragment, navController.getCurrentDestination().getId());

                // The 500 answer is sent only after leaving; the loop drains the socket until the
                // app closes its side, so the whole answer has been read.
                request.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                InputStream sent = request.getInputStream();
                while (sent.read() != -1) {
                    // the app reads the answer, then closes the connection
                }
            }
        } finally {
            // shutdownNow interrupts the accept task if the app never connected.
            listener.shutdownNow();
        }
        // The wait condition is only elapsed time: the looper keeps running for 500 ms so any late
        // handling of the answer runs before checking that no HeyK_2 folder appeared.
        long end = System.currentTimeMillis() + 500;
        AppHost.idleUntil(() -> System.currentTimeMillis() > end, 5000);
        assertFalse(new File(app.getFilesDir(), "HeyK_2").exists());
    }

    @Test
    public void aFailedDownloadIsShownAndStoppingAsksFirst() throws Exception {
        MainActivity activity = startApp();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the test can go back online after the offline part.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline and with no server, the tap must fail on the network check with the no-internet
        // toast.
        server.stop();
        RecyclerView rows = openDownloadManager(activity);

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download).performClick();
        AppHost.idleUntil(() -> row(rows, 0).endsWith("Download failed\n"), 20000);
        // After a failure the row's button label changes to Retry.
        assertEquals("Greetings\nRetry\nDownload failed\n", row(rows, 0));
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        // Restores the network and starts a new server so the retry can be queued.
        shadowOf(network).setActiveNetworkInfo(online);
        server = AppHost.startServer();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_download).performClick();
        // The retried row shows Waiting… at once, so a download is queued when back is pressed.
        assertEquals("Greetings\nWaiting…\n", row(rows, 0));
        activity.findViewById(R.id.line_back).performClick();
        // With a download queued, back shows a dialog whose message is the download_process
        // string, and the screen stays until it is confirmed.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.download_process),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.download_lesson_fragment, navController.getCurrentDestination().getId());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(R.id.download_lesson_fragment, navController.getCurrentDestination().getId());
    }
}
