package him.hbqianze.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import him.hbqianze.school.server.CampusServer;
import him.hbqianze.school.ui.utils.CityDBManager;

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

/**
 * The app's start: runs the backend replacement in-process (port -Dserver.port, default a free one),
 * points the app at it through the proxy settings, launches the manifest's application and launcher
 * activity in Robolectric and follows the screens the app opens by itself, printing each one's class
 * and visible texts. A guide is paged through and its button tapped, as a user would; the run ends
 * at the first screen that waits for input. Run: mvn -B test -Dtest=StartApp
 * -Dsurefire.failIfNoSpecifiedTests=false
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
        try {
            Activity app = null;
            String name = RuntimeEnvironment.getApplication().getPackageName();
            Intent next = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(name);
            System.out.println("== " + RuntimeEnvironment.getApplication().getClass().getName()
                    + " started; backend on port " + server.port());
            for (int step = 0; step < 8 && next != null; step++) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                app = Robolectric.buildActivity(screen, next).setup().get();
                next = follow(app);
            }
            System.out.println("== " + (app == null ? "no screen" : app.getClass().getSimpleName()) + " waits for the user");
        } finally {
            server.stop();
        }
    }

    /** Prints the screen, waits for the screen it opens; pages through a guide and taps its button. */
    private static Intent follow(Activity activity) throws InterruptedException {
        print(activity, "");
        Intent next = waitForNext(activity);
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        if (next == null && pager != null && pager.getAdapter() != null) {
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                pager.setCurrentItem(page);
                print(activity, " page " + (page + 1) + "/" + pager.getAdapter().getCount());
            }
            Button button = find(activity.getWindow().getDecorView(), Button.class);
            if (button != null) {
                System.out.println("   tap \"" + button.getText() + "\"");
                button.performClick();
                next = waitForNext(activity);
            }
        }
        return next;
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
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("-- " + activity.getClass().getSimpleName() + part + ": "
                + (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
