// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The plain HTML pages of share.php?action=... that the app shows in WebViews. An area class can
 * answer a page of its own data by registering a Handler under "share.php?<action>" whose JSON
 * answer carries the page in "html"; CampusServer asks those first and comes here otherwise.
 */
public class SharePages {

    private final Store store;

    public SharePages(Store store) {
        this.store = store;
    }

    public String page(Req req) {
        String action = req.action() == null ? "" : req.action();
        JSONObject content = store.object("content");
        switch (action) {
            case "about":
                return text("关于我们", content.getString("about"));
            case "help":
                return text("帮助中心", content.getString("help"));
            case "banben":
                return text("版本说明", "当前最新版本：" + store.object("version").getString("name") + "\n"
                        + content.getString("banben"));
            case "register":
                return text("用户服务协议", content.getString("register"));
            case "mylevel":
                return myLevel(req);
            case "rankinglist":
                return coinRanking(req);
            case "myscore":
                return coinLog(req);
            case "advice":
                return advice(req);
            case "mytasklevel":
                return taskLevel(req);
            case "wenjuan":
                return questionnaire(req);
            default:
                return html("校园帮", "<p>请在校园帮 App 中查看详情。</p>");
        }
    }

    private String myLevel(Req req) {
        JSONObject user = store.user(req.get("user_id"));
        if (user == null) {
            return text("我的等级", "请先登录");
        }
        return html("我的等级", "<h3>" + esc(user.getString("user_rank")) + "</h3>"
                + "<p>当前呗币：" + store.points(user) + "</p>"
                + "<p>完成任务、参与答题和活动可以获得呗币，呗币越多等级越高。</p>");
    }

    /** The user's coins and the ten users with the most coins. */
    private String coinRanking(Req req) {
        JSONObject me = store.user(req.get("user_id"));
        List<JSONObject> users = new ArrayList<>();
        for (int i = 0; i < store.table("users").size(); i++) {
            users.add(store.table("users").getJSONObject(i));
        }
        users.sort(Comparator.comparingLong((JSONObject u) -> store.points(u)).reversed());
        StringBuilder body = new StringBuilder();
        if (me != null) {
            body.append("<h3>我的呗币：").append(store.points(me)).append("</h3>");
        }
        body.append("<table><tr><th>排名</th><th>昵称</th><th>呗币</th></tr>");
        for (int i = 0; i < users.size() && i < 10; i++) {
            body.append("<tr><td>").append(i + 1).append("</td><td>").append(esc(users.get(i).getString("nickname")))
                    .append("</td><td>").append(store.points(users.get(i))).append("</td></tr>");
        }
        return html("呗币排行", body.append("</table>").toString());
    }

    private String coinLog(Req req) {
        JSONObject user = store.user(req.get("user_id"));
        if (user == null) {
            return text("呗币明细", "请先登录");
        }
        List<JSONObject> logs = Store.newestFirst(store.where("pointslog", "user_id", user.getString("user_id")));
        StringBuilder body = new StringBuilder("<h3>当前呗币：" + store.points(user) + "</h3><table>");
        for (JSONObject log : logs) {
            long points = log.getLongValue("points");
            body.append("<tr><td>").append(esc(log.getString("time"))).append("</td><td>")
                    .append(esc(log.getString("changedesc"))).append("</td><td>")
                    .append(points > 0 ? "+" : "").append(points).append("</td></tr>");
        }
        if (logs.isEmpty()) {
            body.append("<tr><td>暂无记录</td></tr>");
        }
        return html("呗币明细", body.append("</table>").toString());
    }

    /** The feedback form; a submitted form is stored in the feedback table. */
    private String advice(Req req) {
        String userId = req.get("user_id", "");
        if (req.get("content") != null) {
            JSONObject row = new JSONObject(true);
            row.put("id", store.nextId("feedback"));
            row.put("user_id", userId);
            row.put("content", req.get("content"));
            row.put("contact", req.get("contact", ""));
            row.put("time", store.now());
            store.table("feedback").add(row);
            return text("意见反馈", "感谢您的反馈，我们会尽快处理！");
        }
        return html("意见反馈", "<form method=\"post\" action=\"share.php?action=advice&user_id=" + esc(userId) + "\">"
                + "<p><textarea name=\"content\" rows=\"6\" placeholder=\"请输入您的意见或建议\"></textarea></p>"
                + "<p><input name=\"contact\" placeholder=\"联系方式（选填）\"></p>"
                + "<p><button type=\"submit\">提交</button></p></form>");
    }

    private String taskLevel(Req req) {
        JSONObject user = store.user(req.get("user_id"));
        if (user == null) {
            return text("任务等级", "请先登录");
        }
        String[] states = {"未认证", "学生认证审核中", "已认证学生", "发布者审核中", "任务发布者"};
        int power = Math.max(0, Math.min(4, user.getIntValue("power")));
        return html("任务等级", "<h3>" + states[power] + "</h3><p>会员等级：" + esc(user.getString("user_rank")) + "</p>"
                + "<p>认证学生可以领取任务，任务发布者可以发布任务。</p>");
    }

    /**
     * The task questionnaire. A submitted form is stored in the wenjuan table (user_id, task_id,
     * receive_id, answers), from which the task area reads whether a claim's questionnaire is done.
     */
    private String questionnaire(Req req) {
        String query = "user_id=" + esc(req.get("user_id", "")) + "&id=" + esc(req.get("id", ""))
                + "&receive_id=" + esc(req.get("receive_id", ""));
        if (req.get("answer1") != null) {
            JSONObject row = new JSONObject(true);
            row.put("id", store.nextId("wenjuan"));
            row.put("user_id", req.get("user_id", ""));
            row.put("task_id", req.get("id", ""));
            row.put("receive_id", req.get("receive_id", ""));
            row.put("answers", req.get("answer1") + "|" + req.get("answer2", ""));
            row.put("time", store.now());
            store.table("wenjuan").add(row);
            return text("问卷调查", "问卷已提交，感谢您的参与！");
        }
        // The form holds the same two questions for every task; the task and claim ids only travel
        // in the action URL, so that the submitted answers can be stored against them.
        return html("问卷调查", "<form method=\"post\" action=\"share.php?action=wenjuan&" + query + "\">"
                + "<p>1. 您平时每周参加几次校园活动？</p>"
                + "<p><label><input type=\"radio\" name=\"answer1\" value=\"0\" checked>0次</label> "
                + "<label><input type=\"radio\" name=\"answer1\" value=\"1-2\">1-2次</label> "
                + "<label><input type=\"radio\" name=\"answer1\" value=\"3+\">3次以上</label></p>"
                + "<p>2. 您对本次任务有什么建议？</p>"
                + "<p><textarea name=\"answer2\" rows=\"4\"></textarea></p>"
                + "<p><button type=\"submit\">提交问卷</button></p></form>");
    }

    /** A page of plain text: line breaks become paragraphs. */
    private static String text(String title, String text) {
        StringBuilder body = new StringBuilder();
        for (String line : (text == null ? "" : text).split("\n")) {
            body.append("<p>").append(esc(line)).append("</p>");
        }
        return html(title, body.toString());
    }

    public static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    public static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
