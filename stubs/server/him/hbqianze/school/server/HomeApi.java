// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The home tab: banners and the wishes marquee (renwu.php), the daily sign-in and the tissue
 * dispensers (renwu.php, user.php, chengxu.php), and blessings on the campus screens (zhufu.php).
 * A sign-in gives that day's free pack and sets the user's isreceivepaper to "0"; taking the pack
 * sets it to "1". Tables: home_banners, machines (kind "wish" screens, "paper" dispensers),
 * timeslots, wishes (state 0 in review, 1 shown; paystate 0 unpaid, 1 paid), signs, paperlog.
 */
public class HomeApi {

    private static final double PAPER_PRICE = 0.5;

    private final Store store;

    public HomeApi(Store store) {
        this.store = store;
    }

    public void register(Map<String, Handler> routes) {
        routes.put("renwu.php?banner", req -> list(store.table("home_banners")));
        routes.put("renwu.php?wishlist", this::wishList);
        routes.put("renwu.php?sign", this::sign);
        routes.put("renwu.php?receivepaper", this::receivePaper);
        routes.put("user.php?isreceivepaper", this::isReceivePaper);
        routes.put("chengxu.php?getcodexin", this::freePaper);
        routes.put("chengxu.php?getcodexinispay", this::paperOrPay);
        routes.put("chengxu.php?getcodexinpay", this::payPaper);
        routes.put("zhufu.php?jizilist", req -> list(machines(req.get("school_id"), "wish")));
        routes.put("zhufu.php?time", req -> list(store.where("timeslots", "school_id", req.get("school_id"))));
        routes.put("zhufu.php?addzhufu", this::addWish);
    }

    // ---- wishes ----

    /** Approved wishes of the user's school (all schools when none is chosen), newest first. */
    private JSONObject wishList(Req req) {
        JSONObject user = store.user(req.userId());
        String school = user == null ? "0" : user.getString("school_id");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject wish : store.where("wishes", "state", "1")) {
            if ("0".equals(school) || school.equals(wish.getString("school_id"))) {
                rows.add(wish);
            }
        }
        Store.newestFirst(rows);
        return list(rows.size() > 10 ? rows.subList(0, 10) : rows);
    }

    /** A blessing for the chosen screens and slots, paid by zftype; it waits for review. */
    private JSONObject addWish(Req req) {
        JSONObject user = store.user(req.userId());
        String school = req.get("school_id");
        if (user == null) {
            return Store.fail("用户不存在");
        }
        if (req.get("content") == null) {
            return Store.fail("请输入祝福内容");
        }
        if (store.find("schools", "id", school) == null) {
            return Store.fail("请选择学校");
        }
        List<String> machineIds = ids(req.get("machineid"));
        for (String id : machineIds) {
            JSONObject machine = store.find("machines", "id", id);
            if (machine == null || !"wish".equals(machine.getString("kind")) || !school.equals(machine.getString("school_id"))) {
                return Store.fail("请选择发布的机子");
            }
        }
        List<String> slotIds = ids(req.get("time"));
        double money = 0;
        double coins = 0;
        for (String id : slotIds) {
            JSONObject slot = store.find("timeslots", "id", id);
            if (slot == null || !school.equals(slot.getString("school_id"))) {
                return Store.fail("请选择发布时间段");
            }
            money += slot.getDoubleValue("money");
            coins += slot.getDoubleValue("score");
        }
        if (machineIds.isEmpty() || slotIds.isEmpty()) {
            return Store.fail(machineIds.isEmpty() ? "请选择发布的机子" : "请选择发布时间段");
        }
        String pic = req.file("pic");
        if (pic == null) {
            return Store.fail("请上传祝福图片");
        }
        String zftype = req.get("zftype", "");
        money *= machineIds.size();
        coins = "0".equals(zftype) ? coins * machineIds.size() : 0;
        money = "0".equals(zftype) ? 0 : money;
        String number = "ZF" + System.currentTimeMillis();
        String refused = store.charge(user, zftype, money, coins, "发布祝福", number);
        if (refused != null) {
            return Store.fail(refused);
        }
        JSONObject wish = new JSONObject(true);
        wish.put("id", store.nextId("wishes"));
        wish.put("user_id", user.getString("user_id"));
        wish.put("school_id", school);
        wish.put("content", req.get("content"));
        wish.put("pic", pic);
        wish.put("machineid", String.join(",", machineIds));
        wish.put("time", String.join(",", slotIds));
        wish.put("zftype", zftype);
        wish.put("money", Store.money(money));
        wish.put("score", (long) coins);
        wish.put("paystate", paidNow(zftype) ? "1" : "0");
        wish.put("state", "0");
        wish.put("number", number);
        wish.put("addtime", store.now());
        store.table("wishes").add(wish);
        return withPayment(Store.ok("提交成功"), zftype, number, money);
    }

    // ---- daily sign-in and tissue ----

    private JSONObject sign(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("用户不存在");
        }
        if (signedToday(user)) {
            return Store.fail("今天已经签到过了");
        }
        JSONObject row = new JSONObject(true);
        row.put("id", store.nextId("signs"));
        row.put("user_id", user.getString("user_id"));
        row.put("date", today());
        row.put("time", store.now());
        store.table("signs").add(row);
        user.put("isreceivepaper", "0");
        return Store.ok("签到成功");
    }

    /** Code 1 with isreceive 1 while today's free pack is unused; else the reason. */
    private JSONObject isReceivePaper(Req req) {
        JSONObject user = store.user(req.userId());
        String refused = freePackRefusal(user);
        if (refused != null) {
            return Store.fail(refused);
        }
        JSONObject out = Store.ok("可以领取");
        out.put("isreceive", 1);
        return out;
    }

    /** Marks today's free pack as taken. */
    private JSONObject receivePaper(Req req) {
        JSONObject user = store.user(req.userId());
        String refused = freePackRefusal(user);
        if (refused != null) {
            return Store.fail(refused);
        }
        user.put("isreceivepaper", "1");
        return Store.ok("领取成功");
    }

    /** The Me tab's free dispense after isreceivepaper; the app's receivepaper then marks the pack taken. */
    private JSONObject freePaper(Req req) {
        JSONObject user = store.user(req.userId());
        JSONObject machine = paperMachine(req.get("jiziid"));
        if (machine == null) {
            return Store.fail("机器不存在");
        }
        String refused = freePackRefusal(user);
        if (refused != null) {
            return Store.fail(refused);
        }
        dispense(user, machine, "free", "", 0, true);
        return Store.ok("指令发送成功，请等待领取纸巾");
    }

    /** After a home scan: 1 dispenses today's free pack; 2 when it is used or not earned (pay). */
    private JSONObject paperOrPay(Req req) {
        JSONObject user = store.user(req.userId());
        JSONObject machine = paperMachine(req.get("jiziid"));
        if (user == null || machine == null) {
            return Store.fail(user == null ? "用户不存在" : "机器不存在");
        }
        if (freePackRefusal(user) != null) {
            return Store.code(2, "今天已经领取过纸巾,本次需要付费领取");
        }
        user.put("isreceivepaper", "1");
        dispense(user, machine, "free", "", 0, true);
        return Store.ok("领取成功，请在" + machine.getString("number") + "出纸口取纸巾");
    }

    /** A paid pack at 0.5 yuan (coins at the config's bili per yuan); WeChat/Alipay stay unpaid. */
    private JSONObject payPaper(Req req) {
        JSONObject user = store.user(req.userId());
        JSONObject machine = paperMachine(req.get("jiziid"));
        if (user == null || machine == null) {
            return Store.fail(user == null ? "用户不存在" : "机器不存在");
        }
        String zftype = req.get("zftype", "");
        double coins = "0".equals(zftype) ? PAPER_PRICE * store.object("config").getDoubleValue("bili") : 0;
        double money = "0".equals(zftype) ? 0 : PAPER_PRICE;
        String number = "ZJ" + System.currentTimeMillis();
        String refused = store.charge(user, zftype, money, coins, "购买纸巾", number);
        if (refused != null) {
            return Store.fail(refused);
        }
        dispense(user, machine, "paid", zftype, money, paidNow(zftype));
        return withPayment(Store.ok(paidNow(zftype) ? "支付成功，请取纸巾" : "请完成支付"), zftype, number, money);
    }

    private String freePackRefusal(JSONObject user) {
        if (user == null) {
            return "用户不存在";
        }
        if (!signedToday(user)) {
            return "今天还没有签到，签到后可免费领取纸巾";
        }
        if ("1".equals(user.getString("isreceivepaper"))) {
            return "您今天已经领取过了，请明天在来哦！";
        }
        return null;
    }

    /**
     * Only a paperlog row is written here: no command goes to any tissue machine, although
     * freePaper and paperOrPay answer that the command was sent or that the pack can be taken, so
     * nothing is dispensed.
     */
    private void dispense(JSONObject user, JSONObject machine, String kind, String zftype, double money, boolean paid) {
        JSONObject row = new JSONObject(true);
        row.put("id", store.nextId("paperlog"));
        row.put("user_id", user.getString("user_id"));
        row.put("jiziid", machine.getString("id"));
        row.put("kind", kind);
        row.put("zftype", zftype);
        row.put("money", Store.money(money));
        row.put("paystate", paid ? "1" : "0");
        row.put("time", store.now());
        store.table("paperlog").add(row);
    }

    private boolean signedToday(JSONObject user) {
        for (JSONObject row : store.where("signs", "user_id", user.getString("user_id"))) {
            if (today().equals(row.getString("date"))) {
                return true;
            }
        }
        return false;
    }

    private String today() {
        return store.now().substring(0, 10);
    }

    private JSONObject paperMachine(String id) {
        JSONObject machine = store.find("machines", "id", id);
        return machine != null && "paper".equals(machine.getString("kind")) ? machine : null;
    }

    private List<JSONObject> machines(String school, String kind) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject machine : store.where("machines", "school_id", school)) {
            if (kind.equals(machine.getString("kind"))) {
                rows.add(machine);
            }
        }
        return rows;
    }

    // ---- helpers ----

    private static boolean paidNow(String zftype) {
        return "0".equals(zftype) || "3".equals(zftype);
    }

    /** WeChat (1) gets an app-pay object, Alipay (2) an order string under "message"; nothing pays them. */
    private static JSONObject withPayment(JSONObject out, String zftype, String number, double money) {
        if ("1".equals(zftype)) {
            JSONObject wx = new JSONObject(true);
            // The WeChat SDK cannot complete this request, because WeChat Pay needs a prepay id
            // issued by its own service and a valid merchant signature, and this object carries
            // made-up ids and the sign "UNSIGNED", so a wish or pack paid this way keeps paystate
            // 0.
            wx.put("appid", "wx0000000000000000");
            wx.put("partnerid", "1000000000");
            wx.put("prepayid", "wx" + number);
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", number);
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", "UNSIGNED");
            out.put("message", wx);
        } else if ("2".equals(zftype)) {
            // Alipay likewise checks the sign of an order string against the merchant's key, so
            // the Alipay SDK cannot pay this one and the row keeps paystate 0.
            out.put("message", "app_id=2000000000000000&out_trade_no=" + number + "&total_amount=" + Store.money(money) + "&sign=UNSIGNED");
        }
        return out;
    }

    private static List<String> ids(String csv) {
        List<String> ids = new ArrayList<>();
        if (csv != null) {
            for (String id : csv.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    private static JSONObject list(List<?> rows) {
        JSONObject out = Store.ok("获取成功");
        out.put("list", new JSONArray(new ArrayList<Object>(rows)));
        return out;
    }
}
