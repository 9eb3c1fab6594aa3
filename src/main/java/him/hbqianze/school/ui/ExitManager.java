/*
 * Acts as the Application class and as a registry of open activities. onCreate sets up xUtils,
 * MobSDK and JPush. It also writes payCode -1, the push registration id, and an empty school id
 * and name to preferences on every process start, and installs a host name check for xUtils HTTPS
 * requests. Activities register through getInstance().addActivity. exit, exitOther, close and
 * exitActivity then finish registered activities, and exit also kills the process.
 */
package him.hbqianze.school.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.mob.MobSDK;

import him.hbqianze.school.ui.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.BuildConfig;
import org.xutils.x;

public class ExitManager extends Application {
    /**
     * Holds every activity passed to addActivity, in the order added; the loops below skip any
     * that are already finishing.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    private static ExitManager instance;
    public String address = "";
    public int h = 0;
    public Map<Integer, JSONObject> carMap = new HashMap<Integer, JSONObject>();
    private static Context mContext;
    public static int mNetWorkState;
    private SharedPreferences sp;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        x.Ext.init(this);
        x.Ext.setDebug(BuildConfig.DEBUG);
        MobSDK.init(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        String rid = JPushInterface.getRegistrationID(this);
        SharedPreferencesUtils.setParam(this, "payCode", -1);
        // The registration id is stored as text; joining it with "" turns a null id into the
        // string "null".
        SharedPreferencesUtils.setParam(this, "Registration", rid + "");
        SharedPreferencesUtils.setParam(this, "schoolid", "");
        SharedPreferencesUtils.setParam(this, "schoolname", "");
        // 设置主机名校验
        final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // Only the one listed host name is passed on to the platform's default verifier. Every
        // other host is refused, so xUtils HTTPS requests to any other host fail this check.
        x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                if ("server.example".equals(hostname))
                    return platformVerifier.verify(hostname, session);
                return false;
            }
        });
    }

    public Context getContext() {
        return mContext;
    }

    //添加Activity
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //关闭所有的Activity并退出
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        int id = android.os.Process.myPid();
        if (id != 0) {

            android.os.Process.killProcess(id);
        }
    }

    /**
     * Creates one shared instance on the first call. After clear() drops it, the next call creates
     * a fresh instance with an empty activity list.
     */
    public static ExitManager getInstance() {
        if (instance == null) {
            instance = new ExitManager();
        }
        return instance;
    }

    //关闭所有的Activity 是这个class不能关闭
    public void exitOther(Class cls) {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                if (activity.getClass() != cls) {
                    activity.finish();
                }
            }
        }
    }

    //关闭这个class的Activity
    public void close(Class cls) {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                if (activity.getClass() == cls) {
                    activity.finish();
                }
            }
        }
    }

    //关闭这个Activity
    public void exitActivity(Class cls) {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                if (activity.getClass() == cls) {
                    activity.finish();
                }
            }
        }
    }


    public static void clear() {
        if (instance != null) {
            instance = null;
        }
    }
}
