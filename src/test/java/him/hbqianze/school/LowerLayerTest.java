/*
 * Exercises the app's lower layers directly: MyhttpUtil posts to the test server, the Common input
 * and JSON helpers, GlideUtil's circle crop and cache lookup, and CityDBManager's province, city
 * and area queries. The HTTP tests share the replies list. post() waits until a reply for its own
 * URL lands there and takes it off. The second test adds to the list directly. JUnit makes a new
 * instance for each test, so the list starts empty every time.
 */
package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.http.MyhttpUtil;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.CityDBManager;
import him.hbqianze.school.ui.utils.Common;
import him.hbqianze.school.ui.utils.Glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.xutils.http.RequestParams;

public class LowerLayerTest extends AppTestBase {

    private final List<String> replies = new ArrayList<String>();

    /**
     * Posts the params and blocks until the callback for the same URL fires, then parses that
     * reply; matching on the URL keeps a reply to another request from being taken as this one's.
     */
    private JSONObject post(RequestParams params) {
        final String url = params.getUri();
        MyhttpUtil.getInstance().post(RuntimeEnvironment.getApplication(), params, new MyhttpUtil.HttpCallBack() {
            @Override
            public void result(String json, String replyUrl) {
                if (url.equals(replyUrl)) {
                    replies.add(json);
                }
            }
        }, false);
        waitFor(() -> !replies.isEmpty());
        // Removing the reply leaves the list empty for the next post() in the same test.
        return JSONObject.parseObject(replies.remove(0));
    }

    @Test
    public void postReachesTheServerThroughTheProxyAndHandsTheReplyOn() {
        JSONObject config = post(new RequestParams(UrlUtil2.config));
        // The config reply carries Code 1 and an info object whose bili is "10".
        assertEquals(1, config.getIntValue("Code"));
        assertEquals("10", config.getJSONObject("info").getString("bili"));

        RequestParams params = new RequestParams(UrlUtil.userinfo);
        params.addBodyParameter("user_id", "999999");
        // A user_info request for user_id 999999 gets Code 2.
        assertEquals(2, post(params).getIntValue("Code"));
    }

    @Test
    public void eachReplyReachesItsOwnCaller() {
        List<String> configReplies = new ArrayList<String>();
        // Two posts are in flight at once, each callback recording the URL it was told; the wait
        // ends when both have answered.
        MyhttpUtil.getInstance().post(RuntimeEnvironment.getApplication(), new RequestParams(UrlUtil2.config),
                (json, url) -> configReplies.add(url), false);
        RequestParams params = new RequestParams(UrlUtil.userinfo);
        params.addBodyParameter("user_id", "999999");
        MyhttpUtil.getInstance().post(RuntimeEnvironment.getApplication(), params, (json, url) -> replies.add(url), false);
        waitFor(() -> configReplies.size() + replies.size() == 2);
        // Each list holds exactly its own URL, so neither reply reached the other caller.
        assertEquals(UrlUtil2.config, String.join(",", configReplies));
        assertEquals(UrlUtil.userinfo, String.join(",", replies));
    }

    @Test
    public void inputRules() {
        // Only null and the empty string count as null; a lone space does not.
        assertTrue(Common.isNull(null));
        assertTrue(Common.isNull(""));
        assertFalse(Common.isNull(" "));

        // Eleven digits starting 13 pass; a 12 prefix or ten digits fail.
        assertTrue(Common.isMobileNO("13800000001"));
        assertFalse(Common.isMobileNO("12800000001"));
        assertFalse(Common.isMobileNO("1380000000"));

        // Six letters and digits pass; five characters, an underscore, or 21 characters fail.
        assertTrue(Common.checkPwd("abc123"));
        assertFalse(Common.checkPwd("abc12"));
        assertFalse(Common.checkPwd("abc_123"));
        assertFalse(Common.checkPwd("a12345678901234567890"));

        // Digits only, leading zeros allowed; a decimal point fails.
        assertTrue(Common.isNumeric("0205"));
        assertFalse(Common.isNumeric("12.5"));
        assertTrue(Common.isEN("420100"));
        assertFalse(Common.isEN("武汉"));
        // Keeps the digits, so "2019年" gives "2019".
        assertEquals("2019", Common.getNumber("2019年"));
    }

    @Test
    public void listLookups() {
        JSONArray rows = JSONArray.parseArray("[{\"id\":\"1\",\"name\":\"a\"},{\"id\":\"2\",\"name\":\"b\"}]");
        // getList collects the named field of each row in order.
        assertEquals("[a, b]", Common.getList(rows, "name").toString());
        // Returns the id of the row whose name is "b", and null when no row matches.
        assertEquals("2", Common.getNameToValue(rows, "name", "b", "id"));
        assertNull(Common.getNameToValue(rows, "name", "c", "id"));
    }

    /** The circle helper's crop reaches the image: a corner outside the circle is transparent. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleHelperCropsTheImage() {
        // The image view sits in a real activity at 64 by 64, so the image is loaded and drawn at
        // that size.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(screen);
        screen.setContentView(view, new ViewGroup.LayoutParams(64, 64));
        // The image is fetched from the test server, so the drawable is set later and is awaited.
        GlideUtil.showCircleImage(screen, server.store().url("img/avatar_1.png"), view);
        waitFor(() -> view.getDrawable() != null);
        // a cross-fade's last layer is the image it fades to
        Drawable shown = view.getDrawable() instanceof LayerDrawable
                ? ((LayerDrawable) view.getDrawable()).getDrawable(1) : view.getDrawable();
        // Drawing into a bitmap of its own makes the pixels readable; NATIVE graphics mode makes
        // the drawing real.
        Bitmap drawn = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        shown.setBounds(0, 0, 64, 64);
        shown.draw(new Canvas(drawn));
        // Corner (0, 0) lies outside the circle inscribed in 64 by 64 and must be fully
        // transparent; centre (32, 32) must be opaque.
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
        assertEquals(255, Color.alpha(drawn.getPixel(32, 32)));
    }

    /** A photo that can't be had leaves no cached file: null, which the task form treats as no photo. */
    @Test
    public void cachePathOfAFailedDownloadIsNull() {
        List<Object> got = new ArrayList<Object>();
        // Runs on a separate thread while the test thread polls; a thrown RuntimeException is
        // stored instead, so the assertion fails on it rather than the wait running on.
        new Thread(() -> {
            try {
                // String.valueOf turns a null path into "null", which is what is expected.
                got.add(String.valueOf(GlideUtil.getCachePath(RuntimeEnvironment.getApplication(), server.store().url("gone.txt"))));
            } catch (RuntimeException e) {
                got.add(e);
            }
        }).start();
        waitFor(() -> !got.isEmpty());
        assertEquals("null", got.get(0));
    }

    @Test
    public void cityDatabaseWalksProvinceCityArea() {
        // Opens the database before any query.
        CityDBManager db = new CityDBManager(RuntimeEnvironment.getApplication());
        db.openDatabase();
        List<String> provinces = db.queryProvince();
        assertTrue(provinces.contains("湖北省"));
        // Each level's name is turned into its code, which the next level's query takes.
        String province = db.queryIProvinceCode("湖北省");
        List<String> cities = db.queryCities(province);
        assertTrue(cities.contains("武汉市"));
        List<String> areas = db.queryAreas(db.queryICityCode("武汉市"));
        assertTrue(areas.contains("洪山区"));
        // The areas must be non-empty and not all city names, so the last query really went a
        // level down.
        assertFalse(areas.isEmpty() || cities.containsAll(areas));
    }
}
