package him.hbqianze.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import him.hbqianze.school.ui.http.MyhttpUtil;
import him.hbqianze.school.ui.http.UrlUtil;
import him.hbqianze.school.ui.http.UrlUtil2;
import him.hbqianze.school.ui.utils.CityDBManager;
import him.hbqianze.school.ui.utils.Common;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.http.RequestParams;

public class LowerLayerTest extends AppTestBase {

    private final List<String> replies = new ArrayList<String>();

    private JSONObject post(RequestParams params) {
        final String url = params.getUri();
        MyhttpUtil.getIntance().post(RuntimeEnvironment.getApplication(), params, new MyhttpUtil.HttpCallBack() {
            @Override
            public void result(String json, String replyUrl) {
                if (url.equals(replyUrl)) {
                    replies.add(json);
                }
            }
        }, false);
        waitFor(() -> !replies.isEmpty());
        return JSONObject.parseObject(replies.remove(0));
    }

    @Test
    public void postReachesTheServerThroughTheProxyAndHandsTheReplyOn() {
        JSONObject config = post(new RequestParams(UrlUtil2.config));
        assertEquals(1, config.getIntValue("Code"));
        assertEquals("10", config.getJSONObject("info").getString("bili"));

        RequestParams params = new RequestParams(UrlUtil.userinfo);
        params.addBodyParameter("user_id", "999999");
        assertEquals(2, post(params).getIntValue("Code"));
    }

    @Test
    public void eachReplyReachesItsOwnCaller() {
        List<String> configReplies = new ArrayList<String>();
        MyhttpUtil.getIntance().post(RuntimeEnvironment.getApplication(), new RequestParams(UrlUtil2.config),
                (json, url) -> configReplies.add(url), false);
        RequestParams params = new RequestParams(UrlUtil.userinfo);
        params.addBodyParameter("user_id", "999999");
        MyhttpUtil.getIntance().post(RuntimeEnvironment.getApplication(), params, (json, url) -> replies.add(url), false);
        waitFor(() -> configReplies.size() + replies.size() == 2);
        assertEquals(UrlUtil2.config, String.join(",", configReplies));
        assertEquals(UrlUtil.userinfo, String.join(",", replies));
    }

    @Test
    public void inputRules() {
        assertTrue(Common.isNull(null));
        assertTrue(Common.isNull(""));
        assertFalse(Common.isNull(" "));

        assertTrue(Common.isMobileNO("13800000001"));
        assertFalse(Common.isMobileNO("12800000001"));
        assertFalse(Common.isMobileNO("1380000000"));

        assertTrue(Common.checkname("abc123"));
        assertFalse(Common.checkname("abc12"));
        assertFalse(Common.checkname("abc_123"));
        assertFalse(Common.checkname("a12345678901234567890"));

        assertTrue(Common.isNumeric("0205"));
        assertFalse(Common.isNumeric("12.5"));
        assertTrue(Common.isEN("420100"));
        assertFalse(Common.isEN("武汉"));
        assertEquals("2019", Common.getNumber("2019年"));
    }

    @Test
    public void listLookups() {
        JSONArray rows = JSONArray.parseArray("[{\"id\":\"1\",\"name\":\"a\"},{\"id\":\"2\",\"name\":\"b\"}]");
        assertEquals("[a, b]", Common.getList(rows, "name").toString());
        assertEquals("2", Common.getNameToValue(rows, "name", "b", "id"));
        assertNull(Common.getNameToValue(rows, "name", "c", "id"));
    }

    @Test
    public void cityDatabaseWalksProvinceCityArea() {
        CityDBManager db = new CityDBManager(RuntimeEnvironment.getApplication());
        db.openDatabase();
        List<String> provinces = db.queryProvince();
        assertTrue(provinces.contains("湖北省"));
        String province = db.queryIProvinceCode("湖北省");
        List<String> cities = db.queryCities(province);
        assertTrue(cities.contains("武汉市"));
        List<String> areas = db.queryAreas(db.queryICityCode("武汉市"));
        assertTrue(areas.contains("洪山区"));
        assertFalse(areas.isEmpty() || cities.containsAll(areas));
    }
}
