/*
 * Robolectric tests for a user's own tasks: the published and accepted lists reached from
 * MyRenWuActivity, the participant review in RenwuJinDActivity and the QR screen of a contract
 * task. Lists here sit inside a PullToRefreshListView, so rows reads the inner ListView and waits
 * for both the exact adapter count and at least one laid-out child. row then finds a row by the
 * text of one TextView, preferring a child on screen over a row built from the adapter. Effects of
 * approving and refusing are checked in the fake server's store, through receive statuses and user
 * balances.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.ui.MatrixImageActivity;
import him.hbqianze.school.ui.MyRenWuActivity;
import him.hbqianze.school.ui.MyRenWuListActivity;
import him.hbqianze.school.ui.RenwuJinDActivity;
import him.hbqianze.school.ui.ShareRenWutionActivity;
import him.hbqianze.school.ui.adpter.RenwuJinDuListAdpter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** My tasks: the lists, reviewing the participants and the contract QR. */
public class TaskMineTest extends TaskTestBase {

    private static ListView rows(android.app.Activity screen, int count) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Requiring a laid-out child as well as the count lets row find rows on screen instead of
        // always building them from the adapter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() > 0);
        return list;
    }

    /** The row whose title (or nickname) is that text: a laid-out one when it is on screen. */
    private static View row(ListView list, int textId, String text) {
        // First pass: rows already laid out, which are views the list itself owns.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(textId);
            if (title != null && text.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Second pass: builds each position from the adapter with no convert view, for rows not
        // laid out; if no text matches, the test fails with an AssertionError naming the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Unlike the first pass, this cast assumes every adapter row has the text view, so a
            // row lacking it throws a NullPointerException instead of being skipped.
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Each call opens a new MyRenWuActivity, clicks send or take, and opens the list screen it
     * starts, so the result depends on whoever is signed in at that moment.
     */
    private MyRenWuListActivity myList(int button, int count) {
        MyRenWuActivity mine = open(MyRenWuActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyRenWuActivity.class));
        click(mine, button);
        MyRenWuListActivity list = open(MyRenWuListActivity.class, shadowOf(mine).getNextStartedActivity());
        rows(list, count);
        return list;
    }

    /** My published tasks in every review state; an approved one opens its progress. */
    @Test
    public void listMyPublishedAndAcceptedTasks() {
        signIn("30");
        // User 30 has published nine tasks across the review states.
        MyRenWuListActivity published = myList(R.id.send, 9);
        ListView list = rows(published, 9);
        View approved = row(list, R.id.title, "图书馆占座");
        View pending = row(list, R.id.title, "搬运教材");
        assertEquals("已通过", ((TextView) approved.findViewById(R.id.state)).getText().toString());
        assertEquals("待审核", ((TextView) pending.findViewById(R.id.state)).getText().toString());
        // The progress button jindu is hidden on a pending task; on an approved one it opens
        // RenwuJinDActivity with that task's id, here 103.
        assertEquals(View.GONE, pending.findViewById(R.id.jindu).getVisibility());
        approved.findViewById(R.id.jindu).performClick();
        Intent progress = shadowOf(published).getNextStartedActivity();
        assertEquals(RenwuJinDActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("103", progress.getStringExtra("id"));

        // Signing in as 31 switches to a participant; myList opens fresh screens, so nothing
        // carries over from the publisher.
        signIn("31");
        ListView accepted = rows(myList(R.id.take, 4), 4);
        assertEquals("进行中", ((TextView) row(accepted, R.id.title, "帮取快递").findViewById(R.id.state)).getText().toString());
        assertEquals("审核中", ((TextView) row(accepted, R.id.title, "图书馆占座").findViewById(R.id.state)).getText().toString());
    }

    /** Approving pays the reward, refusing keeps the reason; a photo opens on itself in the viewer. */
    @Test
    public void reviewTheParticipantsOfMyTask() {
        signIn("30");
        RenwuJinDActivity review = open(RenwuJinDActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RenwuJinDActivity.class).putExtra("id", "103"));
        // Task 103 has three receive records, one row each.
        ListView list = rows(review, 3);
        View first = row(list, R.id.name, "小林");
        RecyclerView photos = first.findViewById(R.id.mRecycle);
        // Each row carries its own RecyclerView of photos, and the first participant's row shows
        // two.
        waitFor(() -> photos.getChildCount() == 2);
        list.getAdapter().getView(0, null, list);
        photos.getChildAt(1).performClick();
        Intent viewer = shadowOf(review).getNextStartedActivity();
        assertEquals(MatrixImageActivity.class.getName(), viewer.getComponent().getClassName());
        // count is one-based: clicking the second photo gives count 2, and the list entry at count
        // - 1 = 1 is that photo's URL; the list passed is the whole piclist of receive 203.
        int count = viewer.getIntExtra("count", 0);
        JSONArray pics = server.store().find("receives", "id", "203").getJSONArray("piclist");
        assertEquals(pics.getString(1), viewer.getStringArrayListExtra("list").get(count - 1));
        assertEquals(pics, viewer.getStringArrayListExtra("list"));
        // a pull-up asks for the next page, which is empty: the rows are not repeated, and the
        // adapter shown is told rather than replaced
        ListAdapter shown = list.getAdapter();
        // A one-element array lets the anonymous observer set the flag from inside its callback.
        boolean[] told = {false};
        shown.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        // The next page is empty, so the reply shows only as a change notice on the same adapter,
        // with the count still three.
        review.onPullUpToRefresh(null);
        waitFor(() -> told[0]);
        assertSame(shown, list.getAdapter());
        assertEquals(3, list.getAdapter().getCount());
        // a row in progress, bound into a view that showed a finished one, says so
        RenwuJinDuListAdpter two = new RenwuJinDuListAdpter(review, JSONArray.parseArray(
                "[{\"task_receive_status\":4,\"piclist\":[]},{\"task_receive_status\":2,\"piclist\":[]}]"), review);
        assertEquals("进行中", text(two.getView(1, two.getView(0, null, list), list), R.id.state));

        // Approving receive 203 sets its status to 4 and pays user 31, whose balance is then 26.0
        // in the store.
        first.findViewById(R.id.ok).performClick();
        waitForHint("审核通过");
        assertEquals("4", server.store().find("receives", "id", "203").getString("status"));
        assertEquals(26.0, server.store().balance(server.store().user("31")), 0.001);

        // The screen reloads after approval; the wait repeats until the approved row hides its ok
        // button.
        ListView reloaded = rows(review, 3);
        waitFor(() -> row(reloaded, R.id.name, "小林").findViewById(R.id.ok).getVisibility() == View.GONE);
        row(reloaded, R.id.name, "大刘").findViewById(R.id.cancle).performClick();
        // Refusing opens the popRenwuRefuse popup; the reason typed into its title field is stored
        // as noshenhe, the status becomes 7, and user 35's balance is 5.0.
        PopupWindow refuse = popup(review, "popRenwuRefuse");
        ((TextView) inPopup(refuse, R.id.title)).setText("照片不清楚");
        // Clicking the popup's content view itself is what submits the refusal.
        refuse.getContentView().performClick();
        waitForHint("已拒绝");
        JSONObject refused = server.store().find("receives", "id", "204");
        assertEquals("7", refused.getString("status"));
        assertEquals("照片不清楚", refused.getString("noshenhe"));
        assertEquals(5.0, server.store().balance(server.store().user("35")), 0.001);
    }

    /** A page lost to the network is asked for again, and comes below the rows shown, on the same adapter. */
    @Test
    public void nextPagesOfMyTasksAndParticipants() throws Exception {
        signIn("30");
        // Published tasks grow from nine to fourteen and task 103's receives from three to eleven;
        // the first page of each holds ten.
        copies("tasks", "101", 5);
        copies("receives", "203", 8);
        MyRenWuListActivity published = myList(R.id.send, 10);
        ListAdapter shown = rows(published, 10).getAdapter();
        // The lost reply must not advance the page: the repeated pull-up brings exactly the four
        // remaining rows, appended on the same adapter object.
        unanswered(() -> published.onPullUpToRefresh(null));
        published.onPullUpToRefresh(null);
        assertSame(shown, rows(published, 14).getAdapter());

        RenwuJinDActivity review = open(RenwuJinDActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RenwuJinDActivity.class).putExtra("id", "103"));
        rows(review, 10);
        unanswered(() -> review.onPullUpToRefresh(null));
        review.onPullUpToRefresh(null);
        rows(review, 11);
    }

    /** The contractor's accepted contract task shows its QR screen. */
    @Test
    public void showAContractTasksQr() {
        // User 32 has accepted two tasks, one of them a contract task.
        signIn("32");
        MyRenWuListActivity accepted = myList(R.id.take, 2);
        View contract = row(rows(accepted, 2), R.id.title, "校园宣传周");
        // The erweima button is visible on the contract row; clicking it opens
        // ShareRenWutionActivity, which shows the task's name and code.
        assertEquals(View.VISIBLE, contract.findViewById(R.id.erweima).getVisibility());
        contract.findViewById(R.id.erweima).performClick();
        ShareRenWutionActivity qr = open(ShareRenWutionActivity.class, shadowOf(accepted).getNextStartedActivity());
        waitFor(() -> "任务名称：校园宣传周".equals(text(qr, R.id.renwuname)));
        assertEquals("任务编号：RW20240830105", text(qr, R.id.renucode));
        click(qr, R.id.invation);
        // showShare is a private field, read by reflection; the invation click must leave it
        // showing.
        assertTrue(ReflectionHelpers.<PopupWindow>getField(qr, "showShare").isShowing());
    }
}
