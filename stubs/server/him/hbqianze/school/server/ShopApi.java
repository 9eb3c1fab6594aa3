// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The shop: goods (type 1 privilege, 2 normal, 3 flash sale), the shop banner, reviews, goods and
 * news collections, orders with their items, after-sale requests and coupons. Tables: goods,
 * goodsbanners, goodscollect, goodseva, orders, orderitems, aftersales, coupons, usercoupons; the
 * addresses of the address routes and the news/newscollect of the news routes are read. Orders and
 * coupons paid with coins or the balance are paid at once; WeChat/Alipay ones stay unpaid (state 0,
 * paid 0), listed nowhere, since no route confirms a payment.
 */
public class ShopApi {

    private final Store store;

    public ShopApi(Store store) {
        this.store = store;
    }

    public void register(Map<String, Handler> routes) {
        routes.put("goods.php?index", this::goodsList);
        routes.put("goods.php?banner", req -> list("", store.table("goodsbanners")));
        routes.put("goods.php?goodsinfo", this::goodsInfo);
        routes.put("goods.php?goodseva", this::reviews);
        routes.put("goods.php?collectgoods", this::collect);
        routes.put("goods.php?buygoodsxin", this::buy);
        routes.put("goods.php?buygoods", this::buy);
        routes.put("goods.php?evagoods", this::review);
        routes.put("goods.php?couponlist", this::coupons);
        routes.put("goods.php?couponinfo", this::couponInfo);
        routes.put("goods.php?buycoupon", this::buyCoupon);
        routes.put("renwu.php?myyhqlist", this::myCoupons);
        routes.put("userinfo.php?goodscollect", this::goodsCollections);
        routes.put("userinfo.php?campuscollect", this::newsCollections);
        routes.put("userinfo.php?collectdelete", this::deleteCollection);
        routes.put("userinfo.php?myorder", this::myOrders);
        routes.put("userinfo.php?orderinfo", this::orderInfo);
        routes.put("userinfo.php?confirm", this::confirm);
        routes.put("userinfo.php?orderdel", this::deleteOrder);
        routes.put("userinfo.php?aftersale", this::afterSale);
        routes.put("share.php?goodsinfo", this::sharePage);
    }

    // ---- goods ----

    private JSONObject goodsList(Req req) {
        String type = req.get("type");
        String school = req.get("school_id");
        String name = req.get("name");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : store.rows("goods", g -> (type == null || type.equals(g.getString("type")))
                && (school == null || school.equals("0") || "0".equals(g.getString("school_id"))
                || school.equals(g.getString("school_id")))
                && (!"1".equals(req.get("ishot")) || "1".equals(g.getString("ishot")))
                && (!"1".equals(req.get("isgroom")) || "1".equals(g.getString("isgroom")))
                && (name == null || g.getString("goods_name").contains(name)))) {
            JSONObject row = pick(g, "id", "goods_name", "price", "oldprice", "goods_number");
            row.put("pic", g.getJSONArray("pic").getString(0));
            if ("3".equals(g.getString("type"))) {
                row.putAll(pick(g, "starttime", "endtime"));
                row.put("state", flashState(g));
            }
            rows.add(row);
        }
        return list("", store.page(rows, req.page()));
    }

    private JSONObject goodsInfo(Req req) {
        JSONObject g = store.find("goods", "id", req.get("id"));
        if (g == null) {
            return Store.fail("商品不存在");
        }
        JSONObject info = pick(g, "id", "goods_name", "price", "oldprice", "goods_number", "pricebili", "moneybili",
                "sort_desc", "pic", "piclist", "speclist");
        info.put("iscollect", collectionOf(req.userId(), g.getString("id")) == null ? 0 : 1);
        if ("3".equals(g.getString("type"))) {
            info.putAll(pick(g, "starttime", "endtime"));
            info.put("state", flashState(g));
        }
        JSONObject out = Store.ok("");
        out.put("info", info);
        return out;
    }

    /** 0 not started, 1 running, 2 ended, by the flash sale's window. */
    private int flashState(JSONObject g) {
        String now = store.now();
        if (now.compareTo(g.getString("starttime")) < 0) {
            return 0;
        }
        return now.compareTo(g.getString("endtime")) > 0 ? 2 : 1;
    }

    private JSONObject reviews(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject eva : Store.newestFirst(store.where("goodseva", "goodsid", req.get("goodsid")))) {
            JSONObject author = store.user(eva.getString("user_id"));
            JSONObject row = pick(eva, "id", "text", "creattime", "piclist");
            row.put("nickname", author == null ? "匿名用户" : author.getString("nickname"));
            row.put("headpic", author == null ? "" : author.getString("headimgurl"));
            rows.add(row);
        }
        return list("", store.page(rows, req.page()));
    }

    private JSONObject collect(Req req) {
        if (store.user(req.userId()) == null) {
            return Store.fail("请先登录");
        }
        JSONObject g = store.find("goods", "id", req.get("goodsid"));
        if (g == null) {
            return Store.fail("商品不存在");
        }
        JSONObject row = collectionOf(req.userId(), g.getString("id"));
        JSONObject out;
        if (row != null) {
            store.table("goodscollect").remove(row);
            out = Store.ok("已取消收藏");
            out.put("iscollect", "0");
        } else {
            row = new JSONObject(true);
            row.put("id", store.nextId("goodscollect"));
            row.put("user_id", req.userId());
            row.put("goodsid", g.getString("id"));
            row.put("addtime", store.now());
            store.table("goodscollect").add(row);
            out = Store.ok("收藏成功");
            out.put("iscollect", "1");
        }
        return out;
    }

    private JSONObject collectionOf(String userId, String goodsId) {
        List<JSONObject> rows = store.rows("goodscollect",
                c -> c.getString("user_id").equals(userId) && c.getString("goodsid").equals(goodsId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    // ---- orders ----

    /**
     * goodslist [{goodsid, num, spec}] at the goods' own prices: coins = total x config.bili, balance =
     * total x moneybili/10, online = total x pricebili/10, at the first line's discounts for the whole
     * cart, as SubmitOrderActivity shows the price.
     */
    private JSONObject buy(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("请先登录");
        }
        JSONObject address = store.find("addresses", "id", req.get("addressid"));
        if (address == null || !address.getString("user_id").equals(user.getString("user_id"))) {
            return Store.fail("请选择地址信息");
        }
        JSONArray wanted;
        try {
            wanted = JSONArray.parseArray(req.get("goodslist", "[]"));
        } catch (JSONException e) {
            wanted = null;
        }
        if (wanted == null || wanted.isEmpty()) {
            return Store.fail("请选择要购买的商品");
        }
        String zftype = req.get("zftype", "");
        if (!"0123".contains(zftype) || zftype.length() != 1) {
            return Store.fail("请选择支付方式");
        }
        List<JSONObject> items = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < wanted.size(); i++) {
            JSONObject want = wanted.getJSONObject(i);
            JSONObject g = store.find("goods", "id", want.getString("goodsid"));
            if (g == null) {
                return Store.fail("商品不存在");
            }
            int num = want.getIntValue("num");
            String spec = specName(g, want.getString("spec"));
            if (num < 1) {
                return Store.fail("请选择商品数量");
            }
            if (spec == null) {
                return Store.fail("请选择商品规格");
            }
            if ("3".equals(g.getString("type")) && flashState(g) != 1) {
                return Store.fail(flashState(g) == 0 ? "秒杀还未开始" : "秒杀已结束");
            }
            if (g.getIntValue("goods_number") < num) {
                return Store.fail(g.getString("goods_name") + "库存不足");
            }
            double amount = g.getDoubleValue("price") * num;
            total += amount;
            JSONObject item = new JSONObject(true);
            item.put("goodsid", g.getString("id"));
            item.put("goods_name", g.getString("goods_name"));
            item.put("spec", spec);
            item.put("price", g.getString("price"));
            item.put("num", num);
            item.put("pic", g.getJSONArray("pic").getString(0));
            items.add(item);
        }
        JSONObject first = store.find("goods", "id", items.get(0).getString("goodsid"));
        double balance = total * first.getDoubleValue("moneybili") / 10;
        double online = total * first.getDoubleValue("pricebili") / 10;
        double coins = total * store.object("config").getDoubleValue("bili");
        String refused = store.charge(user, zftype, "3".equals(zftype) ? balance : 0, "0".equals(zftype) ? coins : 0,
                "商城购物", "");
        if (refused != null) {
            return Store.fail(refused);
        }
        boolean paid = "0".equals(zftype) || "3".equals(zftype);
        JSONObject order = new JSONObject(true);
        order.put("id", store.nextId("orders"));
        order.put("ordernum", "SP" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.getString("id"));
        order.put("user_id", user.getString("user_id"));
        order.put("address", address.getString("provincename") + address.getString("cityname")
                + address.getString("areaname") + address.getString("address") + " " + address.getString("name")
                + " " + address.getString("phone"));
        order.put("zftype", zftype);
        order.put("price", Store.money("0".equals(zftype) ? total : "3".equals(zftype) ? balance : online).toPlainString());
        order.put("coins", "0".equals(zftype) ? (long) Math.ceil(coins - 0.000001) : 0);
        order.put("state", paid ? "1" : "0");
        order.put("addtime", store.now());
        store.table("orders").add(order);
        for (JSONObject item : items) {
            item.put("id", store.nextId("orderitems"));
            item.put("order_id", order.getString("id"));
            item.put("danhao", "");
            item.put("issale", "0");
            item.put("iseva", "0");
            store.table("orderitems").add(item);
            if (paid) {
                JSONObject g = store.find("goods", "id", item.getString("goodsid"));
                g.put("goods_number", g.getIntValue("goods_number") - item.getIntValue("num"));
            }
        }
        if (paid) {
            return Store.ok("支付成功，订单号" + order.getString("ordernum"));
        }
        JSONObject out = Store.ok("订单已生成，请完成支付");
        out.put("message", payment(zftype, order.getString("ordernum"), order.getString("price")).toString());
        return out;
    }

    /** The spec name the buyer chose, the only one when none was sent; null when it is not the goods'. */
    private String specName(JSONObject g, String spec) {
        JSONArray specs = g.getJSONArray("speclist");
        for (int i = 0; i < specs.size(); i++) {
            if (spec == null || spec.equals(specs.getJSONObject(i).getString("name"))) {
                return specs.getJSONObject(i).getString("name");
            }
        }
        return null;
    }

    /** What the app hands to the WeChat/Alipay SDK: an app-pay request object, or the order string. */
    private Object payment(String zftype, String tradeNo, String amount) {
        // This builds the WeChat fields locally, without any call to WeChat. prepayid is "wx" plus
        // the order number, and sign is the fixed text "unsigned". WeChat Pay's app SDK, by
        // contrast, expects a prepay id issued by WeChat's order API and a signature computed over
        // these fields.
        if ("1".equals(zftype)) {
            JSONObject wx = new JSONObject(true);
            wx.put("appid", "wx_campus_app");
            wx.put("partnerid", "1900000001");
            wx.put("prepayid", "wx" + tradeNo);
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", Long.toHexString(System.nanoTime()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", "unsigned");
            return wx;
        }
        // This string holds only three fields and no sign. The Alipay app SDK, by contrast,
        // expects a signed order string with its required parameters.
        return "app_id=campus_app&out_trade_no=" + tradeNo + "&total_amount=" + amount;
    }

    private JSONObject myOrders(Req req) {
        String state = req.get("state", "1");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject order : Store.newestFirst(store.rows("orders",
                o -> o.getString("user_id").equals(req.userId()) && o.getString("state").equals(state)))) {
            List<JSONObject> items = store.where("orderitems", "order_id", order.getString("id"));
            JSONObject row = pick(order, "id", "ordernum", "price");
            row.put("goodscount", items.size());
            JSONArray pics = new JSONArray();
            for (JSONObject item : items) {
                pics.add(item.getString("pic"));
            }
            row.put("piclist", pics);
            row.put("pic", items.isEmpty() ? "" : items.get(0).getString("pic"));
            row.put("goods_name", items.isEmpty() ? "" : items.get(0).getString("goods_name"));
            rows.add(row);
        }
        return list("", store.page(rows, req.page()));
    }

    /** The caller's paid order of that orderid, or null. */
    private JSONObject myOrder(Req req) {
        JSONObject order = store.find("orders", "id", req.get("orderid"));
        if (order == null || !order.getString("user_id").equals(req.userId()) || "0".equals(order.getString("state"))) {
            return null;
        }
        return order;
    }

    private JSONObject orderInfo(Req req) {
        JSONObject order = myOrder(req);
        if (order == null) {
            return Store.fail("订单不存在");
        }
        JSONObject info = pick(order, "id", "address", "ordernum", "state", "zftype", "price");
        JSONArray items = new JSONArray();
        items.addAll(store.where("orderitems", "order_id", order.getString("id")));
        info.put("goodscount", items.size());
        info.put("goodslist", items);
        JSONObject out = Store.ok("");
        out.put("list", info);
        return out;
    }

    private JSONObject confirm(Req req) {
        JSONObject order = myOrder(req);
        if (order == null) {
            return Store.fail("订单不存在");
        }
        if (!"1".equals(order.getString("state"))) {
            return Store.fail("该订单已确认收货");
        }
        order.put("state", "2");
        return Store.ok("确认收货成功");
    }

    private JSONObject deleteOrder(Req req) {
        JSONObject order = myOrder(req);
        if (order == null) {
            return Store.fail("订单不存在");
        }
        if (!"3".equals(order.getString("state"))) {
            return Store.fail("订单未完成，不能删除");
        }
        store.table("orders").remove(order);
        store.table("orderitems").removeAll(store.where("orderitems", "order_id", order.getString("id")));
        return Store.ok("订单已删除");
    }

    /** The item (goodsinfoid) of the caller's order (orderid), or null. */
    private JSONObject myItem(Req req, JSONObject order) {
        JSONObject item = store.find("orderitems", "id", req.get("goodsinfoid"));
        return item == null || order == null || !item.getString("order_id").equals(order.getString("id")) ? null : item;
    }

    /** A review of a received item (order state 2): the goods' reviews list it; all reviewed ends the order. */
    private JSONObject review(Req req) {
        JSONObject order = myOrder(req);
        JSONObject item = myItem(req, order);
        if (item == null) {
            return Store.fail("评价商品不存在");
        }
        if (!"2".equals(order.getString("state")) || "1".equals(item.getString("iseva"))) {
            return Store.fail("1".equals(order.getString("state")) ? "请先确认收货" : "该商品已评价");
        }
        if (req.get("text") == null) {
            return Store.fail("请输入评价内容");
        }
        JSONObject eva = new JSONObject(true);
        eva.put("id", store.nextId("goodseva"));
        eva.put("goodsid", item.getString("goodsid"));
        eva.put("user_id", req.userId());
        eva.put("order_id", order.getString("id"));
        eva.put("goodsinfoid", item.getString("id"));
        eva.put("text", req.get("text"));
        eva.put("piclist", files(req, 3));
        eva.put("creattime", store.now());
        store.table("goodseva").add(eva);
        item.put("iseva", "1");
        if (store.where("orderitems", "order_id", order.getString("id")).stream().allMatch(i -> "1".equals(i.getString("iseva")))) {
            order.put("state", "3");
        }
        return Store.ok("评价成功");
    }

    private JSONObject afterSale(Req req) {
        JSONObject order = myOrder(req);
        JSONObject item = myItem(req, order);
        if (item == null) {
            return Store.fail("售后商品不存在");
        }
        if ("1".equals(item.getString("issale"))) {
            return Store.fail("该商品已申请售后");
        }
        if (req.get("content") == null) {
            return Store.fail("请描述您遇到的问题");
        }
        JSONObject row = new JSONObject(true);
        row.put("id", store.nextId("aftersales"));
        row.put("user_id", req.userId());
        row.put("order_id", order.getString("id"));
        row.put("goodsinfoid", item.getString("id"));
        row.put("content", req.get("content"));
        row.put("piclist", files(req, 5));
        row.put("state", "审核中");
        row.put("addtime", store.now());
        store.table("aftersales").add(row);
        item.put("issale", "1");
        return Store.ok("售后申请已提交，请等待客服处理");
    }

    private JSONArray files(Req req, int max) {
        JSONArray urls = new JSONArray();
        for (int i = 1; i <= max; i++) {
            String url = req.file("pic" + i);
            if (url != null) {
                urls.add(url);
            }
        }
        return urls;
    }

    // ---- collections ----

    private JSONObject goodsCollections(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Store.newestFirst(store.where("goodscollect", "user_id", req.userId()))) {
            JSONObject g = store.find("goods", "id", c.getString("goodsid"));
            if (g != null) {
                JSONObject row = pick(g, "goods_name", "price");
                row.put("id", c.getString("id"));
                row.put("goodsid", g.getString("id"));
                row.put("pic", g.getJSONArray("pic").getString(0));
                rows.add(row);
            }
        }
        return list("", store.page(rows, req.page()));
    }

    /** The news the user collected (table newscollect of the news routes); the screen shows msg on every load. */
    private JSONObject newsCollections(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : Store.newestFirst(store.where("newscollect", "user_id", req.userId()))) {
            JSONObject news = store.find("news", "id", c.getString("news_id"));
            if (news != null) {
                JSONObject row = pick(news, "title", "image", "addtime", "simple");
                row.put("id", c.getString("id"));
                row.put("campusid", news.getString("id"));
                rows.add(row);
            }
        }
        return list("共收藏" + rows.size() + "条新闻", store.page(rows, req.page()));
    }

    private JSONObject deleteCollection(Req req) {
        String table = "2".equals(req.get("type")) ? "newscollect" : "goodscollect";
        JSONObject row = store.find(table, "id", req.get("id"));
        if (row == null || !row.getString("user_id").equals(req.userId())) {
            return Store.fail("收藏不存在");
        }
        store.table(table).remove(row);
        if (table.equals("newscollect")) {
            JSONObject news = store.find("news", "id", row.getString("news_id"));
            if (news != null) {
                news.put("collectcount", Math.max(0, news.getIntValue("collectcount") - 1));
            }
        }
        return Store.ok("已取消收藏");
    }

    // ---- coupons ----

    private JSONObject coupons(Req req) {
        String school = req.get("school_id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : store.rows("coupons", c -> school == null || school.equals("0")
                || "0".equals(c.getString("school_id")) || school.equals(c.getString("school_id")))) {
            rows.add(pick(c, "cat_id", "cat_name", "cat_title", "cat_icon", "price", "yucount"));
        }
        return list("", store.page(rows, req.page()));
    }

    private JSONObject couponInfo(Req req) {
        JSONObject c = store.find("coupons", "cat_id", req.get("id"));
        if (c == null) {
            return Store.fail("优惠券不存在");
        }
        JSONObject out = Store.ok("");
        out.put("info", pick(c, "cat_id", "cat_name", "cat_icon", "price", "yucount", "pricebili", "moneybili", "brand_desc"));
        return out;
    }

    /** One coupon: coins price x config.bili, balance price x moneybili/10, online price x pricebili/10. */
    private JSONObject buyCoupon(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("请先登录");
        }
        JSONObject c = store.find("coupons", "cat_id", req.get("id"));
        if (c == null) {
            return Store.fail("优惠券不存在");
        }
        if (c.getIntValue("yucount") < 1) {
            return Store.fail("优惠券已售罄");
        }
        String zftype = req.get("zftype", "");
        double price = c.getDoubleValue("price");
        double coins = price * store.object("config").getDoubleValue("bili");
        double money = "3".equals(zftype) ? price * c.getDoubleValue("moneybili") / 10
                : price * c.getDoubleValue("pricebili") / 10;
        String refused = zftype.length() == 1 && "0123".contains(zftype)
                ? store.charge(user, zftype, "3".equals(zftype) ? money : 0, "0".equals(zftype) ? coins : 0, "购买优惠券", "")
                : "请选择支付方式";
        if (refused != null) {
            return Store.fail(refused);
        }
        boolean paid = "0".equals(zftype) || "3".equals(zftype);
        JSONObject mine = new JSONObject(true);
        mine.put("id", store.nextId("usercoupons"));
        mine.put("user_id", user.getString("user_id"));
        mine.put("cat_id", c.getString("cat_id"));
        mine.put("cat_name", c.getString("cat_name"));
        mine.put("code", "YHQ" + new SimpleDateFormat("yyMMddHHmm").format(new Date())
                + String.format("%04d", Integer.parseInt(mine.getString("id")) % 10000));
        mine.put("type", "0");
        mine.put("end_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + c.getLongValue("days") * 86400000L)));
        mine.put("zftype", zftype);
        mine.put("paid", paid ? "1" : "0");
        store.table("usercoupons").add(mine);
        if (paid) {
            c.put("yucount", c.getIntValue("yucount") - 1);
            return Store.ok("购买成功，券码" + mine.getString("code"));
        }
        JSONObject out = Store.ok("订单已生成，请完成支付");
        out.put("message", payment(zftype, mine.getString("code"), Store.money(money).toPlainString()));
        return out;
    }

    /** The user's paid coupons; type 2 (expired) once end_time has passed. */
    private JSONObject myCoupons(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject mine : Store.newestFirst(store.rows("usercoupons",
                m -> m.getString("user_id").equals(req.userId()) && "1".equals(m.getString("paid"))))) {
            JSONObject row = pick(mine, "id", "cat_name", "code", "type", "end_time");
            if ("0".equals(row.getString("type")) && store.now().compareTo(mine.getString("end_time")) > 0) {
                row.put("type", "2");
            }
            rows.add(row);
        }
        return list("", store.page(rows, req.page()));
    }

    // ---- the share landing page ----

    private JSONObject sharePage(Req req) {
        JSONObject g = store.find("goods", "id", req.get("id"));
        JSONObject out = new JSONObject();
        out.put("html", g == null ? SharePages.html("校呗商城", "<p>商品已经下架</p>")
                : SharePages.html(g.getString("goods_name"), "<img src=\"" + SharePages.esc(g.getJSONArray("pic").getString(0))
                + "\" width=\"100%\"><h3>￥" + SharePages.esc(g.getString("price")) + "</h3><p>"
                + SharePages.esc(g.getString("sort_desc")) + "</p><p>下载校园帮 App 购买</p>"));
        return out;
    }

    // ---- helpers ----

    private static JSONObject pick(JSONObject row, String... keys) {
        JSONObject out = new JSONObject(true);
        for (String key : keys) {
            out.put(key, row.get(key));
        }
        return out;
    }

    private static JSONObject list(String msg, List<?> rows) {
        JSONObject out = Store.ok(msg);
        JSONArray list = new JSONArray();
        list.addAll(rows);
        out.put("list", list);
        return out;
    }
}
