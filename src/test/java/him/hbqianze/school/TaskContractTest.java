/*
 * Tests contract tasks: buying out task 104 and paying for it, opening a task from its QR, and
 * joining the team behind contractor claim 205 on task 105. payScreen walks the buy-out flow
 * through the agreement and price popups and then opens MixPayActivity with the very intent the
 * detail started, so the pay tests begin from the extras the app builds. Results are checked in
 * the store's points, balances, payments and receives, and in the "payCode" preference.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.CommonWebviewActivity;
import him.hbqianze.school.ui.MainRenwuActivity;
import him.hbqianze.school.ui.MixPayActivity;
import him.hbqianze.school.ui.PayActivity;
import him.hbqianze.school.ui.RenWuCBActivity;
import him.hbqianze.school.ui.WhishPayActivity;
import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Contract tasks: buying one out and paying, joining the contractor's team by its QR. */
public class TaskContractTest extends TaskTestBase {

    /**
     * Takes a whole intent, so callers can add extras such as sid before the screen opens.
     */
    private RenWuCBActivity detail(Intent intent, String title) {
        RenWuCBActivity detail = open(RenWuCBActivity.class, intent);
        waitFor(() -> title.equals(text(detail, R.id.title)));
        return detail;
    }

    /**
     * Builds the detail intent for a task id; the caller may add more extras to it.
     */
    private static Intent byTask(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), RenWuCBActivity.class).putExtra("id", id);
    }

    /** From the buy-out button to MixPayActivity, as RenWuCBActivity starts it. */
    private MixPayActivity payScreen(String userId) {
        signIn(userId);
        RenWuCBActivity detail = detail(byTask("104"), "社团招新海报");
        waitFor(() -> "买断".equals(text(detail, R.id.gets)));
        click(detail, R.id.gets);
        inPopup(popup(detail, "confirmXieyi"), R.id.ok).performClick();
        PopupWindow price = popup(detail, "confirm");
        // The price popup lists cash of 20, 50 coins and a deposit of 15.0 for the buyout of task
        // 104.
        assertEquals("买断任务需要支付现金：￥20 呗币：50个 押金：￥15.0",
                ((TextView) inPopup(price, R.id.state)).getText().toString());
        inPopup(price, R.id.ok).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(MixPayActivity.class.getName(), started.getComponent().getClassName());
        return open(MixPayActivity.class, started);
    }

    /** Coins and balance together (zftype 0): both are taken and the buyout waits for review. */
    @Test
    public void buyOutAContractTaskAndPay() {
        MixPayActivity pay = payScreen("32");
        // The balance part is the cash plus the deposit: 20 + 15.0 = 35.0, paid next to the 50
        // coins.
        assertEquals("呗币支付50.0呗币 余额支付 ￥35.0", text(pay, R.id.pay));
        click(pay, R.id.pay);

        waitForHint("买断申请已提交，等待审核");
        JSONObject buyer = server.store().user("32");
        // User 32 goes from 300 coins (see buyoutRules) to 250, and the balance ends at 165.0
        // after the 35.0 is charged.
        assertEquals(250, server.store().points(buyer));
        assertEquals(165.0, server.store().balance(buyer), 0.001);
        // The buyout is recorded as a claim with status "1", which a new detail screen shows as
        // being applied for.
        assertEquals("1", receive("104", "32").getString("status"));
        assertTrue(pay.isFinishing());

        RenWuCBActivity again = detail(byTask("104"), "社团招新海报");
        waitFor(() -> "申请中".equals(text(again, R.id.status)));
    }

    /** The scanner's digits open the task by its receive_id; anything else is dropped. */
    @Test
    public void openATaskByScanningItsQr() throws Exception {
        signIn("33");
        MainRenwuActivity hall = open(MainRenwuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainRenwuActivity.class));
        click(hall, R.id.saoyisao);
        Intent scanner = shadowOf(hall).getNextStartedActivity();
        // A made-up link ending in 205 starts no screen; only the text decoded from the store's
        // qrcode/205.png opens the task.
        shadowOf(hall).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", "http://x/205"));
        assertNull(shadowOf(hall).getNextStartedActivity());

        click(hall, R.id.saoyisao);
        scanner = shadowOf(hall).getNextStartedActivity();
        shadowOf(hall).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", qrText(server.store().url("qrcode/205.png"))));
        Intent task = shadowOf(hall).getNextStartedActivity();
        // The scanned claim id is passed as sid, and the detail shows the contractor of claim 205.
        assertEquals("205", task.getStringExtra("sid"));
        RenWuCBActivity detail = detail(task, "校园宣传周");
        assertEquals("阿杰", text(detail, R.id.name));
    }

    /** A member joins the bought-out task through the contractor's claim (confirm_prin). */
    @Test
    public void joinABoughtOutContractTask() {
        signIn("33");
        // With sid 205 the claim joins the contractor's team instead of creating an ordinary
        // claim.
        RenWuCBActivity detail = detail(byTask("105").putExtra("sid", "205"), "校园宣传周");
        waitFor(() -> "领取".equals(text(detail, R.id.gets)));
        click(detail, R.id.gets);
        inPopup(popup(detail, "confirmXieyi"), R.id.ok).performClick();

        waitForHint("领取成功，您已加入承包团队");
        JSONObject member = receive("105", "33");
        assertEquals("member", member.getString("kind"));
        // The new claim has kind "member" and points to claim 205 as its parent.
        assertEquals("205", member.getString("parent_id"));
        waitFor(() -> "进行中".equals(text(detail, R.id.status)));
    }

    /** A team task with a questionnaire (iswen 2): agreeing after joining opens the questionnaire. */
    @Test
    public void joinATeamTaskWithAQuestionnaire() {
        // Changes the stored task row before the screen loads it, so the detail sees iswen "2".
        task("105").put("iswen", "2");
        signIn("33");
        RenWuCBActivity detail = detail(byTask("105").putExtra("sid", "205"), "校园宣传周");
        waitFor(() -> "领取".equals(text(detail, R.id.gets)));
        click(detail, R.id.gets);
        inPopup(popup(detail, "confirmXieyi"), R.id.ok).performClick();
        inPopup(popup(detail, "confirm"), R.id.ok).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommonWebviewActivity.class.getName(), page.getComponent().getClassName());
        // After the agreement and the questionnaire prompt, the web screen's id extra is the
        // wenjuan query for user 33 on task 105.
        assertTrue(page.getStringExtra("id").startsWith("action=wenjuan&user_id=33&id=105"));
    }

    /** The other buyout pay screens: the cash due is shown, a cash row can be picked, and cash is what is sent. */
    @Test
    public void buyoutPayScreensTakeCash() {
        signIn("32");
        // A buyout of 10 in cash with the deposit flag set and no coins; all three screens show
        // ￥10.0 for type 4.
        String due = "{\"task_id\":\"104\",\"task_price\":\"35\",\"task_buyout_money\":10,\"isyajin\":1,\"task_buyout_points\":0}";
        assertEquals("￥10.0", text(open(MixPayActivity.class, new Intent().putExtra("type", 4).putExtra("param", due)), R.id.money));
        assertEquals("￥10.0", text(open(WhishPayActivity.class, new Intent().putExtra("type", 4).putExtra("param", due)), R.id.money));
        PayActivity buyout = open(PayActivity.class, new Intent().putExtra("type", 4).putExtra("param", due));
        assertEquals("￥10.0", text(buyout, R.id.money));
        // Choosing payY switches the pay button to a balance payment of 10.0.
        click(buyout, R.id.payY);
        assertEquals("余额支付10.0元", text(buyout, R.id.pay));

        for (Class<? extends Activity> screen : Arrays.asList(PayActivity.class, WhishPayActivity.class)) {
            // The payments count is saved before each click, so that the row the screen creates is
            // at index sent.
            int sent = server.store().table("payments").size();
            click(open(screen, new Intent().putExtra("type", 3).putExtra("param", due)), R.id.pay);
            // The wait ends when a new payment row exists or when user 32 has a claim on task 104.
            waitFor(() -> server.store().table("payments").size() > sent || receive("104", "32") != null);
            // Both of these screens send zftype "2", while MixPayActivity's coin-and-balance
            // payment uses zftype "0".
            assertEquals("2", server.store().table("payments").getJSONObject(sent).getString("zftype"));
        }
    }

    /** The rules the buyout rests on: coins short, WeChat left unpaid, a task bought out once. */
    @Test
    public void buyoutRules() {
        MixPayActivity poor = payScreen("33");
        click(poor, R.id.pay);
        // User 33 has 10 coins, fewer than the 50 needed, so nothing is taken and no claim is
        // made.
        waitForHint("呗币不足");
        assertEquals(10, server.store().points(server.store().user("33")));
        assertNull(receive("104", "33"));

        MixPayActivity wechat = payScreen("32");
        // Choosing payW creates a payment row that stays "unpaid"; no coins are taken and no claim
        // exists until it is paid.
        click(wechat, R.id.payW);
        click(wechat, R.id.pay);
        waitFor(() -> !server.store().table("payments").isEmpty());
        JSONObject payment = server.store().table("payments").getJSONObject(0);
        assertEquals("unpaid", payment.getString("status"));
        assertEquals(300, server.store().points(server.store().user("32")));
        assertNull(receive("104", "32"));
        // A result of -1, the default, means the "payCode" preference was never written.
        assertEquals(-1, SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "payCode", -1));
    }
}
