// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * The in-memory store. It starts from stubs/server/seed.json and the areas' seed-*.json: tables are JSONArrays of JSONObjects
 * under top-level keys, single objects (config, content, version) under their own keys. Every server
 * start reads the seed again, so a test begins from the same data.
 */
public class Store {

    public static final String HOST = "http://www.campus-app.example/";
    private static final int PAGE_SIZE = 10;

    private final JSONObject data;
    private final Map<String, byte[]> files = new HashMap<>();

    Store(JSONObject data) {
        this.data = data;
    }

    /** Reads the seed: -Dserver.seed, else stubs/server/seed.json above the working or class directory. */
    public static Store load() {
        Path seed = findSeed();
        if (seed == null) {
            System.err.println("backend replacement: seed.json not found, starting empty");
            return new Store(new JSONObject(true));
        }
        try {
            JSONObject data = JSON.parseObject(Files.readString(seed), Feature.OrderedField);
            try (Stream<Path> parts = Files.list(seed.getParent())) {
                for (Path part : parts.filter(p -> p.getFileName().toString().matches("seed-.+\\.json")).sorted().toList()) {
                    merge(data, JSON.parseObject(Files.readString(part), Feature.OrderedField));
                }
            }
            return new Store(data);
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + seed, e);
        }
    }

    /** An area's seed-*.json adds its rows to the tables and its fields to the objects of seed.json. */
    private static void merge(JSONObject data, JSONObject part) {
        for (Map.Entry<String, Object> entry : part.entrySet()) {
            Object base = data.get(entry.getKey());
            if (base instanceof JSONArray && entry.getValue() instanceof JSONArray) {
                ((JSONArray) base).addAll((JSONArray) entry.getValue());
            } else if (base instanceof JSONObject && entry.getValue() instanceof JSONObject) {
                ((JSONObject) base).putAll((JSONObject) entry.getValue());
            } else {
                data.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private static Path findSeed() {
        String given = System.getProperty("server.seed");
        if (given != null) {
            return Path.of(given);
        }
        List<Path> starts = new ArrayList<>();
        starts.add(Path.of(System.getProperty("user.dir")).toAbsolutePath());
        try {
            starts.add(Path.of(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (URISyntaxException | RuntimeException e) {
            // no class location: the working directory alone is searched
        }
        for (Path dir : starts) {
            for (Path at = dir; at != null; at = at.getParent()) {
                Path candidate = at.resolve("stubs/server/seed.json");
                if (Files.isRegularFile(candidate)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    // ---- tables ----

    /** The table of that name; an empty one is created when the seed has none. */
    public JSONArray table(String name) {
        JSONArray table = data.getJSONArray(name);
        if (table == null) {
            table = new JSONArray();
            data.put(name, table);
        }
        return table;
    }

    /** A single object of the seed (config, content, version); created empty when absent. */
    public JSONObject object(String name) {
        JSONObject object = data.getJSONObject(name);
        if (object == null) {
            object = new JSONObject(true);
            data.put(name, object);
        }
        return object;
    }

    /** The first row whose field equals the value (compared as strings), or null. */
    public JSONObject find(String table, String key, Object value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < table(table).size(); i++) {
            JSONObject row = table(table).getJSONObject(i);
            if (value.toString().equals(row.getString(key))) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose field equals the value (compared as strings), in table order. */
    public List<JSONObject> where(String table, String key, Object value) {
        return rows(table, row -> value != null && value.toString().equals(row.getString(key)));
    }

    /** Every row the test keeps, in table order. */
    public List<JSONObject> rows(String table, Predicate<JSONObject> keep) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table(table).size(); i++) {
            JSONObject row = table(table).getJSONObject(i);
            if (keep.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The user row of that id (table users, key user_id), or null. */
    public JSONObject user(String id) {
        return find("users", "user_id", id);
    }

    /** Max numeric id + 1, as a string. The id field is user_id for users, id elsewhere. */
    public String nextId(String table) {
        String key = table.equals("users") ? "user_id" : "id";
        long max = 0;
        for (int i = 0; i < table(table).size(); i++) {
            try {
                max = Math.max(max, Long.parseLong(table(table).getJSONObject(i).getString(key)));
            } catch (NumberFormatException e) {
                // a row without a numeric id does not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** Sorts the rows by numeric id, the newest first, and returns them. */
    public static List<JSONObject> newestFirst(List<JSONObject> rows) {
        rows.sort(Comparator.comparingLong((JSONObject row) -> row.getLongValue("id")).reversed());
        return rows;
    }

    public String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The absolute URL the app loads a server path from. */
    public String url(String path) {
        return HOST + path;
    }

    /** One page (1-based, 10 rows) of the rows; past the end an empty array. */
    public JSONArray page(List<?> rows, int page) {
        JSONArray out = new JSONArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < rows.size() && i < from + PAGE_SIZE; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /**
     * Writes a message to a user's inbox (user.php?action=mynews). Types: 1 task progress, 2 task
     * detail without edit, 3/4/7 task results, 5 system notice, 6 wallet notice.
     */
    public void message(String userId, String type, String title, String content, String taskId) {
        JSONObject row = new JSONObject(true);
        row.put("id", nextId("messages"));
        row.put("user_id", userId);
        row.put("title", title);
        row.put("content", content);
        row.put("time", now());
        row.put("type", type);
        row.put("task_id", taskId == null ? "0" : taskId);
        table("messages").add(row);
    }

    // ---- the envelope ----

    public static JSONObject ok(String msg) {
        return code(1, msg);
    }

    public static JSONObject fail(String msg) {
        return code(0, msg);
    }

    public static JSONObject code(int code, String msg) {
        JSONObject out = new JSONObject(true);
        out.put("Code", code);
        out.put("msg", msg);
        return out;
    }

    // ---- uploads ----

    /** Keeps an uploaded file and returns the absolute URL it is served at. */
    public String saveFile(String fileName, byte[] bytes) {
        String ext = "";
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && fileName.length() - dot <= 6) {
            ext = fileName.substring(dot).toLowerCase();
        }
        String path = "upload/" + (files.size() + 1) + ext;
        files.put(path, bytes);
        return url(path);
    }

    /** The bytes of an uploaded file by its path (as in upload/3.jpg), or null. */
    public byte[] uploaded(String path) {
        return files.get(path);
    }

    // ---- payments and the wallet ----

    /** Pays with zftype, logged as a plain payment. */
    public String charge(JSONObject user, String zftype, double money, double coins) {
        return charge(user, zftype, money, coins, "支付", "");
    }

    /**
     * The payment rule: "0" takes coins (mypoints) and, for a mixed buyout, the cash part from the
     * balance (user_money); "3" takes the balance. When short, nothing is taken and the refusal is
     * returned. "1"/"2" (WeChat/Alipay) take nothing here: the caller records the purchase unpaid.
     * Returns null when the caller may go on.
     */
    public String charge(JSONObject user, String zftype, double money, double coins, String desc, String tasknumber) {
        money = Math.max(0, round(money));
        coins = Math.max(0, Math.ceil(coins - 0.000001));
        if (user == null) {
            return "用户不存在";
        }
        if ("1".equals(zftype) || "2".equals(zftype)) {
            return null;
        }
        if ("0".equals(zftype)) {
            if (coins > points(user)) {
                return "呗币不足";
            }
            if (money > balance(user) + 0.000001) {
                return "余额不足";
            }
            addPoints(user, -coins, desc);
            addMoney(user, -money, desc, tasknumber);
            return null;
        }
        if ("3".equals(zftype)) {
            if (money > balance(user) + 0.000001) {
                return "余额不足";
            }
            addMoney(user, -money, desc, tasknumber);
            return null;
        }
        if (money == 0 && coins == 0) {
            return null;
        }
        return "请选择支付方式";
    }

    /** Gives coins and/or balance to a user (rewards, refunds), logging each. */
    public void credit(JSONObject user, double money, double coins, String desc, String tasknumber) {
        addPoints(user, Math.max(0, coins), desc);
        addMoney(user, Math.max(0, round(money)), desc, tasknumber);
    }

    public double balance(JSONObject user) {
        return user.getDoubleValue("user_money");
    }

    public long points(JSONObject user) {
        return (long) user.getDoubleValue("mypoints");
    }

    /** Moves the balance by the amount (negative = expense) and writes the wallet log (mymoney). */
    public void addMoney(JSONObject user, double amount, String desc, String tasknumber) {
        if (amount == 0) {
            return;
        }
        user.put("user_money", money(balance(user) + amount));
        JSONObject log = new JSONObject(true);
        log.put("id", nextId("moneylog"));
        log.put("user_id", user.getString("user_id"));
        log.put("state", amount > 0 ? "0" : "1");
        log.put("money", String.format("%.2f", amount));
        log.put("changedesc", desc);
        log.put("tasknumber", tasknumber == null ? "" : tasknumber);
        log.put("time", now());
        table("moneylog").add(log);
    }

    /** Moves the coins by the amount (negative = spent) and writes the coin log (myscore page). */
    public void addPoints(JSONObject user, double amount, String desc) {
        long coins = (long) amount;
        if (coins == 0) {
            return;
        }
        user.put("mypoints", points(user) + coins);
        JSONObject log = new JSONObject(true);
        log.put("id", nextId("pointslog"));
        log.put("user_id", user.getString("user_id"));
        log.put("points", coins);
        log.put("changedesc", desc);
        log.put("time", now());
        table("pointslog").add(log);
    }

    /** A money amount with two decimals, as the JSON number the app parses. */
    public static BigDecimal money(double amount) {
        return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
    }

    private static double round(double amount) {
        return money(amount).doubleValue();
    }
}
