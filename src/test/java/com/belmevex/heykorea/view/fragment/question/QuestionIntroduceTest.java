/*
 * Opens the first lesson's introduction from its unit list under Robolectric with a stub backend
 * and checks its paging. A swipe turns the page, the page beside the shown one is shrunk and
 * shifted, the dot indicator marks the page, and the back button returns to the unit list.
 * swipeLeft feeds a synthetic drag to the ScaleViewPager and then draws frames so its scroll and
 * page transforms apply, and dots collects the indicator's image views in order so their widths
 * can be compared.
 */
package com.belmevex.heykorea.view.fragment.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.qualetix.view.scaleviewpager.ScaleViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionIntroduceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    /** Drags the pager a third of its width to the left, as a finger turning to the next page. */
    private static void swipeLeft(ScaleViewPager pager) {
        // Worked: for a 1000-pixel pager the finger goes down at 800, moves in five steps of about
        // 66.7 and lifts at about 466.7, a third of the width to the left.
        float x = pager.getWidth() * 0.8f;
        float y = pager.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves, 10 ms apart, all sharing the same down time so they form one gesture.
        for (int step = 1; step <= 5; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x - pager.getWidth() / 3f * step / 5, y, 0));
        }
        // Lifting 60 ms after the down, past the last move, ends the drag.
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP,
                x - pager.getWidth() / 3f, y, 0));
        // The pager settles on the page as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.getRootView().draw(canvas);
        }
    }

    private static List<View> dots(View view) {
        // Depth-first in child order, so the dots come out in page order; views that are neither
        // ImageView nor ViewGroup add nothing.
        List<View> dots = new ArrayList<>();
        if (view instanceof ImageView) dots.add(view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dots.addAll(dots(((ViewGroup) view).getChildAt(i)));
        }
        return dots;
    }

    @Test
    public void theAlphabetLessonOpensAnIntroductionWhosePagesSwipe() throws Exception {
        server = AppHost.startServer();
        // Skips onboarding so the activity goes toward home.
        new PreferenceHelper(app, null).getPreferences().edit().putBoolean("show_on_boarding", false).apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.openLesson(activity, "1");
        // Waits up to 20 seconds for at least one unit row.
        AppHost.idleUntil(() -> {
            RecyclerView units = activity.findViewById(R.id.rv_unit);
            return units != null && units.isShown() && units.getChildCount() > 0;
        }, 20000);
        RecyclerView units = activity.findViewById(R.id.rv_unit);
        // visibleText ends every text with a newline, hence the trailing one.
        assertEquals("Introduction\n", AppHost.visibleText(units.getChildAt(0)));
        units.getChildAt(0).findViewById(R.id.view_unit).performClick();
        // 100 ms of looper time lets the navigation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        NavController nav = Navigation.findNavController(activity, R.id.nav_host_fragment);
        assertEquals(R.id.question_introduce_fragment, nav.getCurrentDestination().getId());

        ScaleViewPager pager = activity.findViewById(R.id.pager);
        // Four pages, the first of which starts with the Hangeul title.
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(AppHost.visibleText(pager).startsWith("Hangeul\n"));
        swipeLeft(pager);
        // A third of the width is enough for the pager to move on to page 1.
        assertEquals(1, pager.getCurrentItem());
        // The page shown is at full size, the one beside it smaller and slid under it; the wide dot
        // marks the page.
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        Fragment before = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        assertEquals(1f, shown.getView().getScaleX(), 0.001f);
        assertEquals(0.9f, before.getView().getScaleX(), 0.001f);
        assertTrue(before.getView().getTranslationX() > 0);
        List<View> dots = dots(activity.findViewById(R.id.dots_indicator));
        assertEquals(4, dots.size());
        // Dots are in page order, so index 1 is the current page's dot and is the wide one.
        assertTrue(dots.get(1).getLayoutParams().width > dots.get(0).getLayoutParams().width);
        swipeLeft(pager);
        // A second swipe moves on from page 1 to page 2.
        assertEquals(2, pager.getCurrentItem());

        activity.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The back button leads to the unit list, not to home.
        assertEquals(R.id.unit_fragment, nav.getCurrentDestination().getId());
    }
}
