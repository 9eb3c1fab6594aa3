/*
 * Runs the address, wallet, withdrawal and photo-viewer screens end to end against the test base's
 * server, checking both what the screens show and what lands in the server's store. Most tests
 * sign in user "60" and reach later screens with open(), which checks the started intent and
 * builds the next Activity from it, so extras pass on as they would in the app. The static helpers
 * list(), rows(), row() and type() read and fill views whether the list is a plain ListView or
 * wrapped by pull-to-refresh. Server requests finish asynchronously, so results are awaited with
 * waitFor() before being asserted, while checks made locally show their hint at once.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.ui.AddAddressActivity;
import him.hbqianze.school.ui.EditorAddressActivity;
import him.hbqianze.school.ui.MainMeActivity;
import him.hbqianze.school.ui.MatrixImageActivity;
import him.hbqianze.school.ui.MyAddressActivity;
import him.hbqianze.school.ui.MyMangerActivity;
import him.hbqianze.school.ui.MyWalletActivity;
import him.hbqianze.school.ui.TiXainActivity;
import him.hbqianze.school.ui.TiXianListActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses, wallet, withdrawals, photo viewer. */
public class WalletTest extends AppTestBase {

    /** Clicks a button that starts another screen and brings that screen up from the started intent. */
    static <T extends Activity> ActivityController<T> open(Activity from, View button, Class<T> screen) {
        // Requires that the click started exactly the expected screen, then replays that intent so
        // its extras reach the built Activity.
        click(button);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    static ListView list(Activity activity, int listId) {
        View view = activity.findViewById(listId);
        // Pull-to-refresh lists wrap a ListView; the adapter lives on the inner one.
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    static ListAdapter adapter(Activity activity, int listId) {
        return list(activity, listId).getAdapter();
    }

    static int rows(Activity activity, int listId) {
        ListAdapter adapter = adapter(activity, listId);
        // -1 means no adapter has been set yet, which keeps a wait for 0 rows from passing before
        // the first load.
        return adapter == null ? -1 : adapter.getCount();
    }

    static View row(Activity activity, int listId, int position) {
        ListView list = list(activity, listId);
        // Asks the adapter for a fresh row view, with a null convertView, so a row can be read
        // even if the ListView has not laid it out.
        return list.getAdapter().getView(position, null, list);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private List<JSONObject> addresses() {
        // The address rows the store holds for user 60.
        return server.store().where("addresses", "user_id", "60");
    }

    @Test
    public void addAnAddressPickedFromTheRegionPickerAndChooseIt() {
        signIn("60");
        MyMangerActivity manage = Robolectric.buildActivity(MyMangerActivity.class).setup().get();
        ActivityController<MyAddressActivity> list = open(manage, manage.findViewById(R.id.address), MyAddressActivity.class);
        // User 60 starts with one address.
        waitFor(() -> rows(list.get(), R.id.pull_refresh_list) == 1);
        assertEquals("湖北省武汉市武昌区珞珈山路16号武汉大学枫园3舍",
                ((TextView) row(list.get(), R.id.pull_refresh_list, 0).findViewById(R.id.address)).getText().toString());

        AddAddressActivity add = open(list.get(), list.get().findViewById(R.id.more), AddAddressActivity.class).get();
        type(add, R.id.name, "周钱");
        type(add, R.id.phone, "13800000061");
        type(add, R.id.state, "光谷大道1号");
        click(add.findViewById(R.id.address));
        // Confirming the picker untouched takes the wheels' opening values, 湖北省 武汉市 江岸区.
        click(popup().getContentView().findViewById(R.id.ok));
        assertEquals("湖北省武汉市江岸区", ((TextView) add.findViewById(R.id.address)).getText().toString());
        click(add.findViewById(R.id.submit));
        waitFor(() -> "添加成功".equals(hint()));
        assertEquals(2, addresses().size());
        JSONObject added = addresses().get(1);
        // The region code of the picked area is what is stored.
        assertEquals("420102", added.getString("area"));
        assertEquals("1", added.getString("state"));
        // The new address is saved with state 1, and the first one flips to state 0.
        assertEquals("0", addresses().get(0).getString("state"));
        assertTrue(add.isFinishing());

        // Pausing and resuming makes the list load again, now with two rows.
        list.pause().resume();
        waitFor(() -> rows(list.get(), R.id.pull_refresh_list) == 2);
        row(list.get(), R.id.pull_refresh_list, 1).performClick();
        // Picking a row sets result code 235 and returns the address as JSON in the addressInfo
        // extra.
        assertEquals(235, shadowOf(list.get()).getResultCode());
        JSONObject picked = JSONObject.parseObject(shadowOf(list.get()).getResultIntent().getStringExtra("addressInfo"));
        assertEquals("光谷大道1号", picked.getString("address"));
        assertEquals("江岸区", picked.getString("areaname"));
    }

    @Test
    public void editAndDeleteAnAddressFromTheList() {
        signIn("60");
        ActivityController<MyAddressActivity> list = Robolectric.buildActivity(MyAddressActivity.class).setup();
        waitFor(() -> rows(list.get(), R.id.pull_refresh_list) == 1);
        row(list.get(), R.id.pull_refresh_list, 0).findViewById(R.id.editor).performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(EditorAddressActivity.class.getName(), started.getComponent().getClassName());

        EditorAddressActivity edit = Robolectric.buildActivity(EditorAddressActivity.class, started).setup().get();
        // The editor shows the seeded address's region.
        assertEquals("湖北省武汉市武昌区", ((TextView) edit.findViewById(R.id.address)).getText().toString());
        type(edit, R.id.name, "");
        click(edit.findViewById(R.id.submit));
        // An empty name is rejected on the screen itself, so the hint is there at once, without
        // waiting.
        assertEquals("请输入联系人姓名", hint());
        type(edit, R.id.name, "周小钱");
        // Clicking the default switch makes the address save with state 0.
        click(edit.findViewById(R.id.defaults));
        click(edit.findViewById(R.id.submit));
        waitFor(() -> "修改成功".equals(hint()));
        assertEquals("周小钱", addresses().get(0).getString("name"));
        // The area code from the seeded address is kept, since the region wasn't changed.
        assertEquals("420106", addresses().get(0).getString("area"));
        assertEquals("0", addresses().get(0).getString("state"));
        assertTrue(edit.isFinishing());
        list.pause().resume();
        waitFor(() -> "周小钱".equals(((TextView) row(list.get(), R.id.pull_refresh_list, 0).findViewById(R.id.name)).getText().toString()));

        // The same intent opens the editor again, now to delete.
        EditorAddressActivity again = Robolectric.buildActivity(EditorAddressActivity.class, started).setup().get();
        click(again.findViewById(R.id.del));
        waitFor(() -> "删除成功".equals(hint()));
        assertTrue(addresses().isEmpty());
        assertTrue(again.isFinishing());
        list.pause().resume();
        // 0 rows, not -1, so the reloaded list really has an adapter with nothing in it.
        waitFor(() -> rows(list.get(), R.id.pull_refresh_list) == 0);
    }

    @Test
    public void walletShowsTheBalanceWithIncomeAndExpenseTabs() {
        signIn("60");
        MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
        MyWalletActivity wallet = open(me, me.findViewById(R.id.wallet), MyWalletActivity.class).get();
        // The first tab lists two income rows, newest first; the balance reads 88.00.
        waitFor(() -> rows(wallet, R.id.mylist) == 2);
        assertEquals("88.00", ((TextView) wallet.findViewById(R.id.yues)).getText().toString());
        assertEquals("+18.00", ((TextView) row(wallet, R.id.mylist, 0).findViewById(R.id.num)).getText().toString());

        // The expense tab replaces the rows with the single outgoing entry.
        click(wallet.findViewById(R.id.zhichu));
        waitFor(() -> rows(wallet, R.id.mylist) == 1);
        assertEquals("-50.00", ((TextView) row(wallet, R.id.mylist, 0).findViewById(R.id.num)).getText().toString());

        // The views button must start the withdrawal form.
        open(wallet, wallet.findViewById(R.id.views), TiXainActivity.class);
    }

    @Test
    public void withdrawAndSeeTheRequestListed() {
        signIn("60");
        TiXainActivity form = Robolectric.buildActivity(TiXainActivity.class).setup().get();
        type(form, R.id.wenxin, "qianjun_wx");
        type(form, R.id.money, "12.5");
        // the fee taken is the one shown, rounded half-even as DecimalFormat does
        assertEquals("额外扣除手续费.12元(费率 1.00%)", ((TextView) form.findViewById(R.id.msg)).getText().toString());
        click(form.findViewById(R.id.submit));
        waitFor(() -> "提现申请已提交，预计1-3个工作日到账".equals(hint()));
        // The seeded withdrawal plus this one.
        assertEquals(2, server.store().where("withdrawals", "user_id", "60").size());
        // 88 - 12.50 - 0.12 = 75.38: the server charges the same 0.12 the screen showed.
        assertEquals(75.38, server.store().balance(server.store().user("60")), 0.001);
        assertTrue(form.isFinishing());

        TiXianListActivity history = open(form, form.findViewById(R.id.list), TiXianListActivity.class).get();
        waitFor(() -> rows(history, R.id.pull_refresh_list) == 2);
        View newest = row(history, R.id.pull_refresh_list, 0);
        // The new request is listed first and awaits review.
        assertEquals("12.50", ((TextView) newest.findViewById(R.id.money)).getText().toString());
        assertEquals("审核中", ((TextView) newest.findViewById(R.id.state)).getText().toString());
    }

    /** A page lost to the network is asked for again; the withdrawals' next page goes below, on the same adapter. */
    @Test
    public void nextPagesOfTheWalletAndWithdrawals() throws Exception {
        signIn("60");
        // With the two seeded log rows that makes 11, so the first page of 10 leaves one row for
        // the next.
        copies("moneylog", "601", 9);
        // With the seeded withdrawal that makes 11 as well.
        copies("withdrawals", "601", 10);
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        waitFor(() -> rows(wallet, R.id.mylist) == 10);
        // This first pull-up's request gets no answer; the next pull-up must fetch the same second
        // page, not skip it.
        unanswered(() -> wallet.onPullUpToRefresh(null));
        wallet.onPullUpToRefresh(null);
        waitFor(() -> rows(wallet, R.id.mylist) == 11);

        TiXianListActivity history = Robolectric.buildActivity(TiXianListActivity.class).setup().get();
        waitFor(() -> rows(history, R.id.pull_refresh_list) == 10);
        ListAdapter shown = adapter(history, R.id.pull_refresh_list);
        unanswered(() -> history.onPullUpToRefresh(null));
        history.onPullUpToRefresh(null);
        waitFor(() -> rows(history, R.id.pull_refresh_list) == 11);
        // The next page is appended to the adapter already shown, not put into a new one.
        assertSame(shown, adapter(history, R.id.pull_refresh_list));
    }

    @Test
    public void withdrawalRules() {
        signIn("60");
        TiXainActivity form = Robolectric.buildActivity(TiXainActivity.class).setup().get();
        type(form, R.id.money, "10");
        click(form.findViewById(R.id.submit));
        // With no account filled in, the form is rejected before the amount is checked.
        assertEquals("请至少填写一个提现账号", hint());

        type(form, R.id.zhifubai, "qianjun@example.com");
        type(form, R.id.money, ".");
        // An amount that doesn't parse shows only the rate line, with no fee.
        assertEquals("手续费率 0.1%", ((TextView) form.findViewById(R.id.msg)).getText().toString());
        click(form.findViewById(R.id.submit));
        // "." counts as no amount.
        assertEquals("请填写提现金额", hint());
        type(form, R.id.money, "100");
        click(form.findViewById(R.id.submit));
        // 100 exceeds the balance of 88.
        assertEquals("提现金额不能大于当前余额", hint());

        // the whole balance passes the screen's check, but the server adds the 1% fee
        click(form.findViewById(R.id.get_all));
        assertEquals("88.00", ((EditText) form.findViewById(R.id.money)).getText().toString());
        click(form.findViewById(R.id.submit));
        waitFor(() -> String.valueOf(hint()).startsWith("余额不足"));
        assertFalse(form.isFinishing());
        // 88 plus the 0.88 fee exceeds 88, so the server refuses: the form stays open, and neither
        // balance nor withdrawals change.
        assertEquals(88.00, server.store().balance(server.store().user("60")), 0.001);
        assertEquals(1, server.store().where("withdrawals", "user_id", "60").size());
    }

    @Test
    public void viewPhotosFullScreenAndSaveOne() {
        String url = server.store().url("img/task_photo_60.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatrixImageActivity.class)
                .putStringArrayListExtra("list", new ArrayList<>(Arrays.asList(url)))
                .putExtra("count", 1);
        // visible() attaches the window so the pager gets a real size before pages are shown.
        MatrixImageActivity viewer = Robolectric.buildActivity(MatrixImageActivity.class, intent).setup().visible().get();
        // the download lands in the cache on a worker thread, then the page shows it on the main thread
        waitFor(() -> MatrixImageActivity.imageCache.containsKey(url)
                && viewer.findViewById(R.id.mPager).findViewWithTag(MatrixImageActivity.imageCache.get(url)) != null);
        // The counter reads page and total, 1/1 for one picture.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.count)).getText().toString());
        click(viewer.findViewById(R.id.save));
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("图片已保存到"));
        // The toast carries the saved file's path after its prefix.
        File saved = new File(toast.substring("图片已保存到".length()));
        assertTrue(saved.length() > 0);
    }

    /** Each page zooms and snaps back to its own fit; an image that doesn't decode is tried three times. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachPhotoKeepsItsOwnFitAndABrokenOneIsNotFetchedForever() throws Exception {
        AtomicInteger tasks = new AtomicInteger();
        ExecutorService serial = Executors.newSingleThreadExecutor();
        // Counts every AsyncTask started and runs them one at a time on a single thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            serial.execute(task);
        });
        // The cache is static and outlives viewers, so it is cleared to make every image download
        // again.
        MatrixImageActivity.imageCache.clear();
        String broken = server.store().saveFile("broken.png", "not an image".getBytes());
        // A wide 400x100 and a tall 100x400 picture give different fits.
        String wide = png(400, 100);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(broken, wide, png(100, 400)));
        MatrixImageActivity viewer = Robolectric.buildActivity(MatrixImageActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), MatrixImageActivity.class).putStringArrayListExtra("list", list)
                .putExtra("count", 2)).setup().visible().get();
        // the broken image once and twice again, the others twice each (as the viewer starts them)
        waitFor(() -> tasks.get() >= 7);
        // The single thread runs tasks in order, so waiting on this no-op means every task queued
        // before it has finished.
        serial.submit(() -> null).get();
        idleFor(500);
        // 500ms more of idling adds no task: the broken image isn't fetched again after its three
        // tries.
        assertEquals(7, tasks.get());

        View pager = viewer.findViewById(R.id.mPager);
        ImageView page = pager.findViewWithTag(MatrixImageActivity.imageCache.get(wide));
        Bitmap shown = MatrixImageActivity.imageCache.get(wide);
        // The scale at which the whole image fits the pager: for a 400x800 pager, the 400x100
        // image gives min(1, 8) = 1.
        float fit = Math.min(pager.getWidth() / (float) shown.getWidth(), pager.getHeight() / (float) shown.getHeight());
        // Event times feed the viewer's double-tap timing: 1000 and 1100 are 100ms apart and count
        // as a double tap.
        touch(viewer, page, 1000, MotionEvent.ACTION_DOWN, 0);
        assertEquals(fit, scale(page), 0.0001f);
        touch(viewer, page, 1100, MotionEvent.ACTION_DOWN, 0); // a double tap zooms in
        assertEquals(2 * fit, scale(page), 0.0001f);
        touch(viewer, page, 1200, MotionEvent.ACTION_DOWN, 0); // and out again
        assertEquals(fit, scale(page), 0.0001f);
        // 2000 is 800ms after the last tap, so it starts a new pair; 2100 then zooms in to 2 *
        // fit.
        touch(viewer, page, 2000, MotionEvent.ACTION_DOWN, 0);
        touch(viewer, page, 2100, MotionEvent.ACTION_DOWN, 0);
        touch(viewer, page, 3000, MotionEvent.ACTION_DOWN, 0); // dragged far past the right edge
        touch(viewer, page, 3010, MotionEvent.ACTION_MOVE, -10000);
        touch(viewer, page, 3020, MotionEvent.ACTION_UP, -10000);
        // After the drag ends, the page is back to its fit scale.
        assertEquals(fit, scale(page), 0.0001f);
    }

    private String png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO writes an all-black RGB PNG on the plain JVM, with no Android Bitmap needed.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return server.store().saveFile("photo.png", out.toByteArray());
    }

    private static void touch(MatrixImageActivity viewer, View page, long time, int action, float dx) {
        // downTime equals eventTime, and events land at (100 + dx, 100), so dx shifts only x.
        viewer.onTouch(page, MotionEvent.obtain(time, time, action, 100 + dx, 100, 0));
    }

    private static float scale(ImageView page) {
        float[] values = new float[9];
        page.getImageMatrix().getValues(values);
        // Reads only the x scale, which is enough when the matrix scales both axes alike.
        return values[Matrix.MSCALE_X];
    }
}
