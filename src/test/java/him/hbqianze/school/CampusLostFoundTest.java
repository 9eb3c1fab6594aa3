/*
 * Runs the lost-and-found screens against the in-process backend. It covers browsing found and
 * lost posts with the tab switch, search and banner, posting each kind of item, taking the user's
 * own posts down, and the checks that stop a bad post before any request. A lost post needs a
 * photo, which pickPhoto supplies by writing a small PNG and returning it as the crop result
 * through a content Uri. A post counts as sent when the review toast shows and the form finishes,
 * and the stored recruits row is then checked field by field.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tmall.ultraviewpager.UltraViewPager;

import him.hbqianze.school.ui.ActivityInfoActivity;
import him.hbqianze.school.ui.DuiShiInfoActivity;
import him.hbqianze.school.ui.FaBuIndexActivity;
import him.hbqianze.school.ui.MainShiWuActivity;
import him.hbqianze.school.ui.MySendActivity;
import him.hbqianze.school.ui.ShiWuDetailsActivity;
import him.hbqianze.school.ui.ShiWuInfoActivity;
import him.hbqianze.school.ui.ZhaoLingInfoActivity;
import him.hbqianze.school.ui.adpter.DiuShiListAdpter;
import him.hbqianze.school.ui.adpter.DuiShiListAdpter;
import him.hbqianze.school.ui.adpter.ShiwuListAdpter;
import him.hbqianze.school.ui.adpter.ZhaoLingListAdpter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Lost and found. */
public class CampusLostFoundTest extends CampusTestBase {

    /**
     * The toast both post forms show once the backend accepts a post.
     */
    private static final String POSTED = "提交审核成功，2小时之内完成审核";

    @Test
    public void browseFoundAndLostPostsSearchAndOpenThem() {
        signIn("50");
        MainShiWuActivity screen = open(MainShiWuActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.mylist);
        rows(list, 3);
        // The adapter's class tells which tab the list shows: ShiwuListAdpter for found posts,
        // DuiShiListAdpter after the diushi tab.
        assertTrue(list.getAdapter() instanceof ShiwuListAdpter);
        row(list, 0).performClick();
        Intent detail = started(screen, ShiWuDetailsActivity.class);
        // The detail screen gets the post's content as its info extra and shows it unchanged.
        assertEquals("在篮球场捡到一串钥匙，挂有小熊挂件。", detail.getStringExtra("info"));
        assertEquals(detail.getStringExtra("info"), text(open(ShiWuDetailsActivity.class, detail), R.id.tv_xinxi));

        click(screen, R.id.diushi);
        waitFor(() -> list.getAdapter() instanceof DuiShiListAdpter && list.getAdapter().getCount() == 2);
        assertEquals("寻找耳机", ((JSONObject) list.getAdapter().getItem(0)).getString("title"));

        click(screen, R.id.shiwu);
        EditText search = screen.findViewById(R.id.et_search);
        search.setText("雨伞");
        // A key-up of ENTER in the search field starts the search; only one found post matches.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> list.getAdapter() instanceof ShiwuListAdpter && list.getAdapter().getCount() == 1);

        UltraViewPager banner = screen.findViewById(R.id.banner);
        waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 2);
        clickable(banner).performClick();
        assertEquals("2", JSONObject.parseObject(started(screen, ActivityInfoActivity.class).getStringExtra("info")).getString("id"));

        click(screen, R.id.tv_fabu);
        started(screen, FaBuIndexActivity.class);
    }

    /** A load-more lost to the network is asked for again. */
    @Test
    public void nextPageOfFoundPosts() throws Exception {
        signIn("50");
        // The found tab shows 3 rows, so 10 copies of post 1 make 13: a first page of 10, then 3
        // more.
        copies("recruits", "1", 10);
        MainShiWuActivity screen = open(MainShiWuActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.mylist);
        rows(list, 10);
        // A pull here asks for both the page and the banner.
        unanswered(2, () -> screen.onPullUpToRefresh(null));
        screen.onPullUpToRefresh(null);
        rows(list, 13);
    }

    @Test
    public void postALostItemWithTitleTextAndPhoto() throws Exception {
        signIn("50");
        FaBuIndexActivity menu = open(FaBuIndexActivity.class, new Intent());
        click(menu, R.id.layout_diushi);
        ZhaoLingInfoActivity form = open(ZhaoLingInfoActivity.class, started(menu, ZhaoLingInfoActivity.class));
        // The menu closes itself as soon as a form is chosen.
        assertTrue(menu.isFinishing());

        ((EditText) form.findViewById(R.id.title)).setText("丢失校园卡");
        ((EditText) form.findViewById(R.id.et_xinxi)).setText("在二食堂丢失校园卡一张");
        // The counter shows the length of the description, 11 characters for "在二食堂丢失校园卡一张".
        assertEquals("11", text(form, R.id.tv_zishu));
        pickPhoto(form);
        click(form, R.id.submit);

        waitFor(() -> POSTED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        JSONObject post = rowsOf("recruits", "title", "丢失校园卡").get(0);
        assertEquals("50", post.getString("user_id"));
        // Lost posts are stored with state "1" and found posts with "2", and every new post starts
        // with isreview "0".
        assertEquals("1", post.getString("state"));
        assertEquals("0", post.getString("isreview"));
        // The stored image URL, with the host prefix removed, must name a file the backend
        // actually received.
        assertNotNull(server.store().uploaded(post.getString("image").replace("http://www.campus-app.example/", "")));
    }

    @Test
    public void postAFoundItem() throws Exception {
        signIn("50");
        FaBuIndexActivity menu = open(FaBuIndexActivity.class, new Intent());
        click(menu, R.id.layout_zhaoling);
        ShiWuInfoActivity form = open(ShiWuInfoActivity.class, started(menu, ShiWuInfoActivity.class));
        ((EditText) form.findViewById(R.id.et_xinxi)).setText("在操场捡到一副眼镜");
        // a post lost to the network leaves the form open with its text
        unanswered(() -> click(form, R.id.submit));
        // Nothing is cleared after a failed send, so the second tap submits the same text.
        assertFalse(form.isFinishing());
        assertEquals("在操场捡到一副眼镜", text(form, R.id.et_xinxi));
        click(form, R.id.submit);

        waitFor(() -> POSTED.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        JSONObject post = rowsOf("recruits", "content", "在操场捡到一副眼镜").get(0);
        assertEquals("2", post.getString("state"));
        assertEquals("1", post.getString("school_id"));
    }

    @Test
    public void takeMyPostsDownAndOpenThem() {
        signIn("50");
        MySendActivity screen = open(MySendActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        rows(list, 1);
        // Tapping the row's state button takes the post down; the store is checked first, then the
        // adapter row, whose button text becomes empty.
        row(list, 0).findViewById(R.id.state).performClick();
        waitFor(() -> "1".equals(server.store().find("recruits", "id", "5").getString("isxiajia")));
        waitFor(() -> ((JSONObject) list.getAdapter().getItem(0)).getIntValue("isxiajia") == 1);
        assertEquals("", ((android.widget.Button) row(list, 0).findViewById(R.id.state)).getText().toString());

        row(list, 0).performClick();
        ShiWuInfoActivity found = open(ShiWuInfoActivity.class, started(screen, ShiWuInfoActivity.class));
        assertEquals("在篮球场捡到一串钥匙，挂有小熊挂件。", text(found, R.id.et_xinxi));
        // The user's own found post opens read-only, with the submit button hidden.
        assertEquals(View.GONE, found.findViewById(R.id.submit).getVisibility());

        click(screen, R.id.diushi);
        waitFor(() -> list.getAdapter() instanceof DiuShiListAdpter && list.getAdapter().getCount() == 1);
        row(list, 0).performClick();
        DuiShiInfoActivity lost = open(DuiShiInfoActivity.class, started(screen, DuiShiInfoActivity.class));
        assertEquals("寻找耳机", text(lost, R.id.title));
        assertEquals("在教三 302 教室丢失白色蓝牙耳机一副。", text(lost, R.id.tv_xinxi));

        // a reused row bound to a post already taken down keeps no take-down tap of the post it showed
        List<String> down = new ArrayList<>();
        // Row 0 is live and row 1 is already down; row 1 is bound into row 0's reused view, so
        // tapping it must not call the take-down callback for post 7.
        ZhaoLingListAdpter posts = new ZhaoLingListAdpter(screen, JSONArray.parseArray(
                "[{\"id\":\"7\",\"isxiajia\":0},{\"id\":\"8\",\"isxiajia\":1}]"), post -> down.add(post.getString("id")));
        posts.getView(1, posts.getView(0, null, list), list).findViewById(R.id.state).performClick();
        assertTrue(down.isEmpty());
    }

    /** A page lost to the network is asked for again, and comes below the rows shown, on the same adapter. */
    @Test
    public void nextPageOfMyPosts() throws Exception {
        signIn("50");
        // The user has 1 post of their own, so 10 copies of post 5 make 11: a first page of 10 and
        // 1 more.
        copies("recruits", "5", 10);
        MySendActivity screen = open(MySendActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Object shown = rows(list, 10);
        unanswered(() -> screen.onPullUpToRefresh(null));
        screen.onPullUpToRefresh(null);
        assertSame(shown, rows(list, 11));
    }

    /** An empty or incomplete post is stopped on the screen: nothing reaches the store. */
    @Test
    public void incompletePostsAreRefused() throws Exception {
        signIn("50");
        // The starting row count proves afterwards that no refused post reached the store.
        int before = server.store().table("recruits").size();
        ZhaoLingInfoActivity lost = open(ZhaoLingInfoActivity.class, new Intent());
        click(lost, R.id.submit);
        assertEquals("请输入信息标题", hint());
        ((EditText) lost.findViewById(R.id.title)).setText("一二三四五六七八九十一");
        click(lost, R.id.submit);
        assertEquals("信息标题的长度不能超过10", hint());
        ((EditText) lost.findViewById(R.id.title)).setText("丢失钥匙");
        click(lost, R.id.submit);
        assertEquals("内容描述不能为空", hint());
        ((EditText) lost.findViewById(R.id.et_xinxi)).setText("宿舍楼下");
        click(lost, R.id.submit);
        // Only the lost-item form requires a photo; the found form asks for the description alone.
        assertEquals("请上传信息图片", hint());

        ShiWuInfoActivity found = open(ShiWuInfoActivity.class, new Intent());
        click(found, R.id.submit);
        assertEquals("内容描述不能为空", hint());
        assertFalse(found.isFinishing());
        // Delayed work gets time to run, so a late request would still show up in the count.
        idleFor(500);
        assertEquals(before, server.store().table("recruits").size());
    }

    /**
     * Taps upload and takes the Intent it started, writes an 8 by 8 PNG to the cache directory,
     * serves its bytes under a content Uri, and returns that Uri to the form as a RESULT_OK
     * result.
     */
    private static void pickPhoto(Activity form) throws Exception {
        click(form, R.id.im_shangchuan);
        Intent chooser = shadowOf(form).getNextStartedActivity();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lost.png");
        // the crop's output file; as a content Uri ImageView reads it from a stream, as opening the
        // file itself needs --add-opens java.base/java.io in the test JVM
        Uri picked = Uri.parse("content://him.hbqianze.school.crop" + photo.getAbsolutePath());
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The resolver gets the bytes read once from the file, so the form's read of the Uri never
        // opens the file itself.
        shadowOf(form.getContentResolver()).registerInputStream(picked,
                new java.io.ByteArrayInputStream(java.nio.file.Files.readAllBytes(photo.toPath())));
        shadowOf(form).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
