/*
 * Robolectric tests for buying coupons, listing the user's coupons and managing collected goods
 * and news, run against the test server. Each test drives the screens by clicks and then checks
 * the balance, the stock and the rows in the server's store. couponCheckout is shared by both
 * purchase tests and walks from the coupon list to the payment screen.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.MyCollectActivity;
import him.hbqianze.school.ui.MyYHQActivity;
import him.hbqianze.school.ui.ProductInfoActivity;
import him.hbqianze.school.ui.SubmitYHQActivity;
import him.hbqianze.school.ui.YouHuiQuanInfoActivity;
import him.hbqianze.school.ui.YouHuiQuanListActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Buying a coupon, my coupons, my collections. */
public class ShopCouponTest extends ShopBaseTest {

    /**
     * Opens the first of the two listed coupons and waits for its name, which shows that the
     * detail reply has arrived. It then returns the payment screen that buy started.
     */
    private SubmitYHQActivity couponCheckout() {
        YouHuiQuanListActivity coupons = start(YouHuiQuanListActivity.class);
        AbsListView list = listOf(coupons, R.id.pull_refresh_list);
        waitFor(() -> rows(list) == 2);
        row(list, 0).performClick();
        YouHuiQuanInfoActivity info = follow(coupons, YouHuiQuanInfoActivity.class);
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.name).equals("奶茶店满20减5券"));
        click(info, R.id.submit);
        return follow(info, SubmitYHQActivity.class);
    }

    @Test
    public void buyACouponWithTheBalance() {
        SubmitYHQActivity pay = couponCheckout();
        // Choosing the balance prices the coupon at 1.6. The balance must then go from 200.00 to
        // 198.40, and the stock count from 50 to 49.
        click(pay, R.id.payY);
        assertEquals("支付1.6元", text(pay.getWindow().getDecorView(), R.id.submit));
        click(pay, R.id.submit);
        waitFor(pay::isFinishing);

        // The new usercoupons row is id 4. It must be marked paid, and its code must appear in the
        // success hint.
        assertEquals("198.40", user("40").getString("user_money"));
        assertEquals(49, row("coupons", "cat_id", "1").getIntValue("yucount"));
        JSONObject mine = row("usercoupons", "id", "4");
        assertEquals("1", mine.getString("paid"));
        assertEquals("购买成功，券码" + mine.getString("code"), hint());
    }

    @Test
    public void viewMyCoupons() {
        MyYHQActivity mine = start(MyYHQActivity.class);
        AbsListView list = listOf(mine, R.id.pull_refresh_list);
        // The three coupons come in this order: expired, used, unused.
        waitFor(() -> rows(list) == 3);
        assertEquals("已过期", text(row(list, 0), R.id.status));
        assertEquals("已使用", text(row(list, 1), R.id.status));
        assertEquals("未使用", text(row(list, 2), R.id.status));
        assertEquals("YHQ0000000401", text(row(list, 2), R.id.numcode));
    }

    @Test
    public void manageMyCollectionsOfGoodsAndNews() {
        MyCollectActivity collect = start(MyCollectActivity.class);
        AbsListView list = listOf(collect, R.id.pull_refresh_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("无线蓝牙耳机", text(row(list, 0), R.id.title));
        row(list, 0).performClick();
        follow(collect, ProductInfoActivity.class);

        // The screen's del is pressed before the row's del.
        click(collect, R.id.del);
        click(row(list, 0), R.id.del);
        waitFor(() -> rows(list) == 0);
        assertTrue(server.store().where("goodscollect", "user_id", "40").isEmpty());

        // diushi switches the list to collected news, and the hint reports how many news items are
        // collected.
        click(collect, R.id.diushi);
        waitForHint("共收藏1条新闻");
        waitFor(() -> rows(list) == 1);
        assertEquals("图书馆延长开放时间", text(row(list, 0), R.id.title));
        click(row(list, 0), R.id.del);
        waitForHint("共收藏0条新闻");
        assertNull(row("newscollect", "id", "801"));
    }

    @Test
    public void aCouponPaidOnlineStaysUnpaidAndIsNotListed() {
        SubmitYHQActivity pay = couponCheckout();
        // Online payment creates the coupon row unpaid, and leaves the stock at 50 and the balance
        // at 200.00.
        click(pay, R.id.payW);
        click(pay, R.id.submit);
        waitForHint("订单已生成，请完成支付");
        List<JSONObject> bought = server.store().where("usercoupons", "cat_id", "1");
        assertEquals("0", bought.get(bought.size() - 1).getString("paid"));
        assertEquals(50, row("coupons", "cat_id", "1").getIntValue("yucount"));
        assertEquals("200.00", user("40").getString("user_money"));

        MyYHQActivity mine = start(MyYHQActivity.class);
        AbsListView list = listOf(mine, R.id.pull_refresh_list);
        // The unpaid coupon must not be listed, so the count stays at the earlier three.
        waitFor(() -> rows(list) == 3);
    }

    @Test
    public void collectionsComeBackOnTheGoodsTab() {
        // The list is switched to news, and the pause and resume afterwards must bring back the
        // goods tab.
        ActivityController<MyCollectActivity> screen = Robolectric.buildActivity(MyCollectActivity.class).setup();
        AbsListView list = listOf(screen.get(), R.id.pull_refresh_list);
        waitFor(() -> rows(list) == 1);
        click(screen.get(), R.id.diushi);
        waitFor(() -> text(row(list, 0), R.id.title).equals("图书馆延长开放时间"));
        screen.pause().resume();
        waitFor(() -> text(row(list, 0), R.id.title).equals("无线蓝牙耳机"));
        ListAdapter shown = list.getAdapter();
        // A pull-down must replace the adapter and still list goods, not news.
        screen.get().onPullDownToRefresh(null);
        waitFor(() -> list.getAdapter() != shown);
        assertEquals("the goods tab refreshes its goods", "无线蓝牙耳机", text(row(list, 0), R.id.title));
    }
}
