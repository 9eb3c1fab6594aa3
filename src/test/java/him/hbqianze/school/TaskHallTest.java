/*
 * Robolectric tests that drive the task-hall screens against the fake server's store. Each test
 * signs in a user, opens activities with open(), acts on their views, then checks either the
 * intent the screen started next or the rows its list holds. The private main() helper pins
 * MainActivity to the index tab and clicks item2, so the first two tests both begin by entering
 * the task tab as a given user. Lists load asynchronously, so every count is checked through
 * waitFor, including in the rows helper, which blocks until the mylist adapter holds exactly the
 * expected count.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import him.hbqianze.school.ui.CatListActivity2;
import him.hbqianze.school.ui.MainActivity;
import him.hbqianze.school.ui.MainRenwuActivity;
import him.hbqianze.school.ui.RenWuCBActivity;
import him.hbqianze.school.ui.RenWuListActivity;
import him.hbqianze.school.ui.RencatActivity;
import him.hbqianze.school.ui.SendApplyActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The task hall and finding tasks. */
public class TaskHallTest extends TaskTestBase {

    /**
     * Builds an explicit intent on the Robolectric application context, for screens opened
     * directly rather than through an intent another screen started.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private MainActivity main(String userId) {
        signIn(userId);
        // currentTag is static, so it is set before every launch; each test then starts from the
        // same tab whatever an earlier test left there, and theTaskTabChecksTheUserState relies on
        // that tab staying index when the check refuses.
        MainActivity.currentTag = "index";
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        // Clicking item2 starts the user-state check; whether the tab changes depends on the
        // signed-in user, so callers wait for the outcome themselves.
        click(main, R.id.item2);
        return main;
    }

    /** A publisher enters the task tab; the hall it holds shows the school's approved tasks as cards. */
    @Test
    @Config(shadows = ShadowRealTabActivity.class)
    public void browseTheTaskHall() {
        MainActivity main = main("30");
        // User 30 passes the check, so the tab host moves to the tag second.
        waitFor(() -> "second".equals(main.getTabHost().getCurrentTabTag()));
        MainRenwuActivity hall = open(MainRenwuActivity.class, intent(MainRenwuActivity.class));
        RecyclerView cards = hall.findViewById(R.id.mRecycle);
        waitFor(() -> cards.getAdapter() != null && cards.getChildCount() > 0);
        // Six cards is the count of approved tasks in the fixture store; the clicked card's task
        // is then looked up in the store and must have state_id 1.
        assertEquals(6, cards.getAdapter().getItemCount());
        cards.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent from the queue, so the later banner click
        // yields a fresh one.
        Intent task = shadowOf(hall).getNextStartedActivity();
        assertEquals(RenWuCBActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("1", server.store().find("tasks", "id", task.getStringExtra("id")).getString("state_id"));
        android.view.ViewGroup banner = hall.findViewById(R.id.banner);
        android.support.v4.view.ViewPager[] pager = new android.support.v4.view.ViewPager[1];
        // The banner keeps its ViewPager as an unnamed child, so the children are searched for it;
        // the wait ends only when its adapter has one page per row of the taskbanners table, and
        // the one-element array lets the lambda hand the pager out.
        waitFor(() -> {
            for (int i = 0; i < banner.getChildCount(); i++) {
                if (banner.getChildAt(i) instanceof android.support.v4.view.ViewPager) {
                    pager[0] = (android.support.v4.view.ViewPager) banner.getChildAt(i);
                    android.support.v4.view.PagerAdapter pages = pager[0].getAdapter();
                    return pages != null && pages.getCount() == server.store().table("taskbanners").size();
                }
            }
            return false;
        });

        // the first banner's url names task 101
        ((android.view.View) pager[0].getAdapter().instantiateItem(pager[0], 0)).performClick();
        // Opens the intent the banner click started and waits until its title matches the task the
        // banner's url names.
        RenWuCBActivity detail = open(RenWuCBActivity.class, shadowOf(hall).getNextStartedActivity());
        waitFor(() -> "帮取快递".equals(text(detail, R.id.title)));
    }

    /** The user-state check on entering the tab: a verified student is sent to apply, a pending one told so. */
    @Test
    @Config(shadows = ShadowRealTabActivity.class)
    public void theTaskTabChecksTheUserState() {
        MainActivity student = main("31");
        // peekNextStartedActivity leaves the intent queued, so the condition can be polled until
        // the SendApplyActivity launch appears.
        waitFor(() -> shadowOf(student).peekNextStartedActivity() != null
                && SendApplyActivity.class.getName().equals(shadowOf(student).peekNextStartedActivity().getComponent().getClassName()));
        // User 2 has an application pending: a toast is shown and the tab stays on index.
        MainActivity pending = main("2");
        waitFor(() -> "认证申请中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("index", pending.getTabHost().getCurrentTabTag());
    }

    /**
     * Waits for an exact count rather than any rows, so a list still holding the previous filter's
     * data does not match and the wait goes on.
     */
    private static ListView rows(Activity screen, int count) {
        ListView list = screen.findViewById(R.id.mylist);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** All tasks, by secrecy level, by keyword, by tag (CatListActivity2) and by kind (RencatActivity). */
    @Test
    public void searchAndFilterTasks() {
        signIn("33");
        MainRenwuActivity hall = open(MainRenwuActivity.class, intent(MainRenwuActivity.class));
        click(hall, R.id.tab_all);
        RenWuListActivity all = open(RenWuListActivity.class, shadowOf(hall).getNextStartedActivity());
        rows(all, 6);
        TabLayout levels = all.findViewById(R.id.tab);
        waitFor(() -> levels.getTabCount() == 4);
        // Tab 3 is a secrecy level holding two tasks; selecting tab 0 again brings back all six,
        // so each selection replaces the filter rather than adding to it.
        levels.getTabAt(3).select();
        rows(all, 2);
        levels.getTabAt(0).select();
        rows(all, 6);

        EditText key = all.findViewById(R.id.key);
        // Only the ACTION_UP of Enter is sent; with the box empty the screen shows a hint instead
        // of a result list.
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("搜索内容不能为空", hint());
        key.setText("快递");
        key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ListView found = rows(all, 1);
        // getView builds a fresh row for position 0 instead of relying on layout; its click passes
        // the task id as the id extra.
        found.getAdapter().getView(0, null, found).performClick();
        assertEquals("101", shadowOf(all).getNextStartedActivity().getStringExtra("id"));

        click(hall, R.id.tab_tags);
        CatListActivity2 tags = open(CatListActivity2.class, shadowOf(hall).getNextStartedActivity());
        GridView grid = tags.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        // performItemClick with a null view picks position 1; the list screen it starts shows that
        // tag's name in its header and the two tasks carrying it.
        grid.performItemClick(null, 1, 1);
        RenWuListActivity byTag = open(RenWuListActivity.class, shadowOf(tags).getNextStartedActivity());
        assertEquals("学习", text(byTag, R.id.name));
        rows(byTag, 2);

        // The hall is reused: each tab click queues one started intent, which is consumed right
        // after.
        click(hall, R.id.tab_cat);
        RencatActivity kinds = open(RencatActivity.class, shadowOf(hall).getNextStartedActivity());
        click(kinds, R.id.tab1);
        RenWuListActivity ordinary = open(RenWuListActivity.class, shadowOf(kinds).getNextStartedActivity());
        rows(ordinary, 4);
    }

    /** A page lost to the network is asked for again. */
    @Test
    public void nextPageOfTasks() throws Exception {
        signIn("33");
        // Six fixture tasks plus five copies of task 101 make eleven, so the first page fills at
        // ten and one task is left for the next page.
        copies("tasks", "101", 5);
        RenWuListActivity all = open(RenWuListActivity.class, intent(RenWuListActivity.class));
        rows(all, 10);
        // The first pull-up gets no reply; the second must ask for that same page again, so
        // exactly one more row appears, neither none nor a skipped page.
        unanswered(() -> all.onPullUpToRefresh(null));
        all.onPullUpToRefresh(null);
        rows(all, 11);
    }
}
