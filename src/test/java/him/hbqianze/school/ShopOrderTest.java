/*
 * Robolectric tests for the cart, checkout, payment, the user's orders, reviews and after-sales,
 * run against the test server. Small helpers open a product page, add a spec and count to the cart
 * through the spec popup, buy at once, pick an address by returning an activity result, and pay
 * through the confirm popup. Tests then assert on the cart singleton, on screen texts and on the
 * store's orders, order lines, stock, balances and points. The last group pins the rules these
 * screens rest on: cart totals, refused payments, missing addresses and single specs.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.MyOrderActivity;
import him.hbqianze.school.ui.OrderApplySaleActivity;
import him.hbqianze.school.ui.OrderInfoActivity;
import him.hbqianze.school.ui.OrderPraiseActivity;
import him.hbqianze.school.ui.ProductInfoActivity;
import him.hbqianze.school.ui.ShopCarActivity;
import him.hbqianze.school.ui.SubmitOrderActivity;
import him.hbqianze.school.ui.SubmitYHQOrder;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.utils.ShopCar;
import him.hbqianze.school.ui.utils.ShopCarSpUtil;
import him.hbqianze.school.ui.views.PopGuige;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The cart, checkout, my orders, reviews and after-sales. */
public class ShopOrderTest extends ShopBaseTest {

    /** Picks the address on MyAddressActivity, as the order screen's address row asks for it. */
    static void chooseAddress(SubmitOrderActivity order, JSONObject address) {
        // The address row starts a picker. Its intent is taken and answered with the chosen
        // address as JSON, with 235 passed as the result code.
        click(order, R.id.addressl);
        Intent picker = shadowOf(order).getNextStartedActivity();
        shadowOf(order).receiveResult(picker, 235, new Intent().putExtra("addressInfo", address.toJSONString()));
    }

    private ProductInfoActivity product(String id) {
        ProductInfoActivity product = start(ProductInfoActivity.class,
                new Intent(app, ProductInfoActivity.class).putExtra("info", "{\"id\":\"" + id + "\"}"));
        // The discount label starts with 在线 only once the product reply has arrived.
        waitFor(() -> text(product.getWindow().getDecorView(), R.id.zaixian).startsWith("在线"));
        return product;
    }

    private void addToCart(ProductInfoActivity product, int spec, int plus) {
        click(product, R.id.addcar);
        // A ViewHolder is built and bound by hand for the chosen spec position, and its item is
        // clicked as a user would click it.
        RecyclerView specs = popup().getContentView().findViewById(R.id.mRecycle);
        RecyclerView.ViewHolder holder = specs.getAdapter().createViewHolder(specs, 0);
        specs.getAdapter().bindViewHolder(holder, spec);
        click(holder.itemView, R.id.item);
        // Each click adds one to the count, which starts at one, so plus 1 buys two.
        for (int i = 0; i < plus; i++) {
            click(popup().getContentView(), R.id.add_count);
        }
        click(popup().getContentView(), R.id.submit);
    }

    @Test
    public void addToTheCartWithASpecAndManageTheCart() {
        ProductInfoActivity product = product("1");
        addToCart(product, 1, 1);
        // Adding spec 1 with plus 1 puts two pieces in the cart.
        assertEquals(2, ShopCar.getInstance().getTotalNum());

        ShopCarActivity cart = start(ShopCarActivity.class);
        AbsListView list = listOf(cart, R.id.mylist);
        assertEquals(1, rows(list));
        assertEquals("￥ 12.50    规格: B5", text(row(list, 0), R.id.price));
        click(row(list, 0), R.id.check);
        click(row(list, 0), R.id.add);
        // Checking the row and pressing add makes three pieces: 3 × 12.50 = 37.5.
        assertEquals("合计：37.5", text(cart.getWindow().getDecorView(), R.id.total));
        click(cart, R.id.submit);
        assertEquals(SubmitOrderActivity.class.getName(),
                shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void checkOutAMixedCartAndPayWithTheBalance() {
        addToCart(product("1"), 0, 1); // 2 x 12.50 at 8折
        addToCart(product("3"), 0, 0); // 49.00 at 7折
        ShopCarActivity cart = start(ShopCarActivity.class);
        // The check box in the bottom bar selects the whole cart.
        click(cart.findViewById(R.id.bottom), R.id.check);
        click(cart, R.id.submit);
        SubmitOrderActivity order = follow(cart, SubmitOrderActivity.class);
        chooseAddress(order, row("addresses", "id", "801"));
        assertEquals("湖北省武汉市武昌区武汉大学枫园3舍201", text(order.getWindow().getDecorView(), R.id.address));

        // the screen prices the whole cart at its first line's discount; the balance moves by what it asks
        click(order, R.id.payY);
        String asked = text(order.getWindow().getDecorView(), R.id.submit);
        // Keeps only the digits and dots of the button text to read the amount it asks.
        double amount = Double.parseDouble(asked.replaceAll("[^0-9.]", ""));
        // 2 × 12.50 = 25.00 plus 49.00 gives 74.00. At 8折 this is 59.2, and at 7折 it is 51.8.
        assertTrue(asked, amount == 59.2 || amount == 51.8);
        click(order, R.id.submit);
        click(popup().getContentView(), R.id.ok);
        waitFor(order::isFinishing);

        assertEquals(200 - amount, server.store().balance(user("40")), 0.001);
        // Stock falls by the pieces bought: goods 1 by two, to 98 from the 100 shown in stock
        // before.
        assertEquals(98, row("goods", "id", "1").getIntValue("goods_number"));
        assertEquals(29, row("goods", "id", "3").getIntValue("goods_number"));
        JSONObject paid = row("orders", "id", "4");
        assertEquals("1", paid.getString("state"));
        assertEquals(amount, paid.getDoubleValue("price"), 0.001);
        assertEquals(2, server.store().where("orderitems", "order_id", "4").size());
        assertEquals(0, ShopCar.getInstance().getList().size());
        assertTrue(hint().startsWith("支付成功"));
    }

    @Test
    public void trackOrdersConfirmReceiptAndDelete() {
        // Only the one order on the default tab is listed.
        MyOrderActivity orders = start(MyOrderActivity.class);
        AbsListView list = listOf(orders, R.id.mylist);
        waitFor(() -> rows(list) == 1);
        assertEquals("订单号：SP202503050001", text(row(list, 0), R.id.orderNum));
        row(list, 0).performClick();
        OrderInfoActivity info = follow(orders, OrderInfoActivity.class);
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.orderstate).equals("待收货"));
        assertEquals("支付方式：余额支付", text(info.getWindow().getDecorView(), R.id.pay));

        // Confirming receipt sets state 2, and the order leaves the list.
        click(row(list, 0), R.id.shouhuo);
        waitForHint("确认收货成功");
        assertEquals("2", row("orders", "id", "1").getString("state"));
        waitFor(() -> rows(list) == 0);

        // tag3 lists order 3. Deleting it must remove both the order and its order lines.
        click(orders, R.id.tag3);
        waitFor(() -> rows(list) == 1);
        click(row(list, 0), R.id.del);
        waitForHint("订单已删除");
        assertNull(row("orders", "id", "3"));
        assertNull(row("orderitems", "order_id", "3"));
    }

    private OrderInfoActivity orderInfo(String id, String state) {
        OrderInfoActivity info = start(OrderInfoActivity.class,
                new Intent(app, OrderInfoActivity.class).putExtra("info", "{\"id\":\"" + id + "\"}"));
        waitFor(() -> text(info.getWindow().getDecorView(), R.id.orderstate).equals(state));
        return info;
    }

    @Test
    public void reviewAPurchasedItemWithAPhoto() throws Exception {
        OrderInfoActivity info = orderInfo("2", "待评价");
        click(row(listOf(info, R.id.mylist), 0), R.id.state);
        OrderPraiseActivity praise = follow(info, OrderPraiseActivity.class);
        AbsListView photos = listOf(praise, R.id.mygride);
        // The grid starts with the add tile. One picked photo plus that tile gives two rows.
        click(row(photos, 0), R.id.add);
        pickPhoto(praise);
        assertEquals(2, rows(photos));
        find(praise.findViewById(R.id.fjEdit), EditText.class).get(0).setText("很好用，推荐");
        click(praise, R.id.submit);
        waitForHint("评价成功");

        JSONObject review = row("goodseva", "goodsinfoid", "3");
        assertEquals("很好用，推荐", review.getString("text"));
        assertEquals(1, review.getJSONArray("piclist").size());
        // The item is marked reviewed, and since every item in order 2 is now reviewed, the order
        // moves to state 3.
        assertEquals("1", row("orderitems", "id", "3").getString("iseva"));
        assertEquals("every item reviewed ends the order", "3", row("orders", "id", "2").getString("state"));
        assertTrue(praise.isFinishing());
    }

    @Test
    public void requestAfterSalesWithAPhoto() throws Exception {
        OrderInfoActivity info = orderInfo("1", "待收货");
        click(row(listOf(info, R.id.mylist), 0), R.id.shouhous);
        OrderApplySaleActivity apply = follow(info, OrderApplySaleActivity.class);
        click(apply, R.id.submit);
        assertEquals("请描述您遇到的问题", hint());
        // Each pass adds through the tile at position i, which is where the tile sits after i
        // photos.
        for (int i = 0; i < 5; i++) {
            click(row(listOf(apply, R.id.mygride), i), R.id.add);
            pickPhoto(apply);
        }
        assertEquals("five photos leave no add tile", 5, rows(listOf(apply, R.id.mygride)));
        find(apply.findViewById(R.id.fjEdit), EditText.class).get(0).setText("耳机左边没有声音");
        click(apply, R.id.submit);
        waitForHint("售后申请已提交，请等待客服处理");

        JSONObject request = row("aftersales", "goodsinfoid", "1");
        assertEquals("耳机左边没有声音", request.getString("content"));
        assertEquals(5, request.getJSONArray("piclist").size());
        assertEquals("1", row("orderitems", "id", "1").getString("issale"));
        assertTrue(apply.isFinishing());
    }

    // ---- the rules these screens rest on ----

    @Test
    public void cartCountsAndTotals() {
        ProductInfoActivity product = product("1");
        // The second add uses the same goods and spec as the first, so it joins that entry. Counts
        // are 1 + 2 for spec 0 and 1 for spec 1, making four pieces and two entries.
        addToCart(product, 0, 0);
        addToCart(product, 0, 1);
        addToCart(product, 1, 0);
        assertEquals("one entry per goods and spec", 2, ShopCar.getInstance().getList().size());
        assertEquals(4, ShopCar.getInstance().getTotalNum());

        ShopCarActivity cart = start(ShopCarActivity.class);
        AbsListView list = listOf(cart, R.id.mylist);
        // 总额 counts the whole cart: 4 × 12.50 = 50.0. With nothing checked, submit is refused with
        // a toast.
        assertEquals("总额：50.0", text(cart.getWindow().getDecorView(), R.id.pronum));
        click(cart, R.id.submit);
        assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());

        click(cart.findViewById(R.id.bottom), R.id.check);
        assertEquals("合计：50.0", text(cart.getWindow().getDecorView(), R.id.total));
        JSONObject first = (JSONObject) list.getAdapter().getItem(0);
        int before = first.getIntValue("num");
        click(row(list, 0), R.id.jian);
        // One press of minus on row 0 lowers that entry's num by one, and the checked total by
        // 12.50, to 37.5.
        assertEquals("合计：" + (50.0 - 12.5), text(cart.getWindow().getDecorView(), R.id.total));
        assertEquals(before - 1, first.getIntValue("num"));

        // editor turns submit into delete, which clears every checked entry and hides the bottom
        // bar.
        click(cart, R.id.editor);
        assertEquals("删除", text(cart.getWindow().getDecorView(), R.id.submit));
        click(cart, R.id.submit);
        assertEquals(0, ShopCar.getInstance().getList().size());
        assertEquals(android.view.View.GONE, cart.findViewById(R.id.bottom).getVisibility());
    }

    private SubmitOrderActivity buyNow(String goodsId) {
        ProductInfoActivity product = product(goodsId);
        click(product, R.id.submit);
        click(popup().getContentView(), R.id.submit);
        return follow(product, SubmitOrderActivity.class);
    }

    private void pay(SubmitOrderActivity order, int way) {
        click(order, way);
        click(order, R.id.submit);
        click(popup().getContentView(), R.id.ok);
    }

    @Test
    public void checkoutWithoutAnAddressIsRefused() {
        // User 42 has no address, so payment is refused, no order is stored and the balance stays
        // at 50.00.
        signIn("42");
        SubmitOrderActivity order = buyNow("1");
        pay(order, R.id.payY);
        assertEquals("请选择地址信息", hint());
        assertEquals(0, server.store().where("orders", "user_id", "42").size());
        assertEquals("50.00", user("42").getString("user_money"));
    }

    @Test
    public void paymentsShortOfBalanceOrCoinsAreRefusedAndOnlinePaymentsStayUnpaid() {
        signIn("41");
        SubmitOrderActivity order = buyNow("2");
        chooseAddress(order, row("addresses", "id", "802"));
        // User 41 has 1.00 in balance and 5 points. Both payments are refused with a toast and
        // leave the store as it was.
        pay(order, R.id.payY);
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        pay(order, R.id.payB);
        waitFor(() -> "呗币不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1.00", user("41").getString("user_money"));
        assertEquals(5, server.store().points(user("41")));
        assertEquals(0, server.store().where("orders", "user_id", "41").size());

        // Alipay creates the order unpaid, in state 0, with stock and balance untouched. The
        // screen stays open because no payment result comes back.
        pay(order, R.id.payA);
        waitFor(() -> server.store().where("orders", "user_id", "41").size() == 1);
        idleFor(500);
        assertEquals("0", server.store().where("orders", "user_id", "41").get(0).getString("state"));
        assertEquals(20, row("goods", "id", "2").getIntValue("goods_number"));
        assertEquals("1.00", user("41").getString("user_money"));
        assertTrue("Alipay reports no payment", !order.isFinishing());

        MyOrderActivity orders = start(MyOrderActivity.class);
        AbsListView list = listOf(orders, R.id.mylist);
        // The unpaid order is not shown on the default tab.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);
    }

    @Test
    public void aFinishedOrderIsDeletedFromItsPageAndIsGoneAfterwards() {
        OrderInfoActivity done = orderInfo("3", "已完成");
        assertEquals("删除订单", text(done.getWindow().getDecorView(), R.id.submit));
        click(done, R.id.submit);
        waitForHint("订单已删除");
        assertNull(row("orders", "id", "3"));
        // Reopening the page for the deleted order must report that it no longer exists.
        start(OrderInfoActivity.class, done.getIntent());
        waitForHint("订单不存在");
    }

    @Test
    public void cartDecrementsAreSavedAndARemovedEntryPricesAsNothing() {
        ShopCar.getInstance().addCar(JSONObject.parseObject("{\"id\":\"1\",\"price\":\"12.50\",\"num\":2,\"guige\":{\"id\":\"1\"}}"));
        ShopCar.getInstance().addCar(JSONObject.parseObject("{\"id\":\"1\",\"price\":\"12.50\",\"num\":1,\"guige\":{\"id\":\"2\"}}"));
        // "11" is goods 1 with spec 1 and "12" is goods 1 with spec 2, the pairing the saved cart
        // below also uses. Removing one piece of "11" brings 3 pieces down to 2. Removing one
        // piece of "12" drops that entry, since it had only one.
        ShopCar.getInstance().removeOne("11");
        assertEquals(2, ShopCar.getInstance().getTotalNum());
        ShopCar.getInstance().removeOne("12");
        assertEquals("only that item goes", 1, ShopCar.getInstance().getList().size());
        ShopCar car = ShopCar.getInstance();
        // With the last entry removed, both total prices must be zero.
        car.removeCar("11");
        assertEquals(0, car.getTotalPrice(), 0.001);
        assertEquals(0, car.getTotalPrice(false), 0.001);
    }

    @Test
    public void itemsWithoutPicturesOrQuantityAreBoundAndBoughtAsOne() {
        // The saved entry has no num and an empty picture list, yet it must still bind, be bought
        // as one piece and open its product page.
        ShopCarSpUtil.save(app, "{\"11\":{\"id\":\"1\",\"goods_name\":\"校园定制笔记本\",\"price\":\"12.50\",\"spec\":\"A5\","
                + "\"guige\":{\"id\":\"1\",\"name\":\"A5\"},\"pic\":[],\"keyset\":\"11\"}}");
        ShopCarActivity cart = start(ShopCarActivity.class);
        click(row(listOf(cart, R.id.mylist), 0), R.id.check);
        click(cart, R.id.submit);
        SubmitOrderActivity order = follow(cart, SubmitOrderActivity.class);
        row(listOf(order, R.id.mylist), 0).performClick();
        assertEquals(ProductInfoActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        chooseAddress(order, row("addresses", "id", "801"));
        pay(order, R.id.payY);
        waitFor(order::isFinishing);
        assertEquals(1, row("orderitems", "order_id", "4").getIntValue("num"));

        // The same holds for an item passed straight in, without pictures or a spec.
        order = start(SubmitOrderActivity.class, new Intent(app, SubmitOrderActivity.class).putExtra("info", "{\"id\":\"1\",\"price\":\"12.50\"}"));
        row(listOf(order, R.id.mylist), 0).performClick();
        assertEquals(ProductInfoActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAddressAddedFromTheNoAddressRowShowsOnReturnAndCoinsShowTheFullTotal() {
        signIn("42");
        // A 9 discount ratio is set, yet coins must ask the full 2 × 12.5 = 25.0.
        ShareUtils.pricebili = "9";
        JSONObject added = (JSONObject) row("addresses", "id", "801").clone();
        Activity last = null;
        added.put("id", "899");
        added.put("user_id", "42");
        for (Class<? extends Activity> screen : Arrays.asList(SubmitOrderActivity.class, SubmitYHQOrder.class)) {
            // Removes the address added in the previous pass, so each screen starts with none for
            // user 42. On the first pass there is nothing to remove.
            server.store().table("addresses").remove(added);
            ActivityController<? extends Activity> checkout = Robolectric.buildActivity(screen,
                    new Intent(app, screen).putExtra("info", "{\"id\":\"1\",\"price\":\"12.5\",\"num\":2}")).setup();
            last = checkout.get();
            View page = last.getWindow().getDecorView();
            // Once the address row is hidden, the address is added behind the screen, and a pause
            // and resume must show it.
            waitFor(() -> page.findViewById(R.id.addressl).getVisibility() == View.GONE);
            server.store().table("addresses").add(added); // as MyAddressActivity adds it
            checkout.pause().resume();
            waitFor(() -> text(page, R.id.address).equals("湖北省武汉市武昌区武汉大学枫园3舍201"));
        }
        click(last, R.id.payW);
        click(last, R.id.payB);
        assertEquals("支付25.0元", text(last, R.id.submit));
    }

    @Test
    public void aSingleSpecIsReportedWithItsId() {
        String[] chosen = new String[2];
        // Only the four-argument confirm records what it receives.
        PopGuige pop = new PopGuige(app, new PopGuige.ConfirmGuigeListener() {
            public void confirm(String count, int position, String name, String id) {
                chosen[0] = name;
                chosen[1] = id;
            }

            public void confirm(String count, String name) {
            }
        }, JSONObject.parseObject("{\"pic\":[\"a.jpg\"],\"price\":\"1\",\"speclist\":[{\"id\":\"7\",\"name\":\"M\"}]}"));
        // With one spec and none tapped, submit must still report that spec's name M and id 7.
        pop.setType("add");
        pop.getContentView().findViewById(R.id.submit).performClick();
        assertEquals("M", chosen[0]);
        assertEquals("7", chosen[1]);
    }
}
