/*
 * Exercises the campus news list and news detail screens in Robolectric, checking each result on
 * screen and in the test server's store. Each test signs user 50 in, opens MainNewsActivity, and
 * waits through rows() until the pull-to-refresh list holds the expected number of rows. The first
 * test likes a news item, shares it, opens its detail page, unlikes it there and completes a
 * share. The second adds news rows to check that paging keeps the scroll position. The private
 * collection helper finds the newscollect row that ties a user to one news id.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import him.hbqianze.school.ui.MainNewsActivity;
import him.hbqianze.school.ui.NewsInfoActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Read, collect and share campus news. */
public class CampusNewsTest extends CampusTestBase {

    @Test
    public void readCollectAndShareNews() throws Exception {
        signIn("50");
        MainNewsActivity screen = open(MainNewsActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        rows(list, 3);
        // Position 2 holds news id 1, as the later collection("50", "1") check and the share url's
        // id=1 show.
        View first = row(list, 2);
        assertEquals("我校在全国大学生数学建模竞赛中获佳绩", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.like_num)).getText().toString());

        // Liking from the list collects the news: collectcount rises from 2 to 3 and iscollect
        // becomes 1 once the reply is applied, so the test waits instead of asserting at once.
        click(first.findViewById(R.id.like));
        waitFor(() -> "3".equals(((JSONObject) list.getAdapter().getItem(2)).getString("collectcount")));
        assertEquals("1", ((JSONObject) list.getAdapter().getItem(2)).getString("iscollect"));
        assertNotNull(collection("50", "1"));

        // Each row(...) call builds a new view from the adapter's current item, so the views here
        // reflect the updated JSON.
        click(row(list, 2).findViewById(R.id.share));
        assertTrue(popup().isShowing());
        row(list, 2).performClick();
        NewsInfoActivity info = open(NewsInfoActivity.class, started(screen, NewsInfoActivity.class));
        waitFor(() -> "我校在全国大学生数学建模竞赛中获佳绩".equals(text(info, R.id.title)));
        // The detail WebView loads a share page whose url carries the news id and the signed-in
        // user id; fetch reads that page and checks its body text.
        String page = shadowOf((WebView) info.findViewById(R.id.content)).getLastLoadedUrl();
        assertEquals("http://www.campus.example/m/share.php?action=campusinfo&id=1&userid=50", page);
        assertTrue(new String(fetch(page), StandardCharsets.UTF_8).contains("12 支队伍获国家级奖项"));

        // The news is already collected, so this like toggles it off: the newscollect row goes and
        // like_num drops from 3 back to 2.
        click(info, R.id.like);
        waitFor(() -> collection("50", "1") == null);
        waitFor(() -> "2".equals(text(info, R.id.like_num)));

        click(info, R.id.share);
        assertTrue(popup().isShowing());
        // Calling the share callback's onComplete directly stands for a finished share, which
        // makes the server raise the news' sharecount to 4 without showing a hint.
        info.onComplete(null, 0, null);
        waitFor(() -> server.store().find("news", "id", "1").getIntValue("sharecount") == 4);
        assertNull(hint());
    }

    /** Pulling up appends the next page under the rows being read, and asks again for one lost to the network. */
    @Test
    public void nextPageKeepsTheReadingPosition() throws Exception {
        signIn("50");
        // Adds twelve copies of news id 2 with ids 10 to 21 and distinct addtime values, giving
        // fifteen rows with the three the list already shows.
        for (int i = 10; i < 22; i++) {
            JSONObject news = (JSONObject) server.store().find("news", "id", "2").clone();
            news.put("id", String.valueOf(i));
            news.put("addtime", "2024-09-" + i + " 08:00:00");
            server.store().table("news").add(news);
        }
        MainNewsActivity screen = open(MainNewsActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        rows(list, 10);
        list.setSelection(4);
        waitFor(() -> list.getFirstVisiblePosition() == 4);
        // The first pull-up's request gets no reply; the second must still fetch page 2, which
        // brings the 10 rows of page 1 up to all 15.
        unanswered(() -> screen.onPullUpToRefresh(null));
        screen.onPullUpToRefresh(null);
        rows(list, 15);
        // The idle pause lets any late scroll change land before the first visible position is
        // checked.
        idleFor(100);
        assertEquals(4, list.getFirstVisiblePosition());
    }

    /**
     * Returns the user's newscollect row for that news id, or null, so callers test presence by
     * comparing with null.
     */
    private JSONObject collection(String user, String news) {
        return rowsOf("newscollect", "user_id", user).stream()
                .filter(c -> news.equals(c.getString("news_id"))).findFirst().orElse(null);
    }
}
