/*
 * Runs the home screen, MainIndexActivity, for user 3 in Robolectric and checks the wishes
 * marquee, the banner pager, the 发布祝福 menu entry and the school picker. The test waits until the
 * marquee has children and the banner has an adapter, then compares them with the server store. It
 * clicks every banner image and the menu entry, and reads the started intents in order. Two
 * private helpers walk the view tree: findText finds a TextView by its text depth-first, and
 * collect gathers every SquareImageView32 under a view.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tmall.ultraviewpager.UltraViewPager;

import him.hbqianze.school.ui.ChooseSchoolActivity;
import him.hbqianze.school.ui.MainIndexActivity;
import him.hbqianze.school.ui.RenWuCBActivity;
import him.hbqianze.school.ui.SendZhuFuActivity;
import him.hbqianze.school.ui.utils.ShareUtils;
import him.hbqianze.school.ui.views.SquareImageView32;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Extends AppTestBase directly, so the view-tree searches it needs are private helpers at the end
 * of this class.
 */
public class HomeFeedTest extends AppTestBase {

    /** The banner and the wishes of the user's school, a banner and the 发布祝福 menu page opening their screens, the school picker. */
    @Test
    public void homeFeedShowsBannersAndWishesAndItsEntriesOpenTheirScreens() {
        signIn("3");
        MainIndexActivity home = Robolectric.buildActivity(MainIndexActivity.class).setup().get();
        ViewGroup marquee = home.findViewById(R.id.state);
        UltraViewPager banner = home.findViewById(R.id.banner);
        // The marquee and the banner are both filled from server replies, so the test waits for
        // both before any assertion.
        waitFor(() -> marquee.getChildCount() > 0 && banner.getAdapter() != null);

        assertEquals(View.VISIBLE, home.findViewById(R.id.wish).getVisibility());
        // approved wishes of school 1, newest first; the one in review and school 2's are left out
        assertEquals(2, marquee.getChildCount());
        assertEquals("新学期加油，考试全过！", ((TextView) marquee.getChildAt(0)).getText().toString());
        assertEquals("祝室友生日快乐，天天开心！", ((TextView) marquee.getChildAt(1)).getText().toString());
        // The banner shows one page for each row of the home_banners table.
        assertEquals(server.store().table("home_banners").size(), banner.getAdapter().getCount());

        // each banner page is clicked: the state-1 banner opens its task, the state-0 one nothing
        List<View> banners = new ArrayList<>();
        // Both banner images are clicked, yet only one activity starts: RenWuCBActivity with id 1.
        // The null read after it shows that the other banner started nothing.
        collect(banner, banners);
        assertEquals(2, banners.size());
        for (View page : banners) {
            page.performClick();
        }
        Intent task = shadowOf(home).getNextStartedActivity();
        assertEquals(RenWuCBActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("1", task.getStringExtra("id"));
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // the menu page 发布祝福 opens the blessing form
        View menu = findText(home.findViewById(R.id.ultra_viewpager), "发布祝福");
        // The label itself has no listener, so the loop climbs to the nearest ancestor that has
        // one, the menu page's clickable container.
        while (!menu.hasOnClickListeners()) {
            menu = (View) menu.getParent();
        }
        menu.performClick();
        assertEquals(SendZhuFuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home.findViewById(R.id.school));
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseSchoolActivity.class.getName(), pick.getComponent().getClassName());
        // Feeds the picked school's JSON back as the picker's result; the screen saves id 2
        // through ShareUtils and shows the name on the school view.
        shadowOf(home).receiveResult(pick, 999, new Intent().putExtra("json", "{\"id\":\"2\",\"name\":\"华中科技大学\"}"));
        assertEquals("2", ShareUtils.getShoolID(home, false));
        assertEquals("华中科技大学", ((TextView) home.findViewById(R.id.school)).getText().toString());
        assertFalse(home.isFinishing());
    }

    private static View findText(View view, String text) {
        // contentEquals compares with any CharSequence, as getText may not return a String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null means no TextView with exactly that text exists in this subtree.
        return null;
    }

    private static void collect(View view, List<View> found) {
        // A matching image is added without searching below it, and any other non-group view adds
        // nothing.
        if (view instanceof SquareImageView32) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
