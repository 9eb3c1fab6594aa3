// Part of the backend replacement (stubs/server): not the app's own code.
package him.hbqianze.school.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Lost and found (recruit.php), activity highlights and events (active.php), campus news
 * (campus.php) and quizzes (answer.php), with the user's own lists in userinfo.php.
 * Tables: recruits, recruitbanners, jijin, actives, activebanners, enters, news, newscollect,
 * quizzes, questions (correct = csv of item ids, score = points), attempts.
 */
public class CampusLifeApi {

    private final Store store;

    public CampusLifeApi(Store store) {
        this.store = store;
    }

    public void register(Map<String, Handler> routes) {
        routes.put("recruit.php?addrecruit", this::addRecruit);
        routes.put("recruit.php?recruitlist", this::recruitList);
        routes.put("recruit.php?banner", req -> list(rows("recruitbanners", r -> true)));
        routes.put("userinfo.php?myrecruitlist", this::myRecruitList);
        routes.put("userinfo.php?recruitdown", this::recruitDown);
        routes.put("active.php?jijinlist", this::jijinList);
        routes.put("active.php?jijininfo", this::jijinInfo);
        routes.put("active.php?banner", req -> list(rows("activebanners", r -> true)));
        routes.put("active.php?index", this::activeIndex);
        routes.put("active.php?activeinfo", this::activeInfo);
        routes.put("active.php?enter", this::enter);
        routes.put("active.php?myactivity", this::myActivity);
        routes.put("campus.php?index", this::newsIndex);
        routes.put("campus.php?info", this::newsInfo);
        routes.put("campus.php?collect", this::newsCollect);
        routes.put("campus.php?fenxiang", this::newsShare);
        routes.put("answer.php?info", this::quizInfo);
        routes.put("answer.php?answerlist", this::questions);
        routes.put("answer.php?answer", this::answer);
        routes.put("answer.php?ranklist", req -> list(store.page(ranking(req.get("id")), req.page())));
        routes.put("answer.php?lookanswer", this::lookAnswer);
        routes.put("userinfo.php?myanswer", this::myAnswers);
        routes.put("userinfo.php?myanswerinfo", this::myAnswerInfo);
        routes.put("share.php?campusinfo", this::newsPage);
        routes.put("share.php?sharecampusinfo", this::newsPage);
        routes.put("share.php?activity", this::activityPage);
        routes.put("share.php?answer", this::quizPage);
    }

    // ---- lost and found: state 1 lost (title, text, photo), 2 found (text) ----

    private JSONObject addRecruit(Req req) {
        JSONObject user = store.user(req.userId());
        String state = req.get("state", "");
        String title = req.get("title", "");
        if (user == null) {
            return Store.fail("请先登录");
        }
        if (!state.equals("1") && !state.equals("2")) {
            return Store.fail("请选择发布类型");
        }
        if (req.get("content") == null) {
            return Store.fail("内容描述不能为空");
        }
        String image = "";
        if (state.equals("1")) {
            if (title.isEmpty()) {
                return Store.fail("请输入信息标题");
            }
            if (title.length() > 10) {
                return Store.fail("信息标题的长度不能超过10");
            }
            image = req.file("image");
            if (image == null) {
                return Store.fail("请上传信息图片");
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("id", store.nextId("recruits"));
        row.put("user_id", user.getString("user_id"));
        row.put("school_id", req.get("school_id", user.getString("school_id")));
        row.put("state", state);
        row.put("title", title);
        row.put("content", req.get("content"));
        row.put("image", image);
        row.put("addtime", store.now());
        row.put("isreview", "0");
        row.put("isxiajia", "0");
        row.put("isgroom", "0");
        store.table("recruits").add(row);
        return Store.ok("提交审核成功");
    }

    /** Reviewed posts still up; the home strip asks for isgroom ones of a school without a page. */
    private JSONObject recruitList(Req req) {
        String state = req.get("state", "2");
        String school = req.get("school_id");
        String name = req.get("name");
        boolean groom = "1".equals(req.get("isgroom"));
        List<JSONObject> found = rows("recruits", r -> r.getString("state").equals(state)
                && "1".equals(r.getString("isreview")) && !"1".equals(r.getString("isxiajia"))
                && (school == null || school.equals(r.getString("school_id")))
                && (!groom || "1".equals(r.getString("isgroom")))
                && (name == null || r.getString("title").contains(name) || r.getString("content").contains(name)));
        JSONArray out = new JSONArray();
        for (JSONObject row : groom ? found : store.page(found, req.page()).toJavaList(JSONObject.class)) {
            JSONObject item = new JSONObject(true);
            item.putAll(row);
            poster(item, row.getString("user_id"));
            out.add(item);
        }
        return list(out);
    }

    private JSONObject myRecruitList(Req req) {
        String user = req.userId();
        String state = req.get("state", "2");
        return list(store.page(rows("recruits", r -> r.getString("user_id").equals(user)
                && r.getString("state").equals(state)), req.page()));
    }

    private JSONObject recruitDown(Req req) {
        JSONObject row = store.find("recruits", "id", req.get("id"));
        if (row == null || !row.getString("user_id").equals(req.userId())) {
            return Store.fail("信息不存在");
        }
        if ("1".equals(row.getString("isxiajia"))) {
            return Store.fail("该信息已下架");
        }
        row.put("isxiajia", "1");
        return Store.ok("下架成功");
    }

    // ---- activity highlights ----

    private JSONObject jijinList(Req req) {
        boolean groom = "1".equals(req.get("isgroom"));
        List<JSONObject> found = rows("jijin", r -> !groom || "1".equals(r.getString("isgroom")));
        JSONArray out = new JSONArray();
        for (JSONObject row : groom ? found : store.page(found, req.page()).toJavaList(JSONObject.class)) {
            out.add(pick(row, "id", "title", "image", "address"));
        }
        return list(out);
    }

    private JSONObject jijinInfo(Req req) {
        JSONObject row = store.find("jijin", "id", req.get("id"));
        if (row == null) {
            return Store.fail("活动信息不存在");
        }
        return info(pick(row, "id", "title", "content", "video", "fengmianpic", "images"));
    }

    // ---- events and sign-up ----

    private JSONObject activeIndex(Req req) {
        String name = req.get("name");
        List<JSONObject> found = rows("actives", r -> name == null || r.getString("name").contains(name));
        return list(activeRows(store.page(found, req.page()).toJavaList(JSONObject.class)));
    }

    private JSONArray activeRows(List<JSONObject> rows) {
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject item = pick(row, "id", "name", "image", "address", "starttime", "endtime", "people");
            item.put("state", activeState(row));
            out.add(item);
        }
        return out;
    }

    /** 0 not started, 1 under way, 2 over: from the times against now. */
    private String activeState(JSONObject row) {
        String now = store.now();
        if (now.compareTo(row.getString("starttime")) < 0) {
            return "0";
        }
        return now.compareTo(row.getString("endtime")) < 0 ? "1" : "2";
    }

    private JSONObject activeInfo(Req req) {
        JSONObject row = store.find("actives", "id", req.get("id"));
        if (row == null) {
            return Store.fail("活动信息不存在");
        }
        JSONObject info = pick(row, "id", "name", "address", "people", "starttime", "endtime", "content");
        info.put("images", row.getString("image"));
        info.put("state", activeState(row));
        JSONArray enters = new JSONArray();
        boolean entered = false;
        for (JSONObject enter : store.where("enters", "active_id", row.getString("id"))) {
            entered |= enter.getString("user_id").equals(req.userId());
            JSONObject item = new JSONObject(true);
            poster(item, enter.getString("user_id"));
            item.put("addtime", enter.getString("addtime"));
            enters.add(item);
        }
        info.put("enterlist", enters);
        info.put("isenter", entered ? "1" : "0");
        return info(info);
    }

    private JSONObject enter(Req req) {
        JSONObject row = store.find("actives", "id", req.get("activeid"));
        String user = req.userId();
        if (row == null) {
            return Store.fail("活动信息不存在");
        }
        if (store.user(user) == null) {
            return Store.fail("请先登录");
        }
        if (req.get("name") == null || req.get("phone") == null || req.get("zhuanye") == null) {
            return Store.fail("请填写完整的报名信息");
        }
        List<JSONObject> enters = store.where("enters", "active_id", row.getString("id"));
        if (enters.stream().anyMatch(e -> e.getString("user_id").equals(user))) {
            return Store.fail("您已报名过该活动");
        }
        if (!activeState(row).equals("0")) {
            return Store.fail(activeState(row).equals("1") ? "活动已开始，不能报名" : "活动已结束");
        }
        if (row.getIntValue("people") > 0 && enters.size() >= row.getIntValue("people")) {
            return Store.fail("报名人数已满");
        }
        JSONObject enter = new JSONObject(true);
        enter.put("id", store.nextId("enters"));
        enter.put("active_id", row.getString("id"));
        enter.put("user_id", user);
        enter.put("name", req.get("name"));
        enter.put("phone", req.get("phone"));
        enter.put("zhuanye", req.get("zhuanye"));
        enter.put("addtime", store.now());
        store.table("enters").add(enter);
        return Store.ok("报名成功");
    }

    private JSONObject myActivity(Req req) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject enter : store.where("enters", "user_id", req.userId())) {
            JSONObject row = store.find("actives", "id", enter.getString("active_id"));
            if (row != null) {
                mine.add(row);
            }
        }
        return list(activeRows(store.page(mine, req.page()).toJavaList(JSONObject.class)));
    }

    // ---- news ----

    private JSONObject newsIndex(Req req) {
        boolean groom = "1".equals(req.get("isgroom"));
        List<JSONObject> found = rows("news", r -> !groom || "1".equals(r.getString("isgroom")));
        found.sort(Comparator.comparing((JSONObject r) -> r.getString("addtime")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject row : groom ? found : store.page(found, req.page()).toJavaList(JSONObject.class)) {
            JSONObject item = pick(row, "id", "title", "image", "addtime", "simple", "sharecount");
            counts(item, row.getString("id"), req.userId());
            out.add(item);
        }
        return list(out);
    }

    private JSONObject newsInfo(Req req) {
        JSONObject row = store.find("news", "id", req.get("id"));
        if (row == null) {
            return Store.fail("新闻不存在");
        }
        JSONObject info = pick(row, "id", "title", "image", "addtime", "simple", "sharecount");
        counts(info, row.getString("id"), req.userId());
        return info(info);
    }

    /** Toggles the user's collection of the news item. */
    private JSONObject newsCollect(Req req) {
        JSONObject row = store.find("news", "id", req.get("id"));
        String user = req.userId();
        if (row == null) {
            return Store.fail("新闻不存在");
        }
        if (store.user(user) == null) {
            return Store.fail("请先登录");
        }
        JSONObject mine = collection(row.getString("id"), user);
        if (mine != null) {
            store.table("newscollect").remove(mine);
        } else {
            JSONObject collect = new JSONObject(true);
            collect.put("id", store.nextId("newscollect"));
            collect.put("user_id", user);
            collect.put("news_id", row.getString("id"));
            store.table("newscollect").add(collect);
        }
        JSONObject out = Store.ok(mine != null ? "已取消收藏" : "收藏成功");
        counts(out, row.getString("id"), user);
        return out;
    }

    private JSONObject newsShare(Req req) {
        JSONObject row = store.find("news", "id", req.get("id"));
        if (row == null) {
            return Store.fail("新闻不存在");
        }
        row.put("sharecount", row.getIntValue("sharecount") + 1);
        JSONObject out = Store.ok("分享成功");
        out.put("sharecount", row.getString("sharecount"));
        return out;
    }

    private JSONObject collection(String newsId, String user) {
        return rows("newscollect", c -> newsId.equals(c.getString("news_id")) && c.getString("user_id").equals(user))
                .stream().findFirst().orElse(null);
    }

    private void counts(JSONObject out, String newsId, String user) {
        out.put("collectcount", String.valueOf(store.where("newscollect", "news_id", newsId).size()));
        out.put("iscollect", user != null && collection(newsId, user) != null ? "1" : "0");
    }

    // ---- quizzes ----

    /** The current quiz: the newest one whose deadline has not passed. */
    private JSONObject quizInfo(Req req) {
        JSONObject quiz = rows("quizzes", q -> store.now().compareTo(q.getString("out_time")) < 0).stream()
                .max(Comparator.comparingLong(q -> q.getLongValue("id"))).orElse(null);
        if (quiz == null) {
            return Store.fail("暂无答题活动");
        }
        JSONObject info = pick(quiz, "id", "img", "image", "images", "title", "out_time", "reward");
        info.put("number", String.valueOf(store.where("attempts", "quiz_id", quiz.getString("id")).size()));
        info.put("isanswer", attempt(quiz.getString("id"), req.userId()) != null ? "1" : "0");
        info.put("ranklist", store.page(ranking(quiz.getString("id")), 1));
        return info(info);
    }

    /** The questions and their options, without the correct answers; time is the limit in minutes. */
    private JSONObject questions(Req req) {
        JSONObject quiz = store.find("quizzes", "id", req.get("id"));
        if (quiz == null) {
            return Store.fail("答题活动不存在");
        }
        JSONArray out = new JSONArray();
        for (JSONObject question : store.where("questions", "quiz_id", quiz.getString("id"))) {
            JSONObject item = pick(question, "id", "content", "type");
            JSONArray options = new JSONArray();
            for (int i = 0; i < question.getJSONArray("itemlist").size(); i++) {
                options.add(pick(question.getJSONArray("itemlist").getJSONObject(i), "id", "name"));
            }
            item.put("itemlist", options);
            out.add(item);
        }
        JSONObject result = list(out);
        result.put("time", quiz.getString("time"));
        return result;
    }

    /** Scores one attempt: a question counts when the chosen ids are exactly its correct ids. */
    private JSONObject answer(Req req) {
        JSONObject quiz = store.find("quizzes", "id", req.get("id"));
        JSONObject user = store.user(req.userId());
        if (quiz == null) {
            return Store.fail("答题活动不存在");
        }
        if (user == null) {
            return Store.fail("请先登录");
        }
        if (attempt(quiz.getString("id"), req.userId()) != null) {
            return Store.fail("您已经答过题了");
        }
        if (store.now().compareTo(quiz.getString("out_time")) >= 0) {
            return Store.fail("答题已结束");
        }
        JSONArray given = JSONArray.parseArray(req.get("answerlist", "[]"));
        JSONArray answers = new JSONArray();
        int grade = 0;
        for (JSONObject question : store.where("questions", "quiz_id", quiz.getString("id"))) {
            String chosen = "";
            for (int i = 0; i < given.size(); i++) {
                if (question.getString("id").equals(given.getJSONObject(i).getString("id"))) {
                    chosen = given.getJSONObject(i).getString("itemid");
                }
            }
            if (!ids(chosen).isEmpty() && ids(chosen).equals(ids(question.getString("correct")))) {
                grade += question.getIntValue("score");
            }
            JSONObject answer = new JSONObject(true);
            answer.put("id", question.getString("id"));
            answer.put("itemid", chosen == null ? "" : chosen);
            answers.add(answer);
        }
        JSONObject row = new JSONObject(true);
        row.put("id", store.nextId("attempts"));
        row.put("quiz_id", quiz.getString("id"));
        row.put("user_id", user.getString("user_id"));
        row.put("answers", answers);
        row.put("datitime", String.valueOf(Math.max(0, req.getInt("datitime", 0))));
        row.put("grade", String.valueOf(grade));
        row.put("addtime", store.now());
        store.table("attempts").add(row);
        JSONObject info = new JSONObject(true);
        poster(info, user.getString("user_id"));
        info.put("grade", String.valueOf(grade));
        info.put("rank", rankOf(quiz.getString("id"), user.getString("user_id")));
        return info(info);
    }

    private JSONObject lookAnswer(Req req) {
        JSONObject mine = attempt(req.get("id"), req.userId());
        if (mine == null) {
            return Store.ok("您还没有参加这次答题");
        }
        JSONObject info = new JSONObject(true);
        info.put("datitime", mine.getString("datitime"));
        info.put("datibranch", mine.getString("grade"));
        info.put("mingci ", rankOf(req.get("id"), req.userId()));
        JSONArray out = new JSONArray();
        JSONArray answers = mine.getJSONArray("answers");
        for (JSONObject question : store.where("questions", "quiz_id", req.get("id"))) {
            JSONObject item = pick(question, "id", "content", "type", "itemlist", "correct");
            item.put("current", "");
            for (int i = 0; i < answers.size(); i++) {
                if (question.getString("id").equals(answers.getJSONObject(i).getString("id"))) {
                    item.put("current", answers.getJSONObject(i).getString("itemid"));
                }
            }
            out.add(item);
        }
        JSONObject result = info(info);
        result.put("list", out);
        return result;
    }

    private JSONObject myAnswers(Req req) {
        List<JSONObject> taken = new ArrayList<>();
        for (JSONObject attempt : store.where("attempts", "user_id", req.userId())) {
            JSONObject quiz = store.find("quizzes", "id", attempt.getString("quiz_id"));
            if (quiz != null) {
                taken.add(pick(quiz, "id", "title", "image"));
            }
        }
        return list(store.page(taken, req.page()));
    }

    private JSONObject myAnswerInfo(Req req) {
        JSONObject quiz = store.find("quizzes", "id", req.get("id"));
        if (quiz == null || attempt(quiz.getString("id"), req.userId()) == null) {
            return Store.fail("您还没有参加这次答题");
        }
        JSONObject info = pick(quiz, "id", "image", "out_time", "title", "reward");
        info.put("myrank", rankOf(quiz.getString("id"), req.userId()));
        info.put("number", String.valueOf(store.where("attempts", "quiz_id", quiz.getString("id")).size()));
        info.put("ranklist", store.page(ranking(quiz.getString("id")), 1));
        return info(info);
    }

    private JSONObject attempt(String quizId, String user) {
        return rows("attempts", a -> a.getString("quiz_id").equals(quizId) && a.getString("user_id").equals(user))
                .stream().findFirst().orElse(null);
    }

    /** The attempts by grade (high first), then time used (short first), as rank rows. */
    private List<JSONObject> ranking(String quizId) {
        List<JSONObject> attempts = store.where("attempts", "quiz_id", quizId);
        attempts.sort(Comparator.comparingInt((JSONObject a) -> -a.getIntValue("grade"))
                .thenComparingInt(a -> a.getIntValue("datitime")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject attempt : attempts) {
            JSONObject item = new JSONObject(true);
            poster(item, attempt.getString("user_id"));
            item.put("user_id", attempt.getString("user_id"));
            item.put("grade", attempt.getString("grade"));
            item.put("mingci", String.valueOf(out.size() + 1));
            out.add(item);
        }
        return out;
    }

    private String rankOf(String quizId, String user) {
        return ranking(quizId).stream().filter(r -> r.getString("user_id").equals(user))
                .map(r -> r.getString("mingci")).findFirst().orElse("0");
    }

    private static Set<String> ids(String csv) {
        Set<String> out = new HashSet<>(Arrays.asList((csv == null ? "" : csv).split(",")));
        out.remove("");
        return out;
    }

    // ---- share.php pages ----

    private JSONObject newsPage(Req req) {
        JSONObject row = store.find("news", "id", req.get("id"));
        if (row == null) {
            return page("校园新闻", "<p>新闻不存在</p>");
        }
        return page(row.getString("title"), "<p>" + SharePages.esc(row.getString("addtime")) + "</p>"
                + "<p><img src=\"" + SharePages.esc(row.getString("image")) + "\" width=\"100%\"></p>"
                + "<p>" + SharePages.esc(row.getString("content")).replace("\n", "</p><p>") + "</p>");
    }

    private JSONObject activityPage(Req req) {
        JSONObject row = store.find("actives", "id", req.get("id"));
        if (row == null) {
            return page("校园活动", "<p>活动信息不存在</p>");
        }
        return page(row.getString("name"), "<p>地点：" + SharePages.esc(row.getString("address")) + "</p>"
                + "<p>时间：" + SharePages.esc(row.getString("starttime")) + " 至 " + SharePages.esc(row.getString("endtime"))
                + "</p><p>" + SharePages.esc(row.getString("content")) + "</p><p>下载校园帮 App 报名参加。</p>");
    }

    private JSONObject quizPage(Req req) {
        JSONObject quiz = store.find("quizzes", "id", req.get("id"));
        if (quiz == null) {
            return page("答题竞赛", "<p>答题活动不存在</p>");
        }
        StringBuilder body = new StringBuilder("<p>截止时间：" + SharePages.esc(quiz.getString("out_time")) + "</p><p>奖励说明："
                + SharePages.esc(quiz.getString("reward")) + "</p><ol>");
        for (JSONObject rank : store.page(ranking(quiz.getString("id")), 1).toJavaList(JSONObject.class)) {
            body.append("<li>").append(SharePages.esc(rank.getString("nickname"))).append(" ")
                    .append(rank.getString("grade")).append("分</li>");
        }
        return page(quiz.getString("title"), body.append("</ol><p>下载校园帮 App 一起来答题。</p>").toString());
    }

    private static JSONObject page(String title, String body) {
        JSONObject out = Store.ok("");
        out.put("html", SharePages.html(title, body));
        return out;
    }

    // ---- helpers ----

    /** The table's rows that match, newest (highest id) first. */
    private List<JSONObject> rows(String table, Predicate<JSONObject> test) {
        return Store.newestFirst(store.rows(table, test));
    }

    private void poster(JSONObject out, String userId) {
        JSONObject user = store.user(userId);
        out.put("headpic", user == null ? "" : user.getString("headimgurl"));
        out.put("nickname", user == null ? "" : user.getString("nickname"));
    }

    private static JSONObject pick(JSONObject row, String... keys) {
        JSONObject out = new JSONObject(true);
        for (String key : keys) {
            out.put(key, row.get(key) == null ? "" : row.get(key));
        }
        return out;
    }

    private static JSONObject list(List<?> rows) {
        JSONObject out = Store.ok("");
        out.put("list", rows instanceof JSONArray ? rows : new JSONArray(new ArrayList<Object>(rows)));
        return out;
    }

    private static JSONObject info(JSONObject info) {
        JSONObject out = Store.ok("");
        out.put("info", info);
        return out;
    }
}
