/*
 * Persists the cart as one JSON string under the key "shopcarinfo" in a private SharedPreferences
 * file of the same name. get caches the SharedPreferences instance under a class lock. save writes
 * with a blocking commit, and getInfo parses the stored text, turning any parse failure into an
 * object whose msg field marks the error.
 */
package him.hbqianze.school.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

public class ShopCarSpUtil {
    private static String SHOPCARINFO = "shopcarinfo";
    private static SharedPreferences sp;

    private static SharedPreferences get(Context cxt) {
        // The first context passed fixes which preferences instance is cached for all later calls.
        synchronized (ShopCarSpUtil.class) {
            if (sp == null)
                sp = cxt.getSharedPreferences(SHOPCARINFO, Context.MODE_PRIVATE);
            return sp;
        }
    }

    /**
     * 保存信息
     */
    public static void save(Context cxt, String carJsonStr) {
        SharedPreferences.Editor editor = get(cxt).edit();
        editor.putString(SHOPCARINFO, carJsonStr);
        editor.commit();
    }

    /**
     * 获取信息
     */
    public static JSONObject getInfo(Context cxt) {
        String errorInfo = "InfoError";
        // Missing data falls back to the placeholder text, which is then parsed like stored data.
        String temstr = get(cxt).getString(SHOPCARINFO, errorInfo);
        try {
            return JSONObject.parseObject(temstr);
        } catch (Exception e) {
            e.printStackTrace();
            JSONObject temjson = new JSONObject();
            temjson.put("msg", errorInfo);
            return temjson;
        }

    }


}
