/*
 * Sets up every shop test and gives them shared helpers. The @Before method signs in user 40 and
 * stores the server's config in shared preferences under "config". It then empties the cart both
 * in its saved form and in the ShopCar singleton, so no cart carries over from another test. The
 * helpers start screens from intents and follow the intent a screen started. They also reach list
 * rows through adapters, feed a picked photo back, and look rows up in the test server's store.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import him.hbqianze.school.ui.utils.SharedPreferencesUtils;
import him.hbqianze.school.ui.utils.ShopCar;
import him.hbqianze.school.ui.utils.ShopCarSpUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shop tests: user 40 signed in with the config cached as the start does, and an empty cart. */
public abstract class ShopBaseTest extends AppTestBase {

    protected Application app;

    @Before
    public void shopSetUp() {
        app = RuntimeEnvironment.getApplication();
        signIn("40");
        SharedPreferencesUtils.setParam(app, "config", server.store().object("config").toJSONString());
        // The saved cart and the in-memory singleton are cleared separately; clearing just one
        // could leave an earlier cart visible.
        ShopCarSpUtil.save(app, "{}");
        ShopCar.getInstance().clearCar();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so it is live when returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    /** Starts the screen the previous one started, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Taking the intent consumes it, so a second follow() sees the next screen started, not
        // the same one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    protected static AbsListView listOf(Activity a, int id) {
        View view = a.findViewById(id);
        // A pull-to-refresh view wraps the real list; its refreshable view is the AbsListView.
        return view instanceof PullToRefreshBase ? (AbsListView) ((PullToRefreshBase<?>) view).getRefreshableView()
                : (AbsListView) view;
    }

    protected static int rows(AbsListView list) {
        // Zero until an adapter is set, so waits can poll before the data arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The row view the list's adapter binds at the position, with the listeners it sets. */
    protected static View row(AbsListView list, int position) {
        // Passing no view to reuse makes the adapter build a fresh row.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the view of that id under the parent. */
    protected static void click(View parent, int id) {
        click(parent.findViewById(id));
    }

    protected static void waitForDialogStarting(String start) {
        // A null hint is checked first, so the wait keeps polling until a dialog text with that
        // start appears.
        waitFor(() -> hint() != null && hint().startsWith(start));
    }

    protected JSONObject row(String table, String key, Object value) {
        return server.store().find(table, key, value);
    }

    protected JSONObject user(String id) {
        return server.store().user(id);
    }

    /** Feeds the image picker's chooser a picked photo, as the gallery would. */
    protected static void pickPhoto(Activity a) throws Exception {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertNotNull(chooser);
        File photo = File.createTempFile("photo", ".jpg");
        // The bytes open with 0xFF 0xD8 and close with 0xFF 0xD9, the JPEG start and end markers,
        // with filler between.
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        photo.deleteOnExit();
        // Answers the chooser with the photo's file URI under RESULT_OK.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The views of that class in the tree. */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts when it matches; children are searched depth-first in order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
