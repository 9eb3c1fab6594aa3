/*
 * Covers the tissue-pack flow in Robolectric: the daily sign-in on the home screen, scanning a
 * machine's QR code, the claim on the Me tab, and paying on SubmitPaperActivity. A scan is
 * simulated by taking the for-result intent through scanner() and answering it with MACHINE_QR in
 * codedContent. Results are read from the server store: the signs and paperlog tables, and the
 * user's isreceivepaper, balance and points. Camera permission is granted before each test, and
 * settle() lets a reply arrive when the expected outcome is that nothing changes.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yzq.zxinglibrary.android.CaptureActivity;

import him.hbqianze.school.ui.MainIndexActivity;
import him.hbqianze.school.ui.MainMeActivity;
import him.hbqianze.school.ui.SubmitPaperActivity;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomePaperTest extends AppTestBase {

    /**
     * Its id 11 appears as the paperlog's jiziid and as the JID extra of the pay screen.
     */
    private static final String MACHINE_QR = "http://www.campus-app.example/paper?id=11";

    @Before
    public void grantCamera() {
        // Granted before every test, since each flow here may launch the camera scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The day's first sign-in grants a free pack; 立即领取 opens the scanner; the scan dispenses it. */
    @Test
    public void signInGrantsTheDaysFreePackThatAScanDispenses() {
        signIn("3");
        MainIndexActivity home = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
        // The day's first sign-in adds one signs row and leaves isreceivepaper at 0, so the free
        // pack is still owed; a 签到成功 popup reports it.
        click(home.findViewById(R.id.singn));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals(1, server.store().where("signs", "user_id", "3").size());
        assertEquals("0", server.store().user("3").getString("isreceivepaper"));
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("签到成功", ((TextView) tip.getContentView().findViewById(R.id.title)).getText().toString());

        // The popup's ok starts the scanner for a result, and that result drives the claim.
        tip.getContentView().findViewById(R.id.ok).performClick();
        Intent scan = scanner(home);
        // The scan of machine 11 logs a free pack and sets isreceivepaper to 1, and then a 领取成功
        // hint appears.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", MACHINE_QR));
        waitFor(() -> server.store().table("paperlog").size() == 1);
        JSONObject log = server.store().table("paperlog").getJSONObject(0);
        assertEquals("11", log.getString("jiziid"));
        assertEquals("free", log.getString("kind"));
        assertEquals("1", server.store().user("3").getString("isreceivepaper"));
        waitFor(() -> String.valueOf(hint()).startsWith("领取成功"));
    }

    /** A paid pack from the balance costs 0.5 yuan and closes the pay screen. */
    @Test
    public void extraTissuePaidFromTheBalance() {
        signIn("3");
        SubmitPaperActivity pay = Robolectric.buildActivity(SubmitPaperActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubmitPaperActivity.class).putExtra("JID", "11")).setup().get();
        assertEquals("支付0.5元", ((TextView) pay.findViewById(R.id.submit)).getText().toString());
        // payY chooses payment from the balance, which falls from 100 to 99.5 for the 0.5 price.
        // The log is marked paid with paystate 1.
        click(pay.findViewById(R.id.payY));
        click(pay.findViewById(R.id.submit));
        waitFor(pay::isFinishing);
        assertEquals(99.5, server.store().balance(server.store().user("3")), 0.001);
        JSONObject log = server.store().table("paperlog").getJSONObject(0);
        assertEquals("paid", log.getString("kind"));
        assertEquals("1", log.getString("paystate"));
    }

    /** A second sign-in on one day goes straight to the scanner; once the free pack is used a scan must be paid. */
    @Test
    public void secondSignInOfTheDayAndAUsedFreePack() {
        signIn("3");
        MainIndexActivity home = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
        click(home.findViewById(R.id.singn));
        waitFor(() -> !server.store().where("signs", "user_id", "3").isEmpty());
        // A second sign-in on the same day adds no signs row and opens the scanner directly.
        click(home.findViewById(R.id.singn));
        Intent scan = scanner(home);
        assertEquals(1, server.store().where("signs", "user_id", "3").size());
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", MACHINE_QR));
        waitFor(() -> server.store().table("paperlog").size() == 1);

        // Once the free pack is used, a scan is refused with a hint and the pay screen is started
        // for machine 11 instead, so paperlog keeps its single entry.
        click(home.findViewById(R.id.singn));
        shadowOf(home).receiveResult(scanner(home), Activity.RESULT_OK, new Intent().putExtra("codedContent", MACHINE_QR));
        // the scanner launches stay in the started list: wait for the reply's hint, shown as the pay screen starts
        waitFor(() -> String.valueOf(hint()).startsWith("今天已经领取过纸巾"));
        Intent paid = shadowOf(home).getNextStartedActivity();
        assertEquals(SubmitPaperActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals("11", paid.getStringExtra("JID"));
        assertEquals("今天已经领取过纸巾,本次需要付费领取", hint());
        assertEquals(1, server.store().table("paperlog").size());
    }

    /** The Me tab's claim asks isreceivepaper first: refused before the day's sign-in, dispensed after it. */
    @Test
    public void meTabClaimNeedsTheDaysSignIn() {
        signIn("1");
        MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
        // User 1 has not signed in today, so the claim from the Me tab is refused after the scan
        // and nothing is logged.
        click(me.findViewById(R.id.lqzj));
        shadowOf(me).receiveResult(scanner(me), Activity.RESULT_OK, new Intent().putExtra("codedContent", MACHINE_QR));
        waitFor(() -> String.valueOf(hint()).startsWith("今天还没有签到"));
        assertTrue(server.store().table("paperlog").isEmpty());

        // Signing in through a home screen is what allows the same Me screen's next claim to be
        // dispensed.
        MainIndexActivity home = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
        click(home.findViewById(R.id.singn));
        waitFor(() -> !server.store().where("signs", "user_id", "1").isEmpty());
        click(me.findViewById(R.id.lqzj));
        shadowOf(me).receiveResult(scanner(me), Activity.RESULT_OK, new Intent().putExtra("codedContent", MACHINE_QR));
        waitForHint("指令发送成功，请等待领取纸巾");
        assertEquals("free", server.store().table("paperlog").getJSONObject(0).getString("kind"));
        // the app's receivepaper that follows marks the pack taken
        waitFor(() -> "1".equals(server.store().user("1").getString("isreceivepaper")));
    }

    /** Paid packs: a balance short or no way chosen is refused and the screen stays; WeChat stays unpaid. */
    @Test
    public void paidPackRefusedWhenShortAndUnpaidThroughWeChat() {
        // User 1's balance is 0, so paying from the balance is refused: the screen stays open and
        // the balance is unchanged.
        signIn("1");
        SubmitPaperActivity pay = payScreen();
        click(pay.findViewById(R.id.payY));
        click(pay.findViewById(R.id.submit));
        settle();
        assertFalse(pay.isFinishing());
        assertEquals(0, server.store().balance(server.store().user("1")), 0.001);

        signIn("7");
        pay = payScreen();
        // no row chosen: nothing is sent
        click(pay.findViewById(R.id.submit));
        settle();
        assertEquals("请选择支付方式", hint());
        assertFalse(pay.isFinishing());
        assertTrue(server.store().table("paperlog").isEmpty());

        // Choosing WeChat logs the pack with paystate 0, stores a payCode preference of -1, leaves
        // the screen open and grants no points.
        click(pay.findViewById(R.id.payW));
        click(pay.findViewById(R.id.submit));
        waitFor(() -> server.store().table("paperlog").size() == 1);
        settle();
        assertEquals("0", server.store().table("paperlog").getJSONObject(0).getString("paystate"));
        assertEquals(-1, (int) SharedPreferencesUtils.getParam(pay, "payCode", 0));
        assertFalse(pay.isFinishing());
        assertEquals(0, server.store().points(server.store().user("7")));
    }

    /**
     * Builds the pay screen for machine 11, the same way as in extraTissuePaidFromTheBalance.
     */
    private SubmitPaperActivity payScreen() {
        return Robolectric.buildActivity(SubmitPaperActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubmitPaperActivity.class).putExtra("JID", "11")).setup().get();
    }

    /**
     * Waits until the screen has queued a start for a result, takes it off the queue, checks that
     * it targets CaptureActivity, and returns the intent so the caller can answer it with
     * receiveResult.
     */
    private static Intent scanner(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        return scan;
    }

    /** Lets a reply that changes nothing visible arrive. */
    private static void settle() {
        // Runs for about 1.5 seconds, idling 20 ms and then sleeping 20 ms real time, so replies
        // from other threads can post and be handled. This suits checks that expect no change,
        // where waitFor would have nothing to wait on.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            idleFor(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of cutting the wait short without notice.
                throw new AssertionError(e);
            }
        }
    }
}
