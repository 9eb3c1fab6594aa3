package him.hbqianze.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import him.hbqianze.school.server.AccountApi;
import him.hbqianze.school.server.CampusServer;
import him.hbqianze.school.ui.utils.CityDBManager;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The app's start (README "Start"): the backend replacement in-process (port -Dserver.port, else a
 * free one), the manifest's application and launcher activity in Robolectric, then each screen the
 * app opens by itself, printed with its visible texts. A guide is paged through and its button tapped;
 * the run ends at a screen that waits for input. -Dstart.user=3: that seeded user signed in before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealTabActivity.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        new File(CityDBManager.DB_PATH).mkdirs();
        CampusServer server = CampusServer.start(Integer.getInteger("server.port", 0));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Context context = RuntimeEnvironment.getApplication();
        try {
            String user = System.getProperty("start.user");
            if (user != null && server.store().user(user) != null) {
                SharedPreferencesUtils.setParam(context, "isshow", true);
                SharedPreferencesUtils.setParam(context, "userinfo",
                        new AccountApi(server.store()).userInfoOf(server.store().user(user)).toJSONString());
            }
            Activity app = null;
            Intent next = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            System.out.println("== " + context.getClass().getName() + " started; backend on port " + server.port());
            for (int step = 0; step < 8 && next != null; step++) {
                app = Robolectric.buildActivity(screen(next), next).setup().get();
                next = follow(app);
            }
            System.out.println("== " + (app == null ? "no screen" : app.getClass().getSimpleName()) + " waits for the user");
        } finally {
            server.stop();
        }
    }

    /** Prints the screen, waits for the screen it opens; pages through a guide and taps its button. */
    private static Intent follow(Activity activity) throws Exception {
        print(activity, "");
        if (activity instanceof TabActivity) {
            // the TabHost shows its current tab's activity; Robolectric's TabHost only keeps the intents
            TabHost tabs = ((TabActivity) activity).getTabHost();
            ShadowTabHost.ShadowTabSpec tab = Shadow.extract(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag()));
            Activity shown = Robolectric.buildActivity(screen(tab.getContentAsIntent()), tab.getContentAsIntent()).setup().get();
            waitForNext(shown);
            print(shown, " (tab \"" + tabs.getCurrentTabTag() + "\")");
        }
        Intent next = waitForNext(activity);
        ViewPager pager = find(activity, ViewPager.class);
        if (next == null && pager != null && pager.getAdapter() != null) {
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                print(activity, " page " + (page + 1) + "/" + pager.getAdapter().getCount());
            }
            Button button = find(activity, Button.class);
            if (button != null) {
                System.out.println("   tap \"" + button.getText() + "\"");
                button.performClick();
                next = waitForNext(activity);
            }
        }
        return next;
    }

    private static Class<? extends Activity> screen(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Runs the main looper (timers included) for up to 5 s of app time while replies arrive. */
    private static Intent waitForNext(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next.getComponent() == null ? null : next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void print(Activity activity, String part) {
        List<String> texts = new ArrayList<String>();
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString().replace('\n', ' '));
            }
        }
        System.out.println("-- " + activity.getClass().getSimpleName() + part + ": "
                + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
    }

    /** The views of a screen that are shown, in layout order. */
    private static List<View> shown(View view, List<View> views) {
        if (view.isShown()) {
            views.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), views);
            }
        }
        return views;
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }
}
