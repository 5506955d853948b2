/*
 * Runs the account tab of MainActivity under Robolectric, against the BackendServer that setUp
 * starts for each test. The first test stores a week of EXP and an achievement count as preference
 * JSON, opens the tab through AccountTab, and checks the weekly total, the day bars and the list
 * of titles. The second test signs in from the tab through the login screen and waits until
 * navigation returns home and the tab shows the signed-in user. setUp also turns off onboarding
 * before any activity starts. tearDown stops the server and closes the databases, so each test
 * begins alone.
 */
package w4;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.belmevex.heykorea.AppHost;
import com.belmevex.heykorea.R;
import com.belmevex.heykorea.model.user.AchievementJSONObject;
import com.belmevex.heykorea.model.user.ExpObject;
import com.belmevex.heykorea.view.activity.MainActivity;
import com.belmevex.heykorea.view.custom_view.LoginItemView;
import com.belmevex.heykorea.view.custom_view.user.AppellationItemView;
import com.belmevex.heykorea.view.custom_view.user.ProcessWeekItemView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p5.GlobalHelper;
import p5.PreferenceHelper;
import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built in a field initializer, so JUnit makes a new one for each test, before setUp runs.
     */
    private final PreferenceHelper prefs = new PreferenceHelper(app, null);
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Started before MainActivity exists, so any request the app makes from its first screen
        // is answered.
        server = AppHost.startServer();
        // apply() changes the in-memory preferences at once, so the MainActivity started later in
        // the test already reads false.
        prefs.getPreferences().edit().putBoolean("show_on_boarding", false).apply();
    }

    @After
    public void tearDown() {
        server.stop();
        AppHost.closeDatabases();
    }

    @Test
    public void showsThisWeeksExpAndTheTitlesEarnedFromStoredProgress() throws Exception {
        // The week is stamped with today's day index and date from the helpers, so the tab reads
        // it as this week's progress.
        int today = new GlobalHelper().getDayOfWeek(prefs.getCurrentTime());
        // The seven day values sum to 40 + 10 + 0 + 80 + 0 + 0 + 20 = 150, the total asserted
        // below; the best day is the fourth, with 80.
        ExpObject week = new ExpObject(40, 10, 0, 80, 0, 0, 20, today, prefs.getCurrentDate());
        // Every double quote of the JSON is stored as "()", and the achievement JSON below is
        // stored the same way.
        prefs.setProcessWeekJson(new Gson().toJson(week).replace("\"", "()"));
        AchievementJSONObject achievement = new AchievementJSONObject();
        // Twelve units are completed, which is enough for the first two titles and shown as 12/20
        // towards the third.
        achievement.setHocPhan(12);
        prefs.setAchievementJson(new Gson().toJson(achievement).replace("\"", "()"));

        View tab = AccountTab.open(AccountTab.start());

        assertEquals("This week: 150 EXP", ((TextView) tab.findViewById(R.id.tv_week)).getText().toString());
        // Each bar is its day's share of the best day (Thursday, 80).
        LinearLayout bars = tab.findViewById(R.id.layout_week);
        // Worked example: the first day has 40 of the best 80, so 40 * 100 / 80 = 50; the fourth
        // day has 80 of 80, so 100.
        assertEquals(50, ((ProcessWeekItemView) bars.getChildAt(0)).getProgress());
        assertEquals(100, ((ProcessWeekItemView) bars.getChildAt(3)).getProgress());
        // The fourth bar is labelled Thu, so the bars start on Monday.
        assertEquals("Thu", ((ProcessWeekItemView) bars.getChildAt(3)).getText());
        // Twelve units earn the first two titles; the second is the current one, the third shows its goal.
        LinearLayout titles = tab.findViewById(R.id.layout_titles);
        // Only the third title, the next one to earn, is followed by its goal line; the fourth and
        // fifth titles show their names only.
        assertEquals("Puppy\nTeen Pup\nGrown Dog\nFinish 20 units (12/20)\nPack Leader\nVillage Elder\n",
                AppHost.visibleText(titles));
        // ivCurrent marks the current title: it is hidden on the first earned title and shown on
        // the second, the highest one earned.
        assertEquals(View.INVISIBLE, ((AppellationItemView) titles.getChildAt(0)).binding.ivCurrent.getVisibility());
        assertEquals(View.VISIBLE, ((AppellationItemView) titles.getChildAt(1)).binding.ivCurrent.getVisibility());
    }

    @Test
    public void signingInFromTheTabShowsTheUsersNameAndAvatarBackHome() throws Exception {
        // The activity is kept because the login screen's views are looked up on it after leaving
        // the tab.
        MainActivity activity = AccountTab.start();
        View tab = AccountTab.open(activity);
        assertEquals("Guest", ((TextView) tab.findViewById(R.id.tv_name)).getText().toString());
        ImageView avatar = tab.findViewById(R.id.iv_avatar);
        // Width of the drawable shown before sign-in, the app icon, kept so the later wait can
        // tell when another drawable replaces it.
        int appIconWidth = avatar.getDrawable().getIntrinsicWidth();

        // Opens the login screen and idles one second, so its views exist before they are filled.
        AccountTab.tap(tab, R.id.btn_profile);
        ((LoginItemView) activity.findViewById(R.id.item_email_login)).setContent("minh@mail.example");
        ((LoginItemView) activity.findViewById(R.id.item_password_login)).setContent("hangeul123");
        // The two LoginItemViews were filled just before this; the click sends the sign-in that
        // the BackendServer started in setUp answers.
        activity.findViewById(R.id.btn_login).performClick();
        // Idles until navigation reaches home_fragment, with 20000 as the limit passed to
        // idleUntil.
        AppHost.idleUntil(() -> Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId() == R.id.home_fragment, 20000);

        // Home is back with the tab shown anew: the user's name, and the avatar from the server (96 px) for the app icon.
        AppHost.idleUntil(() -> avatar.getDrawable() != null && avatar.getDrawable().getIntrinsicWidth() != appIconWidth, 20000);
        // The same tab view from before sign-in is read again, so home must show this very tab,
        // now with the name the server returned.
        assertEquals("Minh", ((TextView) tab.findViewById(R.id.tv_name)).getText().toString());
        // The profile button now reads Edit profile, since the user is signed in.
        assertEquals("Edit profile", ((TextView) tab.findViewById(R.id.btn_profile)).getText().toString());
    }
}
