// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tasks (renwu.php, receive.php). Tables: tasks (id = task_id; school_id "" = every school;
 * state_id 0 pending review, 1 approved, 2 rejected; paid "0" while a WeChat/Alipay payment is
 * open), receives (id = receive_id; kind "" a claim, "buyout" a contract buyout, "member" a team
 * member under parent_id; status as the app reads task_state), payments (open online payments),
 * and the reference tables tags, jimidu, userlevels, taskpics, taskbanners.
 */
public class TaskApi {

    private static final String[] STATUS = {"", "申请中", "进行中", "审核中", "已完成", "", "", "未通过", "买断未通过", "", "已过期"};

    private final Store store;

    public TaskApi(Store store) {
        this.store = store;
    }

    public void register(Map<String, Handler> routes) {
        routes.put("renwu.php?targetlist", req -> all("tags"));
        routes.put("renwu.php?jimidu", req -> all("jimidu"));
        routes.put("renwu.php?userlevel", req -> all("userlevels"));
        routes.put("renwu.php?piclist", req -> all("taskpics"));
        routes.put("renwu.php?task_banner", req -> all("taskbanners"));
        routes.put("renwu.php?index", this::index);
        routes.put("renwu.php?tasklist", this::taskList);
        routes.put("renwu.php?taskinfo", this::taskInfo);
        routes.put("renwu.php?addtask", this::addTask);
        routes.put("renwu.php?mytaskcan", this::myTasks);
        routes.put("renwu.php?mytaskuser", this::participants);
        routes.put("receive.php?Task_receive", this::receive);
        routes.put("receive.php?Confirm_receive", this::submitProof);
        routes.put("receive.php?querenwanc", this::review);
        routes.put("receive.php?BuyoutApp", this::buyout);
        routes.put("receive.php?confirm_prin", this::joinTeam);
        routes.put("share.php?task", this::sharePage);
    }

    private JSONObject all(String table) {
        JSONObject out = Store.ok("获取成功");
        out.put("list", store.table(table).clone());
        return out;
    }

    // ---- lists ----

    /** The task hall: approved, running tasks of the school or of every school; isgroom=1 only recommended ones. */
    private JSONObject index(Req req) {
        List<JSONObject> rows = open(req, t -> !"1".equals(req.get("isgroom")) || "1".equals(t.getString("isgroom")));
        JSONObject out = Store.ok("获取成功");
        out.put("tasklist", new JSONArray(new ArrayList<>(rows)));
        return out;
    }

    /** Search: keyword, secrecy level (0 = all), tag (tarid) or category (leixing = cat_id), paged. */
    private JSONObject taskList(Req req) {
        String jimidu = req.get("jimidu", "0");
        List<JSONObject> rows = open(req, t -> ("0".equals(jimidu) || jimidu.equals(t.getString("jimidu")))
                && (req.get("tarid") == null || req.get("tarid").equals(t.getString("tarid")))
                && (req.get("leixing") == null || req.get("leixing").equals(t.getString("cat_id"))));
        JSONObject out = Store.ok("获取成功");
        out.put("tasklist", store.page(rows, req.page()));
        return out;
    }

    private List<JSONObject> open(Req req, Predicate<JSONObject> filter) {
        String school = req.get("school_id");
        String keyword = req.get("task_name");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject task : Store.newestFirst(store.rows("tasks", row -> true))) {
            if (live(task) && "1".equals(task.getString("state_id")) && time(task.getString("task_out_time")) > System.currentTimeMillis()
                    && (blank(task.getString("school_id")) || task.getString("school_id").equals(school))
                    && (keyword == null || task.getString("task_name").contains(keyword)) && filter.test(task)) {
                rows.add(row(task));
            }
        }
        return rows;
    }

    /** state 1: tasks I hold a claim on; state 2: tasks I published, in any review state. */
    private JSONObject myTasks(Req req) {
        String me = req.userId();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject task : Store.newestFirst(store.rows("tasks", row -> true))) {
            JSONObject mine = own(task, me);
            JSONObject row = row(task);
            if ("1".equals(req.get("state")) && mine != null) {
                row.put("task_receive_time", mine.getString("receive_time"));
                row.put("task_receive_statuss", STATUS[mine.getIntValue("status")]);
                row.put("istaskprin", "buyout".equals(mine.getString("kind")) && me.equals(task.getString("task_prin")) ? "1" : "0");
            } else if ("2".equals(req.get("state")) && live(task) && me != null && me.equals(task.getString("uid"))) {
                row.put("task_receive_statuss", new String[] {"待审核", "已通过", "已拒绝"}[task.getIntValue("state_id")]);
            } else {
                continue;
            }
            rows.add(row);
        }
        JSONObject out = Store.ok("获取成功");
        out.put("tasklist", store.page(rows, req.page()));
        return out;
    }

    /** A list row. */
    private JSONObject row(JSONObject task) {
        JSONObject level = store.find("jimidu", "id", task.getString("jimidu"));
        JSONObject row = new JSONObject(true);
        row.put("task_id", task.getString("id"));
        for (String field : new String[] {"task_name", "task_photo", "cat_id", "task_user_number", "task_start_time",
                "task_out_time", "task_addresss", "task_add_time", "state_id"}) {
            row.put(field, task.getString(field));
        }
        row.put("jimidu", level == null ? "" : level.getString("name"));
        row.put("jimidupic", level == null ? "" : level.getString("pic"));
        row.put("jianglitext", reward(task));
        row.put("shengcount", places(task));
        row.put("task_type", task.getString("cat_id"));
        return row;
    }

    private static String reward(JSONObject task) {
        if ("2".equals(task.getString("cat_id"))) {
            return "现金:" + task.getString("buyout_money") + " 呗币:" + task.getString("buyout_points");
        }
        switch (task.getIntValue("task_reward")) {
            case 1:
                return "现金:" + task.getString("task_money");
            case 2:
                return "呗币:" + task.getString("task_points");
            default:
                return task.getString("rewardtext");
        }
    }

    /** Places left: the number of people less the claims (ordinary) or team members (contract) not refused. */
    private int places(JSONObject task) {
        int taken = 0;
        for (JSONObject r : store.where("receives", "task_id", task.getString("id"))) {
            boolean counts = "2".equals(task.getString("cat_id")) ? "member".equals(r.getString("kind")) : true;
            if (counts && r.getIntValue("status") != 7 && r.getIntValue("status") != 8) {
                taken++;
            }
        }
        return Math.max(0, task.getIntValue("task_user_number") - taken);
    }

    // ---- detail ----

    /** The task by task_id, or by receive_id (a scanned team QR): with the caller's own claim state. */
    private JSONObject taskInfo(Req req) {
        String me = req.userId();
        JSONObject scanned = store.find("receives", "id", req.get("receive_id"));
        JSONObject task = task(scanned != null ? scanned.getString("task_id") : req.get("task_id"));
        if (task == null || !live(task) || (req.get("receive_id") != null && scanned == null)) {
            return Store.fail("任务不存在");
        }
        JSONObject level = store.find("jimidu", "id", task.getString("jimidu"));
        JSONObject tag = store.find("tags", "tarid", task.getString("tarid"));
        JSONObject info = new JSONObject(true);
        info.put("task_id", task.getString("id"));
        for (String field : new String[] {"task_name", "task_add_time", "task_num", "phone", "tarid", "task_user_number",
                "task_start_time", "task_out_time", "task_addresss", "task_desc", "task_photo", "cat_id", "uid", "state_id",
                "noshenhe", "task_reward", "task_money", "task_points", "rewardtext", "task_user_reward", "isyajin",
                "buyout_money", "buyout_points", "buyout_team_points", "task_buyout_money", "task_buyout_points",
                "isbuyout", "task_prin", "iswen"}) {
            info.put(field, task.getString(field) == null ? "" : task.getString(field));
        }
        info.put("jimidu", level == null ? "" : level.getString("name"));
        info.put("tarname", tag == null ? "" : tag.getString("tarname"));
        info.put("shengcount", places(task));
        info.put("yajin", Store.money(task.getDoubleValue("buyout_money") / 2));
        JSONObject sender = store.user(task.getString("uid"));
        JSONObject prin = store.user(task.getString("task_prin"));
        info.put("sendheadpic", sender == null ? "" : sender.getString("headimgurl"));
        info.put("sendnickname", sender == null ? "" : sender.getString("nickname"));
        info.put("chengbaoheadpic", prin == null ? "" : prin.getString("headimgurl"));
        info.put("chengbaonickname", prin == null ? "" : prin.getString("nickname"));
        JSONObject mine = own(task, me);
        info.put("isreceive", mine == null ? "0" : "1");
        info.put("task_state", mine == null ? "" : mine.getString("status"));
        info.put("receive_id", scanned != null ? scanned.getString("id") : mine == null ? "" : mine.getString("id"));
        info.put("text", mine == null ? "" : mine.getString("text"));
        info.put("piclist", mine == null || mine.getJSONArray("piclist") == null ? new JSONArray() : mine.getJSONArray("piclist").clone());
        info.put("iswenda", mine != null && answered(task, mine) ? "1" : "0");
        JSONArray faces = new JSONArray();
        for (JSONObject r : store.where("receives", "task_id", task.getString("id"))) {
            JSONObject user = store.user(r.getString("user_id"));
            if (user != null && !"buyout".equals(r.getString("kind"))) {
                JSONObject face = new JSONObject(true);
                face.put("headpic", user.getString("headimgurl"));
                face.put("nickname", user.getString("nickname"));
                faces.add(face);
            }
        }
        info.put("imglist", faces);
        JSONObject lead = lead(task);
        info.put("mycode", lead == null ? "" : store.url("qrcode/" + lead.getString("id") + ".png"));
        JSONObject out = Store.ok("获取成功");
        out.put("info", info);
        return out;
    }

    /** A questionnaire sent from share.php?action=wenjuan (table wenjuan) for this claim or this user's task. */
    private boolean answered(JSONObject task, JSONObject mine) {
        for (JSONObject row : store.where("wenjuan", "user_id", mine.getString("user_id"))) {
            if (task.getString("id").equals(row.getString("task_id")) || mine.getString("id").equals(row.getString("receive_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The landing page of a shared task link. */
    private JSONObject sharePage(Req req) {
        JSONObject task = task(req.get("id"));
        JSONObject out = new JSONObject();
        out.put("html", task == null || !live(task) ? SharePages.html("任务", "<p>任务不存在</p>")
                : SharePages.html(task.getString("task_name"), "<p>" + SharePages.esc(task.getString("task_desc")) + "</p><p>地点："
                + SharePages.esc(task.getString("task_addresss")) + "</p><p>奖励：" + SharePages.esc(reward(task))
                + "</p><p>下载校园帮 App 领取任务。</p>"));
        return out;
    }

    // ---- publishing ----

    /** Publishing needs the publisher state (power 4); the fee is paid here and the task waits for review. */
    private JSONObject addTask(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("请先登录");
        }
        if (!"4".equals(user.getString("power"))) {
            return Store.fail("您还不是任务发布者，请先申请");
        }
        String name = req.get("task_name");
        if (name == null || name.trim().isEmpty()) {
            return Store.fail("请输入任务标题");
        }
        if (name.length() > 10) {
            return Store.fail("任务标题的长度不能超过10");
        }
        int number = req.getInt("task_user_number", 0);
        JSONObject level = store.find("jimidu", "id", req.get("jimidu"));
        long start = time(req.get("task_start_time"));
        long end = time(req.get("task_out_time"));
        if (req.get("phone") == null || number <= 0 || store.find("tags", "tarid", req.get("tarid")) == null
                || level == null || store.find("userlevels", "lid", req.get("task_user_reward")) == null) {
            return Store.fail("请完整填写任务信息");
        }
        if (start < 0 || end <= start) {
            return Store.fail("任务结束时间不能早于开始时间");
        }
        int kind = req.getInt("task_reward", -1);
        double money = 0;
        double coins = 0;
        if (kind == 1) {
            money = req.getDouble("task_money", 0) * number + level.getDoubleValue("money");
        } else if (kind == 2) {
            coins = req.getDouble("task_points", 0) * number + level.getDoubleValue("score");
        }
        if ((kind == 1 && req.getDouble("task_money", 0) <= 0) || (kind == 2 && req.getDouble("task_points", 0) <= 0)
                || (kind == 0 && req.get("rewardtext") == null) || kind < 0 || kind > 2) {
            return Store.fail("请选择任务奖励");
        }
        String zftype = req.get("zftype");
        if (kind == 2 && !"0".equals(zftype)) {
            return Store.fail("呗币类任务请使用呗币支付");
        }
        String photo = req.file("task_photo");
        if (photo == null) {
            return Store.fail("请上传任务图片");
        }
        String id = store.nextId("tasks");
        String taskNumber = "RW" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id;
        String refused = store.charge(user, zftype, money, coins, "发布任务", taskNumber);
        if (refused != null) {
            return Store.fail(refused);
        }
        JSONObject task = new JSONObject(true);
        task.put("id", id);
        task.put("uid", user.getString("user_id"));
        task.put("school_id", req.get("school_id", ""));
        task.put("cat_id", "1");
        task.put("task_name", name);
        task.put("task_photo", photo);
        for (String field : new String[] {"tarid", "jimidu", "task_user_reward", "phone", "task_start_time", "task_out_time",
                "task_addresss", "task_desc", "rewardtext"}) {
            task.put(field, req.get(field, ""));
        }
        task.put("task_add_time", store.now());
        task.put("task_num", taskNumber);
        task.put("task_user_number", String.valueOf(number));
        task.put("task_reward", String.valueOf(kind));
        task.put("task_money", kind == 1 ? req.get("task_money") : "");
        task.put("task_points", kind == 2 ? BigDecimal.valueOf(req.getDouble("task_points", 0) * 0.9).stripTrailingZeros().toPlainString() : "");
        task.put("state_id", "0");
        task.put("noshenhe", "");
        task.put("isgroom", "0");
        task.put("iswen", "0");
        task.put("isyajin", "1");
        task.put("isbuyout", "0");
        task.put("task_prin", "");
        boolean online = "1".equals(zftype) || "2".equals(zftype);
        task.put("paid", online && money > 0 ? "0" : "1");
        store.table("tasks").add(task);
        if (online && money > 0) {
            return pending(user, zftype, "task", id, money, "任务已创建，请完成支付");
        }
        return Store.ok("发布成功，等待审核");
    }

    /** An online payment left open: the app hands "message" to the WeChat/Alipay stand-in, which never pays. */
    private JSONObject pending(JSONObject user, String zftype, String purpose, String target, double money, String msg) {
        JSONObject payment = new JSONObject(true);
        payment.put("id", store.nextId("payments"));
        payment.put("user_id", user.getString("user_id"));
        payment.put("purpose", purpose);
        payment.put("target_id", target);
        payment.put("money", Store.money(money));
        payment.put("zftype", zftype);
        payment.put("status", "unpaid");
        payment.put("time", store.now());
        store.table("payments").add(payment);
        JSONObject out = Store.ok(msg);
        if ("1".equals(zftype)) {
            JSONObject wx = new JSONObject(true);
            // The appid, partnerid and sign are fixed values here, and prepayid is built from the
            // local payment id. A real WeChat Pay app payment differs on both points: prepayid
            // comes from WeChat's order call, and sign is computed over these fields with the
            // merchant key.
            wx.put("appid", "wx0000000000000000");
            wx.put("partnerid", "1000000000");
            wx.put("prepayid", "prepay" + payment.getString("id"));
            wx.put("package", "Sign=WXPay");
            wx.put("noncestr", "n" + payment.getString("id"));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("sign", "UNSIGNED");
            out.put("message", wx);
        } else {
            // This order string carries only the trade number and the amount, with no app id,
            // method or signature. A real Alipay app payment needs those signed fields.
            out.put("message", "out_trade_no=PAY" + payment.getString("id") + "&total_amount=" + Store.money(money));
        }
        return out;
    }

    // ---- claims ----

    /** Claiming an ordinary task: approved, running, places left, level and school fit, not claimed yet. */
    private JSONObject receive(Req req) {
        JSONObject user = store.user(req.userId());
        JSONObject task = task(req.get("task_id"));
        String refused = claimable(user, task);
        if (refused != null) {
            return Store.fail(refused);
        }
        if (!"1".equals(task.getString("cat_id"))) {
            return Store.fail("承包任务请先买断");
        }
        if (places(task) <= 0) {
            return Store.fail("任务名额已满");
        }
        newReceive(task, user, "", "", "2");
        return Store.ok("领取成功，请按要求完成任务");
    }

    private String claimable(JSONObject user, JSONObject task) {
        if (user == null) {
            return "请先登录";
        }
        if (task == null || !live(task) || !"1".equals(task.getString("state_id"))) {
            return "任务不存在";
        }
        long now = System.currentTimeMillis();
        if (time(task.getString("task_start_time")) > now || time(task.getString("task_out_time")) <= now) {
            return "不在任务时间内";
        }
        if (user.getString("user_id").equals(task.getString("uid"))) {
            return "不能领取自己发布的任务";
        }
        if (!blank(task.getString("school_id")) && !task.getString("school_id").equals(user.getString("school_id"))) {
            return "该任务不对您的学校开放";
        }
        if (rank(user) < task.getIntValue("task_user_reward")) {
            return "您的会员等级不足";
        }
        if (own(task, user.getString("user_id")) != null) {
            return "您已领取过该任务";
        }
        return null;
    }

    /** The lid of the user's level, found by its name (user_rank). */
    private int rank(JSONObject user) {
        JSONObject level = store.find("userlevels", "level_name", user.getString("user_rank"));
        return level == null ? 0 : level.getIntValue("lid");
    }

    private JSONObject newReceive(JSONObject task, JSONObject user, String kind, String parent, String status) {
        JSONObject r = new JSONObject(true);
        r.put("id", store.nextId("receives"));
        r.put("task_id", task.getString("id"));
        r.put("user_id", user.getString("user_id"));
        r.put("kind", kind);
        r.put("parent_id", parent);
        r.put("status", status);
        r.put("text", "");
        r.put("piclist", new JSONArray());
        r.put("noshenhe", "");
        r.put("receive_time", store.now());
        store.table("receives").add(r);
        return r;
    }

    /** The proof of a claim in progress (or of a contractor's work): text and up to 3 photos; the publisher is told. */
    private JSONObject submitProof(Req req) {
        JSONObject r = store.find("receives", "id", req.get("id"));
        if (r == null || !r.getString("user_id").equals(req.userId()) || "member".equals(r.getString("kind"))) {
            return Store.fail("任务记录不存在");
        }
        if (r.getIntValue("status") != 2) {
            return Store.fail("当前状态不能提交");
        }
        if (req.get("text") == null) {
            return Store.fail("请描述完成情况");
        }
        JSONArray pics = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            String url = req.file("pic" + i);
            if (url != null) {
                pics.add(url);
            }
        }
        r.put("text", req.get("text"));
        r.put("piclist", pics);
        r.put("status", "3");
        r.put("submit_time", store.now());
        JSONObject task = task(r.getString("task_id"));
        store.message(task.getString("uid"), "1", "任务进度", "您发布的任务“" + task.getString("task_name") + "”有新的完成提交，请审核。", task.getString("id"));
        return Store.ok("提交成功，等待发布者审核");
    }

    /** The publisher's view of the claims on a task, paged. */
    private JSONObject participants(Req req) {
        JSONObject task = task(req.get("task_id"));
        if (task == null || !task.getString("uid").equals(req.userId())) {
            return Store.fail("任务不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject r : store.where("receives", "task_id", task.getString("id"))) {
            JSONObject user = store.user(r.getString("user_id"));
            int status = r.getIntValue("status");
            if (user == null || "member".equals(r.getString("kind")) || status == 1 || status == 8) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.put("receive_id", r.getString("id"));
            row.put("headpic", user.getString("headimgurl"));
            row.put("nickname", user.getString("nickname"));
            row.put("text", r.getString("text"));
            row.put("noshenhe", r.getString("noshenhe"));
            row.put("task_receive_status", r.getString("status"));
            row.put("piclist", r.getJSONArray("piclist") == null ? new JSONArray() : r.getJSONArray("piclist").clone());
            list.add(row);
        }
        JSONObject out = Store.ok("获取成功");
        out.put("list", store.page(list, req.page()));
        return out;
    }

    /** Approve (istype 0: the reward is paid) or refuse (istype 1, with a reason) a submitted claim. */
    private JSONObject review(Req req) {
        JSONObject r = store.find("receives", "id", req.get("id"));
        JSONObject task = r == null ? null : task(r.getString("task_id"));
        if (task == null || !task.getString("uid").equals(req.userId())) {
            return Store.fail("任务记录不存在");
        }
        if (r.getIntValue("status") != 3) {
            return Store.fail("该记录不在审核中");
        }
        JSONObject worker = store.user(r.getString("user_id"));
        if ("1".equals(req.get("istype"))) {
            if (req.get("noshenhe") == null) {
                return Store.fail("请输入拒绝原因");
            }
            r.put("status", "7");
            r.put("noshenhe", req.get("noshenhe"));
            store.message(worker.getString("user_id"), "7", "任务未通过", "您提交的任务“" + task.getString("task_name") + "”未通过：" + req.get("noshenhe"), task.getString("id"));
            return Store.ok("已拒绝");
        }
        r.put("status", "4");
        if ("2".equals(task.getString("cat_id"))) {
            store.credit(worker, task.getDoubleValue("buyout_money"), task.getDoubleValue("buyout_points"), "承包任务奖励", task.getString("task_num"));
            for (JSONObject m : store.where("receives", "parent_id", r.getString("id"))) {
                m.put("status", "4");
                store.credit(store.user(m.getString("user_id")), 0, task.getDoubleValue("buyout_team_points"), "承包任务成员奖励", task.getString("task_num"));
            }
        } else if ("1".equals(task.getString("task_reward"))) {
            store.credit(worker, task.getDoubleValue("task_money"), 0, "任务奖励", task.getString("task_num"));
        } else if ("2".equals(task.getString("task_reward"))) {
            store.credit(worker, 0, task.getDoubleValue("task_points"), "任务奖励", task.getString("task_num"));
        }
        store.message(worker.getString("user_id"), "4", "任务已完成", "您提交的任务“" + task.getString("task_name") + "”已通过审核。", task.getString("id"));
        return Store.ok("审核通过");
    }

    // ---- contract tasks ----

    /** Buying out a contract task: the price is paid here, and the application waits for the back office. */
    private JSONObject buyout(Req req) {
        JSONObject user = store.user(req.userId());
        JSONObject task = task(req.get("task_id"));
        String refused = claimable(user, task);
        if (refused != null) {
            return Store.fail(refused);
        }
        if (!"2".equals(task.getString("cat_id")) || "1".equals(task.getString("isbuyout"))) {
            return Store.fail("该任务不能买断");
        }
        double money = task.getDoubleValue("task_buyout_money") + ("0".equals(task.getString("isyajin")) ? task.getDoubleValue("buyout_money") / 2 : 0);
        double coins = task.getDoubleValue("task_buyout_points");
        String zftype = req.get("zftype");
        if (("1".equals(zftype) || "2".equals(zftype)) && money > 0) {
            return pending(user, zftype, "buyout", task.getString("id"), money, "买断订单已创建，请完成支付");
        }
        // coins are always taken as coins: "0" takes them with the cash part from the balance
        boolean coinsToo = coins > 0 && ("3".equals(zftype) || "1".equals(zftype) || "2".equals(zftype));
        refused = store.charge(user, coinsToo ? "0" : zftype, money, coins, "买断任务", task.getString("task_num"));
        if (refused != null) {
            return Store.fail(refused);
        }
        newReceive(task, user, "buyout", "", "1");
        return Store.ok("买断申请已提交，等待审核");
    }

    /** Joining the team of a bought-out task through the contractor's claim (rec_id, from the scanned QR). */
    private JSONObject joinTeam(Req req) {
        JSONObject user = store.user(req.userId());
        JSONObject lead = store.find("receives", "id", req.get("rec_id"));
        JSONObject task = lead == null ? null : task(lead.getString("task_id"));
        if (task != null && (!"buyout".equals(lead.getString("kind")) || lead.getIntValue("status") != 2)) {
            return Store.fail("该任务暂不能加入");
        }
        String refused = claimable(user, task);
        if (refused != null) {
            return Store.fail(refused);
        }
        if (places(task) <= 0) {
            return Store.fail("任务名额已满");
        }
        newReceive(task, user, "member", lead.getString("id"), "2");
        return Store.ok("领取成功，您已加入承包团队");
    }

    /** The contractor's claim of a bought-out task. */
    private JSONObject lead(JSONObject task) {
        for (JSONObject r : store.where("receives", "task_id", task.getString("id"))) {
            if ("buyout".equals(r.getString("kind")) && r.getString("user_id").equals(task.getString("task_prin"))) {
                return r;
            }
        }
        return null;
    }

    // ---- helpers ----

    private JSONObject task(String id) {
        return store.find("tasks", "id", id);
    }

    /** A task whose online payment is still open is not published. */
    private static boolean live(JSONObject task) {
        return !"0".equals(task.getString("paid"));
    }

    /** The user's claim on the task (a claim, a buyout or a team membership), or null. */
    private JSONObject own(JSONObject task, String userId) {
        for (JSONObject r : store.where("receives", "task_id", task.getString("id"))) {
            if (r.getString("user_id").equals(userId)) {
                return r;
            }
        }
        return null;
    }

    /** A "yyyy-MM-dd HH:mm[:ss]" time in milliseconds; -1 when missing or unreadable. */
    private static long time(String text) {
        try {
            return text == null ? -1 : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.isEmpty() || text.equals("0");
    }
}
