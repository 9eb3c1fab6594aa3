// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Accounts and profile (user.php), reference lists, content and version (renwu.php), config and the
 * wallet (userinfo.php). SMS codes live only in memory: a code is "sent" by printing it, and register,
 * getpwd and a new-phone boundphone need the one issued for that phone in the last ten minutes, sent back
 * as mobile_code.
 */
public class AccountApi {

    private static final long CODE_MINUTES = 10;
    private static final String BANNED = "您已被禁止登录,如有问题,请与管客服联系";

    private final Store store;
    private final Random random = new Random();
    /** "purpose:phone" → the code sent and when it expires. */
    private final Map<String, SmsCode> codes = new HashMap<>();

    private record SmsCode(String code, long expires) {
    }

    public AccountApi(Store store) {
        this.store = store;
    }

    public void register(Map<String, Handler> routes) {
        routes.put("user.php?ajax_user_login", this::login);
        routes.put("user.php?thirdlogin", this::thirdLogin);
        routes.put("user.php?existphone", this::existPhone);
        routes.put("user.php?sms", req -> sendCode(req, "register"));
        routes.put("user.php?getpwdsms", req -> sendCode(req, "getpwd"));
        routes.put("user.php?register", this::registerUser);
        routes.put("user.php?boundphone", this::boundPhone);
        routes.put("user.php?getpwd", this::resetPassword);
        routes.put("user.php?editpwd", this::editPassword);
        routes.put("user.php?userinfo", this::userInfo);
        routes.put("user.php?useredit", this::editProfile);
        routes.put("user.php?authen", this::authen);
        routes.put("user.php?apply", this::apply);
        routes.put("user.php?ispush", this::setPush);
        routes.put("user.php?setregistration_id", this::setRegistrationId);
        routes.put("user.php?mynews", this::myNews);
        routes.put("user.php?delnews", this::deleteNews);
        routes.put("renwu.php?schoollist", this::schools);
        routes.put("renwu.php?zhuanye", this::majors);
        routes.put("renwu.php?content", req -> info("", store.object("content")));
        routes.put("renwu.php?isversion", this::version);
        routes.put("userinfo.php?config", req -> info("", store.object("config")));
        routes.put("userinfo.php?mymoney", this::moneyLog);
        routes.put("userinfo.php?withdraw", this::withdraw);
        routes.put("userinfo.php?withdrawlist", this::withdrawals);
        routes.put("goods.php?address", this::addresses);
        routes.put("goods.php?addressadd", req -> saveAddress(req, null));
        routes.put("goods.php?addressedit", req -> saveAddress(req, req.get("addressid")));
        routes.put("goods.php?addressdel", this::deleteAddress);
    }

    // ---- sign-in and registration ----

    private JSONObject login(Req req) {
        JSONObject user = store.find("users", "mobile_phone", req.get("phone"));
        if (user == null) {
            return Store.fail("该手机号未注册");
        }
        if (!hash(req.get("password", "")).equals(user.getString("password"))) {
            return Store.fail("密码错误");
        }
        if (isBanned(user)) {
            return Store.fail(BANNED);
        }
        return withUser(Store.ok("登录成功"), user);
    }

    /** 1 = signed in; 2 = that third-party account has no phone yet (the app opens Bindphone); 0 = banned. */
    private JSONObject thirdLogin(Req req) {
        String[] link = thirdPartyId(req);
        if (link == null) {
            return Store.code(3, "缺少第三方账号");
        }
        JSONObject user = store.find("users", link[0], link[1]);
        if (user == null) {
            return Store.code(2, "请绑定手机号");
        }
        if (isBanned(user)) {
            return Store.fail(BANNED);
        }
        return withUser(Store.ok("登录成功"), user);
    }

    /** Here Code 1 means the phone is taken, 0 that it is free. */
    private JSONObject existPhone(Req req) {
        if (store.find("users", "mobile_phone", req.get("phone")) != null) {
            return Store.ok("手机号已注册");
        }
        return Store.fail("手机号未注册");
    }

    private JSONObject sendCode(Req req, String purpose) {
        String phone = req.get("phone");
        if (!isPhone(phone)) {
            return Store.fail("手机号格式不正确");
        }
        boolean taken = store.find("users", "mobile_phone", phone) != null;
        if (purpose.equals("register") && taken) {
            return Store.fail("该手机号已注册");
        }
        if (purpose.equals("getpwd") && !taken) {
            return Store.fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(purpose + ":" + phone, new SmsCode(code, System.currentTimeMillis() + CODE_MINUTES * 60_000));
        System.out.println("backend: SMS to " + phone + ": 您的验证码是" + code + "，" + CODE_MINUTES + "分钟内有效");
        JSONObject out = Store.ok("验证码已发送");
        out.put("mobile_code", code);
        return out;
    }

    /** Uses up the code sent to that phone for that purpose; false when it is not the code given or has expired. */
    private boolean takeCode(String purpose, String phone, String code) {
        SmsCode sent = codes.remove(purpose + ":" + phone);
        return sent != null && sent.code().equals(code) && sent.expires() > System.currentTimeMillis();
    }

    private JSONObject registerUser(Req req) {
        String phone = req.get("mobile_phone");
        String password = req.get("password");
        if (!isPhone(phone)) {
            return Store.fail("手机号格式不正确");
        }
        if (store.find("users", "mobile_phone", phone) != null) {
            return Store.fail("该手机号已注册");
        }
        if (!isPassword(password)) {
            return Store.fail("请输入6-20位大小写字母或数字");
        }
        if (!takeCode("register", phone, req.get("mobile_code"))) {
            return Store.fail("验证码已失效，请重新获取");
        }
        JSONObject user = newUser(phone, "用户" + phone.substring(7));
        user.put("password", hash(password));
        return withUser(Store.ok("注册成功"), user);
    }

    /**
     * Links a WeChat/Weibo/QQ account to a phone. With a password (VerdityPwd) the phone is an existing
     * account whose password is checked; without one (Bindphone) a new account is made for the phone,
     * which needs the SMS code sent to it (mobile_code).
     */
    private JSONObject boundPhone(Req req) {
        String phone = req.get("mobile_phone");
        if (!isPhone(phone)) {
            return Store.fail("手机号格式不正确");
        }
        List<String[]> links = thirdPartyIds(req);
        if (links.isEmpty()) {
            return Store.fail("缺少第三方账号");
        }
        for (String[] link : links) {
            JSONObject owner = store.find("users", link[0], link[1]);
            if (owner != null && !phone.equals(owner.getString("mobile_phone"))) {
                return Store.fail("该第三方账号已绑定其他手机号");
            }
        }
        JSONObject user = store.find("users", "mobile_phone", phone);
        if (req.get("password") != null) {
            if (user == null) {
                return Store.fail("该手机号未注册");
            }
            if (!hash(req.get("password")).equals(user.getString("password"))) {
                return Store.fail("密码错误");
            }
            if (isBanned(user)) {
                return Store.fail(BANNED);
            }
        } else {
            if (user != null) {
                return Store.fail("该手机号已注册，请验证登录密码");
            }
            if (!takeCode("register", phone, req.get("mobile_code"))) {
                return Store.fail("验证码已失效，请重新获取");
            }
            user = newUser(phone, req.get("nickname", "用户" + phone.substring(7)));
            String avatar = req.file("headpic");
            if (avatar != null) {
                user.put("headimgurl", avatar);
            }
        }
        for (String[] link : links) {
            user.put(link[0], link[1]);
        }
        return withUser(Store.ok("绑定成功"), user);
    }

    private JSONObject resetPassword(Req req) {
        JSONObject user = store.find("users", "mobile_phone", req.get("mobile_phone"));
        if (user == null) {
            return Store.fail("该手机号未注册");
        }
        if (!isPassword(req.get("password"))) {
            return Store.fail("请输入6-20位大小写字母或数字");
        }
        if (!takeCode("getpwd", req.get("mobile_phone"), req.get("mobile_code"))) {
            return Store.fail("验证码已失效，请重新获取");
        }
        user.put("password", hash(req.get("password")));
        return Store.ok("密码重置成功，请登录");
    }

    private JSONObject editPassword(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("用户不存在");
        }
        if (!hash(req.get("loginCode", "")).equals(user.getString("password"))) {
            return Store.fail("原密码错误");
        }
        if (!isPassword(req.get("newCode"))) {
            return Store.fail("请输入6-20位大小写字母或数字");
        }
        user.put("password", hash(req.get("newCode")));
        return Store.ok("密码修改成功");
    }

    // ---- profile ----

    /** Code 2 for a banned or unknown user: the app then signs out instead of waiting. */
    private JSONObject userInfo(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.code(2, "用户不存在");
        }
        if (isBanned(user)) {
            return Store.code(2, BANNED);
        }
        return withUser(Store.ok("获取成功"), user);
    }

    private JSONObject editProfile(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("用户不存在");
        }
        if (req.get("zhuanye") != null && store.find("majors", "cat_id", req.get("zhuanye")) == null) {
            return Store.fail("专业不存在");
        }
        if (req.get("school_id") != null && store.find("schools", "id", req.get("school_id")) == null) {
            return Store.fail("学校不存在");
        }
        String avatar = req.file("headimgurl");
        if (avatar != null) {
            user.put("headimgurl", avatar);
        }
        for (String field : new String[] {"nickname", "name", "grade", "school_id"}) {
            if (req.get(field) != null) {
                user.put(field, req.get(field));
            }
        }
        if (req.get("zhuanye") != null) {
            user.put("zhuanye_id", req.get("zhuanye"));
        }
        return Store.ok("修改成功");
    }

    /** Student-card upload: the account waits for the back office's review (power 1). */
    private JSONObject authen(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("用户不存在");
        }
        if (user.getIntValue("power") >= 2) {
            return Store.fail("您已通过学生认证");
        }
        String pic = req.file("pic");
        if (pic == null) {
            return Store.fail("请上传学生证照片");
        }
        user.put("card_pic", pic);
        user.put("power", "1");
        return Store.ok("提交成功，请等待审核");
    }

    /** Application to publish tasks: a verified student (power 2) waits for review (power 3). */
    private JSONObject apply(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("用户不存在");
        }
        switch (user.getIntValue("power")) {
            case 0:
            case 1:
                return Store.fail("请先完成学生认证");
            case 3:
                return Store.fail("您的申请正在审核中");
            case 4:
                return Store.fail("您已是发布者");
            default:
                break;
        }
        if (req.get("reason") == null) {
            return Store.fail("请填写申请理由");
        }
        user.put("apply_reason", req.get("reason"));
        user.put("power", "3");
        return Store.ok("申请已提交，请等待审核");
    }

    private JSONObject setPush(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("用户不存在");
        }
        user.put("ispush", "1".equals(req.get("ispush")) ? "1" : "0");
        return Store.ok("设置成功");
    }

    private JSONObject setRegistrationId(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("用户不存在");
        }
        user.put("registration_id", req.get("registration_id", ""));
        return Store.ok("ok");
    }

    // ---- messages ----

    private JSONObject myNews(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject message : Store.newestFirst(store.where("messages", "user_id", req.userId()))) {
            JSONObject row = new JSONObject(true);
            for (String field : new String[] {"id", "title", "content", "time", "type", "task_id"}) {
                row.put(field, message.getString(field));
            }
            rows.add(row);
        }
        return list(rows, req.page());
    }

    private JSONObject deleteNews(Req req) {
        JSONObject message = store.find("messages", "id", req.get("id"));
        if (message == null || !message.getString("user_id").equals(req.userId())) {
            return Store.fail("消息不存在");
        }
        store.table("messages").remove(message);
        return Store.ok("删除成功");
    }

    // ---- reference data and version ----

    /** Schools filtered by the region codes picked on the device and a name keyword. */
    private JSONObject schools(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < store.table("schools").size(); i++) {
            JSONObject school = store.table("schools").getJSONObject(i);
            if (matches(req, "province", school) && matches(req, "city", school) && matches(req, "area", school)
                    && (req.get("name") == null || school.getString("name").contains(req.get("name")))) {
                JSONObject row = new JSONObject(true);
                row.put("id", school.getString("id"));
                row.put("name", school.getString("name"));
                row.put("userState", school.getString("id"));
                rows.add(row);
            }
        }
        JSONObject out = Store.ok(rows.isEmpty() ? "没有找到学校" : "获取成功");
        out.put("list", rows);
        return out;
    }

    private static boolean matches(Req req, String field, JSONObject school) {
        return req.get(field) == null || req.get(field).equals(school.getString(field));
    }

    private JSONObject majors(Req req) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < store.table("majors").size(); i++) {
            JSONObject major = store.table("majors").getJSONObject(i);
            JSONObject row = new JSONObject(true);
            row.put("cat_id", major.getString("cat_id"));
            row.put("cat_name", major.getString("cat_name"));
            rows.add(row);
        }
        JSONObject out = Store.ok("获取成功");
        out.put("list", rows);
        return out;
    }

    private JSONObject version(Req req) {
        JSONObject version = store.object("version");
        JSONObject info = new JSONObject(true);
        info.put("name", version.getString("name"));
        info.put("url", store.url(version.getString("apk")));
        info.put("desc", version.getString("desc"));
        return info("获取成功", info);
    }

    // ---- wallet ----

    /** Balance moves, income (state 0) or expense (state 1), newest first. */
    private JSONObject moneyLog(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject log : Store.newestFirst(store.where("moneylog", "user_id", req.userId()))) {
            if (req.get("state") == null || req.get("state").equals(log.getString("state"))) {
                JSONObject row = new JSONObject(true);
                for (String field : new String[] {"time", "changedesc", "money", "tasknumber"}) {
                    row.put(field, log.getString(field));
                }
                rows.add(row);
            }
        }
        return list(rows, req.page());
    }

    /** Takes the amount and its 1% fee from the balance at once; the amount is paid out after review. */
    private JSONObject withdraw(Req req) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("用户不存在");
        }
        if (req.get("wxnumber") == null && req.get("zfbnumber") == null) {
            return Store.fail("请至少填写一个提现账号");
        }
        double money = Store.money(req.getDouble("money", 0)).doubleValue();
        if (money <= 0) {
            return Store.fail("请输入正确的提现金额");
        }
        // the fee TiXainActivity shows: DecimalFormat("#.00") rounds the typed amount * 0.01 half-even
        double fee = new BigDecimal(req.getDouble("money", 0) * 0.01).setScale(2, RoundingMode.HALF_EVEN).doubleValue();
        if (money + fee > store.balance(user) + 0.000001) {
            return Store.fail("余额不足，提现金额加手续费不能超过当前余额");
        }
        JSONObject request = new JSONObject(true);
        request.put("id", store.nextId("withdrawals"));
        request.put("user_id", user.getString("user_id"));
        request.put("wxnumber", req.get("wxnumber", ""));
        request.put("zfbnumber", req.get("zfbnumber", ""));
        request.put("money", String.format("%.2f", money));
        request.put("fee", String.format("%.2f", fee));
        request.put("type", "审核中");
        request.put("time", store.now());
        store.table("withdrawals").add(request);
        store.addMoney(user, -money, "提现", "TX" + request.getString("id"));
        store.addMoney(user, -fee, "提现手续费", "TX" + request.getString("id"));
        return Store.ok("提现申请已提交，预计1-3个工作日到账");
    }

    private JSONObject withdrawals(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject request : Store.newestFirst(store.where("withdrawals", "user_id", req.userId()))) {
            JSONObject row = new JSONObject(true);
            row.put("time", request.getString("time"));
            row.put("money", request.getString("money"));
            row.put("type", request.getString("type"));
            rows.add(row);
        }
        return list(rows, req.page());
    }

    // ---- delivery addresses (goods.php) ----

    /** The user's addresses, region codes with their names from the regions table. */
    private JSONObject addresses(Req req) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject address : store.where("addresses", "user_id", req.userId())) {
            JSONObject row = (JSONObject) address.clone();
            row.remove("user_id");
            for (String part : new String[] {"province", "city", "area"}) {
                JSONObject region = store.find("regions", "code", address.getString(part));
                row.put(part + "name", region == null ? "" : region.getString("name"));
            }
            rows.add(row);
        }
        JSONObject out = Store.ok("获取成功");
        out.put("list", rows);
        return out;
    }

    /** Adds (id null) or edits one of the user's addresses; a default one clears the others' state. */
    private JSONObject saveAddress(Req req, String id) {
        JSONObject user = store.user(req.userId());
        if (user == null) {
            return Store.fail("用户不存在");
        }
        JSONObject address = id == null ? new JSONObject(true) : ownAddress(req);
        if (address == null) {
            return Store.fail("地址不存在");
        }
        if (req.get("name") == null || req.get("address") == null) {
            return Store.fail("请填写联系人和详细地址");
        }
        if (!isPhone(req.get("phone"))) {
            return Store.fail("手机号格式不正确");
        }
        for (String part : new String[] {"province", "city", "area"}) {
            if (store.find("regions", "code", req.get(part)) == null) {
                return Store.fail("请选择所在区域");
            }
        }
        String state = "1".equals(req.get("state")) ? "1" : "0";
        if (state.equals("1")) {
            for (JSONObject other : store.where("addresses", "user_id", req.userId())) {
                other.put("state", "0");
            }
        }
        if (id == null) {
            address.put("id", store.nextId("addresses"));
            address.put("user_id", req.userId());
            store.table("addresses").add(address);
        }
        for (String field : new String[] {"name", "phone", "province", "city", "area", "address"}) {
            address.put(field, req.get(field));
        }
        address.put("state", state);
        return Store.ok(id == null ? "添加成功" : "修改成功");
    }

    private JSONObject deleteAddress(Req req) {
        JSONObject address = ownAddress(req);
        if (address == null) {
            return Store.fail("地址不存在");
        }
        store.table("addresses").remove(address);
        return Store.ok("删除成功");
    }

    private JSONObject ownAddress(Req req) {
        JSONObject address = store.find("addresses", "id", req.get("addressid"));
        return address != null && address.getString("user_id").equals(req.userId()) ? address : null;
    }

    // ---- helpers ----

    /** The userInfo object every sign-in path and userinfo return. */
    public JSONObject userInfoOf(JSONObject user) {
        JSONObject school = store.find("schools", "id", user.getString("school_id"));
        JSONObject major = store.find("majors", "cat_id", user.getString("zhuanye_id"));
        String id = user.getString("user_id");
        JSONObject info = new JSONObject(true);
        info.put("user_id", id);
        info.put("mobile_phone", user.getString("mobile_phone"));
        info.put("nickname", user.getString("nickname"));
        info.put("name", user.getString("name"));
        info.put("headimgurl", user.getString("headimgurl"));
        info.put("school_id", school == null ? "0" : school.getString("id"));
        info.put("school_name", school == null ? "" : school.getString("name"));
        info.put("grade", user.getString("grade"));
        info.put("zhuanye", major == null ? "" : major.getString("cat_name"));
        info.put("power", user.getString("power"));
        info.put("user_rank", user.getString("user_rank"));
        info.put("mypoints", store.points(user));
        info.put("user_money", Store.money(store.balance(user)));
        info.put("ispush", user.getString("ispush"));
        info.put("isreceivepaper", user.getString("isreceivepaper"));
        info.put("mycode", store.url("qrcode/invite_" + id + ".png"));
        int filled = 0;
        for (String part : new String[] {"nickname", "name", "grade", "headimgurl"}) {
            filled += isEmpty(user.getString(part)) ? 0 : 1;
        }
        filled += school == null ? 0 : 1;
        filled += major == null ? 0 : 1;
        info.put("rank", Math.round(filled * 100 / 6.0) / 100.0);
        info.put("full", String.valueOf(filled == 6 ? 100 : filled * 100 / 6));
        return info;
    }

    private JSONObject withUser(JSONObject answer, JSONObject user) {
        answer.put("userInfo", userInfoOf(user));
        return answer;
    }

    private JSONObject newUser(String phone, String nickname) {
        JSONObject user = new JSONObject(true);
        user.put("user_id", store.nextId("users"));
        user.put("mobile_phone", phone);
        user.put("password", "");
        user.put("nickname", nickname);
        user.put("name", "");
        user.put("headimgurl", store.url("img/avatar_default.png"));
        user.put("school_id", "0");
        user.put("grade", "");
        user.put("zhuanye_id", "");
        user.put("power", "0");
        user.put("banned", "0");
        user.put("user_money", "0.00");
        user.put("mypoints", 0);
        user.put("user_rank", "普通会员");
        user.put("ispush", "0");
        user.put("registration_id", "");
        user.put("isreceivepaper", "0");
        user.put("weicha_id", "");
        user.put("wbcode", "");
        user.put("qqcode", "");
        user.put("card_pic", "");
        user.put("apply_reason", "");
        user.put("reg_time", store.now());
        store.table("users").add(user);
        return user;
    }

    /** The third-party ids a request carries, as {field, id}; "null" texts count as absent. */
    private static List<String[]> thirdPartyIds(Req req) {
        List<String[]> links = new ArrayList<>();
        for (String field : new String[] {"weicha_id", "wbcode", "qqcode"}) {
            if (req.get(field) != null) {
                links.add(new String[] {field, req.get(field)});
            }
        }
        return links;
    }

    private static String[] thirdPartyId(Req req) {
        List<String[]> links = thirdPartyIds(req);
        return links.isEmpty() ? null : links.get(0);
    }

    private JSONObject list(List<JSONObject> rows, int page) {
        JSONObject out = Store.ok("获取成功");
        out.put("list", store.page(rows, page));
        return out;
    }

    private static JSONObject info(String msg, JSONObject info) {
        JSONObject out = Store.ok(msg.isEmpty() ? "获取成功" : msg);
        out.put("info", info.clone());
        return out;
    }

    private static boolean isBanned(JSONObject user) {
        return "1".equals(user.getString("banned"));
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static boolean isPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,20}");
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
