/*
 * Drives the app's start and login screens in Robolectric against the backend the tests reach as
 * server, checking which screen each path opens next and what ends up in the shared preferences.
 * Most tests build WelcomeActivity and call nextScreen, which runs app time past the splash timer
 * and then polls until an activity has been started, so each test reads the route that was chosen.
 * Preferences written before the splash is built decide that route: setShown skips the guide, and
 * signIn picks the cached user. The login tests fill both fields through login() and then wait for
 * a hint or a started screen.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.server.Handler;
import him.hbqianze.school.server.Store;
import him.hbqianze.school.ui.LoginActivity;
import him.hbqianze.school.ui.MainActivity;
import him.hbqianze.school.ui.ViewPageActivity;
import him.hbqianze.school.ui.WelcomeActivity;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Every test in the class runs with ShadowRealTabActivity registered as a shadow.
 */
@Config(shadows = ShadowRealTabActivity.class)
public class StartAndLoginTest extends AppTestBase {

    /**
     * An absent key comes back as the default "", so the tests compare with "" to mean "never
     * written".
     */
    private static Object pref(String key) {
        return SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), key, "");
    }

    /**
     * With isshow set the splash does not open the guide;
     * firstRunLoadsTheConfigShowsTheGuideThenTheLogin leaves it unset and expects
     * ViewPageActivity.
     */
    private static void setShown() {
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "isshow", true);
    }

    /** Lets the splash timer run and waits for the screen the app starts next. */
    private static Intent nextScreen(Activity activity) {
        // A one-element array lets the lambda below store the intent, because locals captured by a
        // lambda must be effectively final.
        Intent[] next = new Intent[1];
        // Advances app time by 2000 ms so the splash's delayed start can fire; waitFor then
        // repeats the check until a started intent shows up.
        idleFor(2000);
        // getNextStartedActivity removes the intent from Robolectric's queue, so it is saved
        // inside the condition rather than read a second time.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstRunLoadsTheConfigShowsTheGuideThenTheLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The config arrives asynchronously, so ShareUtils.contact is compared with the store only
        // after the "config" preference is no longer "".
        waitFor(() -> !"".equals(pref("config")));
        assertEquals(server.store().object("config").getString("contact"), ShareUtils.contact);

        Intent guide = nextScreen(welcome);
        assertEquals(ViewPageActivity.class.getName(), guide.getComponent().getClassName());
        // On the first-run path the splash itself writes isshow as true before it opens the guide.
        assertEquals(Boolean.TRUE, SharedPreferencesUtils.getParam(welcome, "isshow", false));

        ViewPageActivity pages = Robolectric.buildActivity(ViewPageActivity.class, guide).setup().get();
        ViewPager pager = pages.findViewById(R.id.page);
        View comeIn = pages.findViewById(R.id.come_in);
        // The guide has three pages, and come_in stays hidden until the last one, index 2, is
        // current.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, comeIn.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, comeIn.getVisibility());
        comeIn.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownCachedUserGoesToTheFiveTabs() {
        setShown();
        // User 3 is accepted by the server, so the splash opens MainActivity;
        // aBannedCachedUserIsToldAndSentToTheLogin uses user 6 for the refused case.
        signIn("3");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent main = nextScreen(welcome);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("3", JSONObject.parseObject((String) pref("userinfo")).getString("user_id"));

        // currentTag is static and keeps its value between tests in the same JVM; resetting it
        // makes the tab host open on "index", which the later assertion checks.
        MainActivity.currentTag = "index"; // as in a new process
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowTabHost host = shadowOf(tabs.getTabHost());
        // Each pair is a tab tag and the simple name of its activity class; the loop adds the ui
        // package prefix before comparing.
        String[][] tabList = {{"index", "MainIndexActivity"}, {"second", "MainRenwuActivity"},
                {"three", "MainActivityActivity"}, {"found", "MainShopActivity"}, {"me", "MainMeActivity"}};
        for (String[] tab : tabList) {
            // The shadow of each tab spec keeps the intent the spec was given, which is the only
            // thing compared here.
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tab[0]));
            assertEquals("him.hbqianze.school.ui." + tab[1], spec.getContentAsIntent().getComponent().getClassName());
        }
        assertEquals("index", tabs.getTabHost().getCurrentTabTag());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.index_icon).getVisibility());
        // the back key asks before quitting, and only asks
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Down and up together make one back press; it must only show the quit question and must
        // leave the activity running.
        tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("确定要退出吗？", hint());
        assertFalse(tabs.isFinishing());
    }

    @Test
    public void aBannedCachedUserIsToldAndSentToTheLogin() {
        setShown();
        signIn("6");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = nextScreen(welcome);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The server's ban message is shown as a toast, and the splash finishes so that back does
        // not return to it.
        assertEquals("您已被禁止登录,如有问题,请与管客服联系", ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
    }

    /**
     * Builds a new LoginActivity on each call and returns right after the click, so each caller
     * decides what to wait for.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.pwd)).setText(password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void loginWithPhoneAndPasswordCachesTheUserAndOpensTheMainScreen() {
        setShown();
        // The phone number is read from the store, so the test follows the seeded data instead of
        // hard-coding it.
        String phone = server.store().user("3").getString("mobile_phone");
        LoginActivity login = login(phone, "123456");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        JSONObject cached = JSONObject.parseObject((String) pref("userinfo"));
        assertEquals("3", cached.getString("user_id"));
        assertEquals(server.store().user("3").getString("nickname"), cached.getString("nickname"));
        assertEquals(phone, cached.getString("sphone"));
        // The password is stored neither inside the cached userinfo nor under its own "spwd" key;
        // only user_id, nickname and sphone are expected.
        assertNull(cached.get("spwd"));
        assertEquals("", pref("spwd"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordOrABanShowsTheServersMessageAndEmptyFieldsTheCodesHints() {
        // A wrong password shows the server's message, starts no screen and leaves userinfo
        // unwritten.
        LoginActivity login = login(server.store().user("3").getString("mobile_phone"), "654321");
        waitFor(() -> hint() != null);
        assertEquals("密码错误", hint());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref("userinfo"));

        login(server.store().user("6").getString("mobile_phone"), "123456");
        // hint() keeps returning the previous message until the ban reply arrives, so the wait is
        // for the text to change.
        waitFor(() -> !"密码错误".equals(hint()));
        assertEquals("您已被禁止登录,如有问题,请与管客服联系", hint());

        // These hints are asserted with no wait, so empty fields are rejected on the screen itself
        // before any reply.
        login("", "123456");
        assertEquals("请输入手机号！", hint());
        login("13800000003", "");
        assertEquals("请输入密码！", hint());
        // Only the first LoginActivity is checked, and none of the failed attempts finished it.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSessionTheServerRefusesGoesToTheLogin() {
        setShown();
        signIn("3");
        // routes is a private map reached by reflection; replacing the userinfo handler makes the
        // session check fail while the other routes stay as they are.
        Map<String, Handler> routes = ReflectionHelpers.getField(server, "routes");
        routes.put("user.php?userinfo", req -> Store.fail("登录已失效"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // A refused session leads to LoginActivity even though user 3 is cached and the guide has
        // been marked as shown.
        assertEquals(LoginActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void aSplashLeftEarlyStartsNothing() {
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The splash is destroyed before its 2000 ms timer runs, so idling past that time must
        // start no screen.
        left.pause().stop().destroy();
        idleFor(2000);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void withoutANetworkTheSplashGoesOnOnceBackFromItsSettings() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored; setting null means there is no
        // active network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With no network, the splash opens the system Wi-Fi settings in place of a screen of the
        // app.
        Intent settings = nextScreen(welcome);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored first; even with RESULT_CANCELED, coming back from settings lets
        // the splash go on, here to the guide because isshow is unset.
        shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(ViewPageActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
