/*
 * Robolectric tests that drive the shop's browsing screens against a local test server. They check
 * what the screens show and what the server's store holds afterwards. Each test starts an activity
 * and waits for its list or fields to fill from the server's reply. It then clicks on to the next
 * screen through the intent the click started and asserts on rows, texts, toasts and popups. Some
 * tests build adapters directly to see how a row behaves when its view is reused. The paging test
 * seeds extra rows and runs one shared check on every paged list: a lost load-more must be retried
 * and appended to the list already on screen.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.MainShopActivity;
import him.hbqianze.school.ui.MiaoShaInfoActivity;
import him.hbqianze.school.ui.MyCollectActivity;
import him.hbqianze.school.ui.MyOrderActivity;
import him.hbqianze.school.ui.MyYHQActivity;
import him.hbqianze.school.ui.ProductInfoActivity;
import him.hbqianze.school.ui.ProductInfoActivity2;
import him.hbqianze.school.ui.ProductListActivity;
import him.hbqianze.school.ui.ProductMiaoShaActivity;
import him.hbqianze.school.ui.ProductPraiseListActivity;
import him.hbqianze.school.ui.SearchActivity;
import him.hbqianze.school.ui.SubmitOrderActivity;
import him.hbqianze.school.ui.TeQuanProductActivity;
import him.hbqianze.school.ui.adpter.MiaoShaListAdpter;
import him.hbqianze.school.ui.adpter.MiaoShaProductListAdpter;
import him.hbqianze.school.ui.adpter.Praise2ListAdpter;
import him.hbqianze.school.ui.myview.PopShowShare;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.views.SquareImageView21;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Browsing and searching the shop, a product page, a flash sale. */
public class ShopBrowseTest extends ShopBaseTest {

    @Test
    public void browseAndSearchTheShop() {
        MainShopActivity shop = start(MainShopActivity.class);
        AbsListView hot = listOf(shop, R.id.mylist);
        // Rows fill only when the server replies, so the count is awaited before any row is read.
        waitFor(() -> rows(hot) == 2);
        assertEquals("校园定制笔记本", text(row(hot, 0), R.id.name));
        View banner = shop.findViewById(R.id.banner);
        waitFor(() -> find(banner, SquareImageView21.class).size() == 2);
        // Every banner page is clicked in turn. One click leaves the off-shelf toast checked
        // below, and another starts a product page whose info extra names goods 1.
        for (SquareImageView21 page : find(banner, SquareImageView21.class)) {
            page.performClick();
        }
        assertEquals("商品已经下架", ShadowToast.getTextOfLatestToast());
        assertEquals("1", JSONObject.parseObject(shadowOf(shop).getNextStartedActivity().getStringExtra("info"))
                .getString("id"));

        // Each entry button on the shop starts its own screen, and follow picks up the screen that
        // the click started. The goods list holds three rows.
        click(shop, R.id.shangpin);
        AbsListView goods = listOf(follow(shop, ProductListActivity.class), R.id.pull_refresh_list);
        waitFor(() -> rows(goods) == 3);

        click(shop, R.id.tequan);
        TeQuanProductActivity privileges = follow(shop, TeQuanProductActivity.class);
        AbsListView grid = listOf(privileges, R.id.pull_refresh_list);
        waitFor(() -> rows(grid) == 1);
        // Clicking the single privilege row must pass goods 4 as JSON in the info extra.
        row(grid, 0).performClick();
        assertEquals("4", JSONObject.parseObject(shadowOf(privileges).getNextStartedActivity().getStringExtra("info"))
                .getString("id"));

        click(shop, R.id.search);
        SearchActivity search = follow(shop, SearchActivity.class);
        AbsListView found = listOf(search, R.id.pull_refresh_list);
        EditText key = search.findViewById(R.id.key);
        // Pressing Enter on an empty key must be refused with a hint.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("搜索内容不能为空", hint());
        key.setText("T恤");
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // An empty result never raises the row count, so the wait is on the adapter being set. Per
        // the message below, the T-shirt belongs to another school and must not match.
        waitFor(() -> found.getAdapter() != null);
        assertEquals("the other school's goods are not found", 0, rows(found));
        key.setText("耳机");
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> rows(found) == 1);
        assertEquals("无线蓝牙耳机", text(row(found, 0), R.id.name));
    }

    @Test
    public void viewAProductWithItsReviewsCollectAndShareIt() {
        ProductInfoActivity product = start(ProductInfoActivity.class,
                new Intent(app, ProductInfoActivity.class).putExtra("info", "{\"id\":\"1\"}"));
        // The discount label and the review count both come from the product reply, so the wait
        // covers both before the other fields are read.
        waitFor(() -> text(product.getWindow().getDecorView(), R.id.zaixian).equals("在线9折")
                && text(product.getWindow().getDecorView(), R.id.praisenum).equals("商品评价(1)"));
        assertEquals("校园定制笔记本", text(product.getWindow().getDecorView(), R.id.name));
        assertEquals("库存100", text(product.getWindow().getDecorView(), R.id.pronum));

        // Collecting must write exactly one goodscollect row for goods 1, and that row must belong
        // to user 40.
        click(product, R.id.like);
        waitFor(() -> server.store().where("goodscollect", "goodsid", "1").size() == 1);
        assertEquals("40", server.store().where("goodscollect", "goodsid", "1").get(0).getString("user_id"));

        click(product, R.id.share);
        assertTrue(popup().isShowing());

        click(product, R.id.more);
        ProductPraiseListActivity reviews = follow(product, ProductPraiseListActivity.class);
        AbsListView list = listOf(reviews, R.id.pull_refresh_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("纸张很厚实，写字不洇墨。", text(row(list, 0), R.id.desc));

        // a row that showed three pictures, reused for a review with one and for one with none
        JSONArray shown = new JSONArray();
        // Builds three review rows with 3, 1 and 0 picture URLs served by the test store. Each
        // piclist is stored as a JSON string, not as an array.
        for (int count : new int[] {3, 1, 0}) {
            JSONArray pics = new JSONArray();
            for (int i = 1; i <= count; i++) {
                pics.add(server.store().url("img/review_" + count + "_" + i + ".png"));
            }
            shown.add(new JSONObject().fluentPut("piclist", pics.toJSONString()));
        }
        Praise2ListAdpter adapter = new Praise2ListAdpter(reviews, shown);
        // Row 0 gets a fresh view, which is attached to the content view so its images can load. A
        // drawable in pic3 shows that the three-picture binding has finished.
        View reused = adapter.getView(0, null, (ViewGroup) list);
        ((ViewGroup) reviews.findViewById(android.R.id.content)).addView(reused);
        ImageView third = reused.findViewById(R.id.pic3);
        waitFor(() -> third.getDrawable() != null);
        // The same view is rebound to the one-picture row, so pic2 and pic3 must be cleared. The
        // 100 ms idle lets any load still running for the old URLs land, so a stale picture would
        // be caught here.
        adapter.getView(1, reused, (ViewGroup) list);
        idleFor(100);
        assertNull(third.getDrawable());
        assertNull(((ImageView) reused.findViewById(R.id.pic2)).getDrawable());
        // With no pictures, the whole picture layout must be hidden.
        adapter.getView(2, reused, (ViewGroup) list);
        assertEquals(View.GONE, reused.findViewById(R.id.layout).getVisibility());
    }

    @Test
    public void buyAFlashSaleItem() {
        ProductMiaoShaActivity sales = start(ProductMiaoShaActivity.class);
        AbsListView list = listOf(sales, R.id.pull_refresh_list);
        // Three flash sales are listed. The first one opens MiaoShaInfoActivity, whose buy button
        // reads 立即购买 once the sale has loaded.
        waitFor(() -> rows(list) == 3);
        row(list, 0).performClick();
        MiaoShaInfoActivity sale = follow(sales, MiaoShaInfoActivity.class);
        waitFor(() -> text(sale.getWindow().getDecorView(), R.id.submit).equals("立即购买"));

        // Buy opens the count popup, and add_count raises the count. Even so, the order line
        // checked below must hold one, because a flash sale sells one.
        click(sale, R.id.submit);
        click(popup().getContentView(), R.id.add_count);
        click(popup().getContentView(), R.id.submit);
        // The order screen is started by hand from the intent the sale screen sent, and that
        // intent carries state 1.
        Intent next = shadowOf(sale).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("state"));
        SubmitOrderActivity order = start(SubmitOrderActivity.class, next);
        ShopOrderTest.chooseAddress(order, row("addresses", "id", "801"));
        click(order, R.id.submit);
        click(popup().getContentView(), R.id.ok);
        waitFor(order::isFinishing);

        // Checking out the flash sale costs points: user 40's 3000 must drop by 99, and goods 5's
        // stock must end at 4.
        assertEquals(3000 - 99, server.store().points(user("40")));
        assertEquals(4, row("goods", "id", "5").getIntValue("goods_number"));
        // The second order line for goods 5 is the one checked here. Its quantity is one and its
        // spec is 500ml.
        JSONObject item = server.store().where("orderitems", "goodsid", "5").get(1);
        assertEquals("flash sales sell one", 1, item.getIntValue("num"));
        assertEquals("500ml", item.getString("spec"));
        assertTrue(hint().startsWith("支付成功"));
    }

    @Test
    public void aProductTheServerNoLongerHasCannotBeBoughtOrShared() {
        // Goods 99 is not on the server. new Intent(gone) copies the extras, so each screen gets
        // the same info JSON under its own component.
        Intent gone = new Intent().putExtra("info", "{\"id\":\"99\"}");
        MiaoShaInfoActivity sale = start(MiaoShaInfoActivity.class, new Intent(gone).setClass(app, MiaoShaInfoActivity.class));
        waitForHint("商品不存在");
        // Buy is pressed on the failed sale, and add-to-cart, buy and share are pressed on both
        // product pages. None of these may leave a popup showing.
        click(sale, R.id.submit);
        for (Class<? extends Activity> page : Arrays.asList(ProductInfoActivity.class, ProductInfoActivity2.class)) {
            Activity product = start(page, new Intent(gone).setClass(app, page));
            for (int id : new int[] {R.id.addcar, R.id.submit, R.id.share}) {
                click(product, id);
            }
        }
        assertTrue("nothing to buy or share", popup() == null || !popup().isShowing());
    }

    /** A lost load-more is asked for again by the next one, which goes into the same adapter below. */
    private void keepsItsPlace(AbsListView list, Runnable pullUp, int total) throws Exception {
        // Waits for the first page of ten rows and keeps its adapter. It then scrolls down, so a
        // reset to the top would show up as a first visible position of 0.
        waitFor(() -> rows(list) == 10);
        ListAdapter first = list.getAdapter();
        list.setSelection(8);
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        // The first pull-up gets no answer. The second must still fetch the missing page and
        // append it, so the list reaches total in the same adapter without jumping back to the
        // top.
        unanswered(pullUp);
        pullUp.run();
        waitFor(() -> rows(list) == total);
        idleFor(100);
        assertTrue("the next page goes below, where the user is", list.getFirstVisiblePosition() > 0);
        assertSame(first, list.getAdapter());
    }

    @Test
    public void nextPagesGoBelowAndANewSchoolStartsAtPageOne() throws Exception {
        // Every total passed below is the list's seeded row count plus ten. The goods list showed
        // 3 rows before, so it ends at 3 + 10 = 13; the privilege list showed 1, so it ends at 11.
        copies("goods", "1", 10);
        copies("goods", "4", 10);
        copies("goods", "5", 10);
        copies("goodscollect", "1", 10);
        copies("goodseva", "1", 10);
        copies("usercoupons", "1", 10);
        copies("orders", "1", 10);
        ProductListActivity goods = start(ProductListActivity.class);
        keepsItsPlace(listOf(goods, R.id.pull_refresh_list), () -> goods.onPullUpToRefresh(null), 13);
        TeQuanProductActivity privileges = start(TeQuanProductActivity.class);
        keepsItsPlace(listOf(privileges, R.id.pull_refresh_list), () -> privileges.onPullUpToRefresh(null), 11);
        ProductMiaoShaActivity sales = start(ProductMiaoShaActivity.class);
        keepsItsPlace(listOf(sales, R.id.pull_refresh_list), () -> sales.onPullUpToRefresh(null), 13);
        MyCollectActivity collect = start(MyCollectActivity.class);
        keepsItsPlace(listOf(collect, R.id.pull_refresh_list), () -> collect.onPullUpToRefresh(null), 11);
        ProductPraiseListActivity reviews = start(ProductPraiseListActivity.class,
                new Intent(app, ProductPraiseListActivity.class).putExtra("id", "1"));
        keepsItsPlace(listOf(reviews, R.id.pull_refresh_list), () -> reviews.onPullUpToRefresh(null), 11);
        MyYHQActivity coupons = start(MyYHQActivity.class);
        keepsItsPlace(listOf(coupons, R.id.pull_refresh_list), () -> coupons.onPullUpToRefresh(null), 13);
        // the orders screen asks for page 1 at create and again at resume: the load-more follows both replies
        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).create();
        AbsListView ordersList = listOf(orders.get(), R.id.mylist);
        waitFor(() -> rows(ordersList) == 10);
        ListAdapter created = ordersList.getAdapter();
        orders.start().resume().visible();
        // Resuming asks for page one again and replaces the adapter. Waiting for that new adapter
        // puts the load-more after both replies.
        waitFor(() -> ordersList.getAdapter() != created);
        keepsItsPlace(ordersList, () -> orders.get().onPullUpToRefresh(null), 11);

        MainShopActivity shop = start(MainShopActivity.class);
        AbsListView hot = listOf(shop, R.id.mylist);
        waitFor(() -> rows(hot) == 10);
        // The hot list showed two rows before, so a lost pull-up followed by its retry brings it
        // to 2 + 10 = 12.
        unanswered(() -> shop.onPullUpToRefresh(null));
        shop.onPullUpToRefresh(null);
        waitFor(() -> rows(hot) == 12);
        // Picking another school returns a school JSON with id 2 as the result. The list must then
        // restart at page one with ten rows, school 2's T-shirt in row 2, rather than growing on
        // from twelve.
        click(shop, R.id.school);
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivity(), 999,
                new Intent().putExtra("json", "{\"id\":\"2\",\"name\":\"华中科技大学\"}"));
        waitFor(() -> rows(hot) == 10 && text(row(hot, 2), R.id.name).equals("华科纪念T恤"));

        // Ten extra earphone rows give the search a second page, so the list ends at 1 + 10 = 11.
        copies("goods", "2", 10);
        click(shop, R.id.search);
        SearchActivity search = follow(shop, SearchActivity.class);
        ((EditText) search.findViewById(R.id.key)).setText("耳机");
        search.findViewById(R.id.key).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        keepsItsPlace(listOf(search, R.id.pull_refresh_list), () -> search.onPullUpToRefresh(null), 11);
    }

    @Test
    public void flashSaleRowsShowAndOpenTheirOwnItem() {
        ProductMiaoShaActivity sales = start(ProductMiaoShaActivity.class);
        AbsListView list = listOf(sales, R.id.pull_refresh_list);
        // A flash-sale product row must open its own item, so id 5 must be in the started info
        // extra.
        new MiaoShaProductListAdpter(sales, JSONArray.parseArray("[{\"id\":\"5\"}]")).getView(0, null, list).performClick();
        assertEquals("5", JSONObject.parseObject(shadowOf(sales).getNextStartedActivity().getStringExtra("info"))
                .getString("id"));

        // Row 0 starts two seconds from now, row 1 starts far in the future, and row 2 has state
        // 2. Each starttime is written in the app's own date format.
        String soon = Common.simpleDateFormats.format(new Date(System.currentTimeMillis() + 2000));
        String item = "{\"goods_name\":\"秒杀保温杯\",\"pic\":\"" + row("goods", "id", "5").getJSONArray("pic").getString(0) + "\",";
        MiaoShaListAdpter adapter = new MiaoShaListAdpter(sales, JSONArray.parseArray("[" + item + "\"state\":0,\"starttime\":\""
                + soon + "\"}," + item + "\"state\":0,\"starttime\":\"2099-01-01 00:00:00\"}," + item + "\"state\":2}]"));
        View first = adapter.getView(0, null, list);
        // The ended row is bound into a view that was first bound to row 0. That view's countdown
        // must not later overwrite 已结束.
        View ended = adapter.getView(2, adapter.getView(0, null, list), list);
        // Three seconds carry row 0 past its start, so its countdown must switch the label to 进行中.
        idleFor(3000);
        assertEquals("进行中", text(first, R.id.state));
        assertEquals("已结束", text(ended, R.id.state));
        // Rebinding the started view to the future row must show its time view again.
        adapter.getView(1, first, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.time).getVisibility());
    }

    @Test
    public void theSecondProductPageSharesAWorkingLink() throws Exception {
        ProductInfoActivity2 product = start(ProductInfoActivity2.class,
                new Intent(app, ProductInfoActivity2.class).putExtra("info", "{\"id\":\"1\"}"));
        waitFor(() -> text(product, R.id.name).equals("校园定制笔记本"));
        click(product, R.id.share);
        // The share link is read by reflection from PopShowShare's private json field. The page
        // fetched from that link must contain the product's name.
        Field shared = PopShowShare.class.getDeclaredField("json");
        shared.setAccessible(true);
        String url = ((JSONObject) shared.get(popup())).getString("url");
        assertTrue(new String(fetch(url), StandardCharsets.UTF_8).contains("校园定制笔记本"));
    }
}
