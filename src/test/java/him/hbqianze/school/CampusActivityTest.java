/*
 * Drives the event screens end to end against the in-process backend. Each test signs in a seeded
 * user and opens a screen, waits for the backend's reply to fill its list or detail views, then
 * taps through to the next screen. It checks both what the views show and the rows written to the
 * store. Sign-ups go through signUp, and the form's result is handed back to the detail screen
 * through receiveResult. The load-more test uses unanswered to lose the first request for a page
 * before the same page is asked for again.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tmall.ultraviewpager.UltraViewPager;

import him.hbqianze.school.ui.ActiveInfoActivity;
import him.hbqianze.school.ui.ActiveListActivity;
import him.hbqianze.school.ui.ActivityInfoActivity;
import him.hbqianze.school.ui.BaoMingActivity;
import him.hbqianze.school.ui.MainActivityActivity;
import him.hbqianze.school.ui.MyHuodongActivity;

import org.junit.Test;

/** Activity highlights, campus events and sign-up, my events. */
public class CampusActivityTest extends CampusTestBase {

    @Test
    public void watchHighlights() {
        MainActivityActivity tab = open(MainActivityActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        rows(list, 2);
        row(list, 1).performClick();
        // started gives the Intent the tab fired, and open builds the detail screen from that same
        // Intent, so the screen gets exactly the extras the row passed.
        ActiveInfoActivity info = open(ActiveInfoActivity.class, started(tab, ActiveInfoActivity.class));
        // The title is filled only when the detail reply arrives, so the checks below wait for it
        // first.
        waitFor(() -> "2024 迎新晚会精彩回顾".equals(text(info, R.id.title)));
        assertEquals("迎新晚会在大学生活动中心举行，十余个社团带来精彩节目。", text(info, R.id.state));
        assertEquals(View.VISIBLE, info.findViewById(R.id.nice_video_player).getVisibility());
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.mylist)).getChildCount());

        click(tab, R.id.list);
        started(tab, ActiveListActivity.class);
    }

    @Test
    public void browseEventsAndSignUp() {
        signIn("50");
        ActiveListActivity screen = open(ActiveListActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.mylist);
        rows(list, 4);
        assertEquals("春季环湖徒步", ((JSONObject) list.getAdapter().getItem(2)).getString("name"));
        UltraViewPager banner = screen.findViewById(R.id.banner);
        // The banner is loaded by a request of its own, separate from the list page, so it is
        // waited for apart from the rows.
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        clickable(banner).performClick();
        assertEquals("2", JSONObject.parseObject(started(screen, ActivityInfoActivity.class).getStringExtra("info")).getString("id"));
        row(list, 2).performClick();
        ActivityInfoActivity info = open(ActivityInfoActivity.class, started(screen, ActivityInfoActivity.class));
        waitFor(() -> "春季环湖徒步".equals(text(info, R.id.title)));
        // "未开始" is the state for an event that has not started yet, and only then is the sign-up
        // button clickable.
        assertEquals("未开始", text(info, R.id.state));
        assertTrue(info.findViewById(R.id.submit).isClickable());

        click(info, R.id.submit);
        Intent form = started(info, BaoMingActivity.class);
        BaoMingActivity baoMing = signUp(form, "13800000050");
        // The form finishes only after the backend accepts the entry, so once it is finishing the
        // success hint and the new enters row can be checked.
        waitFor(() -> baoMing.isFinishing());
        assertEquals("报名成功", hint());
        JSONObject enter = rowsOf("enters", "active_id", "2").get(0);
        assertEquals("50", enter.getString("user_id"));
        assertEquals("软件工程", enter.getString("zhuanye"));
        assertEquals(668, shadowOf(baoMing).getResultCode());

        // The 668 result is handed back to the detail screen by hand; it must turn the button off
        // at once, without a reload.
        shadowOf(info).receiveResult(form, 668, shadowOf(baoMing).getResultIntent());
        assertFalse(info.findViewById(R.id.submit).isClickable());
        // Reopening with only the id in info shows that the disabled button and the single entrant
        // row now come from the backend.
        ActivityInfoActivity again = open(ActivityInfoActivity.class, "info", "{\"id\":\"2\"}");
        waitFor(() -> "春季环湖徒步".equals(text(again, R.id.title)));
        assertFalse(again.findViewById(R.id.submit).isClickable());
        assertEquals(1, ((ListView) again.findViewById(R.id.mylist)).getAdapter().getCount());
    }

    @Test
    public void viewMyActivities() {
        signIn("50");
        MyHuodongActivity screen = open(MyHuodongActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        rows(list, 1);
        assertEquals("校园十佳歌手大赛", ((TextView) row(list, 0).findViewById(R.id.title)).getText().toString());
        row(list, 0).performClick();
        ActivityInfoActivity info = open(ActivityInfoActivity.class, started(screen, ActivityInfoActivity.class));
        // This user's event has ended, so its button stays unclickable.
        waitFor(() -> "已结束".equals(text(info, R.id.state)));
        assertFalse(info.findViewById(R.id.submit).isClickable());
    }

    /** A load-more lost to the network is asked for again; list screens append by the same adapter. */
    @Test
    public void nextPages() throws Exception {
        signIn("50");
        // Ids 10 to 19 are copies of row 1, so each list has more rows than one page: highlights 2
        // + 10 = 12, events 4 + 10 = 14, and this user's entries 1 + 10 = 11.
        for (int i = 10; i < 20; i++) {
            for (String table : new String[] {"jijin", "actives"}) {
                JSONObject copy = (JSONObject) server.store().find(table, "id", "1").clone();
                copy.put("id", String.valueOf(i));
                server.store().table(table).add(copy);
            }
            server.store().table("enters").add(JSONObject.parseObject("{\"user_id\":\"50\",\"active_id\":\"2\"}"));
        }
        MainActivityActivity tab = open(MainActivityActivity.class, new Intent());
        ListView highlights = ((PullToRefreshListView) tab.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Adapter first = rows(highlights, 10);
        // The first load-more is lost; the next call must ask for the same page again, and
        // assertSame checks the rows were appended to the same adapter rather than a new one.
        unanswered(() -> tab.onPullUpToRefresh(null));
        tab.onPullUpToRefresh(null);
        assertSame(first, rows(highlights, 12));

        MyHuodongActivity mine = open(MyHuodongActivity.class, new Intent());
        ListView mineList = ((PullToRefreshListView) mine.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        first = rows(mineList, 10);
        unanswered(() -> mine.onPullUpToRefresh(null));
        mine.onPullUpToRefresh(null);
        assertSame(first, rows(mineList, 11));

        ActiveListActivity events = open(ActiveListActivity.class, new Intent());
        rows(events.findViewById(R.id.mylist), 10);
        // A pull on the event list sends two requests, for the page and the banner, so both must
        // be swallowed.
        unanswered(2, () -> events.onPullUpToRefresh(null));
        events.onPullUpToRefresh(null);
        rows(events.findViewById(R.id.mylist), 14);
    }

    /** A second sign-up, a full event and a bad phone number are refused; the form stays open. */
    @Test
    public void signUpRules() {
        signIn("51");
        Intent form = new Intent().putExtra("info", "{\"id\":\"3\"}").putExtra("id", "3");
        // User 51 already has an entry for event 3, so the backend refuses a second one.
        BaoMingActivity twice = signUp(form, "13800000051");
        waitForHint("您已报名过该活动");
        assertFalse(twice.isFinishing());

        signIn("50");
        BaoMingActivity full = signUp(form, "13800000050");
        waitForHint("报名人数已满");
        assertFalse(full.isFinishing());
        // Event 3 already holds two entries, and neither refused attempt added a row.
        assertEquals(2, rowsOf("enters", "active_id", "3").size());

        // putExtra changes the shared form Intent to event 2; the ten-digit phone is refused on
        // the screen, so the hint is there with no wait.
        BaoMingActivity badPhone = signUp(form.putExtra("id", "2"), "1380000005");
        assertEquals("手机号格式不正确", hint());
        ((EditText) badPhone.findViewById(R.id.name)).setText("");
        click(badPhone, R.id.submit);
        assertEquals("姓名不能为空", hint());
        // Delayed work runs first, so a stray request would have time to add a row before the
        // count is checked.
        idleFor(500);
        assertEquals(0, rowsOf("enters", "active_id", "2").size());
    }

    /**
     * Opens the form on a copy of the Intent, fills name, phone and major, and taps submit; it
     * returns without waiting for any reply.
     */
    private static BaoMingActivity signUp(Intent form, String phone) {
        BaoMingActivity baoMing = open(BaoMingActivity.class, new Intent(form));
        ((EditText) baoMing.findViewById(R.id.name)).setText("林晓");
        ((EditText) baoMing.findViewById(R.id.phone)).setText(phone);
        ((EditText) baoMing.findViewById(R.id.zhuanye)).setText("软件工程");
        click(baoMing, R.id.submit);
        return baoMing;
    }
}
