/*
 * Runs the whole app once under Robolectric with native graphics, as a launch rather than an
 * assertion. It starts the backend stub, builds MainActivity and waits for the start-up sync. It
 * then steps the splash until navigation leaves it, and finally prints the visible text and saves
 * a PNG of the window. The finally block stops the server and releases the database singletons, so
 * even a timed-out wait leaves nothing running for the next run.
 */
package com.belmevex.heykorea;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.belmevex.heykorea.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.BackendServer;

/**
 * The app's start here (mvn -Pstart test): the backend stub, then MainActivity under Robolectric.
 * It lets the start-up settle (the splash syncs, then opens the next screen), prints the screen's
 * visible text and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackendServer server = AppHost.startServer();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            File icons = new File(activity.getFilesDir(), "icon");
            // The sync counts as done once the icon folder exists and the update view is no longer
            // shown. The wait is measured on the wall clock and fails after 30 seconds.
            AppHost.idleUntil(() -> icons.exists() && !activity.findViewById(R.id.view_update).isShown(), 30000);
            // The splash plays its animation to the end (70 ms a frame), then opens the next screen.
            NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
            // At most 100 steps of 70 ms, about 7 seconds of looper time, are run. The loop stops
            // early as soon as the current destination is no longer the splash.
            for (int i = 0; i < 100 && nav.getCurrentDestination().getId() == R.id.splash_fragment; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(70));
            }
            // An extra half second of looper time lets the new screen finish its first layout
            // before it is read and drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            View screen = activity.getWindow().getDecorView();
            System.out.println("=== Screen text ===");
            System.out.print(AppHost.visibleText(screen));
            // createBitmap rejects a zero width or height, so this depends on the window having
            // been laid out by the idling above.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== Screenshot: " + png.getAbsolutePath() + " ===");
        } finally {
            server.stop();
            AppHost.closeDatabases();
        }
    }
}
